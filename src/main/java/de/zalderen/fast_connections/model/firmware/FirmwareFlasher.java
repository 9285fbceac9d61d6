/*
 * Prepares firmware images, moves them to target devices step by step, and reports each step's
 * progress as Android Handler messages. An image gets a 2-byte bootloader ID and a 4-byte length
 * in front of it, is split into 264-byte packages that each carry an XOR checksum, and is then
 * sent in groups of five to the service master or the drulo. Each copy is checked by comparing
 * group checksums read back from the target. Transfers to AZ, network and HS logger devices are
 * started through the registered transfer listener, and their progress arrives later through the
 * Bluetooth callbacks; these use the flash mode and package count stored by
 * startFlashTransferToDevice, so that call must come first. One shared instance holds this state,
 * including a cancel flag that each transfer or check loop polls and resets to false when it
 * starts, while recursive helpers retry failing connection calls and rethrow once their retry
 * budget is used up.
 */
package de.zalderen.fast_connections.model.firmware;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.InterfaceBluetoothAsynchronousEventListener;
import de.zalderen.fast_connections.model.bluetooth.InterfaceBluetoothDispatcherStates;
import de.zalderen.fast_connections.model.ioDevices.bidi.AzBiDirectConnection;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnection;
import de.zalderen.fast_connections.model.ioDevices.hs.HsConnection;
import de.zalderen.fast_connections.model.ioDevices.hs.HsConnectionUtility;
import de.zalderen.fast_connections.model.ioDevices.nm.com.NetMasterConnection;
import de.zalderen.fast_connections.model.ioDevices.nm.com.NetMasterConnectionUtility;
import de.zalderen.fast_connections.model.ioDevices.sm.ServiceMasterConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class can be used to flash the program to the service master, drulo and other devices.
 */

public class FirmwareFlasher implements InterfaceBluetoothDispatcherStates, InterfaceBluetoothAsynchronousEventListener {

    // Flash-Mode
    public static final int FLASH_MODE_UNKNOWN = 1;
    /**
     * Flash modes select which connection class parses device progress events and which CRC query
     * checkCrcOnDevice uses. FLASH_MODE_UNKNOWN makes that check fail with the -600 result, and it
     * makes any handled progress event report an unknown-mode error.
     */
    public static final int FLASH_MODE_AZ = 10;
    public static final int FLASH_MODE_NETWORK = 20;
    public static final int FLASH_MODE_HS_LOGGER = 30;

    //Keys for message-bundle
    public static final String PROGRESSBAR_MESSAGE = "PROGRESSBAR_MESSAGE";
    /**
     * Bundle keys that the message handler reads: the text, the progress increment, the progress
     * maximum, and a reset marker that is always put as 0 together with a maximum.
     */
    public static final String PROGRESSBAR_INC_VALUE = "PROGRESSBAR_INC_VALUE";
    public static final String PROGRESSBAR_MAX_VALUE = "PROGRESSBAR_MAX_VALUE";
    public static final String PROGRESSBAR_RESET_VALUE = "PROGRESSBAR_RESET_VALUE";

    //Flash-Message-Codes
    public static final int FLASH_STEP_CODE_FLASH_TO_SERVICE_MASTER = 0;
    /**
     * Step codes become the Message what value, so the handler can tell which stage a text or
     * progress update belongs to. Codes 21 to 25 are sent only from the listener callbacks and the
     * asynchronous data event, while 20 is also sent when a device transfer is started.
     */
    public static final int FLASH_STEP_CODE_CRC_ON_SERVICE_MASTER = 10;
    public static final int FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED = 20;
    public static final int FLASH_STEP_CODE_FLASH_TO_DEVICE_STOPPED = 21;
    public static final int FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL = 22;
    public static final int FLASH_STEP_CODE_FLASH_TO_DEVICE_STOPPED_FAIL = 23;
    public static final int FLASH_STEP_CODE_FLASH_TO_DEVICE_RESPONSE = 25;
    public static final int FLASH_STEP_CODE_CRC_ON_DEVICE = 30;
    public static final int FLASH_STEP_CODE_START_FLASHING_ON_DEVICE = 40;
    public static final int FLASH_STEP_CODE_FLASH_TO_DRULO = 50;
    public static final int FLASH_STEP_CODE_CRC_ON_DRULO = 51;


    /**
     * 8*33 = 264 bytes per package. A 1000-byte image therefore gives ceil(1000/264) = 4 packages,
     * and the last one holds 1000 - 792 = 208 real bytes plus zero padding.
     */
    public static final int FIRMWARE_PACKAGE_BLOCK_SIZE = 8*33;

    /**
     * Created lazily by getInstance and kept in a static field, so the flash mode and counters
     * survive from the start call to the later callbacks.
     */
    private static FirmwareFlasher instance = null;
    /**
     * Null means progress messages are dropped without notice, because both send methods check it
     * before building a message.
     */
    private Handler messageHandler = null;
    /**
     * Polled by every transfer and check loop between packages. Each of those loops, and
     * startFlashTransferToDevice, resets it to false on entry, so a cancel(true) only takes effect
     * while a loop is already running.
     */
    private boolean cancel = false;

    /**
     * Receives start and stop requests for device transfers. It is also the object this instance
     * registers itself with as a dispatcher-states listener.
     */
    private InterfaceFlashTransferEventListener interfaceFlashTransferEventListener = null;
    /**
     * Package count from the last started device transfer. Every device callback that resets the
     * progress bar uses it as the maximum.
     */
    private int countFlashPackages;
    /**
     * Block number of the last device progress event. It is reset to 0 when event 114 starts, so
     * each progress increment is the gap to the previous block number.
     */
    private int lastFirmwarePackage;
    /**
     * Set only by startFlashTransferToDevice. checkCrcOnDevice and asynchronousDataEvent branch on
     * this field, not on the type of the item they are handed.
     */
    private int flashMode = FLASH_MODE_UNKNOWN;

    /**
     * Get this instance
     * @return
     */
    public static FirmwareFlasher getInstance(){
        // The first call builds the instance and later calls return the same object, so all
        // callers share the handler, listener, cancel flag and mode.
        if(instance == null) {
            instance = new FirmwareFlasher();
        }
        return instance;
    }

    /**
     * Private, so instances come only through getInstance.
     */
    private FirmwareFlasher(){
    }

    /**
     * Registers this object with the listener as a dispatcher-states listener, which is how the
     * listener can reach this object's callbacks. A null listener is stored without registering
     * anything.
     */
    public synchronized void setInterfaceFlashTransferEventListener(InterfaceFlashTransferEventListener interfaceFlashTransferEventListener){
        this.interfaceFlashTransferEventListener = interfaceFlashTransferEventListener;
        if( this.interfaceFlashTransferEventListener != null) {
            this.interfaceFlashTransferEventListener.addBluetoothDispatcherStatesListener(this);
        }
    }

    /**
     * set a message handler with handleMessage()
     */
    synchronized public void setMessageHandler(Handler messageHandler){
        // Replacing the handler redirects all later progress messages, and null turns reporting
        // off.
        this.messageHandler = messageHandler;
    }

    /**
     * Sends a simple empty message to handlMessage() from the messageHandler.
     * @param messageLabel the action-label for the message-handler
     * @param max the max value for the progress-bar
     */
    synchronized public void sendMessageReset(int messageLabel, int max){
        // Used at the start of each step: the handler gets the step code as what, a reset value of
        // 0 and the new progress maximum. For example, 12 packages in groups of five give a
        // maximum of 3.
        if(messageHandler != null) {
            Message message = messageHandler.obtainMessage(messageLabel);
            Bundle bundle = new Bundle();
            // The reset key is always 0; the handler learns the new range only from the maximum.
            bundle.putInt(PROGRESSBAR_RESET_VALUE, 0);
            bundle.putInt(PROGRESSBAR_MAX_VALUE, max);
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Sends a simple message to handlMessage() from the messageHandler.
     * @param messageLabel the action-label for the message-handler
     * @param messageText the text for the message-handler
     */
    synchronized public void sendMessageShowTextAndIncrement(int messageLabel, String messageText, int incrementValue, boolean progressbarIsVisible){
        // Delegates with no message object, so Message.obj stays null for these texts.
        sendMessageShowTextAndIncrement(messageLabel, messageText, null, incrementValue, progressbarIsVisible);
    }

    /**
     * Sends a simple message to handlMessage() from the messageHandler.
     * @param messageLabel the action-label for the message-handler
     * @param messageText the text for the message-handler
     * @param messageObject the object for the message-handler
     */
    synchronized public void sendMessageShowTextAndIncrement(int messageLabel, String messageText, Object messageObject, int incrementValue, boolean progressbarIsVisible){
        // The Message is obtained from the handler, and the object is attached only when one is
        // given.
        if(messageHandler != null) {
            Message message;
            // Callers that pass a boolean such as true or false in the third position land in this
            // overload through autoboxing. The flag then arrives as a Boolean in Message.obj, and
            // events and exceptions are passed the same way.
            if(messageObject != null){
                message = messageHandler.obtainMessage(messageLabel, messageObject);
            }else {
                message = messageHandler.obtainMessage(messageLabel);
            }
            Bundle bundle = new Bundle();
            bundle.putString(PROGRESSBAR_MESSAGE, messageText);
            // When the bar is hidden, no increment key is put, so text-only messages never move
            // the bar. An increment of 0 with the bar visible still puts the key.
            if(progressbarIsVisible) {
                bundle.putInt(PROGRESSBAR_INC_VALUE, incrementValue);
            }
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Loads the content for an given prog-file.
     * @param progFile
     * @return content of the prog-file
     */
    @Deprecated
    public @Nullable
    byte[] loadProgFile(File progFile){
        //init byte array
        if(progFile != null) {
            // The array is sized from File.length cast to int. Any exception while opening or
            // reading ends in a null return instead of a partial package.
            final byte progData[] = new byte[(int) progFile.length()];
            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(progFile));
                bufferedInputStream.read(progData, 0, progData.length);
                bufferedInputStream.close();
                //the first 4 bytes are for the prog-program size.
                byte[] sizeDataAsByteArray = Utility.intToByteArray(progData.length);

                // Layout: 4 size bytes from Utility.intToByteArray, then the file bytes. A
                // 500-byte file therefore yields a 504-byte package.
                byte progPackage[] = new byte[progData.length + 4];
                progPackage[0] = sizeDataAsByteArray[0];
                progPackage[1] = sizeDataAsByteArray[1];
                progPackage[2] = sizeDataAsByteArray[2];
                progPackage[3] = sizeDataAsByteArray[3];
                System.arraycopy(progData, 0, progPackage, 4, progData.length);
                return progPackage;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Loads the content for an given prog-file.
     * @param progFile
     * @return content of the prog-file
     */
    @Deprecated
    public byte[] loadProgFile(File progFile, String deviceCode){
        //init byte array
        if(progFile != null) {

            // Unlike loadCompleteProgram, the ID here is always built from the fixed value 1003
            // instead of a hardware version argument.
            final int fileLength = (int) progFile.length();
            byte companySerialNumber[] = getBootloaderFileID(deviceCode, 1003);

            // The whole file is held in memory together with a second array six bytes longer.
            final byte progData[] = new byte[fileLength];
            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(progFile));
                bufferedInputStream.read(progData, 0, progData.length);
                bufferedInputStream.close();

                //the first 2 bytes are the company_serial_number.
                //the next 4 bytes are for the prog-program size.
                byte[] sizeDataAsByteArray = Utility.intToByteArray(progData.length);
                //Length = 2(company_serial_number) + 4(size_of program)
                byte progPackage[] = new byte[progData.length + 6];

                // Bytes 0 and 1 hold the bootloader ID, bytes 2 to 5 the file length, and the file
                // content starts at offset 6. The device code changes only bits inside the ID,
                // never its position.
                progPackage[0] = companySerialNumber[0];
                progPackage[1] = companySerialNumber[1];
                progPackage[2] = sizeDataAsByteArray[0];
                progPackage[3] = sizeDataAsByteArray[1];
                progPackage[4] = sizeDataAsByteArray[2];
                progPackage[5] = sizeDataAsByteArray[3];
                // Copies the file after the six header bytes, so the result is exactly six bytes
                // longer than the file.
                System.arraycopy(progData, 0, progPackage, 6, progData.length);
                return progPackage;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Prepares the program for flashing on the devices
     * @param filecontent
     * @return a complete program
     */
    @Nullable
    public byte[] loadCompleteProgram(byte[] filecontent, String deviceCode, int hardwareVersion){
        //init byte array
        if(filecontent != null) {

            // Two ID bytes from the device code and hardware version. An unrecognised or null
            // device code leaves all eight marker bits set, as described at getBootloaderFileID.
            byte companySerialNumber[] = getBootloaderFileID(deviceCode, hardwareVersion);

            try {
                //the next 4 bytes are for the prog-program size
                byte[] sizeDataAsByteArray = Utility.intToByteArray(filecontent.length);
                //Length = 2(company_serial_number) + 4(size_of program)
                byte progPackage[] = new byte[filecontent.length + 6];

                // Same 6-byte header as the deprecated loader. For a 1000-byte image the result is
                // 1006 bytes, with the length 1000 encoded in bytes 2 to 5 and the image copied
                // from offset 6. If this result is passed to getFirmwarePackageList, the header
                // ends up at the start of the first package.
                progPackage[0] = companySerialNumber[0];
                progPackage[1] = companySerialNumber[1];
                progPackage[2] = sizeDataAsByteArray[0];
                progPackage[3] = sizeDataAsByteArray[1];
                progPackage[4] = sizeDataAsByteArray[2];
                progPackage[5] = sizeDataAsByteArray[3];
                System.arraycopy(filecontent, 0, progPackage, 6, filecontent.length);
                return progPackage;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * computes the firmware-package-list in blocks of FIRMWARE_PACKAGE_BLOCK_SIZE bytes.
     * @param filecontent
     * @return
     */
    public ArrayList<FirmwarePackage> getFirmwarePackageList(byte[] filecontent){
        // Null input returns null. An empty array returns an empty list, because the package count
        // computes to 0.
        if(filecontent != null) {
            // Rounded up so that a partial tail gets its own package: 600 bytes give ceil(600/264)
            // = 3.
            int maximumFirmwarePackages = (int) Math.ceil((double)filecontent.length/(double)FIRMWARE_PACKAGE_BLOCK_SIZE);
            ArrayList<FirmwarePackage> firmwarePackageList = new ArrayList<>();
            // Index i covers input bytes i*264 up to (i+1)*264 - 1, and the index is stored in the
            // package.
            for(int i = 0; i < maximumFirmwarePackages; i++){
                // A fresh zero-filled array for each package, so the short last package is padded
                // with zero bytes up to 264.
                byte[] firmwarePackageData = new byte[FIRMWARE_PACKAGE_BLOCK_SIZE];
                int copyLength;
                // Takes a full block while at least one byte remains beyond it. For 600 bytes, i =
                // 0 and i = 1 copy 264 bytes each, and i = 2 copies 600 - 528 = 72. For an exact
                // multiple such as 528, i = 1 falls into the else branch but still copies 264
                // bytes.
                if(firmwarePackageData.length + i*firmwarePackageData.length < filecontent.length) {
                    copyLength = firmwarePackageData.length;
                    System.arraycopy(filecontent, i * firmwarePackageData.length, firmwarePackageData, 0, firmwarePackageData.length);
                }else{
                    copyLength = filecontent.length - i*firmwarePackageData.length;
                    System.arraycopy(filecontent, i*firmwarePackageData.length, firmwarePackageData, 0, (filecontent.length - i*firmwarePackageData.length));
                }

                //calc crc
                int crc = 0;
                // The checksum is the XOR of all 264 bytes taken as unsigned values, so it stays
                // within 0 to 255 and the zero padding leaves it unchanged. For example, bytes
                // 0x12 and 0x34 alone give 0x26.
                for(byte value: firmwarePackageData){
                    crc = crc ^ (value & 0xFF);
                }
                // Stores the padded data, the zero-based package index, the checksum and
                // copyLength, the number of real bytes in this package.
                firmwarePackageList.add(new FirmwarePackage(firmwarePackageData, i, crc, copyLength));
            }
            // List order equals package index order; the group loops walk it with an iterator and
            // derive offsets from position.
            return firmwarePackageList;
        }
        return null;
    }

    /**
     * Transfers the firmware-package-list to the service master.
     * throws WrongFormatException
     * throws WrongChecksumException
     * throws EmptyResultException
     * throws CommunicationException
     * @param firmwarePackageList
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean flashProgramToServiceMaster(ArrayList<FirmwarePackage> firmwarePackageList) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // A null or empty list returns false at once and sends no messages.
        if(firmwarePackageList != null && firmwarePackageList.size() > 0){
            cancel = false;
            // Packages are sent five at a time, and the bar maximum is the number of groups. For
            // example, 12 packages give groups of 5, 5 and 2 and a maximum of 3.
            final int blockSize = 5;
            sendMessageReset(FLASH_STEP_CODE_FLASH_TO_SERVICE_MASTER, (int) (Math.ceil((double)firmwarePackageList.size() / (double)blockSize)));

            // Group buffer of five slots, replaced after each successful send.
            FirmwarePackage[] firmwarePackageBlock = new FirmwarePackage[blockSize];
            boolean transferOK = false;
            boolean sendComplete = false;
            long duration;
            int blockCount = 0;
            int packageIndex = 0;

            Iterator<FirmwarePackage> firmwarePackageIterator = firmwarePackageList.iterator();

            // sendComplete is set back to false before the condition is evaluated again. The loop
            // therefore ends when the iterator runs out, when cancel is set, or when a group
            // fails.
            while ((firmwarePackageIterator.hasNext() && !cancel) && !sendComplete) {
                firmwarePackageBlock[packageIndex] = firmwarePackageIterator.next();

                // A group is closed when its fifth slot is filled or when the list has no more
                // packages. A short last group leaves its unused slots null.
                if (packageIndex == (blockSize - 1)) {
                    sendComplete = true;
                } else if (!firmwarePackageIterator.hasNext() && packageIndex < (blockSize - 1)) {
                    sendComplete = true;
                }

                // The timing covers the whole send including any retries, and it is reported only
                // when the send succeeds.
                if (sendComplete) {
                    long start = System.currentTimeMillis();
                    // The group counter (0, 1, 2, ...) is passed here as the start index, while
                    // the CRC check passes package offsets (0, 5, 10, ...). Retryable exceptions
                    // get at most three attempts before they propagate to the caller.
                    transferOK = sendFirmwarePackagesToServiceMaster(blockCount, firmwarePackageBlock, 2);
                    if (transferOK) {
                        duration = System.currentTimeMillis() - start;
                        // A new array for each group, so a short last group does not carry
                        // packages left over from the previous group in its empty slots.
                        firmwarePackageBlock = new FirmwarePackage[blockSize];
                        blockCount++;
                        // Reports how many groups have been sent and the round-trip time in
                        // milliseconds, and moves the bar by one.
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_SERVICE_MASTER, "Transmitted packgae No.:" + String.valueOf(blockCount) + " <-> duration: " + String.valueOf(duration) + " ms\n", 1, true);
                    } else {
                        break;
                    }
                    // The next package goes back into slot 0 of the new buffer.
                    packageIndex = 0;
                    sendComplete = false;
                }else{
                    packageIndex++;
                }
            }
            // Holds the result of the last group sent. It is false if the loop was cancelled
            // before the first group, and the last group's true if it was cancelled later.
            return transferOK;
        }else{
            return false;
        }
    }

    /**
     * Check CRC on service master.
     * @param firmwarePackageList
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean checkCrcOnServiceMaster(ArrayList<FirmwarePackage> firmwarePackageList) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // Checks the service master's copy group by group, using the same five-package grouping as
        // the transfer.
        if(firmwarePackageList != null && firmwarePackageList.size() > 0){
            cancel = false;
            final int blockSize = 5;
            sendMessageReset(FLASH_STEP_CODE_CRC_ON_SERVICE_MASTER, (int) (Math.ceil((double)firmwarePackageList.size() / (double)blockSize)));

            FirmwarePackage[] firmwarePackageBlock = new FirmwarePackage[blockSize];
            boolean correctCrc = false;
            boolean sendComplete = false;
            int serviceMasterCrc;
            int packageChecksum = 0;
            int originalCRC = 0;
            int availableData = 0;
            int index = 0;
            int currentPackage = 0;

            Iterator<FirmwarePackage> firmwarePackageIterator = firmwarePackageList.iterator();

            // The loop ends when the packages run out, when cancel is set, or when a group fails.
            while ((firmwarePackageIterator.hasNext() && !cancel) && !sendComplete) {
                firmwarePackageBlock[index] = firmwarePackageIterator.next();
                // The group checksum is the XOR of the package checksums, which equals the XOR
                // over all bytes of those packages. For example, 0x10 and 0x03 give 0x13.
                originalCRC = originalCRC ^ firmwarePackageBlock[index].getCrc();
                // The byte counts are summed and sent with the start offset as the range to check.
                // For a 3000-byte image in 12 packages, the last group covers 264 + 96 = 360
                // bytes.
                availableData += firmwarePackageBlock[index].getAvailableData();

                if (index == (blockSize - 1)) {
                    sendComplete = true;

                } else if (!firmwarePackageIterator.hasNext() && index < (blockSize - 1)) {
                    sendComplete = true;
                }

                if (sendComplete) {
                    // Passes the group's package offset, its byte count and the expected checksum.
                    // The helper re-reads on a mismatch and returns -600 if the values never
                    // match.
                    serviceMasterCrc = checkCrcOnServiceMaster(currentPackage, availableData, originalCRC, 3);
                    //only a full block advances the package number
                    if (index == (blockSize - 1)) {
                        currentPackage = currentPackage + blockSize;
                    }
                    // A fresh buffer for the next group, as in the transfer loop.
                    firmwarePackageBlock = new FirmwarePackage[blockSize];

                    // -600 is the helper's mismatch marker, and XOR checksums of bytes stay within
                    // 0 to 255, so it cannot collide with a real value. The report uses the
                    // already advanced offset, so a failure in the first group is shown as Package
                    // No.: 5, and the loop then stops with false.
                    if(serviceMasterCrc == -600){
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_DEVICE, "Package No.: " + String.valueOf(currentPackage) + "  wrong CRC-Check!!\n", 0, true);
                        correctCrc = false;
                        break;
                    }else{
                        // The returned value equals originalCRC here, because the helper returns a
                        // device value only when it matches.
                        packageChecksum = serviceMasterCrc;
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_SERVICE_MASTER, "Package No.: " + String.valueOf(currentPackage) + "  original CRC: " + String.valueOf(originalCRC) + " <-> target device CRC: " + String.valueOf(packageChecksum) + "\n", 1, true);
                    }

                    // The group accumulators are cleared so the next group starts from zero.
                    packageChecksum = 0;
                    originalCRC = 0;
                    availableData = 0;
                    index = 0;
                    // Set only after a group passes, so true means at least one group was checked
                    // and none failed. A cancel before the first group leaves it false.
                    correctCrc = true;
                    sendComplete = false;
                }else{
                    index++;
                }
            }
            return correctCrc;
        }else{
            return false;
        }
    }

    /**
     * Transfers the firmware-package-list from the service master to drulo.
     * @param firmwarePackageList
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean flashProgramToDrulo(ArrayList<FirmwarePackage> firmwarePackageList) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // Same five-package grouping as flashProgramToServiceMaster, with the drulo connection as
        // the target and the drulo step code in every message.
        if(firmwarePackageList != null && firmwarePackageList.size() > 0){
            cancel = false;
            final int blockSize = 5;
            sendMessageReset(FLASH_STEP_CODE_FLASH_TO_DRULO, (int) (Math.ceil((double)firmwarePackageList.size() / (double)blockSize)));

            FirmwarePackage[] firmwarePackageBlock = new FirmwarePackage[blockSize];
            boolean transferOK = false;
            boolean sendComplete = false;
            long duration;
            int blockCount = 0;
            int packageIndex = 0;

            Iterator<FirmwarePackage> firmwarePackageIterator = firmwarePackageList.iterator();

            while ((firmwarePackageIterator.hasNext() && !cancel) && !sendComplete) {
                firmwarePackageBlock[packageIndex] = firmwarePackageIterator.next();

                if (packageIndex == (blockSize - 1)) {
                    sendComplete = true;
                } else if (!firmwarePackageIterator.hasNext() && packageIndex < (blockSize - 1)) {
                    sendComplete = true;
                }

                if (sendComplete) {
                    long start = System.currentTimeMillis();
                    // The group counter is the start index, and retryable exceptions get three
                    // attempts in total, as in the service master transfer.
                    transferOK = sendFirmwarePackagesToDrulo(blockCount, firmwarePackageBlock, 2);
                    if (transferOK) {
                        duration = System.currentTimeMillis() - start;
                        // A new buffer for each group, so a short last group has null slots and no
                        // stale packages.
                        firmwarePackageBlock = new FirmwarePackage[blockSize];
                        blockCount++;
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DRULO, "Transmitted packgae No.:" + String.valueOf(blockCount) + " <-> duration: " + String.valueOf(duration) + " ms\n", 1, true);
                    } else {
                        break;
                    }
                    packageIndex = 0;
                    sendComplete = false;
                }else{
                    packageIndex++;
                }
            }
            // Result of the last group sent, as in the service master transfer.
            return transferOK;
        }else{
            return false;
        }
    }

    /**
     * Check CRC on drulo.
     * @param firmwarePackageList
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean checkCrcOnDrulo(ArrayList<FirmwarePackage> firmwarePackageList) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // Mirrors checkCrcOnServiceMaster with the drulo connection: the group checksum is the XOR
        // of the package checksums and the byte count is their sum.
        if(firmwarePackageList != null && firmwarePackageList.size() > 0){
            cancel = false;
            final int blockSize = 5;
            sendMessageReset(FLASH_STEP_CODE_CRC_ON_DRULO, (int) (Math.ceil((double)firmwarePackageList.size() / (double)blockSize)));

            FirmwarePackage[] firmwarePackageBlock = new FirmwarePackage[blockSize];
            boolean correctCrc = false;
            boolean sendComplete = false;
            int druloCrc;
            int packageChecksum = 0;
            int originalCRC = 0;
            int availableData = 0;
            int index = 0;
            int currentPackage = 0;

            Iterator<FirmwarePackage> firmwarePackageIterator = firmwarePackageList.iterator();

            while ((firmwarePackageIterator.hasNext() && !cancel) && !sendComplete) {
                firmwarePackageBlock[index] = firmwarePackageIterator.next();
                originalCRC = originalCRC ^ firmwarePackageBlock[index].getCrc();
                availableData += firmwarePackageBlock[index].getAvailableData();

                if (index == (blockSize - 1)) {
                    sendComplete = true;

                } else if (!firmwarePackageIterator.hasNext() && index < (blockSize - 1)) {
                    sendComplete = true;
                }

                if (sendComplete) {
                    // The offset advances by 5 for each full group, so for 12 packages the queries
                    // use offsets 0, 5 and 10.
                    druloCrc = checkCrcOnDrulo(currentPackage, availableData, originalCRC, 3);
                    //only a full block advances the package number
                    if (index == (blockSize - 1)) {
                        currentPackage = currentPackage + blockSize;
                    }
                    firmwarePackageBlock = new FirmwarePackage[blockSize];

                    // A mismatch after all reads stops the check with false, and no further groups
                    // are queried.
                    if(druloCrc == -600){
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_DRULO, "Package No.: " + String.valueOf(currentPackage) + "  wrong CRC-Check!!\n", 0, true);
                        correctCrc = false;
                        break;
                    }else{
                        packageChecksum = druloCrc;
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_DRULO, "Package No.: " + String.valueOf(currentPackage) + "  original CRC: " + String.valueOf(originalCRC) + " <-> target device CRC: " + String.valueOf(packageChecksum) + "\n", 1, true);
                    }

                    packageChecksum = 0;
                    originalCRC = 0;
                    availableData = 0;
                    index = 0;
                    correctCrc = true;
                    sendComplete = false;
                }else{
                    index++;
                }
            }
            // True only if at least one group passed and none failed.
            return correctCrc;
        }else{
            return false;
        }
    }

    /**
     * Start flashing the given device.
     * @param flashTransferEventItem
     */
    public void startFlashTransferToDevice(FlashTransferEventItem flashTransferEventItem){
        // The item's subclass fixes the mode that the later CRC check and the progress events use.
        // Any other subclass gives FLASH_MODE_UNKNOWN.
        if(flashTransferEventItem instanceof FlashTransferEventItemAZ) {
            flashMode = FLASH_MODE_AZ;
        }else if(flashTransferEventItem instanceof FlashTransferEventItemNetwork){
            flashMode = FLASH_MODE_NETWORK;
        }else if(flashTransferEventItem instanceof FlashTransferEventItemHsLogger){
            flashMode = FLASH_MODE_HS_LOGGER;
        }else{
            flashMode = FLASH_MODE_UNKNOWN;
        }
        cancel = false;
        // Kept for the callbacks, which reset the bar with this maximum when the device reports a
        // start or an error.
        countFlashPackages = flashTransferEventItem.getPackageCount();
        // The bar is sized in packages here, not in groups, because the device progress events
        // move it by differences between block numbers.
        sendMessageReset(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED, countFlashPackages);

        // Without a listener the mode and counters are still set and the reset message is still
        // sent, but no transfer is requested.
        if(interfaceFlashTransferEventListener != null){
            interfaceFlashTransferEventListener.startFlashTransfer(flashTransferEventItem);
        }
    }

    /**
     * Stop flash transfer for the given device.
     * @param flashTransferEventItem
     */
    public void stopFlashTransferToDevice(FlashTransferEventItem flashTransferEventItem){
        // Only forwards the request; this method sends no progress message itself.
        if(interfaceFlashTransferEventListener != null){
            interfaceFlashTransferEventListener.stopFlashTransfer(flashTransferEventItem);
        }
    }

    /**
     * Check CRC on the current device.
     *
     * @param flashTransferEventItem
     * @param firmwarePackageList
     * @return
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean checkCrcOnDevice(FlashTransferEventItem flashTransferEventItem, ArrayList<FirmwarePackage> firmwarePackageList) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // A null or empty list sends the canceled text and returns false.
        if(firmwarePackageList != null && firmwarePackageList.size() > 0){
            cancel = false;
            final int blockSize = 5;
            // The maximum is the number of five-package groups, with one increment for each
            // passing group.
            sendMessageReset(FLASH_STEP_CODE_CRC_ON_DEVICE, (int) (Math.ceil((double)firmwarePackageList.size() / (double)blockSize)));
            // Text-only message with the bar hidden, so no increment key is put.
            sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_DEVICE, "CRC-Check is started on the device! \n", 0, false);

            FirmwarePackage[] firmwarePackageBlock = new FirmwarePackage[blockSize];
            boolean correctCrc = false;
            boolean sendComplete = false;
            int deviceCRC;
            int packageChecksum = 0;
            int originalCRC = 0;
            int availableData = 0;
            int index = 0;
            int currentPackage = 0;
            // Addressing values that a device kind does not use stay -1. The HS logger serial
            // number is carried in funkID and passed as the serial to its CRC helper.
            int funkID = -1;
            int deviceType = -1;
            int networkAddress = -1;
            int targetID = -1;

            // Addressing is taken from the item's type, but the query below is chosen by
            // flashMode. startFlashTransferToDevice must therefore have been called with an item
            // of the same kind.
            if(flashTransferEventItem instanceof FlashTransferEventItemAZ) {
                funkID = ((FlashTransferEventItemAZ) flashTransferEventItem).getFunkID();
            }else if(flashTransferEventItem instanceof FlashTransferEventItemNetwork) {
                deviceType = ((FlashTransferEventItemNetwork) flashTransferEventItem).getDeviceType();
                networkAddress = ((FlashTransferEventItemNetwork) flashTransferEventItem).getNetworkAddress();
                targetID = ((FlashTransferEventItemNetwork) flashTransferEventItem).getTargetID();
            }else if(flashTransferEventItem instanceof FlashTransferEventItemHsLogger) {
                funkID = ((FlashTransferEventItemHsLogger) flashTransferEventItem).getSerialNumber();
            }

            Iterator<FirmwarePackage> firmwarePackageIterator = firmwarePackageList.iterator();

            while ((firmwarePackageIterator.hasNext() && !cancel) && !sendComplete) {
                firmwarePackageBlock[index] = firmwarePackageIterator.next();
                // Device checks use each package's getLoggerCRC rather than getCrc, XORed over the
                // group just like the other checks.
                originalCRC = originalCRC ^ firmwarePackageBlock[index].getLoggerCRC();
                availableData = availableData + firmwarePackageBlock[index].getAvailableData();

                if (index == (blockSize - 1)) {
                    sendComplete = true;

                } else if (!firmwarePackageIterator.hasNext() && index < (blockSize - 1)) {
                    sendComplete = true;
                }

                if (sendComplete) {
                    // Five attempts are passed to each helper. The AZ path re-reads up to four
                    // times per attempt, while the network and HS logger paths leave retries to
                    // their utility classes.
                    if(flashMode == FLASH_MODE_AZ){
                        deviceCRC = checkCrcOnAZ(funkID, currentPackage, availableData, originalCRC, 5);
                    }else if(flashMode == FLASH_MODE_NETWORK){
                        deviceCRC = checkCrcOnNetwork(deviceType, networkAddress, targetID, currentPackage, availableData, originalCRC, 5);
                    }else if(flashMode == FLASH_MODE_HS_LOGGER){
                        deviceCRC = checkCrcOnHsLogger(funkID, currentPackage, availableData, originalCRC, 5);
                    }else{
                        // An unknown mode counts as a mismatch, so the first group fails and the
                        // method returns false.
                        deviceCRC = -600;
                    }
                    //only a full block advances the package number
                    if (index == (blockSize - 1)) {
                        currentPackage = currentPackage + blockSize;
                    }
                    firmwarePackageBlock = new FirmwarePackage[blockSize];

                    if(deviceCRC == -600){
                        // A full group prints both checksums, and the device value shown is then
                        // -600; a short last group prints only the failure.
                        if (index == (blockSize - 1)) {
                            sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_DEVICE, "Package No.: " + String.valueOf(currentPackage) + "  wrong CRC-Check!! original CRC: " + String.valueOf(originalCRC) + " <-> target device CRC: " + String.valueOf(deviceCRC) + "\n", 0, true);
                        } else {
                            sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_DEVICE, "Package No.: " + String.valueOf(currentPackage) + "  wrong CRC-Check!!\n", 0, true);
                        }
                        correctCrc = false;
                        break;
                    }else{
                        packageChecksum = deviceCRC;
                        // On a match the message shows the same value twice, because the helpers
                        // return the device value only when it equals the expected one.
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_DEVICE, "Package No.: " + String.valueOf(currentPackage) + "  original CRC: " + String.valueOf(originalCRC) + " <-> target device CRC: " + String.valueOf(packageChecksum) + "\n", 1, true);
                    }

                    // Set to true after each passing group, but a set cancel flag still overrides
                    // it in the final check.
                    correctCrc = true;
                    index = 0;
                    packageChecksum = 0;
                    originalCRC = 0;
                    availableData = 0;
                    sendComplete = false;
                }else{
                    index++;
                }
            }

            // A cancel during the loop reports canceled and returns false, even if every checked
            // group matched.
            if(!correctCrc || cancel){
                sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_DEVICE, "CRC-Checking on the device was canceled! \n", 0, false);
                return false;
            }

            sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_DEVICE, "CRC-Checking on the device is finished! \n", 0, false);
            return true;

        }else{
            sendMessageShowTextAndIncrement(FLASH_STEP_CODE_CRC_ON_DEVICE, "CRC-Checking on the device was canceled! \n", 0, false);

            return false;
        }
    }

    /**
     * Starts the flashing from the program-data to the device.
     * @param flashTransferEventItem
     * @throws WrongFormatException
     * @throws WrongCommandException
     * @throws WrongChecksumException
     * @throws EmptyResultException
     * @throws CommunicationException
     */
    public boolean startFlashingOnDevice(FlashTransferEventItem flashTransferEventItem) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // Sends a reset with maximum 1 and then text only, so this method never moves the bar.
        boolean firmwareUpdateOnDeviceOK = false;
        sendMessageReset(FLASH_STEP_CODE_START_FLASHING_ON_DEVICE, 1);
        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_START_FLASHING_ON_DEVICE, "starting Firmware-Update on device ... \n", 0, false);
        
        // Each device kind is started with three retries for retryable exceptions. An item of any
        // other type leaves the result false and reports an error.
        if(flashTransferEventItem instanceof FlashTransferEventItemAZ) {
            firmwareUpdateOnDeviceOK = startFirmwareUpdateOnAZ(((FlashTransferEventItemAZ) flashTransferEventItem).getFunkID(), 3);
        }else if(flashTransferEventItem instanceof FlashTransferEventItemNetwork){
            firmwareUpdateOnDeviceOK = startFirmwareUpdateOnNetwork(((FlashTransferEventItemNetwork) flashTransferEventItem).getDeviceType(), ((FlashTransferEventItemNetwork) flashTransferEventItem).getNetworkAddress(), ((FlashTransferEventItemNetwork) flashTransferEventItem).getTargetID(), 3);
        }else if(flashTransferEventItem instanceof FlashTransferEventItemHsLogger){
            firmwareUpdateOnDeviceOK = startFirmwareUpdateOnHsLogger(((FlashTransferEventItemHsLogger) flashTransferEventItem).getSerialNumber(), 3);
        }

        // If a helper rethrows after its retries, neither final message is sent and the exception
        // reaches the caller.
        if(!firmwareUpdateOnDeviceOK){
            sendMessageShowTextAndIncrement(FLASH_STEP_CODE_START_FLASHING_ON_DEVICE, "Error transmitting: \n", 0, false);
        }else{
            sendMessageShowTextAndIncrement(FLASH_STEP_CODE_START_FLASHING_ON_DEVICE, "Firmware-Update successful finished. \n", 0, false);
        }
        return firmwareUpdateOnDeviceOK;
    }


    /**
     * Only event code 114 is handled. On a successful start the device counter goes back to 0 and
     * the bar is reset to the package count; on failure a fail reset is sent instead. The success
     * or failure flag travels in Message.obj as a Boolean.
     */
    @Override
    public void realTimeEventStarted(int eventCode, boolean successful) {
        if(eventCode == 114) {
            lastFirmwarePackage = 0;
            if(successful){
                sendMessageReset(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED, countFlashPackages);
                sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED, "\nStarted transmitting to the device. \n", true, 0, false);
            }else{
                sendMessageReset(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, countFlashPackages);
                sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, "The transmitting start to the device went wrong. \n", false, 0, false);
            }

        }
    }

    /**
     * For event 114 the handler gets the finished text with the success flag as a Boolean in
     * Message.obj, and the bar does not move.
     */
    @Override
    public void realTimeEventStopped(int eventCode, boolean successful) {
        if(eventCode == 114) {
            sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_STOPPED, "Firmware-Update finished. \n", successful, 0, false);
        }
    }

    /**
     * For event 114, fail code -100 reports a failed start and -101 a failed stop, each with the
     * exception in Message.obj. Other fail codes and events are ignored.
     */
    @Override
    public void realTimeEventStartOrStopFail(int eventCode, int failCode, Exception ex)  {
        if(eventCode == 114) {
            if (failCode == -100) {
                sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, "Start flashing the program to device FAIL! -> " + ex.getMessage() + "\n", ex, 0, false);
            } else if (failCode == -101) {
                sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_STOPPED_FAIL, "Stop flashing the program FAIL! -> " + ex.getMessage() + "\n", ex, 0, false);
            }
        }
    }

    /**
     * Lets the UI stop a loop between groups; a group transfer that is already running is not
     * interrupted.
     */
    public synchronized void cancel(boolean cancel){
        this.cancel = cancel;
    }

    /**
     * Reads the flag without locking, while isCancelled reads it under the instance lock; both
     * return the same field.
     */
    public boolean isCancel(){
        return cancel;
    }

    /**
     * Synchronized like cancel(boolean), so it reads the value under the same lock the writer
     * uses.
     */
    public synchronized boolean isCancelled(){
        return cancel;
    }

    //Methods for the service master
    private boolean sendFirmwarePackagesToServiceMaster(int startIndex, FirmwarePackage[] firmwarePackages, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // Retries recursively on the four caught exception types, so with trys 2
        // setFirmwarePackages is called at most three times. EmptyResultException is not caught
        // and leaves on its first occurrence.
        boolean transmittingOK;
        try {
            transmittingOK = ServiceMasterConnection.getInstance().setFirmwarePackages(startIndex, firmwarePackages);
        }catch (WrongFormatException ex){
            if(trys > 0){
                transmittingOK = sendFirmwarePackagesToServiceMaster(startIndex, firmwarePackages, trys - 1);
            }else {
                // Reached only when trys is 0, so the rethrown message always ends with Trys: 0.
                // The new exception replaces the caught one instead of wrapping it.
                throw new WrongFormatException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongCommandException ex){
            if(trys > 0){
                transmittingOK = sendFirmwarePackagesToServiceMaster(startIndex, firmwarePackages, trys - 1);
            }else {
                throw new WrongCommandException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongChecksumException ex){
            if(trys > 0){
                transmittingOK = sendFirmwarePackagesToServiceMaster(startIndex, firmwarePackages, trys - 1);
            }else {
                throw new WrongChecksumException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (CommunicationException ex){
            if(trys > 0){
                transmittingOK = sendFirmwarePackagesToServiceMaster(startIndex, firmwarePackages, trys - 1);
            }else {
                // Rebuilt from the network ID only, so the message of the caught exception is not
                // carried over.
                throw new CommunicationException(ex.getNetworkID());
            }
        }

        return transmittingOK;
    }

    /**
     * Reads the service master's checksum for the range up to four times and returns it on the
     * first match, or -600 if none of the four match. Each caught exception restarts all reads
     * with one try less, so trys 3 allows up to 16 reads.
     */
    private int checkCrcOnServiceMaster(int startIndex, int availableData, int crc, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        int transmittingCRC;
        try {
            // First read; a match returns at once, so the common case costs one round trip.
            transmittingCRC = ServiceMasterConnection.getInstance().getFirmwarePackageCRC(startIndex, availableData);

            //retry 3 times for correct CRC
            if(transmittingCRC != crc) {
                transmittingCRC = ServiceMasterConnection.getInstance().getFirmwarePackageCRC(startIndex, availableData);
            }else{
                return transmittingCRC;
            }

            if(transmittingCRC != crc) {
                transmittingCRC = ServiceMasterConnection.getInstance().getFirmwarePackageCRC(startIndex, availableData);
            }else{
                return transmittingCRC;
            }

            if(transmittingCRC != crc) {
                transmittingCRC = ServiceMasterConnection.getInstance().getFirmwarePackageCRC(startIndex, availableData);
            }else{
                return transmittingCRC;
            }

            // Four reads without a match give -600, which the group loop treats as a failure.
            if(transmittingCRC != crc) {
                return -600;
            }
        }catch (WrongFormatException ex){
            // The recursive result, either the matching checksum or -600, becomes this call's
            // result.
            if(trys > 0){
                transmittingCRC = checkCrcOnServiceMaster(startIndex, availableData, crc, trys -1);
            }else {
                throw new WrongFormatException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongCommandException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnServiceMaster(startIndex, availableData, crc, trys -1);
            }else {
                throw new WrongCommandException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongChecksumException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnServiceMaster(startIndex, availableData, crc, trys -1);
            }else {
                throw new WrongChecksumException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (CommunicationException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnServiceMaster(startIndex, availableData, crc, trys -1);
            }else {
                throw new CommunicationException(ex.getNetworkID());
            }
        }

        // Reached after a match on the fourth read or after a retry, so every return path yields
        // either the expected checksum or -600.
        return transmittingCRC;
    }

    /**
     * Same read-and-compare scheme as the service master check, addressed to one AZ device by
     * funkID. With trys 5 there are up to six attempts of four reads each.
     */
    private int checkCrcOnAZ(int funkID, int startIndex, int availableData, int crc, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        int transmittingCRC;
        try {
            transmittingCRC = AzBiDirectConnection.getInstance().getFirmwarePackageCRC(funkID, startIndex, availableData);

            //retry 3 times for correct CRC
            if(transmittingCRC != crc) {
                transmittingCRC = AzBiDirectConnection.getInstance().getFirmwarePackageCRC(funkID, startIndex, availableData);
            }else{
                return transmittingCRC;
            }

            if(transmittingCRC != crc) {
                transmittingCRC = AzBiDirectConnection.getInstance().getFirmwarePackageCRC(funkID, startIndex, availableData);
            }else{
                return transmittingCRC;
            }

            if(transmittingCRC != crc) {
                transmittingCRC = AzBiDirectConnection.getInstance().getFirmwarePackageCRC(funkID, startIndex, availableData);
            }else{
                return transmittingCRC;
            }

            if(transmittingCRC != crc) {
                return -600;
            }
        }catch (WrongFormatException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnAZ(funkID, startIndex, availableData, crc, trys -1);
            }else {
                throw new WrongFormatException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongCommandException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnAZ(funkID, startIndex, availableData, crc, trys -1);
            }else {
                throw new WrongCommandException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongChecksumException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnAZ(funkID, startIndex, availableData, crc, trys -1);
            }else {
                throw new WrongChecksumException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (CommunicationException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnAZ(funkID, startIndex, availableData, crc, trys -1);
            }else {
                throw new CommunicationException(ex.getNetworkID());
            }
        }

        return transmittingCRC;
    }

    /**
     * Retries are left to NetMasterConnectionUtility; the single returned value is compared here
     * and mapped to -600 on a mismatch.
     */
    private int checkCrcOnNetwork(int deviceID, int networkAddress, int targetID, int startIndex, int availableData, int crc, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        int transmittingCRC;
        // trys is passed through, so the utility decides how many attempts are made.
        transmittingCRC = NetMasterConnectionUtility.getFirmwarePackageCRC(deviceID, networkAddress, targetID, startIndex, availableData, trys);

        if(transmittingCRC != crc) {
            return -600;
        }else{
            return transmittingCRC;
        }
    }

    /**
     * As in the network check, the utility does the retrying and this method only maps a mismatch
     * to -600.
     */
    private int checkCrcOnHsLogger(int serialNumber, int startIndex, int availableData, int crc, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        int transmittingCRC = HsConnectionUtility.getFirmwarePackageCRC(serialNumber, startIndex, availableData, trys);

        if(transmittingCRC != crc) {
            return -600;
        }else{
            return transmittingCRC;
        }
    }

    /**
     * Starts the update on one network device with a fixed fourth argument of 1. With trys 3 the
     * request is made at most four times before the last exception is rethrown.
     */
    private boolean startFirmwareUpdateOnNetwork(int deviceId, int networkAddress, int targetId, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        boolean transmittingOK = false;
        try {
            transmittingOK = NetMasterConnection.getInstance().startFirmwareUpdate(deviceId, networkAddress, targetId, 1);

        }catch (WrongFormatException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnNetwork(deviceId, networkAddress, targetId, trys - 1);
            }else {
                throw new WrongFormatException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongCommandException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnNetwork(deviceId, networkAddress, targetId, trys -1);
            }else {
                throw new WrongCommandException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongChecksumException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnNetwork(deviceId, networkAddress, targetId, trys -1);
            }else {
                throw new WrongChecksumException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (CommunicationException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnNetwork(deviceId, networkAddress, targetId, trys -1);
            }else {
                throw new CommunicationException(ex.getNetworkID());
            }
        }

        return transmittingOK;
    }

    /**
     * Same recursive retry as the network start, addressed by funkID.
     */
    private boolean startFirmwareUpdateOnAZ(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        boolean transmittingOK = false;
        try {
            transmittingOK = AzBiDirectConnection.getInstance().startFirmwareUpdate(funkID);

        }catch (WrongFormatException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnAZ(funkID, trys - 1);
            }else {
                throw new WrongFormatException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongCommandException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnAZ(funkID, trys -1);
            }else {
                throw new WrongCommandException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongChecksumException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnAZ(funkID, trys -1);
            }else {
                throw new WrongChecksumException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (CommunicationException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnAZ(funkID, trys -1);
            }else {
                throw new CommunicationException(ex.getNetworkID());
            }
        }

        return transmittingOK;
    }

    private boolean startFirmwareUpdateOnHsLogger(int serialNumber, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // trys is passed on unchanged to HsConnectionUtility, which does any retrying.
        boolean transmittingOK = HsConnectionUtility.startFirmwareUpdate(serialNumber, trys);
        return transmittingOK;
    }

    private boolean startFirmwareUpdateOnServiceMaster(int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        boolean transmittingOK = false;
        try {
            transmittingOK = ServiceMasterConnection.getInstance().startFirmwareUpdate();

        }catch (WrongFormatException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnServiceMaster(trys - 1);
            }else {
                throw new WrongFormatException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongCommandException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnServiceMaster(trys -1);
            }else {
                throw new WrongCommandException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongChecksumException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnServiceMaster(trys -1);
            }else {
                throw new WrongChecksumException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (CommunicationException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnServiceMaster(trys -1);
            }else {
                throw new CommunicationException(ex.getNetworkID());
            }
        }

        return transmittingOK;
    }

    /**
     * Builds the two ID bytes: the number from intToByteArray first, then the upper four bits of
     * byte 1 and the lower four bits of byte 0 forced to 1, then some of those bits cleared
     * according to the device name. All other bits keep the number's value.
     */
    private byte[] getBootloaderFileID(String deviceName, int companySerialNumber){
        // The rule below depends on array index positions 0 and 1 as produced by intToByteArray.
        byte byteArrayCompanySerialNumber[] = Utility.intToByteArray(companySerialNumber, 2);

        byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] | 0b10000000);
        byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] | 0b01000000);
        byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] | 0b00100000);
        byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] | 0b00010000);
        byteArrayCompanySerialNumber[0] = (byte) (byteArrayCompanySerialNumber[0] | 0b00001000);
        byteArrayCompanySerialNumber[0] = (byte) (byteArrayCompanySerialNumber[0] | 0b00000100);
        byteArrayCompanySerialNumber[0] = (byte) (byteArrayCompanySerialNumber[0] | 0b00000010);
        byteArrayCompanySerialNumber[0] = (byte) (byteArrayCompanySerialNumber[0] | 0b00000001);

        // AZ clears bits 6 to 4 of byte 1, leaving its upper nibble at 1000.
        if(deviceName != null && deviceName.equals("AZ")){
            byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] & ~(0b01000000));
            byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] & ~(0b00100000));
            byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] & ~(0b00010000));
        }else if(deviceName != null && deviceName.equals("SM")){
            // SM clears bits 5 and 4 of byte 1, leaving its upper nibble at 1100.
            byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] & ~(0b00100000));
            byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] & ~(0b00010000));
        }else if(deviceName != null && deviceName.equals("NM")){
            // NM clears bits 3 to 1 of byte 0, leaving its lower nibble at 0001.
            byteArrayCompanySerialNumber[0] = (byte) (byteArrayCompanySerialNumber[0] & ~(0b00001000));
            byteArrayCompanySerialNumber[0] = (byte) (byteArrayCompanySerialNumber[0] & ~(0b00000100));
            byteArrayCompanySerialNumber[0] = (byte) (byteArrayCompanySerialNumber[0] & ~(0b00000010));
        }else if(deviceName != null && deviceName.equals("RS")){
            // RS clears bits 3 and 2 of byte 0, leaving its lower nibble at 0011. Any other or
            // null name keeps both nibbles at 1111.
            byteArrayCompanySerialNumber[0] = (byte) (byteArrayCompanySerialNumber[0] & ~(0b00001000));
            byteArrayCompanySerialNumber[0] = (byte) (byteArrayCompanySerialNumber[0] & ~(0b00000100));
        }else if(deviceName != null && deviceName.equals("HS_LOG")){
            // HS_LOG clears the same bits as AZ, so both produce identical ID bytes for the same
            // number.
            byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] & ~(0b01000000));
            byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] & ~(0b00100000));
            byteArrayCompanySerialNumber[1] = (byte) (byteArrayCompanySerialNumber[1] & ~(0b00010000));
        }

        return byteArrayCompanySerialNumber;
    }

    //Methods for the drulo
    private boolean sendFirmwarePackagesToDrulo(int startIndex, FirmwarePackage[] firmwarePackages, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        // Drulo counterpart of the service master send, with at most three calls for trys 2 and
        // the same rethrow rules.
        boolean transmittingOK = false;
        try {
            transmittingOK = DruloConnection.getInstance().setFirmwarePackages(startIndex, firmwarePackages);
        }catch (WrongFormatException ex){
            if(trys > 0){
                transmittingOK = sendFirmwarePackagesToDrulo(startIndex, firmwarePackages, trys - 1);
            }else {
                throw new WrongFormatException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongCommandException ex){
            if(trys > 0){
                transmittingOK = sendFirmwarePackagesToDrulo(startIndex, firmwarePackages, trys - 1);
            }else {
                throw new WrongCommandException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongChecksumException ex){
            if(trys > 0){
                transmittingOK = sendFirmwarePackagesToDrulo(startIndex, firmwarePackages, trys - 1);
            }else {
                throw new WrongChecksumException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (CommunicationException ex){
            if(trys > 0){
                transmittingOK = sendFirmwarePackagesToDrulo(startIndex, firmwarePackages, trys - 1);
            }else {
                throw new CommunicationException(ex.getNetworkID());
            }
        }

        return transmittingOK;
    }

    /**
     * Drulo counterpart of the service master check: four reads per attempt, -600 on a persistent
     * mismatch, and four attempts for trys 3.
     */
    private int checkCrcOnDrulo(int startIndex, int availableData, int crc, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        int transmittingCRC;
        try {
            transmittingCRC = DruloConnection.getInstance().getFirmwarePackageCRC(startIndex, availableData);

            //retry 3 times for correct CRC
            if(transmittingCRC != crc) {
                transmittingCRC = DruloConnection.getInstance().getFirmwarePackageCRC(startIndex, availableData);
            }else{
                return transmittingCRC;
            }

            if(transmittingCRC != crc) {
                transmittingCRC = DruloConnection.getInstance().getFirmwarePackageCRC(startIndex, availableData);
            }else{
                return transmittingCRC;
            }

            if(transmittingCRC != crc) {
                transmittingCRC = DruloConnection.getInstance().getFirmwarePackageCRC(startIndex, availableData);
            }else{
                return transmittingCRC;
            }

            if(transmittingCRC != crc) {
                return -600;
            }
        }catch (WrongFormatException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnDrulo(startIndex, availableData, crc, trys -1);
            }else {
                throw new WrongFormatException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongCommandException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnDrulo(startIndex, availableData, crc, trys -1);
            }else {
                throw new WrongCommandException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongChecksumException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnDrulo(startIndex, availableData, crc, trys -1);
            }else {
                throw new WrongChecksumException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (CommunicationException ex){
            if(trys > 0){
                transmittingCRC = checkCrcOnDrulo(startIndex, availableData, crc, trys -1);
            }else {
                throw new CommunicationException(ex.getNetworkID());
            }
        }

        return transmittingCRC;
    }

    private boolean startFirmwareUpdateOnDrulo(int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        boolean transmittingOK = false;
        try {
            transmittingOK = DruloConnection.getInstance().startFirmwareUpdate();

        }catch (WrongFormatException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnDrulo(trys - 1);
            }else {
                throw new WrongFormatException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongCommandException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnDrulo(trys -1);
            }else {
                throw new WrongCommandException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (WrongChecksumException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnDrulo(trys -1);
            }else {
                throw new WrongChecksumException(ex.getMessage() + " <-> Trys: " + String.valueOf(trys));
            }
        }catch (CommunicationException ex){
            if(trys > 0){
                transmittingOK = startFirmwareUpdateOnDrulo(trys -1);
            }else {
                throw new CommunicationException(ex.getNetworkID());
            }
        }

        return transmittingOK;
    }

    /**
     * Returns whether the event belongs to a device flash. Unhandled codes return false without
     * sending any message.
     */
    @Override
    public boolean asynchronousDataEvent(int eventCode, byte[] dataBlock) {
        boolean eventHandled = false;

        // -125 is accepted in every mode, including UNKNOWN.
        if(eventCode == -125) {
            eventHandled = true;
        }else if(flashMode == FLASH_MODE_HS_LOGGER && eventCode == -40){
            eventHandled = true;
        }

        // Each mode parses the block with its own connection class, and a handled event in UNKNOWN
        // mode reports an error instead.
        if(eventHandled) {
            switch (flashMode) {
                case FLASH_MODE_AZ:
                    AzBiDirectConnection azBiDirectConnection;
                    try {
                        azBiDirectConnection = AzBiDirectConnection.getInstance();
                        FlashProgramEventItem flashProgramEventItem = azBiDirectConnection.getFlashProgramEventItemFromByteArray(dataBlock);
                        // Progress is the new block number minus the last one seen, so going from
                        // 10 to 14 moves the bar by 4. The parsed item is sent as Message.obj.
                        final int incValue = flashProgramEventItem.getBlockNumber() - lastFirmwarePackage;
                        lastFirmwarePackage = flashProgramEventItem.getBlockNumber();
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_RESPONSE, flashProgramEventItem.toString() + "\n", flashProgramEventItem, incValue, true);

                   } catch (Exception ex) {
                        // Any parse failure resets the bar with the fail code and sends the error
                        // text with false in Message.obj; lastFirmwarePackage stays unchanged.
                        String errorText = "Following error occurred during processing the data. \n" + ex.getMessage() + "\n";
                        // The fail reset uses the stored package count as its maximum.
                        sendMessageReset(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, countFlashPackages);
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, errorText, false, 0, false);
                    }
                    break;
                case FLASH_MODE_NETWORK:
                    NetMasterConnection netMasterConnection;
                    try {
                        netMasterConnection = NetMasterConnection.getInstance();
                        FlashProgramEventItem flashProgramEventItem = netMasterConnection.getFlashProgramEventItemFromByteArray(dataBlock);
                        // Same increment rule as the AZ branch, with the network connection
                        // parsing the block.
                        final int incValue = flashProgramEventItem.getBlockNumber() - lastFirmwarePackage;
                        lastFirmwarePackage = flashProgramEventItem.getBlockNumber();
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_RESPONSE, flashProgramEventItem.toString() + "\n", flashProgramEventItem, incValue, true);

                    } catch (Exception ex) {
                        String errorText = "Following error occurred during processing the data. \n" + ex.getMessage() + "\n";
                        sendMessageReset(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, countFlashPackages);
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, errorText, false, 0, false);
                    }
                    break;
                case FLASH_MODE_HS_LOGGER:
                    HsConnection hsCtrlConnection;
                    try {
                        hsCtrlConnection = HsConnection.getInstance();
                        FlashProgramEventItem flashProgramEventItem = hsCtrlConnection.getFlashProgramEventItemFromByteArray(dataBlock);
                        // Same increment rule again, with the HS connection parsing the block.
                        final int incValue = flashProgramEventItem.getBlockNumber() - lastFirmwarePackage;
                        lastFirmwarePackage = flashProgramEventItem.getBlockNumber();
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_RESPONSE, flashProgramEventItem.toString() + "\n", flashProgramEventItem, incValue, true);

                    } catch (Exception ex) {
                        String errorText = "Following error occurred during processing the data. \n" + ex.getMessage() + "\n";
                        sendMessageReset(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, countFlashPackages);
                        sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, errorText, false, 0, false);
                    }

                    break;
                // Reached in UNKNOWN mode, for example for event -125 before any device transfer
                // was started.
                default:
                    sendMessageReset(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, countFlashPackages);
                    sendMessageShowTextAndIncrement(FLASH_STEP_CODE_FLASH_TO_DEVICE_STARTED_FAIL, "Following error occurred during processing the data. \n -Unknown flashing mode!\n", false, 0, false);
                    break;
            }
        }

        // Also true when parsing failed, because the event was still recognised as belonging to
        // the flash.
        return eventHandled;
    }
}
