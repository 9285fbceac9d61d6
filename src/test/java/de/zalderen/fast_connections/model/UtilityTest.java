/*
 * Plain JUnit checks of the static Utility helpers: integers to big-endian bytes and back, bit
 * setting, integer parsing, the XOR checksum over a byte range, and seconds counted from the start
 * of 2000 in local time.
 */
package de.zalderen.fast_connections.model;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Utility rules the device protocol rests on: byte order, checksum, seconds since 2000.
 */
public class UtilityTest {

    @Test
    public void bytesAreBigEndianAndReadUnsigned() {
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Utility.intToByteArray(0x01020304));
        // With a length of 2 only the low two bytes are kept, most significant first; read back
        // unsigned they give 65534, not a negative value.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFE}, Utility.intToByteArray(65534, 2));
        assertEquals(65534, Utility.byteArrayToInt(new byte[]{(byte) 0xFF, (byte) 0xFE}));
        assertEquals(4294967295L, Utility.byteArrayToLong(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}));
        assertArrayEquals(new byte[]{0, 0, 1, 0}, Utility.longToByteArray(256L, 4));
        // Bit 2 has the value 4: setting it on 1 gives 5, and clearing it on 5 gives 1.
        assertEquals(5, Utility.setBit(1, 2, true));
        assertEquals(1, Utility.setBit(5, 2, false));
        assertTrue(Utility.isInteger("-12"));
        assertFalse(Utility.isInteger("1.5"));
        assertFalse(Utility.isInteger(null));
    }

    @Test
    public void checksumIsXorOfTheRangeWithoutItsEnd() {
        byte[] frame = {(byte) 0xBA, (byte) 0xA5, 0x00, 0x46, 0x08, 0x03, 0x00, 0x10, 0x01, 0x00, 0x00, 0x00, (byte) 0xBE};
        // bytes 4 .. 10: 08 ^ 03 ^ 00 ^ 10 ^ 01 ^ 00 ^ 00
        assertEquals((byte) 0x1A, Utility.getCheckSum(frame, 4, 11));
        // A start equal to the end is an empty range and yields 0.
        assertEquals((byte) 0, Utility.getCheckSum(frame, 4, 4));
    }

    @Test
    public void secondsSince2000AreLocalTimeBothWays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000, Calendar.JANUARY, 1, 1, 0, 0);
        // One in the morning on the first day counts from local midnight, hence 3600.
        assertEquals(3600, Utility.getTimeInSecondsFrom2000(calendar.getTime()));

        calendar.set(2024, Calendar.JULY, 15, 12, 30, 45);
        Date date = calendar.getTime();
        int seconds = Utility.getTimeInSecondsFrom2000(date);
        assertEquals(date, Utility.getRealTimeInSecondsFrom2000(seconds));
        // parts of a second are dropped
        assertEquals(seconds, Utility.getTimeInSecondsFrom2000(date.getTime() + 999));
    }
}
