package de.obdalix.logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * If Logger.ini is missing or a key is absent, loading stops at that point, and the defaults or
 * values set so far stay in force, except that logging to the file is off.
 */
public class Variablen {

	// Variablen
	private boolean date	= true;
	private boolean log		= false;
	private boolean print	= true;
	private File 	logPath;


	// Getter
	public File getLogPath() 			{ return logPath; }
	public boolean log()				{ return log; }
	public boolean date()				{ return date; }
	public boolean print()				{ return print; }

	// meine Methoden
	public String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd - HH:mm:ss");
		return formatter.format(new Date());
	}

	// Konstruktor
	protected Variablen() {
		ladeIniDatei();
	}

	private void ladeIniDatei() {
		Properties properties = new Properties();
		try (DataInputStream ini = new DataInputStream( new BufferedInputStream( this.getClass().getResourceAsStream("/Logger.ini") ) )) {
			properties.load( ini );
			// Must run before setLogPath, which only checks the path when logging is on.
			setLoggen( 	 properties.getProperty("Loggen") );
			setPrint(	 properties.getProperty("Ausgaeben") );
			setDate( 	 properties.getProperty("Loggen_mit_Datum") );
			setLogPath( properties.getProperty("Logdatei") );
		} catch (IOException | NullPointerException e) {
			// Ohne geprüfte Logdatei nicht in eine Datei loggen
			log = false;
			System.out.println(e.getMessage());
			System.out.println("Logger.ini - Datei konnte nicht gefunden werden.");
		}
	}

	private void setPrint(String property) {
		// Any value starting with w or t, ignoring case and surrounding spaces, counts as true;
		// anything else is false.
		if (property.trim().toLowerCase().startsWith("w") || property.trim().toLowerCase().startsWith("t")) {
			print = true;
		}
		else {
			print = false;
		}
	}


	private void setLogPath(String property) {
		if (log) {
			File file = new File(property);
			// Datei erstellen, falls sie noch nicht existiert
			if (file.exists() == false) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (file.isFile() && file.canWrite()) {
				logPath = file;
			}
			else {
				// Turning logging off here means Log never starts its writer thread.
				log = false;
			}
		}

	}

	private void setDate(String property) {
		if (property.trim().toLowerCase().startsWith("w") || property.trim().toLowerCase().startsWith("t")) {
			date = true;
		}
		else {
			date = false;
		}

	}


	private void setLoggen(String property) {
		if (property.trim().toLowerCase().startsWith("w") || property.trim().toLowerCase().startsWith("t")) {
			log = true;
		}
		else {
			log = false;
		}

	}


}
