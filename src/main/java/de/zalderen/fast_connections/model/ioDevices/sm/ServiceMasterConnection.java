package de.zalderen.fast_connections.model.ioDevices.sm;

import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.firmware.FirmwarePackage;
import de.zalderen.fast_connections.model.ioDevices.FastDevicesConnection;
import de.zalderen.fast_connections.model.ioDevices.InterfeceModemSpeeds;

/**
 * Connection to the Service Master Bridge.
 * All commands are sent in reader mode (60) and answered with 61.
 */
public class ServiceMasterConnection extends FastDevicesConnection implements
        InterfeceModemSpeeds {
    public final static int CORRELATION_NOT_STARTED = -1;
    /**
     * Device id written into every frame this class builds; the bridge itself is addressed as 0.
     */
    private static final int SERVICE_MASTER_DEVICE_ID = 0;

    /**
     * The instance
     */
    private static ServiceMasterConnection instance;

    /**
     * Singleton
     */
    private ServiceMasterConnection() {
    }

    /**
     * Returns an instanze of the class.
     *
     * @return The instance.
     */
    public static synchronized ServiceMasterConnection getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still get one shared
        // instance.
        if (instance == null)
            instance = new ServiceMasterConnection();
        return instance;
    }

    /**
     * Holt von der Service Master folgende Systemparameter:
     * 1) Anzahl aktiver GSM Verbindungen
     * 2) Anzahl der eingetragenen Firmware Pakete
     * 3) Anzahl der zu akzeptierenden Firmware Paketen
     * 4) Anzahl gerade ongoing Firmware Updates
     *
     * @return int[] Systemparameter
     * @throws CommunicationException    Kommunikationsfehler.
     * @throws WrongFormatException      Fehler im Format.
     * @throws WrongCommandException     Fehler im Befehl.
     * @throws WrongChecksumException    Fehler in der Prüfsumme.
     * @throws EmptyResultException      Ergebnis leer.
     */
    public int[] getSystemInfo() throws WrongFormatException,
            WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        // Command 2 has no payload. The checks below throw instead of returning null, so a normal
        // return always holds four values.
        int[] result = null;
        // Kommando vorbereiten
        byte[] sendBuffer = prepareSendingBuffer(
                (byte) 2,
                (byte) 0,
                (byte) 60,
                SERVICE_MASTER_DEVICE_ID);

        // Kommando senden
        BluetoothConnection.getInstance().write(sendBuffer);

        // Lese Ergebnis
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        // Uberprüfe Antwort
        if (responseBuffer != null && responseBuffer.length > 0) {
            // A reply must echo the command code and answer in mode 61. Any mismatch becomes
            // CommunicationException(99), and a null or empty read becomes EmptyResultException.
            if (checkResultSet((byte) 2,
                    (byte) 0, (byte) 61,
                    responseBuffer)) {

                // Each count is a big-endian byte pair starting at payload index 11; e.g. 0x01
                // 0x2C gives 300. The high byte is sign-extended, so a high byte of 0x80 or more
                // gives a negative value.
                int starterSum, starterBlockMap, starter1, starter2;
                // Lese Anzahl gerade aktiver GSM Verbindungen
                starterSum = responseBuffer[11] << 8;
                starterSum |= (responseBuffer[12] & 0xFF);

                // Lese Anzahl eingetragener Firmware Packete
                starterBlockMap = responseBuffer[13] << 8;
                starterBlockMap |= (responseBuffer[14] & 0xFF);

                // Lese Anzahl zu akzeptierender Firmware Pakete
                if (responseBuffer.length > 16) {
                    // When the answer has no more than 16 bytes, the third count comes back as -1,
                    // and the fourth does so when it has no more than 18 bytes.
                    starter1 = responseBuffer[15] << 8;
                    starter1 |= (responseBuffer[16] & 0xFF);
                } else
                    starter1 = -1;

                // Lese Anzahl Firmware Updates
                if (responseBuffer.length > 18) {
                    starter2 = responseBuffer[17] << 8;
                    starter2 |= (responseBuffer[18] & 0xFF);
                } else
                    starter2 = -1;

                // Setze Ergebnisse
                result = new int[]{starterSum, starterBlockMap, starter1,
                        starter2};
            } else
                throw new CommunicationException(99);
        } else
            throw new EmptyResultException("The received result set was empty!");

        return result;
    }// END_FUNCTION: getSystemInfo()

    /**
     * Schickt das oder die Firmware Packete an die Service Master Bridge.
     *
     * @param sizeAsk          Größe.
     * @param firmwarePackages Fimrware Pakete.
     * @return Erfolg (True/False)
     * @throws CommunicationException    Kommunikationsfehler.
     * @throws EmptyResultException      Ergebnis leer.
     * @throws WrongChecksumException    Fehler in der Prüfsumme.
     * @throws WrongCommandException     Fehler im Befehl.
     * @throws WrongFormatException      Fehler im Format.
     */
    public boolean setFirmwarePackages(int sizeAsk, FirmwarePackage[] firmwarePackages) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        boolean result = false;
        // At most five packages go out per call. Entries past the fifth, null entries and packages
        // without data leave zeros in their slot.
        final int MAX_FIRMWARE_PACKAGES = 5;

        //Bytes vorbereiten
        byte[] data = new byte[1320];
        for (int i = 0; i < MAX_FIRMWARE_PACKAGES; i++) {
            if (i < firmwarePackages.length && firmwarePackages[i] != null) {
                byte[] temp = firmwarePackages[i].getData();

                // Package i starts at i times its own length; with 264-byte packages the starts
                // are 0, 264, 528, 792 and 1056.
                if (temp != null)
                    System.arraycopy(temp, 0, data, temp.length * i, temp.length);
            }
        }

        // The frame payload is sizeAsk in byte 0, followed by the 1320 data bytes. Only the low 8
        // bits of sizeAsk are sent.
        byte[] helperBuffer = new byte[1321];
        helperBuffer[0] = (byte) sizeAsk;

        System.arraycopy(data, 0, helperBuffer, 1, data.length);

        // Kommando vorbereiten
        byte[] sendBuffer = prepareSendingBuffer((byte) 3,
                (byte) 0, (byte) 60,
                SERVICE_MASTER_DEVICE_ID, helperBuffer);

        // Kommando senden
        BluetoothConnection.getInstance().write(sendBuffer);

        // Lese Ergebnis
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        // Uberprüfe Antwort
        if (responseBuffer != null && responseBuffer.length > 0) {
            if (checkResultSet((byte) 3,
                    (byte) 0, (byte) 61,
                    responseBuffer)) {
                // True only for the acknowledge byte 0x55; any other status returns false without
                // an exception.
                result = responseBuffer[11] == ((byte) 0x55);
            } else
                throw new CommunicationException(99);
        } else
            throw new EmptyResultException("The received result set was empty!");

        return result;
    }

    /**
     * Holt die CRC eines speziellen Packetes.
     *
     * @param firmwareNumber Laufende Firmware Nummer.
     * @param size           Größe.
     * @return CRC des Packetes.
     */
    public int getFirmwarePackageCRC(int firmwareNumber, int size)
            throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException,
            CommunicationException {
        int result = -1;

        // Wandel Ganzzahl in ByteArray um
        byte[] helperBuffer = Utility.intToByteArray(firmwareNumber, 2);
        byte[] temp = Utility.intToByteArray(size);

        // Setze ByteArray zusammen
        byte[] data = new byte[6];
        data[0] = helperBuffer[0];
        data[1] = helperBuffer[1];

        System.arraycopy(temp, 0, data, 2, temp.length);

        // Kommando vorbereiten
        byte[] sendBuffer = prepareSendingBuffer(
                (byte) 4,
                (byte) 0,
                (byte) 60,
                SERVICE_MASTER_DEVICE_ID, data);

        // Kommando senden
        BluetoothConnection.getInstance().write(sendBuffer);

        // Lese Ergebnis
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        // Uberprüfe Antwort
        if (responseBuffer != null && responseBuffer.length > 0) {
            if (checkResultSet((byte) 4,
                    (byte) 0, (byte) 61,
                    responseBuffer)) {
                // On acknowledge 0x55 the next byte is read unsigned, giving 0..255; any other
                // status yields -600. The initial -1 is always overwritten on this path.
                result = (responseBuffer[11] == ((byte) 0x55)) ? (responseBuffer[12] & 0xFF)
                        : BAD_FIRMWARE_CRC;
            } else
                throw new CommunicationException(99);
        } else
            throw new EmptyResultException("The received result set was empty!");

        return result;
    }

    /**
     * Schickt den Startbefehl des fimware Updates an die Service Master
     * Bridge.
     *
     * @return Ob das Update erfolgreich gestartet wurde
     */
    public boolean startFirmwareUpdate() throws WrongFormatException,
            WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        // Command 7 with the single sub-command byte 102; success means the bridge answered with
        // 0x55.
        boolean result = false;

        // ByteArray mit Befehl
        byte[] helperBuffer = new byte[]{102};

        // Kommando vorbereiten
        byte[] sendBuffer = prepareSendingBuffer(
                (byte) 7,
                (byte) 0,
                (byte) 60,
                SERVICE_MASTER_DEVICE_ID, helperBuffer);

        // Kommando senden
        BluetoothConnection.getInstance().write(sendBuffer);

        // Lese Ergebnis
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        // Uberprüfe Antwort
        if (responseBuffer != null && responseBuffer.length > 0) {
            if (checkResultSet((byte) 7,
                    (byte) 0, (byte) 61,
                    responseBuffer)) {
                result = (responseBuffer[11] == ((byte) 0x55));
            } else
                throw new CommunicationException(99);
        } else
            throw new EmptyResultException("The received result set was empty!");

        return result;
    }

    /**
     * This functions reads the actual in the controller loaded bootloader info.
     *
     * @return The bootloader info.
     * @throws CommunicationException   Communication error.
     */
    public BootLoaderFileInfo getFirmwareIdFromFlash()
            throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException,
            CommunicationException {
        BootLoaderFileInfo result = null;

        // Prepare command
        byte[] sendBuffer = prepareSendingBuffer(
                (byte) 6,
                (byte) 0,
                (byte) 60, SERVICE_MASTER_DEVICE_ID);

        // Send command
        BluetoothConnection.getInstance().write(sendBuffer);

        // Read response
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        // Check response
        if (responseBuffer != null && responseBuffer.length > 0) {
            if (checkResultSet((byte) 6,
                    (byte) 0, (byte) 61,
                    responseBuffer)) {
                int fileId = -1;

                // Get file ID.
                byte[] temp = new byte[4];
                // Bytes 11 and 12 go into the info unchanged. The file id is taken from bytes
                // 13..16 and converted by Utility.byteArrayToInt.
                temp[0] = responseBuffer[13];
                temp[1] = responseBuffer[14];
                temp[2] = responseBuffer[15];
                temp[3] = responseBuffer[16];

                fileId = Utility.byteArrayToInt(temp);
                result = new BootLoaderFileInfo(responseBuffer[11],
                        responseBuffer[12], fileId);
            } else
                throw new CommunicationException(99);
        } else
            throw new EmptyResultException("The received result set was empty!");

        return result;
    }

    /**
     * Schickt den Befehl zum stellen der Uhrzeit über den Bluetooth Kanal.
     *
     * @param alertType Art des Timers.
     * @return UTC Zeit vorm Abstellen der Uhrzeit.
     */
    public int startRealTimeClock(int alertType) throws WrongFormatException,
            WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        // Payload is sub-command 101, then alertType big-endian in two bytes; e.g. 300 goes out as
        // 0x01 0x2C, and higher bits are dropped. The result stays -1 unless the bridge
        // acknowledges with 0x55.
        int result = -1;

        // ByteArray mit Befehl
        byte[] helperBuffer = new byte[]{
                (byte) 101,
                (byte) ((alertType >> 8) & 0xFF),
                (byte) (alertType & 0xFF)};

        // Kommando vorbereiten
        byte[] sendBuffer = prepareSendingBuffer(
                (byte) 5,
                (byte) 0,
                (byte) 60,
                SERVICE_MASTER_DEVICE_ID, helperBuffer);

        // Kommando senden
        BluetoothConnection.getInstance().write(sendBuffer);

        // Lese Ergebnis
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        // Uberprüfe Antwort
        if (responseBuffer != null && responseBuffer.length > 0) {
            if (checkResultSet((byte) 5,
                    (byte) 0, (byte) 61,
                    responseBuffer)) {
                // Lese TimeStamp
                int starter1;
                if ((responseBuffer[11]) == ((byte) 0x55)) {
                    // The timestamp is the byte pair at 12..13, sign-extended in the same way as
                    // the counts in getSystemInfo.
                    starter1 = responseBuffer[12] << 8;
                    starter1 |= (responseBuffer[13] & 0xFF);
                    result = starter1;
                }
            } else
                throw new CommunicationException(99);
        } else
            throw new EmptyResultException("The received result set was empty!");

        return result;

    }// END FUNCTION: startRealTimeClock(int)

    /**
     * Schickt den Befehl zum Auslesen der Daten des Service Modems an die
     * Service Master Bridge.
     *
     * @return Parameter des Service Modems.
     */
    public int[] getInfoParameter() throws WrongFormatException,
            WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        int[] result;

        // Befehl bereit setzen
        byte[] sendBuffer = prepareSendingBuffer(
                (byte) 9, (byte) 0,
                (byte) 60,
                SERVICE_MASTER_DEVICE_ID);

        // Befehl senden
        BluetoothConnection.getInstance().write(sendBuffer);

        // Lese Anwort
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        // Uberprüfe Antwort
        if (responseBuffer != null && responseBuffer.length > 0) {
            if (checkResultSet((byte) 9,
                    (byte) 0, (byte) 61,
                    responseBuffer)) {
                // Lese Daten
                result = new int[10];

                // Copies answer bytes 11..20 as signed values, so 0xFF reads as -1. The answer
                // must hold at least 21 bytes.
                for (int i = 0; i < result.length; i++)
                    result[i] = responseBuffer[11 + i];
            } else
                throw new CommunicationException(99);
        } else
            throw new EmptyResultException("The received result set was empty!");

        return result;
    }

    /**
     * Schickt den Befehl zum stellen der Modem Geschwindigkeit an die Service
     * Master Bridge.
     *
     * @param modemSpeed Die neue Geschwindigkeit des Modem.
     * @return Erfolg.
     * @throws EmptyResultException      Ergebnis leer.
     */
    public boolean setModemSpeed(int modemSpeed) throws WrongFormatException,
            WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        boolean result = false;

        // Sende Befehl
        byte[] data = new byte[1];
        // Only the low 8 bits of modemSpeed are sent; e.g. 256 goes out as 0.
        data[0] = (byte) (modemSpeed & 0xFF);

        // Kommando vorbereiten
        byte[] sendBuffer = prepareSendingBuffer(
                (byte) 125, (byte) 0,
                (byte) 60,
                SERVICE_MASTER_DEVICE_ID, data);

        // Kommando senden
        BluetoothConnection.getInstance().write(sendBuffer);

        // Lese Ergebnis
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        // Uberprüfe Antwort
        if (responseBuffer != null && responseBuffer.length > 0) {
            if (checkResultSet((byte) 125,
                    (byte) 0, (byte) 61,
                    responseBuffer)) {
                // Lese Ergebnis
                result = (responseBuffer[11] == ((byte) 0x55));
            } else
                throw new CommunicationException(99);
        } else
            throw new EmptyResultException("The received result set was empty!");

        return result;
    }

    /**
     * Starts a modem test to proof if the system have a simcard with connection
     * to the gsm network.
     *
     * @return Erfolg.
     * @throws CommunicationException    Kommunikationsfehler.
     * @throws EmptyResultException      Ergebnis leer.
     * @throws WrongChecksumException    Fehler in der Prüfsumme.
     * @throws WrongCommandException     Fehler im Befehl.
     * @throws WrongFormatException      Fehler im Format.
     */
    public boolean startModemTest() throws WrongFormatException,
            WrongCommandException, EmptyResultException,
            WrongChecksumException, CommunicationException {
        // Command 126 has no payload; only the acknowledge byte decides the result.
        boolean result = false;

        // Kommando vorbereiten
        byte[] sendBuffer = prepareSendingBuffer(
                (byte) 126, (byte) 0,
                (byte) 60,
                SERVICE_MASTER_DEVICE_ID);

        // Kommando senden
        BluetoothConnection.getInstance().write(sendBuffer);

        // Lese Ergebnis
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        // Uberprüfe Antwort
        if (responseBuffer != null && responseBuffer.length > 0) {
            if (checkResultSet((byte) 126,
                    (byte) 0, (byte) 61,
                    responseBuffer)) {
                // Lese Ergebnis
                result = (responseBuffer[11] == ((byte) 0x55));
            } else
                throw new CommunicationException(99);
        } else
            throw new EmptyResultException("The received result set was empty!");

        return result;
    }

    /**
     * Stops the modem test.
     *
     * @return The test data, or null if the device did not acknowledge.
     */
    public byte[] stopModemTest() throws WrongFormatException,
            WrongCommandException, EmptyResultException,
            WrongChecksumException, CommunicationException {
        byte[] result = null;

        // Build command
        byte[] sendBuffer = prepareSendingBuffer(
                (byte) 127, (byte) 0,
                (byte) 60,
                SERVICE_MASTER_DEVICE_ID);

        // Sende command
        BluetoothConnection.getInstance().write(sendBuffer);

        // Read erspone
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        // Check response
        if (responseBuffer != null && responseBuffer.length > 0) {
            if (checkResultSet((byte) 127,
                    (byte) 0, (byte) 61,
                    responseBuffer)) {
                // Read data
                if (responseBuffer[11] == ((byte) 0x55)) {
                    // The test data are the five bytes after the acknowledge byte, 12..16. Without
                    // 0x55 the method returns null.
                    result = new byte[5];
                    System.arraycopy(responseBuffer, 12, result, 0,
                            result.length);
                }
            } else
                throw new CommunicationException(99);
        } else
            throw new EmptyResultException("The received result set was empty!");

        return result;
    }

    /**
     * Gets the state of the real time clock.
     *
     * @return The state of the real time clock.
     */
    public boolean isRealTimeClockStarted() throws WrongFormatException,
            WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        // The clock counts as started when the first info parameter (answer byte 11) equals 1.
        // Errors from getInfoParameter propagate unchanged.
        boolean result = false;

        // Read info parameter
        int[] array = getInfoParameter();

        // Check content
        result = array != null && array.length > 9 && array[0] == 1;

        return result;
    }

}// END_CLASS: ServiceMasterConnection
