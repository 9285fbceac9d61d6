/*
 * Runs two firmware jobs on background threads, writing a program to the device and starting the
 * update on it, and passes each job's outcome to a listener. Both jobs share one busy flag and a
 * generation counter under a lock, so a new job starts only while no job is marked running, and a
 * task that was stopped or replaced bails out between its steps. Each job reports its process ID
 * together with a Boolean or the caught exception. Messages posted to this handler are routed by
 * their code to log text and to the programming or CRC progress bar.
 */
package de.zalderen.drulo.model.firmware;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;

import de.zalderen.fast_connections.model.firmware.FirmwareFlasher;
import de.zalderen.fast_connections.model.firmware.FirmwarePackage;
import de.zalderen.fast_connections.model.firmware.FullFirmwareUpdate;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnectionUtilities;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;

import java.util.ArrayList;

public class MessageHandler extends Handler {

    /**
     * Filled from the background task. It is reset to null at the start of each write and cleared,
     * and set to null, when the flash or CRC check fails.
     */
    private ArrayList<FirmwarePackage> packageList;

    // Messages
    private static final int NO_DEVICE_SELECTED = -1;
    private static final int FLASH_STEP_CODE_SEND_MESSAGE = -10;
    private static final int DEVICE_NO_COMPATIBLE = -5;
    /**
     * Message code posted by sendMessageToHandler.
     */
    private static final int FLASH_STEP_CODE_STOP_PROGRAM_TRANSFER = -20;

    /**
     * Process IDs handed to onProgrammingFinishedEvent so the listener can tell which job
     * finished.
     */
    public static final int PROCESS_ID_WRITE_PROGRAM_TO_DRULO = 10;
    public static final int PROCESS_ID_WRITE_START_UPDATE_ON_DRULO = 20;

    /**
     * Guards startFailFlag and flashGeneration, which are read and written from both the UI thread
     * and the task threads.
     */
    private final Object mutex = new Object();

    // Progress bars
    private ProgressBar druloProgramingProgressBar;
    private ProgressBar druloCrcCheckProgressBar;

    // Listener
    private OnFirmwareMessageEventListener onFirmwareMessageEventListener;

    private TimeOutTimer timeOutTimer;

    private final static int TIMEOUT = 20000;

    /**
     * True while a job counts as running. It is set by startFlashing and cleared by stopFlashing
     * or by finishFlashing of the current generation.
     */
    private boolean startFailFlag = false;

    /**
     * Counts the tasks started by this handler, so that a task can tell whether it is still the
     * current one. Guarded by mutex.
     */
    private int flashGeneration = 0;

    public void setDruloCrcCheckProgressBar(ProgressBar druloCrcCheckProgressBar) {
        this.druloCrcCheckProgressBar = druloCrcCheckProgressBar;
    }

    public void setDruloProgramingProgressBar(ProgressBar druloProgramingProgressBar) {
        this.druloProgramingProgressBar = druloProgramingProgressBar;
    }

    public void setOnFirmwareMessageEventListener(OnFirmwareMessageEventListener onFirmwareMessageEventListener) {
        this.onFirmwareMessageEventListener = onFirmwareMessageEventListener;
    }

    /**
     * A running task notices the cleared flag at its next isTaskStopped check and returns false.
     * Its onPostExecute still runs and reports that result.
     */
    public void stopFlashing() {
        synchronized (mutex) {
            startFailFlag = false;
        }
    }

    /**
     * Bumping the generation makes every older task see itself as stopped, even once the flag is
     * true again.
     */
    private void startFlashing() {
        synchronized (mutex) {
            startFailFlag = true;
            flashGeneration++;
        }
    }

    public boolean isFlashingStoped() {
        synchronized (mutex) {
            return !startFailFlag;
        }
    }

    private int getFlashGeneration() {
        synchronized (mutex) {
            return flashGeneration;
        }
    }

    /**
     * Example: a task holds generation 3, then stopFlashing and a new start raise the counter to
     * 4. The old task now gets true here even though startFailFlag is true.
     */
    private boolean isTaskStopped(int generation) {
        synchronized (mutex) {
            return !startFailFlag || generation != flashGeneration;
        }
    }

    /**
     * The generation check keeps a late, replaced task from clearing the flag of the newer job.
     */
    private void finishFlashing(int generation) {
        synchronized (mutex) {
            if (generation == flashGeneration) {
                startFailFlag = false;
            }
        }
    }

    /**
     * Does nothing while a job is marked running. Otherwise it resets both bars and runs stop
     * measurements, read system info, build program, flash, CRC check and logger CRC pairing in
     * one background task.
     */
    public void writeProgramDataToDrulo(@NonNull FullFirmwareUpdate fullFirmwareUpdate) {
        if (isFlashingStoped()) {
            startFlashing();
            // Read right after startFlashing and captured by the task for its stop checks.
            final int generation = getFlashGeneration();

            if (druloProgramingProgressBar != null) {
                druloProgramingProgressBar.setProgress(0);
                druloProgramingProgressBar.setSecondaryProgress(0);
            }

            if (druloCrcCheckProgressBar != null) {
                druloCrcCheckProgressBar.setProgress(0);
                druloCrcCheckProgressBar.setSecondaryProgress(0);
            }

            new AsyncTask<Void, Object, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    packageList = null;
                    try {

                        DruloConnectionUtilities.stopMeasurements(true, 2);

                        DruloSystemInfo druloSystemInfo = DruloConnectionUtilities.getSystemInfo(2);

                        // The program is built from the update data and the device's reported
                        // software version. A null program ends the job with false.
                        byte[] completeProgram = FirmwareFlasher.getInstance()
                                .loadCompleteProgram(fullFirmwareUpdate.getUpdateData(), "DRULO", druloSystemInfo.getSoftwareVersion());
                        if (completeProgram == null) {
                            return false;
                        }

                        packageList = FirmwareFlasher.getInstance().getFirmwarePackageList(completeProgram);

                        // These stop checks sit between the long device steps, so a stop takes
                        // effect only once the current step returns.
                        if (isTaskStopped(generation)) {
                            return false;
                        }

                        // The flash and CRC results are kept but checked only after the logger
                        // CRCs are set.
                        boolean flashSuccessDrulo = FirmwareFlasher.getInstance().flashProgramToDrulo(packageList);
                        if (isTaskStopped(generation)) {
                            return false;
                        }

                        boolean crcCheckSuccessDrulo = FirmwareFlasher.getInstance()
                                .checkCrcOnDrulo(packageList);
                        if (isTaskStopped(generation)) {
                            return false;
                        }

                        // The logger data is the complete program without the first two bytes
                        byte[] loggerFlashData = new byte[completeProgram.length - 2];
                        // Example: a 1000-byte program gives a 998-byte array copied from index 2.
                        // A program shorter than two bytes makes the array size negative, and that
                        // exception is returned by the catch below.
                        System.arraycopy(completeProgram, 2, loggerFlashData, 0, loggerFlashData.length);

                        ArrayList<FirmwarePackage> loggerPackageList = FirmwareFlasher.getInstance().getFirmwarePackageList(loggerFlashData);
                        // Pairs packages by index. If the logger list has more entries than
                        // packageList, get throws and the exception becomes the result.
                        for (int i = 0; i < loggerPackageList.size(); i++) {
                            FirmwarePackage fLoggerPackage = loggerPackageList.get(i);
                            FirmwarePackage fDrulo = packageList.get(i);

                            fDrulo.setLoggerCRC(fLoggerPackage.getCrc());
                        }
                        loggerPackageList.clear();

                        if (!flashSuccessDrulo || !crcCheckSuccessDrulo) {
                            if (packageList != null) {
                                packageList.clear();
                                packageList = null;
                            }
                            return false;
                        }

                        return true;
                    } catch (Exception e) {
                        if (packageList != null) {
                            packageList.clear();
                        }
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Object flag) {
                    // Runs on the UI thread. The flag is released before the listener is told, so
                    // the listener can start the next job at once.
                    finishFlashing(generation);

                    if (onFirmwareMessageEventListener != null) {
                        onFirmwareMessageEventListener.onProgrammingFinishedEvent(PROCESS_ID_WRITE_PROGRAM_TO_DRULO, flag);
                    }
                }
            }.execute();
        }
    }

    /**
     * Uses the same busy guard and generation handling as writeProgramDataToDrulo, but has no stop
     * checks inside its single step.
     */
    public void startDruloFirmwareUpdate() {
        if (isFlashingStoped()) {
            startFlashing();
            final int generation = getFlashGeneration();

            new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    try {
                        // Whatever the call returns is passed unchanged to the listener.
                        return DruloConnectionUtilities.startFirmwareUpdate(2);
                    } catch (Exception e) {
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Object obj) {
                    finishFlashing(generation);

                    if (onFirmwareMessageEventListener != null) {
                        onFirmwareMessageEventListener.onProgrammingFinishedEvent(PROCESS_ID_WRITE_START_UPDATE_ON_DRULO, obj);
                    }
                }
            }.execute();
        }
    }

    /**
     * Loops until more than timeOutTime has passed since startTime or terminate is called, then
     * posts the stop code to messageHandler. Example: startTime 1000 and timeOutTime 20000 end the
     * loop once the clock exceeds 21000. setStartTime moves that deadline.
     */
    private class TimeOutTimer extends Thread {
        private long startTime;
        private long timeOutTime;
        private boolean terminateFlag;
        private MessageHandler messageHandler;

        TimeOutTimer(long startTime, long timeOutTime, MessageHandler messageHandler) {
            this.startTime = startTime;
            this.timeOutTime = timeOutTime;
            this.terminateFlag = false;
            this.messageHandler = messageHandler;
        }

        @Override
        public void run() {
            super.run();

            while (!terminateFlag) {
                if (System.currentTimeMillis() - startTime > timeOutTime) {
                    terminateFlag = true;
                }
            }

            if(messageHandler != null){
                messageHandler.sendMessageToHandler();
            }
        }

        synchronized void terminate() {
            terminateFlag = true;
        }

        public synchronized boolean isRunning() {
            return !terminateFlag;
        }

        synchronized void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * Posts FLASH_STEP_CODE_STOP_PROGRAM_TRANSFER with an empty bundle.
     */
    private void sendMessageToHandler() {
        Message message = obtainMessage(FLASH_STEP_CODE_STOP_PROGRAM_TRANSFER);
        Bundle data = new Bundle();
        message.setData(data);
        sendMessage(message);
    }

    /**
     * Codes 50 and 51 drive the programming and CRC bars. Code 40 and FLASH_STEP_CODE_SEND_MESSAGE
     * only log text, because they pass no bar. Any code without a case is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case FLASH_STEP_CODE_SEND_MESSAGE:
                handelMessages(msg, null);
                break;
            case NO_DEVICE_SELECTED:
                writeLogInfoEvent("Start flashing the program to device FAIL! -> NO DEVICE!");
                break;
            case DEVICE_NO_COMPATIBLE:
                writeLogInfoEvent("The selected device and the update not compatible!");
                break;
            case 40:
                handelMessages(msg, null);
                break;
            case 50:
                handelMessages(msg, druloProgramingProgressBar);
                break;
            case 51:
                handelMessages(msg, druloCrcCheckProgressBar);
                break;
        }
    }

    /**
     * Keys are handled in the order message, reset, max, increment, so one message may do all
     * four. Example: reset, max 200 and increment 5 leave the bar at 5 of 200. With a null bar,
     * only the log text takes effect.
     */
    private void handelMessages(Message msg, ProgressBar progressBar) {
        if (msg.getData() != null) {
            // Write text to the log
            if (msg.getData().containsKey("PROGRESSBAR_MESSAGE")) {
                writeLogInfoEvent(msg.getData().getString("PROGRESSBAR_MESSAGE"));
            }

            // Reset the progress bar value
            if (msg.getData().containsKey("PROGRESSBAR_RESET_VALUE")) {
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
            }

            // Get and set the maximum value
            if (msg.getData().containsKey("PROGRESSBAR_MAX_VALUE")) {
                if (progressBar != null) {
                    progressBar.setMax(msg.getData().getInt("PROGRESSBAR_MAX_VALUE"));
                }
            }

            if (msg.getData().containsKey("PROGRESSBAR_INC_VALUE")) {
                if (progressBar != null) {
                    progressBar.incrementProgressBy(msg.getData().getInt("PROGRESSBAR_INC_VALUE"));
                }
            }
        }
    }

    /**
     * <h1>Sends Log Info Event for</h1> Notifies the GUI about an occurred log info event.
     *
     * @param message String -> the message
     * @see OnFirmwareMessageEventListener#onLogInfoEvent(String)
     */
    private void writeLogInfoEvent(String message) {
        // Without a listener, the message is dropped.
        if (onFirmwareMessageEventListener != null) {
            onFirmwareMessageEventListener.onLogInfoEvent(message);
        }
    }

    /**
     * <h1>Sends Enable GUI Event</h1> This method notifies the GUI element to enable or disable.
     *
     * @param enable boolean -> when it true then the GUI must enable or disable
     * @see OnFirmwareMessageEventListener#onEnableGuiEvent(boolean)
     */
    private void enableGuiEvent(boolean enable) {
        // Without a listener, the event is dropped.
        if (onFirmwareMessageEventListener != null) {
            onFirmwareMessageEventListener.onEnableGuiEvent(enable);
        }
    }

    /**
     * onProgrammingFinishedEvent is called from onPostExecute with one of the PROCESS_ID constants
     * and the task result.
     */
    public interface OnFirmwareMessageEventListener {
        void onLogInfoEvent(String message);

        void onEnableGuiEvent(boolean enable);

        void onProgrammingFinishedEvent(int processID, Object flag);
    }
}
