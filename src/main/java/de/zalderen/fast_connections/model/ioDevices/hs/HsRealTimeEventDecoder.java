package de.zalderen.fast_connections.model.ioDevices.hs;

import android.support.annotation.Nullable;

import java.util.Calendar;

/**
 * Diese Klasse dekodiert die Paketarten für den HS Logger
 */

public abstract class HsRealTimeEventDecoder {

    private static final int DATA_MODE_ONE = 1;
    public static final int DATA_MODE_NOT_SET = -1;
    public static final int DATA_MODE_ERROR = 0;
    /**
     * One Calendar shared by all calls, created in the default time zone. It is used only inside
     * methods synchronized on this class, so one decode cannot overwrite another's fields between
     * the set calls and getTimeInMillis.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     Diese Methode dekodiert ein Bytearray empfangen vom HS Logger. Die dekodierten Daten sind die zeitgestempelten Daten von Ereignissen des HS Loggers.
     0          mode
     1          LSB   eventCounter
     2          MSB   eventCounter
     3          hours
     4          minutes
     5          day
     6          month
     7          year
     8          LSB   sensor differenz
     9          MSB   sensor differenz
     10         sensor area
     11         Timer zweig LSB
     12         Timer zweig
     13         Timer zweig
     14         Timer zweig MSB
     15         Bit Feld
     * @param mode Modus der zur Entschlüsselung von der Subklasse angegebenen wird
     * @param data Bytearray mit den HS Logger Daten
     * @return HsLevelEventItem
     */

    static synchronized @Nullable
    HsLevelEventItem decodeDataBuffer(int mode, byte[] data) {
        // Es wird geprüft ob im Array 16 Bytes vorhanden sind, ansonsten null
        if (data.length < 16) {
            // Shorter input yields null; bytes after index 15 are ignored.
            return null;
        }
        // Only mode 1 is decoded; every other mode yields null.
        switch (mode) {
            case (DATA_MODE_ONE): {
                return decodeModeOne(data);
            }
            default: {
                return null;
            }
        }
    }

    /**
     Dekodiert die 16 Byte im Modus 1.
     Wenn im Byte Array in Byte 0 eine 0x00 steht, wird null zurückgegeben.
     *
     * @param data Bytearray mit den HS Logger Daten
     * @return HsLevelEventItem
     */
    private static @Nullable
    HsLevelEventItem decodeModeOne(byte[] data) {
        // prüfe das Byte, ein Paket mit 0x00 ist nicht gültig
        // byteMode = mode so wie in der Datenbank gespeichert. Wird in der Datenbank gespeichert um es beim dekodieren richtig zu interpretieren
        int byteMode = data[0] & 0xFF;

        // A zero mode byte yields null. Any value from 1 to 255 is kept and stored with the item.
        // In the date below, the month is 1-based in the packet but 0-based in Calendar, and the
        // year byte is an offset from 2000.
        if(byteMode == 0) {
            return null;
        }

        // event counter LSB und MSB
        int eventCounter = 0;
        // LSB
        eventCounter |= data[1] & 0xFF;
        // MSB
        eventCounter |= (data[2] & 0xFF) << 8;
        // get the timestamp
        calendar.setTimeInMillis(System.currentTimeMillis());
        //reset calendar
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        // hours field
        calendar.set(Calendar.HOUR_OF_DAY, data[3] & 0xFF);
        // minute field
        calendar.set(Calendar.MINUTE, data[4] & 0xFF);
        // day field
        calendar.set(Calendar.DAY_OF_MONTH, data[5] & 0xFF);
        // month field
        calendar.set(Calendar.MONTH, (data[6] & 0xFF) - 1);
        // year field
        calendar.set(Calendar.YEAR, 2000 + (data[7] & 0xFF));
        // Zeitstempel
        long timeStamp = calendar.getTimeInMillis();
        //sensor data
        //LSB
        int sensorData = 0;
        // Two-byte values in this mode are LSB first: bytes 0x34 and 0x12 give 0x1234 = 4660.
        sensorData |= data[8] & 0xFF;
        //MSB
        sensorData |= (data[9] & 0xFF) << 8;
        // sensorAreaLevel
        int sensorAreaLevel = data[10] & 0xFF;
        // Timer zweig
        int timerBranch = 0;
        // Byte MSB
        timerBranch |= data[14] & 0xFF;
        // The four timer bytes are assembled from byte 14 down to byte 11, shifting 8 bits between
        // them. Bytes 11 to 14 = E8 03 00 00 give 1000 ms.
        timerBranch = timerBranch << 8;
        // Byte
        timerBranch |= data[13] & 0xFF;
        timerBranch = timerBranch << 8;
        // Byte
        timerBranch |= data[12] & 0xFF;
        // The integer division below truncates, so 1999 ms becomes 1 s.
        timerBranch = timerBranch << 8;
        // Byte LSB
        timerBranch |= data[11] & 0xFF;
        // Zeit umrechnen von Millisekunden in Sekunden
        timerBranch = timerBranch / 1000;
        // Richtungsmappe, -> Richtungsbit ist im Bit0 kodiert
        boolean directionMap = ((data[15] >> 0) & 1) == 0;
        // Positive Differenz nagativ
        boolean positiveNegativ = ((data[15] >> 1) & 1) == 0;
        // Label0
        int label0 = (data[15] >> 2) & 1;
        // Label1
        int label1 = (data[15] >> 3) & 1;
        // Datensatzlabel
        boolean dataLabelZeroTwoTree = false;
        // Bits 2 and 3 of byte 15 select the label. Both clear sets dataLabelZeroTwoTree, only bit
        // 3 set sets dataLabelOne, and any pattern with bit 2 set leaves both false. Example: 0x08
        // gives dataLabelOne.
        boolean dataLabelOne = false;
        if (label0 == 0 && label1 == 0) {
            dataLabelZeroTwoTree = true;
        } else if (label0 == 0 && label1 == 1) {
            dataLabelOne = true;
        }
        // Zuweisen
        HsLevelEventItem eventItem = new HsLevelEventItem(byteMode, eventCounter, timeStamp, sensorData, sensorAreaLevel, 0, 0,
                timerBranch, directionMap, positiveNegativ, dataLabelZeroTwoTree, dataLabelOne);
        return eventItem;
    }

    /**
     Diese Methode decodiert die Payload des Nachrichtentyps Testmessungsdaten.
     * @param data Bytearray mit den HS Logger Daten
     * @return HsLevelEventItem
     */
    static synchronized @Nullable
    HsLevelEventItem decodeTestMeasureing(byte[] data) {
        // Es wird geprüft ob im Array 13 Bytes vorhanden sind, ansonsten null
        if (data.length < 13) {
            // Fewer than 13 bytes yields null, and byte 0 must be the marker 0x55.
            return null;
        }
        // Es wird geprüft ob es sich um den richtigen Modus handelt
        if((data[0] & 0xFF) != 0x55) {
            return null;
        }

        // Unlike mode one, two-byte fields here are MSB first. Only hour and minute come from the
        // packet; the date is today's.
        int sensorData = 0;
        // MSB
        sensorData |= (data[1] & 0xFF) << 8;
        // LSB
        sensorData |= data[2] & 0xFF;
        // get the timestamp
        calendar.setTimeInMillis(System.currentTimeMillis());
        //reset calendar
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        // hours field
        calendar.set(Calendar.HOUR_OF_DAY, data[3] & 0xFF);
        // minute field
        calendar.set(Calendar.MINUTE, data[4] & 0xFF);
        // Zeitstempel
        long timeStamp = calendar.getTimeInMillis();
        // sensorAreaLevel
        int sensorAreaLevel = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
        // Zaehlerstand
        int pauseSensorLevel = data[7] & 0xFF;
        // The next byte is scaled by 100, so a raw 7 becomes 700.
        int sensorValue = data[8] & 0xFF;
        // Wert wird mit 100 multipliziert
        int scaledSensorValue = (data[9] & 0xFF) * 100;
        // Timer zweig MSB und LSB
        int timerBranch = ((data[10] & 0xFF) << 8) | (data[11] & 0xFF);
        // Richtungsmappe, -> Richtungsbit ist im Bit1 kodiert
        boolean directionMap = ((data[12] >> 1) & 1) == 0;
        // Dynamische Schwelle niedrig
        boolean dynamicThresholdOne = ((data[12] >> 2) & 1) == 0;
        // Label0
        int label0 = (data[12] >> 3) & 1;
        // Label1
        int label1 = (data[12] >> 4) & 1;
        // Datensatzlabel
        boolean dataLabelZeroTwoTree = false;
        // Same label mapping as in mode one, but every flag sits one bit higher: direction in bit
        // 1, dynamic threshold in bit 2, labels in bits 3 and 4.
        boolean dataLabelOne = false;
        if (label0 == 0 && label1 == 0) {
            dataLabelZeroTwoTree = true;
        } else if (label0 == 0 && label1 == 1) {
            dataLabelOne = true;
        }
        // Zuweisen
        HsLevelEventItem eventItem = new HsLevelEventItem(HsRealTimeEventDecoder.DATA_MODE_NOT_SET, sensorData, timeStamp, sensorAreaLevel,
                pauseSensorLevel, sensorValue, scaledSensorValue, timerBranch, directionMap, dynamicThresholdOne,
                dataLabelZeroTwoTree, dataLabelOne);
        // The mode slot holds DATA_MODE_NOT_SET, which no mode-one item can carry because its mode
        // byte is 1 to 255. The sensor value takes the slot where mode one passes the event
        // counter.
        return eventItem;
    }
}
