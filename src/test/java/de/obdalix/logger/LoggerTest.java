/*
 * Tests the Logger by swapping System.out and System.err for byte buffers around each test and
 * matching the captured text against regexes built from a date prefix and a padded line layout.
 * The first tests use the Logger.ini on the test classpath. The rule tests load Logger again in a
 * URLClassLoader whose parent is null, so each case reads its own Logger.ini from a temp folder.
 * File output is polled with warte, and one test starts a child JVM to check that the last line
 * reaches the file before the process exits.
 */
package de.obdalix.logger;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerTest {

	/**
	 * Shape of the date prefix: four-digit year, dot-separated two-digit fields, " - ", a
	 * colon-separated time, then three spaces.
	 */
	private static final String DATUM = "\\d{4}\\.\\d{2}\\.\\d{2} - \\d{2}:\\d{2}:\\d{2}   ";

	@TempDir
	Path tmp;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	/**
	 * Captured when the instance is built, before umleiten swaps the streams, so zuruecksetzen
	 * restores the real console.
	 */
	private final PrintStream altOut = System.out;
	private final PrintStream altErr = System.err;

	@BeforeEach
	void umleiten() {
		// Autoflush makes each printed line reach the buffer at once.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@AfterEach
	void zuruecksetzen() {
		System.setOut(altOut);
		System.setErr(altErr);
	}

	// Die Jobs, mit src/test/resources/Logger.ini

	@Test
	void info() {
		Logger.getLogger("Test").info("Kopf", "Text");
		// matches needs the whole output to be exactly one line. The output is also the failure
		// message.
		assertTrue(out.toString().matches(DATUM + zeile("I", "Test", "Kopf", "Text")), out.toString());
	}

	@Test
	void warn() {
		Logger.getLogger("Test").warn("Kopf", "Text");
		assertTrue(out.toString().matches(DATUM + zeile("W", "Test", "Kopf", "Text")), out.toString());
	}

	@Test
	void error() {
		Logger.getLogger("Test").error("Kopf", "Text");
		assertTrue(err.toString().matches(DATUM + zeile("E", "Test", "Kopf", "Text")), err.toString());
		// Errors go only to System.err.
		assertEquals("", out.toString());
	}

	@Test
	void errorMitException() {
		Exception e = new IllegalStateException("Kaputt");
		Logger.getLogger("Test").error("Kopf", e);
		String text = err.toString();
		assertTrue(text.matches("(?s)" + DATUM + zeile("E", "Test", "Kopf", "Kaputt") + ".*"), text);
		// Expects one header line plus one line per stack frame. \R splits on any line break.
		assertEquals(1 + e.getStackTrace().length, text.split("\\R").length);
		// The exception was created in this method, so frame 0 must be printed as class and
		// method, each padded to 30, then the line number.
		String eigene = String.format("%-30s %-30s %d ", LoggerTest.class.getName(), "errorMitException",
				e.getStackTrace()[0].getLineNumber());
		assertTrue(text.contains(eigene), text);
	}

	@Test
	void datei() throws Exception {
		Logger logger = Logger.getLogger("Datei");
		// This path is relative to the working directory and persists across runs. The old content
		// is saved, and a nanoTime marker identifies this run.
		Path datei = Paths.get("target/test.log");
		String vorher = lies(datei);
		String lauf = "Lauf " + System.nanoTime();
		logger.info("Kopf", lauf + " I");
		logger.warn("Kopf", lauf + " W");
		logger.error("Kopf", lauf + " E");
		warte(() -> lies(datei).contains(lauf + " E"));
		String inhalt = lies(datei);
		assertTrue(inhalt.startsWith(vorher));
		int i = inhalt.indexOf(lauf + " I");
		int w = inhalt.indexOf(lauf + " W");
		// The three lines must follow the old content in the order they were logged.
		assertTrue(vorher.length() <= i && i < w && w < inhalt.indexOf(lauf + " E"));
	}

	@Test
	void programmEndetMitLetzterZeile() throws Exception {
		Path datei = tmp.resolve("ende.log");
		Files.write(tmp.resolve("Logger.ini"), ("Loggen=wahr\nAusgaeben=falsch\nLoggen_mit_Datum=wahr\nLogdatei=" + datei).getBytes(UTF_8));
		// The child classpath is tmp first, so its Logger.ini is found, then Logger's classes,
		// then this test's classes for Programm.
		String pfad = tmp + File.pathSeparator + Paths.get(Logger.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ File.pathSeparator + Paths.get(Programm.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Process programm = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", pfad,
				Programm.class.getName()).start();
		boolean beendet = programm.waitFor(20, TimeUnit.SECONDS);
		// Kills the child if it hangs. This does no harm if it already ended.
		programm.destroyForcibly();
		assertTrue(beendet, "Programm endet nicht");
		assertTrue(lies(datei).contains("Letzte"));
	}

	/** Loggt eine Zeile und endet ohne System.exit. */
	static class Programm {
		public static void main(String[] args) {
			Logger.getLogger("Ende").info("Kopf", "Letzte");
		}
	}

	// Die Regeln, jeweils mit eigener Logger.ini in eigenem Class Loader

	@Test
	void werte() throws Exception {
		Path nie = tmp.resolve("nie.log");
		// "nein" and an empty value turn a switch off, while " WAHR " (spaces, upper case), "true"
		// and "t" turn it on.
		assertTrue(konsole("Loggen=nein\nAusgaeben= WAHR \nLoggen_mit_Datum=falsch\nLogdatei=" + nie)
				.matches(zeile("I", "Regel", "Kopf", "Text")));
		assertTrue(konsole("Loggen=\nAusgaeben=true\nLoggen_mit_Datum=t\nLogdatei=" + nie)
				.matches(DATUM + zeile("I", "Regel", "Kopf", "Text")));
		assertEquals("", konsole("Loggen=falsch\nAusgaeben=falsch\nLoggen_mit_Datum=wahr\nLogdatei=" + nie));
		// Loggen is never on in these cases, so the file must never be created.
		assertFalse(Files.exists(nie));
	}

	@Test
	void fehlendeEinstellungen() throws Exception {
		// Without a Logger.ini, a notice is printed and then a dated console line, so output and
		// date are on by default.
		assertTrue(konsole(null).matches("(?s).*Logger.ini - Datei konnte nicht gefunden werden\\.\\R"
				+ DATUM + zeile("I", "Regel", "Kopf", "Text")));
		assertTrue(konsole("Loggen=falsch\nAusgaeben=wahr\nLoggen_mit_Datum=falsch\n")
				.matches(zeile("I", "Regel", "Kopf", "Text")));
		// Ohne Logdatei wird nicht in eine Datei geloggt, statt dass der Schreib-Thread an null scheitert
		konsole("Loggen=wahr\nAusgaeben=wahr\nLoggen_mit_Datum=wahr\n");
		// Gives a failing write thread time to report on System.err.
		Thread.sleep(2000);
		assertEquals("", err.toString());
	}

	@Test
	void logdateiInFehlendemOrdner() throws Exception {
		Path ordner = tmp.resolve("fehlt");
		konsole("Loggen=wahr\nAusgaeben=wahr\nLoggen_mit_Datum=wahr\nLogdatei=" + ordner.resolve("x.log"));
		// The logger does not create missing parent folders.
		assertFalse(Files.exists(ordner));
	}

	@Test
	void zeilenBleibenBisDateiWiederGeht() throws Exception {
		Path datei = tmp.resolve("x.log");
		Object logger = lade(tmp, "Loggen=wahr\nAusgaeben=falsch\nLoggen_mit_Datum=wahr\nLogdatei=" + datei);
		// Delete only works because getLogger already created the file. Putting a folder in its
		// place makes writes fail until the folder is removed, and the line must still arrive
		// afterwards.
		Files.delete(datei);
		Files.createDirectory(datei);
		info(logger, "Bleibt");
		warte(() -> err.toString().contains("Logger hat probleme beim in die Datei schreiben"));
		Files.delete(datei);
		warte(() -> lies(datei).contains("Bleibt"));
	}

	private static String zeile(String art, String name, String kopf, String text) {
		// For example, zeile("I","Test","Kopf","Text") quotes "I   " + "Test" padded to 30 + " " +
		// "Kopf" padded to 30 + " Text", then a line break.
		return Pattern.quote(art + "   " + String.format("%-30s %-30s %s", name, kopf, text)) + "\\R";
	}

	private static String lies(Path datei) throws Exception {
		// A missing file reads as empty, so the first run of datei still works.
		return Files.exists(datei) ? new String(Files.readAllBytes(datei), UTF_8) : "";
	}

	private static void warte(Callable<Boolean> bedingung) throws Exception {
		// Polls every 100 ms and fails after 20 s instead of looping forever.
		long ende = System.currentTimeMillis() + 20000;
		while (!bedingung.call()) {
			assertTrue(System.currentTimeMillis() < ende, "Zeit abgelaufen");
			Thread.sleep(100);
		}
	}

	/** Lädt die Klassen mit dieser Logger.ini neu, loggt eine Info und gibt zurück, was auf System.out kam. */
	private String konsole(String ini) throws Exception {
		// A new subfolder per call keeps each case's ini separate. Resetting out keeps the next
		// call from seeing this output.
		info(lade(Files.createTempDirectory(tmp, "fall"), ini), "Text");
		String text = out.toString();
		out.reset();
		return text;
	}

	private static void info(Object logger, String text) throws Exception {
		// Reflection is needed because a Logger from another loader is a different class, so a
		// cast would fail.
		logger.getClass().getMethod("info", String.class, String.class).invoke(logger, "Kopf", text);
	}

	/** Eigener Class Loader: Logger.ini nur aus dem Ordner (ohne ini keine, auch nicht die aus target/classes), die Klassen aus target/classes. */
	private static Object lade(Path ordner, String ini) throws Exception {
		if (ini != null) {
			Files.write(ordner.resolve("Logger.ini"), ini.getBytes(UTF_8));
		}
		URL klassen = Logger.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps the application classpath out. The folder comes before the classes,
		// so its Logger.ini wins.
		ClassLoader lader = new URLClassLoader(new URL[] { ordner.toUri().toURL(), klassen }, null) {
			@Override
			public URL findResource(String name) {
				// With no ini, Logger.ini is hidden, so the copy next to the classes cannot be
				// found either.
				return name.equals("Logger.ini") && ini == null ? null : super.findResource(name);
			}
		};
		// true runs the class's static initialization inside the new loader.
		Class<?> klasse = Class.forName("de.obdalix.logger.Logger", true, lader);
		return klasse.getMethod("getLogger", String.class).invoke(null, "Regel");
	}
}
