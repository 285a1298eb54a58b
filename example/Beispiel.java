import de.obdalix.logger.Logger;

/**
 * Beispiel: so nutzt ein Programm den Logger.
 * Start: mvn -q compile && java -cp target/classes example/Beispiel.java
 */
public class Beispiel {

	public static void main(String[] args) {
		Logger logger = Logger.getLogger("Beispiel");

		logger.info("Start", "Das Programm laeuft.");
		logger.warn("Speicher", "Nur noch wenig Speicher frei.");
		logger.error("Verbindung", "Server antwortet nicht.");
		try {
			Integer.parseInt("keine Zahl");
		} catch (NumberFormatException e) {
			logger.error("Eingabe", e);
		}
	}
}
