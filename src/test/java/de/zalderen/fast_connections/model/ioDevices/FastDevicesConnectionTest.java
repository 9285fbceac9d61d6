/*
 * Checks, without any Bluetooth link, the frame building and reply checking shared by
 * FastDevicesConnection. prepareSendingBuffer lays out a request as header 0xBA 0xA5, routing
 * bytes, big-endian length, payload, XOR checksum and end byte 0xBE. checkResultSet takes a reply
 * framed by 0xCE 0xA1 ... 0xC4. Each mismatch maps either to its own exception or to false, as the
 * assertions list.
 */
package de.zalderen.fast_connections.model.ioDevices;

import org.junit.Test;

import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The frame rules every device family (AZ, HS logger, NetMaster, Service Master) rests on:
 * request layout with XOR checksum, and the reply check.
 */
public class FastDevicesConnectionTest {

    /**
     * An empty anonymous subclass is enough to reach the shared frame methods.
     */
    private final FastDevicesConnection connection = new FastDevicesConnection() {
    };

    private static byte[] frame(int... values) {
        // Each int is cut to its low byte, so 0xCE becomes -50 and frames can be written in hex.
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** Reply to command 0x6d, type 0x33, logger 7, packet id 1, payload 0x55; XOR 0x3F. */
    private static byte[] reply() {
        // XOR over bytes 4-11: 0x6D^0x07=0x6A, ^0x01=0x6B, ^0x01=0x6A, ^0x55=0x3F.
        return frame(0xCE, 0xA1, 0x00, 0x33, 0x6D, 0x00, 0x00, 0x07, 0x01, 0x00, 0x01, 0x55, 0x3F, 0xC4);
    }

    @Test
    public void requestFrameCarriesLengthAndChecksumFromByteFourOn() {
        // The number 7 goes into bytes 6-7 as 0x00 0x07 and length 1 into bytes 9-10, so bytes
        // 4-11 equal those of reply() and the XOR is 0x3F again. In the second frame, 0x010203
        // keeps 0x02 0x03, and 0x10^0x03^0x02^0x03^0x01 = 0x13.
        assertArrayEquals(frame(0xBA, 0xA5, 0x00, 0x32, 0x6D, 0x00, 0x00, 0x07, 0x01, 0x00, 0x01, 0x55, 0x3F, 0xBE),
                connection.prepareSendingBuffer((byte) 0x6D, (byte) 0x00, (byte) 0x32, 7, new byte[]{0x55}));
        // commando 0x46 has protocol id 3; only the low two bytes of the number are sent
        assertArrayEquals(frame(0xBA, 0xA5, 0x00, 0x46, 0x10, 0x03, 0x02, 0x03, 0x01, 0x00, 0x00, 0x13, 0xBE),
                connection.prepareSendingBuffer((byte) 0x10, (byte) 0x00, (byte) 0x46, 0x010203));
    }

    @Test
    public void replyCheckAcceptsOnlyTheMatchingFrame() throws Exception {
        assertTrue(connection.checkResultSet((byte) 0x6D, (byte) 0x00, (byte) 0x33, reply()));

        final byte[] otherPacket = reply();
        // Sets packet id 2 instead of 1 and flips the checksum by 0x01^0x02 = 0x03 so it stays
        // valid. The frame is well formed but not the awaited one, so the check yields false
        // rather than an exception.
        otherPacket[8] = 0x02;
        otherPacket[12] ^= 0x03;
        assertFalse(connection.checkResultSet((byte) 0x6D, (byte) 0x00, (byte) 0x33, otherPacket));

        final byte[] badChecksum = reply();
        // This time only the checksum is wrong.
        badChecksum[12] = 0x00;
        assertThrows(WrongChecksumException.class, () -> connection.checkResultSet((byte) 0x6D, (byte) 0x00, (byte) 0x33, badChecksum));
        // The expected command 0x6E differs from 0x6D in the frame; the next assertion expects
        // type 81 against the frame's 0x33.
        assertThrows(WrongCommandException.class, () -> connection.checkResultSet((byte) 0x6E, (byte) 0x00, (byte) 0x33, reply()));
        assertThrows(WrongFormatException.class, () -> connection.checkResultSet((byte) 0x6D, (byte) 0x00, (byte) 81, reply()));
        final byte[] badEnd = reply();
        // End byte 0xBE, the request's end mark, is not accepted in a reply.
        badEnd[13] = (byte) 0xBE;
        assertThrows(WrongFormatException.class, () -> connection.checkResultSet((byte) 0x6D, (byte) 0x00, (byte) 0x33, badEnd));
        // A four-byte frame is too short to hold the header fields.
        assertThrows(WrongFormatException.class, () -> connection.checkResultSet((byte) 0x6D, (byte) 0x00, (byte) 0x33, frame(0xCE, 0xA1, 0x00, 0xC4)));
        // No reply at all is its own case.
        assertThrows(EmptyResultException.class, () -> connection.checkResultSet((byte) 0x6D, (byte) 0x00, (byte) 0x33, null));
    }
}
