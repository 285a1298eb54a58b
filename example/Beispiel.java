import de.obdalix.logger.Logger;

/**
 * Beispiel: so nutzt ein Programm den Logger.
 * Start: mvn -q compile && java -cp target/classes example/Beispiel.java
 */
public class Beispiel {

	public static void main(String[] args) throws InterruptedException {
		Logger logger = Logger.getLogger("Beispiel");

		logger.info("Start", "Das Programm laeuft.");
		logger.warn("Speicher", "Nur noch wenig Speicher frei.");
		logger.error("Verbindung", "Server antwortet nicht.");
		try {
			Integer.parseInt("keine Zahl");
		} catch (NumberFormatException e) {
			logger.error("Eingabe", e);
		}

		// Dem Schreib-Thread Zeit geben, dann beenden: er endet nicht von selbst.
		Thread.sleep(2000);
		System.exit(0);
	}
}
