package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.firmware.FirmwarePackage;
import de.zalderen.fast_connections.model.ioDevices.FastDevicesConnection;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

/**
 * Provides all method to communicate with an Drulo.
 * It`s sending the commands and receiving the answer in real.
 */
public class DruloConnection extends FastDevicesConnection {
    /**
     * Lazily created single instance returned by getInstance; because the constructor is private,
     * no other instance of this class can be made.
     */
    private static DruloConnection instance;

    /**
     * Return-Code for setCalibrationValues if no error is detected.
     */
    public static final int SET_CALIBATION_VALUE_RESULT_CODE_OK = 1;

    /**
     * Error return-codes for setCalibrationValues.
     */
    public static final int SET_CALIBATION_VALUE_RESULT_CODE_ERROR_2 = 2;
    /**
     * setCalibrationValues returns response byte 12 as a signed int without checking it against
     * these constants, so besides the OK code 1 and the error codes 2 to 7 a caller can receive
     * any value from -128 to 127.
     */
    public static final int SET_CALIBATION_VALUE_RESULT_CODE_ERROR_3 = 3;
    public static final int SET_CALIBATION_VALUE_RESULT_CODE_ERROR_4 = 4;
    public static final int SET_CALIBATION_VALUE_RESULT_CODE_ERROR_5 = 5;
    public static final int SET_CALIBATION_VALUE_RESULT_CODE_ERROR_6 = 6;
    public static final int SET_CALIBATION_VALUE_RESULT_CODE_ERROR_7 = 7;

    /**
     * Activates the real-time measurement.
     */
    public static final short REAL_TIME_MEASUREMENT_ACTIVATION_MODE_START = 1;

    /**
     * Continues the real-time measurement.
     */
    public static final short REAL_TIME_MEASUREMENT_ACTIVATION_MODE_GO_AHEAD = 2;

    /**
     * Stops the real-time measurement if one is running.
     */
    public static final short REAL_TIME_MEASUREMENT_ACTIVATION_MODE_STOP = 3;

    /**
     * Results of getPressureUnit: device code 0 maps to BAR, 1 to PSI, and FAIL is returned for
     * any other code or when the status byte is not 0x55. setPressureUnit sends the low byte of
     * its argument directly, so BAR and PSI also serve as the values to send.
     */
    public static final int DRULO_PRESSURE_UNIT_BAR = 0;
    public static final int DRULO_PRESSURE_UNIT_PSI = 1;
    public static final int DRULO_PRESSURE_UNIT_FAIL = -1;

    /**
     * Reset mode for the Bluetooth-Module.
     */
    public static final int RESET_MODE_BLUETOOTH = 1;

    public static final int FLASH_ADDRESS_MW_START = 0x5000;
    public static final int FLASH_ADDRESS_MW_STOP = 3701280;

    public static final int MAX_BYTE_SPACE_FOR_MEASUREMENT_VALUES = 3400000;

    /**
     * Private so that instances come only from getInstance.
     */
    private DruloConnection() {

    }

    /**
     * Synchronized so that two threads calling it before the instance exists cannot each create
     * one; later calls return the stored instance unchanged.
     */
    public static synchronized DruloConnection getInstance() {
        if (instance == null) {
            instance = new DruloConnection();
        }
        return instance;
    }

    /**
     * Parses the result bytes and creates an real-time measurement result set.
     *
     * @param result The result bytes.
     * @return An array with time, pressure and multiplier.
     */
    public synchronized int[] parseRealTimeMeasurementValue(byte[] result) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        // Unlike the request methods, this one writes nothing: it validates and decodes a frame
        // the caller has already read. A null or zero-length array is rejected here before any
        // index is touched.
        if (result == null || result.length <= 0) {
            throw new WrongFormatException("The buffer contains no data.");
        }

        // checkResultSet is given command byte 0x28 with 0x47; if it returns false, the
        // CommunicationException(1) is thrown outside the try block, so it reaches the caller
        // unchanged instead of being turned into a WrongFormatException.
        if (checkResultSet((byte) 0x28, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue; time(4) / pressure (2) / multi (1)
            try {
                // check for status message ok
                if (result[11] == (byte) 0x55) {
                    // Response bytes 12 to 15 hold the time; ByteBuffer reads big-endian by
                    // default, so bytes 00 00 01 2C give 300, and a set top bit in byte 12 gives a
                    // negative int.
                    byte[] buffer0 = new byte[4];
                    buffer0[0] = result[12];
                    buffer0[1] = result[13];
                    buffer0[2] = result[14];
                    buffer0[3] = result[15];
                    ByteBuffer bbuffer0 = ByteBuffer.wrap(buffer0);

                    // Pressure is two bytes (16 and 17) padded with two zero high bytes before
                    // getInt, which keeps it unsigned: 0x80 0x01 yields 32769 instead of a
                    // negative short, so the range is 0 to 65535.
                    byte[] buffer1 = new byte[4];
                    buffer1[0] = (byte) 0x00;
                    buffer1[1] = (byte) 0x00;
                    buffer1[2] = result[16];
                    buffer1[3] = result[17];
                    ByteBuffer bbuffer1 = ByteBuffer.wrap(buffer1);

                    int time = bbuffer0.getInt();
                    int pressure = bbuffer1.getInt();
                    // Masking with 0xFF makes the multiplier unsigned, so byte 0xC8 becomes 200
                    // rather than -56.
                    int multiplier = (int) (result[18] & 0xFF);

                    // The returned array order is time, pressure, multiplier; callers read it by
                    // position.
                    return new int[]{time, pressure, multiplier};
                } else {
                    // A status byte other than 0x55 means no value is decoded from the frame.
                    throw new WrongFormatException("The buffer contains no data. No valid OK code.");
                }
            } catch (Exception e) {
                // Any Exception raised in the try block becomes a WrongFormatException carrying
                // the original message. This includes the one thrown just above and the
                // ArrayIndexOutOfBoundsException from a frame shorter than 19 bytes, so callers
                // catch a single type for decoding failures.
                throw new WrongFormatException(e.getMessage());
            }
        } else {
            throw new CommunicationException(1);
        }
    }

    /**
     * Serialises the parameter object into a 63-byte payload with fixed slots for five datasets
     * and sends it with command 0x02. Returns true only when the device answers with status 0x55.
     * The byte offsets match the response that getZkmParameter decodes, shifted by 12.
     */
    public boolean setZkmParameter(@NonNull DruloZkmParameter zkmParameter) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // Payload layout: byte 0 dataset count, 1 period, 2 repetition flag, 3 to 22 five 4-byte
        // starting times, 23 to 32 five 2-byte interval times, 33 to 52 five 4-byte value counts,
        // 53 to 57 five mean/save bytes, 58 to 62 five temperature bytes. Unfilled slots stay
        // zero.
        byte[] buffer = new byte[63];
        // Byte 0 must be every time set, this is the set value of datasets.
        byte newValue = (byte) (zkmParameter.getDataSetCount() & 0xff);
        // Only the low 8 bits of each single-byte field are sent, so a dataset count of 261 would
        // go out as 5.
        buffer[0] = newValue;
        // Seconds / temperatureMeasurementsPerTemperatureValue
        newValue = (byte) (zkmParameter.getPeriod() & 0xff);
        buffer[1] = newValue;
        // Flag for periodic repetition
        newValue = (byte) (zkmParameter.getPeriodicRepetition() & 0xff);
        buffer[2] = newValue;

        // Starting Times for 5 datasets.
        int index = 3;
        // Each starting time takes four bytes, so the five slots start at offsets 3, 7, 11, 15 and
        // 19. The next section's fixed start at 23 means the arrays are expected to hold at most
        // five entries.
        for (int processedTime : zkmParameter.getStartingTimes()) {
            byte[] timeBytes = Utility.intToByteArray(processedTime);
            System.arraycopy(timeBytes, 0, buffer, index, timeBytes.length);
            index += 4;
        }

        // Measurement interval times for 5 datasets.
        index = 23;
        // Interval times are encoded in two bytes each through the length argument of
        // Utility.intToByteArray, giving slots at 23, 25, 27, 29 and 31.
        for (int processedTime : zkmParameter.getIntervalTimes()) {
            byte[] timeBytes = Utility.intToByteArray(processedTime, 2);
            System.arraycopy(timeBytes, 0, buffer, index, timeBytes.length);
            index += 2;
        }

        // Number of measured values for 5 datasets.
        index = 33;
        // Value counts use four bytes again, at offsets 33, 37, 41, 45 and 49.
        for (int value : zkmParameter.getNumberOfMeasuredValues()) {
            byte[] timeBytes = Utility.intToByteArray(value);
            System.arraycopy(timeBytes, 0, buffer, index, timeBytes.length);
            index += 4;
        }

        // Mean values for all 5 datasets.
        index = 53;
        // Mean/save values are single bytes, the low 8 bits of each int, at offsets 53 to 57.
        for (int value : zkmParameter.getMeanAndSaveInterval()) {
            buffer[index] = (byte) (value & 0xff);
            index++;
        }

        // Defined temperature values for all 5 datasets.
        index = 58;
        // Temperatures occupy bytes 58 to 62, so the fifth one lands in the final byte of the
        // 63-byte buffer. A negative int is sent as its two's-complement low byte, for example -5
        // as 0xFB.
        for (int value : zkmParameter.getTemperatureValues()) {
            buffer[index] = (byte) (value & 0xff);
            index++;
        }

        // Command 0x02 wraps the payload; the frame itself is built by the inherited
        // prepareSendingBuffer.
        byte[] result = prepareSendingBuffer((byte) 0x02, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        // The read must follow the write because it returns the device's answer to this command; a
        // null or empty answer is treated as a missing response.
        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        // A frame that passes checkResultSet but carries a status other than 0x55 yields false
        // rather than an exception, so callers must check the returned value.
        if (checkResultSet((byte) 0x02, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return result[11] == (byte) 0x55;
        } else {
            throw new CommunicationException(1);
        }
    }

    /**
     * Requests the stored parameters with command 0x03 and decodes them into a DruloZkmParameter,
     * or returns null when the status byte is not 0x55. Response byte 12 onward mirrors the
     * payload setZkmParameter sends, with each field shifted by 12 bytes.
     */
    @Nullable
    public DruloZkmParameter getZkmParameter() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] result = prepareSendingBuffer((byte) 0x03, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x03, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // successful operation
                int datasetCount = (int) (result[12] & 0xFF);
                // Count, period and repetition flag are single unsigned bytes at 12, 13 and 14.
                int period = (int) (result[13] & 0xFF);
                int periodicRepetition = (int) (result[14] & 0xFF);

                // Only the first datasetCount slots are decoded and the rest stay 0. With
                // datasetCount 2, startingTimes[0] comes from bytes 15 to 18 and startingTimes[1]
                // from 19 to 22, while entries 2 to 4 remain 0. A count above 5 still decodes just
                // five slots because the loop is bounded by the array length.
                int[] startingTimes = new int[5];
                for (int i = 0; i < startingTimes.length; i++) {
                    if (i < datasetCount) {
                        // Each starting time is assembled big-endian from four masked bytes. The
                        // masks stop sign extension of the lower bytes, but a top byte of 0x80 or
                        // more still makes the int negative.
                        startingTimes[i] = ((result[15 + i * 4] & 0xFF) << 24) | ((result[16 + i * 4] & 0xFF) << 16) |
                                ((result[17 + i * 4] & 0xFF) << 8) | (result[18 + i * 4] & 0xff);
                    }
                }

                // Measurement times are two-byte unsigned values at 35 + 2i, matching the interval
                // times written at 23 + 2i by setZkmParameter.
                int[] measurementTimes = new int[5];
                for (int i = 0; i < measurementTimes.length; i++) {
                    if (i < datasetCount) {
                        measurementTimes[i] = ((result[35 + i * 2] & 0xFF) << 8) | (result[36 + i * 2] & 0xff);
                    }
                }

                // Measurement counts are four-byte big-endian values at 45 + 4i, so the fifth
                // occupies bytes 61 to 64.
                int[] measurementCounts = new int[5];
                for (int i = 0; i < measurementCounts.length; i++) {
                    if (i < datasetCount) {
                        measurementCounts[i] = ((result[45 + i * 4] & 0xFF) << 24) | ((result[46 + i * 4] & 0xFF) << 16) |
                                ((result[47 + i * 4] & 0xFF) << 8) | (result[48 + i * 4] & 0xff);
                    }
                }

                // Average values are one unsigned byte each at 65 + i.
                int[] averageValues = new int[5];
                for (int i = 0; i < averageValues.length; i++) {
                    if (i < datasetCount) {
                        averageValues[i] = (result[65 + i] & 0xFF);
                    }
                }

                // Temperatures are one unsigned byte each at 70 + i, so a temperature sent as -5
                // (0xFB) reads back as 251.
                int[] temperatureValues = new int[5];
                for (int i = 0; i < temperatureValues.length; i++) {
                    if (i < datasetCount) {
                        temperatureValues[i] = (result[70 + i] & 0xFF);
                    }
                }

                // All five arrays have length 5 regardless of datasetCount, with zeros beyond the
                // decoded slots.
                return new DruloZkmParameter(datasetCount, period, periodicRepetition, startingTimes, measurementTimes, measurementCounts, averageValues, temperatureValues);
            } else {
                // error message handling
                return null;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Encodes the given instant with Utility.getTimeInSecondsFrom2000 plus a weekday byte and
     * sends them with command 0x06. Returns whether the device reported status 0x55.
     */
    public boolean setSystemTime(@NonNull Date dateTime) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // Calendar.getInstance uses the default time zone and locale, so the weekday computed
        // below is the local weekday of dateTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);

        // calendar.getTime() returns the same instant that was set, so this equals converting
        // dateTime directly.
        int timeVector = Utility.getTimeInSecondsFrom2000(calendar.getTime());
        int weekDate = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 through Saturday as 7; subtracting 1 gives 0 for Sunday up
        // to 6 for Saturday, so a Wednesday (4) is sent as 3.
        weekDate -= 1;

        byte[] buffer0 = Utility.intToByteArray(timeVector);
        // The 5-byte payload holds the encoded time first and the weekday in byte 4. The weekday
        // is written after the copy, so byte 4 ends up holding it.
        byte[] buffer1 = new byte[5];
        System.arraycopy(buffer0, 0, buffer1, 0, buffer0.length);
        buffer1[4] = (byte) (weekDate & 0xff);

        byte[] result = prepareSendingBuffer((byte) 0x06, (byte) 0x00, (byte) 0x46, 0x10,
                buffer1);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x06, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return result[11] == (byte) 0x55;
        } else {
            throw new CommunicationException(1);
        }
    }

    /**
     * Reads the device clock with command 0x07 and returns null when the status byte is not 0x55.
     */
    @Nullable
    public Date getSystemTime() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] result = prepareSendingBuffer((byte) 0x07, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x07, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // Bytes 12 to 15 carry the time counter. Utility.getRealTimeInSecondsFrom2000 is
                // the call this class uses wherever it turns such a device time field into a Date,
                // while setSystemTime and setCalibrationValues encode with
                // getTimeInSecondsFrom2000.
                byte[] buffer0 = new byte[4];
                System.arraycopy(result, 12, buffer0, 0, buffer0.length);
                Calendar calendar = Calendar.getInstance();
                Date date = Utility.getRealTimeInSecondsFrom2000(Utility.byteArrayToInt(buffer0));
                calendar.setTime(date);

                // Passing the Date through a Calendar yields an equal instant, so the result is in
                // effect the Date from the utility call.
                return calendar.getTime();
            } else {
                // error message handling
                return null;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Queries version, date and option information with command 0x08. Unlike most getters it
     * checks no status byte: once checkResultSet passes, fields are read from index 11 onward.
     */
    public DruloSystemInfo getSystemInfo() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] result = prepareSendingBuffer((byte) 0x08, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x08, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            int firmwareVersion = (int) ((result[11] & 0xFF) << 8) | (result[12] & 0xff);
            // Each version is a big-endian unsigned 16-bit value; for example, bytes 0x01 0x2C
            // give 300.
            int firmwareVersionDisplay = (int) ((result[13] & 0xFF) << 8) | (result[14] & 0xff);
            int firmwareVersionBluetooth = (int) ((result[15] & 0xFF) << 8) | (result[16] & 0xff);

            // The two firmware date bytes at 17 and 18 are masked to 0..255 and placed after a
            // zero byte in a three-byte array for Utility.byteArrayToInt.
            int firmwareDateNum0 = result[17] & 0xFF;
            int firmwareDateNum1 = result[18] & 0xFF;

            byte[] buffer0 = new byte[3];
            buffer0[0] = 0x00;
            buffer0[1] = (byte) (firmwareDateNum0 & 0xFF);
            buffer0[2] = (byte) (firmwareDateNum1 & 0xFF);
            int firmwareDate = Utility.byteArrayToInt(buffer0);

            // The same two variables are reused for the front panel date at bytes 19 and 20. The
            // firmware date has already been computed into firmwareDate, so reassigning them does
            // not change it.
            firmwareDateNum0 = result[19] & 0xFF;
            firmwareDateNum1 = result[20] & 0xFF;

            byte[] buffer1 = new byte[3];
            buffer1[0] = 0x00;
            buffer1[1] = (byte) (firmwareDateNum0 & 0xFF);
            buffer1[2] = (byte) (firmwareDateNum1 & 0xFF);
            int frontpanelDate = Utility.byteArrayToInt(buffer1);

            // Bytes 21 to 24 are a time field decoded to a Date, and the Calendar round trip keeps
            // the same instant.
            byte[] buffer2 = new byte[4];
            System.arraycopy(result, 21, buffer2, 0, buffer2.length);
            Calendar calendar = Calendar.getInstance();
            Date date = Utility.getRealTimeInSecondsFrom2000(Utility.byteArrayToInt(buffer2));
            calendar.setTime(date);

            // The serial number here is a single unsigned byte, 0 to 255.
            int serialNumber = (int) (result[25] & 0xFF);
            // Processor and boot sector versions are not delivered by the device.
            int firmwareProcessorVersion = 0;
            long firmwareBootsectorVersion = 0;

            // Option bytes 26 to 35 are copied without masking, so bytes of 0x80 and above arrive
            // as negative ints; 0xFF becomes -1.
            int[] options = new int[10];
            for (int i = 0; i < options.length; i++) {
                options[i] = result[26 + i];
            }

            // The constructor's argument order differs from the field order in the response. It
            // takes serial, Bluetooth, display and main firmware versions, front panel date,
            // processor and boot sector versions, firmware date, device date, then options.
            DruloSystemInfo systemInfo = new DruloSystemInfo(serialNumber, firmwareVersionBluetooth,
                    firmwareVersionDisplay, firmwareVersion, frontpanelDate,
                    firmwareProcessorVersion, firmwareBootsectorVersion, firmwareDate,
                    calendar.getTime(), options);

            return systemInfo;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Writes one calibration set with command 0x09 and returns response byte 12 as a signed int,
     * to be compared with the SET_CALIBATION_VALUE_RESULT_CODE constants.
     */
    public int setCalibrationValues(int calibrationIndex, @NonNull int[] pressureValues, Date calibrationDate, int alarmLimit, int dataSetCount) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // The sections sit at fixed offsets, so filling the dataset count before the pressure
        // values, as done below, leaves the layout unchanged. Any byte not written stays zero.
        byte[] buffer = new byte[30];
        byte[] valueBuffer = Utility.intToByteArray(calibrationIndex, 2);
        // Byte 0 to 1 calibration index number
        // Byte 2 to 21 calibration values (each 2 bytes)
        buffer[0] = valueBuffer[0];
        buffer[1] = valueBuffer[1];
        // Byte 22 to 25 calibration date
        // Byte 26 + 27 alarm limit
        // Byte 28 + 29 dataset count

        valueBuffer = Utility.intToByteArray(dataSetCount, 2);
        buffer[28] = valueBuffer[0];
        buffer[29] = valueBuffer[1];

        // At most ten pressure values are encoded: value n goes to bytes 2n+2 and 2n+3, so the
        // fifth value (n = 4) fills bytes 10 and 11. With three values, bytes 8 to 21 stay zero,
        // and entries after the tenth are skipped by the break.
        int tempCounter = 0;
        for (int value : pressureValues) {
            valueBuffer = Utility.intToByteArray(value, 2);
            buffer[(2 * tempCounter + 2)] = valueBuffer[0];
            buffer[(2 * tempCounter + 2) + 1] = valueBuffer[1];
            tempCounter++;

            if (tempCounter >= 10) {
                break;
            }
        }
        valueBuffer = Utility.intToByteArray(Utility.getTimeInSecondsFrom2000(calibrationDate));
        System.arraycopy(valueBuffer, 0, buffer, 22, valueBuffer.length);

        valueBuffer = Utility.intToByteArray(alarmLimit, 2);
        buffer[26] = valueBuffer[0];
        buffer[27] = valueBuffer[1];

        byte[] result = prepareSendingBuffer((byte) 0x09, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        // Byte 12 is returned unmasked in both status cases, so the caller gets the device's code
        // for failures as well as for success.
        if (checkResultSet((byte) 0x09, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                return (int) (result[12]);
            } else {
                return (int) (result[12]);
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Reads the active calibration with command 0x0A. No status byte is checked; the two-byte
     * calibration number starts directly at index 11.
     */
    public DruloCalibrationValues getCalibrationValues() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] result = prepareSendingBuffer((byte) 0x0A, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x0A, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            int calibrationNumber = (int) ((result[11] & 0xFF) << 8) | (result[12] & 0xff);

            // Ten pressure values of two bytes each occupy 13 to 32; for i = 3 the bytes are 19
            // and 20. Each pair is placed after a zero byte before Utility.byteArrayToInt.
            int calibrationPressure[] = new int[10];
            for (int i = 0; i < calibrationPressure.length; i++) {
                byte[] pressureBuffer = new byte[3];
                pressureBuffer[0] = 0x00;
                pressureBuffer[1] = result[13 + (i * 2)];
                pressureBuffer[2] = result[13 + (i * 2) + 1];
                calibrationPressure[i] = Utility.byteArrayToInt(pressureBuffer);
            }

            // Calibration values follow the same scheme at 33 to 52, so value i uses bytes 33 + 2i
            // and 34 + 2i.
            int calibrationValue[] = new int[10];
            for (int i = 0; i < calibrationValue.length; i++) {
                byte[] valueBuffer = new byte[3];
                valueBuffer[0] = 0x00;
                valueBuffer[1] = result[33 + (i * 2)];
                valueBuffer[2] = result[33 + (i * 2) + 1];
                calibrationValue[i] = Utility.byteArrayToInt(valueBuffer);
            }

            // The alarm limit is one unsigned byte at 53; the two following flags are true only
            // for exactly 0x01.
            int alarmLimit = (int) (result[53] & 0xFF);
            boolean nextAlarmOn = result[54] == 0x01;
            boolean dataSetIsCurrent = result[55] == 0x01;

            // Bytes 56 to 59 are the calibration date and bytes 60 and 61 the big-endian unsigned
            // dataset count.
            byte[] buffer1 = new byte[4];
            System.arraycopy(result, 56, buffer1, 0, buffer1.length);
            Date calibrationDate = Utility.getRealTimeInSecondsFrom2000(Utility.byteArrayToInt(buffer1));

            int dataSetCount = (int) ((result[60] & 0xFF) << 8) | (result[61] & 0xff);

            return new DruloCalibrationValues(calibrationNumber, calibrationPressure, calibrationValue, alarmLimit, nextAlarmOn, dataSetIsCurrent, calibrationDate, dataSetCount);
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Returns a two-element array read with command 0x0E, or null when the status byte is not
     * 0x55.
     */
    @Nullable
    public int[] getMeasurementPool() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] result = prepareSendingBuffer((byte) 0x0E, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x0E, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // successful operation
                int foundPool = (int) (result[12] & 0xFF);
                // Both counts are single unsigned bytes at 12 and 13, so each ranges from 0 to
                // 255; the array holds the found count first and the used count second.
                int usedPool = (int) (result[13] & 0xFF);

                return new int[]{foundPool, usedPool};
            } else {
                // error message handling
                return null;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Uploads a language table with command 0x10 as a fixed 1958-byte payload and returns whether
     * the status byte is 0x55.
     */
    public boolean setLanguage(int codePage, int countryNumber, byte[] languageBytes) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // Bytes 0 and 1 take the low 8 bits of codePage and countryNumber, byte 2 is the fixed
        // 0x73, and bytes 3 to 1957 carry the language data.
        byte[] buffer = new byte[1958];
        buffer[0] = (byte) (codePage & 0xff);
        buffer[1] = (byte) (countryNumber & 0xff);
        buffer[2] = (byte) 0x73;

        // Data longer than 1955 bytes is cut to its first 1955, and shorter data leaves the tail
        // zero, so a 1000-byte table is followed by 955 zero bytes. A null array fails here with a
        // NullPointerException before anything is sent.
        if (languageBytes.length >= 1955) {
            System.arraycopy(languageBytes, 0, buffer, 3, 1955);
        } else {
            System.arraycopy(languageBytes, 0, buffer, 3, languageBytes.length);
        }

        byte[] result = prepareSendingBuffer((byte) 0x10, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x10, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Selects a language slot with command 0x11. Only the low 8 bits of index are sent, so 257
     * goes out as 1.
     */
    public boolean setActivateLanguage(int index) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] buffer = new byte[1];
        buffer[0] = (byte) (index & 0xff);

        byte[] result = prepareSendingBuffer((byte) 0x11, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x11, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Reads the language settings with command 0x12 and returns null when the status byte is not
     * 0x55.
     */
    @Nullable
    public DruloLanguageParameter getLanguageParameter() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] result = prepareSendingBuffer((byte) 0x12, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x12, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // successful operation
                int countryNumber = (int) (result[12] & 0xFF);

                // Twenty unsigned ID bytes follow the country number, at offsets 13 to 32.
                int[] idNumbers = new int[20];
                for (int i = 0; i < idNumbers.length; i++) {
                    idNumbers[i] = (int) (result[13 + i] & 0xFF);
                }
                return new DruloLanguageParameter(idNumbers, countryNumber);
            } else {
                // error message handling
                return null;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Sends the firmware-package to the device.
     *
     * @param firmwareOption Which processor should be updated?
     * @param firmwarePackages An array from {@link FirmwarePackage} instances.
     * @return Was the update successfully loaded to the device?
     */
    public boolean setFirmwarePackages(int firmwareOption, FirmwarePackage[] firmwarePackages) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // Up to five packages are packed into a 1320-byte area, with package i copied to offset i
        // times its own data length. Five 264-byte packages therefore land at 0, 264, 528, 792 and
        // 1056 and fill the area exactly. Missing, null or data-less packages leave their part
        // zero, and packages past the fifth are not read.
        byte[] firmwareBytes = new byte[1320];
        for (int i = 0; i < 5; i++) {
            if (i < firmwarePackages.length && firmwarePackages[i] != null) {
                byte[] temp = firmwarePackages[i].getData();
                if (temp != null) {
                    System.arraycopy(temp, 0, firmwareBytes, i * temp.length, temp.length);
                }
            }
        }

        // The payload is the firmware option in byte 0 followed by the 1320 package bytes, 1321 in
        // total. The cast keeps only the low 8 bits of firmwareOption.
        byte[] buffer = new byte[1321];
        buffer[0] = (byte) firmwareOption;
        System.arraycopy(firmwareBytes, 0, buffer, 1, firmwareBytes.length);

        // Sent with command 0x1E. A non-0x55 status returns false, while a frame failing
        // checkResultSet throws.
        byte[] result = prepareSendingBuffer((byte) 0x1E, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x1E, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Sends firmwareOption as two bytes and packageLength after it with command 0x1F, and returns
     * the unsigned byte the device answers at index 12.
     */
    public int getFirmwarePackageCRC(int firmwareOption, int packageLength) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] optionBytes = Utility.intToByteArray(firmwareOption, 2);

        byte[] lengthBytes = Utility.intToByteArray(packageLength);
        // Payload bytes 0 and 1 hold the option, and the encoded length is copied from byte 2
        // onward.
        byte[] buffer = new byte[6];
        buffer[0] = optionBytes[0];
        buffer[1] = optionBytes[1];
        System.arraycopy(lengthBytes, 0, buffer, 2, lengthBytes.length);

        byte[] result = prepareSendingBuffer((byte) 0x1F, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x1F, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // A 0x55 status yields one unsigned byte, 0 to 255. Any other status returns the
                // inherited BAD_FIRMWARE_CRC, so callers tell the cases apart by comparing with
                // that constant.
                return (int) (result[12] & 0xFF);
            } else {
                return BAD_FIRMWARE_CRC;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Reads two values with command 0x20 and returns them as a two-element array. No status byte
     * is checked, and a failed frame check throws CommunicationException(99) rather than 1.
     */
    public int[] getFirmawareIdFromFlash() throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] result = prepareSendingBuffer((byte) 0x20, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x20, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            byte[] valueBytes1 = new byte[4];
            // Bytes 11 and 12 become the first two of four bytes, with two zero bytes after them,
            // so they form the high half of the first value; the second value takes bytes 13 to 16
            // unchanged.
            valueBytes1[0] = result[11];
            valueBytes1[1] = result[12];
            valueBytes1[2] = 0x00;
            valueBytes1[3] = 0x00;

            byte[] valueBytes2 = new byte[4];
            valueBytes2[0] = result[13];
            valueBytes2[1] = result[14];
            valueBytes2[2] = result[15];
            valueBytes2[3] = result[16];

            return new int[]{Utility.byteArrayToInt(valueBytes1),
                    Utility.byteArrayToInt(valueBytes2)};
        } else {
            // first or second check failed
            throw new CommunicationException(99);
        }
    }

    /**
     * Sends command 0x21 with the single payload byte 0x66 and returns true when the status byte
     * is 0x55. Casting result[11] to short keeps its sign, so the comparison matches comparing the
     * bytes directly.
     */
    public boolean startFirmwareUpdate() throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x21, (byte) 0x00, (byte) 0x46, 0x10,
                new byte[]{(byte) 0x66});

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x21, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return (short) result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Reads between 1 and 255 bytes of device memory with command 0x23, after forcing the address
     * into 1 to 2047. Returns the bytes from the answer, or null for a non-0x55 status.
     */
    public byte[] readEeProm(int address, int readCount) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // The order of clamping matters: the count is first cut so address + count stays below
        // 2048, then the address is corrected. Address 2000 with count 100 becomes count 48.
        // Address 3000 with count 10 first gives count -952, then the address branch sets address
        // 2047 and count 1. Address 0 with count 5 becomes address 1 and count 5.
        if ((address + readCount) >= 2048) {
            readCount = 2048 - address;
        }
        if (address > 2047) {
            address = 2047;
            readCount = 1;
        } else if (address < 1) {
            address = 1;
        }

        byte[] addressBytes = Utility.intToByteArray(address, 2);
        byte[] readCountByte = new byte[1];

        // The count is then limited to one byte: 1000 is sent as 255, and anything below 1 as 1.
        if (readCount > 255) {
            readCountByte[0] = (byte) (255 & 0xff);
        } else if (readCount < 1) {
            readCountByte[0] = (byte) (1 & 0xff);
        } else {
            readCountByte[0] = (byte) (readCount & 0xff);
        }

        byte[] buffer0 = new byte[3];
        buffer0[0] = addressBytes[0];
        buffer0[1] = addressBytes[1];
        buffer0[2] = readCountByte[0];

        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x23, (byte) 0x00, (byte) 0x46, 0x10,
                buffer0);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x23, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // The returned length is the count actually sent, not the caller's readCount, so a
                // request for 1000 bytes returns at most 255, copied from index 12.
                byte[] valueBytes = new byte[readCountByte[0] & 0xff];
                System.arraycopy(result, 12, valueBytes, 0, valueBytes.length);
                return valueBytes;
            } else {
                return null;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Uses the same address and count clamping as readEeProm and sends command 0x24. Returns count
     * bytes taken from index 12 of the answer, or null for a non-0x55 status.
     */
    public byte[] writeEeProm(int address, int writeCount, @NonNull byte[] bytesToWrite) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        if ((address + writeCount) >= 2048) {
            writeCount = 2048 - address;
        }
        if (address > 2047) {
            address = 2047;
            writeCount = 1;
        } else if (address < 1) {
            address = 1;
        }

        byte[] addressBytes = Utility.intToByteArray(address, 2);
        byte[] overallCountByte = new byte[1];

        if (writeCount > 255) {
            overallCountByte[0] = (byte) (255 & 0xff);
        } else if (writeCount < 1) {
            overallCountByte[0] = (byte) (1 & 0xff);
        } else {
            overallCountByte[0] = (byte) (writeCount & 0xff);
        }

        // The 103-byte payload has the address in bytes 0 and 1, the count in byte 2, and up to
        // 100 data bytes from byte 3. The count byte is clamped to 1..255 independently of how
        // many data bytes fit.
        byte[] buffer0 = new byte[103];
        buffer0[0] = addressBytes[0];
        buffer0[1] = addressBytes[1];
        buffer0[2] = overallCountByte[0];

        // Data beyond 100 bytes is dropped and shorter data is zero-padded, so 40 bytes leave
        // payload bytes 43 to 102 zero.
        if (bytesToWrite.length >= 100) {
            System.arraycopy(bytesToWrite, 0, buffer0, 3, 100);
        } else {
            System.arraycopy(bytesToWrite, 0, buffer0, 3, bytesToWrite.length);
        }

        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x24, (byte) 0x00, (byte) 0x46, 0x10,
                buffer0);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x24, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // As in readEeProm, the result length follows the clamped count byte.
                byte[] valueBytes = new byte[overallCountByte[0] & 0xff];
                System.arraycopy(result, 12, valueBytes, 0, valueBytes.length);
                return valueBytes;
            } else {
                return null;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Reads the 50-byte record for one measurement through command 0x0C, the same command
     * readFlash uses, at address 7392 + index * 50, so index 3 reads from 7542. The record starts
     * at response index 11, so record byte k is result[11 + k] and the last record byte is
     * result[60].
     */
    public DruloMeasurementParameter getMeasurementParameter(int index) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] indexBytes = Utility.intToByteArray(7392 + (index * 50));
        byte[] lengthBytes = Utility.intToByteArray(50, 2);

        byte[] buffer = new byte[6];
        System.arraycopy(indexBytes, 0, buffer, 0, indexBytes.length);
        System.arraycopy(lengthBytes, 0, buffer, 4, lengthBytes.length);

        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x0C, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        // No status byte is checked; the record index is at 11 and the state at 12.
        if (checkResultSet((byte) 0x0C, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            int recordIndex = (int) (result[11] & 0xFF);
            int state = (int) (result[12] & 0xFF);
            int calibrationIndex;
            int dataSetIndex;
            // Calibration and dataset indices are read from 16-17 and 18-19 only when state is
            // 0x01. Otherwise both are 0 and the shorter constructor is used below.
            if (state == 0x01) {
                calibrationIndex = (int) ((result[16] & 0xFF) << 8) | (result[17] & 0xff);
                dataSetIndex = (int) ((result[18] & 0xFF) << 8) | (result[19] & 0xff);
            } else {
                calibrationIndex = 0;
                dataSetIndex = 0;
            }
            // Byte 22 is the dataset source, and byte 23 is the release flag, true only for
            // exactly 0x01.
            int dataSetSource = (int) (result[22] & 0xFF);
            boolean isMeasurementRelease = (int) (result[23] & 0xFF) == 0x01;

            // One 4-byte buffer is reused for the start time at 24, the stop time at 28 and the
            // three long pressure fields at 34, 38 and 42. Each copy overwrites all four bytes, so
            // no earlier value carries over.
            byte[] bufferTime = new byte[4];
            System.arraycopy(result, 24, bufferTime, 0, bufferTime.length);
            Date startDate = Utility.getRealTimeInSecondsFrom2000(Utility.byteArrayToLong(bufferTime));

            System.arraycopy(result, 28, bufferTime, 0, bufferTime.length);
            Date stopDate = Utility.getRealTimeInSecondsFrom2000(Utility.byteArrayToLong(bufferTime));

            // The first ambient pressure is a two-byte unsigned value at 32 and 33; the next three
            // are four-byte values decoded with Utility.byteArrayToLong.
            int ambientPressure0 = (int) ((result[32] & 0xFF) << 8) | (result[33] & 0xff);

            System.arraycopy(result, 34, bufferTime, 0, bufferTime.length);
            long ambientPressure1 = Utility.byteArrayToLong(bufferTime);

            System.arraycopy(result, 38, bufferTime, 0, bufferTime.length);
            long ambientPressure2 = Utility.byteArrayToLong(bufferTime);

            System.arraycopy(result, 42, bufferTime, 0, bufferTime.length);
            long ambientPressure3 = Utility.byteArrayToLong(bufferTime);

            // The alarm limit is stored as one byte in steps of 10 above 1800: byte 20 gives 20 *
            // 10 + 1800 = 2000, so the decoded range is 1800 to 4350.
            int alarmLimit = ((int) (result[46] & 0xFF)) * 10 + 1800;

            // allDataReady compares the last record byte, result[60], with the record index from
            // result[11]. Both are read unsigned, so 0xFF compares as 255.
            boolean allDataReady = (int) (result[60] & 0xFF) == recordIndex;
            if (state == 0x01) {
                // Start and stop are passed as millisecond values from Date.getTime.
                return new DruloMeasurementParameter(recordIndex, state, dataSetSource, isMeasurementRelease,
                        startDate.getTime(),
                        stopDate.getTime(),
                        ambientPressure0,
                        ambientPressure1,
                        ambientPressure2,
                        ambientPressure3,
                        alarmLimit,
                        allDataReady,
                        calibrationIndex,
                        dataSetIndex);
            } else {
                return new DruloMeasurementParameter(recordIndex, state, dataSetSource, isMeasurementRelease,
                        startDate.getTime(),
                        stopDate.getTime(),
                        ambientPressure0,
                        ambientPressure1,
                        ambientPressure2,
                        ambientPressure3,
                        alarmLimit,
                        allDataReady);
            }
        } else {
            // first or second check failed
            throw new CommunicationException(99);
        }
    }

    /**
     * Reads length bytes from a 4-byte flash address with command 0x0C and returns the data from
     * index 11 onward, without checking a status byte.
     */
    public byte[] readFlash(int address, int length) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] addressBytes = Utility.intToByteArray(address);
        byte[] lengthBytes = Utility.intToByteArray(length, 2);

        // Payload bytes 0 to 3 hold the address and bytes 4 and 5 the length.
        byte[] buffer = new byte[6];
        System.arraycopy(addressBytes, 0, buffer, 0, addressBytes.length);
        System.arraycopy(lengthBytes, 0, buffer, 4, lengthBytes.length);

        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x0C, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x0C, (byte) 0x00, (byte) 0x47, result)) {
            // With a 100-byte answer, at most 100 - 11 - 2 = 87 bytes are returned even if 200
            // were requested; a smaller request copies exactly length bytes.
            int correctLength = length;
            byte[] tempData;
            // Copy no more than the bytes actually received after the 11 header bytes and before the last 2 bytes.
            if (correctLength > (result.length - 11 - 2)) {
                correctLength = result.length - 11 - 2;
                tempData = new byte[correctLength];
            } else {
                tempData = new byte[correctLength];
            }
            System.arraycopy(result, 11, tempData, 0, tempData.length);

            return tempData;
        } else {
            // first or second check failed
            throw new CommunicationException(99);
        }
    }

    /**
     * Sends command 0x25 with the fixed payload byte 0x1F and returns true for status 0x55.
     */
    public boolean clearMeasurements() throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x25, (byte) 0x00, (byte) 0x46, 0x10,
                new byte[]{(byte) 0x1F});

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x25, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return (short) result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Sends command 0x26 with 0x02 when shouldBeStopped is true and 0x01 otherwise; returns true
     * for status 0x55.
     */
    public boolean stopMeasurements(boolean shouldBeStopped) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] buffer = new byte[]{0x01};
        if (shouldBeStopped) {
            buffer[0] = (byte) 0x02;
        }

        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x26, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x26, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return (short) result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Sends serial as four bytes with command 0x2B and returns true for status 0x55.
     */
    public boolean setSerialnumber(int serial) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] buffer = Utility.intToByteArray(serial, 4);

        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x2B, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x2B, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return (short) result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Starts the real-time measurement on the device.
     *
     * @param activationMode Returns 1 if the realtime measurement was started
     *                       successfully. Sends 2, if the device awaiting a go-ahead.
     *                       In this case send the RT-command again with option 2 or 3.
     * @return Was the measurement started or awaits it a go-ahead.
     */
    public int activateRealTimeMeasurement(short activationMode) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        /**
         * Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x27, (byte) 0x00, (byte) 0x46, 0x10,
                new byte[]{(byte) (activationMode & 0xff)});

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        /**
         * If the activation-mode is 2, then no result is expected now.
         */
        if (activationMode != REAL_TIME_MEASUREMENT_ACTIVATION_MODE_GO_AHEAD) {
            // Modes other than go-ahead read and check one answer to command 0x27; a failed frame
            // check throws CommunicationException(99).
            result = BluetoothConnection.getInstance().read();
            if (result == null || result.length <= 0) {
                throw new EmptyResultException("The received result set was empty!");
            }

            if (checkResultSet((byte) 0x27, (byte) 0x00, (byte) 0x47, result)) {
                // both ok, so continue
                if (result[11] == (byte) 0x55) {
                    // send back the mode reported by the device: 1 if the real time measurement
                    // is activated, 2 if the device awaits a go-ahead.
                    return (int) (result[12] & 0xFF);
                } else {
                    // -1 marks a non-0x55 status; it cannot collide with a reported mode, which is
                    // an unsigned byte from 0 to 255.
                    return -1;
                }
            } else {
                // first or second check failed
                throw new CommunicationException(99);
            }
        } else {
            // In go-ahead mode no answer is read; the method returns 2 without any confirmation
            // from the device.
            return REAL_TIME_MEASUREMENT_ACTIVATION_MODE_GO_AHEAD;
        }
    }

    /**
     * Reads the real-time measurement settings with command 0x29, or returns null for a non-0x55
     * status; a failed frame check throws CommunicationException(99).
     */
    @Nullable
    public DruloRealTimeMeasurementParameter getRealTimeMeasurementParameter() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] result = prepareSendingBuffer((byte) 0x29, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x29, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // markCalibration is true only for exactly 0x01 at byte 12.
                boolean markCalibration = (int) (result[12] & 0xFF) == 0x01;

                // One 4-byte buffer is reused for the two multiplicators at 13 and 17 and for the
                // start and stop times at 24 and 28; each copy replaces all four bytes.
                byte[] buffer = new byte[4];
                System.arraycopy(result, 13, buffer, 0, buffer.length);
                long multiplicator0 = Utility.byteArrayToLong(buffer);

                System.arraycopy(result, 17, buffer, 0, buffer.length);
                long multiplicator1 = Utility.byteArrayToLong(buffer);

                // The process data count is two big-endian bytes at 21 and 22, and the dialog mode
                // one unsigned byte at 23.
                int countProcessData = (int) ((result[21] & 0xFF) << 8) | (result[22] & 0xff);
                int dialogMode = (int) (result[23] & 0xFF);

                System.arraycopy(result, 24, buffer, 0, buffer.length);
                Date startDate = Utility.getRealTimeInSecondsFrom2000(Utility.byteArrayToLong(buffer));

                System.arraycopy(result, 28, buffer, 0, buffer.length);
                Date stopDate = Utility.getRealTimeInSecondsFrom2000(Utility.byteArrayToLong(buffer));

                int errorCode = (int) (result[32] & 0xFF);
                // Byte 32 is mapped to a data mode: 0x01 gives 1 and every other value gives 2, so
                // 0x00 and 0x05 both become 2.
                int dataMode = errorCode == 0x01 ? 1 : 2;

                // isRealtimeStopped is true only for exactly 0x01 at byte 33.
                boolean isRealtimeStopped = (int) (result[33] & 0xFF) == 0x01;

                // The constructor takes the stop flag second and the data mode third, an order
                // that differs from the response fields.
                return new DruloRealTimeMeasurementParameter(markCalibration, isRealtimeStopped,
                        dataMode, multiplicator0, multiplicator1, countProcessData,
                        dialogMode, startDate.getTime(), stopDate.getTime());
            } else {
                return null;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(99);
        }
    }

    /**
     * Sends time in two bytes with command 0x2A and returns true for status 0x55.
     */
    public boolean setBluetoothTimeout(int time) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] valueBytes = Utility.intToByteArray(time, 2);

        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x2A, (byte) 0x00, (byte) 0x46, 0x10,
                valueBytes);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x2A, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return (short) result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Sends the low 8 bits of resetMode, such as RESET_MODE_BLUETOOTH, with command 0x2C; returns
     * true for status 0x55.
     */
    public boolean resetDrulo(int resetMode) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x2C, (byte) 0x00, (byte) 0x46, 0x10,
                new byte[]{(byte) (resetMode & 0xff)});

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x2C, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return (short) result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Serialises a DruloEkmParameter into 47 bytes and sends it with command 0x32. Success
     * requires both status 0x55 and a second byte 0x01 at index 12.
     */
    public boolean setEkmParameter(@NonNull DruloEkmParameter parameter) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // Layout: 0-3 starting time, 4-7 ending time, 8 save trigger count, 9-10 minimum and 11-12
        // maximum pressure limit, 13-16 number of values, 17-45 info text. Byte 46 is never
        // written and stays zero.
        byte[] buffer = new byte[47];
        byte[] buffer0 = Utility.intToByteArray(parameter.getStartingTime());
        System.arraycopy(buffer0, 0, buffer, 0, buffer0.length);

        buffer0 = Utility.intToByteArray(parameter.getEndingTime());
        System.arraycopy(buffer0, 0, buffer, 4, buffer0.length);

        buffer[8] = (byte) (parameter.getCountSaveTrigger() & 0xff);

        // Pressure limits are split by hand into big-endian bytes: 1500 (0x05DC) becomes 0x05
        // followed by 0xDC.
        buffer[9] = (byte) ((parameter.getMinPressureLimit() >> 8) & 0xff);
        buffer[10] = (byte) (parameter.getMinPressureLimit() & 0xff);

        buffer[11] = (byte) ((parameter.getMaxPressureLimit() >> 8) & 0xff);
        buffer[12] = (byte) (parameter.getMaxPressureLimit() & 0xff);

        buffer0 = Utility.intToByteArray(parameter.getNumberOfMeasuredValues());
        System.arraycopy(buffer0, 0, buffer, 13, buffer0.length);

        // Null or whitespace-only text leaves bytes 17 to 45 zero. Otherwise String.getBytes uses
        // the platform default charset, so one character may take several bytes and the 29-byte
        // cut can split it.
        String infoText = parameter.getInfoText();
        if (infoText != null && infoText.trim().length() > 0) {
            byte[] infoTextBytes = infoText.getBytes();
            if (infoTextBytes.length > 29) {
                System.arraycopy(infoTextBytes, 0, buffer, 17, 29);
            } else {
                System.arraycopy(infoTextBytes, 0, buffer, 17, infoTextBytes.length);
            }
        }

        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x32, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x32, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55 && result[12] == (byte) 0x01) {
                // Both conditions must hold; a 0x55 status with any other value at byte 12 returns
                // false.
                return true;
            } else {
                return false;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Reads the parameters back with command 0x33, or returns null for a non-0x55 status. Fields
     * sit 12 bytes later than in the payload setEkmParameter sends, except the dataset index,
     * which comes from byte 59.
     */
    @Nullable
    public DruloEkmParameter getEkmParameter() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x33, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();

        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x33, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // Times and the value count are assembled big-endian from four masked bytes, and
                // the two limits are two-byte unsigned values.
                int startingTime = ((result[12] & 0xFF) << 24) | ((result[13] & 0xFF) << 16) |
                        ((result[14] & 0xFF) << 8) | (result[15] & 0xff);
                int endingTime = ((result[16] & 0xFF) << 24) | ((result[17] & 0xFF) << 16) |
                        ((result[18] & 0xFF) << 8) | (result[19] & 0xff);
                int countSaveTrigger = (int) (result[20] & 0xFF);
                int minPressureLimit = (int) ((result[21] & 0xFF) << 8) | (result[22] & 0xff);
                int maxPressureLimit = (int) ((result[23] & 0xFF) << 8) | (result[24] & 0xff);
                int numberOfMeasuredValues = ((result[25] & 0xFF) << 24) | ((result[26] & 0xFF) << 16) |
                        ((result[27] & 0xFF) << 8) | (result[28] & 0xff);
                int datasetIndex = (int) (result[59] & 0xFF);

                // The 29 text bytes at 29 to 57 are decoded with the default charset and trimmed.
                // String.trim also removes zero bytes, so an unused text area reads back as an
                // empty string.
                byte[] infoTextBytes = new byte[29];
                System.arraycopy(result, 29, infoTextBytes, 0, infoTextBytes.length);
                String infoText = (new String(infoTextBytes)).trim();

                return new DruloEkmParameter(datasetIndex, startingTime, endingTime, countSaveTrigger,
                        minPressureLimit, maxPressureLimit, numberOfMeasuredValues, infoText);
            } else {
                return null;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Sends the start delay flag as 0x01 or 0x00, followed by startPressure and stopPressure as
     * big-endian 16-bit values, with command 0x34; returns true only for status 0x55.
     */
    public boolean setZkmAlertParameter(boolean stopASAP, int startPressure, int stopPressure) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] buffer = new byte[5];
        if (stopASAP) {
            buffer[0] = (byte) 0x01;
        } else {
            buffer[0] = (byte) 0x00;
        }
        // Only the low 16 bits of each pressure are sent, so 70000 would go out as 0x11 0x70,
        // which the device reads as 4464.
        buffer[1] = (byte) ((startPressure >> 8) & 0xff);
        buffer[2] = (byte) (startPressure & 0xff);

        buffer[3] = (byte) ((stopPressure >> 8) & 0xff);
        buffer[4] = (byte) (stopPressure & 0xff);

        byte[] result = prepareSendingBuffer((byte) 0x34, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();

        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x34, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                return true;
            } else {
                return false;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Reads the alert settings with command 0x35, or returns null for a non-0x55 status.
     */
    @Nullable
    public DruloZkmAlertParameter getZkmAlertParameter() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x35, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();

        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x35, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // The delay flag is true only for 0x01, and byte 13 is passed on raw as a signed
                // byte.
                boolean startDelayASAP = result[12] == (byte) 0x01;

                byte lineCode = result[13];

                // Three big-endian unsigned 16-bit values follow at 14, 16 and 18, then a
                // four-byte time at 20 to 23.
                int startAlarm1 = ((result[14] & 0xFF) << 8) | (result[15] & 0xff);
                int endAlarm1 = ((result[16] & 0xFF) << 8) | (result[17] & 0xff);
                int endAlarm2 = ((result[18] & 0xFF) << 8) | (result[19] & 0xff);

                // return time since 01.01.1970
                long startDate = Utility.getRealTimeInSecondsFrom2000(
                        ((result[20] & 0xFF) << 24) |
                                ((result[21] & 0xFF) << 16) |
                                ((result[22] & 0xFF) << 8) |
                                (result[23] & 0xff)
                ).getTime();

                return new DruloZkmAlertParameter(startDelayASAP, lineCode, startAlarm1, endAlarm1, endAlarm2, startDate);
            } else {
                return null;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Packs up to five texts into fixed 30-byte slots and sends them with command 0x36; returns
     * true for status 0x55.
     */
    public boolean setMeasurementInfoTexts(String[] texts) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // Slots start at 0, 30, 60, 90 and 120, and each text is cut to 29 bytes, so at least the
        // last byte of every slot stays zero. A null array, null or missing entries, and entries
        // past the fifth all leave their slot zero.
        byte[] buffer = new byte[150];
        if (texts != null) {
            // getBytes uses the platform default charset, so the 29-byte limit counts bytes, not
            // characters.
            if (texts.length > 0 && texts[0] != null) {
                byte[] textBytes = texts[0].getBytes();
                int length = textBytes.length;
                if (length > 29) {
                    length = 29;
                }
                System.arraycopy(textBytes, 0, buffer, 0, length);
            }
            if (texts.length > 1 && texts[1] != null) {
                byte[] textBytes = texts[1].getBytes();
                int length = textBytes.length;
                if (length > 29) {
                    length = 29;
                }
                System.arraycopy(textBytes, 0, buffer, 30, length);
            }
            if (texts.length > 2 && texts[2] != null) {
                byte[] textBytes = texts[2].getBytes();
                int length = textBytes.length;
                if (length > 29) {
                    length = 29;
                }
                System.arraycopy(textBytes, 0, buffer, 60, length);
            }
            if (texts.length > 3 && texts[3] != null) {
                byte[] textBytes = texts[3].getBytes();
                int length = textBytes.length;
                if (length > 29) {
                    length = 29;
                }
                System.arraycopy(textBytes, 0, buffer, 90, length);
            }
            if (texts.length > 4 && texts[4] != null) {
                byte[] textBytes = texts[4].getBytes();
                int length = textBytes.length;
                if (length > 29) {
                    length = 29;
                }
                System.arraycopy(textBytes, 0, buffer, 120, length);
            }
        }

        byte[] result = prepareSendingBuffer((byte) 0x36, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x36, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return (short) result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Reads the five texts with command 0x37, or returns null for a non-0x55 status.
     */
    @Nullable
    public String[] getMeasurementInfoTexts() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x37, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();

        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x37, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                String[] texts = new String[5];
                // One 30-byte buffer is reused for the slots at 12, 42, 72, 102 and 132. Each copy
                // fills all 30 bytes, and trim removes zero padding, so an empty slot reads as an
                // empty string.
                byte[] textBytes = new byte[30];
                System.arraycopy(result, 12, textBytes, 0, textBytes.length);
                texts[0] = (new String(textBytes)).trim();

                System.arraycopy(result, 42, textBytes, 0, textBytes.length);
                texts[1] = (new String(textBytes)).trim();

                System.arraycopy(result, 72, textBytes, 0, textBytes.length);
                texts[2] = (new String(textBytes)).trim();

                System.arraycopy(result, 102, textBytes, 0, textBytes.length);
                texts[3] = (new String(textBytes)).trim();

                System.arraycopy(result, 132, textBytes, 0, textBytes.length);
                texts[4] = (new String(textBytes)).trim();

                return texts;
            } else {
                return null;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Reads one 30-byte text by flash address through command 0x0C, as readFlash does: record 2 is
     * at 5280 + 2 * 30 = 5340.
     */
    public String getMeasurementInfoText(int recordNumber) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] indexBytes = Utility.intToByteArray(5280 + (recordNumber * 30));
        byte[] lengthBytes = Utility.intToByteArray(30, 2);

        byte[] buffer = new byte[6];
        System.arraycopy(indexBytes, 0, buffer, 0, indexBytes.length);
        System.arraycopy(lengthBytes, 0, buffer, 4, lengthBytes.length);

        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x0C, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x0C, (byte) 0x00, (byte) 0x47, result)) {
            // No status byte is checked; the text starts at index 11 and is trimmed of padding.
            byte[] textBytes = new byte[30];
            System.arraycopy(result, 11, textBytes, 0, textBytes.length);
            return (new String(textBytes)).trim();
        } else {
            // first or second check failed
            throw new CommunicationException(99);
        }
    }

    public boolean setPressureUnit(int pressureUnit) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // The payload is 10 bytes and only the first carries the unit. DRULO_PRESSURE_UNIT_BAR and
        // DRULO_PRESSURE_UNIT_PSI send 0 and 1, while passing DRULO_PRESSURE_UNIT_FAIL (-1) would
        // send 0xFF.
        byte[] buffer = new byte[10];
        buffer[0] = (byte) (pressureUnit & 0xff);

        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x38, (byte) 0x00, (byte) 0x46, 0x10,
                buffer);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x38, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            return (short) result[11] == (byte) 0x55;
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    public int getPressureUnit() throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x39, (byte) 0x00, (byte) 0x46, 0x10);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);

        result = BluetoothConnection.getInstance().read();
        if (result == null || result.length <= 0) {
            throw new EmptyResultException("The received result set was empty!");
        }

        if (checkResultSet((byte) 0x39, (byte) 0x00, (byte) 0x47, result)) {
            // both ok, so continue
            if (result[11] == (byte) 0x55) {
                // Byte 12 is read unsigned; 0 maps to BAR and 1 to PSI, and any other byte falls
                // out of the switch to DRULO_PRESSURE_UNIT_FAIL.
                int unit = (int) (result[12] & 0xFF);
                switch (unit) {
                    case 0x00:
                        return DRULO_PRESSURE_UNIT_BAR;
                    case 0x01:
                        return DRULO_PRESSURE_UNIT_PSI;
                }
                return DRULO_PRESSURE_UNIT_FAIL;
            } else {
                return DRULO_PRESSURE_UNIT_FAIL;
            }
        } else {
            // first or second check failed
            throw new CommunicationException(1);
        }
    }

    /**
     * Writes command 0x00 with 100 zero bytes and returns without reading or checking an answer,
     * so it declares no protocol exceptions.
     */
    public void stopRunningEKM() {
        /**
         *  Prepares und sends the command to the device
         */
        byte[] result = prepareSendingBuffer((byte) 0x00, (byte) 0x00, (byte) 0x46, 0x10,
                new byte[100]);

        /**
         * Write commands to device now
         */
        BluetoothConnection.getInstance().write(result);
    }
}
