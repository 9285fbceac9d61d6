package de.zalderen.drulo.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.zalderen.fast_connections.model.Utility;

/**
 * Stands in for one Drulo pressure logger (see DruloStandIn for how to pair it in a test).
 * <p>
 * It keeps the device state (system info, clock, ZKM/EKM program, alert, info texts, unit,
 * language, calibration, EEPROM, a flash image with stored measurements, firmware transfer, a
 * running measurement for real-time values) and answers every request frame of the Drulo protocol
 * from that state on its own link thread: 00, 02/03, 06/07, 08, 09/0A, 0C, 0E, 10/11/12,
 * 1E/1F/20/21, 23/24, 25, 26, 27 (+ unsolicited 28 frames while streaming), 29, 2A/2B/2C, 32/33,
 * 34/35, 36/37, 38/39. Requests with a wrong frame or checksum and unknown commands get no reply.
 * <p>
 * A firmware image installed with 0x21 sets the software version the device reports: the last two
 * bytes of the file (behind the 2 ID and 4 length bytes of the transfer) hold version × 100,
 * big-endian, as FirmwareServer writes them.
 * <p>
 * Pressures are stored as ADC values of the sensor, adc = 500 + 3 * mbar; the calibration table
 * lies on that line, so the app converts them back to the same mbar.
 * Times on the wire are seconds since 01.01.2000 local time (Utility.getTimeInSecondsFrom2000).
 * The state methods are synchronized: a test may preset and read them while the app talks.
 */
public class DruloDevice {

    /** Flash layout read with command 0x0C. */
    public static final int FLASH_INFO_TEXTS = 5280;
    public static final int FLASH_RECORDS = 7392;
    public static final int FLASH_SAMPLES = 20480;
    public static final int SAMPLE_RING = 3680800;
    public static final int FLASH_SIZE = FLASH_SAMPLES + SAMPLE_RING;
    public static final int SLOTS = 40;
    private static final int EMPTY = 255;
    private static final int FIRMWARE_BLOCK = 1320;
    private static final int FIRMWARE_PACKAGE = 264;

    /** Faults a test can put on the next replies. */
    public enum Fault {
        /** Reply with a wrong XOR checksum (WrongChecksumException). */
        WRONG_CHECKSUM,
        /** Reply whose byte 8 is not 0x01 (CommunicationException). */
        NOT_OK,
        /** No reply at all (EmptyResultException after the read time-out). */
        NO_REPLY
    }

    private final String name;
    private final String address;

    // system info (0x08)
    private int hardwareVersion = 100;
    private int softwareVersion = 202;
    private int serialNumber = 1234;
    private int batteryVoltage = 3600;
    private int pressureSensor = 16000;
    private int systemState = 0;
    private final byte[] options = new byte[10];

    // clock (0x06/0x07): device time = host time + offset
    private long clockOffsetMillis = 0;
    private int weekday;

    // ZKM program (0x02/0x03)
    private int zkmCount;
    private int zkmPeriod;
    private int zkmRepetition;
    private int[] zkmStarts = new int[5];
    private int[] zkmIntervals = new int[5];
    private int[] zkmCounts = new int[5];
    private int[] zkmMeans = new int[5];
    private int[] zkmTemperatures = new int[5];

    // EKM program (0x32/0x33)
    private int ekmStart;
    private int ekmEnd;
    private int ekmTrigger;
    private int ekmMin;
    private int ekmMax;
    private int ekmCount;
    private String ekmText = "";
    private int ekmState;

    // alert (0x34/0x35)
    private boolean alertAsap;
    private int alertStart;
    private int alertStop;

    private final String[] programTexts = {"", "", "", "", ""};
    private int pressureUnit = 0;
    private int bluetoothTimeout = 300;

    // language (0x10/0x11/0x12): slot -> language id, 0xFF = empty
    private final int[] languageIds = new int[20];
    private final byte[][] languageTables = new byte[20][];
    private int activeLanguage = 0;

    // calibration (0x09/0x0A)
    private int[] calibrationPressures = {0, 2000, 4000, 6000, 8000, 10000, 12000, 14000, 16000, 18000};
    private int leakFlowVolume = 5;
    private int calibrationDate;
    private int batteryCorrection;

    private final byte[] eeprom = new byte[2048];

    // flash: info texts, records, sample ring
    private final byte[] flash = new byte[FLASH_SIZE];
    private int poolFirst = EMPTY;
    private int poolLast = EMPTY;
    private int sampleOffset = 0;

    // firmware transfer (0x1E/0x1F/0x20/0x21)
    private byte[] firmware = new byte[0];
    private int firmwareLength = 0;
    private int firmwareBase = 0;
    private int lastFirmwareBlock = -1;
    private int firmwareUpdates = 0;

    // running measurement and real-time stream (0x26/0x27/0x28/0x29)
    private boolean runActive;
    private boolean runEkm;
    private int runInterval = 1;
    private boolean runTemperature;
    private int runStart;
    private long runValueCount;
    private long runCount;
    private boolean streaming;
    private long nextStreamTime;
    private int livePressure = 3000;
    private int liveTemperatureCode = 60;
    private long realTimePeriodMillis = 1000;

    private Fault fault;
    private int faultCount;
    private int resets;
    private final List<Integer> receivedCommands = new ArrayList<>();
    private volatile Link link;
    private volatile boolean reachable = true;

    DruloDevice(String name, String address) {
        this.name = name;
        this.address = address;
        Arrays.fill(languageIds, 0xFF);
        languageIds[0] = 0;
        languageIds[1] = 1;
        calibrationDate = Utility.getTimeInSecondsFrom2000(new Date());
    }

    // region test API: identity and link

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** @return true while an app socket is open to this device */
    public boolean isConnected() {
        Link current = link;
        return current != null && !current.closed;
    }

    /**
     * The device goes out of range: the link ends (the app's read gets end of stream) and, if
     * broadcast is set, the system's ACTION_ACL_DISCONNECTED is sent for this device.
     */
    public void dropLink(boolean broadcast) {
        Link current = link;
        if (current != null) {
            current.close();
        }
        if (broadcast) {
            sendAclDisconnected();
        }
    }

    /** An unreachable device (switched off, out of range) makes the app's connect fail. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
        if (!reachable && isConnected()) {
            dropLink(true);
        }
    }

    /** @return false while the device is switched off or out of range */
    public boolean isReachable() {
        return reachable;
    }

    /** Makes the next count replies faulty. */
    public synchronized void failNextReplies(Fault fault, int count) {
        this.fault = fault;
        this.faultCount = count;
    }

    /** @return the command bytes received so far, in order */
    public synchronized List<Integer> getReceivedCommands() {
        return new ArrayList<>(receivedCommands);
    }

    // endregion
    // region test API: state

    public synchronized int getSoftwareVersion() {
        return softwareVersion;
    }

    public synchronized void setSoftwareVersion(int softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public synchronized int getHardwareVersion() {
        return hardwareVersion;
    }

    public synchronized void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public synchronized int getSerialNumber() {
        return serialNumber;
    }

    public synchronized void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public synchronized int getBatteryVoltage() {
        return batteryVoltage;
    }

    public synchronized void setBatteryVoltage(int millivolt) {
        this.batteryVoltage = millivolt;
    }

    /** Pressure sensor (calibration number), system info bytes 19-20 and calibration bytes 11-12. */
    public synchronized int getPressureSensor() {
        return pressureSensor;
    }

    public synchronized void setPressureSensor(int pressureSensor) {
        this.pressureSensor = pressureSensor;
    }

    /** DruloSystemInfo.SYSTEM_STATE_*: 0 off, 1 waiting for start, 2 running, 3 calibration required. */
    public synchronized int getSystemState() {
        return systemState;
    }

    public synchronized void setSystemState(int systemState) {
        this.systemState = systemState;
    }

    public synchronized Date getDeviceTime() {
        return new Date(System.currentTimeMillis() + clockOffsetMillis);
    }

    public synchronized void setDeviceTime(Date time) {
        clockOffsetMillis = time.getTime() - System.currentTimeMillis();
    }

    /** @return the weekday last set with 0x06, 0 = Sunday */
    public synchronized int getWeekday() {
        return weekday;
    }

    public synchronized int getZkmDataSetCount() {
        return zkmCount;
    }

    public synchronized int getZkmPeriod() {
        return zkmPeriod;
    }

    public synchronized int getZkmRepetition() {
        return zkmRepetition;
    }

    /** @return start times of the five data sets, seconds since 2000 */
    public synchronized int[] getZkmStartTimes() {
        return zkmStarts.clone();
    }

    public synchronized int[] getZkmIntervals() {
        return zkmIntervals.clone();
    }

    public synchronized int[] getZkmCounts() {
        return zkmCounts.clone();
    }

    public synchronized int[] getZkmMeans() {
        return zkmMeans.clone();
    }

    public synchronized int[] getZkmTemperatures() {
        return zkmTemperatures.clone();
    }

    /** Presets the ZKM program; arrays of five, start times in seconds since 2000. */
    public synchronized void setZkmProgram(int count, int period, int repetition, int[] starts, int[] intervals,
                                           int[] counts, int[] means, int[] temperatures) {
        zkmCount = count;
        zkmPeriod = period;
        zkmRepetition = repetition;
        zkmStarts = Arrays.copyOf(starts, 5);
        zkmIntervals = Arrays.copyOf(intervals, 5);
        zkmCounts = Arrays.copyOf(counts, 5);
        zkmMeans = Arrays.copyOf(means, 5);
        zkmTemperatures = Arrays.copyOf(temperatures, 5);
        systemState = count > 0 ? 1 : 0;
    }

    public synchronized int getEkmStart() {
        return ekmStart;
    }

    public synchronized int getEkmEnd() {
        return ekmEnd;
    }

    public synchronized int getEkmTrigger() {
        return ekmTrigger;
    }

    public synchronized int getEkmMinPressure() {
        return ekmMin;
    }

    public synchronized int getEkmMaxPressure() {
        return ekmMax;
    }

    public synchronized int getEkmCount() {
        return ekmCount;
    }

    public synchronized String getEkmText() {
        return ekmText;
    }

    /** @return 0 none, 1 programmed, 2 running */
    public synchronized int getEkmState() {
        return ekmState;
    }

    /** Presets the EKM program (times in seconds since 2000); state 0 none, 1 programmed, 2 running. */
    public synchronized void setEkmProgram(int start, int end, int trigger, int minPressure, int maxPressure,
                                           int count, String text, int state) {
        ekmStart = start;
        ekmEnd = end;
        ekmTrigger = trigger;
        ekmMin = minPressure;
        ekmMax = maxPressure;
        ekmCount = count;
        ekmText = text == null ? "" : text;
        ekmState = state;
    }

    public synchronized boolean isAlertAsap() {
        return alertAsap;
    }

    public synchronized int getAlertStartPressure() {
        return alertStart;
    }

    public synchronized int getAlertStopPressure() {
        return alertStop;
    }

    /** @return the five program info texts (0x36/0x37) */
    public synchronized String[] getProgramInfoTexts() {
        return programTexts.clone();
    }

    public synchronized void setProgramInfoTexts(String... texts) {
        for (int i = 0; i < 5; i++) {
            programTexts[i] = i < texts.length && texts[i] != null ? texts[i] : "";
        }
    }

    /** @return 0 bar, 1 psi */
    public synchronized int getPressureUnit() {
        return pressureUnit;
    }

    public synchronized void setPressureUnit(int unit) {
        this.pressureUnit = unit;
    }

    public synchronized int getBluetoothTimeout() {
        return bluetoothTimeout;
    }

    public synchronized int getActiveLanguage() {
        return activeLanguage;
    }

    /** @return language id per slot, 0xFF = empty slot */
    public synchronized int[] getLanguageIds() {
        return languageIds.clone();
    }

    /** @return the text table uploaded into a slot with 0x10, or null */
    public synchronized byte[] getLanguageTable(int slot) {
        return languageTables[slot] == null ? null : languageTables[slot].clone();
    }

    public synchronized int[] getCalibrationPressures() {
        return calibrationPressures.clone();
    }

    /** @return the ADC values the sensor gives at the calibration pressures */
    public synchronized int[] getCalibrationAdcValues() {
        int[] adc = new int[10];
        for (int i = 0; i < 10; i++) {
            adc[i] = adcFor(calibrationPressures[i]);
        }
        return adc;
    }

    public synchronized void setCalibrationPressures(int... mbar) {
        calibrationPressures = Arrays.copyOf(mbar, 10);
    }

    public synchronized int getLeakFlowVolume() {
        return leakFlowVolume;
    }

    public synchronized void setLeakFlowVolume(int leakFlowVolume) {
        this.leakFlowVolume = leakFlowVolume;
    }

    public synchronized Date getCalibrationDate() {
        return Utility.getRealTimeInSecondsFrom2000(calibrationDate);
    }

    public synchronized int getBatteryCorrection() {
        return batteryCorrection;
    }

    /** @return {first slot, last slot}; 255 = empty pool */
    public synchronized int[] getPool() {
        return new int[]{poolFirst, poolLast};
    }

    /** @return a copy of flash bytes */
    public synchronized byte[] readFlash(int address, int length) {
        return Arrays.copyOfRange(flash, address, address + length);
    }

    /** @return the firmware image received with 0x1E so far (cleared when 0x21 installs it) */
    public synchronized byte[] getFirmwareImage() {
        return Arrays.copyOf(firmware, firmwareLength);
    }

    /** @return how many firmware updates (0x21) were installed */
    public synchronized int getFirmwareUpdates() {
        return firmwareUpdates;
    }

    /** @return how many resets (0x2C) the device made */
    public synchronized int getResets() {
        return resets;
    }

    /**
     * Stores a finished interval measurement (ZKM) in the next pool slot.
     *
     * @param temperatureCodes one temperature byte per value, or null when no temperature is saved
     * @return the slot (= save number)
     */
    public synchronized int addZkmMeasurement(Date start, int intervalSeconds, int average, int[] pressuresMbar,
                                              int[] temperatureCodes, String infoText) {
        return addMeasurement(2, start, intervalSeconds, average, pressuresMbar, temperatureCodes, 0, 0, infoText);
    }

    /**
     * Stores a finished event measurement (EKM) in the next pool slot.
     *
     * @return the slot (= save number)
     */
    public synchronized int addEkmMeasurement(Date start, int intervalSeconds, int minPressure, int maxPressure,
                                              int[] pressuresMbar, String infoText) {
        return addMeasurement(1, start, intervalSeconds, 1, pressuresMbar, null, minPressure, maxPressure, infoText);
    }

    /**
     * A measurement of 1000 values is running from now on; see the next method.
     */
    public synchronized void startRun(boolean ekm, int intervalSeconds, boolean temperature) {
        startRun(ekm, intervalSeconds, temperature, 1000);
    }

    /**
     * A measurement is running from now on. 0x29 reports valueCount as its count and the values
     * taken so far; 0x27 mode 1 streams one 0x28 frame per value taken (every real-time period)
     * with the value's index, and after index valueCount the run is finished.
     */
    public synchronized void startRun(boolean ekm, int intervalSeconds, boolean temperature, long valueCount) {
        runValueCount = valueCount;
        runActive = true;
        runEkm = ekm;
        runInterval = intervalSeconds;
        runTemperature = temperature;
        runStart = Utility.getTimeInSecondsFrom2000(getDeviceTime());
        runCount = 0;
        systemState = 2;
        if (ekm) {
            ekmState = 2;
        }
    }

    public synchronized boolean isRunActive() {
        return runActive;
    }

    public synchronized boolean isStreaming() {
        return streaming;
    }

    /** Value the running measurement reads now, in mbar, and its temperature code. */
    public synchronized void setLiveValue(int mbar, int temperatureCode) {
        livePressure = mbar;
        liveTemperatureCode = temperatureCode;
    }

    /** Time between two unsolicited 0x28 frames (default 1000 ms). */
    public synchronized void setRealTimePeriodMillis(long millis) {
        realTimePeriodMillis = millis;
    }

    /** @return the ADC value the sensor gives at this pressure */
    public static int adcFor(int mbar) {
        return Math.max(0, Math.min(0xFFFF, 500 + 3 * mbar));
    }

    // endregion
    // region commands

    /**
     * Answers one request.
     *
     * @return the reply data from byte 11 on, or null for no reply
     */
    private synchronized byte[] answer(int command, byte[] p) {
        receivedCommands.add(command);
        switch (command) {
            case 0x00: // stop running EKM, no reply
                ekmState = 0;
                if (runActive && runEkm) {
                    endRun();
                }
                return null;
            case 0x02:
                zkmCount = p[0] & 0xFF;
                zkmPeriod = p[1] & 0xFF;
                zkmRepetition = p[2] & 0xFF;
                for (int i = 0; i < 5; i++) {
                    zkmStarts[i] = getInt(p, 3 + i * 4);
                    zkmIntervals[i] = getShort(p, 23 + i * 2);
                    zkmCounts[i] = getInt(p, 33 + i * 4);
                    zkmMeans[i] = p[53 + i] & 0xFF;
                    zkmTemperatures[i] = p[58 + i] & 0xFF;
                }
                if (!runActive) {
                    systemState = zkmCount > 0 ? 1 : 0;
                }
                return ok();
            case 0x03: {
                byte[] d = new byte[64];
                d[0] = 0x55;
                d[1] = (byte) zkmCount;
                d[2] = (byte) zkmPeriod;
                d[3] = (byte) zkmRepetition;
                for (int i = 0; i < 5; i++) {
                    putInt(d, 4 + i * 4, zkmStarts[i]);
                    putShort(d, 24 + i * 2, zkmIntervals[i]);
                    putInt(d, 34 + i * 4, zkmCounts[i]);
                    d[54 + i] = (byte) zkmMeans[i];
                    d[59 + i] = (byte) zkmTemperatures[i];
                }
                return d;
            }
            case 0x06:
                clockOffsetMillis = Utility.getRealTimeInSecondsFrom2000(getInt(p, 0)).getTime() - System.currentTimeMillis();
                weekday = p[4] & 0xFF;
                return ok();
            case 0x07: {
                byte[] d = new byte[5];
                d[0] = 0x55;
                putInt(d, 1, Utility.getTimeInSecondsFrom2000(getDeviceTime()));
                return d;
            }
            case 0x08: {
                byte[] d = new byte[25];
                putShort(d, 0, hardwareVersion);
                putShort(d, 2, softwareVersion);
                putShort(d, 4, serialNumber);
                putShort(d, 6, batteryVoltage);
                putShort(d, 8, pressureSensor);
                putInt(d, 10, calibrationDate);
                d[14] = (byte) systemState;
                System.arraycopy(options, 0, d, 15, 10);
                return d;
            }
            case 0x09: {
                // Result codes as DruloInitializationActivity reads them: 2 first value not 0,
                // 3 fewer than two values, 4 last value not the sensor's, 5 not ascending,
                // 7 Vcc outside 3200-4200 mV. Unused entries at the end are 0.
                int[] pressures = new int[10];
                int used = 0;
                for (int i = 0; i < 10; i++) {
                    pressures[i] = getShort(p, 2 + i * 2);
                    if (pressures[i] != 0) {
                        used = i + 1;
                    }
                }
                int vcc = getShort(p, 28);
                int result = 1;
                if (pressures[0] != 0) {
                    result = 2;
                } else if (used < 2) {
                    result = 3;
                } else if (!ascending(pressures, used)) {
                    result = 5;
                } else if (pressures[used - 1] != getShort(p, 0)) {
                    result = 4;
                } else if (vcc < 3200 || vcc > 4200) {
                    result = 7;
                }
                if (result == 1) {
                    pressureSensor = getShort(p, 0);
                    calibrationPressures = pressures;
                    calibrationDate = getInt(p, 22);
                    leakFlowVolume = getShort(p, 26);
                    batteryCorrection = vcc;
                    if (systemState == 3) {
                        systemState = 0;
                    }
                }
                return new byte[]{0x55, (byte) result};
            }
            case 0x0A: {
                byte[] d = new byte[51];
                putShort(d, 0, pressureSensor);
                int[] adc = getCalibrationAdcValues();
                for (int i = 0; i < 10; i++) {
                    putShort(d, 2 + i * 2, calibrationPressures[i]);
                    putShort(d, 22 + i * 2, adc[i]);
                }
                d[42] = (byte) leakFlowVolume;
                d[43] = 0;
                d[44] = 1;
                putInt(d, 45, calibrationDate);
                putShort(d, 49, batteryCorrection);
                return d;
            }
            case 0x0C: {
                int from = Math.max(0, Math.min(FLASH_SIZE, getInt(p, 0)));
                int to = Math.min(FLASH_SIZE, from + getShort(p, 4));
                return Arrays.copyOfRange(flash, from, to);
            }
            case 0x0E:
                return new byte[]{0x55, (byte) poolFirst, (byte) poolLast};
            case 0x10: {
                int slot = p[0] & 0xFF;
                if (slot >= languageIds.length || (p[2] & 0xFF) != 0x73) {
                    return new byte[]{0};
                }
                languageIds[slot] = p[1] & 0xFF;
                languageTables[slot] = Arrays.copyOfRange(p, 3, p.length);
                return ok();
            }
            case 0x11: {
                int slot = p[0] & 0xFF;
                if (slot >= languageIds.length || languageIds[slot] == 0xFF) {
                    return new byte[]{0};
                }
                activeLanguage = slot;
                return ok();
            }
            case 0x12: {
                byte[] d = new byte[22];
                d[0] = 0x55;
                d[1] = (byte) activeLanguage;
                for (int i = 0; i < 20; i++) {
                    d[2 + i] = (byte) languageIds[i];
                }
                return d;
            }
            case 0x1E:
                receiveFirmwareBlock(p[0] & 0xFF, p);
                return ok();
            case 0x1F: {
                int from = getShort(p, 0) * FIRMWARE_PACKAGE;
                int to = Math.min(firmwareLength, from + getInt(p, 2));
                int xor = 0;
                for (int i = from; i < to; i++) {
                    xor ^= firmware[i] & 0xFF;
                }
                return new byte[]{0x55, (byte) xor};
            }
            case 0x20: {
                byte[] d = new byte[6];
                putShort(d, 0, softwareVersion);
                putInt(d, 2, firmwareLength);
                return d;
            }
            case 0x21:
                if ((p[0] & 0xFF) != 0x66 || firmwareLength == 0) {
                    return new byte[]{0};
                }
                return ok();
            case 0x23: {
                int from = Math.min(getShort(p, 0), 2047);
                int count = Math.min(p[2] & 0xFF, 2048 - from);
                byte[] d = new byte[1 + count];
                d[0] = 0x55;
                System.arraycopy(eeprom, from, d, 1, count);
                return d;
            }
            case 0x24: {
                int from = Math.min(getShort(p, 0), 2047);
                int count = Math.min(p[2] & 0xFF, 2048 - from);
                System.arraycopy(p, 3, eeprom, from, Math.min(count, 100));
                byte[] d = new byte[1 + count];
                d[0] = 0x55;
                System.arraycopy(eeprom, from, d, 1, count);
                return d;
            }
            case 0x25:
                if ((p[0] & 0xFF) != 0x1F) {
                    return new byte[]{0};
                }
                Arrays.fill(flash, (byte) 0);
                poolFirst = EMPTY;
                poolLast = EMPTY;
                sampleOffset = 0;
                return ok();
            case 0x26:
                if ((p[0] & 0xFF) == 0x02) {
                    // stop all: the program is cancelled too
                    zkmCount = 0;
                    ekmState = 0;
                    systemState = 0;
                }
                if (runActive) {
                    endRun();
                }
                return ok();
            case 0x27:
                switch (p[0] & 0xFF) {
                    case 1:
                        if (!runActive) {
                            return new byte[]{0x55, 0};
                        }
                        streaming = true;
                        // the first value follows one period after the reply
                        nextStreamTime = System.currentTimeMillis() + realTimePeriodMillis;
                        return new byte[]{0x55, 1};
                    case 2:
                        // go ahead: keeps the stream alive, no reply
                        return null;
                    case 3:
                        streaming = false;
                        return ok();
                    default:
                        return new byte[]{0};
                }
            case 0x29: {
                byte[] d = new byte[23];
                d[0] = 0x55;
                d[1] = (byte) (runActive ? 1 : 0);
                putInt(d, 2, (int) (runActive ? runValueCount : 0));
                putInt(d, 6, (int) runCount);
                putShort(d, 10, runInterval);
                d[12] = 1;
                putInt(d, 13, runStart);
                putInt(d, 17, runActive ? 0 : runStart);
                d[21] = (byte) (runEkm ? 1 : 2);
                d[22] = (byte) (runTemperature ? 1 : 0);
                return d;
            }
            case 0x2A:
                bluetoothTimeout = getShort(p, 0);
                return ok();
            case 0x2B:
                serialNumber = getInt(p, 0);
                return ok();
            case 0x2C:
                return ok();
            case 0x32:
                ekmStart = getInt(p, 0);
                ekmEnd = getInt(p, 4);
                ekmTrigger = p[8] & 0xFF;
                ekmMin = getShort(p, 9);
                ekmMax = getShort(p, 11);
                ekmCount = getInt(p, 13);
                ekmText = text(p, 17, 29);
                ekmState = ekmStart == 0 && ekmEnd == 0 ? 0 : 1;
                return new byte[]{0x55, 0x01};
            case 0x33: {
                byte[] d = new byte[49];
                d[0] = 0x55;
                putInt(d, 1, ekmStart);
                putInt(d, 5, ekmEnd);
                d[9] = (byte) ekmTrigger;
                putShort(d, 10, ekmMin);
                putShort(d, 12, ekmMax);
                putInt(d, 14, ekmCount);
                putText(d, 18, 29, ekmText);
                d[48] = (byte) ekmState;
                return d;
            }
            case 0x34:
                alertAsap = p[0] == 0x01;
                alertStart = getShort(p, 1);
                alertStop = getShort(p, 3);
                return ok();
            case 0x35: {
                byte[] d = new byte[13];
                d[0] = 0x55;
                d[1] = (byte) (alertAsap ? 1 : 0);
                d[2] = 0;
                putShort(d, 3, alertStart);
                putShort(d, 5, alertStop);
                putShort(d, 7, 0);
                putInt(d, 9, zkmStarts[0]);
                return d;
            }
            case 0x36:
                for (int i = 0; i < 5; i++) {
                    programTexts[i] = text(p, i * 30, 30);
                }
                return ok();
            case 0x37: {
                byte[] d = new byte[151];
                d[0] = 0x55;
                for (int i = 0; i < 5; i++) {
                    putText(d, 1 + i * 30, 29, programTexts[i]);
                }
                return d;
            }
            case 0x38:
                pressureUnit = p[0] & 0xFF;
                return ok();
            case 0x39:
                return new byte[]{0x55, (byte) pressureUnit};
            default:
                return null;
        }
    }

    /** What the device does after its reply has gone out: 0x21 and 0x2C restart it. */
    private synchronized boolean afterReply(int command, byte[] reply) {
        if (reply == null || reply.length == 0 || reply[0] != 0x55) {
            return false;
        }
        if (command == 0x21) {
            softwareVersion = getShort(firmware, 6 + getInt(firmware, 2) - 2);
            firmwareUpdates++;
            firmware = new byte[0];
            firmwareLength = 0;
            lastFirmwareBlock = -1;
            firmwareBase = 0;
            streaming = false;
            return true;
        }
        if (command == 0x2C) {
            resets++;
            streaming = false;
            return true;
        }
        return false;
    }

    private void receiveFirmwareBlock(int index, byte[] p) {
        int last = lastFirmwareBlock & 0xFF;
        if (index == 0 && lastFirmwareBlock > 0 && last != 255) {
            // a new transfer starts
            firmwareBase = 0;
            firmwareLength = 0;
        } else if (lastFirmwareBlock >= 0 && index < last) {
            // the one-byte block index wrapped
            firmwareBase += 256;
        }
        int block = firmwareBase + index;
        lastFirmwareBlock = block;
        int end = (block + 1) * FIRMWARE_BLOCK;
        if (firmware.length < end) {
            firmware = Arrays.copyOf(firmware, Math.max(end, firmware.length * 2));
        }
        System.arraycopy(p, 1, firmware, block * FIRMWARE_BLOCK, Math.min(FIRMWARE_BLOCK, p.length - 1));
        firmwareLength = Math.max(firmwareLength, end);
    }

    private void endRun() {
        runActive = false;
        streaming = false;
        if (runEkm) {
            ekmState = 0;
        }
        systemState = zkmCount > 0 ? 1 : 0;
    }

    private int addMeasurement(int type, Date start, int interval, int average, int[] pressures, int[] temperatures,
                               int minPressure, int maxPressure, String infoText) {
        int slot = poolLast == EMPTY ? 0 : (poolLast + 1) % SLOTS;
        if (poolFirst == EMPTY) {
            poolFirst = slot;
        } else if (slot == poolFirst) {
            poolFirst = (poolFirst + 1) % SLOTS;
        }
        poolLast = slot;

        int startAddress = sampleOffset;
        for (int i = 0; i < pressures.length; i++) {
            int adc = adcFor(pressures[i]);
            putSample(adc >> 8);
            putSample(adc);
            if (temperatures != null) {
                putSample(temperatures[i]);
            }
        }
        int endAddress = pressures.length == 0 ? startAddress : (sampleOffset - 1 + SAMPLE_RING) % SAMPLE_RING;
        int startTime = Utility.getTimeInSecondsFrom2000(start);

        byte[] r = new byte[50];
        r[0] = (byte) slot;
        r[1] = (byte) type;
        putShort(r, 5, minPressure);
        putShort(r, 7, maxPressure);
        r[11] = (byte) average;
        r[12] = (byte) (temperatures != null ? 1 : 0);
        putInt(r, 13, startTime);
        putInt(r, 17, startTime + Math.max(0, pressures.length - 1) * interval);
        putShort(r, 21, interval);
        putInt(r, 23, startAddress);
        putInt(r, 27, endAddress);
        putInt(r, 31, pressures.length);
        r[35] = (byte) ((batteryVoltage - 1800) / 10);
        r[49] = (byte) slot;
        System.arraycopy(r, 0, flash, FLASH_RECORDS + slot * 50, 50);

        Arrays.fill(flash, FLASH_INFO_TEXTS + slot * 30, FLASH_INFO_TEXTS + slot * 30 + 30, (byte) 0);
        putText(flash, FLASH_INFO_TEXTS + slot * 30, 29, infoText);
        return slot;
    }

    private void putSample(int value) {
        flash[FLASH_SAMPLES + sampleOffset] = (byte) value;
        sampleOffset = (sampleOffset + 1) % SAMPLE_RING;
    }

    /** @return the next unsolicited 0x28 frame data, or null when none is due */
    private synchronized byte[] nextRealTimeValue(long now) {
        if (!streaming || now < nextStreamTime) {
            return null;
        }
        nextStreamTime = now + realTimePeriodMillis;
        byte[] d = new byte[8];
        d[0] = 0x55;
        putInt(d, 1, (int) runCount);
        putShort(d, 5, livePressure);
        d[7] = (byte) liveTemperatureCode;
        if (runCount >= runValueCount) {
            // the last value: the run is finished
            endRun();
        }
        runCount++;
        return d;
    }

    /** @return the fault for the next reply, or null */
    private synchronized Fault takeFault() {
        if (faultCount <= 0) {
            return null;
        }
        faultCount--;
        return fault;
    }

    private static byte[] ok() {
        return new byte[]{0x55};
    }

    private static int getInt(byte[] b, int i) {
        return ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
    }

    private static boolean ascending(int[] values, int count) {
        for (int i = 1; i < count; i++) {
            if (values[i] <= values[i - 1]) {
                return false;
            }
        }
        return true;
    }

    private static int getShort(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    private static void putInt(byte[] b, int i, int value) {
        b[i] = (byte) (value >> 24);
        b[i + 1] = (byte) (value >> 16);
        b[i + 2] = (byte) (value >> 8);
        b[i + 3] = (byte) value;
    }

    private static void putShort(byte[] b, int i, int value) {
        b[i] = (byte) (value >> 8);
        b[i + 1] = (byte) value;
    }

    private static String text(byte[] b, int from, int length) {
        return new String(b, from, length, StandardCharsets.ISO_8859_1).trim();
    }

    private static void putText(byte[] b, int from, int max, String text) {
        if (text != null) {
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(bytes, 0, b, from, Math.min(max, bytes.length));
        }
    }

    /** Reply frame: CE A1 00 47 cmd, bytes 5-7 as in the request, 01, length, data, XOR, C4. */
    static byte[] frame(int command, byte[] head, byte[] data) {
        byte[] f = new byte[13 + data.length];
        f[0] = (byte) 0xCE;
        f[1] = (byte) 0xA1;
        f[2] = 0x00;
        f[3] = 0x47;
        f[4] = (byte) command;
        f[5] = head[5];
        f[6] = head[6];
        f[7] = head[7];
        f[8] = 0x01;
        putShort(f, 9, data.length);
        System.arraycopy(data, 0, f, 11, data.length);
        f[f.length - 2] = checksum(f);
        f[f.length - 1] = (byte) 0xC4;
        return f;
    }

    private static byte checksum(byte[] f) {
        int xor = 0;
        for (int i = 4; i < f.length - 2; i++) {
            xor ^= f[i];
        }
        return (byte) xor;
    }

    private void sendAclDisconnected() {
        final BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
            }
        });
    }

    // endregion
    // region link

    /** Creates the socket the app connects through, served by a new link thread. */
    BluetoothSocket openLink(BluetoothDevice bluetoothDevice) throws IOException {
        if (!reachable) {
            throw new IOException("Device " + address + " does not answer");
        }
        Link old = link;
        if (old != null) {
            old.close();
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Link created = new Link(socket);
        link = created;
        created.start();
        return socket;
    }

    /**
     * One connection. The app's writes land in a queue (any app thread may write); this one
     * long-lived thread parses the requests and writes every reply and real-time frame into the
     * socket's input pipe, so the pipe's writer never dies while the app reads.
     */
    private final class Link extends Thread {
        private final BluetoothSocket socket;
        private final PipedOutputStream toApp;
        private final LinkedBlockingQueue<byte[]> fromApp = new LinkedBlockingQueue<>();
        private volatile boolean closed;
        private byte[] pending = new byte[0];

        Link(BluetoothSocket socket) {
            super("DruloStandIn " + address);
            setDaemon(true);
            this.socket = socket;
            ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
            toApp = shadowSocket.getInputStreamFeeder();
            shadowSocket.setOutputStream(new PipedOutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (closed) {
                        throw new IOException("Link closed");
                    }
                    fromApp.add(Arrays.copyOfRange(b, off, off + len));
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
        }

        void close() {
            closed = true;
            interrupt();
        }

        @Override
        public void run() {
            boolean seenConnected = false;
            long opened = System.currentTimeMillis();
            try {
                while (!closed) {
                    byte[] chunk = fromApp.poll(20, TimeUnit.MILLISECONDS);
                    boolean connected = socket.isConnected();
                    if (connected) {
                        seenConnected = true;
                    } else if (seenConnected || System.currentTimeMillis() - opened > 30000) {
                        // the app closed its socket
                        break;
                    }
                    if (chunk != null) {
                        pending = Arrays.copyOf(pending, pending.length + chunk.length);
                        System.arraycopy(chunk, 0, pending, pending.length - chunk.length, chunk.length);
                        if (serveRequests()) {
                            break;
                        }
                    }
                    byte[] value = nextRealTimeValue(System.currentTimeMillis());
                    if (value != null) {
                        send(frame(0x28, new byte[]{0, 0, 0, 0, 0, 0x03, 0x00, 0x10}, value));
                    }
                }
            } catch (IOException | InterruptedException e) {
                // link gone
            } finally {
                closed = true;
                try {
                    toApp.close();
                } catch (IOException e) {
                }
                if (link == this) {
                    link = null;
                }
            }
        }

        /** @return true when the device restarts after a reply */
        private boolean serveRequests() throws IOException, InterruptedException {
            while (true) {
                int start = 0;
                while (start < pending.length && !(pending[start] == (byte) 0xBA
                        && (start + 1 == pending.length || pending[start + 1] == (byte) 0xA5))) {
                    start++;
                }
                pending = Arrays.copyOfRange(pending, start, pending.length);
                if (pending.length < 11) {
                    return false;
                }
                int length = 13 + getShort(pending, 9);
                if (pending.length < length) {
                    return false;
                }
                byte[] request = Arrays.copyOf(pending, length);
                pending = Arrays.copyOfRange(pending, length, pending.length);
                if (request[length - 1] != (byte) 0xBE || request[length - 2] != checksum(request)) {
                    continue;
                }
                int command = request[4] & 0xFF;
                byte[] data = answer(command, Arrays.copyOfRange(request, 11, length - 2));
                if (data == null) {
                    continue;
                }
                Fault replyFault = takeFault();
                if (replyFault != Fault.NO_REPLY) {
                    byte[] reply = frame(command, request, data);
                    if (replyFault == Fault.WRONG_CHECKSUM) {
                        reply[reply.length - 2] ^= 0x5A;
                    } else if (replyFault == Fault.NOT_OK) {
                        reply[8] = 0x00;
                        reply[reply.length - 2] = checksum(reply);
                    }
                    send(reply);
                }
                if (afterReply(command, data)) {
                    // restart: the link goes down, the system reports it
                    Thread.sleep(50);
                    sendAclDisconnected();
                    return true;
                }
            }
        }

        private void send(byte[] bytes) throws IOException {
            toApp.write(bytes);
            toApp.flush();
        }
    }

    // endregion
}
