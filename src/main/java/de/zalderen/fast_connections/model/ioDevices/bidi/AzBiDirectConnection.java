package de.zalderen.fast_connections.model.ioDevices.bidi;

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
import de.zalderen.fast_connections.model.ioDevices.InterfaceTransmissionPower;
import de.zalderen.fast_connections.model.ioDevices.InterfeceModemSpeeds;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.AcousticLogger;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.AzDayTimes;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.AzLoggerLevel;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.BidirectionalSettings;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.LevelDate;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.LoggerSystemInfo;
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;
import de.zalderen.fast_connections.model.ioDevices.hs.LoraDayTimes;
import de.zalderen.fast_connections.model.ioDevices.nm.DayTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This can establish a connection to a bidirectional io-device.
 */

public class AzBiDirectConnection extends FastDevicesConnection implements InterfeceModemSpeeds,InterfaceTransmissionPower {

    public static final int WAKE_UP_STATE_COMMUNICATION_TIME_OUT = 5;
    public static final int WAKE_UP_STATE_LOGGER_AWAKE = 3;
    public static final int WAKE_UP_STATE_LOGGER_IS_NO_AWAKABLE = 4;
    public static final int WAKE_UP_STATE_LOGGER_STATE_UNKNOWN = 2;
    public static final int WAKE_UP_STATE_USER_CANCELED = 0;

    /**
     * Every request is sent with 0x00 and 0x32 after the command byte, and an answer is accepted
     * only if checkResultSet matches the same command with 0x00 and 0x33. A failing check throws
     * CommunicationException carrying the addressed network number, and a null or empty read
     * throws EmptyResultException.
     */
    private static AzBiDirectConnection instance;
    private AzBiDirectConnection(){
    }

    /**
     * The single instance is created lazily, and the method is synchronized so concurrent first
     * calls get the same object. The request methods are not synchronized and all use the one
     * BluetoothConnection, so one write/read pair must finish before the next starts.
     */
    public static synchronized AzBiDirectConnection getInstance(){
        if(instance == null){
            instance = new AzBiDirectConnection();
        }
        return instance;
    }


    /**
     * Start index of the payload data inside a response buffer.
     */
    private static final int indexData = 11;

    /**
     * Used after the command "SearchForUnknownLogger" to get a searched logg from the logger firmware.
     * @param responsByte The byte buffer response from the adapter firmware to read a searched logger from a logger test measuring.
     * @return A AcousticLogger object which has been created after succesfull reading out from the response buffer
     * or null if the process failed because of wrong checksum or an exception.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     */
    @Nullable
    public synchronized AcousticLogger getSearchedLoggFromByteArray(byte[] responsByte) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException {
        // Null or empty input yields null without calling checkResultSet. A failed check also
        // yields null, while the exceptions thrown by checkResultSet propagate.
        if (responsByte!=null && responsByte.length>0){
            if (checkResultSet((byte)0x66, (byte)0x00, (byte)0x33, responsByte)){

                // decode the data buffer
                byte[] dataBuffer = new byte[responsByte.length - 11];
                // The copy starts at indexData itself, so the byte passed to the decoder as its
                // first argument is also dataBuffer[0].
                System.arraycopy(responsByte, indexData, dataBuffer, 0, dataBuffer.length);
                return AzRealTimeEventDecoder.decodeDataBuffer(responsByte[indexData], dataBuffer);

            } else {

                return null;

            }

        } else {

            return null;

        }
    }

    /**
     * This returns a TestMeaseringLevelEventItem or null.
     * @param responsByte
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     */
    public synchronized TestMeaseringLevelEventItem getTestMeaseringLevelEventItemFromByteArray(byte[] responsByte) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException {
        if (responsByte!=null && responsByte.length>0){
            if (checkResultSet((byte)0x71, (byte)0x00, (byte)0x33, responsByte)){

                // Bytes 11-12 are the level, byte 13 the percentage and bytes 14-15 the time. Each
                // two-byte field is placed into the last two positions of a zeroed four-byte array
                // before conversion.
                byte[] levelBytes = new byte[4];
                levelBytes[2] = responsByte[11];
                levelBytes[3] = responsByte[12];

                byte[] timeBytes = new byte[4];
                timeBytes[2] = responsByte[14];
                timeBytes[3] = responsByte[15];

                int level = Utility.byteArrayToInt(levelBytes);
                byte percent = responsByte[13];
                // The byte is signed, so the cap only affects raw values 100 to 127.
                if (percent > 99){
                    percent = 99;
                }
                int time = Utility.byteArrayToInt(timeBytes);

                return new TestMeaseringLevelEventItem(level, percent, time);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public synchronized WakeUpEventItem getWakeUpEventItemFromByteArray(byte[] responsByte) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException {
        if (responsByte!=null && responsByte.length>0){
            if (checkResultSet((byte)0x7e, (byte)0x00, (byte)0x33, responsByte)){
                // Only a first payload byte of 0x55 produces an item; byte 12 is passed on
                // unchanged.
                if (responsByte[11] == (byte)0x55){
                    return new WakeUpEventItem(responsByte[12]);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public synchronized FlashProgramEventItem getFlashProgramEventItemFromByteArray(byte[] responsByte) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException {
        // At least three bytes are needed before the check. Which payload form applies is decided
        // by the frame length alone.
        if (responsByte!=null && responsByte.length>2){
            if (checkResultSet((byte)0x83, (byte)0x00, (byte)0x33, responsByte)){

                // Frames longer than 15 bytes carry a value in byte 11 and a big-endian block
                // number in bytes 12-13, reported plus 5; for example, 0x00, 0x0A gives 15. The
                // high byte is read signed.
                if (responsByte.length>15){
                    int status = (responsByte[11] & 0xff);
                    int blockNumber = (responsByte[12] << 8) | (responsByte[13] & 0xff);
                    blockNumber+=5;
                    return new FlashProgramEventItem(status, blockNumber);
                } else {
                    // Shorter frames carry the block number in byte 11 and the status in byte 12;
                    // the status is the event type, passed first as in the other families.
                    int blockNumber = responsByte[11] & 0xff;
                    int status = responsByte[12] & 0xff;
                    return new FlashProgramEventItem(status, blockNumber);
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    public synchronized RssiEventItem getRssiEventItemFromByteArray(byte[] responsByte) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException {
        // Frames of 15 bytes or fewer yield null without a check.
        if (responsByte!=null && responsByte.length > 15){

            // Anything after the first 16 bytes is dropped before the check, so a frame followed
            // by trailing data is still accepted.
            if (responsByte.length > 16){
                byte[] tmp = new byte[16];
                System.arraycopy(responsByte, 0, tmp, 0, tmp.length);
                responsByte = tmp;
            }

            if (checkResultSet((byte)0xA3, (byte)0x00, (byte)0x33, responsByte)){
                // The RSSI is read unsigned and big-endian from bytes 11-12; the average is a
                // single unsigned byte at 13.
                int rssi = (responsByte[11] & 0xff) << 8;
                rssi |= responsByte[12] & 0xff;
                int averageRssi = responsByte[13] & 0xff;

                return new RssiEventItem(rssi, averageRssi);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Used to set the modem speed and transmission power at one single logger.
     * @param networkNumber The logger which should get the new settings.
     * @param selectedModemSpeed The modem speed setting, sent in byte 0.
     * @param powerDb The transmission power in Db, sent in byte 1.
     * @param speed1To200 The speed setting, sent in byte 2.
     * @return true if the logger answered ok, otherwise false
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean setModemSpeed(int networkNumber,
                              int selectedModemSpeed,
                              int powerDb,
                              int speed1To200) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] settingParameter = new byte[3];
        settingParameter[0] = (byte) (selectedModemSpeed & 0xff);
        settingParameter[1] = (byte) (powerDb & 0xff);
        settingParameter[2] = (byte) (speed1To200 & 0xff);



        // Each argument is reduced to its low byte.
        byte[] sendingBuffer = prepareSendingBuffer((byte)0x7c,(byte)0x00,(byte)0x32, networkNumber, settingParameter);
        BluetoothConnection.getInstance().write(sendingBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x7c, (byte)0x00, (byte)0x33, byteBuffer)){
                return (byteBuffer[indexData] == (byte) 0x55);
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {

            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to set the modem settings at the master logger with the network number 99.
     * @param modemSpeed The modem setting which is sent to the master.
     * @return true if the master answered ok, otherwise false
     */
    @Deprecated
    public boolean setModemSettingsOnMaster(int modemSpeed) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = new byte[1];
        sendingBuffer[0] = (byte) (modemSpeed & 0xff);
        // This is always addressed to network number 99.
        byte[] commandBuffer = prepareSendingBuffer((byte)0x7d,(byte)0x00,(byte)0x32, 99, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x7d, (byte)0x00, (byte)0x33, byteBuffer)){

                return (byteBuffer[indexData] == (byte) 0x55);

            } else {

                throw new CommunicationException(99);

            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to get all bidirectional settings from a logger to the hub.
     * @return{@code Object[0]} is the created BiDirectinalSettings object.
     * {@code Object[1]} is a byte with the knownLoggerTimeOutFactor for that logger.
     * {@code Object[2]} is an int with a time out in s for a unknown Logger test measuring.
     * or null if the logger did not answer ok.
     */
    public Object[] getBidirecSettingsFromLogger(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = prepareSendingBuffer((byte)0x6f,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendingBuffer);

        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x6f, (byte)0x00, (byte)0x33, responseBuffer)){

                if(responseBuffer[indexData] == (byte) 0x55){

                    int measurePeriodeInMinutesHigh = responseBuffer[indexData+1];
                    int measurePeriodeInMinutesLow = responseBuffer[indexData+2];
                    // Hours and minutes are read signed and folded back into minutes; for example,
                    // 2 and 15 give 135.
                    int measurePeriodeInMinutes = measurePeriodeInMinutesHigh * 60 + measurePeriodeInMinutesLow;
                    boolean loggerMasterMode = false;
                    if(responseBuffer[indexData+3] == 1){
                        loggerMasterMode = true;
                    }

                    boolean insideWalkByMode = false;
                    // Byte 4 carries the timeout factor in bits 0 to 6 and the walk-by flag in bit
                    // 7.
                    byte knownLoggerTimeOutFactor = (byte) (responseBuffer[indexData+4] & (byte) 0x7f);
                    if ((responseBuffer[indexData+4] & (byte) 0x80) == (byte) 0x80){
                        insideWalkByMode = true;
                    }
                    short knownLoggerTimeOutMin = (short) responseBuffer[indexData+5];

                    // Bytes 6 and 7 are an unsigned big-endian count; for example, 0x01, 0x2C
                    // gives 300.
                    int unknownLoggerTimeOutIntervall = ((responseBuffer[indexData+6] & 0xff) << 8) | (responseBuffer[indexData+7] & 0xff);

                    // The result array has three entries, and the settings object always gets 99
                    // for its last argument.
                    return new Object[]{new BidirectionalSettings(null, measurePeriodeInMinutes, loggerMasterMode, knownLoggerTimeOutMin, insideWalkByMode, null, 99), knownLoggerTimeOutFactor, unknownLoggerTimeOutIntervall};
                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to get all bidirectional settings from a logger to the hub.
     * @return{@code Object[0]} is the created BiDirectinalSettings object.
     * {@code Object[1]} is a byte with the knownLoggerTimeOutFactor for that logger.
     * {@code Object[2]} is an int with a time out in s for a unknown Logger test measuring.
     * {@code Object[3]} is not used.
     * or null if the logger did not answer ok.
     */
    public Object[] getBidirecSettingsFromLoggerV2(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = prepareSendingBuffer((byte)0x6f,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendingBuffer);

        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x6f, (byte)0x00, (byte)0x33, responseBuffer)){

                if(responseBuffer[indexData] == (byte) 0x55){



                    int measurePeriodeInMinutesHigh = responseBuffer[indexData+1];
                    int measurePeriodeInMinutesLow = responseBuffer[indexData+2];
                    int measurePeriodeInMinutes = measurePeriodeInMinutesHigh * 60+ measurePeriodeInMinutesLow;
                    boolean loggerMasterMode = false;
                    if(responseBuffer[indexData+3] == 1){
                        loggerMasterMode = true;
                    }

                    boolean insideWalkByMode = false;
                    // In this layout the walk-by flag and its timeout share byte 5, with the flag
                    // in bit 7, while byte 4 holds the whole factor. The mask keeps the timeout in
                    // 0..127.
                    byte insideWalkByModeTimeOut = (byte) (responseBuffer[indexData+5] & ~0x80);
                    if ((responseBuffer[indexData+5] & (byte) 0x80) == (byte) 0x80){
                        insideWalkByMode = true;
                    }
                    byte knownLoggerTimeOutFactor = responseBuffer[indexData+4];


                    int unknownLoggerTimeOutIntervall = ((responseBuffer[indexData+6] & 0xff) << 8) | (responseBuffer[indexData+7] & 0xff);

                    // Byte indexData+8 is read only by this variant and is handed to the settings
                    // object.
                    byte networkLocationHwId = responseBuffer[indexData+8];

                    // Four entries are allocated, but index 3 stays null.
                    Object[] result = new Object[4];
                    result[0] = new BidirectionalSettings(null, measurePeriodeInMinutes, loggerMasterMode, (short) insideWalkByModeTimeOut, insideWalkByMode, null, networkLocationHwId);
                    result[1] = knownLoggerTimeOutFactor;
                    result[2] = unknownLoggerTimeOutIntervall;
                    return result;

                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to set all bidirectional settings from the hub to a distinct logger.
     * @param measurePeriodeInMinutes The new measure period time in minutes.
     * @param loggerMasterMode if true master mode will be set on that logger, otherwise not.
     * @param otherUnknownLoggerTimeOut The new time out in min for the test measurement.
     * @param knownLoggerTimeOutMin The time out in min for the release processed in the logger.
     * @return "True" == new settings has been successfully transferred
     * "False" == new settings has not been successfully transferred
     */
    public boolean setBidirecSettingsOnLogger(int networkNumber,
                                              int measurePeriodeInMinutes,
                                              boolean loggerMasterMode,
                                              int otherUnknownLoggerTimeOut,
                                              short knownLoggerTimeOutMin,
                                              boolean insideWalkByMode) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] settingsParamter = new byte[7];
        // The period is split into whole hours and remaining minutes; for example, 135 minutes
        // gives 2 and 15. The split only round-trips below 128*60 = 7680 minutes, because the hour
        // byte is signed.
        settingsParamter[0] = (byte) (measurePeriodeInMinutes / 60);
        settingsParamter[1] = (byte) (measurePeriodeInMinutes - (settingsParamter[0] * 60));
        if (loggerMasterMode){
            settingsParamter[2] = (byte) 0x01;
        }
        settingsParamter[3] = (byte) (otherUnknownLoggerTimeOut & 0xff);
        settingsParamter[4] = (byte) knownLoggerTimeOutMin;
        // Bytes 5 and 6 are a fixed 0xff here; setBidirecSettingsOnLoggerSERVICE sends a value in
        // these bytes instead.
        settingsParamter[5] = (byte) 0xff;
        settingsParamter[6] = (byte) 0xff;
        if (insideWalkByMode){
            // In this variant the walk-by flag is bit 7 of byte 3, sharing that byte with the
            // test-measurement timeout. That timeout must therefore stay below 128 to remain
            // distinct from the flag.
            settingsParamter[3] = (byte)(settingsParamter[3] | (byte)0x80);
        }

        byte[] sendBuffer = prepareSendingBuffer((byte)0x6e,(byte)0x00,(byte)0x32, networkNumber, settingsParamter);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x6e, (byte)0x00, (byte)0x33, responseBuffer)){
                return (responseBuffer[indexData] == (byte)0x55);
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to set all bidirectional settings from the hub to a distinct logger.
     * @param measurePeriodeInMinutes The new measure period time in minutes.
     * @param loggerMasterMode if true master mode will be set on that logger, otherwise not.
     * @param otherUnknownLoggerTimeOut The new time out in min for the test measurement.
     * @param knownLoggerTimeOutMin The time out in min for the release processed in the logger.
     * @param networkLocationHwId the new network daterate id for the modem.
     * @return "True" == new settings has been successfully transferred
     * "False" == new settings has not been successfully transferred
     */
    public boolean setBidirecSettingsOnLogger(int networkNumber,
                                              int measurePeriodeInMinutes,
                                              boolean loggerMasterMode,
                                              int otherUnknownLoggerTimeOut,
                                              short knownLoggerTimeOutMin,
                                              boolean insideWalkByMode,
                                              int networkLocationHwId) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] settingsParamter = new byte[8];
        settingsParamter[0] = (byte) (measurePeriodeInMinutes / 60);
        settingsParamter[1] = (byte) (measurePeriodeInMinutes - (settingsParamter[0] * 60));
        if (loggerMasterMode){
            settingsParamter[2] = (byte) 0x01;
        }
        settingsParamter[3] = (byte) (otherUnknownLoggerTimeOut & 0xff);
        settingsParamter[4] = (byte) knownLoggerTimeOutMin;
        settingsParamter[5] = (byte) 0xff;
        settingsParamter[6] = (byte) 0xff;
        if (insideWalkByMode){
            // In the eight-byte variants, the walk-by flag is bit 7 of byte 4, next to the
            // known-logger timeout, which must then stay below 128.
            settingsParamter[4] = (byte)(settingsParamter[4] | (byte)0x80);
        }
        // Only the low 8 bits of networkLocationHwId are sent.
        settingsParamter[7] = (byte)networkLocationHwId;

        byte[] sendBuffer = prepareSendingBuffer((byte)0x6e,(byte)0x00,(byte)0x32, networkNumber, settingsParamter);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x6e, (byte)0x00, (byte)0x33, responseBuffer)){
                return (responseBuffer[indexData] == (byte)0x55);
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to set all bidirectional settings from the hub to a distinct logger.
     * @param logerTime The value which is sent in the bytes 5 and 6 of the settings.
     * @param measurePeriodeInMinutes The new measure period time in minutes.
     * @param loggerMasterMode if true master mode will be set on that logger, otherwise not.
     * @param otherUnknownLoggerTimeOut The new time out in min for the test measurement.
     * @param knownLoggerTimeOutMin The time out in min for the release processed in the logger.
     * @param networkLocationHwId the new network daterate id for the modem.
     * @return "True" == new settings has been successfully transferred
     * "False" == new settings has not been successfully transferred
     */
    public boolean setBidirecSettingsOnLoggerSERVICE(int networkNumber,
                                              int logerTime,
                                              int measurePeriodeInMinutes,
                                              boolean loggerMasterMode,
                                              int otherUnknownLoggerTimeOut,
                                              short knownLoggerTimeOutMin,
                                              boolean insideWalkByMode,
                                              int networkLocationHwId) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] settingsParamter = new byte[8];
        settingsParamter[0] = (byte) (measurePeriodeInMinutes / 60);
        settingsParamter[1] = (byte) (measurePeriodeInMinutes - (settingsParamter[0] * 60));
        if (loggerMasterMode){
            settingsParamter[2] = (byte) 0x01;
        }
        settingsParamter[3] = (byte) (otherUnknownLoggerTimeOut & 0xff);
        settingsParamter[4] = (byte) knownLoggerTimeOutMin;
        // logerTime goes big-endian into bytes 5 and 6; for example, 300 becomes 0x01, 0x2C.
        settingsParamter[5] = (byte)((logerTime >> 8) & 0xff);
        settingsParamter[6] = (byte)(logerTime & 0xff);
        if (insideWalkByMode){
            settingsParamter[4] = (byte)(settingsParamter[4] | (byte)0x80);
        }
        settingsParamter[7] = (byte)networkLocationHwId;

        byte[] sendBuffer = prepareSendingBuffer((byte)0x6e,(byte)0x00,(byte)0x32, networkNumber, settingsParamter);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x6e, (byte)0x00, (byte)0x33, responseBuffer)){
                return (responseBuffer[indexData] == (byte)0x55);
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to get all onlinetimes from the Logger for the distinct logger with networkNumber.
     * @return A AzDayTimes array which has been created after succesfull reading out from the response buffer
     * or null if the logger did not answer ok.
     */
    public AzDayTimes[] getOnlineTimes(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] sendBuffer = prepareSendingBuffer((byte)0x69,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x69, (byte)0x00, (byte)0x33, responseBuffer)){
                if( responseBuffer[indexData] == (byte) 0x55){
                    byte[] onTimeBuffer = new byte[8 *7];
                    System.arraycopy(responseBuffer, indexData+1, onTimeBuffer, 0, onTimeBuffer.length);

                    byte[] operatingModesBuffer = new byte[2 * 7];
                    // The operating-mode pairs follow the 56 time bytes that come after the status
                    // byte, so they start at indexData+1+56. Pair 0 belongs to day 7 and pair n to
                    // day n, matching the order of the time blocks.
                    System.arraycopy(responseBuffer, indexData+57, operatingModesBuffer, 0, operatingModesBuffer.length);
                    AzDayTimes[] defaultAzDayTimes = new AzDayTimes[7];

                    int index = 0;
                    // The response holds seven 8-byte blocks of on/off hour and minute pairs. The
                    // first block belongs to day 7 and is stored at array index 6; the following
                    // blocks fill indices 0 to 5 as days 1 to 6. The block at index 8 gives
                    // dayIndex 0 and day 1, and the block at 48 gives dayIndex 5 and day 6.
                    while (index < onTimeBuffer.length){

                        byte onHour1 = onTimeBuffer[index];
                        byte onMinute1 = onTimeBuffer[index+1];
                        byte offHour1 = onTimeBuffer[index+2];
                        byte offMinute1 =onTimeBuffer[index+3];
                        byte onHour2 = onTimeBuffer[index+4];
                        byte onMinute2 = onTimeBuffer[index+5];
                        byte offHour2 = onTimeBuffer[index+6];
                        byte offMinute2 =onTimeBuffer[index+7];

                        // Times are folded into minutes of the day, and a duration is the off time
                        // minus the on time. For example, on 06:30 and off 08:00 give start 390
                        // and duration 90. The bytes are read signed, so hours and minutes are
                        // expected below 128.
                        int onTimeStart1 = onHour1	* 60 + onMinute1;
                        int duration1 = offHour1 * 60 + offMinute1 - onTimeStart1;
                        int onTimeStart2 = onHour2 * 60 + onMinute2;
                        int duration2 = offHour2 * 60 + offMinute2 - onTimeStart2;

                        int operatingMode1 = 5;
                        int operatingMode2 = 5;

                        if (index == 0 ){
                            // A day counts as active only when the sum of both starts and both
                            // durations is positive. An all-zero block becomes an inactive entry
                            // with zero times.
                            if (onTimeStart1 + duration1 + onTimeStart2 + duration2 > 0){
                                operatingMode1 = operatingModesBuffer[0];
                                operatingMode2 = operatingModesBuffer[1];
                                defaultAzDayTimes[6] = new AzDayTimes(true, 7, onTimeStart1, duration1, onTimeStart2, duration2, operatingMode1,operatingMode2);
                            } else {
                                // An inactive day 7 gets the modes 5 and 5, while inactive days 1
                                // to 6 further down get 1 and 5.
                                defaultAzDayTimes[6] = new AzDayTimes(false, 7, 0, 0, 0, 0, 5,5);
                            }
                        } else {
                            int dayIndex = index / 8;
                            // In this branch index is at least 8, so the decrement always applies
                            // and dayIndex runs from 0 to 5.
                            if (index > 0){
                                dayIndex--;
                            }
                            int localDayOfTheWeek = dayIndex + 1;

                            operatingMode1 = operatingModesBuffer[localDayOfTheWeek * 2];
                            operatingMode2 = operatingModesBuffer[localDayOfTheWeek * 2 +1];


                            if (onTimeStart1 + duration1 + onTimeStart2 + duration2 >0){
                                defaultAzDayTimes[dayIndex] = new AzDayTimes(true, localDayOfTheWeek, onTimeStart1, duration1, onTimeStart2, duration2, operatingMode1,operatingMode2);
                            } else {
                                defaultAzDayTimes[dayIndex] = new AzDayTimes(false, localDayOfTheWeek, 0, 0, 0, 0, 1,5);
                            }
                        }
                        index+=8;
                    }
                    return defaultAzDayTimes;
                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to set the RS onlinetimes at the distinct logger with networkNumber.
     * @return true if the logger answered ok, otherwise false.
     */
    public boolean setOnlineTimesForRS(int networkNumber, DayTime[] dayTimes) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // Seven start pairs plus the shared duration byte make 15 parameter bytes.
        byte[] settingParameter = new byte[15];
        boolean globalReslut = false;
        int index = 0;

        // Each day uses a two-byte hour/minute start at i*2+2, so entries 0 to 5 fill bytes 2 to
        // 13 and entry 6 is moved to bytes 0 and 1. Byte 14 holds one duration that all days
        // share.
        for(int i=0; i< dayTimes.length; i++){

            index = (i*2) +2;

            if(i > 5){
                index = 0;
            }

            if( dayTimes[i] != null){
                int start = dayTimes[i].getTimeSlotOneStart();
                int startHour = start / 60;
                int startMinute = start - (startHour*60);

                settingParameter[index++] = (byte) (startHour & 0xff);
                settingParameter[index] = (byte) (startMinute & 0xff);

                // Byte 14 is overwritten by every later day that has a positive duration or is
                // null, so the last such entry in array order decides the value sent. If there is
                // no such entry, it stays 0.
                if( dayTimes[i].getTimeSlotOneDuration() > 0){
                    settingParameter[14] = (byte) (dayTimes[i].getTimeSlotOneDuration()& 0xff);
                }
            } else {
                settingParameter[index++] = (byte) 0x00;
                settingParameter[index] = (byte) 0x00;
                // A null day sends start 00:00 and sets the shared duration to 1, unless a later
                // day overwrites it.
                settingParameter[14] = (byte) 0x01;
            }
        }

        byte[] sendBuffer = prepareSendingBuffer((byte)0x6a,(byte)0x00,(byte)0x32, networkNumber, settingParameter);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){
            if (checkResultSet((byte)0x6a, (byte)0x00, (byte)0x33, responseBuffer)){
                if( responseBuffer[indexData] == (byte) 0x55){
                    globalReslut = true;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
        return globalReslut;
    }

    /**
     * Used to get the onlinetimes and the OperatingMode from the Logger for the distinct logger with networkNumber.
     * @return A DayTime array which has been created after succesfull reading out from the response buffer
     * or null if the logger did not answer ok.
     */
    public DayTime[] getOnlineTimesForRS_V2(int networkNumber) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] sendBuffer = prepareSendingBuffer((byte)0x6b,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x6b, (byte)0x00, (byte)0x33, responseBuffer)){
                if( responseBuffer[indexData] == (byte) 0x55){

                    // Response bytes 12 to 25 hold seven hour/minute pairs right after the status
                    // byte. Byte 26 holds one operating mode that is applied to every day.
                    byte operatingModeOne = responseBuffer[15+11];
                    DayTime[] dayTimes = new DayTime[7];

                    for(int i=0; i< dayTimes.length; i++){

                        int first = (i * 2) + 12;
                        // A signed hour byte times 60 plus the minute byte; for example, 0x07 and
                        // 0x1E give 450.
                        int localIndex = responseBuffer[first++] * 60 + responseBuffer[first];

                        // The first pair is day 7 and is stored last; pair i for i of 1 or more
                        // becomes day i at index i-1.
                        if (i == 0){
                            dayTimes[6] = new DayTime(7,localIndex, operatingModeOne);
                        } else {
                            dayTimes[i - 1] = new DayTime(i,localIndex, operatingModeOne);
                        }
                    }

                    return dayTimes;
                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    public DayTime[] getOnlineTimesForRS_V1(int networkNumber) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] sendBuffer = prepareSendingBuffer((byte)0x6b,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x6b, (byte)0x00, (byte)0x33, responseBuffer)){
                if( responseBuffer[indexData] == (byte) 0x55){
                    byte[] onTimeBuffer = new byte[2 * 7];

                    int dataCount = 11;
                    // The copy starts at i = 1, so onTimeBuffer[0] stays zero and byte i comes
                    // from response offset 11+i. The pairs therefore cover offsets 12 to 24, and
                    // the first pair's hour is always read as 0.
                    for(int i=1; i< onTimeBuffer.length; i++){
                        onTimeBuffer[i] = responseBuffer[i+dataCount];
                    }

                    // This variant reads the operating mode from offset 25, one byte before the
                    // position used by getOnlineTimesForRS_V2.
                    byte operatingModeOne = responseBuffer[15+10];

                    DayTime[] dayTimes = new DayTime[7];

                    for(int i=0; i< dayTimes.length; i++){

                        int first = (i * 2);
                        int localIndex = onTimeBuffer[first] * 60 + onTimeBuffer[first+1];

                        if (i == 0){
                            dayTimes[6] = new DayTime(7,localIndex, operatingModeOne);
                        } else {
                            dayTimes[i - 1] = new DayTime(i,localIndex, operatingModeOne);
                        }
                    }

                    return dayTimes;
                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to set the onlinetimes at the logger.
     * @param dayTimes The byte array to the setting storage inside the logger.
     * @return "True" == Set successfully, otherwise false.
     */
    public boolean setOnlineTimes(int networkNumber, AzDayTimes[] dayTimes) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // Seven blocks of 8 time bytes plus seven pairs of mode bytes give 70 parameter bytes.
        byte[] settingParameter = new byte[7*8+14];
        boolean globalReslut = false;
        int index = 0;
        // Each day gets an 8-byte block at i*8+8, so entries 0 to 5 land at 8, 16, ... 48. The
        // seventh entry (i = 6, offset 56) exceeds 48 and is moved to offset 0, which matches
        // getOnlineTimes, where the first block is day 7.
        for(int i=0; i<dayTimes.length; i++){
            index = (i*8) +8;
            if(index>48){
                index = 0;
            }
            if( dayTimes[i] != null){
                int dayTimeOneOn = dayTimes[i].getOnTimeOneON();
                // Off times are sent as absolute minutes of the day. For example, on 390 with
                // duration 90 sends 06:30 and 08:00.
                int dayTimeOneOff = dayTimes[i].getOnTimeOneDuration() + dayTimeOneOn;
                int dayTimeTwoOn = dayTimes[i].getOnTimeTwoON();
                int dayTimeTwoOff = dayTimes[i].getOnTimeTwoDuration() + dayTimeTwoOn;

                if(dayTimes[i].isActiveFlag()){
                    settingParameter[index] = (byte) (dayTimeOneOn / 60);
                    // The minute byte is computed from the hour byte already written, so the split
                    // only holds while the hour fits into a signed byte; minutes of a single day
                    // stay well inside that.
                    settingParameter[index+1] = (byte) (dayTimeOneOn -(settingParameter[index]*60));

                    settingParameter[index+2] = (byte) (dayTimeOneOff / 60);
                    settingParameter[index+3] = (byte) (dayTimeOneOff -(settingParameter[index+2]*60));

                    settingParameter[index+4] = (byte) (dayTimeTwoOn / 60);
                    settingParameter[index+5] = (byte) (dayTimeTwoOn -(settingParameter[index+4]*60));

                    settingParameter[index+6] = (byte) (dayTimeTwoOff / 60);
                    settingParameter[index+6+1] = (byte) (dayTimeTwoOff -(settingParameter[index+6]*60));
                } else {
                    settingParameter[index] = (byte) 0x00;
                    settingParameter[index+1] = (byte) 0x00;

                    settingParameter[index+2] = (byte) 0x00;
                    settingParameter[index+3] = (byte) 0x00;

                    settingParameter[index+4] = (byte) 0x00;
                    settingParameter[index+5] = (byte) 0x00;

                    settingParameter[index+6] = (byte) 0x00;
                    settingParameter[index+6+1] = (byte) 0x00;
                }
            } else {
                settingParameter[index] = (byte) 0x00;
                settingParameter[index+1] = (byte) 0x00;

                settingParameter[index+2] = (byte) 0x00;
                settingParameter[index+3] = (byte) 0x00;

                settingParameter[index+4] = (byte) 0x00;
                settingParameter[index+5] = (byte) 0x00;

                settingParameter[index+6] = (byte) 0x00;
                settingParameter[index+6+1] = (byte) 0x00;
            }
        }

        // The 14 operating-mode bytes follow the 56 time bytes, and pair i goes to 58+i*2. Entry 6
        // (offset 70) is moved to 56, again putting day 7 first. Null entries leave their pair at
        // zero.
        for(int i=0; i<dayTimes.length; i++){

            index = 56 + (i*2) +2;

            if(index>68){
                index = 56;
            }

            if( dayTimes[i] != null){
                settingParameter[index++] =(byte) dayTimes[i].getOperatingModeOne();
                settingParameter[index] = (byte) dayTimes[i].getOperatingModeTwo();
            }
        }

        byte[] sendBuffer = prepareSendingBuffer((byte)0x68,(byte)0x00,(byte)0x32, networkNumber, settingParameter);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){
            if (checkResultSet((byte)0x68, (byte)0x00, (byte)0x33, responseBuffer)){
                if( responseBuffer[indexData] == (byte) 0x55){
                    globalReslut = true;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
        return globalReslut;
    }

    /**
     * Used to get the systemTime from the distinct logger.
     * @return A GregorianCalendar instance with the time of the logger.
     */
    public Calendar getLoggerTime(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] sendBuffer = prepareSendingBuffer((byte)0x6d,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendBuffer);

        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x6d, (byte)0x00, (byte)0x33, responseBuffer)){

                // There is no status check here. The four bytes after indexData are taken as
                // seconds since 2000, whatever byte indexData holds.
                byte[] timeInSeconds = new byte[4];
                System.arraycopy(responseBuffer, indexData+1, timeInSeconds, 0, timeInSeconds.length);
                int ramTimeInSeconds = Utility.byteArrayToInt(timeInSeconds);

                Date date = Utility.getRealTimeInSecondsFrom2000(ramTimeInSeconds);
                Calendar gregorianCalendar = GregorianCalendar.getInstance();
                gregorianCalendar.setTime(date);
                return gregorianCalendar;

            } else {

                throw new CommunicationException(networkNumber);

            }
        } else {

            throw new EmptyResultException("The received result set was empty!");

        }

    }

    /**
     * Used to set the systemTime for the distinct logger with networkNumber.
     * @param timeInSeconds The target time which should be set (seconds since 2000.01.01).
     * @param shortFormat If true only the time and the level are sent, otherwise also the value 99.
     * @return True if the new time was set correctly, otherwise false
     */
    public boolean setLoggerTime(int networkNumber, int timeInSeconds, int levelInDb, boolean shortFormat) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // This relies on intToByteArray(int) giving four bytes; a longer array would not fit
        // before byte 4, and arraycopy would throw.
        byte[] timeArray = Utility.intToByteArray(timeInSeconds);
        byte[] sendingBuffer;

        // The long format appends a fixed 99 in byte 5; the short format stops after the level in
        // byte 4.
        if (shortFormat){
            sendingBuffer = new byte[5];
            System.arraycopy(timeArray, 0, sendingBuffer, 0, timeArray.length);
            sendingBuffer[4] = (byte)(levelInDb & 0xff);
        } else {
            sendingBuffer = new byte[6];
            System.arraycopy(timeArray, 0, sendingBuffer, 0, timeArray.length);
            sendingBuffer[4] = (byte)(levelInDb & 0xff);
            sendingBuffer[5] = (byte)99;
        }
        byte[] sendBuffer = prepareSendingBuffer((byte)0x6c,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x6c, (byte)0x00, (byte)0x33, responseBuffer)){

                // For this command, both 0x55 and 0x66 count as success.
                return (responseBuffer[indexData] == (byte) 0x55) || (responseBuffer[indexData] == (byte) 0x66);

            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }

    }

    /**
     * Used to set the systemTime for the distinct logger with networkNumber.
     * @param timeInSeconds The target time which should be set (seconds since 2000.01.01).
     * @param levelInDb The new transition threshold for a possible transist walking.
     * @param setInsideWalkByMode If true the inside walk by mode flag will be sent.
     * @return True if the new time was set correctly, otherwise false
     */
    public boolean setLoggerTimeV2(int networkNumber, int timeInSeconds, int levelInDb, boolean setInsideWalkByMode) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] timeArray = Utility.intToByteArray(timeInSeconds);
        byte[] sendingBuffer = new byte[6];

        System.arraycopy(timeArray, 0, sendingBuffer, 0, timeArray.length);
        sendingBuffer[4] = (byte)(levelInDb & 0xff);
        // Byte 5 is 1 when the walk-by flag is set and 0 otherwise. This goes out under the same
        // command byte 0x6c as setLoggerTime.
        if (setInsideWalkByMode){
            sendingBuffer[5] = (byte)1;
        }

        byte[] sendBuffer = prepareSendingBuffer((byte)0x6c,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x6c, (byte)0x00, (byte)0x33, responseBuffer)){

                return (responseBuffer[indexData] == (byte) 0x55) || (responseBuffer[indexData] == (byte) 0x66);

            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }

    }

    /**
     * Used to activate the piezo inside the distinct logger.
     * @param vibrationValue The value which is sent to the logger.
     * @return "True" == Vibrationtask could be started
     * "False" == Vibrationtask could not be started
     */
    public boolean activatePiezo(int networkNumber, int vibrationValue) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = new byte[1];
        // Only the low byte of the value is sent.
        sendingBuffer[0] = (byte) (vibrationValue & 0xff);
        byte[] commandBuffer = prepareSendingBuffer((byte)0x73,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x73, (byte)0x00, (byte)0x33, byteBuffer)){

                return (byteBuffer[indexData] == (byte) 0x55);

            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     *
     * @param networkNumber
     * @param newNetworkNumber
     * The value which is sent as two bytes to the logger.
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean setNewNetworkNumber(int networkNumber, int  newNetworkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        // The two bytes come from intToByteArray(..., 2), while networkNumber only addresses the
        // logger.
        byte[] sendingBuffer = Utility.intToByteArray(newNetworkNumber, 2);

        byte[] commandBuffer = prepareSendingBuffer((byte)0x76,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x76, (byte)0x00, (byte)0x33, byteBuffer)){

                return (byteBuffer[indexData] == (byte) 0x55);

            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }


    }

    /**
     * Used to get the stored old level entries from the distinct logger.
     * @return An arraylist of AzLoggerLevel or null if the logger did not answer ok
     */
    public ArrayList<AzLoggerLevel> getStoredOldLevel(int networkNumber, int modemDataRateHwId) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] sendingBuffer = Utility.intToByteArray(modemDataRateHwId, 2);

        byte[] commandBuffer = prepareSendingBuffer((byte)0x77,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x77, (byte)0x00, (byte)0x33, byteBuffer)){
                if (byteBuffer[indexData] == (byte)0x55){
                    ArrayList<AzLoggerLevel> petLevel = new ArrayList<AzLoggerLevel>(6);
                    byte[] bufferArray = new byte[35];
                    System.arraycopy(byteBuffer, 12, bufferArray, 0, bufferArray.length);
                    // every entry takes 6 bytes
                    for(int i=0;i<bufferArray.length;i+=6){
                        // The 35 bytes copied from offset 12 hold six 6-byte entries at 0, 6, ...
                        // 30; the last entry's byte 4 is at 34, the final copied byte. Only entry
                        // offsets 1, 2 and 4 are used, read signed, and each entry gets a new
                        // LevelDate.
                        short agentCount = (short) bufferArray[i+1];
                        short overallCount = (short) bufferArray[i+2];
                        byte serviceRate = bufferArray[i+4];
                        LevelDate levelDate = new LevelDate();
                        petLevel.add(new AzLoggerLevel(agentCount, overallCount, levelDate, serviceRate));
                    }
                    return petLevel;

                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }

    }

    /**
     * Used to get displayable system informations from the distinct logger with networkNumber.
     * @return LoggerSystemInfo object or null, if the logger did not answer ok
     */
    public LoggerSystemInfo getSystemInfo(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // This uses the same command byte 0x6d as getLoggerTime. Unlike that method, it requires
        // the status byte 0x55 and reads the fields at indexData+6 to +14.
        byte[] sendingBuffer = prepareSendingBuffer((byte)0x6d,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendingBuffer);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x6d, (byte)0x00, (byte)0x33, byteBuffer)){

                if(byteBuffer[indexData] == (byte) 0x55){

                    int version = (byteBuffer[indexData+8] & 0xff) <<8;
                    version |= byteBuffer[indexData+9] & 0xff;
                    int loggerdID = (byteBuffer[indexData+10] & 0xff) <<8;
                    loggerdID |= byteBuffer[indexData+11] & 0xff;
                    // The battery value is read unsigned and big-endian from bytes 6 and 7 after
                    // indexData. It is kept as a float for the scaling and truncated to int on
                    // return.
                    float batteryVoltage = ((byteBuffer[indexData+6] & 0xff) <<8) | (byteBuffer[indexData+7] & 0xff);
                    // the mapped logger id decides about the voltage factor
                    int helper = loggerdID;
                    // IDs from 50000 up are lowered by 40000, and IDs from 30701 up by 20000,
                    // before the comparison below. An ID of 50100 maps to 10100 and then to 10606.
                    if (loggerdID >= 50000){
                        helper = helper - 40000;
                        if (helper == 10100){
                            helper = 10606;
                        }
                    } else if (loggerdID >= 30701){
                        helper = helper - 20000;
                    }

                    // Mapped values below 10701 get the 0.9 factor. For example, ID 50500 maps to
                    // 10500 and a raw 3000 becomes 2700, while ID 30800 maps to 10800 and is not
                    // scaled. ID 30700 is neither mapped nor scaled.
                    if (helper < 10701){
                        batteryVoltage = batteryVoltage * (float)0.9;
                    }
                    byte batteryCapacity = byteBuffer[indexData+13];
                    // Any value other than 0x01 in byte indexData+14 is passed on as true.
                    boolean acuEmpty = byteBuffer[indexData+14] != (byte) 0x01;

                    long timeStamp = System.currentTimeMillis();

                    return new LoggerSystemInfo(loggerdID, version, (int)batteryVoltage, byteBuffer[indexData + 12], batteryCapacity,acuEmpty, timeStamp);

                } else {

                    return null;

                }

            } else {

                throw new CommunicationException(networkNumber);

            }


        } else {

            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to set the calibration value at the distinct Logger for the network address networkNumber.
     * @return true if the logger answered ok, otherwise false
     */
    public boolean setCalibrationValue(int networkNumber, int calibrationValue) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = new byte[1];
        // Only the low byte of the value is sent.
        sendingBuffer[0] = (byte) (calibrationValue & 0xff);
        byte[] commandBuffer = prepareSendingBuffer((byte)0x81,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x81, (byte)0x00, (byte)0x33, byteBuffer)){

                return (byteBuffer[indexData] == (byte) 0x55);

            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {
            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to get the a low and a high values from the distinct Logger for the network address networkNumber.
     * @return A byte array with 4 bytes, null if the logger did not answer ok
     */
    public byte[] getALowAndAHigh(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] commandBuffer = prepareSendingBuffer((byte)0x82,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(commandBuffer);

        byte byteBuffer[] = BluetoothConnection.getInstance().read();
        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x82, (byte)0x00, (byte)0x33, byteBuffer)){
                if(byteBuffer[indexData] == (byte) 0x55){
                    // The four raw bytes after the status byte are returned without conversion.
                    return new byte[]{byteBuffer[indexData+1],byteBuffer[indexData+2],byteBuffer[indexData+3],byteBuffer[indexData+4]};
                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }


        } else {
            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to start a logger wake up.
     * @param wakeUpTime The value which is sent as two bytes.
     * @param wakeUpMode The value which is sent as one byte.
     * @return true if the logger answered ok and with the state 1, otherwise false
     */
    public boolean startLoggerWackup(int networkNumber, int wakeUpTime, int wakeUpMode) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] sendingBuffer = new byte[3];
        sendingBuffer[0] = (byte) ((wakeUpTime >> 8) & 0xff);
        sendingBuffer[1] = (byte) (wakeUpTime & 0xff);
        sendingBuffer[2] = (byte) (wakeUpMode & 0xff);
        byte[] commandBuffer = prepareSendingBuffer((byte)0x7e,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte byteBuffer[] = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x7e, (byte)0x00, (byte)0x33, byteBuffer)){
                // Success needs both status 0x55 and 0x01 in the following byte.
                return byteBuffer[indexData] == (byte) 0x55 && byteBuffer[indexData+1] == (byte) 0x01;
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {
            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to stop a logger wake up.
     * @return true if the adapter answered with 0x56, otherwise false
     */
    public boolean stopLoggerWakeup(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] commandBuffer = prepareSendingBuffer((byte)0x7f,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte byteBuffer[] = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x7f, (byte)0x00, (byte)0x33, byteBuffer)){
                // For this command, 0x56 rather than 0x55 counts as success;
                // stopSearcheForUnknownLogger uses the same rule.
                return byteBuffer[indexData] == (byte) 0x56;
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {
            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to start a test measuring at the Logger for the network address  networkNumber.
     * @param modeOperating The modeOperating which should be set for the measurement.
     * @param levelInDbOrProcent The level which should be used for the measurement.
     * @return true == process started. If the logger answer is not valid the method will throw a CommunicationException
     */
    public boolean startTestMeasuring(int networkNumber, int modeOperating, short levelInDbOrProcent) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] sendingBuffer = new byte[4];
        // Bytes 0 and 1 are a fixed prefix, and the level is truncated to one byte.
        sendingBuffer[0] = (byte) 0x33;
        sendingBuffer[1] = (byte) 0xCC;
        sendingBuffer[2] = (byte) (modeOperating & 0xff);
        sendingBuffer[3] = (byte) levelInDbOrProcent;
        byte[] commandBuffer = prepareSendingBuffer((byte)0x70,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x70, (byte)0x00, (byte)0x33, byteBuffer)){

                return (byteBuffer[indexData] == (byte) 0x55);

            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {
            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to stop a test measuring at the Logger for the network address  networkNumber.
     * If the first answer is not valid, a second answer is read with a short time out.
     * @return true if the logger answered ok. If also the second answer is not valid the method will throw a CommunicationException
     */
    public boolean stopTestMeasuring(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] commandBuffer = prepareSendingBuffer((byte)0x72,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte byteBuffer[] = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x72, (byte)0x00, (byte)0x33, byteBuffer)){
                return byteBuffer[indexData] == (byte) 0x55;
            } else {
                // When the first answer fails the check, one more answer is read with a 1.5 s
                // timeout, and the timeout is then set to the fixed 10 s. An exception from
                // checkResultSet skips this second read.
                BluetoothConnection.getInstance().setConnectionTimeOut(1500);

                byteBuffer = BluetoothConnection.getInstance().read();
                BluetoothConnection.getInstance().setConnectionTimeOut(10000);
                // An empty second answer throws CommunicationException rather than
                // EmptyResultException.
                if (byteBuffer!=null && byteBuffer.length>0){
                    if (checkResultSet((byte)0x72, (byte)0x00, (byte)0x33, byteBuffer)){
                        return byteBuffer[indexData] == (byte) 0x55;
                    } else {
                        throw new CommunicationException(networkNumber);
                    }
                } else {
                    throw new CommunicationException(networkNumber);
                }
            }

        } else {
            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to start a scan for unknown loggers which are able to communicate
     * with the hub.
     * @param waitTimeInSec The wait time in seconds which the logger firmware should wait for another test measurement.
     * @return true == process started. If the answer is not valid the method will throw a CommunicationException
     */
    public boolean searcheForUnknownLogger(int waitTimeInSec) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = new byte[1];
        // The wait time is truncated to one byte, and the search is addressed to network number 0.
        sendingBuffer[0] = (byte) waitTimeInSec;
        byte[] commandBuffer = prepareSendingBuffer((byte)0x66,(byte)0x00,(byte)0x32, 0x0000, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x66, (byte)0x00, (byte)0x33, byteBuffer)){

                return (byteBuffer[indexData] == (byte) 0x55);

            } else {

                throw new CommunicationException(0x0000);

            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to stop a scan for unknown loggers which are able to communicate
     * with the hub.
     * @return true == process stopped. If the answer is not valid the method will throw a CommunicationException
     */
    public boolean stopSearcheForUnknownLogger() throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] commandBuffer = prepareSendingBuffer((byte)0x67,(byte)0x00,(byte)0x32, 0x0000);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x67, (byte)0x00, (byte)0x33, byteBuffer)){

                return (byteBuffer[indexData] == (byte) 0x56);

            } else {

                throw new CommunicationException(0x0000);

            }
        } else {

            throw new EmptyResultException("The received result set was empty!");

        }
    }

    public int[] getLogFileInformation(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer1 = prepareSendingBuffer((byte)0x74,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendingBuffer1);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x74, (byte)0x00, (byte)0x33, byteBuffer)){

                // The status byte is compared signed, so any value from 0 to 127 is accepted. It
                // is returned together with the next byte, both widened signed.
                if (byteBuffer[indexData] >= (byte) 0x00){
                    int[] drawerArray = {byteBuffer[indexData],byteBuffer[indexData+1]};
                    return drawerArray;
                }else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }

    }

    /**
     * Used to get the AzLog file data name or to initialize the getting process by sending index 0x00.
     * @param index The index of the package, first use 0x00 afterward counting up by 1.
     * @return A LogFilePackage object or null if the answered index is not the sent one.
     */
    public LogFilePackage getLogFilePackag(int networkNumber, int index) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // The index is truncated to one byte, and the echo is compared against that byte, so
        // indices 0 and 256 request the same package.
        byte[] sendingBuffer = {(byte) index};
        byte[] sendingBuffer1 = prepareSendingBuffer((byte)0x75,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(sendingBuffer1);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x75, (byte)0x00, (byte)0x33, byteBuffer)){

                if (byteBuffer[indexData] == sendingBuffer[0]){
                    byte[] tmpByteBuffer = new byte[50];
                    System.arraycopy(byteBuffer, indexData+1, tmpByteBuffer, 0, tmpByteBuffer.length);

                    // The 50 bytes after the echo are decoded with the platform default charset,
                    // so any unused zero bytes stay in the string.
                    return new LogFilePackage(sendingBuffer[0], new String(tmpByteBuffer));

                } else {
                    return null;
                }

            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Maximum volume of sound file created by a logger.
     * @param networkNumber The logger number which is used to setup a connection with it.
     * @return volume
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public float getSoundFileAmplification(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] sendingBuffer1 = prepareSendingBuffer((byte)0x78,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendingBuffer1);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x78, (byte)0x00, (byte)0x33, byteBuffer)){
                int newVolume = (byteBuffer[indexData] & 0xff) <<8;
                newVolume |= byteBuffer[indexData+1] & 0xff;
                // The unsigned 16-bit value is scaled into 0..1; for example, 0x8000 gives about
                // 0.5. No status byte is checked.
                float volumeFactor = newVolume / 65535.0F;
                return volumeFactor;
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {
            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to get the sound file data from the adapter for a distinct logger.
     * @param packageNumber The start package number, first use 0x0000 afterward counting up by +1.
     * @param numberOfPackages The number of packages with sound file data.
     * @param samplingRateInHz The samplingRate for the record.
     * @return A SoundFilePackage object array.
     */
    public SoundFilePackage[] getSoundFilePackages(int networkNumber, int packageNumber, int numberOfPackages, int samplingRateInHz) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = new byte[4];
        // The start package number goes big-endian into bytes 0 and 1 and the count into byte 2.
        // Byte 3 holds the sampling rate code: 2000 Hz gives 1, 1000 Hz gives 2, and any other
        // rate leaves 0.
        sendingBuffer[1] = (byte) (packageNumber & 0xff);
        sendingBuffer[0] = (byte) ((packageNumber >> 8) & 0xff);

        sendingBuffer[2] = (byte) (numberOfPackages & 0xff);
        if (samplingRateInHz == 2000){
            sendingBuffer[3] = (byte) 0x01;
        } else if (samplingRateInHz == 1000){
            sendingBuffer[3] = (byte) 0x02;
        }

        byte[] commandBuffer = prepareSendingBuffer((byte)0x7b,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x7b, (byte)0x00, (byte)0x33, byteBuffer)){
                int number = (byteBuffer[indexData] & 0xff) <<8;
                number |= byteBuffer[indexData+1] & 0xff;

                // The echoed start number must match the requested one; a mismatch is reported as
                // WrongFormatException, not as a communication error.
                if(number == packageNumber){

                    SoundFilePackage[] soundFilePackages = new SoundFilePackage[numberOfPackages];
                    int byteBufferLength = 56;

                    for(int i = 0; i < soundFilePackages.length; i++){
                        byte[] tmpByteBuffer = new byte[byteBufferLength];
                        // Packages are 56 bytes each and follow the two echo bytes. For example,
                        // package index 2 starts at offset 13+112 = 125.
                        System.arraycopy(byteBuffer, i*byteBufferLength + 13, tmpByteBuffer, 0, tmpByteBuffer.length);
                        soundFilePackages[i] = new SoundFilePackage(packageNumber + i, tmpByteBuffer, true);
                    }

                    return soundFilePackages;
                } else {
                    throw new WrongFormatException("The received package number is not the same like the sended number!");
                }

            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }

    }


    /**
     * Used to get the sound file data from the adapter for a distinct logger.
     * @param packageNumber The start package number between 0 and 21.
     * @param numberOfPackages The number of packages with sound file data.
     * @param samplingRateInHz The samplingRate for the record.
     * @return A SoundFilePackage object array.
     */
    public SoundFilePackage[] getSoundFilePackagesV2(int networkNumber, int packageNumber, int numberOfPackages, int samplingRateInHz) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // The start package number is clamped to 0..21 before it is sent. The echo check and the
        // numbering of the returned packages therefore use the clamped value.
        if(packageNumber < 0){
            packageNumber = 0;
        } else if(packageNumber >21){
            packageNumber = 21;
        }
        byte[] sendingBuffer = new byte[3];

        sendingBuffer[0] = (byte) (packageNumber & 0xff);
        sendingBuffer[1] = (byte) (numberOfPackages & 0xff);

        if (samplingRateInHz == 2000){
            sendingBuffer[2] = (byte) 0x01;
        } else if (samplingRateInHz == 1000){
            sendingBuffer[2] = (byte) 0x02;
        }

        byte[] commandBuffer = prepareSendingBuffer((byte)0x9f,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        // Responses not longer than numberOfPackages*1040 bytes are reported as
        // EmptyResultException, even if they carry a frame.
        if (byteBuffer!=null && byteBuffer.length > numberOfPackages * 52 * 20){
            if (checkResultSet((byte)0x9f, (byte)0x00, (byte)0x33, byteBuffer)){
                int number = byteBuffer[indexData] & 0xff;

                if(number == packageNumber){

                    SoundFilePackage[] soundFilePackages = new SoundFilePackage[numberOfPackages];
                    // Each package is 52*20 = 1040 bytes.
                    int byteBufferLength = 52 * 20;

                    for(int i = 0; i < soundFilePackages.length; i++){
                        byte[] tmpByteBuffer = new byte[byteBufferLength];
                        // Packages follow the one-byte echo at indexData, so package 0 starts at
                        // 12 and package 1 at 1052.
                        System.arraycopy(byteBuffer, i*byteBufferLength + 12, tmpByteBuffer, 0, tmpByteBuffer.length);
                        soundFilePackages[i] = new SoundFilePackage(packageNumber + i, tmpByteBuffer, true);
                    }

                    return soundFilePackages;
                } else {
                    throw new WrongFormatException("The received package number is not the same like the sended number!");
                }

            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }

    }

    /**
     * Used to start a soundfile recording process for the logger defined as networkNumber.
     * @return true = Soundfile created, false = Soundfile cannot be created
     */
    public boolean createSoundFile(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] commandBuffer = prepareSendingBuffer((byte)0x7a,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x7a, (byte)0x00, (byte)0x33, byteBuffer)){

                return byteBuffer[indexData] == (byte) 0x55;

            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to start the transfer of a firmware package.
     * @param packet The number of the package.
     * @return true if the logger answered ok, otherwise false
     */
    public boolean transferFirmwarePackage(int networkNumber, int packet) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // The package number is sent as two bytes after a fixed 0x66.
        byte[] packetArray = Utility.intToByteArray(packet, 2);

        byte[] sendingBuffer = new byte[3];
        sendingBuffer[0] = (byte)0x66;
        sendingBuffer[1] = packetArray[0];
        sendingBuffer[2] = packetArray[1];

        byte[] sendBuffer = prepareSendingBuffer((byte)0x83,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){
            if (checkResultSet((byte)0x83, (byte)0x00, (byte)0x33, responseBuffer)){
                return (responseBuffer[indexData] == (byte) 0x55);
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to get the crc from a firmware package, after the package was transferred.
     * @param packet The number of the package.
     * @param crc The CRC value which was generated by the hub.
     * @return 0 to 255 the crc from the logger
     * -600 if the logger did not answer ok
     */
    public int getFirmwarePackageCRC(int networkNumber, int packet, int crc) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // This relies on intToByteArray(int) giving four bytes, which fill bytes 2 to 5 after the
        // two packet bytes.
        byte[] crcArray = Utility.intToByteArray(crc);
        byte[] packetArray = Utility.intToByteArray(packet, 2);

        byte[] sendingBuffer = new byte[6];
        sendingBuffer[0] = packetArray[0];
        sendingBuffer[1] = packetArray[1];
        System.arraycopy(crcArray, 0, sendingBuffer, 2, crcArray.length);

        byte[] sendBuffer = prepareSendingBuffer((byte)0x84,(byte)0x00, (byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x84, (byte)0x00, (byte)0x33, responseBuffer)){

                if(responseBuffer[indexData] == (byte) 0x55){
                    // The CRC is returned unsigned as 0..255, so it never collides with -600, the
                    // value for a refused answer.
                    return responseBuffer[12] & 0xFF;
                } else {
                    return BAD_FIRMWARE_CRC;
                }

            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to start the firmware update at the logger.
     * @return true on success
     * false on error
     */
    public boolean startFirmwareUpdate(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = new byte[1];
        sendingBuffer[0] = (byte)0x66;

        byte[] sendBuffer = prepareSendingBuffer((byte)0x85,(byte)0x00, (byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){
            if (checkResultSet((byte)0x85, (byte)0x00,(byte)0x33, responseBuffer)){
                return (responseBuffer[indexData] == (byte) 0x55);
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * This will store the current logger time in the EEPROM at the logger.
     * @return "True" == Store time VALUE successfully in EEPROM
     * "False" == not successfully in EEPROM
     */
    public boolean saveLoggerDateTimeInEeProm(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendBuffer = prepareSendingBuffer((byte)0x8e,(byte)0x00, (byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x8e, (byte)0x00, (byte)0x33, responseBuffer)){

                return (responseBuffer[indexData] == (byte) 0x55);

            } else {

                throw new CommunicationException(networkNumber);

            }


        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to set the software and hardware version at the logger EEPROM storage.
     * @param hubHardwareVersion The hardware version, sent in the bytes 3 and 4.
     * @param subversion The software version value, sent in the bytes 1 and 2.
     * @return "True" == Software and Hardware version date was successfully stored at the logger EEPROM
     * "False" == Software and Hardware version data was not succesfull stored at the logger EEPROM
     */
    public boolean setSwAndHwVersion(int networkNumber, int hubHardwareVersion, int subversion) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = new byte[5];
        // Unlike most fields here, both versions are sent low byte first; for example, 0x0102
        // becomes 0x02, 0x01. Byte 0 is a fixed 0.
        sendingBuffer[0] = (byte) 0x00;
        sendingBuffer[1] = (byte) (subversion & 0xff);
        sendingBuffer[2] = (byte) ((subversion >> 8) & 0xff);
        sendingBuffer[3] = (byte) (hubHardwareVersion & 0xff);
        sendingBuffer[4] = (byte) ((hubHardwareVersion >> 8) & 0xff);

        byte[] sendBuffer = prepareSendingBuffer((byte)0x8f,(byte)0x00, (byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x8f, (byte)0x00,(byte)0x33, responseBuffer)){

                return (responseBuffer[indexData] == (byte) 0x55);

            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to set the sending state of the logger.
     * @param sendingState The new value, 0xff is sent as 0xffff.
     * @return "True" == set value was successful.
     * "False" == set status value inside the logger was not successful.
     */
    public boolean setSendingState(int networkNumber, int sendingState) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = new byte[2];

        // 0xff is widened to 0xffff, and any other value goes big-endian; for example, 300 becomes
        // 0x01, 0x2C. A plain 0x00, 0xff therefore cannot be sent.
        if (sendingState == 0xff){
            sendingBuffer[0] = (byte) (0xff);
            sendingBuffer[1] = (byte) (0xff);
        } else {
            sendingBuffer[0] = (byte) ((sendingState >> 8) & 0xff);
            sendingBuffer[1] = (byte) (sendingState & 0xff);
        }


        byte[] sendBuffer = prepareSendingBuffer((byte)0x90,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){
            if (checkResultSet((byte)0x90, (byte)0x00,(byte)0x33, responseBuffer)){
                return (responseBuffer[indexData] == (byte) 0x55);
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }

    }

    /**
     * Used to get the state of the Logger info send mechanism.
     * @return The Result Set or null if the logger did not answer ok.
     * The state is 255 for 0xff, 1 for 0x01, otherwise 0.
     */
    public SendingStateResultSet getSendingState(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendBuffer = prepareSendingBuffer((byte)0x91,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(sendBuffer);

        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){

            if (checkResultSet((byte)0x91, (byte)0x00, (byte)0x33, responseBuffer)){
                if (responseBuffer[indexData] == (byte)0x55){
                    byte stateEnum = responseBuffer[indexData+3];
                    int transmitEnum = 0;

                    // The state is taken from byte indexData+3: 0xff gives 255, 0x01 gives 1, and
                    // anything else gives 0.
                    if (stateEnum == (byte) 0xff){
                        transmitEnum = 255;
                    } else {
                        if (stateEnum == (byte)0x00){
                            transmitEnum = 0;
                        } else if (stateEnum == (byte)0x01){
                            transmitEnum = 1;
                        }
                    }

                    // The count comes from bytes 1-2 with a signed high byte, so counts from
                    // 0x8000 up come out negative. The same applies to the raw timeout in bytes
                    // 4-5.
                    int tmpShort = responseBuffer[indexData+1];
                    tmpShort = tmpShort << 8;
                    int transmissionCount = tmpShort | (0x00ff & responseBuffer[indexData+2]);

                    tmpShort = responseBuffer[indexData+4];
                    tmpShort = tmpShort << 8;
                    tmpShort = tmpShort | (0x00ff & responseBuffer[indexData+5]);
                    // The raw value is multiplied by 5; for example, 100 gives 500 ms.
                    long transmissionTimeOutInListInMillis = tmpShort * 5;
                    byte[] millsArray = new byte[4];
                    System.arraycopy(responseBuffer, indexData+6, millsArray, 0, millsArray.length);
                    long ramTimeInMillsFromEprom = Utility.byteArrayToLong(millsArray);
                    return new SendingStateResultSet(transmitEnum, transmissionCount, transmissionTimeOutInListInMillis, ramTimeInMillsFromEprom);
                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /***
     * Used to change the magnet on period time of a test logger.
     * @param magnetOnTimeInSeconds The new magnet on time in seconds.
     * @return "True" == set value was successfully
     * "False" == set value was not successful.
     */
    public boolean setMeagnetOnTime(int networkNumber, int magnetOnTimeInSeconds) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = new byte[1];
        sendingBuffer[0] = (byte) (magnetOnTimeInSeconds & 0xff);

        byte[] commandBuffer = prepareSendingBuffer((byte)0x92,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x92, (byte)0x00, (byte)0x33, byteBuffer)){

                return (byteBuffer[indexData] == (byte) 0x55);

            } else {

                throw new CommunicationException(networkNumber);

            }
        } else {

            throw new EmptyResultException("The received result set was empty!");

        }
    }

    /**
     * Used to get the length / period time in seconds from the distinct test logger.
     * @return The magnet on setting which is used, in seconds. -1 == error
     */
    public int getMagnetOnTime(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] commandBuffer = prepareSendingBuffer((byte)0x93,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x93, (byte)0x00, (byte)0x33, byteBuffer)){
                if (byteBuffer[indexData] == (byte)0x55){
                    // The byte is read unsigned, 0 to 255. Any status other than 0x55 falls
                    // through to -1.
                    int result = byteBuffer[indexData+1] & 0xFF;
                    return result;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }

        return -1;
    }

    /**
     * Used to set summertime law for your country at the logger hardware or just to false, if the logger should not handle it.
     * @param isUsed Used for currect use of this command, it can be used to set the dayLightSavingTime  off, so that the timeZoneObject can be null.
     * @param timeZone Any DayLightSavingTime object, it can be null.
     * @param nowTimeInSecFrom2000 The current time which is used to create the daylight saving data.
     * @return "True" == set dayLigtSavingTime was successfully
     * "False" == set dayLigtSavingTime was not successful.
     */
    public boolean setSummerTimeZone(int networkNumber, boolean isUsed, DayLightSavingTime timeZone, long nowTimeInSecFrom2000) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        // byte 0 is the daylight saving flag
        byte[] dayLightSavingByteBuffer = new byte[13];
        // This is the default payload: the flag in byte 0 stays zero, and bytes 1 to 8 hold fixed
        // values. It is sent whenever the zone is unused, is null, or uses a rule not handled
        // below.
        dayLightSavingByteBuffer[1] = (byte)99;
        dayLightSavingByteBuffer[2] = (byte)1;
        dayLightSavingByteBuffer[3] = (byte)31;
        dayLightSavingByteBuffer[4] = (byte)99;
        dayLightSavingByteBuffer[5] = (byte)9;
        dayLightSavingByteBuffer[6] = (byte)1;
        dayLightSavingByteBuffer[7] = (byte)60;
        dayLightSavingByteBuffer[8] = (byte)60;

        byte[] commandBuffer;

        // timeZone is only dereferenced after the null check, so isUsed with a null zone sends the
        // default payload.
        if (isUsed && timeZone != null){
            // Rule 1 additionally needs a non-zero zone ID; rule 0 is taken without that check.
            if (timeZone.getRuleForDate() == 1 && timeZone.getDayLightSavingTimeZoneID() != 0){

                dayLightSavingByteBuffer = timeZone.getDayLightSavingTimeAsByteArray(nowTimeInSecFrom2000);

                // A null array from the zone falls back to the default payload with the flag
                // cleared, while an array from the zone gets the flag set in byte 0.
                if (dayLightSavingByteBuffer == null){
                    dayLightSavingByteBuffer = new byte[13];
                    dayLightSavingByteBuffer[1] = (byte)99;
                    dayLightSavingByteBuffer[2] = (byte)1;
                    dayLightSavingByteBuffer[3] = (byte)31;
                    dayLightSavingByteBuffer[4] = (byte)99;
                    dayLightSavingByteBuffer[5] = (byte)9;
                    dayLightSavingByteBuffer[6] = (byte)1;
                    dayLightSavingByteBuffer[7] = (byte)60;
                    dayLightSavingByteBuffer[8] = (byte)60;
                } else {
                    dayLightSavingByteBuffer[0] = (byte)1;
                }
            } else if (timeZone.getRuleForDate() == 0){

                dayLightSavingByteBuffer = timeZone.getDayLightSavingTimeAsByteArray(nowTimeInSecFrom2000);
                if (dayLightSavingByteBuffer == null){
                    dayLightSavingByteBuffer = new byte[13];
                    dayLightSavingByteBuffer[1] = (byte)99;
                    dayLightSavingByteBuffer[2] = (byte)1;
                    dayLightSavingByteBuffer[3] = (byte)31;
                    dayLightSavingByteBuffer[4] = (byte)99;
                    dayLightSavingByteBuffer[5] = (byte)9;
                    dayLightSavingByteBuffer[6] = (byte)1;
                    dayLightSavingByteBuffer[7] = (byte)60;
                    dayLightSavingByteBuffer[8] = (byte)60;
                } else {
                    dayLightSavingByteBuffer[0] = (byte)1;
                }
            }
        }

        commandBuffer = prepareSendingBuffer((byte)0x8c,(byte)0x00,(byte)0x32, networkNumber, dayLightSavingByteBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x8c, (byte)0x00, (byte)0x33, byteBuffer)){
                return (byteBuffer[indexData] == (byte) 0x55);
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     *
     * @return A dayLightSavingTime object or null, if the logger did not answer ok.
     */
    public DayLightSavingTime getSummerTimeZone(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] commandBuffer = prepareSendingBuffer((byte)0x8d,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x8d, (byte)0x00, (byte)0x33, byteBuffer)){

                if (byteBuffer[indexData] == (byte)0x55){

                    // A byte indexData+1 of 0x01 marks the setting as used; otherwise the object
                    // for 0 is returned.
                    if (byteBuffer[indexData+1] == (byte)0x01){

                        // A byte indexData+10 of 0x02 selects explicit dates. Year, month (1-based
                        // on the wire) and day are at +2..+4 for the start and +5..+7 for the end,
                        // each set at 01:01:01. The year byte is an offset from 2000, and the
                        // millisecond field keeps its current value.
                        if (byteBuffer[indexData+10] == (byte)0x02){
                            Calendar calendar = Calendar.getInstance();

                            calendar.set(2000 + (int)byteBuffer[indexData+2], (int) byteBuffer[indexData+3]-1, (int)byteBuffer[indexData+4], 1, 1, 1);
                            Date startDate = calendar.getTime();

                            calendar.set(2000 + (int)byteBuffer[indexData+5], (int) byteBuffer[indexData+6]-1, (int)byteBuffer[indexData+7], 1, 1, 1);
                            Date endDate = calendar.getTime();

                            return new DayLightSavingTime(startDate, endDate);

                        } else {

                            int timeZoneId = (byteBuffer[indexData+12] & 0xff) <<8;
                            timeZoneId = timeZoneId | (byteBuffer[indexData+13] & 0xff);

                            // Only zone IDs 10 and 30 pass through; every other ID maps to 1.
                            switch (timeZoneId) {

                                case 10:

                                    return DayLightSavingTime.createDayLightSavingTime(10);
                                case 30:

                                    return DayLightSavingTime.createDayLightSavingTime(30);
                            }
                            return DayLightSavingTime.createDayLightSavingTime(1);
                        }

                    } else {
                        return DayLightSavingTime.createDayLightSavingTime(0);
                    }
                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to start the RTC synchronization at the distinct logger.
     * @return "True" == SynchronizeTime was successfully
     * "False" == SynchronizeTime was not successful.
     */
    public boolean synchronizeRTC(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] commandBuffer = prepareSendingBuffer((byte)0x86,(byte)0x00,(byte)0x32, networkNumber, new byte[]{(byte)0x66});

        // This answer gets a 20 s timeout, and the timeout is then set to the fixed 10 s, not
        // restored to any earlier value.
        BluetoothConnection.getInstance().setConnectionTimeOut(20000);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();
        BluetoothConnection.getInstance().setConnectionTimeOut(10000);

        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x86, (byte)0x00, (byte)0x33, byteBuffer)){
                return (byteBuffer[indexData] == (byte) 0x55);
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to stop the RTC synchronization and to get the correlation result from the distinct logger.
     * @param debugEnableDisable if true 0x02 is sent, otherwise 0x01.
     * @return A CorrelationResult or null if the logger did not answer ok.
     */
    public CorrelationResult stopSynchronizationRTC(int networkNumber, boolean debugEnableDisable) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] buffer = new byte[2];
        buffer[0] = 0x66;
        // Byte 0 is a fixed 0x66, and byte 1 is 2 with debug enabled and 1 otherwise.
        if (debugEnableDisable){
            buffer[1] = 0x02;
        } else {
            buffer[1] = 0x01;
        }
        byte[] commandBuffer = prepareSendingBuffer((byte)0x88,(byte)0x00,(byte)0x32, networkNumber, buffer);

        // This answer gets a 40 s timeout, and the timeout is then set to the fixed 10 s.
        BluetoothConnection.getInstance().setConnectionTimeOut(40000);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();
        BluetoothConnection.getInstance().setConnectionTimeOut(10000);

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x88, (byte)0x00,(byte)0x33, byteBuffer)){

                if ((short)byteBuffer[indexData] == (short) 0x55){

                    // startetAdjustedSensorDacValue
                    byte[] startetAdjustedSensorDacValueArray = new byte[2];
                    // The multi-byte fields of this response are copied into the helper arrays in
                    // reverse order, the byte at the higher offset first. The offsets after
                    // indexData are 1-2, 3-4, 5-8, 9-12, 13-16, 17-20, 21-22, and 23-24 for the
                    // flag word.
                    startetAdjustedSensorDacValueArray[0] = byteBuffer[indexData+2];
                    startetAdjustedSensorDacValueArray[1] = byteBuffer[indexData+1];
                    int startetAdjustedSensorDacValue = Utility.byteArrayToInt(startetAdjustedSensorDacValueArray);

                    // startetAdjustedAlarmDacValue
                    byte[] startetAdjustedAlarmDacValueArray = new byte[2];
                    startetAdjustedAlarmDacValueArray[0] = byteBuffer[indexData+4];
                    startetAdjustedAlarmDacValueArray[1] = byteBuffer[indexData+3];
                    int startetAdjustedAlarmDacValue = Utility.byteArrayToInt(startetAdjustedAlarmDacValueArray);

                    byte[] nullSensorValuteArray = new byte[4];
                    nullSensorValuteArray[0] = byteBuffer[indexData+8];
                    nullSensorValuteArray[1] = byteBuffer[indexData+7];
                    nullSensorValuteArray[2] = byteBuffer[indexData+6];
                    nullSensorValuteArray[3] = byteBuffer[indexData+5];
                    long nullSensorValute = Utility.byteArrayToLong(nullSensorValuteArray);

                    nullSensorValuteArray = new byte[4];
                    nullSensorValuteArray[0] = byteBuffer[indexData+12];
                    nullSensorValuteArray[1] = byteBuffer[indexData+11];
                    nullSensorValuteArray[2] = byteBuffer[indexData+10];
                    nullSensorValuteArray[3] = byteBuffer[indexData+9];
                    long halfSensorValute = Utility.byteArrayToLong(nullSensorValuteArray);

                    nullSensorValuteArray = new byte[4];
                    nullSensorValuteArray[0] = byteBuffer[indexData+16];
                    nullSensorValuteArray[1] = byteBuffer[indexData+15];
                    nullSensorValuteArray[2] = byteBuffer[indexData+14];
                    nullSensorValuteArray[3] = byteBuffer[indexData+13];
                    long realSensorValue = Utility.byteArrayToLong(nullSensorValuteArray);

                    nullSensorValuteArray = new byte[4];
                    nullSensorValuteArray[0] = byteBuffer[indexData+20];
                    nullSensorValuteArray[1] = byteBuffer[indexData+19];
                    nullSensorValuteArray[2] = byteBuffer[indexData+18];
                    nullSensorValuteArray[3] = byteBuffer[indexData+17];
                    long eprom2ActualID = Utility.byteArrayToLong(nullSensorValuteArray);

                    //int loggerID
                    byte[] loggerIDArray = new byte[2];
                    loggerIDArray[0] = byteBuffer[indexData+22];
                    loggerIDArray[1] = byteBuffer[indexData+21];
                    int loggerID = Utility.byteArrayToInt(loggerIDArray);

                    // debug info flags
                    byte[] loggerDebugInfoArray = new byte[2];
                    loggerDebugInfoArray[0] = byteBuffer[indexData+24];
                    loggerDebugInfoArray[1] = byteBuffer[indexData+23];
                    long loggerDebugInfoIndikator = Utility.byteArrayToInt(loggerDebugInfoArray);

                    // Bits 0 to 9 of the flag word map, in order, to the ten booleans below.
                    boolean sensorIsPlugged = false;
                    if ((0x00000001l & loggerDebugInfoIndikator) != 0){// 0x0001
                        sensorIsPlugged = true;
                    }

                    //alwaysTrue
                    boolean alwaysTrue = false;
                    if ((0x00000002l & loggerDebugInfoIndikator) != 0){// 0x0002
                        alwaysTrue = true;
                    }

                    //alarmDacIsPlugged
                    boolean alarmDacIsPlugged = false;
                    if ((0x00000004l & loggerDebugInfoIndikator) != 0){// 0x0004
                        alarmDacIsPlugged = true;
                    }

                    //battey refresh
                    boolean batteryRefresh = false;
                    if ((0x00000008 & loggerDebugInfoIndikator) != 0){// 0x0008
                        batteryRefresh = true;
                    }

                    boolean brownOutReset = false;
                    if ((0x00000010 & loggerDebugInfoIndikator) != 0){// 0x0010
                        brownOutReset = true;
                    }

                    boolean watchDogTimerReset = false;
                    if ((0x00000020 & loggerDebugInfoIndikator) != 0){// 0x0020
                        watchDogTimerReset = true;
                    }

                    boolean resetIsOccurred = false;
                    if ((0x00000040 & loggerDebugInfoIndikator) != 0){// 0x0040
                        resetIsOccurred = true;
                    }

                    boolean isPowerUpEnd = false;
                    if ((0x00000080 & loggerDebugInfoIndikator) != 0){// 0x0080
                        isPowerUpEnd = true;
                    }

                    boolean isInit = false;
                    if ((0x00000100 & loggerDebugInfoIndikator) != 0){// 0x0100
                        isInit = true;
                    }

                    boolean isCalibrated = false;
                    if ((0x00000200 & loggerDebugInfoIndikator) != 0){// 0x0200
                        isCalibrated = true;
                    }

                    // Logger HW proofs
                    byte proofsFlagValue = 1;
                    // proofsFlagValue stays 1 when the response does not extend past indexData+24.
                    if (byteBuffer.length > (indexData+24)){
                        proofsFlagValue = byteBuffer[indexData+25];
                    }

                    // Responses not longer than indexData+30 are returned without the three error
                    // counters, through the shorter constructor.
                    if (byteBuffer.length > (indexData+30)){
                        // akusErrorCount
                        byte[] akusErrorCountValueArray = new byte[2];
                        akusErrorCountValueArray[0] = byteBuffer[indexData+27];
                        akusErrorCountValueArray[1] = byteBuffer[indexData+26];
                        int akusErrorCountValue = Utility.byteArrayToInt(akusErrorCountValueArray);

                        // overallErrorCount
                        byte[] overallErrorCountValueArray = new byte[2];
                        overallErrorCountValueArray[0] = byteBuffer[indexData+29];
                        overallErrorCountValueArray[1] = byteBuffer[indexData+28];
                        int overallErrorCountValue = Utility.byteArrayToInt(overallErrorCountValueArray);

                        // lastErrorNumber
                        byte[] lastErrorNumberValueArray = new byte[2];
                        lastErrorNumberValueArray[0] = byteBuffer[indexData+31];
                        lastErrorNumberValueArray[1] = byteBuffer[indexData+30];
                        int lastErrorNumberValue = Utility.byteArrayToInt(lastErrorNumberValueArray);

                        return new CorrelationResult(startetAdjustedSensorDacValue, startetAdjustedAlarmDacValue,
                                nullSensorValute, halfSensorValute, realSensorValue, eprom2ActualID,
                                loggerID, sensorIsPlugged, alwaysTrue, alarmDacIsPlugged, batteryRefresh, brownOutReset,
                                watchDogTimerReset, resetIsOccurred, isPowerUpEnd, isInit, isCalibrated, proofsFlagValue, akusErrorCountValue,
                                overallErrorCountValue, lastErrorNumberValue);
                    }

                    return new CorrelationResult(startetAdjustedSensorDacValue, startetAdjustedAlarmDacValue,
                            nullSensorValute, halfSensorValute, realSensorValue, eprom2ActualID,
                            loggerID, sensorIsPlugged, alwaysTrue, alarmDacIsPlugged, batteryRefresh, brownOutReset,
                            watchDogTimerReset, resetIsOccurred, isPowerUpEnd, isInit, isCalibrated, proofsFlagValue);
                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    public CorrelationTime getCorrealtionTimeInfo(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] sendingBuffer = prepareSendingBuffer((byte)0x89,(byte)0x00,(byte)0x32, networkNumber);
        // This answer gets a 20 s timeout, and the timeout is then set to the fixed 10 s.
        BluetoothConnection.getInstance().setConnectionTimeOut(20000);

        BluetoothConnection.getInstance().write(sendingBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        BluetoothConnection.getInstance().setConnectionTimeOut(10000);

        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x89, (byte)0x00, (byte)0x33, byteBuffer)){
                if ((short)byteBuffer[indexData] == (short) 0x55){
                    // The two-byte fields are reversed before conversion, as in
                    // stopSynchronizationRTC.
                    byte[] ramSecondsArray = new byte[2];
                    ramSecondsArray[1] = byteBuffer[indexData+1];
                    ramSecondsArray[0] = byteBuffer[indexData+2];
                    int ramSecondsFrom2000 = Utility.byteArrayToInt(ramSecondsArray);

                    ramSecondsArray = new byte[2];
                    ramSecondsArray[1] = byteBuffer[indexData+3];
                    ramSecondsArray[0] = byteBuffer[indexData+4];
                    int startetSleepCycleCorrection = Utility.byteArrayToInt(ramSecondsArray);

                    // The three 7-byte date groups start at offsets 5, 12 and 19 after indexData.
                    long rtcStart = Utility.getDate(byteBuffer[indexData+5], byteBuffer[indexData+6],
                            byteBuffer[indexData+7], byteBuffer[indexData+8],
                            byteBuffer[indexData+9], byteBuffer[indexData+10],
                            byteBuffer[indexData+11]);
                    long rtcEnd = Utility.getDate(byteBuffer[indexData+12], byteBuffer[indexData+13],
                            byteBuffer[indexData+14], byteBuffer[indexData+15],
                            byteBuffer[indexData+16], byteBuffer[indexData+17],
                            byteBuffer[indexData+18]);
                    long systemIntTime = Utility.getDate(byteBuffer[indexData+19], byteBuffer[indexData+20],
                            byteBuffer[indexData+21], byteBuffer[indexData+22],
                            byteBuffer[indexData+23], byteBuffer[indexData+24],
                            byteBuffer[indexData+25]);

                    int tmpPos = indexData+26;
                    // The last field is read low byte first from indexData+26 and +27. The high
                    // byte is not masked, so values from 0x80 in that byte come out negative.
                    long systemTimeInLongSec = (byteBuffer[tmpPos+1] << 8) | (byteBuffer[tmpPos] & 0xff);

                    return new CorrelationTime(ramSecondsFrom2000, startetSleepCycleCorrection, rtcStart, rtcEnd, systemIntTime, systemTimeInLongSec);
                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to get correlation blocks from the distinct logger.
     * @param networkNumber
     * @param logLine The number of the first block.
     * @param lineCount The number of blocks between 1 and 20.
     * @param cycle Passed to the created CorrelationBlocks.
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public CorrelationBlocks getCorBlocks(int networkNumber, int logLine, int lineCount, int cycle) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] sendingBuffer = new byte[3];

        sendingBuffer[0] = (byte)((logLine >> 8) & 0xff);
        sendingBuffer[1] = (byte) (logLine & 0xff);
        // Only the sent count is limited to 1..20; outside that range, 20 blocks are requested.
        if (lineCount > 20 || lineCount < 1){
            sendingBuffer[2] = 20;
        } else {
            sendingBuffer[2] = (byte) lineCount;
        }
        //nutzlast = byte[3]
        //maxAntwort = 1080
        //timeOut = 40 second

        byte[] commandBuffer = prepareSendingBuffer((byte)0x8a,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        // The 40 s timeout covers the long answer. Afterwards it is set to the fixed 10 s, not
        // restored to any earlier value.
        BluetoothConnection.getInstance().setConnectionTimeOut(40000);

        BluetoothConnection.getInstance().write(commandBuffer);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        BluetoothConnection.getInstance().setConnectionTimeOut(10000);

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x8a, (byte)0x00, (byte)0x33, byteBuffer)){
                // Each block is 1080 bytes, so two blocks need a response longer than 2*1080+13 =
                // 2173 bytes.
                if (byteBuffer.length > (1080 * lineCount + 13) ){
                    // This is the echo of the requested block number, high byte first. The high
                    // byte is not masked, so echoes from 0x8000 up come out negative and never
                    // equal logLine.
                    int numberTmp = (byteBuffer[indexData] <<8) | (byteBuffer[indexData+1] & 0xff);

                    if (numberTmp == logLine){

                        byte[] corData = new byte[1080 * lineCount];
                        // The first block starts after the two echo bytes, at indexData+2.
                        System.arraycopy(byteBuffer, indexData+2, corData, 0, 1080);
                        // the following blocks directly follow the first one
                        for (int i = 1; i < lineCount; i++){
                            // For example, block 1 is copied from offset 1080+13 = 1093 and block
                            // 2 from 2173.
                            int blockStart = i * 1080;
                            System.arraycopy(byteBuffer, blockStart + indexData + 2, corData, blockStart, 1080);
                        }
                        CorrelationBlocks correlateQue = new CorrelationBlocks(logLine, lineCount, corData, cycle);
                        return correlateQue;
                    } else {
                        throw new WrongFormatException("The block number ist not the same like the sended!");
                    }
                } else {
                    throw new WrongFormatException("The received result is to short!");
                }
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    public AdcParameter getAdcParameter(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] commandBuffer = prepareSendingBuffer((byte)0x9b,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(commandBuffer);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if (checkResultSet((byte)0x9b, (byte)0x00, (byte)0x33, byteBuffer)){
                if((short)byteBuffer[indexData] == (short)0x55){

                    // A byte 1 equal to 1 gives the flag. Bytes 3-4 are big-endian with a signed
                    // high byte; bytes 2 and 5 are widened signed.
                    return new AdcParameter(
                            (byteBuffer[indexData+1] == (byte) 0x01), (short)byteBuffer[indexData+2],
                            (byteBuffer[indexData+3] << 8) | (byteBuffer[indexData+4] & 0xff), (short)byteBuffer[indexData+5]);

                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to set the adc parameter and calculation setup for a logger.
     * @param adcMean the measuring acurancy, limited to 5 up to 90
     * @param useTreesholdFilter if this is true a filter will check the signals if there were no outlier in them
     * @param calculateCrossRelations if true the cross correlations will be calculated
     * @return true = Settings are set, false = Settings are not set
     */
    public boolean setAdcParameter(int networkNumber, short adcMean, boolean useTreesholdFilter, boolean calculateCrossRelations) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] sendingBuffer = new byte[3];
        sendingBuffer[0] = (byte)40;

        sendingBuffer[1] = (byte) 0x00;
        sendingBuffer[2] = (byte) 0x00;

        // Each option is sent as 0x33 when on and 0x00 when off.
        if (useTreesholdFilter){
            sendingBuffer[1] = (byte) 0x33;
        }
        if (calculateCrossRelations){
            sendingBuffer[2] = (byte) 0x33;
        }

        // adcMean is clamped to 5..90, so the 40 written first is always replaced. For example,
        // 120 sends 90 and 3 sends 5.
        if (adcMean < 5){
            sendingBuffer[0] = 5;
        } else if (adcMean > 90){
            sendingBuffer[0] = 90;
        } else {
            sendingBuffer[0] = (byte) adcMean;
        }

        byte[] commandBuffer = prepareSendingBuffer((byte)0x9a,(byte)0x00,(byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);

        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x9a, (byte)0x00, (byte)0x33, byteBuffer)){

                if((short)byteBuffer[indexData] == (short)0x55){
                    return true;
                } else {
                    return false;
                }

            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }

    }

    /**
     * Used to store new status parameters at the logger.
     * @return true = Mode stored / Communication established successfully otherwise false
     */
    public boolean setStatusParameter(int networkNumber, byte[] settingParameter) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        boolean globalReslut = false;

        byte[] sendBuffer = prepareSendingBuffer((byte)0x98,(byte)0x00,(byte)0x32, networkNumber, settingParameter);
        BluetoothConnection.getInstance().write(sendBuffer);
        byte[] responseBuffer = BluetoothConnection.getInstance().read();

        if (responseBuffer!=null && responseBuffer.length>0){
            if (checkResultSet((byte)0x98, (byte)0x00, (byte)0x33, responseBuffer)){
                if( responseBuffer[indexData] == (byte) 0x55){
                    globalReslut = true;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }

        return globalReslut;
    }

    /**
     * Used to get the logger state mode values from the logger.
     * @return The 15 status bytes of the logger.
     */
    public byte[] getStatusParameter(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] commandBuffer = prepareSendingBuffer((byte)0x99,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x99, (byte)0x00, (byte)0x33, byteBuffer)){

                // There is no status byte check; offsets 12 to 26 are returned as received.
                byte[] result = new byte[15];
                System.arraycopy(byteBuffer, indexData+1, result, 0, result.length);
                return result;

            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {

            throw new EmptyResultException("The received result set was empty!");

        }

    }

    /**
     * Used to get the logger features and make a small debug page in a String as return.
     * @param networkNumber the logger id of the distinct logger
     * @return A string with the debug values or "NULL" if the logger did not answer ok.
     */
    public String getXRTC(int networkNumber) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        byte[] commandBuffer = prepareSendingBuffer((byte)0x9e,(byte)0x00,(byte)0x32, networkNumber);

        // This answer gets a 20 s timeout, and the timeout is then set to the fixed 10 s.
        BluetoothConnection.getInstance().setConnectionTimeOut(20000);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();
        BluetoothConnection.getInstance().setConnectionTimeOut(10000);

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x9e, (byte)0x00, (byte)0x33, byteBuffer)){

                if ((short)byteBuffer[indexData] == (short) 0x55){
                    StringBuffer result = new StringBuffer();
                    int sMCount = ((byteBuffer[indexData+1] & 0xff) <<8);
                    sMCount |= byteBuffer[indexData+2] & 0xff;
                    result.append("SMcount: ").append(sMCount).append("; ");
                    // The code byte is appended as a signed value.
                    result.append("OK Code: ").append(byteBuffer[indexData+3]).append("; ");

                    int aZCount = ((byteBuffer[indexData+4] & 0xff) <<8);
                    aZCount |= byteBuffer[indexData+5] & 0xff;
                    result.append("AZcount: ").append(aZCount).append("; ");

                    int testOffset = ((byteBuffer[indexData+6] & 0xff) <<8);
                    testOffset = testOffset | (0x00ff & byteBuffer[indexData+7]);
                    result.append("Test_Offset: ").append(testOffset).append("; ");

                    int startOffset = ((byteBuffer[indexData+8] & 0xff) <<8);
                    startOffset = startOffset | (0x00ff & byteBuffer[indexData+9]);
                    result.append("Start_Offset: ").append(startOffset).append("; ");

                    int stopOffset = ((byteBuffer[indexData+10] & 0xff) <<8);
                    stopOffset = stopOffset | (0x00ff & byteBuffer[indexData+11]);
                    result.append("Stop_Offset: ").append(stopOffset).append("; ");

                    return result.toString();
                } else {

                    // The string "NULL" is returned, not a null reference, so callers cannot test
                    // for null here.
                    return "NULL";

                }
            } else {

                throw new CommunicationException(networkNumber);

            }

        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    public int[] getLoggerInfos(int networkNumber) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] commandBuffer = prepareSendingBuffer((byte)0x9d,(byte)0x00,(byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){

            if (checkResultSet((byte)0x9d, (byte)0x00, (byte)0x33, byteBuffer)){

                // There is no status check, and the first int includes byte 11. The layout is
                // 11-14, 15, 16-17, 18, 19, 20-21, 22-23 and 24-27; the pairs at 20-21 and 22-23
                // have an unmasked high byte.
                byte[] longArray = new byte[4];
                System.arraycopy(byteBuffer, 11, longArray, 0, longArray.length);

                byte[] lastLongArray = new byte[4];
                System.arraycopy(byteBuffer, 24, lastLongArray, 0, lastLongArray.length);

                return new int[]{Utility.byteArrayToInt(longArray), (byteBuffer[15] & 0x000000FF),
                        (byteBuffer[16] << 8 & 0x0000FF00) | (byteBuffer[17] & 0x000000FF),
                        (byteBuffer[18] & 0x000000FF), (byteBuffer[19] & 0x000000FF),
                        (byteBuffer[20] << 8) | (byteBuffer[21] & 0x000000FF),
                        (byteBuffer[22] << 8) | (byteBuffer[23] & 0x000000FF),
                        Utility.byteArrayToInt(lastLongArray) };
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }

    }

    /**
     * Used to read the data from the flash EEPROM at the logger.
     * @param From First address of data start.
     * @param width The amount of bytes to read
     * @return The read data, otherwise null.
     */
    public byte[] readEeProm(int networkNumber, int From, int width) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // The limits are applied in this order: width is cut against 2047 using From as given,
        // then From is clamped to 1..2047, then width to 1..50. For example, From 2040 with width
        // 20 gives width 7. From -5 with width 10 keeps width 10 and From becomes 1. From 3000
        // with width 5 first gives width -953, then From 2047 and width 1.
        if(From + width > 2047){
            width = 2047-From;
        }
        if (From > 2047){
            From = 2047;
            width = 1;
        } else if(From< 1){
            From = 1;
        }
        byte[] fromArray = Utility.intToByteArray(From, 2);

        byte[] sendBufferArray = new byte[4];

        sendBufferArray[0] = 0x66;
        sendBufferArray[1] = fromArray[0];
        sendBufferArray[2] = fromArray[1];

        if(width > 50){
            width = 50;
        } else if(width < 1){
            width = 1;
        }
        sendBufferArray[3] = (byte) (width & 0xff);

        byte[] commandBuffer = prepareSendingBuffer((byte)0xA2,(byte)0x00,(byte)0x32, networkNumber, sendBufferArray);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if(checkResultSet((byte)0xA2, (byte)0x00, (byte)0x33, byteBuffer)){
                if((short)byteBuffer[indexData]== (short) 0x55){
                    byte[] dataBuffer = new byte[width];
                    for(int i=0; i< dataBuffer.length; i++){
                        // The data starts after the status byte, at offset 12. Width is the
                        // clamped value, so the returned array may be shorter than requested.
                        dataBuffer[i] = byteBuffer[12+i];
                    }
                    return dataBuffer;
                } else {
                    return null;
                }
            } else {
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     *
     * @param networkNumber
     * @param From
     * The start position of the data inside the EEprom
     * from + width must not be higher then 2047
     * @param width
     * The amount of bytes to erase
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean eraseEeProm(int networkNumber, int From, int width) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        // This uses the same clamping order as readEeProm; byte 0 is 0x67 here instead of 0x66.
        if(From + width > 2047){
            width = 2047-From;
        }
        if (From > 2047){
            From = 2047;
            width = 1;
        } else if(From< 1){
            From = 1;
        }

        byte[] fromArray = Utility.intToByteArray(From, 2);

        byte[] sendBufferArray = new byte[4];
        sendBufferArray[0] = 0x67;
        sendBufferArray[1] = fromArray[0];
        sendBufferArray[2] = fromArray[1];

        if(width > 50){
            width = 50;
        } else if(width < 1){
            width = 1;
        }
        sendBufferArray[3] = (byte) (width & 0xff);

        byte[] commandBuffer = prepareSendingBuffer((byte)0xA1,(byte)0x00,(byte)0x32, networkNumber, sendBufferArray);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if(checkResultSet((byte)0xA1, (byte)0x00, (byte)0x33, byteBuffer)){
                return (byteBuffer[indexData] == (byte) 0x55);
            } else{
                throw new CommunicationException(networkNumber);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to start a rssi scan.
     * @param address The value which is sent to the adapter.
     * @return true if the adapter answered ok, otherwise false
     */
    public boolean startAzScanForRssi(int address) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] array = new byte[1];
        array[0] = (byte)address;
        // The scan is addressed to network number 0, and its answer uses command 0xA3, the same
        // command byte that getRssiEventItemFromByteArray checks.
        byte[] commandBuffer = prepareSendingBuffer((byte)0xA3,(byte)0x00,(byte)0x32, 0, array);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        if (byteBuffer!=null && byteBuffer.length>0){
            if(checkResultSet((byte)0xA3, (byte)0x00, (byte)0x33, byteBuffer)){
                return (byteBuffer[indexData] == (byte) 0x55);
            } else{
                throw new CommunicationException(0);
            }
        } else {
            throw new EmptyResultException("The received result set was empty!");
        }
    }

    /**
     * Used to send a command without payload and to read the checked answer.
     * @param methodByte
     * @param networkNumber the id number from the logger which should answer
     * @return The full answer byte array for decoding inside the caller
     */
    private byte[] readFromDevice(byte methodByte, int networkNumber) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] commandBuffer = prepareSendingBuffer(methodByte, (byte)0x00, (byte)0x32, networkNumber);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();


        // Responses of 13 bytes or fewer are reported as empty, so callers can read indexData and
        // the following two bytes without checking the length again.
        if (byteBuffer!=null && byteBuffer.length>13){


            if (checkResultSet(methodByte, (byte)0x00, (byte)0x33, byteBuffer)){

                return byteBuffer;
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {
            throw new EmptyResultException("The received result set was empty!");
        }

    }

    /**
     * Used to send a command with payload and to read the checked answer.
     * @param methodByte
     * @param networkNumber the id number from the logger which should answer
     * @return The full answer byte array for decoding inside the caller
     */
    private byte[] readFromDevice(byte methodByte, int networkNumber, byte[] sendingBuffer) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] commandBuffer = prepareSendingBuffer(methodByte, (byte)0x00, (byte)0x32, networkNumber, sendingBuffer);
        BluetoothConnection.getInstance().write(commandBuffer);
        byte[] byteBuffer = BluetoothConnection.getInstance().read();

        // The same 13-byte minimum applies as in the variant without payload.
        if (byteBuffer!=null && byteBuffer.length>13){
            if (checkResultSet(methodByte, (byte)0x00, (byte)0x33, byteBuffer)){
                return byteBuffer;
            } else {
                throw new CommunicationException(networkNumber);
            }

        } else {
            throw new EmptyResultException("The received result set was empty!");
        }

    }

    /**
     * Used to set the lora compatible day onlinetimes, or the RS onlinetimes
     * @param dayTimes the onlineTimes, an active start time of 0:00 is sent as 0:01
     * @return true == set super, false != set failure
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     */
    public boolean setOnlineTimesForLoraAndRS(int networkNumber, LoraDayTimes[] dayTimes, boolean timeSlotOne, boolean timeSlotTwo) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] settingParameter = new byte[16];
        boolean globalReslut = false;
        int index = 0;
        boolean timeFilledTimeSlotOne = false;

        // This uses the same layout as setOnlineTimesForRS: entries 0 to 5 at bytes 2 to 13, entry
        // 6 at bytes 0 and 1, the shared duration at byte 14 and the slot flags at byte 15.
        for(int i=0; i< dayTimes.length; i++){
            index = (i*2) +2;
            if(i > 5){
                index = 0;
            }

            if( dayTimes[i] != null && dayTimes[i].isActiveFlag()){
                int start = dayTimes[i].getOnTimeOneON();
                int startHour = start / 60;
                settingParameter[index++] = (byte) (startHour & 0xff);
                settingParameter[index] = (byte) ((start - (startHour*60)) & 0xff);

                // An active start of 00:00 is sent as 00:01, because getOnlineTimesForLoraAndRS
                // treats an all-zero pair as an empty day.
                if ((settingParameter[index-1] == 0) && (settingParameter[index] == 0)) {
                    settingParameter[index] = (byte) 1;
                }

                // Later active days with a positive duration overwrite earlier ones. Inactive days
                // leave byte 14 untouched here, unlike in setOnlineTimesForRS.
                if( dayTimes[i].getOnTimeOneDuration() > 0){
                    settingParameter[14] = (byte) (dayTimes[i].getOnTimeOneDuration()& 0xff);
                }
                timeFilledTimeSlotOne = true;
            } else {
                settingParameter[index++] = (byte) 0x00;
                settingParameter[index] = (byte) 0x00;
            }
        }

        // The shared duration is never sent as 0; when no day set a positive duration, it falls
        // back to 1.
        if (settingParameter[14] == 0){
            settingParameter[14] = 1;
        }

        // The slot flags in byte 15 (bit 0 for slot one, bit 1 for slot two) are only set when at
        // least one day is active. Otherwise byte 15 stays 0, whatever the arguments say.
        if (timeFilledTimeSlotOne){

            if (timeSlotOne){
                settingParameter[15] = (byte)(settingParameter[15] | (byte)0x01);
            }

            if (timeSlotTwo){
                settingParameter[15] = (byte)(settingParameter[15] | (byte)0x02);
            }
        }
        // readFromDevice already throws for short, empty or failing answers, so only the status
        // byte decides the result.
        byte[] byteBuffer = readFromDevice((byte)0xe8, networkNumber, settingParameter);

        if((short)byteBuffer[indexData] == (short) 0x55){
            globalReslut = true;
        }
        return globalReslut;
    }

    /**
     * Used to get the lora compatible means RS onlinetimes.
     * @return (LoraDayTimes[])Objects[0] the onlineTimes array
     * @return (Boolean)Objects[1] the "timeFilledTimeSlotOne"
     * @return (Boolean)Objects[2] the "timeFilledTimeSlotTwo"
     * or null if the logger did not answer ok
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     */
    @Nullable
    public Object[] getOnlineTimesForLoraAndRS(int networkNumber) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] byteBuffer = readFromDevice((byte)0xe9, networkNumber);

        if((short)byteBuffer[indexData] == (short) 0x55){

            // This uses the same layout as getOnlineTimesForRS_V2: pairs at 12 to 25 and one
            // operating mode at 26, plus the slot flags at 27.
            byte operatingModeOne = byteBuffer[15+11];
            LoraDayTimes[] dayTimes = new LoraDayTimes[7];
            Boolean timeFilledTimeSlotOne, timeFilledTimeSlotTwo;

            for(int i=0; i< dayTimes.length; i++){
                int bufferPos = (i*2) + 12;
                int localIndex = byteBuffer[bufferPos++] * 60 + byteBuffer[bufferPos];

                // A pair of two zero bytes marks the day as not filled. This is why the setter
                // never sends an active 00:00.
                if ((byteBuffer[bufferPos - 1] == 0x00) && (byteBuffer[bufferPos] == 0x00)){
                    timeFilledTimeSlotOne = false;
                } else {
                    timeFilledTimeSlotOne = true;
                }

                if (i == 0){
                    dayTimes[6] = new LoraDayTimes(timeFilledTimeSlotOne, 7, localIndex, operatingModeOne);
                } else {
                    dayTimes[i - 1] = new LoraDayTimes(timeFilledTimeSlotOne,i,localIndex, operatingModeOne);
                }
            }

            // The per-day variable is reused for the slot-one flag, so it is reset here before bit
            // 0 of byte 27 is tested.
            timeFilledTimeSlotOne = Boolean.FALSE;
            timeFilledTimeSlotTwo = Boolean.FALSE;

            if ((byteBuffer[15+12] & 0x0001) != 0){
                timeFilledTimeSlotOne = Boolean.TRUE;
            }

            if ((byteBuffer[15+12] & 0x0002) != 0){
                timeFilledTimeSlotTwo = Boolean.TRUE;
            }

            // Index 0 holds the days; indices 1 and 2 hold the Boolean slot flags taken from bits
            // 0 and 1 of byte 27.
            return new Object[]{dayTimes, timeFilledTimeSlotOne, timeFilledTimeSlotTwo};

        } else {
            return null;
        }
    }

    /**
     * Used to set the lora compatible Device address
     * @param value byte array with the 4 bytes device address
     * @return true == set super, false != set failure
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     */
    public boolean setLoraDeviceAddress(int logerID, @NonNull byte[] value) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        boolean globalReslut = false;

        // A value that is not exactly 4 bytes returns false without sending anything.
        if (value.length != 4){ return false; }

        byte[] byteBuffer = readFromDevice((byte)0xdd, logerID, value);
        if((short)byteBuffer[indexData]== (short) 0x55){
            globalReslut = true;
        }
        return globalReslut;
    }

    /**
     * Used to get the lora compatible Device address
     * @return byte array with the 4 bytes device address or null
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     */
    @Nullable
    public byte[] getLoraDeviceAddress(int logerID) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        byte[] byteBuffer = readFromDevice((byte)0xde, logerID);

        if((short)byteBuffer[indexData] == (short) 0x55){

            byte[] returnArray = new byte[4];
            System.arraycopy(byteBuffer, indexData + 1, returnArray, 0, returnArray.length);
            return returnArray;
        } else {
            return null;
        }
    }

    /**
     * Used to set the lora compatible application ID
     * @param value byte array with the 16 bytes application id
     * @return true == set super, false != set failure
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     */
    public boolean setLoraApplikationID(int logerID, @NonNull byte[] value) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        boolean globalReslut = false;
        // A value that is not exactly 16 bytes returns false without sending anything.
        if (value.length != 16){
            return globalReslut;
        }
        byte[] byteBuffer = readFromDevice((byte)0xdf, logerID, value);
        if((short)byteBuffer[indexData]== (short) 0x55){
            globalReslut = true;
        }
        return globalReslut;
    }

    /**
     * Used to get the lora compatible application ID
     * @return byte array with the 16 bytes application id or null
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     */
    @Nullable
    public byte[] getLoraApplikationID(int logerID) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        byte[] byteBuffer = readFromDevice((byte)0xe0, logerID);

        if((short)byteBuffer[indexData] == (short) 0x55){

            byte[] returnArray = new byte[16];
            System.arraycopy(byteBuffer, indexData + 1, returnArray, 0, returnArray.length);
            return returnArray;
        } else {
            return null;
        }
    }

    /**
     * Used to set the lora compatible network session key
     * @param value byte array with the 16 bytes network session key
     * @return true == set super, false != set failure
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     */
    public boolean setLoraNetworkSessionKey(int logerID, @NonNull byte[] value) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        boolean globalReslut = false;
        // A value that is not exactly 16 bytes returns false without sending anything.
        if (value.length != 16){
            return globalReslut;
        }
        byte[] byteBuffer = readFromDevice((byte)0xe1, logerID, value);
        if((short)byteBuffer[indexData]== (short) 0x55){
            globalReslut = true;
        }
        return globalReslut;
    }

    /**
     * Used to get the lora compatible network session key
     * @return byte array with the 16 bytes network session key or null
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     */
    @Nullable
    public byte[] getLoraNetworkSessionKey(int logerID) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        byte[] byteBuffer = readFromDevice((byte)0xe2, logerID);

        if((short)byteBuffer[indexData] == (short) 0x55){

            byte[] returnArray = new byte[16];
            System.arraycopy(byteBuffer, indexData + 1, returnArray, 0, returnArray.length);
            return returnArray;
        } else {
            return null;
        }
    }

    /**
     *
     * @param logerID
     * @param value long taktzeit in sekunden
     * @param measureOneOrThree true means meassure one
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     */
    public boolean setLoraParameter(int logerID, long value, boolean measureOneOrThree) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        boolean globalReslut = false;

        byte[] settingParameter = new byte[5];
        // The value is sent as four bytes, and byte 4 is 1 when measureOneOrThree is true.
        byte[] bytesTaketTime = Utility.longToByteArray(value, 4);

        System.arraycopy(bytesTaketTime, 0, settingParameter, 0, bytesTaketTime.length);

        if (measureOneOrThree){
            settingParameter[4] = 1;
        }
        byte[] byteBuffer = readFromDevice((byte)0xe5, logerID, settingParameter);

        if((short)byteBuffer[indexData]== (short) 0x55){
            globalReslut = true;
        }
        return globalReslut;
    }

    /**
     * Used to get the lora compatible parameter
     * @return int array with the parameters or null, if the response was too short or the logger did not answer ok
     */
    @Nullable
    public int[] getLoraParameter(int logerID) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        byte[] byteBuffer = readFromDevice((byte)0xe6, logerID);

        // The response must be longer than 24 bytes. Field [0] comes from bytes 12-15, [1] to [3]
        // from bytes 16-18 and [4] from bytes 19-22, while [5] is always 0.
        if (byteBuffer.length>24 && (short)byteBuffer[indexData] == (short) 0x55){

            int[] retayrnInts = new int[6];

            retayrnInts[1] = byteBuffer[16] & 0x00ff;
            retayrnInts[2] = byteBuffer[17] & 0x00ff;
            retayrnInts[3] = byteBuffer[18] & 0x00ff;

            byte[] longBuffer = new byte[4];
            System.arraycopy(byteBuffer, 12, longBuffer, 0, longBuffer.length);
            retayrnInts[0] = (int)Utility.byteArrayToLong(longBuffer);

            longBuffer = new byte[4];
            System.arraycopy(byteBuffer, indexData+8, longBuffer, 0, longBuffer.length);
            retayrnInts[4] = Utility.byteArrayToInt(longBuffer);

            return retayrnInts;

        } else {
            return null;
        }
    }

    /**
     * Used to start a lora sending test at the logger defined as logerID.
     * @return true if the logger answered ok, otherwise false
     */
    public boolean startLoraSendingTest(int logerID) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        byte[] bytesOne = new byte[]{0x33};
        boolean globalReslut = false;

        byte[] byteBuffer = readFromDevice((byte)0xe7, logerID, bytesOne);

        if((short)byteBuffer[indexData]== (short) 0x55){
            globalReslut = true;
        }
        return globalReslut;
    }

}
