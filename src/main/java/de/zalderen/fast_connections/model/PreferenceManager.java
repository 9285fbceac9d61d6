package de.zalderen.fast_connections.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.DisplayMetrics;

import de.zalderen.fast_connections.model.crypto.Rc4;

import org.json.JSONObject;

/**
 * Verwaltunssklasse für allgemeine globale Einstellungen.
 * 
 * 
 */
public class PreferenceManager {

	// Konstanten
	public static final String PROGRAMM_NAME_AZA_OAD = "de.zalderen.aza_oad";
	public static final String PROGRAMM_NAME_HS_LOG  = "de.zalderen.hslog";
	public static final String PROGRAMM_NAME_WATERNET = "de.zalderen.az_net";
	public static final String PROGRAMM_NAME_DRULO = "de.zalderen.drulo";
	/**
	 * Standardwert falls keine Einstellungen vorhanden sind (LDPI)
	 */
	public static final int TEXT_SIZE_LDPI = 13;

	/**
	 * Standardwert falls keine Einstellungen vorhanden sind, (MDPI)
	 */
	public static final int TEXT_SIZE_MDPI = 18;

	/**
	 * unterstützung ab (HDPI)
	 */
	public static final int TEXT_SIZE_HDPI = 20;

	/**
	 * unterstützung ab (XHDPI)
	 */
	public static final int TEXT_SIZE_XHDPI = 24;

	/**
	 * Konstante falls kein gütliger Eintrag für Tage im Speicher steht.
	 */
	public static final int NO_DAYS_FOR_LEAK_STATE_SET = -1;

	/**
	 * Breite einer bekannten Bluetooth Adresse.
	 */
	public static final int BLUETOOTH_DEVICE_ADDRESS_LENGTH = 17;

	/**
	 * Korrelationsansichtstypen
	 **/
	public static final int CORRELATION_VIEW_MODE_MULTIPLE = 0;
	public static final int CORRELATION_VIEW_MODE_SINGLE = 1;

	// Identifier für verschidenen Objeckten in der Einstellungsklasse
	public static final String LONG_TABEL_HEADER_VERSION = "LONG_TABEL_HEADER_VERSION";
	/**
	 * These strings are the keys values are stored under. Changing one makes values saved under
	 * the old key unreachable.
	 */
	public static final String RECEIVING_NEW_UNKNOWN_LOGGER = "RECEIVING_NEW_UNKNOWN_LOGGER";
	public static final String ACTIVE_BLETOOTH_DEVICE = "ACTIVE_BLETOOTH_DEVICE";
	public static final String EXPORT_EMAIL_ADDRESS = "EXPORT_EMAIL_ADDRESS";
	public static final String WATER_CLOUD_ACCOUNT = "WATER_CLOUD_ACCOUNT";
	public static final String LOGGER_RECIVE_PIP = "LOGGER_RECIVE_PIP";
	public static final String LOGGER_SENDING_OFF_TIME = "LOGGER_SENDING_OFF_TIME";
	public static final String USED_DAYS_FOR_LEAK_STATE = "USED_DAYS_FOR_LEAK_STATE";
	public static final String CORRELATION_VIEW_MODE = "CORRELATION_VIEW_MODE";
	public static final String RADIO_SETTINGS_TRANSMISSION_POWER = "RADIO_SETTINGS_TRANSMISSION_POWER";
	public static final String SHOW_LOGGER_NUMBER_CHANGING_ID_MENU_ITEM = "SHOW_LOGGER_NUMBER_CHANGING_ID_MENU_ITEM";


	/**
	 * Singleton
	 */
	private static PreferenceManager instance;

	// Displaydichte des Gerätes.
	private static float systemDensity;

	// Speichergröße des Gerätes.
	private static long totalDeviceMemory;

	/**
	 * Liest die Daten mit Hilfe des SharedPreferences Objeckt
	 */
	private SharedPreferences prefs;

	/**
	 * Schreibt mit Hilfe des Editor die Daten für die SharedPreferences
	 */
	private SharedPreferences.Editor editor;

	// Verwenden für die Einstellung für den Text besser lesbar zu machen.
	private static int systemDensityDpi;


	/**
	 * Liefert die einzige Instanz dieser Klasse. 
	 * @return Einzige Instanz dieser Klasse.
	 */
	public static PreferenceManager getInstance() {
		// Created lazily on first call. Until initPreferenceManager runs, prefs stays null, so
		// every getter returns its fallback and every setter returns false.
		if (instance == null) {
			instance = new PreferenceManager();
		}
		return instance;
	}


	/**
	 * Initialisiert die Einstellungen.
	 * @param context Activity für den Zugriff auf die SharedPreferences.
	 * @param programmName Name der SharedPreferences.
	 */
	public void initPreferenceManager(Activity context, String programmName){

		// Each program name selects its own preferences file. Calling this again switches all
		// later reads and writes to the new file.
		this.prefs = context.getSharedPreferences(programmName, Context.MODE_PRIVATE);
		// One editor is kept and reused by every setter. commit() writes synchronously and returns
		// whether the write succeeded.
		this.editor = prefs.edit();
	}

	/**
	 * Speichert eine Bluetooth Adresse für ein Gerät.
	 * @param deviceAddress Bluetooth Adresse eines Gerätes.
	 * @return true TRUE falls die Adresse für das Gerät erfolgreich gespeichert wurden.
	 */
	public synchronized boolean setActiveBluetoothDevice(String deviceAddress) {

		// Prüfen ob die Adresse gültig ist
		if (deviceAddress == null || deviceAddress.length() != BLUETOOTH_DEVICE_ADDRESS_LENGTH ||
				this.prefs == null || this.editor == null) {
			// Only the length is checked, not the format. 17 matches six hex pairs joined by five
			// colons, as in "AA:BB:CC:DD:EE:FF".
			return false;
		}

		this.editor.putString(ACTIVE_BLETOOTH_DEVICE, deviceAddress);
		return this.editor.commit();
	}

	/**
	 * Liefert die Bluetooth Adresse für das angemeldete Gerät.
	 * @return Bluetooth Adresse des Gerätes
	 */
	public synchronized String getActiveBluetoothDevice() {

		if (this.prefs == null || this.editor == null) {
			return "";
		}

		// An empty string means either nothing is stored or the manager is not initialized;
		// callers cannot tell these apart.
		return prefs.getString(ACTIVE_BLETOOTH_DEVICE, "");

	}

	/**
	 * Löscht alle Bluetooth Einstellungen.
	 * @return true TRUE wenn das Löschen erfolgreich durchgeführt wurde.
	 */
	public synchronized boolean clearActiveBluetoothDevice() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return false;
		}

		this.editor.remove(ACTIVE_BLETOOTH_DEVICE);
		return this.editor.commit();
	}

	/**
	 * Speichert die zuletzt benutzte E-Mail Adresse. Diese wird für den Export der Daten benutzt.
	 * @param emailAddress E-Mail Adresse für den Export.
	 * @return true TRUE wenn die Einstellung gespeichert wurden.
	 */
	public synchronized boolean setLastExportEmailAddress(String emailAddress) {

		// Prüfen ob übergebener Parameter korrekt ist.
		if (emailAddress == null || emailAddress.trim().length() == 0 ||
				this.prefs == null || this.editor == null) {
			// Input made only of whitespace is rejected, but accepted input is stored untrimmed.
			return false;
		}



		this.editor.putString(EXPORT_EMAIL_ADDRESS, emailAddress);
		return this.editor.commit();
	}

	/**
	 * Liefert die letzte benutzte E-Mail Adresse für den Export der Daten.
	 * @return E-Mail Adresse für den Export der Daten.
	 */
	public synchronized String getLastExportEmailAddress() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return "";
		}

		return prefs.getString(EXPORT_EMAIL_ADDRESS, "");
	}

	/**
	 * Löscht die zuletzt benutzte E-Mail Adresse.
	 * @return false FALSE wenn Fail
	 */
	public synchronized boolean clearLastExportEmailAddress() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return false;
		}

		this.editor.remove(EXPORT_EMAIL_ADDRESS);
		return this.editor.commit();
	}

	/**
	 * Übergibt die DensityDpi des Gerätes.
	 * @param systemDensityDpi
	 */
	public synchronized void setSystemDensityDpi(int systemDensityDpi){

		// This is a static field written through the singleton, so the synchronized lock here is
		// the singleton instance.
		PreferenceManager.systemDensityDpi = systemDensityDpi;
	}

	/**
	 * Liefert die DensityDpi des Gerätes oder TEXT_SIZE_MDPI, falls kein Wert gesetzt ist.
	 * @return systemDensityDpi.
	 */
	public synchronized int getSystemDensityDpi(){

		// Zero (never set) or negative falls back to TEXT_SIZE_MDPI, 18, which is a text size
		// constant and not a density value.
		if (systemDensityDpi <= 0) {
			return TEXT_SIZE_MDPI;
		}
		return systemDensityDpi;
	}

	/**
	 * Liefert die Textgröße, welche je nach System DPI für die besserer Darstellung verwendet wird.
	 * 
	 * @return int Textgröße für die App
	 */
	public synchronized int getFontSizeDependsOnDensityDpi() {

		// This reads the raw field, not getSystemDensityDpi, so an unset value of 0 reaches the
		// fallback. The four exact density constants (120, 160, 240, 320) are mapped, and any
		// density above 320, for example 480, gets TEXT_SIZE_XHDPI. Any other density, for
		// example 213, also gets TEXT_SIZE_LDPI, 13.
		switch (systemDensityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			return TEXT_SIZE_LDPI;
		case DisplayMetrics.DENSITY_MEDIUM:
			return TEXT_SIZE_MDPI;
		case DisplayMetrics.DENSITY_HIGH:
			return TEXT_SIZE_HDPI;
		case DisplayMetrics.DENSITY_XHIGH:
			return TEXT_SIZE_XHDPI;
		}

		if (systemDensityDpi > DisplayMetrics.DENSITY_XHIGH) {
			return TEXT_SIZE_XHDPI;
		}

		return TEXT_SIZE_LDPI;
	}


	/**
	 * The stored format is built in this order: account JSON, then Rc4.getEncodedString, then the
	 * bytes in the platform default charset, then Base64 with DEFAULT flags, which inserts line
	 * breaks. getWaterCloudAccount undoes these steps in reverse order, so changing one side alone
	 * makes stored accounts unreadable.
	 */
	public synchronized boolean setWaterCloudAccount(WaterCloudAccount waterCloudAccount) {

		// Prüfen ob übergebene Einstellung nicht null ist
		if (waterCloudAccount == null || this.prefs == null || this.editor == null) {
			return false;
		}
		
		JSONObject waterCloudAccountJSON = waterCloudAccount.toJsonObject();
		if (waterCloudAccountJSON != null) {
			// Daten verschlüsseln
			String accountJSONString = waterCloudAccountJSON.toString();
			String encodedString = Rc4.getEncodedString(accountJSONString);
			// String in Base64 umwandeln.
			String base64EncodedString = Base64.encodeToString(encodedString.getBytes(), Base64.DEFAULT);
			
			this.editor.putString(WATER_CLOUD_ACCOUNT, base64EncodedString);
			return this.editor.commit();
		}
		
		// A null from toJsonObject is reported as a failed save and leaves any previously stored
		// account in place.
		return false;
	}

	public synchronized WaterCloudAccount getWaterCloudAccount() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return null;
		}
		
		// Any failure while decoding Base64, passing through Rc4.getDecodedString or parsing the
		// JSON ends in null, the same result as when no account is stored.
		try {
			String base64EncodedString = prefs.getString(WATER_CLOUD_ACCOUNT, "");
			// An empty string means no account is stored, and the method returns null.
			if (!base64EncodedString.equals("")) {
				// String wieder decodieren.
				byte[] accountData = Base64.decode(base64EncodedString.getBytes(), Base64.DEFAULT);
				String decodedEncodedString = Rc4.getDecodedString(new String(accountData));
				// Ein kurzes Präfix bis einschließlich "|" entfernen.
				if (decodedEncodedString.contains("|")) {
					int index = decodedEncodedString.indexOf("|");
					// The prefix is removed only when "|" appears among the first ten characters
					// (index 0 to 9) and something follows it. For example, "ab|{...}" becomes
					// "{...}". A "|" further in leaves the string unchanged for the JSON parser.
					if (index > -1 && index < 10) {
						if ((index + 1) < decodedEncodedString.length()) {
							decodedEncodedString = decodedEncodedString.substring(index + 1);
						}
					}
				}
				JSONObject waterCloudAccountJSON = new JSONObject(decodedEncodedString);

				return WaterCloudAccount.getWaterCloudAccountFromJSON(waterCloudAccountJSON);
			}
		} catch (Exception ex) {

		}


		return null;
	}

	/**
	 * Löscht den WaterCloud Account.
	 * @return false FALSE wenn Fail
	 */
	public synchronized boolean clearWaterCloudAccount() {
		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {

			return false;
		}
		this.editor.remove(WATER_CLOUD_ACCOUNT);
		return this.editor.commit();
	}

	/**
	 * Einstellung, ob die App PIP vom Logger Empfangen soll.
	 * @param receivePIP PIP Empfangseinstellung.
	 * @return TRUE Einstellung erfolgreich gespeichert.
	 */
	public synchronized boolean setLoggerRecivePipEnabled(boolean receivePIP) {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return false;
		}

		this.editor.putBoolean(LOGGER_RECIVE_PIP, receivePIP);
		return this.editor.commit();
	}

	/**
	 * Liefert ob die Logger PIP empfangen werden sollen.
	 * @return true PIP sollen empfangen werden.
	 */
	public synchronized boolean isLoggerRecivePipEnabled() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			// Before initialization this reports enabled, which matches the default for an absent
			// key.
			return true;
		}

		return prefs.getBoolean(LOGGER_RECIVE_PIP, true);
	}

	/**
	 * Löscht die Einstellung für den PIP Empfang.
	 * @return false FALSE wenn Fail
	 */
	public synchronized boolean clearLoggerRecivePip() {
		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {

			return false;
		}
		this.editor.remove(LOGGER_RECIVE_PIP);
		return this.editor.commit();
	}

	/**
	 * Speichert die ausgewählte Option für die Auswahl des Header Aussehens für die Tabelle (lang bzw. kurz).
	 * @param longTableHeaderVersion Lananzeigeransicht der Tabelle (lang / kurz).
	 * @return true TRUE wenn die Einstellung gespeichert wurden.
	 */
	public synchronized boolean setLongTableHeaderVersion(boolean longTableHeaderVersion) {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return false;
		}

		this.editor.putBoolean(LONG_TABEL_HEADER_VERSION, longTableHeaderVersion);
		return this.editor.commit();
	}

	/**
	 * Liefert ob langer Header für die Tabelle benutzt werden soll.
	 * @return true TRUE wenn der lange Header benutzt werden soll.
	 */
	public synchronized boolean isLongTableHeaderVersion() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return true;
		}

		return prefs.getBoolean(LONG_TABEL_HEADER_VERSION, true);
	}

	/**
	 * Löscht die Einstellung für das Header Aussehen für die Tabelle (lang bzw. kurz).
	 * @return false FALSE wenn Fail
	 */
	public synchronized boolean clearLongTableHeaderVersion() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return false;
		}

		this.editor.remove(LONG_TABEL_HEADER_VERSION);
		return this.editor.commit();
	}

	/**
	 * Speichert die zuletzt ausgewählte Zeit für das kurzfristige Senden.
	 * @param lastLoggerSendingOffTime
	 * @return true TRUE wenn die Einstellung gespeichert wurden.
	 */
	public synchronized boolean setLastLoggerSendingOffTime(String lastLoggerSendingOffTime) {

		// Prüfen ob übergebener Parameter korrekt ist.
		if (lastLoggerSendingOffTime == null || lastLoggerSendingOffTime.trim().length() == 0 ||
				this.prefs == null || this.editor == null) {

			return false;
		}



		this.editor.putString(LOGGER_SENDING_OFF_TIME, lastLoggerSendingOffTime);
		return this.editor.commit();
	}

	/**
	 * Liefert die Letzte ausgewählte Zeit für das kurzfristige Senden Einstellung.
	 * @return Zeit oder leerer String, falls nicht vorhanden.
	 */
	public synchronized String getLastLoggerSendingOffTime() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return "";
		}

		return this.prefs.getString(LOGGER_SENDING_OFF_TIME, "");
	}

	/**
	 * Löscht die Einstellung für eine Zeit für den kurzfristigen Logger senden.
	 * @return false FALSE wenn Fail
	 */
	public synchronized boolean clearLastLoggerSendingOffTime() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return false;
		}

		this.editor.remove(LOGGER_SENDING_OFF_TIME);
		return this.editor.commit();
	}

	/**
	 * Speichert die Tage zurück für evaluation ds Leak States (number_of_days wert).
	 * @param daysForLeakState
	 * @return true TRUE wenn die Einstellung gespeichert wurden.
	 */
	public synchronized boolean setLeakStateDays(int daysForLeakState) {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {

			return false;
		}

		// There is no range check. Storing NO_DAYS_FOR_LEAK_STATE_SET (-1) reads back the same as
		// never set.
		this.editor.putInt(USED_DAYS_FOR_LEAK_STATE, daysForLeakState);
		return this.editor.commit();
	}

	/**
	 * Liefert die Anzahl der Tage für evaluation des Leak States (number_of_days wert).
	 * @return Anzahl der Tage oder NO_DAYS_FOR_LEAK_STATE_SET
	 */
	public synchronized int getLeakStateDays() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {

			return NO_DAYS_FOR_LEAK_STATE_SET;
		}

		return this.prefs.getInt(USED_DAYS_FOR_LEAK_STATE, NO_DAYS_FOR_LEAK_STATE_SET);
	}

	/**
	 * Löscht die Anzahl der Tage für evaluation des Leak States (number_of_days wert).
	 * @return false FALSE wenn Fail
	 */
	public synchronized boolean clearLeakStateDays() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {

			return false;
		}

		this.editor.remove(USED_DAYS_FOR_LEAK_STATE);
		return this.editor.commit();
	}

	/**
	 * Einstellung, ob die App Daten von den REVPlo Loggern empfagnen soll, welcher nicht in der Anwendung angemeldet sind.
	 * @param receiveNewLoggerData
	 * @return TRUE Einstellung erfolgreich gespeichert.
	 */
	public synchronized boolean setReceivingLockForNewLoggerEnabled(boolean receiveNewLoggerData) {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {

			return false;
		}

		this.editor.putBoolean(RECEIVING_NEW_UNKNOWN_LOGGER, receiveNewLoggerData);
		return this.editor.commit();

	}

	/**
	 * Liefert ob die App Daten von den neu beim Smartphone bekannten REVPlo Loggern empfagnen soll.
	 * @return true Daten sollen empfangen werden.
	 */
	public synchronized boolean isReceivingLockForNewLoggerEnabled() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return true;
		}

		// An absent key defaults to true, the same as the uninitialized case.
		return prefs.getBoolean(RECEIVING_NEW_UNKNOWN_LOGGER, true);
	}


	/**
	 * Löscht die Einstellung für den Empfang von neuen, unbekannten Loggern.
	 * @return false FALSE wenn Fail
	 */
	public synchronized boolean clearReceivingLockForNewLoggerEnabled() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {

			return false;
		}

		this.editor.remove(RECEIVING_NEW_UNKNOWN_LOGGER);
		return this.editor.commit();
	}

	/**
	 * Speichert die DPI Dichte die für die Bildschirmauflösungsberechnung benötigt wird des Gerätes.
	 * @param systemDensity Die Displaydichte.
	 */
	public synchronized void setSystemDensity(float systemDensity) {

		PreferenceManager.systemDensity = systemDensity;
	}

	/**
	 * Liefert Die Dis0playdichte.
	 * @return Displaydichte
	 */
	public synchronized float getSystemDensity() {

		// This is 0.0 until setSystemDensity is called; unlike getSystemDensityDpi, there is no
		// fallback.
		return  systemDensity;
	}

	/**
	 * Liefert die Speichergröße des Gerätes.
	 * @return Die Speichergröße des Gerätes.
	 */
	public synchronized long getTotalDeviceMemory() {

		// This is 0 until setTotalDeviceMemory is called.
		return totalDeviceMemory;
	}

	/**
	 * Setzt die Speichergröße des Gerätes.
	 * @param totalDeviceMemory Die Speichergröße des Gerätes.
	 */
	public synchronized void setTotalDeviceMemory(long totalDeviceMemory) {

		PreferenceManager.totalDeviceMemory = totalDeviceMemory;
	}

	/**
	 * Stellt ein, wie stark der Transmissionspawer des Gerätes.
	 * @param txPowerLevel Die Stärke des Txpawers.
	 * @return TRUE, wenn die Daten erfolgreich gespeichert wurden, ansonsten FALSE.
	 */
	public synchronized boolean setRadioTransmissionPower( int txPowerLevel) {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {

			return false;
		}

		// Any int is stored; there is no range check. When the key is absent, the getter returns
		// 3.
		this.editor.putInt(RADIO_SETTINGS_TRANSMISSION_POWER, txPowerLevel);
		return this.editor.commit();
	}

	/**
	 * Liefert die Stärke des Txpawers (Standardwert 3).
	 * @return Txpawers. 
	 */
	public synchronized int getRadioTransmissionPower() {

		if (this.prefs != null && this.editor != null) {
			return this.prefs.getInt(RADIO_SETTINGS_TRANSMISSION_POWER, 3);
		}

		return 3;
	}

	/**
	 * Speichert die ausgewählte Option für die Auswahl des Korrelationsansicht ( multiple bzw. single).
	 * @param correlationViewMode Korrerationansichtsart.
	 * @return true TRUE wenn die Einstellung gespeichert wurden.
	 */
	public synchronized boolean setCorrelationViewMode(int correlationViewMode) {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return false;
		}

		// The value is not checked against CORRELATION_VIEW_MODE_MULTIPLE or SINGLE. Whatever int
		// is stored is returned as is, and MULTIPLE (0) is returned when the key is absent.
		this.editor.putInt(CORRELATION_VIEW_MODE, correlationViewMode);
		return this.editor.commit();
	}

	/**
	 * Liefert welche Korrelationansicht benutzt werden soll.
	 * @return integer { CORRELATION_VIEW_MODE_MULTIPLE, oder CORRELATION_VIEW_MODE_SINGLE}
	 */
	public synchronized int getCorrelationViewMode() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			return CORRELATION_VIEW_MODE_MULTIPLE;
		}

		return prefs.getInt(CORRELATION_VIEW_MODE, CORRELATION_VIEW_MODE_MULTIPLE);
	}

	/**
	 * Einstellung, ob der Menüeintrag zum Ändern der Logger ID angezeigt wird.
	 * @param isEnabled
	 * @return TRUE Einstellung erfolgreich gespeichert.
	 */
	public synchronized boolean setLoggerNumberChangingIdEnabled(boolean isEnabled) {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {

			return false;
		}

		this.editor.putBoolean(SHOW_LOGGER_NUMBER_CHANGING_ID_MENU_ITEM, isEnabled);
		return this.editor.commit();

	}

	/**
	 * Liefert ob der Menüeintrag zum Ändern der Logger ID angezeigt wird.
	 * @return true Menüeintrag wird angezeigt.
	 */
	public synchronized boolean isLoggerNumberChangingIdEnabled() {

		// Prüfen ob PM initialisiert wurde
		if (this.prefs == null || this.editor == null) {
			// Before initialization this returns true, but once initialized an absent key yields
			// false.
			return true;
		}

		return prefs.getBoolean(SHOW_LOGGER_NUMBER_CHANGING_ID_MENU_ITEM, false);
	}
}
