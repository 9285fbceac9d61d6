/*
 * Feeds hand-built type 0x33 reply frames to AzBiDirectConnection's event parsers and checks the
 * fields each returns. reply() gives every frame packet id 1, a one-byte length and a valid
 * checksum, so each test changes only what it probes. Some parsers return null, for example on a
 * short RSSI payload or a wake-up reply without 0x55 as its first byte.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi;

import org.junit.Test;

import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.firmware.FlashProgramEventItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * How the AZ family parses its event replies (type 0x33 frames).
 */
public class AzBiDirectConnectionTest {

    /**
     * The singleton instance; these tests set up no link and call only its parsers.
     */
    private final AzBiDirectConnection az = AzBiDirectConnection.getInstance();

    private static byte[] reply(int command, int... payload) {
        byte[] frame = new byte[13 + payload.length];
        frame[0] = (byte) 0xCE;
        frame[1] = (byte) 0xA1;
        frame[3] = 0x33;
        frame[4] = (byte) command;
        frame[8] = 0x01;
        // Only the low length byte is set, so payloads here must stay under 256 bytes.
        frame[10] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[11 + i] = (byte) payload[i];
        }
        // Computed over byte 4 up to the checksum once everything else is written, so every built
        // frame passes the check.
        frame[frame.length - 2] = Utility.getCheckSum(frame, 4, frame.length - 2);
        frame[frame.length - 1] = (byte) 0xC4;
        return frame;
    }

    @Test
    public void flashProgramEventGivesTypeAndBlockInBothFrameForms() throws Exception {
        // short form: block number in byte 11, status (the type) in byte 12
        FlashProgramEventItem item = az.getFlashProgramEventItemFromByteArray(reply(0x83, 7, 2));
        assertEquals(2, item.getType());
        assertEquals(7, item.getBlockNumber());
        // long form: type in byte 11, big-endian block number in 12-13, reported plus 5
        item = az.getFlashProgramEventItemFromByteArray(reply(0x83, 1, 0x00, 0x0A, 0));
        assertEquals(1, item.getType());
        assertEquals(15, item.getBlockNumber());

        final byte[] broken = reply(0x83, 7, 2);
        // Changing a payload byte after the checksum was set invalidates it, and the parser
        // rejects the frame.
        broken[11] = 8;
        assertThrows(WrongChecksumException.class, () -> az.getFlashProgramEventItemFromByteArray(broken));
    }

    @Test
    public void eventRepliesAreReadUnsignedAndFiltered() throws Exception {
        byte[] rssiFrame = reply(0xA3, 0x01, 0x02, 0xF0);
        // Three bytes after the end byte do not disturb parsing. 0x01 0x02 reads as 258, and 0xF0
        // read unsigned gives 240 rather than -16.
        RssiEventItem rssi = az.getRssiEventItemFromByteArray(Utility.connectArrays(rssiFrame, new byte[]{1, 2, 3}));
        assertEquals(258, rssi.getRssi());
        assertEquals(240, rssi.getAverageRssi());
        // Two payload bytes are too few for the average, so the result is null.
        assertNull(az.getRssiEventItemFromByteArray(reply(0xA3, 0x01, 0x02)));

        assertEquals(3, az.getWakeUpEventItemFromByteArray(reply(0x7E, 0x55, 3)).getWakeUpState());
        // Without 0x55 as the first payload byte, the wake-up reply gives null.
        assertNull(az.getWakeUpEventItemFromByteArray(reply(0x7E, 0x00, 3)));

        // Level reads 0x0100 = 256 and time 0x003C = 60; the byte 120 is expected back as 99
        // percent.
        TestMeaseringLevelEventItem level = az.getTestMeaseringLevelEventItemFromByteArray(reply(0x71, 0x01, 0x00, 120, 0x00, 0x3C));
        assertEquals(256, level.getLevel());
        assertEquals(99, level.getPercent());
        assertEquals(60, level.getTime());
    }
}
