package de.zalderen.fast_connections.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for an HS logger (the LoRa level logger of the HsConnection family) at the far end of
 * the Bluetooth serial link. It reads request frames the way HsConnection builds them
 * (FastDevicesConnection.prepareSendingBuffer: 0xBA 0xA5, protocol 0x00, commando 80, command,
 * protocol id, logger id (2 bytes), packet id, payload length (2 bytes), payload, XOR over byte 4
 * up to the payload end, 0xBE) and answers each with a reply frame HsConnection accepts
 * (0xCE 0xA1, protocol 0x00, type 81, command, ..., packet id 1, length, payload, XOR, 0xC4).
 * Frames with a wrong start, end, checksum, protocol or another logger id get no answer, as on
 * the radio. State: clock (seconds since 2000), measurement parameters, serial number, supercap.
 *
 * Commands served (signed command bytes as HsConnection writes them):
 * -49 system info / time, -50 set time, -48 set measurement parameters or serial number,
 * -47 read measurement parameters. Other commands are answered with status 0 (not confirmed).
 */
public class HsLoggerStandIn {

    private static final int INDEX_DATA = 11;
    private static final byte STATUS_OK = 85;

    private int loggerId;
    private int serialNumber;
    /** Clock: seconds since 2000 at clockSetAtMillis. */
    private long clockSecondsFrom2000;
    private long clockSetAtMillis;
    private int dayOfWeek;
    private boolean winterTime;
    // measurement parameters, in the 8 byte layout of setLoggerMeasurementParameter
    private int interruptTimeMinutes = 60;
    private boolean sendEvent = true;
    private int testMeasurements = 3;
    private int measurementCycles = 24;
    private int testReceiveSaveTime = 10;
    private final int totalCapacitySupercap = 5000;
    private int actualCapacitySupercap = 4200;

    private volatile boolean running;
    private int framesAnswered;

    public HsLoggerStandIn(int loggerId, int serialNumber, long clockSecondsFrom2000) {
        this.loggerId = loggerId;
        this.serialNumber = serialNumber;
        setClock(clockSecondsFrom2000);
    }

    public synchronized int getSerialNumber() {
        return serialNumber;
    }

    public synchronized int getFramesAnswered() {
        return framesAnswered;
    }

    private void setClock(long secondsFrom2000) {
        clockSecondsFrom2000 = secondsFrom2000;
        clockSetAtMillis = System.currentTimeMillis();
    }

    private long clock() {
        return clockSecondsFrom2000 + (System.currentTimeMillis() - clockSetAtMillis) / 1000;
    }

    /**
     * Serves the link on one long-lived thread: reads request frames from fromApp and writes the
     * replies to toApp until the stream ends or stop() is called.
     */
    public void serve(final InputStream fromApp, final OutputStream toApp) {
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream pending = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                try {
                    while (running) {
                        int count = fromApp.read(buffer);
                        if (count < 0) {
                            break;
                        }
                        pending.write(buffer, 0, count);
                        byte[] data = pending.toByteArray();
                        int used = 0;
                        while (true) {
                            int start = used;
                            while (start + 1 < data.length && !(data[start] == (byte) 0xBA && data[start + 1] == (byte) 0xA5)) {
                                start++;
                            }
                            if (data.length - start < 13) {
                                used = start;
                                break;
                            }
                            int length = 13 + (((data[start + 9] & 0xff) << 8) | (data[start + 10] & 0xff));
                            if (data.length - start < length) {
                                used = start;
                                break;
                            }
                            byte[] frame = new byte[length];
                            System.arraycopy(data, start, frame, 0, length);
                            used = start + length;
                            byte[] reply = answer(frame);
                            if (reply != null) {
                                toApp.write(reply);
                                toApp.flush();
                            }
                        }
                        pending.reset();
                        pending.write(data, used, data.length - used);
                    }
                } catch (IOException e) {
                    // link closed
                }
            }
        }, "HsLoggerStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    /**
     * Answers one request frame, or returns null when the frame breaks the family's frame rules or
     * is addressed to another logger.
     */
    public synchronized byte[] answer(byte[] frame) {
        int n = frame.length;
        if (n < 13 || frame[0] != (byte) 0xBA || frame[1] != (byte) 0xA5 || frame[n - 1] != (byte) 0xBE) {
            return null;
        }
        if (frame[2] != 0x00 || frame[3] != 80) {
            return null;
        }
        if (frame[n - 2] != xor(frame, 4, n - 2)) {
            return null;
        }
        int addressed = ((frame[6] & 0xff) << 8) | (frame[7] & 0xff);
        byte command = frame[4];
        // searches and the unknown-logger commands go to id 0; this logger answers its own id only
        if (addressed != (loggerId & 0xffff)) {
            return null;
        }
        byte[] payload = new byte[n - 13];
        System.arraycopy(frame, INDEX_DATA, payload, 0, payload.length);

        byte[] data;
        switch (command) {
            case -49:
                data = systemInfo();
                break;
            case -50:
                data = setTime(payload);
                break;
            case -48:
                data = setMeasurementParameter(payload);
                break;
            case -47:
                data = measurementParameter();
                break;
            default:
                data = new byte[]{0x00};
                break;
        }
        framesAnswered++;
        return reply(command, frame[6], frame[7], data);
    }

    private byte[] systemInfo() {
        byte[] data = new byte[19];
        data[0] = STATUS_OK;
        putInt(data, 1, (int) clock(), 4);
        putInt(data, 6, measurementCycles, 2);
        putInt(data, 8, interruptTimeMinutes, 2);
        putInt(data, 10, totalCapacitySupercap, 2);
        data[13] = 0x00;            // pin closed
        data[14] = 0x01;            // magnet was not on (0 would mean on)
        putInt(data, 15, actualCapacitySupercap, 2);
        putInt(data, 17, totalCapacitySupercap, 2);
        return data;
    }

    private byte[] setTime(byte[] payload) {
        if (payload.length < 6) {
            return new byte[]{0x00};
        }
        setClock(((payload[0] & 0xffL) << 24) | ((payload[1] & 0xff) << 16) | ((payload[2] & 0xff) << 8) | (payload[3] & 0xff));
        dayOfWeek = payload[4] & 0xff;
        winterTime = payload[5] == 0x01;
        return new byte[]{STATUS_OK};
    }

    private byte[] setMeasurementParameter(byte[] payload) {
        if (payload.length < 8) {
            return new byte[]{0x00};
        }
        boolean serialNumberOnly = payload[0] == -1 && payload[1] == -1 && payload[2] == -1 && payload[4] == -1 && payload[7] == -1;
        if (serialNumberOnly) {
            serialNumber = ((payload[5] & 0xff) << 8) | (payload[6] & 0xff);
        } else {
            interruptTimeMinutes = (payload[0] & 0xff) * 60 + (payload[1] & 0xff);
            sendEvent = payload[2] == 0x01;
            testMeasurements = payload[4] & 0xff;
            measurementCycles = ((payload[5] & 0xff) << 8) | (payload[6] & 0xff);
            testReceiveSaveTime = payload[7] & 0xff;
        }
        return new byte[]{STATUS_OK};
    }

    private byte[] measurementParameter() {
        byte[] data = new byte[9];
        data[0] = STATUS_OK;
        data[1] = (byte) (interruptTimeMinutes / 60);
        data[2] = (byte) (interruptTimeMinutes % 60);
        data[3] = (byte) (sendEvent ? 0x01 : 0x00);
        data[5] = (byte) testMeasurements;
        putInt(data, 6, measurementCycles, 2);
        data[8] = (byte) testReceiveSaveTime;
        return data;
    }

    /**
     * Reply frame: 0xCE 0xA1, protocol 0x00, type 81, command, protocol id 0, the logger id bytes of
     * the request, packet id 1, payload length, payload, XOR over byte 4 up to the payload end, 0xC4.
     */
    static byte[] reply(byte command, byte idHigh, byte idLow, byte[] data) {
        byte[] frame = new byte[13 + data.length];
        frame[0] = (byte) 0xCE;
        frame[1] = (byte) 0xA1;
        frame[2] = 0x00;
        frame[3] = 81;
        frame[4] = command;
        frame[5] = 0x00;
        frame[6] = idHigh;
        frame[7] = idLow;
        frame[8] = 0x01;
        frame[9] = (byte) (data.length >> 8);
        frame[10] = (byte) data.length;
        System.arraycopy(data, 0, frame, INDEX_DATA, data.length);
        frame[frame.length - 2] = xor(frame, 4, frame.length - 2);
        frame[frame.length - 1] = (byte) 0xC4;
        return frame;
    }

    private static byte xor(byte[] buffer, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++) {
            x ^= buffer[i];
        }
        return (byte) x;
    }

    private static void putInt(byte[] data, int offset, int value, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            data[offset + i] = (byte) (value >> (8 * (byteCount - 1 - i)));
        }
    }
}
