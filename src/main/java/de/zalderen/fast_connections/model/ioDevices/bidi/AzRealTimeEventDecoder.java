/*
 * Turns a real-time event message from a bidirectional device into an AcousticLogger, or null.
 * decodeDataBuffer rejects buffers that fail checks shared by all modes, then hands the buffer to
 * one decoder per mode. Modes one, five and eight read 7 daily levels back from the event time,
 * modes two and seven read 14, mode three reads one, and mode four keeps only the serial. Modes
 * three, five, seven and eight also read the values at bytes 35 and 36. Every decoder writes the
 * static fields below before using them, and all of them are reached through the class-level lock
 * of decodeDataBuffer.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi;

import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.AcousticLogger;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.AzLoggerLevel;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.LevelDate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Helper class which can be used to decode a given byte[] which includes a EVENT
 * received as a Real-Time-Message from a GY10050IBidi-device to an AcousticLogger
 */
abstract class AzRealTimeEventDecoder {

    /**
     * This mode value is not handled by the switch, so a buffer decoded with it yields null.
     */
    public static final int DATA_MODE_ERROR = 0x00;
    private static final int DATA_MODE_ONE = 0x01;
    private static final int DATA_MODE_TWO = 0x02;
    private static final int DATA_MODE_THREE = 0x03;
    private static final int DATA_MODE_FOUR = 0x04;
    private static final int DATA_MODE_FIFE = 0x05;
    private static final int DATA_MODE_SEVEN = 0x07;
    private static final int DATA_MODE_EIGHT = 0x08;

    /**
     * A single calendar is shared by all decoders. Each decoder resets it to the current time
     * before use, so its value only holds within one call.
     */
    private static GregorianCalendar calendar = new GregorianCalendar();
    private static int amplification = 1;
    private static int funkID;
    private static byte[] serialNumber = new byte[]{0x00,0x00,0x00,0x00};


    /**
     * Tries to return a AcousticLogger-Object which was decoded from the given byte[]
     *
     * @param a_dataMode describes, to which mode the byte[] should be decoded to a AcousticLogger
     * @param a_inputBuffer which contains AcousticLogger-info
     * @return an AcousticLogger or null if not able to decode the given byte[]
     */
    static synchronized AcousticLogger decodeDataBuffer(int a_dataMode, byte[] a_inputBuffer){
        // Byte 34 is read by every mode, so at least 35 bytes are needed. The radio ID in bytes 2
        // and 3 must not be all zero, bytes 4 and 5 are checked as hour and minute, and byte 34
        // may not exceed 1.
        int inputBufferLength = a_inputBuffer.length;
        if (inputBufferLength <= 34){return null;} //the buffer needs at least length 35
        if (a_inputBuffer[2] == 0 && a_inputBuffer[3] == 0){return null;}//funkID is 00 00...
        if (a_inputBuffer[4] > 23 || a_inputBuffer[5] > 59){return null;}//the hour or minutes is wrong
        if( a_inputBuffer[34] > 0x01 ){return null;} //amplification must be 0 or 1

        // Mode values 0, 6 and anything above 8 fall to the default case and give null.
        switch (a_dataMode){
            case DATA_MODE_ONE: return decodeModeOne(a_inputBuffer);
            case DATA_MODE_TWO: return decodeModeTwo(a_inputBuffer);
            case DATA_MODE_THREE: return decodeModeThree(a_inputBuffer);
            case DATA_MODE_FOUR: return decodeModeFour(a_inputBuffer);
            case DATA_MODE_FIFE: return decodeModeFife(a_inputBuffer);
            case DATA_MODE_SEVEN: return decodeModeSeven(a_inputBuffer);
            case DATA_MODE_EIGHT: return decodeModeEight(a_inputBuffer);
            default: return null;
        }
    }

    /**
     * decodes the given Message in data-mode One
     *
     * @param a_byteBuffer which contains AcousticLogger-info
     * @return the decoded AcousticLogger
     */
    private static AcousticLogger decodeModeOne(byte[] a_byteBuffer) {
        // serialNumber holds two zero bytes, then byte 3, then byte 2; Utility.byteArrayToInt
        // turns that array into the serial.
        serialNumber[0] = (byte)0x00;
        serialNumber[1] = (byte)0x00;
        serialNumber[2] = a_byteBuffer[3];
        serialNumber[3] = a_byteBuffer[2];
        amplification = flipAmplificationToOldValue(a_byteBuffer[34]);
        // Anchors the event at today's date with the message's hour and minute and zero seconds.
        // For example, bytes 4 and 5 of 14 and 30 give today at 14:30:00.000.
        calendar.setTime((new Date()));
        calendar.set(GregorianCalendar.HOUR_OF_DAY, a_byteBuffer[4]);
        calendar.set(GregorianCalendar.MINUTE, a_byteBuffer[5]);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);

        HashMap<LevelDate, AzLoggerLevel> levelList = new HashMap<>();

        // Bytes 6 to 12 hold one level per day, newest first, and byte x+14 holds that day's
        // quality. Values of 100 or more (read unsigned) are skipped, but the day still moves
        // back, so later entries keep their own dates. After 7 steps the calendar stands 7 days
        // before the event, and that date is passed to the logger.
        for (int x = 6; x < 6+7; x++) {
            if( (a_byteBuffer[x] & 0xFF) < 100 ) {
                LevelDate levelDate = new LevelDate();
                levelDate.setTime(calendar.getTimeInMillis());
                // Only values 0 to 99 get here, so casting the signed byte to short keeps the
                // level unchanged.
                levelList.put(levelDate, new AzLoggerLevel((short)a_byteBuffer[x], flipQualityToOldValue((short)a_byteBuffer[x+14]), levelDate));
            }
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // The serial fills both of the first two arguments, byte 1 goes in unsigned (0 to 255),
        // and -999 fills the last argument.
        AcousticLogger acousticLogger = new AcousticLogger(Utility.byteArrayToInt(AzRealTimeEventDecoder.serialNumber), Utility.byteArrayToInt(AzRealTimeEventDecoder.serialNumber),
                new Date(), calendar.getTime(), 0,
                amplification, 0, 0, 0, "",
                "FOURTEEN_DAY_VERSION", levelList, a_byteBuffer[1] & 0xFF,-999);

        return acousticLogger;
    }

    /**
     * decodes the given Message in data-mode Two
     *
     * @param a_byteBuffer which contains AcousticLogger-info
     * @return the decoded AcousticLogger
     */
    private static AcousticLogger decodeModeTwo(byte[] a_byteBuffer) {
        serialNumber[0] = (byte)0x00;
        serialNumber[1] = (byte)0x00;
        serialNumber[2] = a_byteBuffer[3];
        serialNumber[3] = a_byteBuffer[2];
        amplification = flipAmplificationToOldValue(a_byteBuffer[34]);
        calendar.setTime((new Date()));
        calendar.set(GregorianCalendar.HOUR_OF_DAY, a_byteBuffer[4]);
        calendar.set(GregorianCalendar.MINUTE, a_byteBuffer[5]);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);

        HashMap<LevelDate, AzLoggerLevel> levelList = new HashMap<>();

        // With 14 days, the levels are bytes 6 to 19 and the qualities are bytes 20 to 33, all
        // inside the 35-byte minimum checked by decodeDataBuffer.
        for (int x = 6; x < 6+14; x++) {
            if( (a_byteBuffer[x] & 0xFF) < 100 ) {
                LevelDate levelDate = new LevelDate();
                levelDate.setTime(calendar.getTimeInMillis());
                levelList.put(levelDate, new AzLoggerLevel((short)a_byteBuffer[x], flipQualityToOldValue((short)a_byteBuffer[x+14]), levelDate));
            }
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        AcousticLogger acousticLogger = new AcousticLogger(Utility.byteArrayToInt(AzRealTimeEventDecoder.serialNumber), Utility.byteArrayToInt(AzRealTimeEventDecoder.serialNumber),
                new Date(), calendar.getTime(), 0,
                amplification, 0, 0, 0, "",
                "FOURTEEN_DAY_VERSION", levelList, a_byteBuffer[1] & 0xFF,-999);

        return acousticLogger;
    }

    /**
     * decodes the given Message in data-mode Three
     *
     * @param a_byteBuffer which contains AcousticLogger-info
     * @return the decoded AcousticLogger
     */
    private static AcousticLogger decodeModeThree(byte[] a_byteBuffer) {
        // This mode also reads bytes 35 and 36, so it needs at least 37 bytes.
        if (a_byteBuffer.length <= 36){return null;}
        serialNumber[0] = (byte)0x00;
        serialNumber[1] = (byte)0x00;
        serialNumber[2] = a_byteBuffer[3];
        serialNumber[3] = a_byteBuffer[2];
        amplification = flipAmplificationToOldValue(a_byteBuffer[34]);
        calendar.setTime((new Date()));
        calendar.set(GregorianCalendar.HOUR_OF_DAY, a_byteBuffer[4]);
        calendar.set(GregorianCalendar.MINUTE, a_byteBuffer[5]);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);

        HashMap<LevelDate, AzLoggerLevel> levelList = new HashMap<>();

        // Mode three stores one level, from byte 6 with its quality from byte 20, at the event
        // time. The calendar is not moved, so both logger dates stay at the event.
        if( (a_byteBuffer[6] & 0xFF) < 100 ) {
            LevelDate levelDate = new LevelDate();
            levelDate.setTime(calendar.getTimeInMillis());
            levelList.put(levelDate, new AzLoggerLevel((short) a_byteBuffer[6], flipQualityToOldValue((short) a_byteBuffer[20]), levelDate));
        }

        AcousticLogger acousticLogger = new AcousticLogger(Utility.byteArrayToInt(AzRealTimeEventDecoder.serialNumber), Utility.byteArrayToInt(AzRealTimeEventDecoder.serialNumber),
                new Date(), calendar.getTime(), 0,
                amplification, decodeALorAH(a_byteBuffer[35]), decodeALorAH(a_byteBuffer[36]), 0, "",
                "FOURTEEN_DAY_VERSION", levelList, a_byteBuffer[1] & 0xFF,-999);

        return acousticLogger;
    }

    /**
     * decodes the given Message in data-mode Four
     *
     * @param a_byteBuffer which contains AcousticLogger-info
     * @return the decoded AcousticLogger
     */
    private static AcousticLogger decodeModeFour(byte[] a_byteBuffer) {
        serialNumber[0] = (byte)0x00;
        serialNumber[1] = (byte)0x00;
        serialNumber[2] = a_byteBuffer[3];
        serialNumber[3] = a_byteBuffer[2];
        // Mode four keeps only the serial. Both dates are the current time, the level map is empty
        // and amplification is 0.
        int serialNo = Utility.byteArrayToInt(serialNumber);
        Date date = new Date();

        AcousticLogger acousticLogger = new AcousticLogger(serialNo, serialNo,
                date, date, 0,
                0, 0, 0, 0, "",
                "FOURTEEN_DAY_VERSION", new HashMap<LevelDate, AzLoggerLevel>(), a_byteBuffer[1] & 0xFF,-999);
        return acousticLogger;
    }

    /**
     * decodes the given Message in data-mode Fife
     *
     * @param a_byteBuffer which contains AcousticLogger-info
     * @return the decoded AcousticLogger
     */
    private static AcousticLogger decodeModeFife(byte[] a_byteBuffer) {
        if (a_byteBuffer.length <= 36){return null;}
        serialNumber[0] = (byte)0x00;
        serialNumber[1] = (byte)0x00;
        serialNumber[2] = a_byteBuffer[3];
        serialNumber[3] = a_byteBuffer[2];
        amplification = flipAmplificationToOldValue(a_byteBuffer[34]);
        calendar.setTime((new Date()));
        calendar.set(GregorianCalendar.HOUR_OF_DAY, a_byteBuffer[4]);
        calendar.set(GregorianCalendar.MINUTE, a_byteBuffer[5]);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);

        HashMap<LevelDate, AzLoggerLevel> levelList = new HashMap<>();

        for (int x = 6; x < 6+7; x++) {
            if( (a_byteBuffer[x] & 0xFF) < 100 ) {
                LevelDate levelDate = new LevelDate();
                levelDate.setTime(calendar.getTimeInMillis());
                levelList.put(levelDate, new AzLoggerLevel((short)a_byteBuffer[x], flipQualityToOldValue((short)a_byteBuffer[x+14]), levelDate));
            }
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Same output as mode one, plus the two values from bytes 35 and 36 clamped by
        // decodeALorAH.
        AcousticLogger acousticLogger = new AcousticLogger(Utility.byteArrayToInt(AzRealTimeEventDecoder.serialNumber), Utility.byteArrayToInt(AzRealTimeEventDecoder.serialNumber),
                new Date(), calendar.getTime(), 0,
                amplification, decodeALorAH(a_byteBuffer[35]), decodeALorAH(a_byteBuffer[36]), 0, "",
                "FOURTEEN_DAY_VERSION", levelList, a_byteBuffer[1] & 0xFF,-999);

        return acousticLogger;
    }

    /**
     * decodes the given Message in data-mode Seven
     *
     * @param a_byteBuffer which contains AcousticLogger-info
     * @return the decoded AcousticLogger
     */
    private static AcousticLogger decodeModeSeven(byte[] a_byteBuffer) {
        if (a_byteBuffer.length <= 36){return null;}
        serialNumber[0] = (byte)0x00;
        serialNumber[1] = (byte)0x00;
        serialNumber[2] = a_byteBuffer[3];
        serialNumber[3] = a_byteBuffer[2];
        // Unlike the other modes, mode seven keeps amplification here and quality below exactly as
        // received, without flipping.
        amplification = a_byteBuffer[34];
        calendar.setTime((new Date()));
        calendar.set(GregorianCalendar.HOUR_OF_DAY, a_byteBuffer[4]);
        calendar.set(GregorianCalendar.MINUTE, a_byteBuffer[5]);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);

        HashMap<LevelDate, AzLoggerLevel> levelList = new HashMap<>();

        for (int x = 6; x < 6+14; x++) {
            if( (a_byteBuffer[x] & 0xFF) < 100 ) {
                LevelDate levelDate = new LevelDate();
                levelDate.setTime(calendar.getTimeInMillis());
                levelList.put(levelDate, new AzLoggerLevel((short)a_byteBuffer[x], (short)a_byteBuffer[x+14], levelDate));
            }
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Uses the shorter constructor, which takes the serial once and no byte 1 or -999
        // arguments.
        AcousticLogger acousticLogger = new AcousticLogger(Utility.byteArrayToInt(AzRealTimeEventDecoder.serialNumber), new Date(), calendar.getTime(), 0, amplification,
                decodeALorAH(a_byteBuffer[35]), decodeALorAH(a_byteBuffer[36]), 0, "", "FOURTEEN_DAY_VERSION", levelList);
        return acousticLogger;
    }

    /**
     * decodes the given Message in data-mode Eight
     *
     * @param a_byteBuffer which contains AcousticLogger-info
     * @return the decoded AcousticLogger
     */
    private static AcousticLogger decodeModeEight(byte[] a_byteBuffer) {
        // Bytes 39 and 40 are read, so at least 41 bytes are needed.
        if (a_byteBuffer.length <= 40){return null;}
        // Byte 3 is the high byte and byte 2 the low byte; for example, 0x34 at byte 2 and 0x12 at
        // byte 3 give 0x1234 = 4660. This mode uses that value as the serial and leaves
        // serialNumber untouched.
        funkID = (a_byteBuffer[3] & 0xFF) << 8 | (a_byteBuffer[2] & 0xFF);
        amplification = flipAmplificationToOldValue(a_byteBuffer[34]);
        calendar.setTime((new Date()));
        calendar.set(GregorianCalendar.HOUR_OF_DAY, a_byteBuffer[4]);
        calendar.set(GregorianCalendar.MINUTE, a_byteBuffer[5]);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);
        HashMap<LevelDate, AzLoggerLevel> levelList = new HashMap<>();

        for (int x = 6; x < 6+7; x++) {
            if( (a_byteBuffer[x] & 0xFF) < 100 ) {//value is valid
                LevelDate levelDate = new LevelDate();
                levelDate.setTime(calendar.getTimeInMillis());
                AzLoggerLevel azLoggerLevel =
                        new AzLoggerLevel((short)a_byteBuffer[x], flipQualityToOldValue((short)a_byteBuffer[x+14]), levelDate);
                levelList.put(levelDate, azLoggerLevel);
            }
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Built from byte 40 as the high byte and byte 39 as the low byte, in the same way as
        // funkID.
        int neckFunkId = (a_byteBuffer[40] & 0xFF) << 8 | (a_byteBuffer[39] & 0xFF);
        AcousticLogger acousticLogger = new AcousticLogger(funkID, funkID,
                new Date(), calendar.getTime(), 0,
                amplification, decodeALorAH(a_byteBuffer[35]), decodeALorAH(a_byteBuffer[36]), 0, "", "FOURTEEN_DAY_VERSION",
                levelList, a_byteBuffer[1] & 0xFF, neckFunkId);

        return acousticLogger;
    }

    /**
     * The argument is a signed byte widened to int. 0x70 maps to 0, negative values (bytes 0x80 to
     * 0xFF) map to 0, and values above 99 are capped at 99, so the result always lies in 0 to 99.
     */
    private static int decodeALorAH(int a_input) {
        if (a_input == 0x70){
            return 0;
        } else if (a_input < 0) {
            return 0;
        } else if (a_input > 99) {
            return 99;
        } else {
            return a_input;
        }
    }

    /**
     * Flips the amplification level received from the GY10050IBidi:
     * 1 becomes 0, every other value becomes 1.
     *
     * @param newAmplificationValue the received value from the GY10050IBidi
     * @return the value that should be usual for handling AcousticLoggers
     */
    private static int flipAmplificationToOldValue(int newAmplificationValue){
        if (newAmplificationValue == 0x01){
            return 0x00;
        } else {
            return 0x01;
        }
    }

    /**
     * Flips the quality value received from the GY10050IBidi the same way as
     * flipAmplificationToOldValue(...): 1 becomes 0, every other value becomes 1.
     *
     * @param newQualityValue the received value from the GY10050IBidi
     * @return the value that should be usual for handling AcousticLoggers
     */
    private static short flipQualityToOldValue(short newQualityValue){
        if (newQualityValue == 0x01){
            return 0x00;
        } else {
            return 0x01;
        }
    }

}
