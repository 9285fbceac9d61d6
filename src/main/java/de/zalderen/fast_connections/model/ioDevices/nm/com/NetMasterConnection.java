package de.zalderen.fast_connections.model.ioDevices.nm.com;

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
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;
import de.zalderen.fast_connections.model.ioDevices.nm.NetMasterToDoState;
import de.zalderen.fast_connections.model.ioDevices.nm.NetworkDevice;
import de.zalderen.fast_connections.model.ioDevices.nm.ServerSettings;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

/**
 * The instance class holds all functions, which are used to read/write with a network master.
 *
 */

public class NetMasterConnection extends FastDevicesConnection {
    public static final int STATE_CODE_SETTINGS_TO_WC_1 = 1;
    public static final int STATE_CODE_SETTINGS_TO_WC_2 = 2;
    public static final int STATE_CODE_SETTINGS_TO_WC_3 = 3;
    public static final int STATE_CODE_SETTINGS_TO_WC_4 = 4;
    public static final int STATE_CODE_SETTINGS_TO_WC_5 = 5;
    public static final int STATE_CODE_SETTINGS_TO_WC_6 = 6;
    public static final int STATE_CODE_SETTINGS_TO_WC_7 = 7;
    public static final int STATE_CODE_SETTINGS_TO_WC_8 = 8;
    public static final int STATE_CODE_SETTINGS_TO_WC_9 = 9;
    public static final int STATE_CODE_SETTINGS_TO_WC_10 = 10;
    public static final int STATE_CODE_SETTINGS_TO_WC_11 = 11;
    public static final int STATE_CODE_SETTINGS_TO_WC_12 = 12;
    public static final int STATE_CODE_SETTINGS_TO_WC_13 = 13;
    public static final int STATE_CODE_SETTINGS_TO_WC_14 = 14;
    public static final int STATE_CODE_SETTINGS_TO_WC_15 = 15;
    public static final int STATE_CODE_SETTINGS_TO_WC_100 = 100;
    public static final int STATE_CODE_SETTINGS_TO_WC_101 = 101;
    public static final int STATE_CODE_SETTINGS_TO_WC_199 = 199;
    public static final int STATE_CODE_SETTINGS_TO_WC_200 = 200;
    public static final int STATE_CODE_SETTINGS_TO_WC_201 = 201;
    public static final int STATE_CODE_SETTINGS_TO_WC_202 = 202;
    public static final int STATE_CODE_SETTINGS_TO_WC_203 = 203;
    public static final int STATE_CODE_SETTINGS_TO_WC_204 = 204;
    public static final int STATE_CODE_SETTINGS_TO_WC_205 = 205;
    public static final int STATE_CODE_SETTINGS_TO_WC_206 = 206;
    public static final int STATE_CODE_SETTINGS_TO_WC_207 = 207;
    public static final int STATE_CODE_SETTINGS_TO_WC_208 = 208;
    public static final int STATE_CODE_SETTINGS_TO_WC_209 = 209;
    public static final int STATE_CODE_SETTINGS_TO_WC_210 = 210;
    public static final int STATE_CODE_SETTINGS_TO_WC_211 = 211;
    public static final int STATE_CODE_SETTINGS_TO_WC_212 = 212;
    public static final int STATE_CODE_SETTINGS_TO_WC_246 = 246;
    public static final int STATE_CODE_SETTINGS_TO_WC_247 = 247;
    public static final int STATE_CODE_SETTINGS_TO_WC_248 = 248;
    public static final int STATE_CODE_SETTINGS_TO_WC_249 = 249;
    public static final int STATE_CODE_SETTINGS_TO_WC_252 = 252;
    public static final int STATE_CODE_SETTINGS_TO_WC_253 = 253;
    private static final int INDEX_DATA = 11;
    public static final int ROUTING_TABLE_ONE = 0;
    public static final int ROUTING_TABLE_TWO = 1;
    public static final int ROUTING_TABLE_THREE = 2;
    public static final int DEVICE_TYPE_NETWORK_MASTER = 100;
    public static final int DEVICE_TYPE_REPEATER_STATION = 200;
    public static final int DEVICE_TYPE_RS_OVER_NM = 300;
    private static NetMasterConnection instance;

    /**
     * empty private constructor required
     */
    private NetMasterConnection() {
    }

    private byte[] getProtocolBytes(int deviceType) {

        byte output[] = new byte[4];

        switch (deviceType) {

            case DEVICE_TYPE_NETWORK_MASTER:

                output[0] = (byte) 0x00;
                output[1] = (byte) 0x0C;
                output[2] = (byte) 0x00;
                output[3] = (byte) 0x0D;

                break;

            case DEVICE_TYPE_REPEATER_STATION:

                output[0] = (byte) 0x00;
                output[1] = (byte) 0x0E;
                output[2] = (byte) 0x00;
                output[3] = (byte) 0x0F;

                break;

            case DEVICE_TYPE_RS_OVER_NM:

                output[0] = (byte) 0x00;
                output[1] = (byte) 0x12;
                output[2] = (byte) 0x00;
                output[3] = (byte) 0x13;

                break;

        }

        return output;
    }

    /**
     * @param orderType               command ID
     * @param deviceType              The device type controls the protocol path!
     * @param rs485Address            The rs485 address either set over the rs485 dip switch or the rs232 jumper.
     * @param numberOfNetworkDevice
     * @return                        response data from the network master
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    private byte[] readFromDevice(byte orderType, int deviceType, int rs485Address, int numberOfNetworkDevice)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        return readFromDevice(orderType, deviceType, rs485Address, numberOfNetworkDevice, null);
    }

    /**
     * @param orderType               command ID
     * @param deviceType              The device type controls the protocol path!
     * @param rs485Address            The rs485 address either set over the rs485 dip switch or the rs232 jumper.
     * @param numberOfNetworkDevice
     * @param data
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    private byte[] readFromDevice(byte orderType, int deviceType, int rs485Address, int numberOfNetworkDevice, byte[] data)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer;

        byte[] protocolBytes = getProtocolBytes(deviceType);

        if (data == null)
            buffer = prepareSendingBuffer(orderType, protocolBytes[0], protocolBytes[1], rs485Address);
        else
            buffer = prepareSendingBuffer(orderType, protocolBytes[0], protocolBytes[1], rs485Address, data);

        BluetoothConnection.getInstance().write(buffer);

        byte[] resultBuffer = BluetoothConnection.getInstance().read();

        if ((resultBuffer == null) || (resultBuffer.length <= 13))
            throw new EmptyResultException("The received result set was empty!");

        if (checkResultSet(orderType, protocolBytes[2], protocolBytes[3], resultBuffer)) return resultBuffer;
        else
            throw new CommunicationException(numberOfNetworkDevice);
    }

    /**
     * @return Returns the instance of this class.
     */
    public static synchronized NetMasterConnection getInstance() {

        if (instance == null) instance = new NetMasterConnection();

        return instance;
    }

    /**
     * Parse the byte array from the getNetworkDeviceID-method
     *
     * @param buffer The byte array which is comes from the getNetworkDeviceID-method.
     * @return An array which contains 2 Strings. First the official IDs and second a unique ID.
     */
    public synchronized String[] getNetworkDeviceIDsFromByteArray(byte[] buffer) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        if (buffer == null || buffer.length <= 0)
            throw new WrongFormatException("The buffer contains no data.");

        if (checkResultSet((byte) 0x24, (byte) 0x00, (byte) 0x0F, buffer)) {

            try {

                int slotValue = (int) buffer[INDEX_DATA];

                slotValue--;

                byte[] networkDeviceIDArray = {(byte) 0x00, (byte) 0x00, buffer[12], buffer[13]};
                int deviceID = ByteBuffer.wrap(networkDeviceIDArray).getInt();

                String deviceType = String.valueOf(deviceID);

                return new String[]{deviceType, NetworkDevice.crateNetworkDeviceID(deviceType, slotValue)};
            } catch (Exception e) {
                throw new WrongFormatException(e.getMessage());
            }
        } else
            throw new CommunicationException(1);
    }


    /**
     * Parse the byte array from the startFlashProgramRoutine-method.
     *
     * @param buffer The byte array which is comes from the startFlashProgramRoutine-method.
     * @return Return a FlashProgramEventItem. Either the event type is error or success. In both cases, the
     * maximal number of bytes to transfer will be set.
     */
    public synchronized FlashProgramEventItem getFlashProgramEventItemFromByteArray(byte[] buffer) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        if ((buffer != null) && (buffer.length > 3)) {

            byte toCheck;

            if ((buffer[2] == 0x00) && (buffer[3] == 0x0d))
                toCheck = (byte) 0x0D;
            else
                toCheck = (byte) 0x0F;

            if (checkResultSet((byte) 0x83, (byte) 0x00, toCheck, buffer)) {

                try {

                    int eventType = buffer[INDEX_DATA] & 0xff;

                    int bytesToTransfer = (buffer[INDEX_DATA + 1] << 8) | (buffer[INDEX_DATA + 2] & 0xff);

                    bytesToTransfer += 5;

                    return new FlashProgramEventItem(eventType, bytesToTransfer);

                } catch (Exception e) {
                    throw new WrongFormatException(e.getMessage());
                }
            } else
                throw new CommunicationException(1);
        } else
            throw new CommunicationException(99);
    }

    /**
     * Parse the byte array from getTransferSettingsFromServer-method.
     *
     * @param buffer The result byte array.
     * @return Return an integer array with the transfer settings.
     * <p/>
     * [0].Modem Retry Count, [1].Transmitter power, [2].Connection mode
     */
    @Nullable
    public synchronized int[] getTransferSettingsFromByteArray(byte[] buffer) throws WrongFormatException,
            WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        if ((buffer != null) && (buffer.length > 0)) {

            if (checkResultSet((byte) 0x8E, (byte) 0x00, (byte) 0x0D, buffer)) {

                try {

                    int firstSetting = buffer[INDEX_DATA] & 0xff;
                    int secondSetting = buffer[INDEX_DATA + 1] & 0xff;
                    int thirdSetting = buffer[INDEX_DATA + 2] & 0xff;

                    return new int[]{firstSetting, secondSetting, thirdSetting};

                } catch (Exception e) {
                    throw new WrongFormatException(e.getMessage());
                }
            } else
                throw new CommunicationException(1);
        } else
            return null;
    }

    /**
     * Parse the byte array from getPingFromNetworkDevice-method.
     *
     * @param deviceType          The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID           The rs485 address
     * @param networkDeviceNumber The network device ID on the RS485 device.
     * @param numberOfPings
     * @return Return an integer array with the first number of successful pings and the second is the total number
     * of used pings (area from 0-255).
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public int[] getPing(int deviceType, int productID, int networkDeviceNumber, int numberOfPings, boolean isHighProtocolSpeed) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] buffer = new byte[3];

        buffer[0] = (byte) (networkDeviceNumber & 0xff);

        buffer[2] = (byte) (numberOfPings & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultBuffer = readFromDevice((byte) 0x02, deviceType, productID, networkDeviceNumber, buffer);

        return new int[]{resultBuffer[11] & 0xff, resultBuffer[12] & 0xff, resultBuffer[13] & 0xff, resultBuffer[14] & 0xff};
    }

    /**
     * @param deviceType
     * @param productID
     * @param networkDeviceNumber
     * @param slotNumber
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public int[] getAzDataFromNetworkDevice(int deviceType, int productID, int networkDeviceNumber, int slotNumber)
            throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] buffer = new byte[4];
        buffer[0] = (byte) (networkDeviceNumber & 0xff);
        buffer[1] = (byte) ((slotNumber >> 8) & 0xff);
        buffer[2] = (byte) (slotNumber & 0xff);

        byte[] result = readFromDevice((byte) 0x04, deviceType, productID, networkDeviceNumber, buffer);

        int[] output = new int[75];

        output[0] = result[13] & 0xff;

        output[1] = ((result[15] & 0xff) << 8) | (result[14] & 0xff);
        output[2] = ((result[17] & 0xff) << 8) | (result[16] & 0xff);
        output[3] = ((result[19] & 0xff) << 8) | (result[18] & 0xff);
        output[4] = ((result[21] & 0xff) << 8) | (result[20] & 0xff);

        output[5] = result[22] & 0xff;
        output[6] = result[23] & 0xff;
        output[7] = result[24] & 0xff;
        output[8] = result[25] & 0xff;

        int resultCounter = 26;
        for (int i = 0; i < 14; i++)
            output[9 + i] = result[resultCounter++] & 0xff;

        resultCounter = 42;
        for (int i = 0; i < 14; i++)
            output[14 + 9 + i] = result[resultCounter++] & 0xff;

        resultCounter = 56;
        for (int i = 0; i < 14; i++)
            output[14 + 14 + 9 + i] = result[resultCounter++] & 0xff;

        resultCounter = 70;
        for (int i = 0; i < 7; i++)
            output[14 + 14 + 14 + 9 + i] = result[resultCounter++] & 0xff;

        output[58 + 0] = result[77] & 0xff;
        output[58 + 1] = result[78] & 0xff;
        output[58 + 2] = result[79] & 0xff;
        output[58 + 3] = result[80] & 0xff;
        output[58 + 4] = result[81] & 0xff;
        output[58 + 5] = result[82] & 0xff;

        output[64 + 0] = ((result[84] & 0xff) << 8) | (result[83] & 0xff);

        output[65 + 0] = Utility.byteArrayToInt(new byte[]{result[88], result[87], result[86], result[85]});

        output[66 + 0] = result[89];

        output[67 + 0] = Utility.byteArrayToInt(new byte[]{result[93], result[92], result[91], result[90]});

        output[68 + 0] = result[94] & 0xff;
        output[69 + 0] = result[95] & 0xff;
        output[70 + 0] = result[96] & 0xff;
        output[71 + 0] = result[97] & 0xff;
        output[72 + 0] = result[98] & 0xff;
        output[73 + 0] = result[99] & 0xff;
        output[74 + 0] = result[100] & 0xff;

        return output;
    }

    /**
     * Set the free serial number for an az device.
     *
     * @param deviceType
     * @param productID             The product ID is necessary to compose the byte array for the RS485 address.
     * @param networkDeviceAddress  The rs485 address
     * @param serialNumberType      The serial number type controls the write direction through the area of the serial number.
     * @param zeroSmallNumberArray  Is the first array of 10 numbers to the area of free small numbers. Is null than nothing will overwrite.
     * @param maxBigZeroNumberArray Is the second array of 10 numbers to the area of free big numbers. Is null than nothing will overwrite.
     * @param isHighProtocolSpeed
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean setFreeAzSerialNumbers(int deviceType, int productID, int networkDeviceAddress, int serialNumberType, int[] zeroSmallNumberArray, int[] maxBigZeroNumberArray, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[33];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);
        buffer[2] = (byte) (serialNumberType & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        if (zeroSmallNumberArray != null && zeroSmallNumberArray.length > 1) {
            for (int i = 0; i < zeroSmallNumberArray.length; i++) {

                byte[] numberToSet = Utility.intToByteArray(zeroSmallNumberArray[i], 2);

                buffer[3 + i * 2] = numberToSet[0];
                buffer[3 + i * 2 + 1] = numberToSet[1];

                if (i >= 9) break;
            }
        }

        if (maxBigZeroNumberArray != null && maxBigZeroNumberArray.length > 1) {
            for (int i = 0; i < maxBigZeroNumberArray.length; i++) {
                buffer[23 + i] = (byte) (maxBigZeroNumberArray[i] & 0xff);
                if (i >= 9) break;
            }
        }

        byte[] revalidateBuffer =
                readFromDevice((byte) 0x06, deviceType, productID, networkDeviceAddress, buffer);

        return (revalidateBuffer[11] == buffer[2]) && (revalidateBuffer[12] == 0x55);
    }

    /**
     * @param deviceType             The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID              The rs485 address
     * @param networkDeviceAddress   The network device ID on the RS485 device.
     * @param isHighProtocolSpeed
     * @return Return a 2 dimensional Array of Serial Numbers
     * [0].Free Nullpoint Serial Numbers, [1].Free BigAmplitude Serial Numbers
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public int[][] getFreeAzSerialNumbers(int deviceType, int productID, int networkDeviceAddress, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        return getFreeAzSerialNumbers(deviceType, productID, networkDeviceAddress, networkDeviceAddress, isHighProtocolSpeed);
    }

    /**
     * Get the free serial number for an az device.
     *
     * @param deviceType             The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID              The rs485 address
     * @param networkDeviceNumber    The network device ID on the RS485 device.
     * @param slotToReadFromDevice
     * @param isHighProtocolSpeed
     * @return Return a 2 dimensional Array of Serial Numbers
     * [0].Free Nullpoint Serial Numbers, [1].Free BigAmplitude Serial Numbers
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public int[][] getFreeAzSerialNumbers(int deviceType, int productID, int networkDeviceNumber, int slotToReadFromDevice, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[3];

        buffer[0] = (byte) (networkDeviceNumber & 0xff);
        buffer[2] = (byte) (slotToReadFromDevice & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultBuffer = readFromDevice((byte) 0x07, deviceType, productID, networkDeviceNumber, buffer);

        if (resultBuffer[11] == buffer[2]) {

            int[][] output = new int[2][10];

            int dataOffset = 12;
            for (int i = 0; i < output[0].length; i++) {
                output[0][i] = ((resultBuffer[dataOffset + i * 2] & 0xff) << 8) | (resultBuffer[dataOffset + i * 2 + 1] & 0xff);
            }

            for (int i = 0; i < output[1].length; i++) {
                output[1][i] = resultBuffer[32 + i] & 0xff;
            }

            return output;

        } else
            return null;
    }

    /**
     * Set the online times for the az devices.
     *
     * @param deviceType
     * @param productID            The product ID is necessary to compose the byte array for the RS485 address.
     * @param networkDeviceAddress The rs485 address
     * @param azTimeArray          The array contains the up-, and the down time each 5 times.
     * @param isHighProtocolSpeed
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean setAzOnlineTimes(int deviceType, int productID, int networkDeviceAddress, int[] azTimeArray, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[25];


        buffer[0] = (byte) (networkDeviceAddress & 0xff);
        buffer[2] = (byte) (networkDeviceAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        int tempCheckSum = buffer[2];

        for (int i = 0; i < azTimeArray.length / 2; i++) {
            byte lowNibble = (byte) ((azTimeArray[i * 2] >> 8) & 0x0f);
            byte highNibble = (byte) ((azTimeArray[i * 2 + 1] >> 8) & 0x0f);

            buffer[3 + i * 3] = (byte) ((azTimeArray[i * 2]) & 0xff);
            buffer[3 + i * 3 + 1] = (byte) ((azTimeArray[i * 2 + 1]) & 0xff);
            buffer[3 + i * 3 + 2] = (byte) (((lowNibble << 4) | highNibble) & 0xff);

            tempCheckSum ^= buffer[3 + i * 3];
            tempCheckSum ^= buffer[3 + i * 3 + 1];
            tempCheckSum ^= buffer[3 + i * 3 + 2];
        }

        buffer[24] = (byte) (tempCheckSum & 0xff);

        byte[] revalidateBuffer =
                readFromDevice((byte) 0x09, deviceType, productID, networkDeviceAddress, buffer);

        return (revalidateBuffer[12] == 0x55) && (revalidateBuffer[11] == buffer[0]);
    }

    /**
     * Get the online times which the az devices needs.
     *
     * @param deviceType             The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID              The rs485 address
     * @param networkDeviceNumber    The network device ID on the RS485 device.
     * @param isHighProtocolSpeed
     * @return Return an integer array of online times of the az device.
     * [0].Up time (1. Try), [1].Down time (1. Try)
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public int[] getAzOnlineTimes(int deviceType, int productID, int networkDeviceNumber, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[3];

        buffer[0] = (byte) (networkDeviceNumber & 0xff);
        buffer[2] = (byte) (networkDeviceNumber & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultBuffer =
                readFromDevice((byte) 0x0A, deviceType, productID, networkDeviceNumber, buffer);

        if (resultBuffer[11] == buffer[0]) {

            int[] output = new int[14];

            for (int i = 0; i < output.length / 2; i++) {
                byte lowNibble = (byte) ((resultBuffer[14 + i * 3] >> 4) & 0x0f);
                byte highNibble = (byte) ((resultBuffer[14 + i * 3]) & 0x0f);

                output[i * 2] = Utility.byteArrayToInt(new byte[]{lowNibble, resultBuffer[12 + i * 3]});
                output[i * 2 + 1] = Utility.byteArrayToInt(new byte[]{highNibble, resultBuffer[13 + i * 3]});
            }

            return output;

        } else
            return null;
    }

    /**
     * Set the online times for the master network devices.
     *
     * @param deviceType
     * @param productID            The product ID is necessary to compose the byte array for the RS485 address.
     * @param networkDeviceAddress The rs485 address
     * @param onlineTimes          The array contains the up-, and the down time each 5 times.
     * @param isHighProtocolSpeed    Switches the protocol speed to high.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean setOnlineTimes(int deviceType, int productID, int networkDeviceAddress, int[] onlineTimes, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[46];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);
        buffer[2] = (byte) (networkDeviceAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        int tempCheckSum = buffer[2];

        for (int i = 0; i < onlineTimes.length / 2; i++) {
            byte lowNibble = (byte) ((onlineTimes[i * 2] >> 8) & 0x0f);
            byte highNibble = (byte) ((onlineTimes[i * 2 + 1] >> 8) & 0x0f);

            buffer[3 + i * 3] = (byte) ((onlineTimes[i * 2]) & 0xff);
            buffer[3 + i * 3 + 1] = (byte) ((onlineTimes[i * 2 + 1]) & 0xff);
            buffer[3 + i * 3 + 2] = (byte) (((lowNibble << 4) | highNibble) & 0xff);

            tempCheckSum ^= buffer[3 + i * 3];
            tempCheckSum ^= buffer[3 + i * 3 + 1];
            tempCheckSum ^= buffer[3 + i * 3 + 2];
        }

        buffer[45] = (byte) (tempCheckSum & 0xff);

        byte[] revalidateBuffer =
                readFromDevice((byte) 0x0B, deviceType, productID, networkDeviceAddress, buffer);

        return (revalidateBuffer[11] == buffer[0]) && (revalidateBuffer[12] == 0x55);
    }

    /**
     * Get the online times which the master network devices needs.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param isHighProtocolSpeed  Switches the protocol speed to high.
     * @return Return an integer array of online times of the master network devices.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public int[] getOnlineTimes(int deviceType, int productID, int networkDeviceAddress, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[3];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);
        buffer[2] = (byte) (networkDeviceAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultBuffer =
                readFromDevice((byte) 0x0C, deviceType, productID, networkDeviceAddress, buffer);

        if (resultBuffer[11] == buffer[0]) {

            int[] output = new int[28];

            for (int i = 0; i < output.length / 2; i++) {
                byte lowNibble = (byte) ((resultBuffer[14 + i * 3] >> 4) & 0x0f);
                byte highNibble = (byte) ((resultBuffer[14 + i * 3]) & 0x0f);

                output[i * 2] = Utility.byteArrayToInt(new byte[]{lowNibble, resultBuffer[12 + i * 3]});
                output[i * 2 + 1] = Utility.byteArrayToInt(new byte[]{highNibble, resultBuffer[13 + i * 3]});
            }

            return output;

        } else
            return null;
    }

    /**
     * Set the routing table for an specific network master.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param sourceAddress        The source product id, which data would sent.
     * @param targetAddress        The target product id, which would receive the send data.
     * @param routingTable         An arrays with the routes from the source device to the target device.
     * @param isHighProtocolSpeed  Switches the protocol speed to high.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean setRoutingTable(int deviceType, int productID, int networkDeviceAddress, int sourceAddress, int targetAddress, int[] routingTable, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[56];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);
        buffer[2] = (byte) (sourceAddress & 0xff);
        buffer[3] = (byte) (targetAddress & 0xff);
        buffer[4] = (byte) (routingTable.length & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        int tempCheckSum = buffer[2] ^ buffer[3] ^ buffer[4];

        for (int i = 0; i < routingTable.length; i++) {
            if (i < buffer.length) {
                buffer[5 + i] = (byte) (routingTable[i] & 0xff);
                tempCheckSum ^= buffer[5 + i];
            } else
                break;
        }

        buffer[55] = (byte) (tempCheckSum & 0xff);

        byte[] revalidateBuffer =
                readFromDevice((byte) 0x0D, deviceType, productID, networkDeviceAddress, buffer);

        return (revalidateBuffer[INDEX_DATA] == buffer[2]) && (revalidateBuffer[12] == buffer[3]) && (revalidateBuffer[13] == 0x55);
    }


    /**
     * Get the routing table for an specific network master.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param targetAddress        The target product id, which would receive the send data.
     * @param isHighProtocolSpeed  Switches the protocol speed to high.
     * @return An integer array with the routing data from the source- to the target device.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public int[] getRoutingTable(int deviceType, int productID, int networkDeviceAddress, int targetAddress, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        return getRoutingTable(deviceType, productID, networkDeviceAddress, networkDeviceAddress, targetAddress, isHighProtocolSpeed);
    }

    /**
     * Get the routing table for an specific network master.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param sourceAddress        The source product id, which data would sent.
     * @param targetAddress        The target product id, which would receive the send data.
     * @param isHighProtocolSpeed  Switches the protocol speed to high.
     * @return An integer array with the routing data from the source- to the target device.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public int[] getRoutingTable(int deviceType, int productID, int networkDeviceAddress, int sourceAddress, int targetAddress, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[4];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);
        buffer[2] = (byte) (sourceAddress & 0xff);
        buffer[3] = (byte) (targetAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultBuffer =
                readFromDevice((byte) 0x0E, deviceType, productID, networkDeviceAddress, buffer);

        if ((resultBuffer[11] == buffer[2]) && (resultBuffer[13] == buffer[3])) {
            if ((resultBuffer[14] == buffer[0]) || (resultBuffer[14] == 0x55)) {

                int[] output = new int[resultBuffer[12]];

                for (int i = 0; i < output.length; i++)
                    output[i] = resultBuffer[15 + i] & 0xff;

                return output;
            } else
                return null;
        } else
            return null;
    }


    /**
     * Set the address, which the network device receives a new id.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param slotToSendTo         The slot, which takes the new network device id.
     * @param networkDeviceID      The new network device id.
     * @param isHighProtocolSpeed  Switches the protocol speed to high.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean setNewNetworkDeviceID(int deviceType, int productID, int networkDeviceAddress, int slotToSendTo, int networkDeviceID, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[8];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);
        buffer[2] = (byte) (networkDeviceAddress & 0xff);
        buffer[3] = (byte) (slotToSendTo & 0xff);
        buffer[4] = (byte) 0x01;
        buffer[5] = (byte) ((networkDeviceID >> 8) & 0xff);
        buffer[6] = (byte) ((networkDeviceID) & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        buffer[7] = (byte) (((buffer[2] ^ buffer[3] ^ buffer[4] ^ buffer[5] ^ buffer[6])) & 0xff);

        byte[] revalidateBuffer =
                readFromDevice((byte) 0x0F, deviceType, productID, networkDeviceAddress, buffer);

        return (revalidateBuffer[14] == 0x55) && (revalidateBuffer[11] == buffer[3]) && (revalidateBuffer[12] == buffer[5]) && (revalidateBuffer[13] == buffer[6]);
    }

    /**
     * Set time and day at the network master.
     *
     * @param deviceType                    The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID                     The rs485 address
     * @param networkDeviceAddress          The network device ID on the RS485 device.
     * @param systemTimeInMillis            The milliseconds from the system.
     * @param dayOfWeekFromJavaCalenderApi  The day of week from the android calendar class.
     * @param isHighProtocolSpeed           Switches the protocol speed to high.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean setTime(int deviceType, int productID, int networkDeviceAddress, long systemTimeInMillis, int dayOfWeekFromJavaCalenderApi, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int nm1SecondsFromSth = Utility.getTimeInSecondsFrom2000(systemTimeInMillis);

        byte[] data = Utility.intToByteArray(nm1SecondsFromSth);

        byte[] buffer = new byte[8];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);
        buffer[2] = (byte) (networkDeviceAddress & 0xff);

        System.arraycopy(data, 0, buffer, 3, data.length);

        // Java Api ..
        buffer[7] = (byte) ((dayOfWeekFromJavaCalenderApi - 1) & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] revalidateBuffer =
                readFromDevice((byte) 0x10, deviceType, productID, networkDeviceAddress, buffer);

        return (revalidateBuffer[11] == buffer[0]) && (revalidateBuffer[16] == buffer[7]);
    }

    /**
     * Read the states from the network master.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param isHighProtocolSpeed  Switches the protocol speed to high.
     * @return An array with all states which the device alternative have.
     * [0].Power down flag 1, [1].RTC clock enabled, [2].Time between true and false, [3].Contact closed time, [4].Time and day,
     * [5].Time to wait after power switch on, [6].Reset reason, [7].Start delay, [8].Power down reason, [9].Slots count,
     * [10].Time between the switch on of 2 network sensoren
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public int[] getState(int deviceType, int productID, int networkDeviceAddress, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[3];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);
        buffer[2] = (byte) (networkDeviceAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultRawData =
                readFromDevice((byte) 0x11, deviceType, productID, networkDeviceAddress, buffer);

        if (resultRawData[11] == buffer[0]) {

            int[] output = new int[15];

            output[0] = resultRawData[11] & 0xff;// FE -> Power down flag 1
            output[1] = resultRawData[12] & 0xff;// FF -> RTC clock enabled
            output[2] = ((resultRawData[13] & 0xff) << 8) | (resultRawData[14] & 0xff);// AA -> Time between true and false
            output[3] = ((resultRawData[15] & 0xff) << 8) | (resultRawData[16] & 0xff);// AB -> contact closed time
            output[4] = Utility.byteArrayToInt(new byte[]{resultRawData[17], resultRawData[18], resultRawData[19], resultRawData[20]});// AC -> time and day
            output[5] = resultRawData[21] & 0xff;// AE -> Time to wait after power switch on
            output[6] = ((resultRawData[22] & 0xff) << 8) | (resultRawData[23] & 0xff);// AF -> reset reason
            output[7] = ((resultRawData[24] & 0xff) * 10) + 1500;// B0 -> start delay from the master
            output[8] = ((resultRawData[25] & 0xff) << 8) | (resultRawData[26] & 0xff);// B1 -> power down reason
            output[9] = resultRawData[27] & 0xff;// B2 -> Slots count
            output[10] = resultRawData[28] & 0xff;// B3 -> Time between the switch on of 2 network sensoren
            output[11] = resultRawData[29] & 0xff;// B4 -> Power network sensors
            output[12] = ((resultRawData[30] & 0xff) << 24) | ((resultRawData[31] & 0xff) << 16) | ((resultRawData[32] & 0xff) << 8) | (resultRawData[33] & 0xff);

            return output;
        } else
            return null;
    }

    /**
     * Start an analog zero scan.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param slotToSend           Specify the slot to start scan.
     * @param catchWindow          Specify the catch window from the scan. (Set between 5 and 50)
     * @param isHighProtocolSpeed  Switches the protocol speed to high.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean startAzScan(int deviceType, int productID, int slotToSend, int catchWindow, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[24];

        buffer[0] = (byte) (slotToSend & 0xff);
        buffer[2] = (byte) (slotToSend & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        buffer[3] = (byte) (catchWindow & 0xff);

        buffer[4] = (byte) 0xff;
        buffer[5] = (byte) 0xff;

        byte[] revalidateBuffer =
                readFromDevice((byte) 0x26, deviceType, productID, slotToSend, buffer);

        return (revalidateBuffer[11] == 0x55);
    }

    /**
     * Start an analog zero scan.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param slotToSend           Specify the slot to start scan.
     * @param amplituteWindow      Specify the amplitude window from the scan.
     * @param catchWindow          Specify the catch window from the scan. (Set between 5 and 50)
     * @param isHighProtocolSpeed  Switches the protocol speed to high.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean startAzScan(int deviceType, int productID, int slotToSend, int amplituteWindow, int catchWindow, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[24];

        buffer[0] = (byte) (slotToSend & 0xff);
        buffer[2] = (byte) (slotToSend & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        buffer[3] = (byte) (catchWindow & 0xff);

        byte[] amplituteAsByteArray = Utility.intToByteArray(amplituteWindow, 2);

        buffer[4] = amplituteAsByteArray[1];
        buffer[5] = amplituteAsByteArray[0];

        byte[] revalidateBuffer =
                readFromDevice((byte) 0x26, deviceType, productID, slotToSend, buffer);

        return (revalidateBuffer[11] == 0x55);
    }

    /**
     * Stop the current running analog zero scan.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param slotToSend           Specify the slot to stop the scan.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean stopAzScan(int deviceType, int productID, int slotToSend)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[1];

        buffer[0] = (byte) (slotToSend & 0xff);

        byte[] revalidateBuffer =
                readFromDevice((byte) 0x27, deviceType, productID, slotToSend, buffer);

        return (revalidateBuffer[11] == 0x55);
    }

    /**
     * Set the time for the transmitter power without any action is detected.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceNumber  The network device ID on the RS485 device.
     * @param powerOffInMinutes    The power off time in minutes.
     * @param isHighProtocolSpeed  Switches the protocol speed to high.
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public int setTransmitterOnDuration(int deviceType, int productID, int networkDeviceNumber, int powerOffInMinutes, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[3];

        buffer[0] = (byte) (networkDeviceNumber & 0xff);
        buffer[1] = (byte) (powerOffInMinutes & 0xff);

        if (isHighProtocolSpeed) buffer[2] = (byte) 0x01;

        byte[] resultBuffer =
                readFromDevice((byte) 0x39, deviceType, productID, networkDeviceNumber, buffer);

        if (resultBuffer[11] == buffer[0])
            return resultBuffer[12] & 0xff;
        else
            return -1;
    }

    /**
     * Start a network device scan.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceNumber  The network device ID on the RS485 device.
     * @param catchWindow          Specify the catch window from the scan. (Set between 5 and 50).
     * @param slotToSendTo         The slot to send the scan result to.
     * @param isHighProtocolSpeed  Switches the protocol speed to high.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean startNetworkDeviceScan(int deviceType, int productID, int networkDeviceNumber, int catchWindow, int slotToSendTo, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[5];

        buffer[0] = (byte) (networkDeviceNumber & 0xff);
        buffer[2] = (byte) (networkDeviceNumber & 0xff);
        buffer[3] = (byte) (slotToSendTo & 0xff);
        buffer[4] = (byte) (catchWindow & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] readBuffer =
                readFromDevice((byte) 0x3E, deviceType, productID, networkDeviceNumber, buffer);

        return (readBuffer[11] == 0x55);
    }


    /**
     * Stop a running network device scan.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceNumber  The network device ID on the RS485 device.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean stopNetworkDeviceScan(int deviceType, int productID, int networkDeviceNumber)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[1];

        buffer[0] = (byte) (networkDeviceNumber & 0xff);

        byte[] readBuffer =
                readFromDevice((byte) 0x3F, deviceType, productID, networkDeviceNumber, buffer);

        return (readBuffer[11] == 0x55);
    }

    /**
     * Sets the modem speed test parameters.
     *
     * @param productID
     * @param slotNumber
     * @param modemSpeedTestOnOff
     * @param rssiMinValue
     * @param rssiMaxValue
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean setModemSpeed(int deviceType, int productID, int slotNumber, int modemSpeedTestOnOff, int rssiMinValue, int rssiMaxValue)
            throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] buffer = new byte[4];

        buffer[0] = (byte) (slotNumber & 0xff);
        buffer[1] = (byte) (modemSpeedTestOnOff & 0xff);
        buffer[2] = (byte) (rssiMinValue & 0xff);
        buffer[3] = (byte) (rssiMaxValue & 0xff);

        byte[] readData =
                readFromDevice((byte) 0x7C, deviceType, productID, slotNumber, buffer);

        return (readData[11] == 0x55);
    }

    /**
     * Transfers a firmware package to the network master.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param slotNumber           The slot number for data transferring.
     * @param amountOfBytes
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean transferFirmwarePackage(int deviceType, int productID, int slotNumber, int amountOfBytes)
            throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] buffer = new byte[4];

        byte[] amountOfBytesAsByteArray = Utility.intToByteArray(amountOfBytes, 2);

        buffer[0] = (byte) (slotNumber & 0xff);
        buffer[1] = (byte) ('f');
        buffer[2] = amountOfBytesAsByteArray[0];
        buffer[3] = amountOfBytesAsByteArray[1];

        byte[] readData =
                readFromDevice((byte) 0x83, deviceType, productID, slotNumber, buffer);

        return (readData[11] == 0x55);
    }

    /**
     * Get a CRC from the network master.
     *
     * @param deviceType The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID  The rs485 address
     * @param slotNumber The slot number for data transferring.
     * @param crcSize
     * @param startIndex
     * @return -600 if there is no response
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public int getFirmwarePackageCRC(int deviceType, int productID, int slotNumber, int crcSize, int startIndex)
            throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] crcSizeByteArray = Utility.intToByteArray(crcSize, 2);
        byte[] startIndexByteArray = Utility.intToByteArray(startIndex);

        byte[] buffer = new byte[7];

        buffer[0] = (byte) (slotNumber & 0xff);
        buffer[1] = crcSizeByteArray[0];
        buffer[2] = crcSizeByteArray[1];

        System.arraycopy(startIndexByteArray, 0, buffer, 3, startIndexByteArray.length);

        byte[] readData =
                readFromDevice((byte) 0x84, deviceType, productID, slotNumber, buffer);

        if (readData[11] == 0x55)
            return readData[12] & 0xff;
        else
            return BAD_FIRMWARE_CRC;
    }

    /**
     * Starts the firmware update process.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param slotNumber           The slot number for data transferring.
     * @param whichChecksumMethod
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean startFirmwareUpdate(int deviceType, int productID, int slotNumber, int whichChecksumMethod)
            throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        boolean result = false;

        byte[] buffer = new byte[2];

        buffer[0] = (byte) (slotNumber & 0xff);

        if (whichChecksumMethod == 1) buffer[1] = 'f';
        else if (whichChecksumMethod == 2) buffer[1] = 'w';

        byte[] readData =
                readFromDevice((byte) 0x85, deviceType, productID, slotNumber, buffer);

        if (readData[11] == 0x55)
            result = true;

        return result;
    }

    /**
     * @param deviceType
     * @param productID
     * @param slotNumber
     * @param dayLightSavingTime
     * @param lastSystemTimeInMillis
     * @param isHighProtocolSpeed    Switches the protocol speed to high.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean setDayLightSavingTime(int deviceType, int productID, int slotNumber, DayLightSavingTime dayLightSavingTime, long lastSystemTimeInMillis, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] buffer = new byte[15];

        buffer[0] = (byte) (slotNumber & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        if (dayLightSavingTime != null) {

            if (dayLightSavingTime.getRuleForDate() == 0) {

                byte[] dayLightSavingTimeAsByteArray = dayLightSavingTime.getDayLightSavingTimeAsByteArray(lastSystemTimeInMillis);

                if (dayLightSavingTimeAsByteArray != null)
                    System.arraycopy(dayLightSavingTimeAsByteArray, 0, buffer, 2, dayLightSavingTimeAsByteArray.length);

            } else if (dayLightSavingTime.getRuleForDate() == 1) {

                if (dayLightSavingTime.getDayLightSavingTimeZoneID() == 0) {

                    buffer[2] = 0x00;
                    buffer[3] = 'c';
                    buffer[4] = 1;
                    buffer[5] = 31;

                    buffer[6] = 'c';
                    buffer[7] = 9;
                    buffer[8] = 1;

                    buffer[9] = 60;
                    buffer[10] = 60;

                } else {

                    byte[] dayLightSavingTimeAsByteArray = dayLightSavingTime.getDayLightSavingTimeAsByteArray(lastSystemTimeInMillis);

                    if (dayLightSavingTimeAsByteArray != null)
                        System.arraycopy(dayLightSavingTimeAsByteArray, 0, buffer, 2, dayLightSavingTimeAsByteArray.length);
                }
            }
        }

        byte[] resultData =
                readFromDevice((byte) 0x8C, deviceType, productID, slotNumber, buffer);

        return (resultData[11] == 0x55);
    }

    /**
     * Get the daylight saving time from the network master.
     *
     * @param deviceType
     * @param productID
     * @param slotNumber
     * @param isHighProtocolSpeed Switches the protocol speed to high.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    @Nullable
    public DayLightSavingTime getDayLightSavingTime(int deviceType, int productID, int slotNumber, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] buffer = new byte[2];

        buffer[0] = (byte) (slotNumber & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultData =
                readFromDevice((byte) 0x8D, deviceType, productID, slotNumber, buffer);

        if (resultData[11] == 0x55) {

            if (resultData[12] == 0x01) {

                if (resultData[21] > 0x01) {

                    // Check, for which year's might be the DLS data
                    Calendar tempCal = Calendar.getInstance();

                    tempCal.set(2000 + resultData[13], resultData[14] - 1, resultData[15], 1, 1, 1);

                    Date start = tempCal.getTime();

                    tempCal.set(2000 + resultData[16], resultData[17] - 1, resultData[18], 1, 1, 1);

                    Date end = tempCal.getTime();

                    return new DayLightSavingTime(start, end);

                } else {
                    byte[] rule = new byte[13];
                    System.arraycopy(resultData, 12, rule, 0, rule.length);
                    return DayLightSavingTime.getDayLightSavingTimeFromByteArray(rule);
                }
            } else
                return DayLightSavingTime.createDayLightSavingTime(0);
        } else
            return null;
    }

    /**
     * @param deviceType
     * @param productID
     * @param slotNumber
     * @param isHighProtocolSpeed Switches the protocol speed to high.
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    @Nullable
    public byte[] getDayLightSavingTimeAsByteArray(int deviceType, int productID, int slotNumber, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {

        byte[] buffer = new byte[2];

        buffer[0] = (byte) (slotNumber & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultData =
                readFromDevice((byte) 0x8D, deviceType, productID, slotNumber, buffer);

        if (resultData[11] == 0x55) {

            byte[] rule = new byte[13];
            System.arraycopy(resultData, 12, rule, 0, rule.length);
            return rule;
        } else
            return null;
    }

    /**
     * Read the eeprom memory from wavecontrol or slavenetworkmaster
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param adr
     * @param maxBytes
     * @param isHighProtocolSpeed    Switches the protocol speed to high.
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public byte[] readEeProm(int deviceType, int productID, int networkDeviceAddress, int adr, int maxBytes, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        if ((adr + maxBytes) > 2047)
            maxBytes = 2047 - adr;

        if (adr > 2047) {
            adr = 2047;
            maxBytes = 1;
        } else if (adr < 1)
            adr = 1;


        byte[] adrAsByteArray = Utility.intToByteArray(adr, 2);

        byte[] buffer = new byte[5];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        buffer[2] = adrAsByteArray[0];
        buffer[3] = adrAsByteArray[1];

        if (maxBytes > 50) maxBytes = 50;
        else if (maxBytes < 1) maxBytes = 1;

        buffer[4] = (byte) (maxBytes & 0xff);

        byte[] resultData =
                readFromDevice((byte) 0x91, deviceType, productID, networkDeviceAddress, buffer);


        if (resultData[11] == 0x55) {

            byte[] result = new byte[maxBytes];

            System.arraycopy(resultData, 12, result, 0, result.length);

            return result;

        } else
            return null;
    }

    /**
     * Read the flash memory from wavecontrol or slavenetworkmaster
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param adr
     * @param maxBytes
     * @param isHighProtocolSpeed    Switches the protocol speed to high.
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public byte[] readFlash(int deviceType, int productID, int networkDeviceAddress, int adr, int maxBytes, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        if ((adr + maxBytes) > 540671)
            maxBytes = 540671 - adr;

        if (adr > 540671) {
            adr = 540671;
            maxBytes = 1;
        } else if (adr < 1)
            adr = 1;


        byte[] adrAsByteArray = Utility.intToByteArray(adr, 4);

        byte[] buffer = new byte[7];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        buffer[2] = adrAsByteArray[0];
        buffer[3] = adrAsByteArray[1];
        buffer[4] = adrAsByteArray[2];
        buffer[5] = adrAsByteArray[3];

        if (maxBytes > 50) maxBytes = 50;
        else if (maxBytes < 1) maxBytes = 1;

        buffer[6] = (byte) (maxBytes & 0xff);

        byte[] resultData =
                readFromDevice((byte) 0x12, deviceType, productID, networkDeviceAddress, buffer);


        if (resultData[11] == 0x55) {

            byte[] result = new byte[maxBytes];

            System.arraycopy(resultData, 12, result, 0, result.length);

            return result;

        } else
            return null;
    }

    /**
     * Start the modem speed test.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param isHighProtocolSpeed    Switches the protocol speed to high.
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean startModemTest(int deviceType, int productID, int networkDeviceAddress, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[2];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultBuffer =
                readFromDevice((byte) 0x92, deviceType, productID, networkDeviceAddress, buffer);

        return resultBuffer[11] == 0x55;
    }

    /**
     * Stop the modem test.
     *
     * @param deviceType
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @return A byte array which contains all results from the modem test.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public byte[] stopModemTest(int deviceType, int productID, int networkDeviceAddress, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[2];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultBuffer =
                readFromDevice((byte) 0x93, deviceType, productID, networkDeviceAddress, buffer);

        if (resultBuffer[11] == 0x55) {

            byte[] result = new byte[5];

            System.arraycopy(resultBuffer, 12, result, 0, result.length);

            return result;

        } else
            return null;
    }

    /**
     * Erase the eeprom area from the network master.
     *
     * @param deviceType           The product ID is necessary to compose the byte array for the RS485 address.
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param adr
     * @param maxBytes
     * @param isHighProtocolSpeed    Switches the protocol speed to high.
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean eraseEeprom(int deviceType, int productID, int networkDeviceAddress, int adr, int maxBytes, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        if (adr > 2046)
            adr = 2046;
        else if (adr < 0)
            adr = 0;


        byte[] adrAsByteArray = Utility.intToByteArray(adr, 2);

        byte[] buffer = new byte[5];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        buffer[2] = adrAsByteArray[0];
        buffer[3] = adrAsByteArray[1];

        if (maxBytes > 50) maxBytes = 50;
        else if (maxBytes < 1) maxBytes = 1;

        buffer[4] = (byte) (maxBytes & 0xff);

        byte[] resultData =
                readFromDevice((byte) 0x96, deviceType, productID, networkDeviceAddress, buffer);


        return (resultData[11] == 0x55);
    }

    /**
     * Only for network master 2
     *
     * @param productID            The rs485 address
     * @param networkDeviceAddress The network device ID on the RS485 device.
     * @param isHighProtocolSpeed    Switches the protocol speed to high.
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean saveParameterInFlash(int productID, int networkDeviceAddress, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[2];

        buffer[0] = (byte) (networkDeviceAddress & 0xff);

        if (isHighProtocolSpeed) buffer[1] = (byte) 0x01;

        byte[] resultBuffer =
                readFromDevice((byte) 0x97, DEVICE_TYPE_REPEATER_STATION, productID, networkDeviceAddress, buffer);

        return resultBuffer[11] == 0x55;
    }

    /**
     * Send all network device address to the NM2
     *
     * @param productID
     * @param ids
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean setRepeaterStationIDs(int productID, @NonNull int[] ids)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {


        int slotNetworkMasterId = 1;

        byte[] buffer = new byte[53];
        buffer[0] = 0x01;
        buffer[1] = (byte) 0x00;
        buffer[2] = (byte) slotNetworkMasterId;

        for (int id : ids) {
            buffer[2 + id] = 0x01;
        }

        byte[] resultBuffer =
                readFromDevice((byte) 0x1A, DEVICE_TYPE_NETWORK_MASTER, productID, slotNetworkMasterId, buffer);

        return resultBuffer[11] == (byte) 0x55;
    }

    @Nullable
    public int[] getRepeaterStationIDs(int productID)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {


        int slotNetworkMasterId = 1;

        byte[] buffer = new byte[3];
        buffer[0] = (byte) slotNetworkMasterId;
        buffer[1] = 0x00;
        buffer[2] = (byte) slotNetworkMasterId;

        byte[] resultBuffer =
                readFromDevice((byte) 0x1B, DEVICE_TYPE_NETWORK_MASTER, productID, slotNetworkMasterId, buffer);

        if (resultBuffer[11] == (byte) 0x55 && resultBuffer[12] == buffer[2]) {
            int[] output = new int[50];
            for (int i = 0; i < output.length; i++)
                output[i] = resultBuffer[13 + i];
            return output;
        } else
            return null;

    }

    /**
     * Get the statistics of the current entries. Only for NM1 and NM2 but with different return data.
     *
     * @param productID
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public NetworkState getNetworkState(int productID)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] emptyBuffer = new byte[]{};

        byte[] resultBuffer =
                readFromDevice((byte) 0x1D, DEVICE_TYPE_NETWORK_MASTER, productID, networkDeviceId, emptyBuffer);

        if (resultBuffer[11] == (byte) 0x01) {

            byte[] timestampAsByteArray = new byte[]{resultBuffer[16], resultBuffer[17], resultBuffer[18], resultBuffer[19]};

            long slavesSurveySize = ByteBuffer.wrap(timestampAsByteArray).getInt();

            return new NetworkState(resultBuffer[13], resultBuffer[15], 0x01, resultBuffer[12], slavesSurveySize, resultBuffer[14], resultBuffer[20], resultBuffer[21], resultBuffer[22]);
        } else
            return null;

    }

    /**
     * Calls the slaveModuleSlaves scan method
     *
     * @param slaveModueID
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean startNetworkDeviceScanOnSM(int slaveModueID)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int satelliumID = 0;
        int networkDeviceNumber = 99;

        byte[] buffer = new byte[1];
        buffer[0] = (byte) (slaveModueID & 0xff);

        byte[] resultBuffer =
                readFromDevice((byte) 0x24, DEVICE_TYPE_REPEATER_STATION, satelliumID, networkDeviceNumber, buffer);

        return (resultBuffer[11] == 0x55);
    }

    /**
     * Stops the slaveModuleSlaves scan method.
     *
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean stopNetworkDeviceScanOnSM()
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int satelliumID = 0;
        int networkDeviceNumber = 99;

        byte[] resultBuffer =
                readFromDevice((byte) 0x25, DEVICE_TYPE_REPEATER_STATION, satelliumID, networkDeviceNumber);

        return (resultBuffer[11] == 0x56);
    }

    public boolean setApnAccessPointName(int deviceAddress, String accessPointName)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] accessPointName_AsByteArray = accessPointName.getBytes();

        int networkDeviceId = 1;

        int length = 200;

        byte[] buffer = new byte[length + 3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[1] = (byte) 0x00;
        buffer[2] = (byte) (networkDeviceId & 0xff);

        if (accessPointName_AsByteArray.length >= length) {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, 3, length);
            buffer[length + 3 - 1] = 0x00; // extra null terminator
        } else {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, 3, accessPointName_AsByteArray.length);
            buffer[length + 3 - 1] = 0x00; // extra null terminator
        }

        byte[] resultBuffer =
                readFromDevice((byte) 0x28, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        return (resultBuffer[11] == 0x55);
    }

    @Nullable
    public String getApnAccessPointName(int deviceAddress)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[2] = (byte) (networkDeviceId & 0xff);


        byte[] resultBuffer =
                readFromDevice((byte) 0x29, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        if (resultBuffer[11] == 0x55) {

            int length = 200;

            byte[] tmpArray = new byte[length];

            System.arraycopy(resultBuffer, 12, tmpArray, 0, tmpArray.length);

            return removeZerosFromString(new String(tmpArray)).trim();
        } else
            return null;
    }

    public boolean setApnUserName(int deviceAddress, String userName)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] accessPointName_AsByteArray = userName.getBytes();

        int networkDeviceId = 1;

        int length = 50;

        byte[] buffer = new byte[length + 3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[1] = (byte) 0x00;
        buffer[2] = (byte) (networkDeviceId & 0xff);

        if (accessPointName_AsByteArray.length >= length) {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, 3, length);
            buffer[length + 3 - 1] = 0x00; // extra null terminator
        } else {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, 3, accessPointName_AsByteArray.length);
            buffer[length + 3 - 1] = 0x00; // extra null terminator
        }

        byte[] resultBuffer =
                readFromDevice((byte) 0x2A, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        return (resultBuffer[11] == 0x55);
    }

    @Nullable
    public String getApnUserName(int deviceAddress)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[2] = (byte) (networkDeviceId & 0xff);


        byte[] resultBuffer =
                readFromDevice((byte) 0x2B, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        if (resultBuffer[11] == 0x55) {

            int length = 50;

            byte[] tmpArray = new byte[length];

            System.arraycopy(resultBuffer, 12, tmpArray, 0, tmpArray.length);

            return removeZerosFromString(new String(tmpArray)).trim();
        } else
            return null;
    }

    public boolean setApnPassword(int deviceAddress, String password)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] accessPointName_AsByteArray = password.getBytes();

        int networkDeviceId = 1;

        int length = 50;

        byte[] buffer = new byte[length + 3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[1] = (byte) 0x00;
        buffer[2] = (byte) (networkDeviceId & 0xff);

        if (accessPointName_AsByteArray.length >= length) {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, 3, length);
            buffer[length + 3 - 1] = 0x00; // extra null terminator
        } else {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, 3, accessPointName_AsByteArray.length);
            buffer[length + 3 - 1] = 0x00; // extra null terminator
        }

        byte[] resultBuffer =
                readFromDevice((byte) 0x2C, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        return (resultBuffer[11] == 0x55);
    }

    @Nullable
    public String getApnPassword(int deviceAddress)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[2] = (byte) (networkDeviceId & 0xff);


        byte[] resultBuffer =
                readFromDevice((byte) 0x2D, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        if (resultBuffer[11] == 0x55) {

            int length = 50;

            byte[] tmpArray = new byte[length];

            System.arraycopy(resultBuffer, 12, tmpArray, 0, tmpArray.length);

            return removeZerosFromString(new String(tmpArray)).trim();
        } else
            return null;
    }

    public boolean setServerDomainName(int deviceAddress, String domainName)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] accessPointName_AsByteArray = domainName.getBytes();

        int networkDeviceId = 1;

        int length = 200;

        byte[] buffer = new byte[length + 3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[1] = (byte) 0x00;
        buffer[2] = (byte) (networkDeviceId & 0xff);

        if (accessPointName_AsByteArray.length >= length) {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, 3, length);
            buffer[length + 3 - 1] = 0x00; // extra null terminator
        } else {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, 3, accessPointName_AsByteArray.length);
            buffer[length + 3 - 1] = 0x00; // extra null terminator
        }

        byte[] resultBuffer =
                readFromDevice((byte) 0x2E, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        return (resultBuffer[11] == 0x55);
    }

    @Nullable
    public String getServerDomainName(int deviceAddress)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[2] = (byte) (networkDeviceId & 0xff);


        byte[] resultBuffer =
                readFromDevice((byte) 0x2F, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        if (resultBuffer[11] == 0x55) {

            int length = 200;

            byte[] tmpArray = new byte[length];

            System.arraycopy(resultBuffer, 12, tmpArray, 0, tmpArray.length);

            return removeZerosFromString(new String(tmpArray)).trim();
        } else
            return null;
    }

    public boolean setServerScriptPath(int deviceAddress, String scriptPath)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] accessPointName_AsByteArray = scriptPath.getBytes();

        int networkDeviceId = 1;

        int length = 200;

        byte[] buffer = new byte[length + 3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[1] = (byte) 0x00;
        buffer[2] = (byte) (networkDeviceId & 0xff);

        if (accessPointName_AsByteArray.length >= length) {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, 3, length);
            buffer[length + 3 - 1] = 0x00; // extra null terminator
        } else {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, 3, accessPointName_AsByteArray.length);
            buffer[length + 3 - 1] = 0x00; // extra null terminator
        }

        byte[] resultBuffer =
                readFromDevice((byte) 0x30, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        return (resultBuffer[11] == 0x55);
    }

    @Nullable
    public String getServerScriptPath(int deviceAddress)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[2] = (byte) (networkDeviceId & 0xff);


        byte[] resultBuffer =
                readFromDevice((byte) 0x31, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        if (resultBuffer[11] == 0x55) {

            int length = 200;

            byte[] tmpArray = new byte[length];

            System.arraycopy(resultBuffer, 12, tmpArray, 0, tmpArray.length);

            return removeZerosFromString(new String(tmpArray)).trim();
        } else
            return null;
    }

    public boolean setServerSettings(int deviceAddress, ServerSettings serverSettings)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] serverPortAsByteArray = Utility.intToByteArray(serverSettings.getDestinationPort(), 2);
        byte[] localPortAsByteArray = Utility.intToByteArray(serverSettings.getLocalPort(), 2);
        byte[] networkDeviceIdAsByteArray = Utility.intToByteArray(serverSettings.getJoomlaId(), 2);
        byte transmissionInformationAsByteArray = (byte) (serverSettings.getTransmissionProtocol() & 0xff);

        int networkDeviceId = 1;

        byte[] buffer = new byte[27];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[1] = (byte) 0x00;
        buffer[2] = (byte) (networkDeviceId & 0xff);

        buffer[3] = serverPortAsByteArray[0];
        buffer[4] = serverPortAsByteArray[1];

        buffer[5] = localPortAsByteArray[0];
        buffer[6] = localPortAsByteArray[1];

        if (transmissionInformationAsByteArray == (byte) 0x00)
            buffer[7] = 0x01;
        else
            buffer[7] = transmissionInformationAsByteArray;

        buffer[8] = networkDeviceIdAsByteArray[0];
        buffer[9] = networkDeviceIdAsByteArray[1];


        byte[] resultBuffer =
                readFromDevice((byte) 0x32,
                        DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        return (resultBuffer[11] == 0x55);
    }

    /**
     * Get the server settings from network master.
     *
     * @param deviceAddress
     * @return [0].Destination port, [1].Local port, [2].Transmission protocol, [3].Network device id
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public int[] getServerSettings(int deviceAddress)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[2] = (byte) (networkDeviceId & 0xff);


        byte[] resultBuffer =
                readFromDevice((byte) 0x33,
                        DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        if (resultBuffer[11] == 0x55) {

            return new int[]{
                    Utility.byteArrayToInt(new byte[]{0x00, 0x00, resultBuffer[12], resultBuffer[13]}),
                    Utility.byteArrayToInt(new byte[]{0x00, 0x00, resultBuffer[14], resultBuffer[15]}),
                    (resultBuffer[16] & 0xff),
                    Utility.byteArrayToInt(new byte[]{0x00, 0x00, resultBuffer[17], resultBuffer[18]})
            };
        } else
            return null;
    }

    /**
     * The string is set as is. Means, if it contains spaces, so there will be. If the length is smaller than
     * 10, the rest of the PIN is filled with null.
     *
     * @param simPIN
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean setSimPin(int deviceAddress, String simPIN)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] simPIN_AsByteArray = simPIN.getBytes();

        int networkDeviceId = 1;

        int length = 10;

        byte[] buffer = new byte[27];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[1] = (byte) 0x00;
        buffer[2] = (byte) (networkDeviceId & 0xff);

        if (simPIN_AsByteArray.length >= length) {
            System.arraycopy(simPIN_AsByteArray, 0, buffer, 3, length);
            buffer[length + 3] = 0x00; // extra NULL-terminator
        } else {
            System.arraycopy(simPIN_AsByteArray, 0, buffer, 3, simPIN_AsByteArray.length);
            buffer[length + 3] = 0x00; // extra NULL-terminator
        }

        byte[] resultBuffer = readFromDevice((byte) 0x36, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        if (resultBuffer[INDEX_DATA] == (byte) 0x55)
            return true;
        else if ((resultBuffer[INDEX_DATA] & 0xff) == 0x88) return true;
        else return false;

    }

    @Nullable
    public String getSimPin(int deviceAddress)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[2] = (byte) (networkDeviceId & 0xff);


        byte[] resultBuffer = readFromDevice((byte) 0x37, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        if (resultBuffer[INDEX_DATA] == (byte) 0x55) {

            int length = 10;

            byte[] tmpArray = new byte[length];

            System.arraycopy(resultBuffer, INDEX_DATA + 1, tmpArray, 0, tmpArray.length);

            return removeZerosFromString(new String(tmpArray)).trim();
        } else
            return null;
    }

    /**
     * Set a script name for a send data event.
     *
     * @param deviceAddress
     * @param scriptName
     * @param scriptZone
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean setScripName(int deviceAddress, String scriptName, int scriptZone)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] accessPointName_AsByteArray = scriptName.getBytes();

        int networkDeviceId = 1;

        final int COMMAND_INDEX = networkDeviceId;

        int length = 50;


        byte[] buffer = new byte[length + COMMAND_INDEX + 3];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[1] = (byte) 0x00;
        buffer[2] = (byte) (networkDeviceId & 0xff);


        buffer[COMMAND_INDEX + 2] = (byte) (scriptZone & 0xff);

        if (accessPointName_AsByteArray.length >= length) {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, COMMAND_INDEX + 3, length);
            buffer[length + COMMAND_INDEX + 3 - 1] = 0x00; // extra null terminator
        } else {
            System.arraycopy(accessPointName_AsByteArray, 0, buffer, COMMAND_INDEX + 3, accessPointName_AsByteArray.length);
            buffer[length + COMMAND_INDEX + 3 - 1] = 0x00; // extra null terminator
        }

        byte[] resultBuffer =
                readFromDevice((byte) 0x3C, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        return (resultBuffer[11] == 0x55);
    }

    /**
     * Get the script name for the passed zone.
     *
     * @param deviceAddress
     * @param scriptZone
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    @Nullable
    public String getScripName(int deviceAddress, int scriptZone)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[4];
        buffer[0] = (byte) (networkDeviceId & 0xff);
        buffer[2] = (byte) (networkDeviceId & 0xff);
        buffer[3] = (byte) (scriptZone & 0xff);


        byte[] resultBuffer =
                readFromDevice((byte) 0x3D, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        if (resultBuffer[11] == 0x55) {

            int length = 50;

            byte[] tmpArray = new byte[length];

            System.arraycopy(resultBuffer, 12 + 1, tmpArray, 0, tmpArray.length);

            return removeZerosFromString(new String(tmpArray)).trim();
        } else
            return null;
    }

    /**
     * Starts the data transfer from network master to web console.
     *
     * @param deviceAddress
     * @param satellium_index
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean startTransferSettingsToWC(int deviceAddress, int satellium_index)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[0];


        byte[] resultBuffer =
                readFromDevice((byte) 0x8E, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);


        return (resultBuffer[11] == 0x55);
    }

    /**
     * Stops the data transfer from the network master to web console.
     *
     * @param deviceAddress
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws EmptyResultException
     * @throws WrongChecksumException
     * @throws CommunicationException
     */
    public boolean stopTransferSettingsToWC(int deviceAddress)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[0];


        byte[] resultBuffer =
                readFromDevice((byte) 0x90, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        return (resultBuffer[11] == 0x66);
    }

    public NetMasterToDoState[] getTodoStates(int deviceAddress) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {


        int networkDeviceId = 1;

        NetMasterToDoState[] output = new NetMasterToDoState[7];

        byte[] buffer = new byte[1];
        buffer[0] = 0x01;

        byte[] resultBuffer =
                readFromDevice((byte) 0x94, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        int counter = 0;
        for (int i = 0; i < 7 * 6; i += 6) {
            counter = i / 6 * 4;

            int tmp = ((resultBuffer[53 + counter] & 0xff) << 24) | ((resultBuffer[54 + counter] & 0xff) << 16) | (resultBuffer[55 + counter] & 0xff) << 8 | ((resultBuffer[56 + counter] & 0xff));
            output[i / 6] = new NetMasterToDoState(2000 + resultBuffer[INDEX_DATA + i], resultBuffer[INDEX_DATA + 1 + i] - 1, resultBuffer[INDEX_DATA + 2 + i],
                    resultBuffer[INDEX_DATA + 3 + i], resultBuffer[INDEX_DATA + 4 + i], resultBuffer[INDEX_DATA + 5 + i],
                    tmp);


        }

        return output;
    }


    public boolean startCollectingData(int deviceAddress) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        byte[] buffer = new byte[0];


        byte[] resultBuffer =
                readFromDevice((byte) 0x95, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        return (resultBuffer[11] & 0xff) == 0x88;
    }

    public int[] getGsmState(int deviceAddress) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        int networkDeviceId = 1;

        int[] output = new int[3];

        final int COMMAND_DATA_OFFSET = 8;

        byte[] buffer = new byte[0];


        byte[] resultBuffer =
                readFromDevice((byte) 0x97, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, networkDeviceId, buffer);

        output[0] = ((resultBuffer[COMMAND_DATA_OFFSET + 3] & 0xff) << 24) |
                ((resultBuffer[COMMAND_DATA_OFFSET + 4] & 0xff) << 16) |
                ((resultBuffer[COMMAND_DATA_OFFSET + 5] & 0xff) << 8) |
                ((resultBuffer[COMMAND_DATA_OFFSET + 6] & 0xff));

        output[1] = ((resultBuffer[COMMAND_DATA_OFFSET + 7]) & 0xff);

        output[2] = ((resultBuffer[COMMAND_DATA_OFFSET + 8] & 0xff) << 8) |
                ((resultBuffer[COMMAND_DATA_OFFSET + 9]) & 0xff);


        return output;
    }

    @Nullable
    public byte[] getGsmCommandState(int deviceAddress)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        byte[] buffer = new byte[0];

        byte[] resultBuffer =
                readFromDevice((byte) 0x98,
                        DEVICE_TYPE_NETWORK_MASTER, deviceAddress, 1, buffer);

        if ((resultBuffer[11] == 0x55) && (resultBuffer.length > 42)) {
            byte[] tmpArray = new byte[31];
            System.arraycopy(resultBuffer, 12, tmpArray, 0, tmpArray.length);
            return tmpArray;
        } else
            return null;
    }

    public boolean setGsmModuleState(int deviceAddress, boolean setOn)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        boolean result = false;

        byte[] buffer = new byte[2];

        buffer[0] = (byte) 0x01;

        if (setOn) buffer[1] = (byte) 0x01;

        byte[] resultBuffer =
                readFromDevice((byte) 0x99,
                        DEVICE_TYPE_NETWORK_MASTER, deviceAddress, 1, buffer);

        if (resultBuffer[11] == 0x55)
            result = true;

        return result;
    }

    @Nullable
    public PinState getPinState(int deviceAddress, boolean isHighProtocolSpeed)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[2];
        buffer[0] = 0x01;

        if (isHighProtocolSpeed)
            buffer[1] = 0x01;

        byte[] resultBuffer =
                readFromDevice((byte) 0x9A, DEVICE_TYPE_NETWORK_MASTER, deviceAddress, 1, buffer);

        if (resultBuffer[11] == 0x55) {
            if (resultBuffer.length > 28) {
                byte[] tmpArray = new byte[16];
                System.arraycopy(resultBuffer, 12 + 1, tmpArray, 0, tmpArray.length);

                return new PinState(resultBuffer[12] & 0xff, new String(tmpArray));
            }
        }

        return null;
    }

    public int setPUK(int deviceAddress, @NonNull String puk, @NonNull String newPIN)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        int result = -1;

        byte[] buffer = new byte[32];

        buffer[0] = (byte) 0x01;

        byte[] tmpArray = puk.getBytes();
        int puk_Length = tmpArray.length;
        if (puk_Length > 15) puk_Length = 15;
        System.arraycopy(tmpArray, 0, buffer, 1, puk_Length);

        tmpArray = newPIN.getBytes();
        int pin_length = tmpArray.length;
        if (pin_length > 16) pin_length = 16;
        System.arraycopy(tmpArray, 0, buffer, 16, pin_length);

        byte[] resultBuffer =
                readFromDevice((byte) 0x9B,
                        DEVICE_TYPE_NETWORK_MASTER, deviceAddress, 1, buffer);

        if (resultBuffer[11] == 0x55)
            return resultBuffer[11] & 0xff;

        return result;
    }

    public boolean setAesKey(int deviceAddress, @NonNull byte[] key)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {

        byte[] buffer = new byte[17];

        buffer[0] = (byte) 0x01;

        int keyLength = key.length;
        if (keyLength > 16) keyLength = 16;
        System.arraycopy(key, 0, buffer, 1, keyLength);

        byte[] resultBuffer =
                readFromDevice((byte) 0x9D,
                        DEVICE_TYPE_NETWORK_MASTER, deviceAddress, 1, buffer);


        return resultBuffer[11] == 0x55;
    }

    /***********************************************************************************************
     * Helper
     **********************************************************************************************/

    private static String removeZerosFromString(String result) {

        if (result != null)
            result = result.replaceAll("\u0000", "");
        else
            result = "";

        return result;
    }

}
