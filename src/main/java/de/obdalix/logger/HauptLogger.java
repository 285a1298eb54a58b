/*
 * Builds one text line per call and sends it to the console, to the log file, or to both. Each
 * line holds an optional timestamp, a one-letter level, the logger name and headline each padded
 * to 30 columns, then the text. All three level methods read the same Variablen flags, which are
 * loaded once in the constructor.
 */
package de.obdalix.logger;

public class HauptLogger {

	// Variablen
	private final Variablen variablen;
	private final Log 		log;


	// Konstruktor
	public HauptLogger() {
		this.variablen = new Variablen();
		// Variablen must exist first, because Log decides from it whether to start its
		// file-writing thread.
		this.log	   = new Log(variablen);

	}

	public void info(String loggerName, String headline, String text) {
		String message;
		if (variablen.date()) {
			message = String.format("%s   I   %-30s %-30s %s",variablen.getDate(), loggerName, headline, text);
		}
		else {
			message = String.format("I   %-30s %-30s %s",loggerName, headline, text);
		}

		if (variablen.print()) {
			System.out.println(message);
		}
		if (variablen.log()) {
			// This only queues the line; Log's thread writes it to the file within about a second.
			log.logMessage(message);
		}
	}

	public void warn(String loggerName, String headline, String text) {
		String message;
		if (variablen.date()) {
			message = String.format("%s   W   %-30s %-30s %s",variablen.getDate(), loggerName, headline, text);
		}
		else {
			message = String.format("W   %-30s %-30s %s",loggerName, headline, text);
		}

		if (variablen.print()) {
			System.out.println(message);
		}
		if (variablen.log()) {
			log.logMessage(message);
		}
	}

	public void error(String loggerName, String headline, String text) {
		String message;
		if (variablen.date()) {
			message = String.format("%s   E   %-30s %-30s %s",variablen.getDate(), loggerName, headline, text);
		}
		else {
			message = String.format("E   %-30s %-30s %s",loggerName, headline, text);
		}

		if (variablen.print()) {
			// Unlike info and warn, error lines go to standard error.
			System.err.println(message);
		}
		if (variablen.log()) {
			log.logMessage(message);
		}
	}

}
