/*
 * Gives out named front ends that all pass their calls to one shared HauptLogger, so Logger.ini is
 * read only once. Each call adds the front end's name to the call.
 */
package de.obdalix.logger;

public final class Logger {

	private String loggerName;

	/**
	 * This is created when the class is first initialized.
	 */
	private static final HauptLogger HAUPT_LOGGER = new HauptLogger();

	public static Logger getLogger(String loggerName) {
		return new Logger(loggerName);
	}

	private Logger(String loggerName) {
		this.loggerName = loggerName;
	}

	public void info(String headline, String text) {
		HAUPT_LOGGER.info(loggerName, headline, text);
	}

	public void warn(String headline, String text) {
		HAUPT_LOGGER.warn(loggerName, headline, text);
	}

	public void error(String headline, String text) {
		HAUPT_LOGGER.error(loggerName, headline, text);
	}

	/**
	 * The first line is the exception message, which appears as "null" if it is absent. Then comes
	 * one line per stack frame with the class, method and line number.
	 */
	public void error(String headline, Exception e) {
		StringBuffer text = new StringBuffer();
		text.append(e.getMessage());									// Erste Zeile Bescheibung des Fehlers
		text.append("\n");
		for (StackTraceElement trace : e.getStackTrace()) {				// Restlicher Text, zeigt wo der Fehler auftrat
			text.append(String.format("%-30s %-30s %d \n",trace.getClassName(), trace.getMethodName(), trace.getLineNumber() ));
		}
		HAUPT_LOGGER.error(loggerName, headline, text.toString());
	}


}
