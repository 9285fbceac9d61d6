package de.zalderen.fast_connections.model.ioDevices.hs;

import de.zalderen.fast_connections.model.ioDevices.bidi.logger.AzDayTimes;
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;

import java.util.Arrays;

/**
 In dieser Klasse werden alle Einstellungen für den HS Logger gespeichert.
 */

public class HsLoggerSettings implements InterfaceHsLoggerOperatingModes {
    /**
     Wert für nicht gesetzte Seriennumer und nicht gesetzte HS Logger ID
     */
    public static final int SERIAL_NUMBER_OR_ID_NOT_SET = -1;
    /**
     Hier bedeutet: gesendet wird nicht
      */
    public static final int TRANSMISSION_SENDING_STATE_OFF = 0XFFFF;
    /**
     Hier bedeutet: es wird gesendet
     */
    public static final int TRANSMISSION_SENDING_STATE_ON = 0X0000;

    /**
     * Seven entries, one per weekday. The default constructor fills index 0 to 6, with the second
     * AzDayTimes argument running from 1 to 7.
     */
    private AzDayTimes[] onlineTimes;
    /**
     * Seven LoRa windows. Index i holds day i + 1, where day 1 is MONDAY as in LoraDayTimes.
     */
    private LoraDayTimes[] loraOnlineTimes;
    private DayLightSavingTime dayLightSavingTime;
    private LoraSettings loraSettings;

    /**Logger ID, eindeutig im Netz, kann 2 Byte groß sein, 65536 möglich*/
    private int hsLoggerID;
    /**Seriennumer, eindeutig auf der Welt, 3 Byte groß, 16777216 möglich*/
    private int serialNumber;
    private int softwareVersion;
    private int hardwareVersion;
    /**Systemzeit des Loggers Eingestellt*/
    private long loggerSystemTime;
    /**Sendezeit in der ein aktiver alarm aktiv bleibt*/
    private int sendingActiveOrMinuts;
    /**Aufnahmedauer im Alarmfall (Schwelle überschritten)*/
    private int measurementNigthTime;
    /**ist die Aufnahme bei Alarm aktiv ?*/
    private boolean messungNightActive;
    /**Sendestufe in der getestet wird */
    private int transmissionPower;
    /**Intervallzeit im Test */
    private int intervallTime;
    /**Sendestopzeit in Stunden -> 0XFFFF: sendet Niemals; 0X00: sendet immer*/
    private long sendingStopTime;
    /**Zeit in Sekunden, die der Magnet eingeschalten wird */
    private int magnetOntime;

    /**Gemessene Batteriespannung*/
    private int batteryVoltage;

    /**
     letzter Zugriff zum Lesen der Einstellnug des Logger
     */
    private long lastReadingTime;
    /**
     letzter Zugriff zum Schreiben der Einstellnug des Logger
     */
    private long lastWritingTime;

    /**
     public HsLoggerSettings() erzeugt ein neues Objekt mit folgenden Daten:
     az: aktiv für Mo; Di; Mi; Do; Fr; Sa; So
     LoRa:06:00-06:20/ Mo; Di; Mi; Do; Fr; Sa; So
     Sommerzeit erzeugt über DayLightSavingTime.createDayLightSavingTime(1)
     loggerSettings erzeugt in der Klasse LoraSettings
     SoftwareVersion = 0 (unbekannt), HardwareVersion = 0 (unbekannt), loggerSystemTime = aktuelle Systemzeit,
     sendingAktivOrMinuts = 0 (IST AKTIV); measurementNigthTime = 120; messungNightActive = true;
     transmissionPower = 4; intervallTime = 8; alarmSendingStopzeit in Stunden = 0 (IMMER, OHNE PAUSE)
     magnetOntime = 5 (Sekunden).
     Zeitpunkt des letzten lesen und schreiben ist bei beiden 0.
     */
    public HsLoggerSettings() {
        // Both numbers start at -1, so isSerialNumberSet() and isHsLoggerIdSet() report false
        // until real values are stored.
        hsLoggerID = SERIAL_NUMBER_OR_ID_NOT_SET;
        serialNumber = SERIAL_NUMBER_OR_ID_NOT_SET;
        onlineTimes = new AzDayTimes[7];
        onlineTimes[0] = new AzDayTimes(true, 1, 480, 480, 0, 0, 1, 1);
        onlineTimes[1] = new AzDayTimes(true, 2, 480, 480, 0, 0, 1, 1);
        onlineTimes[2] = new AzDayTimes(true, 3, 480, 480, 0, 0, 1, 1);
        onlineTimes[3] = new AzDayTimes(true, 4, 480, 480, 0, 0, 1, 1);
        onlineTimes[4] = new AzDayTimes(true, 5, 480, 480, 0, 0, 1, 1);
        onlineTimes[5] = new AzDayTimes(true, 6, 480, 480, 0, 0, 1, 1);
        onlineTimes[6] = new AzDayTimes(true, 7, 480, 480, 0, 0, 1, 1);

        // Start minute 360 is 06:00 and LORA_DEFAULT_DURATION is 20 minutes, which gives an active
        // 06:00 to 06:20 window on every day.
        loraOnlineTimes = new LoraDayTimes[7];
        loraOnlineTimes[0] = new LoraDayTimes(true, 1, 360, LoraDayTimes.LORA_DEFAULT_DURATION);
        loraOnlineTimes[1] = new LoraDayTimes(true, 2, 360, LoraDayTimes.LORA_DEFAULT_DURATION);
        loraOnlineTimes[2] = new LoraDayTimes(true, 3, 360, LoraDayTimes.LORA_DEFAULT_DURATION);
        loraOnlineTimes[3] = new LoraDayTimes(true, 4, 360, LoraDayTimes.LORA_DEFAULT_DURATION);
        loraOnlineTimes[4] = new LoraDayTimes(true, 5, 360, LoraDayTimes.LORA_DEFAULT_DURATION);
        loraOnlineTimes[5] = new LoraDayTimes(true, 6, 360, LoraDayTimes.LORA_DEFAULT_DURATION);
        loraOnlineTimes[6] = new LoraDayTimes(true, 7, 360, LoraDayTimes.LORA_DEFAULT_DURATION);

        dayLightSavingTime = DayLightSavingTime.createDayLightSavingTime(1);
        loraSettings = new LoraSettings();
        softwareVersion = 0;
        hardwareVersion = 0;
        // Milliseconds since the epoch, read from this device's clock when the object is built.
        loggerSystemTime = System.currentTimeMillis();
        // 0 means alarm sending is active and 0xFFFF means inactive. Any other value is minutes,
        // so 18 means 18 minutes.
        sendingActiveOrMinuts = 0;
        measurementNigthTime = 120;
        messungNightActive = true;
        transmissionPower = 4;
        intervallTime = 8;
        // 0 means sending never pauses and 0xFFFF means it never sends. Any other value is hours
        // of pause. The two special values equal TRANSMISSION_SENDING_STATE_ON (0) and
        // TRANSMISSION_SENDING_STATE_OFF (0xFFFF).
        sendingStopTime = 0L;
        magnetOntime = 5;
        batteryVoltage = 0;
        // 0 stands for no read or write access recorded yet.
        lastReadingTime = 0L;
        lastWritingTime = 0L;
    }

    /**
     public HsLoggerSettings(int serialNumber) erzeugt ein neues Objekt mit den Standarddaten
     des parameterlosen Konstruktors.
     Gesetzte Seriennummer, HS Logger ID nicht gesetzt
     zum Speichern in der Datenbank oder für Rückgabewerte
     */
    public HsLoggerSettings(int serialNumber) {
        // this() must run first so every default is in place; only the serial number is replaced
        // afterwards. Passing -1 leaves the serial number counted as not set.
        this();
        hsLoggerID = SERIAL_NUMBER_OR_ID_NOT_SET;
        this.serialNumber = serialNumber;
    }

    /**
     Zum Speichern in der Datenbank oder für Rückgabewerte
     */
    public HsLoggerSettings(int serialNumber, int hsLoggerID, AzDayTimes[] onlineTimes,
                            LoraDayTimes[] loraOnlineTimes, DayLightSavingTime dayLightSavingTime,
                            LoraSettings loraSettings, int softwareVersion, int hardwareVersion,
                            long loggerSystemTime, int sendingActiveOrMinuts, int measurementNigthTime,
                            boolean messungNightActive, int transmissionPower, int intervallTime,
                            long sendingStopTime, int magnetOntime, int batteryVoltage,
                            long lastReadingTime, long lastWritingTime) {
        // References are stored as given, with no copy and no range or null check. A null array is
        // printed as "null" by toString.
        this.hsLoggerID = hsLoggerID;
        this.serialNumber = serialNumber;
        this.onlineTimes = onlineTimes;
        this.loraOnlineTimes = loraOnlineTimes;
        this.dayLightSavingTime = dayLightSavingTime;
        this.loraSettings = loraSettings;
        this.softwareVersion = softwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.loggerSystemTime = loggerSystemTime;
        this.sendingActiveOrMinuts = sendingActiveOrMinuts;
        this.measurementNigthTime = measurementNigthTime;
        this.messungNightActive = messungNightActive;
        this.transmissionPower = transmissionPower;
        this.intervallTime = intervallTime;
        this.sendingStopTime = sendingStopTime;
        this.magnetOntime = magnetOntime;
        this.batteryVoltage = batteryVoltage;
        this.lastReadingTime = lastReadingTime;
        this.lastWritingTime = lastWritingTime;
    }

    /**
     * Returns the internal array itself, so changing an entry changes these settings.
     */
    public AzDayTimes[] getOnlineTimes() {
        return onlineTimes;
    }

    /**
     * The caller's array is kept, not copied, and its length is not checked. The default layout
     * uses seven entries.
     */
    public void setOnlineTimes(AzDayTimes[] onlineTimes) {
        this.onlineTimes = onlineTimes;
    }

    public DayLightSavingTime getDayLightSavingTime() {
        return dayLightSavingTime;
    }

    public void setDayLightSavingTime(DayLightSavingTime dayLightSavingTime) {
        this.dayLightSavingTime = dayLightSavingTime;
    }

    /**
     Wenn Seriennummer gesetzt zurück true sonst false
     */
    public boolean isSerialNumberSet() {
        // Only -1 counts as not set; 0 is a valid serial number here.
        return serialNumber != SERIAL_NUMBER_OR_ID_NOT_SET;
    }

    /**
     Wenn interne HS Logger ID gesetzt zurück true sonst false
     */
    public boolean isHsLoggerIdSet() {
        // Same sentinel as the serial number, so an ID of 0 counts as set.
        return hsLoggerID != SERIAL_NUMBER_OR_ID_NOT_SET;
    }
    /**
     Zum Auslesen der Logger ID des HS Loggers, eindeutig im Netz, kann 2 Byte groß sein, 65536 möglich.
     */
    public int getHsLoggerID() {
        return hsLoggerID;
    }

    /**
     Zum Auslesen der Seriennummer eindeutig auf der Welt, 3 Byte groß, 16777216 möglich.
     */
    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     Zum Auslesen der im Logger gespeicherten LoRa Einstellungen.
     */
    public LoraSettings getLoraSettings() {
        return loraSettings;
    }

    /**
     Zum schreiben der Logger ID, eindeutig im Netz, kann 2 Byte groß sein, 65536 möglich.
     */
    public void setHsLoggerID(int hsLoggerID) {
        // There is no range check. The ID is documented as two bytes (0 to 65535), and storing -1
        // marks it as not set again.
        this.hsLoggerID = hsLoggerID;
    }

    /**
     Zum schreiben der LoRa Einstellungen.
     */
    public void setLoraSettings(LoraSettings loraSettings) {
        this.loraSettings = loraSettings;
    }

    /**
     Zum Auslesen der Softwareversion.
     */
    public int getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     Zum schreiben der Softwareversion.
     */
    public void setSoftwareVersion(int softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     Zum Auslesen der Hardwareversion.
     */
    public int getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     Zum schreiben der Hardwareversion.
     */
    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     Zum Auslesen der Loggersystemzeit.
     */
    public long getLoggerSystemTime() {
        return loggerSystemTime;
    }

    /**
     Zum schreiben der Loggersystemzeit.
     Die Zeit wird in Millisekunden seit dem 1. Januar 1970 00:00:00:00 UTC angegeben
     */
    public void setLoggerSystemTime(long loggerSystemTime) {
        this.loggerSystemTime = loggerSystemTime;
    }

    /**
     Zum Auslesen der Fensterzeit im Alarmfall (Schwelle überschritten).
     0 bedeutet ist aktiv. 0XFFFF bedeutet ist inaktiv. Alles dazwischen bedeutet zum Beispiel 18 = 18 Minuten
     */
    public int getSendingActiveOrMinuts() {
        return sendingActiveOrMinuts;
    }

    /**
     Zum schreiben der Fensterzeit im Alarmfall (Schwelle überschritten).
     0 bedeutet ist aktiv. 0XFFFF bedeutet ist inaktiv. Alles dazwischen bedeutet zum Beispiel 18 = 18 Minuten
     */
    public void setSendingActiveOrMinuts(int sendingActiveOrMinuts) {
        this.sendingActiveOrMinuts = sendingActiveOrMinuts;
    }

    /**
     Zum Auslesen der Aufnahmedauer im Alarmfall (Schwelle überschritten).
     */
    public int getMeasurementNigthTime() {
        return measurementNigthTime;
    }

    /**
     Zum schreiben der Aufnahmedauer im Alarmfall (Schwelle überschritten).
     */
    public void setMeasurementNigthTime(int measurementNigthTime) {
        this.measurementNigthTime = measurementNigthTime;
    }

    /**
     Ist Aufnahme bei Alarm aktiv?
     */
    public boolean isMessungNightActive() {
        return messungNightActive;
    }

    /**
     Wenn Aufnahme bei Alarm aktiv dann true sonst false
     */
    public void setMessungNightActive(boolean messungNightActive) {
        this.messungNightActive = messungNightActive;
    }

    /**
     Zum Auslesen der Sendestufe, in der getestet wird
     */
    public int getTransmissionPower() {
        return transmissionPower;
    }

    /**
     Zum schreiben der Sendestufe, in der getestet wird
     */
    public void setTransmissionPower(int transmissionPower) {
        this.transmissionPower = transmissionPower;
    }

    /**
     Zum Auslesen Intervallzeit im Test
     */
    public int getIntervallTime() {
        return intervallTime;
    }

    /**
     Zum schreiben Intervallzeit im Test
     */
    public void setIntervallTime(int intervallTime) {
        this.intervallTime = intervallTime;
    }

    /**
     Zum Auslesen der Sendestopzeit.
     0XFFFF = Sendet nie; 0X00: Sendet immer; ansonsten bedeutet z.B. 11 = 11 Stunden Sendepause
     */
    public long getSendingStopTime() {
        return sendingStopTime;
    }

    /**
     Zum schreiben der Sendestopzeit.
     0XFFFF = Sendet nie; 0X00: Sendet immer; ansonsten bedeutet z.B. 11 = 11 Stunden Sendepause
     */
    public void setSendingStopTime(long sendingStopTime) {
        // Held as a long, but the special values are 0 and 0xFFFF, which is 65535.
        this.sendingStopTime = sendingStopTime;
    }

    /**
     Zum Auslesen der Zeit, die der Magnet eingeschalten wird
     */
    public int getMagnetOntime() {
        return magnetOntime;
    }

    /**
     * Seconds the magnet stays on, 5 by default. No range check.
     */
    public void setMagnetOntime(int magnetOntime) {
        this.magnetOntime = magnetOntime;
    }

    /**
    Zum Auslesen der LoRa Sendezeiten
    */
    public LoraDayTimes[] getLoraOnlineTimes() {
        // Returns the internal array, not a copy.
        return loraOnlineTimes;
    }

    /*
    Zum setzen der LoRa Sendezeiten
    */
    public void setLoraOnlineTimes(LoraDayTimes[] loraOnlineTimes) {
        // Keeps the caller's array; its length is not checked against the seven-day layout.
        this.loraOnlineTimes = loraOnlineTimes;
    }

    /*
    Zum Auslesen der gemessenen Batteriespannung
    */
    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    /*
    Zum setzen der gemessenen Batteriespannung
    */
    public void setBatteryVoltage(int batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }


    /**
     Zeitpunkt des letzten Lesezugriff auf den HS Logger wird zurückgegeben
     */
    public long getLastReadingTime() {
        return lastReadingTime;
    }

    /**
     Zeitpunkt des letzten Lesezugriff auf den HS Logger wird übergeben, Zeit in Millisekunden seit dem 1. Januar 1970 00:00:00:00 UTC
     */
    public void setLastReadingTime(long lastReadingTime) {
        this.lastReadingTime = lastReadingTime;
    }

    /**
     Zeitpunkt des letzten Schreibzugriff auf den HS Logger wird zurückgegeben
     */
    public long getLastWritingTime() {
        return lastWritingTime;
    }

    /**
     Zeitpunkt des letzten Schreibzugriff auf den HS Logger wird übergeben. Zeit in Millisekunden seit dem 1. Januar 1970 00:00:00:00 UTC
     */
    public void setLastWritingTime(long lastWritingTime) {
        this.lastWritingTime = lastWritingTime;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each day entry through its own toString, for example
        // [true|1|360|20] for a LoRa entry.
        return "HsLoggerSettings{" +
                "onlineTimes=" + Arrays.toString(onlineTimes) +
                ", loraOnlineTimes=" + Arrays.toString(loraOnlineTimes) +
                ", dayLightSavingTime=" + dayLightSavingTime +
                ", loraSettings=" + loraSettings +
                ", hsLoggerID=" + hsLoggerID +
                ", serialNumber=" + serialNumber +
                ", softwareVersion=" + softwareVersion +
                ", hardwareVersion=" + hardwareVersion +
                ", loggerSystemTime=" + loggerSystemTime +
                ", sendingActiveOrMinuts=" + sendingActiveOrMinuts +
                ", measurementNigthTime=" + measurementNigthTime +
                ", messungNightActive=" + messungNightActive +
                ", transmissionPower=" + transmissionPower +
                ", intervallTime=" + intervallTime +
                ", sendingStopTime=" + sendingStopTime +
                ", magnetOntime=" + magnetOntime +
                ", batteryVoltage=" + batteryVoltage +
                ", lastReadingTime=" + lastReadingTime +
                ", lastWritingTime=" + lastWritingTime +
                '}';
    }
}
