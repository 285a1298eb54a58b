package de.obdalix.logger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Writer thread that batches queued lines into the log file about once a second.
 */
public class Log extends Thread {

	// Statische Ints für Kategorien
	protected static final int INFO	 = 0;
	protected static final int WARN	 = 1;
	protected static final int ERROR = 2;


	// Variablen
	private PrintWriter 	writer;
	private Queue<String>	messages;
	private Variablen 		variablen;


	// Konstruktor
	public Log(Variablen variablen) {
		this.variablen 	= variablen;
		// Concurrent queue because callers add from any thread while run() drains it.
		this.messages	= new ConcurrentLinkedQueue<>();

		// Startet Thread, wenn auch wirklich in Datei geloggt werden soll
		if (variablen.log()) {
			// Als Daemon hält er die JVM nicht am Leben; beim Beenden schreibt er noch die restlichen Zeilen.
			this.setDaemon(true);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				interrupt();
				try {
					join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}));
			this.start();
		}

	}

	protected void logMessage(String message) {
		messages.add(message);
	}

	@Override
	public void run() {
		boolean ende = false;
		while (!ende) {

			// Jede Sekunde nach neuen Nachrichten schauen; nach interrupt() ein letztes Mal
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				ende = true;
			}
			if (messages.size() > 0) {
				try {
					// The file is reopened in append mode per batch. If opening fails, the lines
					// stay queued and are retried a second later, unless it was the last round.
					writer = new PrintWriter(new FileWriter(variablen.getLogPath(), true));
					while (messages.size() > 0) {
						writer.println(messages.poll());
					}

					// Stream schließen
					writer.flush();
					writer.close();
				} catch (IOException e) {
					System.err.println("Logger hat probleme beim in die Datei schreiben: " + e.getMessage());
				}
			}
		}
	}
}
