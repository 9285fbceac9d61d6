package de.zalderen.fast_connections.model.ioDevices.hs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.firmware.FlashProgramEventItem;
import de.zalderen.fast_connections.model.ioDevices.FastDevicesConnection;
import de.zalderen.fast_connections.model.ioDevices.InterfeceLoraSystemInfoErrorCodes;
import de.zalderen.fast_connections.model.ioDevices.bidi.LogFilePackage;
import de.zalderen.fast_connections.model.ioDevices.bidi.WakeUpEventItem;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.AzDayTimes;
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Singleton class to manage the communication between the Smartphone and the connected
 * dataloggers, via Bluetooth.
 * To get the only instance of this class use the getInstance method.
 */
public class HsConnection extends FastDevicesConnection implements InterfeceLoraSystemInfoErrorCodes{

    /**
     * Sent by setSendingState as 2 bytes; OFF sets both bytes to 0xFF.
     */
    public static final int TRANSMISSION_SENDING_STATE_ON = 0x0000;
    public static final int TRANSMISSION_SENDING_STATE_OFF = 0xFFFF;

    public static final int WAKE_UP_STATE_USER_CANCELED = 0;
    public static final int WAKE_UP_STATE_LOGGER_AWAKE = 3;
    public static final int WAKE_UP_STATE_LOGGER_IS_NO_AWAKABLE = 4;
    public static final int WAKE_UP_STATE_LOGGER_STATE_UNKNOWN = 2;
    public static final int WAKE_UP_STATE_COMMUNICATION_TIME_OUT = 5;

    private static HsConnection instance;
    /**
     * Offset of the first payload byte in every reply frame. All payload offsets in this class
     * count from here, so changing it moves every field that is read.
     */
    private static int indexData = 11;

    public static final int LORA_NETWORK_OFF = 0;
    public static final int LORA_NETWORK_ON = 1;

    /**
     * The largest value 4 unsigned bytes can hold. The uplink frame counter is exchanged in 4
     * bytes.
     */
    public static final long MAX_LORA_UPLINK_FRAME_COUNTER = 4294967295L; // 0xFFFFFFFF

    private HsConnection() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HsConnection getInstance() {
        if (instance == null) {
            instance = new HsConnection();
        }
        return instance;
    }

    @Nullable
    public HsLevelEventItem getHsLevelEventItemFromRealTimeEvent(byte[] resultSet) throws WrongFormatException,
            WrongCommandException, EmptyResultException, WrongChecksumException{
        HsLevelEventItem result = null;
        byte cellData[];

        // A real-time event needs at least 28 bytes. cellData then drops the first indexData bytes
        // and the last 2, so a 28 byte frame gives 15 bytes of cell data.
        if((resultSet != null) && (resultSet.length >= 28)) {
            if(checkResultSet((byte) -46, (byte) 0x00, (byte) 81,
                    resultSet) == true) {
                cellData = new byte[resultSet.length - indexData - 2];
                System.arraycopy(resultSet, indexData, cellData, 0, cellData.length);
                // The first payload byte is passed on its own and is also the first byte of
                // cellData.
                result = HsRealTimeEventDecoder.decodeDataBuffer(resultSet[indexData], cellData);
            }
        }

        return result;
    }


    @Nullable
    public WakeUpEventItem getWakeUpEventItemFromByteArray(byte[] resultSet)  throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException{
        WakeUpEventItem result = null;

        if((resultSet != null) && (resultSet.length > 0)) {
            if (checkResultSet((byte) -44, (byte) 0x00, (byte) 81,
                    resultSet) == true) {
                // An item is built only when the payload holds at least two bytes and the first is
                // 85. Any other content returns null instead of throwing.
                if (resultSet.length > indexData + 1 && resultSet[indexData] == 85) {
                    result = new WakeUpEventItem(resultSet[indexData + 1]);
                }
            }
        }

        return result;
    }

    @Nullable
    public int[] getRssiEventItemFromByteArray(byte[] resultSet)  throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException{

        int[] result = null;
        if((resultSet != null) && (resultSet.length >= 5)) {
            if (checkResultSet((byte) -9, (byte) 0x00, (byte) 81,
                    resultSet) == true && resultSet.length > indexData + 2) {
                result = new int[2];

                // A 16-bit big-endian value followed by a single unsigned byte. For example,
                // payload 0x01, 0x2C, 0x40 gives {300, 64}.
                result[0] = ((0x00FF & resultSet[indexData]) << 8) | (0x00FF & resultSet[indexData + 1]);
                result[1] = (0x00FF & resultSet[indexData + 2]);
            }
        }

        return result;
    }

    @Nullable
    public synchronized FlashProgramEventItem getFlashProgramEventItemFromByteArray(byte[] resultSet)  throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException{
        FlashProgramEventItem result = null;

        if((resultSet != null) && (resultSet.length >= 3)) {
            if (checkResultSet((byte) -40, (byte) 0x00, (byte) 81,
                    resultSet) == true && resultSet.length > indexData + 2) {
                int hexByteValue[] = new int[3];

                hexByteValue[0] = (resultSet[indexData] & 0x00FF);
                hexByteValue[1] = (resultSet[indexData + 1] & 0x00FF);
                // The item gets payload byte 0 and the 16-bit big-endian value of payload bytes 1
                // and 2. For example, 0x05, 0x03, 0xE8 gives 5 and 1000.
                hexByteValue[2] = ((resultSet[indexData + 1] & 0x00FF) << 8) | (resultSet[indexData + 2] & 0x00FF);
                result = new FlashProgramEventItem(hexByteValue[0], hexByteValue[2]);
            }
        }

        return result;
    }

    /**
     * Sends one command frame to the logger and returns the raw reply, with the payload starting
     * at indexData. The write comes before the read, so the reply read here is taken as the answer
     * to this request.
     */
    private byte[] readFromDevice(byte typeOfAnswer, int loggerID) throws WrongFormatException,
            WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException{
        byte[] buffer, result;

        buffer = super.prepareSendingBuffer(typeOfAnswer, (byte) 0x00,
                (byte) 80, loggerID);
        BluetoothConnection.getInstance().write(buffer);
        result = BluetoothConnection.getInstance().read();
        // A reply longer than 13 bytes guarantees that the payload bytes at indexData, indexData +
        // 1 and indexData + 2 exist. That is why callers read those three without calling
        // checkResultLength. A null or shorter reply is reported as EmptyResultException before
        // the frame is checked.
        if((result != null) && (result.length > 13)){
            // The reply is checked against the same command code, with 81 in place of the 80 used
            // for the request. A false result raises CommunicationException for this logger
            // instead of returning data.
            if (super.checkResultSet(typeOfAnswer, (byte) 0x00,
                    (byte) 81, result) == false){
                throw new CommunicationException(loggerID);
            }
        }
        else{
            throw new EmptyResultException("The received result set was empty!");
        }

        return result;

    }

    /**
     * Same as the variant without parameters, but the parameter bytes are added to the request
     * frame. The reply rules are identical.
     */
    private byte[] readFromDevice(byte typeOfAnswer, int loggerID, byte[] parameter) throws WrongFormatException,
            WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] buffer, result;

        buffer = super.prepareSendingBuffer(typeOfAnswer, (byte) 0x00,
                (byte) 80, loggerID, parameter);
        BluetoothConnection.getInstance().write(buffer);
        result = BluetoothConnection.getInstance().read();
        // Same length rule as the other variant: more than 13 bytes, so indexData + 2 is always
        // readable.
        if((result != null) && (result.length > 13)) {
            if (super.checkResultSet(typeOfAnswer, (byte) 0x00,
                    (byte) 81, result) == false) {
                throw new CommunicationException(loggerID);
            }
        }
        else{
            throw new EmptyResultException("The received result set was empty!");
        }
        return result;
    }

    /**
     * Throws when the reply holds fewer than length bytes. Callers pass one past the last index
     * they read, for example indexData + 4 = 15 for a read of indexData + 3.
     */
    private static void checkResultLength(byte[] resultSet, int length) throws EmptyResultException {
        if (resultSet.length < length) {
            throw new EmptyResultException("The received result set was too short!");
        }
    }

    /**
     * Sends a ping request to the logger with the passed ID.

     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @return A {@link HsLoggerPingResult} with the current data of this logger.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public HsLoggerPingResult pingHsLogger(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet;
        HsLoggerPingResult result;
        int batteryCapacity, rssi, ditherLevel;


        resultSet = readFromDevice((byte) -55, loggerID);
        // The reply must hold 4 payload bytes: a 16-bit battery capacity, then one byte each for
        // rssi and dither level.
        checkResultLength(resultSet, indexData + 4);

        batteryCapacity = ((0x00FF & resultSet[indexData]) << 8) | (0x00FF & resultSet[indexData + 1]);
        rssi = (0x00FF & resultSet[indexData + 2]);
        ditherLevel = (0x00FF & resultSet[indexData + 3]);

        result = new HsLoggerPingResult(batteryCapacity, rssi, ditherLevel);

        return result;
    }

    /**
     * With this method it is possible to set a array with maximum 7 entries in that storing multiple instances
     * of the class {@link AzDayTimes} with are defined holding the condition of a logger like when a logger sends
     * data and when it is hibernated or any other state.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param dayTimes Here the user has to pass is a array holding maximum 7 instances of the class {@link AzDayTimes}
     *
     * @return true if set successfully, otherwise false
     *
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */

    public boolean setOnlineTimes(int loggerID, AzDayTimes[] dayTimes) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] buffer, resultSet;
        boolean result = false;

        // 70 bytes: 7 days of 8 time bytes at 0 to 55, holding on and off hour and minute for two
        // windows, then 7 pairs of operating mode bytes at 56 to 69.
        buffer = new byte[7 * 8 + 7 * 2];
        for(int index = 0; index < dayTimes.length; index++){

            // the last day of the array is stored in the first slot
            int startIndex = (index * 8) + 8;
            // Entries 0 to 5 go to slots starting at 8 to 48, and index 6 gives 56, which wraps to
            // slot 0. dayTimes must hold at most 7 entries, since any later index also lands on
            // slot 0 and overwrites it. A null array throws NullPointerException at
            // dayTimes.length.
            if(startIndex > 48){
                startIndex = 0;
            }
            if(dayTimes[index] != null) {
                int endON1 = dayTimes[index].getOnTimeOneON();
                // Off times are sent as absolute times of day in minutes, start plus duration, not
                // as durations. getOnlineTimes turns them back into durations.
                int endOFF1 = dayTimes[index].getOnTimeOneON() + dayTimes[index].getOnTimeOneDuration();
                int endON2 = dayTimes[index].getOnTimeTwoON();
                int endOFF2 = dayTimes[index].getOnTimeTwoON() + dayTimes[index].getOnTimeTwoDuration();


                if (dayTimes[index].isActiveFlag()) {
                    // Minutes are split into hour and minute bytes, so 450 becomes 7 and 30. The
                    // minute is computed from the hour already stored as a byte, which stays
                    // correct while the hour is below 128.
                    buffer[startIndex] = (byte) (endON1 / 60);
                    buffer[startIndex + 1] = (byte) (endON1 - (buffer[startIndex] * 60));
                    buffer[startIndex + 2] = (byte) (endOFF1 / 60);
                    buffer[startIndex + 3] = (byte) (endOFF1 - (buffer[startIndex + 2] * 60));

                    buffer[startIndex + 4] = (byte) (endON2 / 60);
                    buffer[startIndex + 5] = (byte) (endON2 - (buffer[startIndex + 4] * 60));
                    buffer[startIndex + 6] = (byte) (endOFF2 / 60);
                    buffer[startIndex + 7] = (byte) (endOFF2 - (buffer[startIndex + 6] * 60));
                } else {
                    buffer[startIndex] = 0x00;
                    buffer[startIndex + 1] = 0x00;
                    buffer[startIndex + 2] = 0x00;
                    buffer[startIndex + 3] = 0x00;

                    buffer[startIndex + 4] = 0x00;
                    buffer[startIndex + 5] = 0x00;
                    buffer[startIndex + 6] = 0x00;
                    buffer[startIndex + 7] = 0x00;
                }
            }
            else{
                buffer[startIndex] = 0x00;
                buffer[startIndex + 1] = 0x00;
                buffer[startIndex + 2] = 0x00;
                buffer[startIndex + 3] = 0x00;

                buffer[startIndex + 4] = 0x00;
                buffer[startIndex + 5] = 0x00;
                buffer[startIndex + 6] = 0x00;
                buffer[startIndex + 7] = 0x00;
            }
        }

        for(int index = 0; index < dayTimes.length; index++){
            // The mode pairs follow the same rotation as the time slots. Entries 0 to 5 go to 58
            // to 68, and index 6 gives 70, which wraps to 56. A null entry leaves its pair at 0.
            int startIndex = (index * 2) + (7 * 8) + 2;
            if(startIndex > 68){
                startIndex = 7 * 8;
            }
            if(dayTimes[index] != null) {
                buffer[startIndex] = (byte) dayTimes[index].getOperatingModeOne();
                buffer[startIndex + 1] = (byte) dayTimes[index].getOperatingModeTwo();
            }
        }


        resultSet = readFromDevice((byte) -54, loggerID, buffer);
        // Only a first payload byte of 85 counts as confirmation. Any other value returns false
        // without throwing.
        if(resultSet[indexData] == 85){
            result = true;
        }

        return result;
    }


    @Nullable
    public AzDayTimes[] getOnlineTimes(int loggerID) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException{

        AzDayTimes[] result = null;
        byte[] resultSet, onTimeBuffer, operatingModusBuffer;
        byte startStunde1, startMinute1, endStunde1, endMinute1,  startStunde2, startMinute2, endStunde2, endMinute2;
        int startTime1, endTime1, startTime2, endTime2;
        int operatingMode1, operatingMode2;

        resultSet = readFromDevice((byte) -53, loggerID);

        if(resultSet[indexData] == 85) {
            // The reply needs a status byte, 56 time bytes and 14 mode bytes, so 71 payload bytes.
            // The time bytes start at indexData + 1 and the modes at indexData + 57.
            checkResultLength(resultSet, indexData + 71);
            onTimeBuffer = new byte[56];
            System.arraycopy(resultSet, indexData + 1, onTimeBuffer, 0, onTimeBuffer.length);
            operatingModusBuffer = new byte[14];
            System.arraycopy(resultSet, 57 + indexData, operatingModusBuffer, 0, operatingModusBuffer.length);
            result = new AzDayTimes[7];

            for (int index = 0; index < onTimeBuffer.length; index += 8) {

                startStunde1 = onTimeBuffer[index];
                startMinute1 = onTimeBuffer[index + 1];
                endStunde1 = onTimeBuffer[index + 2];
                endMinute1 = onTimeBuffer[index + 3];

                startStunde2 = onTimeBuffer[index + 4];
                startMinute2 = onTimeBuffer[index + 5];
                endStunde2 = onTimeBuffer[index + 6];
                endMinute2 = onTimeBuffer[index + 7];

                startTime1 = startMinute1 + (startStunde1 * 60);
                // The end time is turned into a duration. For example, 07:30 to 09:00 gives a
                // start of 450 and a duration of 90.
                endTime1 = (endStunde1 * 60) + endMinute1 - startTime1;

                startTime2 = startMinute2 + (startStunde2 * 60);
                endTime2 = (endStunde2 * 60) + endMinute2 - startTime2;

                // Slot 0 holds day 7, with its modes at 0 and 1, which matches the rotation used
                // by setOnlineTimes.
                if (index == 0) {

                    // A day counts as active when its four times add up to more than 0. An
                    // inactive day gets zero times and default modes: 5 and 5 for day 7, and 1 and
                    // 5 for the others.
                    if ((startTime1 + endTime1 + startTime2 + endTime2) > 0) {
                        result[6] = new AzDayTimes(true, 7, startTime1, endTime1, startTime2, endTime2, operatingModusBuffer[0], operatingModusBuffer[1]);
                    } else {
                        result[6] = new AzDayTimes(false, 7, 0, 0, 0, 0, 5, 5);
                    }
                } else {
                    // In this branch index is at least 8, so indexFormat is the slot number minus
                    // one. Slot k (1 to 6) fills result[k - 1] as day k, with its modes at 2k and
                    // 2k + 1.
                    int indexFormat = index / 8;
                    if (index > 0) {
                        indexFormat -= 1;
                    }
                    operatingMode1 = operatingModusBuffer[((indexFormat + 1) * 2)];
                    operatingMode2 = operatingModusBuffer[((indexFormat + 1) * 2) + 1];

                    if ((startTime1 + endTime1 + startTime2 + endTime2) > 0) {
                        result[indexFormat] = new AzDayTimes(true, indexFormat + 1, startTime1, endTime1, startTime2, endTime2, operatingMode1, operatingMode2);
                    } else {
                        result[indexFormat] = new AzDayTimes(false, indexFormat + 1, 0, 0, 0, 0, 1, 5);
                    }
                }
            }
        }
        // null when the first payload byte is not 85.
        return result;
    }

    /**
     * With this method it is possible to set a array with maximum 7 entries in that storing multiple instances
     * of the class {@link LoraDayTimes} with are defined holding the condition of a logger like when a logger sends
     * data and when it is hibernated or any other state.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param dayTimes -
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return true if set successfully, otherwise false
     */
    public boolean setLoraOnlineTimes(int loggerID, @NonNull LoraDayTimes[] dayTimes) throws WrongFormatException,
            WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException{

        byte[] resultSet, buffer;
        int startStunde1, startMinute1, endStunde1;
        boolean result = false;

        // 15 bytes: 7 pairs of hour and minute for the on time, then one runtime byte at 14.
        buffer = new byte[15];
        for(int index = 0; index < dayTimes.length; index++){
            int startIndex = index * 2 + 2;
            // Entries 0 to 5 go to bytes 2 to 13, and entry 6 wraps to bytes 0 and 1. dayTimes
            // must hold at most 7 entries, since any later index also lands on bytes 0 and 1.
            if(index > 5){
                startIndex = 0;
            }
            if(dayTimes[index] != null && dayTimes[index].isActiveFlag() == true) {
                // Despite the names, startStunde1 holds the on time in minutes and startMinute1
                // holds its hour part. For example, 390 is sent as 6 and 30.
                startStunde1 = dayTimes[index].getOnTimeOneON();
                startMinute1 = startStunde1 / 60;
                buffer[startIndex] = (byte) (startMinute1 & 0x00FF);
                buffer[startIndex + 1] = (byte) ((startStunde1 - startMinute1 * 60) & 0x00FF);

                endStunde1 = dayTimes[index].getOnTimeOneDuration();
                // The runtime byte at 14 is shared by all days, so the last entry that touches it
                // decides its value. An active entry with a duration above 0 writes its low byte.
                // An inactive or null entry writes 1. An active entry with duration 0 leaves it as
                // it is.
                if(endStunde1 > 0){
                    buffer[14] = (byte) (endStunde1 & 0x000000FF);
                }
            }
            else{
                buffer[startIndex] = 0x00;
                buffer[startIndex + 1] = 0x00;
                buffer[14] = (byte) 0x01;
            }
        }
        resultSet = readFromDevice((byte) -52, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return result;
    }

    /**
     * With this method it is possible to set a array with maximum 7 entries in that storing multiple instances
     * of the class {@link LoraDayTimes} with are defined holding the condition of a logger like when a logger sends
     * data and when it is hibernated or any other state.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws EmptyResultException If the result is empty.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return An array with 7 entries (Monday to Sunday) ob the class {@link LoraDayTimes}
     */
    @Nullable
    public LoraDayTimes[] getLoraOnlineTimes(int loggerID) throws WrongFormatException,WrongCommandException, EmptyResultException,
            WrongChecksumException, CommunicationException{
        LoraDayTimes[] result = null;
        byte[] resultSet;
        byte startStunde1, endStunde1, runtime;
        boolean isActive;

        resultSet = readFromDevice((byte) -51, loggerID);

        if(resultSet[indexData] == 85){
            // The reply needs a status byte, 7 pairs of hour and minute, and one runtime byte, so
            // 16 payload bytes.
            checkResultLength(resultSet, indexData + 16);
            runtime = resultSet[indexData + 15];
            result = new LoraDayTimes[7];

            for(int index = 0; index < result.length; index++) {
                startStunde1 = resultSet[indexData + 1 + (index * 2)];
                endStunde1 = resultSet[indexData + 2 + (index * 2)];

                // A day is inactive only when both of its bytes are 0. The on time is rebuilt as
                // hour * 60 + minute, so 6 and 30 give 390.
                if(startStunde1 == 0x00 && endStunde1 == 0x00){
                    isActive = false;
                }
                else{
                    isActive = true;
                }

                // Slot 0 holds day 7 and slot k holds day k, matching setLoraOnlineTimes. Every
                // day gets the same runtime byte.
                if(index == 0){
                    result[6] = new LoraDayTimes(isActive, 7, (startStunde1 * 60) + endStunde1, runtime);
                }
                else{
                    result[index - 1] = new LoraDayTimes(isActive, index, (startStunde1 * 60) + endStunde1, runtime);
                }

            }
        }

        return result;

    }

    /**
     * This method sets the time of a logger with the given logger id.
     *@param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param timeInHours - time value, sent to the logger as 4 bytes
     * @param dayOfWeek - day of week
     * @param isWinterTime - is Winter time = true, is summer time = false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return true if set successfully, otherwise false
     */
    public boolean setLoggerTime(int loggerID, int timeInHours, int dayOfWeek, boolean isWinterTime) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException{
        byte[] resultSet, buffer, timeBuffer;
        boolean result = false;

        // The time fills the first 4 bytes. It is followed by the day of week and a flag that is 1
        // for winter time and 0 otherwise.
        buffer = Utility.intToByteArray(timeInHours);
        timeBuffer = new byte[6];
        System.arraycopy(buffer, 0, timeBuffer, 0, buffer.length);
        timeBuffer[4] = (byte) (dayOfWeek & 0x00FF);
        if(isWinterTime == true){
            timeBuffer[5] = 0x01;
        }
        resultSet = readFromDevice((byte) -50, loggerID, timeBuffer);
        // This command accepts 102 as well as 85 as confirmation.
        if(resultSet[indexData] == 85 || resultSet[indexData] == 102){
            result = true;
        }

        return result;
    }

    /**
     * This method reads the time out of the logger with defined logger id.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @return A instance of {@link Calendar} to get the time out of
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */

    public Calendar getLoggerTime(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{
        Calendar result;
        byte[] resultSet, timeBuffer;
        Date loggerTime;

        // Uses the same command code as getSystemInfo and reads the same 4 bytes at indexData + 1
        // that getSystemInfo takes as realTime. The first payload byte is not checked here.
        resultSet = readFromDevice((byte) -49, loggerID);
        checkResultLength(resultSet, indexData + 5);
        timeBuffer = new byte[4];
        System.arraycopy(resultSet, indexData + 1, timeBuffer, 0, timeBuffer.length);
        result = GregorianCalendar.getInstance();
        // The 4 bytes go through Utility.getRealTimeInSecondsFrom2000 into a Date. The Calendar
        // comes from getInstance, so it uses the default time zone.
        loggerTime = Utility.getRealTimeInSecondsFrom2000(Utility.byteArrayToInt(timeBuffer));
        result.setTime(loggerTime);

        return result;
    }

    /**
     * This method is related to Lora Systems.
     *
     * It provides some useful information around regarding the logger's systems which can be helpful to the user, in case
     * he needs to investigate for known challenges.
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return null if the device does not confirm the request, otherwise
     *         a {@link HsLoggerSystemInfo} with the current data of this logger.
     */
    @Nullable
    public HsLoggerSystemInfo getSystemInfo(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        HsLoggerSystemInfo result = null;
        byte[] resultSet, buffer;
        long realTime;
        int realMeasurementCycles, realInterruptTime;
        int totalCapacitySupercap, actualCapacitySupercap, maximumSupercapCapacity;
        boolean magnetWasOn, devicePinIsOpen;

        resultSet = readFromDevice((byte) -49, loggerID);
        if(resultSet[indexData] == 85){
            // The reply needs 19 payload bytes. The bytes at indexData + 5 and indexData + 12 are
            // not read.
            checkResultLength(resultSet, indexData + 19);
            buffer = new byte[]{resultSet[indexData + 1], resultSet[indexData + 2], resultSet[indexData + 3], resultSet[indexData + 4]};
            realTime = Utility.byteArrayToLong(buffer);
            realMeasurementCycles = ((0x00FF & resultSet[indexData + 6]) << 8) | (0x00FF & resultSet[indexData + 7]);
            realInterruptTime = ((0x00FF & resultSet[indexData + 8]) << 8) | (0x00FF & resultSet[indexData + 9]);
            maximumSupercapCapacity = ((0x00FF & resultSet[indexData + 10]) << 8) | (0x00FF & resultSet[indexData + 11]);
            // The pin flag is set when its byte is 1, while magnetWasOn is set when its byte is 0,
            // so the two flags use opposite values.
            devicePinIsOpen = (resultSet[indexData + 13] == 0x01 ? true : false);
            magnetWasOn = (resultSet[indexData + 14] == 0x00 ? true : false);
            actualCapacitySupercap = ((0x00FF & resultSet[indexData + 15]) << 8) | (0x00FF & resultSet[indexData + 16]);
            totalCapacitySupercap = ((0x00FF & resultSet[indexData + 17]) << 8) | (0x00FF & resultSet[indexData + 18]);

            result = new HsLoggerSystemInfo(actualCapacitySupercap, totalCapacitySupercap, realTime,
                    maximumSupercapCapacity, realInterruptTime, realMeasurementCycles, devicePinIsOpen, magnetWasOn);
        }

        return result;

    }

    /**
     * This method sets the measurement parameters of the Hs Logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param measurementCycles - Measurement cycles
     * @param interruptTime - Interrupt time in minutes
     * @param sendEvent - Specifies if the permanently Logger measurements should be sent or not
     * @param testMeasurements - Test measurements value
     * @param testReceiveSaveTimeTime - Test receive save time

     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return true if set successfully, otherwise false
     */
    public boolean setLoggerMeasurementParameter(int loggerID, int measurementCycles, int interruptTime,
                                          boolean sendEvent, short testMeasurements,
                                          int testReceiveSaveTimeTime) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet, buffer;
        int hours, minutes;
        boolean result = true;

        // Same 8 byte layout that getLoggerMeasurementParameter reads back. It holds hours and
        // minutes of the interrupt time, the send flag, byte 3 left at 0, test measurements,
        // 16-bit big-endian measurement cycles, and the test receive save time.
        buffer = new byte[8];
        hours = interruptTime / 60;
        // For example, an interrupt time of 90 minutes is sent as 1 and 30.
        minutes = interruptTime - (hours * 60);

        buffer[0] = (byte) hours;
        buffer[1] = (byte) minutes;

        if(sendEvent == true){
            buffer[2] = 0x01;
        }

        // Only the low byte of testMeasurements and of testReceiveSaveTimeTime is sent.
        // measurementCycles keeps 16 bits, so values above 65535 lose their upper bits.
        buffer[4] = (byte) testMeasurements;

        buffer[5] = (byte) ((measurementCycles >> 8) & 0x00FF);
        buffer[6] = (byte) (measurementCycles & 0x00FF);

        buffer[7] = (byte) testReceiveSaveTimeTime;

        resultSet = readFromDevice((byte) -48, loggerID, buffer);
        if(resultSet[indexData] != 85){
            result = false;
        }

        return result;
    }

    /**
     * With this method the user can set a new serial number for a certain logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param newSerialNumber - The new serial number, have to be from type integer
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return true if set successfully, otherwise false
     */
    public boolean setNewSerialNumber(int loggerID, int newSerialNumber) throws WrongFormatException,
            WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException{
        byte[] resultSet, buffer;
        boolean result;

        // Uses the same command code and 8 byte layout as setLoggerMeasurementParameter, with -1
        // in every byte except 3, 5 and 6. Only the low 16 bits of newSerialNumber are sent.
        buffer = new byte[8];
        buffer[0] = (byte) -1;
        buffer[1] = (byte) -1;
        buffer[2] = (byte) -1;
        buffer[4] = (byte) -1;

        buffer[5] = (byte) ((newSerialNumber >> 8) & 0x00FF);
        buffer[6] = (byte) (newSerialNumber & 0x00FF);
        buffer[7] = (byte) -1;

        resultSet = readFromDevice((byte) -48, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }
        else{
            result = false;
        }

        return result;
    }

    /**
     * With calling this method the user is able to get values ar details how a logger is supposed to behave
     * in case to measurements, and transmitting values.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     *
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return Here all the information over measurement and send cycles of a logger are stored
     * the slot means:
     * 0 - interrupt time in minutes
     * 1 - send event flag
     * 2 - test measurements
     * 3 - measurement cycles
     * 4 - test receive save time
     */
    @Nullable
    public int[] getLoggerMeasurementParameter(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{
        int[] result = null;
        byte[] resultSet;
        int measurementTime;

        resultSet = readFromDevice((byte) -47, loggerID);
        if(resultSet[indexData] == 85){
            // The reply mirrors the request layout of setLoggerMeasurementParameter, shifted by
            // one for the status byte, so it needs 9 payload bytes. indexData + 4 is not read.
            checkResultLength(resultSet, indexData + 9);
            result = new int[5];

            measurementTime = (resultSet[indexData + 1] & 0x00FF);
            // Hours and minutes are joined back into minutes, so 1 and 30 give 90.
            result[0] = (measurementTime * 60) + (resultSet[indexData + 2] & 0x00FF);

            result[1] = 0x00;
            // Any value other than 1 reads as flag 0.
            if((resultSet[indexData + 3] & 0x00FF) == 0x01){
                result[1] = 0x01;
            }

            result[2] = (resultSet[indexData + 5] & 0x00FF);
            result[3] = ((resultSet[indexData + 6] & 0x00FF) << 8) | (resultSet[indexData + 7] & 0x00FF);
            result[4] = (resultSet[indexData + 8] & 0x00FF);
        }

        return result;
    }

    /**
     * After a unknown logger is found using the method pingHsLogger, this method can be used to wake up this logger
     * by passing it's serial number.
     *
     * @param serialNumber - The serial number of a logger as int value
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return true if logger is found and is added correctly, otherwise false
     */
    public boolean searcheForUnknownLogger(int serialNumber) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{
        byte[] buffer, resultSet;
        boolean result = false;

        buffer = new byte[1];
        // Only the low byte of serialNumber is sent, and the frame is addressed to logger ID 0.
        // Command code -46 is also the one getHsLevelEventItemFromRealTimeEvent checks for.
        buffer[0] = (byte) serialNumber;

        resultSet = readFromDevice((byte) -46, 0x00000000, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return result;
    }

    /**
     * This method is responsive for stopping the search for UNKNOWN loggers
     *
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return true if search for unknown loggers is stopped successfully, otherwise false
     */
    public boolean stopSearcheForUnknownLogger() throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{
        byte[] resultSet;
        boolean result = false;

        resultSet = readFromDevice((byte) -45, 0x00000000);
        // This command confirms with 86, not 85.
        if(resultSet[indexData] == 86){
            result = true;
        }

        return result;
    }
    /**
     * With calling this method the user is able to wake up a specific logger
     * by passing it's as a parameter and also the maximum time in which the
     * device should try to wake up.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param searcheTime - Maximum time for the wake up
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return true if the wake up was started successfully, otherwise false
     */
    public boolean startLoggerWackup(int loggerID, int searcheTime) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] resultSet, buffer;
        boolean result = true;

        buffer = new byte[3];
        // The low 16 bits of loggerID go big-endian into the parameter, followed by the low byte
        // of searcheTime. The same command code -44 is checked by getWakeUpEventItemFromByteArray.
        buffer[0] = (byte) ((loggerID >> 8) & 0x00FF);
        buffer[1] = (byte) (loggerID & 0x00FF);
        buffer[2] = (byte) searcheTime;

        resultSet = readFromDevice((byte) -44, loggerID, buffer);
        // Both the confirmation byte and a second byte of 1 are needed. readFromDevice guarantees
        // that indexData + 1 exists.
        if(resultSet[indexData] != 85 || resultSet[indexData + 1] !=  0x01){
            result = false;
        }

        return result;
    }

    /**
     * This method can be called to stop a ongoing wake up line of the logger
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return true if wake up was stopped correctly, otherwise false
     */
    public boolean stopLoggerWakeup(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{
        byte[] resultSet;
        boolean result = false;

        resultSet = readFromDevice((byte) -43, loggerID);
        // Like stopSearcheForUnknownLogger, stopping confirms with 86, not 85.
        if(resultSet[indexData] == 86){
            result = true;
        }
        return result;
    }

    /**
     * This Method is used to start a test measurement of a logger
     * by knowing it's id.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return true if logger is started in test measuring state, otherwise false
     */
    public boolean startTestMeasuring(int loggerID) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] resultSet;
        boolean result = false;

        resultSet = readFromDevice((byte) -42, loggerID);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return result;
    }

    /**
     * This method can be called to get a {@link HsLevelEventItem}
     * with the test measurement result acquired from a specific logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return {@link HsLevelEventItem} with the test measurement result
     */
    public HsLevelEventItem getTestMeasuringResult(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{
        byte[] resultSet, cellData;
        HsLevelEventItem result;

        resultSet = readFromDevice((byte) -41, loggerID);
        // No status byte is checked. The cell data runs from indexData to two bytes before the
        // end, so the shortest accepted reply of 14 bytes gives 1 byte.
        cellData = new byte[resultSet.length - indexData - 2];
        System.arraycopy(resultSet, indexData, cellData, 0, cellData.length);
        result = HsRealTimeEventDecoder.decodeTestMeasureing(cellData);

        return result;
    }

    /**
     * Announces the transfer of firmware packages to the logger.
     *
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @return true on success, otherwise false
     */
    public boolean transferFirmwarePackage(int loggerID, int countOfPackages) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet, buffer, packageBuffer;
        boolean result = false;

        // countOfPackages is sent as 2 bytes after the 0x66 lead byte. Command code -40 is also
        // the one getFlashProgramEventItemFromByteArray checks for.
        packageBuffer = Utility.intToByteArray(countOfPackages, 2);
        buffer = new byte[3];
        buffer[0] = 0x66;
        buffer[1] = packageBuffer[0];
        buffer[2] = packageBuffer[1];

        resultSet = readFromDevice((byte) -40, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return result;
    }

    /**
     * Sends the CRC of a firmware package to the logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @return the error code returned by the logger, or -600 if the request was not confirmed
     */
    public int getFirmwarePackageCRC(int loggerID, int packageNr, int crcValue) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet, buffer, packageBuffer, crcBuffer;
        int errcode;

        // 6 bytes: the package number in 2 bytes, then the CRC from Utility.intToByteArray
        // starting at offset 2.
        packageBuffer = Utility.intToByteArray(packageNr, 2);
        crcBuffer = Utility.intToByteArray(crcValue);
        buffer = new byte[6];
        buffer[0] = packageBuffer[0];
        buffer[1] = packageBuffer[1];
        System.arraycopy(crcBuffer, 0, buffer, 2, crcBuffer.length);

        resultSet = readFromDevice((byte) -39, loggerID, buffer);
        if(resultSet[indexData] == 85){
            errcode = (resultSet[indexData + 1] & 0x00FF);
        }
        else{
            // -600 cannot collide with a logger code, which is read as an unsigned byte and so
            // lies in 0 to 255.
            errcode = BAD_FIRMWARE_CRC;
        }

        return errcode;
    }

    /**
     * Calling this method is sending the start command to the logger, so new firmware will be transmitted.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return true if the firmware update was started successfully, otherwise false
     */
    public boolean startFirmwareUpdate(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet, buffer;
        boolean result = false;

        buffer = new byte[1];
        buffer[0] = 0x66;

        resultSet = readFromDevice((byte) -38, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return result;
    }

    /**
     * With this method it is possible to flash the LED of the device
     * If the returned value is true, the flashing process is done
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param times - Define a number how often the led should flash.
     *
     * @return true if the operation was successful, otherwise false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public boolean flashLED(int loggerID, int times) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet, buffer;
        boolean result = false;

        buffer = new byte[1];
        // Only the low byte of times is sent, so values above 255 wrap.
        buffer[0] = (byte) times;

        resultSet = readFromDevice((byte) -37, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return (result);
    }

    /**
     * Here the user can set the speed of the modems in the logger, means define when devices
     * are able to send and at what time the devices are able to receive the data
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param speedRange - speed range, sent as one byte
     * @param speedWaitForTIme - wait time, sent as one byte
     * @param speedSendAndAckTime - send and acknowledge time, sent as one byte
     *
     * @return true if the operation was successful, otherwise false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public boolean setModemSpeed(int loggerID, int speedRange, int speedWaitForTIme, int speedSendAndAckTime) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet, buffer;
        boolean result = false;

        buffer = new byte[3];
        // Each of the three values is cut to its low byte.
        buffer[0] = (byte) (speedRange & 0x00FF);
        buffer[1] = (byte) (speedWaitForTIme & 0x00FF);
        buffer[2] = (byte) (speedSendAndAckTime& 0x00FF);

        resultSet = readFromDevice((byte) -36, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return (result);
    }

    /**
     *
     * Uses this method to set the Lora Device Address in the logger
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param newLoRaDeviceAddress - The new lora device address as 4 byte value
     *
     * @return true if the operation was successful, otherwise false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public boolean setLoraDeviceAddress(int loggerID, @NonNull byte[] newLoRaDeviceAddress) throws WrongFormatException,
            WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException{

        byte[] resultSet;
        boolean result = false;

        // A wrong length returns false without contacting the logger. A null array throws
        // NullPointerException.
        if(newLoRaDeviceAddress.length != 4){
            return (result);
        }

        resultSet = readFromDevice((byte) -35, loggerID, newLoRaDeviceAddress);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return (result);
    }

    /**
     * Here the user can get the Lora DEvice Address of a LoRa logger which is set in the logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return the 4 byte device address, or null if the request was not confirmed
     */
    @Nullable
    public byte[] getLoraDeviceAddress(int loggerID) throws WrongFormatException, WrongCommandException,
            EmptyResultException, CommunicationException, WrongChecksumException{

        byte[] result = null;
        byte[] resultSet;

        resultSet = readFromDevice((byte) -34, loggerID);
        if(resultSet[indexData] == 85){
            // The reply needs a status byte plus the 4 address bytes.
            checkResultLength(resultSet, indexData + 5);
            result = new byte[4];
            System.arraycopy(resultSet, indexData + 1, result, 0, result.length);
        }

        return result;
    }

    /**
     * With help of this method the user can set the Lora application id in that LoRa logger
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param newLoraApplikationID - The new Lora Application ID as 16 byte value
     *
     * @return true if the operation was successful, otherwise false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public boolean setLoraApplikationID(int loggerID, @NonNull byte[] newLoraApplikationID) throws WrongFormatException,
            WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException{

        byte[] resultSet;
        boolean result = false;

        // A wrong length returns false without contacting the logger.
        if(newLoraApplikationID.length != 16){
            return (result);
        }

        resultSet = readFromDevice((byte) -33, loggerID, newLoraApplikationID);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return (result);
    }

    /**
     * With this method it is possible to get the Application ID in a LoRa logger
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return the 16 byte application ID, or null if the request was not confirmed
     */
    @Nullable
    public byte[] getLoraApplikationID(int loggerID) throws WrongFormatException, WrongCommandException,
            EmptyResultException, CommunicationException, WrongChecksumException{

        byte[] result = null;
        byte[] resultSet;

        resultSet = readFromDevice((byte) -32, loggerID);
        if(resultSet[indexData] == 85){
            // The reply needs a status byte plus the 16 ID bytes.
            checkResultLength(resultSet, indexData + 17);
            result = new byte[16];
            System.arraycopy(resultSet, indexData + 1, result, 0, result.length);
        }

        return result;
    }

    /**
     * This method can be called do set a session key in the lora logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param newSessionKey - 16 Byte long byte Array which holds the session key in binary format
     *
     * @return true if the operation was successful, otherwise false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public boolean setLoraNetworkSessionKey(int loggerID, @NonNull byte[] newSessionKey) throws WrongFormatException,
            WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException{

        byte[] resultSet;
        boolean result = false;

        // A wrong length returns false without contacting the logger.
        if(newSessionKey.length != 16){
            return (result);
        }

        resultSet = readFromDevice((byte) -31, loggerID, newSessionKey);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return (result);
    }

    /**
     * With the help of this method a user can read the session key in LoRa logger
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return the 16 byte session key, or null if the request was not confirmed
     */
    @Nullable
    public byte[] getLoraNetworkSessionKey(int loggerID) throws WrongFormatException, WrongCommandException,
            EmptyResultException, CommunicationException, WrongChecksumException{

        byte[] result = null;
        byte[] resultSet;

        resultSet = readFromDevice((byte) -30, loggerID);
        if(resultSet[indexData] == 85){
            // The reply needs a status byte plus the 16 key bytes.
            checkResultLength(resultSet, indexData + 17);
            result = new byte[16];
            System.arraycopy(resultSet, indexData + 1, result, 0, result.length);
        }

        return result;
    }

    /**
     * This method allows to set the day light saving time for a LoRa logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param sendUseSummerTime - should use summer time or not
     * @param dayLightSavingTimeSettings - the day light saving time settings
     * @param time - Time where the day light saving shall be made, specified as timestamp
     *
     * @return true if the operation was successful, otherwise false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public boolean setSummerTimeZone(int loggerID, boolean sendUseSummerTime,
                              DayLightSavingTime dayLightSavingTimeSettings, long time) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException{
        byte[] resultSet, buffer;
        boolean result = false;

        // default settings, used when no summer time is sent
        buffer = new byte[13];
        buffer[0] = 0x00;
        buffer[1] = 99;
        buffer[2] = 1;
        buffer[3] = 31;
        buffer[4] = 99;
        buffer[5] = 9;
        buffer[6] = 1;
        buffer[7] = 60;
        buffer[8] = 60;

        // The default is replaced only when summer time is requested, settings are present, and
        // either rule 1 with a zone ID other than 0 or rule 0 applies. Any other combination sends
        // the default.
        if(sendUseSummerTime != false && dayLightSavingTimeSettings != null) {
            if(dayLightSavingTimeSettings.getRuleForDate() == 1
                    && dayLightSavingTimeSettings.getDayLightSavingTimeZoneID() != 0) {
                buffer = dayLightSavingTimeSettings.getDayLightSavingTimeAsByteArray(time);
                // When the settings give no bytes, the default is rebuilt. Otherwise the first
                // byte of the returned array is set to 1, while the default keeps 0 there.
                if(buffer == null){
                    buffer = new byte[13];
                    buffer[0] = 0x00;
                    buffer[1] = 99;
                    buffer[2] = 1;
                    buffer[3] = 31;
                    buffer[4] = 99;
                    buffer[5] = 9;
                    buffer[6] = 1;
                    buffer[7] = 60;
                    buffer[8] = 60;
                }
                else{
                    buffer[0] = 0x01;
                }
            }
            else if(dayLightSavingTimeSettings.getRuleForDate() == 0){
                buffer = dayLightSavingTimeSettings.getDayLightSavingTimeAsByteArray(time);
                if(buffer == null){
                    buffer = new byte[13];
                    buffer[0] = 0x00;
                    buffer[1] = 99;
                    buffer[2] = 1;
                    buffer[3] = 31;
                    buffer[4] = 99;
                    buffer[5] = 9;
                    buffer[6] = 1;
                    buffer[7] = 60;
                    buffer[8] = 60;
                }
                else{
                    buffer[0] = 0x01;
                }
            }
        }
        resultSet = readFromDevice((byte) -29, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return (result);
    }

    /**
     * Use this method to read out summer time zone settings from LoRa Logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return instance of {@link DayLightSavingTime}
     */
    @Nullable
    public DayLightSavingTime getSummerTimeZone(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        Calendar fromCal, toCal;
        Date from, to;
        DayLightSavingTime result = null;
        byte[] resultSet;
        int dayLightSavingTimeID;

        resultSet = readFromDevice((byte) -28, loggerID);
        if(resultSet[indexData] == 85){
            // A second payload byte other than 1 yields the settings for ID 0.
            if(resultSet[indexData + 1] == 0x01) {

                checkResultLength(resultSet, indexData + 11);
                // A value of 2 here means the reply carries explicit dates. Otherwise a zone ID in
                // bytes 12 and 13 picks one of the predefined settings.
                if (resultSet[indexData + 10] == 2) {
                    fromCal = Calendar.getInstance();
                    // Year (after 2000), month and day come from single bytes, and the month is
                    // turned from 1-based into the 0-based value Calendar expects. The time of day
                    // is fixed at 01:01:01.
                    fromCal.set(2000 + resultSet[indexData + 2], resultSet[indexData + 3] - 1, resultSet[indexData + 4], 1, 1, 1);
                    from = fromCal.getTime();
                    // toCal is the same object as fromCal, so from must be taken before the second
                    // set call. getTime returns a new Date, so later changes to the calendar do
                    // not touch from.
                    toCal = fromCal;
                    toCal.set(2000 + resultSet[indexData + 5], resultSet[indexData + 6] - 1, resultSet[indexData + 7], 1, 1, 1);
                    to = toCal.getTime();
                    result = new DayLightSavingTime(from, to);
                } else {
                    checkResultLength(resultSet, indexData + 14);
                    dayLightSavingTimeID = ((0x00FF & resultSet[indexData + 12]) << 8) | (0x00FF & resultSet[indexData + 13]);

                    // IDs 10 and 30 are kept, and every other value falls back to 1.
                    switch (dayLightSavingTimeID) {
                        case 10:
                            result = DayLightSavingTime.createDayLightSavingTime(10);
                            break;
                        case 30:
                            result = DayLightSavingTime.createDayLightSavingTime(30);
                            break;
                        default:
                            result = DayLightSavingTime.createDayLightSavingTime(1);
                            break;
                    }
                }
            } else {
                result = DayLightSavingTime.createDayLightSavingTime(0);
            }
        }

        return result;

    }

    /**
     * With the help of this method the user is able to add a offset to the uplink frame counter
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param offsetForUpLinkFreameCounter  The offset for the uplink frame counter, sent as 4 bytes
     * @param commitChangesToEeProm - Set true if the changes should be stored in the devices EEProm, otherwise false
     *
     * @return true if the operation was successful, otherwise false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public boolean setLoraUplinkFrameCounter(int loggerID, long offsetForUpLinkFreameCounter, boolean commitChangesToEeProm) throws WrongFormatException,
            WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException{


        byte[] resultSet, buffer, longCast;
        boolean result = false;

        buffer = new byte[5];
        
        // Only 4 bytes of the offset are sent, followed by a flag byte that is 1 to commit the
        // change to EEPROM.
        longCast = Utility.longToByteArray(offsetForUpLinkFreameCounter, 4);
        System.arraycopy(longCast, 0, buffer, 0, longCast.length);

        if(commitChangesToEeProm == true) {
            buffer[4] = 0x01;
        }

        resultSet = readFromDevice((byte) -27, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return (result);
    }

    /**
     * This method can be used to get the frame counter and timings of uplinks from a logger
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return LoraUplinkFrameInfos with informations od uplink frane counter
     */
    @Nullable
    public LoraUplinkFrameInfos getLoraUplinkFrameCounter(int loggerID) throws WrongFormatException, WrongCommandException,
            EmptyResultException, CommunicationException, WrongChecksumException{

        LoraUplinkFrameInfos result = null;
        byte [] resultSet, upLinkFrameSet, timeSet;
        long upLinkFrameCounter;
        boolean lastUpLinkFrameAsConfirmed;
        byte lastUpLinkDr;
        int rssiValue;
        Calendar calendar;

        resultSet = readFromDevice((byte) -26, loggerID);
        if(resultSet[indexData] == 85){
            // The reply needs 12 payload bytes: status, 4 counter bytes, a confirmed flag, the
            // data rate, rssi and 4 time bytes.
            checkResultLength(resultSet, indexData + 12);
            upLinkFrameSet = new byte[4];
            System.arraycopy(resultSet, indexData + 1, upLinkFrameSet, 0, upLinkFrameSet.length);

            lastUpLinkFrameAsConfirmed = resultSet[indexData + 5] == 0x01 ? true : false;
            lastUpLinkDr = resultSet[indexData + 6];
            rssiValue = resultSet[indexData + 7] & 0x00FF;
            timeSet = new byte[4];
            System.arraycopy(resultSet, indexData + 8, timeSet, 0, timeSet.length);

            calendar = Calendar.getInstance();
            calendar.setTime(Utility.getRealTimeInSecondsFrom2000(Utility.byteArrayToInt(timeSet)));

            upLinkFrameCounter = Utility.byteArrayToLong(upLinkFrameSet);

            result = new LoraUplinkFrameInfos(upLinkFrameCounter, lastUpLinkFrameAsConfirmed, lastUpLinkDr, rssiValue, calendar.getTimeInMillis());
        }

        return result;
    }

    /**
     * This method can be called to start a LoRa Sending test on in a connected LoRa logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     *
     * @return true if the operation was successful, otherwise false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public boolean startLoraSendingTest(int loggerID) throws WrongFormatException, WrongCommandException,
            EmptyResultException, CommunicationException, WrongChecksumException{

        byte[] resultSet, buffer;
        boolean result = false;

        buffer = new byte[1];
        buffer[0] = 0x33;

        resultSet = readFromDevice((byte) -25, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return result;
    }

    /**
     *This method can be called to fetch certain extended information from a logger
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     *
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return informatinen as array of ints over a Lora Logger
     */
    @Nullable
    public int[] getAdditionalSystemInfo(int loggerID) throws WrongFormatException, WrongCommandException,
            EmptyResultException, CommunicationException, WrongChecksumException{

        byte[] resultSet;
        int[] result = null;

        resultSet = readFromDevice((byte) -24, loggerID);
        if(resultSet[indexData] == 85){
            // Six values in 10 bytes, sized 1, 2, 2, 1, 2 and 2 bytes, with the 16-bit values read
            // big-endian.
            checkResultLength(resultSet, indexData + 11);
            result = new int[6];
            result[0] = (resultSet[indexData + 1] & 0x00FF);
            result[1] = ((resultSet[indexData + 2] & 0x00FF) << 8) | (resultSet[indexData + 3] & 0x00FF);
            result[2] = ((resultSet[indexData + 4] & 0x00FF) << 8) | (resultSet[indexData + 5] & 0x00FF);
            result[3] = (resultSet[indexData + 6] & 0x00FF);
            result[4] = ((resultSet[indexData + 7] & 0x00FF) << 8) | (resultSet[indexData + 8] & 0x00FF);
            result[5] = ((resultSet[indexData + 9] & 0x00FF) << 8) | (resultSet[indexData + 10] & 0x00FF);

        }

        return result;
    }

    /**
     * This method can be use to set a new logger ID to a connected logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param newLoggerID - New logger id as int value
     *
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return true on success, otherwise false
     */
    public boolean setNewHsLoggerID(int loggerID, int newLoggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet;
        boolean result = false;

        // The new ID is sent as 2 bytes.
        resultSet = readFromDevice((byte) -23, loggerID, Utility.intToByteArray(newLoggerID, 2));
        if(resultSet[indexData] == 85){
            result = true;
        }

        return (result);
    }

    /**
     * With this method it is possible to set the the permanently data sending state.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param stateFlag - TRANSMISSION_SENDING_STATE_ON, TRANSMISSION_SENDING_STATE_OFF or
     * a value from 1 to 1440.

     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return true if the operation was successful, false if it failed or the state flag is out of range
     */
    public boolean setSendingState(int loggerID, int stateFlag) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet, buffer;
        boolean result = true;

        buffer = new byte[2];
        // All three accepted cases send the same 16-bit big-endian value. For example, OFF sends
        // 0xFF 0xFF and 90 sends 0x00 0x5A. Any value other than ON, OFF or 1 to 1440 returns
        // false without contacting the logger.
        if(stateFlag == TRANSMISSION_SENDING_STATE_OFF){
            buffer[0] = (byte) ((stateFlag >> 8) & 0x00FF);
            buffer[1] = (byte) (stateFlag & 0x00FF);
        }
        else if(stateFlag == TRANSMISSION_SENDING_STATE_ON){
            buffer[0] = (byte) ((stateFlag >> 8) & 0x00FF);
            buffer[1] = (byte) (stateFlag & 0x00FF);
        }
        else if(stateFlag > 0 && stateFlag < 1441){
            buffer[0] = (byte) ((stateFlag >> 8) & 0x00FF);
            buffer[1] = (byte) (stateFlag & 0x00FF);
        }
        else{
            return false;
        }

        resultSet = readFromDevice((byte) -22, loggerID, buffer);
        if(resultSet[indexData] != 85){
            result = false;
        }

        return result;
    }

    /**
     * Reads the permanently data sending state of the logger.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     *
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return the sending state as 16 bit value, or -1 if the request was not confirmed
     */
    public int getSendingState(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet;
        // -1 cannot clash with a value that is read, which lies in 0 to 65535.
        int result = -1;

        resultSet = readFromDevice((byte) -21, loggerID);
        if(resultSet[indexData] == 85){
            result = ((resultSet[indexData + 1] & 0x00FF) << 8) | (resultSet[indexData + 2] & 0x00FF);
        }

        return result;
    }

    /**
     * This method is used to set the magnet on time. This time is supposed to determine how long the magnet is switched on.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param magnetOnTime - Value for time where magnet will be On, sent as one byte
     *
     * @return true if the operation was successful, otherwise false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public boolean setMeagnetOnTime(int loggerID, int magnetOnTime) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet, buffer;
        boolean result = false;

        buffer = new byte[1];
        buffer[0] = (byte) (magnetOnTime & 0x00FF);

        resultSet = readFromDevice((byte) -20, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return (result);
    }

    /**
     * This method is used to get the magnet on time. This time is supposed to determine how long the magnet is switched on.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return the magnet on time, or -1 if the request was not confirmed
     */
    public int getMagnetOnTime(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet;
        int result = -1;

        resultSet = readFromDevice((byte) -19, loggerID);
        if(resultSet[indexData] == 85){
            result = resultSet[indexData + 1] & 0x00FF;
        }

        return result;
    }

    /**
     * With this method it is possible to delete the data in a logger EEPROM
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param startAdress  Here the user have to index from which address he wants to start to delete data from the logger EEPROM
     * @param len - Specifies the length (how meny addresses after startAdress) to be deleted
     *
     * @return true if the operation was successful, otherwise false
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     */
    public boolean eraseEeProm(int loggerID, int startAdress, int len) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException{

        byte[] resultSet, buffer, blockBuffer;
        boolean result = false;

        // The range is clamped in this order. First the end is cut at 2047, then startAdress is
        // moved into 1 to 2047, where a start above 2047 means one address at 2047, and then len
        // is moved into 1 to 50. For example, 2040 and 20 give 2040 and 7, and 0 and 10 give 1 and
        // 10.
        if(startAdress + len> 2047){
            len = 2047 - startAdress;
        }

        if(startAdress > 2047){
            startAdress = 2047;
            len = 1;
        }
        else if(startAdress < 1){
            startAdress = 1;
        }

        blockBuffer = Utility.intToByteArray(startAdress, 2);
        buffer = new byte[4];
        // 0x67 marks erase here, where readEeProm sends 0x66.
        buffer[0] = 0x67;
        buffer[1] = blockBuffer[0];
        buffer[2] = blockBuffer[1];

        if(len > 50){
            len = 50;
        }
        else if(len < 1){
            len = 1;
        }

        buffer[3] = (byte) (len & 0xFF);

        resultSet = readFromDevice((byte) -16, loggerID, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return (result);
    }

    /**
     * By calling this method the user can get a byte array back holding the (backed up) data from a logger EEPROM.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param startAdress  At this point the user has to hand over the address from where to start to read data
     * @param len -The user has to specify the length of addresses starting from startAdress to be read
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return A byte full with the acquired information from EEPROM
     */
    @Nullable
    public byte[] readEeProm(int loggerID, int startAdress, int len) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException{

        byte[] result = null;
        byte[] resultSet, buffer, blockBuffer;

        // Same clamping as eraseEeProm. The result then holds the clamped length, so it can be
        // shorter than the len the caller asked for.
        if(startAdress + len> 2047){
            len = 2047 - startAdress;
        }

        if(startAdress > 2047){
            startAdress = 2047;
            len = 1;
        }
        else if(startAdress < 1){
            startAdress = 1;
        }

        blockBuffer = Utility.intToByteArray(startAdress, 2);
        buffer = new byte[4];
        buffer[0] = 0x66;
        buffer[1] = blockBuffer[0];
        buffer[2] = blockBuffer[1];

        if(len > 50){
            len = 50;
        }
        else if(len < 1){
            len = 1;
        }

        buffer[3] = (byte) (len & 0xFF);

        resultSet = readFromDevice((byte) -15, loggerID, buffer);
        if(resultSet[indexData] == 85){
            // The reply must hold the clamped len bytes after the status byte.
            checkResultLength(resultSet, indexData + 1 + len);
            result = new byte[len];
            System.arraycopy(resultSet, indexData + 1, result, 0, result.length);
        }

        return result;
    }

    /**
     * This method can be called to get the amount of log files on the microcontrollers flash and the maximum amount on the flash.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     *
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return return an integer array with 2 values:
     * 0 = count
     * 1 = max
     */
    @Nullable
    public int[] getLogFileInformation(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet;
        int[] result = null;

        resultSet = readFromDevice((byte) -14, loggerID);
        // There is no confirmation byte here: the first payload byte is the count itself. A result
        // is returned only while that byte reads 0 to 127 as a signed byte.
        if(resultSet[indexData] >= 0){
            result = new int[2];
            result[0] = resultSet[indexData];
            result[1] = resultSet[indexData + 1];
        }

        return result;
    }

    /**
     * In this method the user can get the content from a log file in the flash of a logger
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param fileNr  Here the user have to hand over from which file data should be fetched from
     *
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return Returns a instance of {@link LogFilePackage}
     */
    @Nullable
    public LogFilePackage getLogFilePackag(int loggerID, int fileNr) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet;
        byte[] buffer = new byte[1];
        byte[] dataContent;
        LogFilePackage result = null;

        // Only the low byte of fileNr is sent. The reply must echo it in its first payload byte,
        // otherwise null is returned.
        buffer[0] = (byte) (fileNr & 0x00FF);

        resultSet = readFromDevice((byte) -13, loggerID, buffer);
        if(resultSet[indexData] == buffer[0]){
            checkResultLength(resultSet, indexData + 51);
            dataContent = new byte[50];
            System.arraycopy(resultSet, indexData + 1, dataContent, 0, dataContent.length);

            // The 50 bytes are decoded with the platform default charset, as new String(byte[])
            // does.
            result = new LogFilePackage(buffer[0], new String(dataContent));
        }

        return result;
    }

    /**
     * This method can be called to fetch data found on a spesific address range in the programing flash.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @param flashAddress  Here the user have to handet over the address from where to read


     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     * @return byte array holding the data from flash found on a spesific address range
     */
    @Nullable
    public byte[] readFlash(int loggerID, int flashAddress) throws WrongFormatException, WrongCommandException,
            EmptyResultException, CommunicationException, WrongChecksumException{

        byte[] buffer2;
        byte[] buffer;
        byte[] result = null;

        // The address is sent in 3 bytes. The reply has no status byte, so the 50 bytes are copied
        // from indexData itself, and a reply of at least 62 bytes leaves room for them.
        buffer2 = Utility.intToByteArray(flashAddress, 3);
        buffer = readFromDevice((byte) -12, loggerID, buffer2);
        if(buffer.length >= 62){
            result = new byte[50];
            System.arraycopy(buffer, indexData, result, 0, result.length);
        }

        return result;
    }

    /**
     * By calling this method the users device date and time is overwritten and saved in the device EEPROM
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return Returns true on success, otherwise false
     */
    public boolean saveLoggerDateTimeInEeProm(int loggerID) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException{

        byte[] resultSet;
        boolean result = false;

        resultSet = readFromDevice((byte) -10, loggerID);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return result;
    }

    /**
     * This method can be used by the user to start the search for any RSSI signals from the logger with the passed ID.
     *
     * @param loggerID The ID of the logger which should be reached e.g. the
     * serial number.
     * @throws WrongFormatException If the command and/or the realated parameter is undefined.
     * @throws WrongCommandException If the created command is not related to this context.
     * @throws WrongChecksumException If the transmission error could not be detected by the checksum.
     * @throws EmptyResultException If the result is empty.
     * @throws CommunicationException If the device will not show up, a timeout happens.
     *
     * @return Returns true on success, otherwise false
     */
    public boolean startHsScanForRssi(int loggerID) throws WrongFormatException, WrongCommandException,
            EmptyResultException, WrongChecksumException, CommunicationException{

        byte[] resultSet, buffer;
        boolean result = false;

        buffer = new byte[1];
        // Only the low byte of loggerID is sent, and the frame is addressed to logger ID 0.
        // Command code -9 is also the one getRssiEventItemFromByteArray checks for.
        buffer[0] = (byte) (loggerID & 0x00FF);

        resultSet = readFromDevice((byte) -9, 0x00000000, buffer);
        if(resultSet[indexData] == 85){
            result = true;
        }

        return result;
    }
}
