/*
 * Drives NetMasterConnection and HsConnection over the Bluetooth link against a FixedReplies
 * device, which builds each answer from a payload function chosen by the request's command byte.
 * Each test then checks that every value read back comes from its own reply bytes. Each test
 * registers the device with the shadowed Bluetooth layer and connects through link(). closeLink()
 * stops the command service and clears the registry afterwards, because the connection singleton
 * keeps both between tests. FixedReplies frames each payload itself and echoes the request's
 * routing bytes, so every reply matches the request it answers.
 */
package de.zalderen.fast_connections.model.ioDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import de.zalderen.fast_connections.FastConnectionsExample;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;
import de.zalderen.fast_connections.model.ioDevices.hs.HsConnection;
import de.zalderen.fast_connections.model.ioDevices.nm.NetMasterToDoState;
import de.zalderen.fast_connections.model.ioDevices.nm.com.NetMasterConnection;
import de.zalderen.fast_connections.standin.HsLoggerStandIn;
import de.zalderen.fast_connections.standin.ShadowStandInBluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * NetMaster and HS logger calls over the link to a device that answers each command with the
 * payload given for it: every value is read from its own bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInBluetoothDevice.class)
public class DeviceRepliesLinkTest {

    /** Answers each request with the payload made for its command, in a reply frame of one type. */
    private static final class FixedReplies extends HsLoggerStandIn {
        /**
         * The frame type byte written into every reply: the NetMaster test uses 0x0D and the HS
         * logger test uses 81.
         */
        private final int type;
        /**
         * Keyed by the command as a signed Java byte, so on(0x94, ...) stores key -108, equal to
         * request[4] for that command; a second on() for the same command replaces the first.
         */
        private final Map<Byte, Function<byte[], byte[]>> payloads = new HashMap<>();

        FixedReplies(int type) {
            // The base logger is built with zeros; the overridden answer() uses only type and
            // payloads, never that state.
            super(0, 0, 0);
            this.type = type;
        }

        /**
         * Returns this so that all registrations chain in one expression passed to link().
         */
        FixedReplies on(int command, Function<byte[], byte[]> payload) {
            payloads.put((byte) command, payload);
            return this;
        }

        @Override
        public synchronized byte[] answer(byte[] request) {
            // Every command a test sends must have been registered, because the looked-up function
            // is applied without a check; the function receives the whole request so it can read
            // parameters from it.
            byte[] data = payloads.get(request[4]).apply(request);
            // The payload is framed by 13 bytes: 11 header bytes before it, then the checksum and
            // the end byte. The 70-byte 0x94 payload gives an 83-byte reply.
            byte[] reply = new byte[13 + data.length];
            reply[0] = (byte) 0xCE;
            reply[1] = (byte) 0xA1;
            reply[3] = (byte) type;
            // command, protocol id, address and packet id as requested
            System.arraycopy(request, 4, reply, 4, 5);
            // The payload length goes big-endian into bytes 9-10: a length of 70 gives 0x00, 0x46.
            reply[9] = (byte) (data.length >> 8);
            reply[10] = (byte) data.length;
            System.arraycopy(data, 0, reply, 11, data.length);
            // The checksum covers byte 4 up to its own place, so it is computed only after the
            // length and payload are in.
            reply[reply.length - 2] = Utility.getCheckSum(reply, 4, reply.length - 2);
            reply[reply.length - 1] = (byte) 0xC4;
            return reply;
        }
    }

    /** Summer time from 29.03.(20)26 to 25.10.(20)26 as fixed dates, after the given status bytes. */
    private static byte[] summerTime(int status, int set) {
        // The status and set bytes come first; the year bytes of both switch dates are 26, which
        // both tests expect back as a full year of this century.
        return new byte[]{(byte) status, (byte) set, 26, 3, 29, 26, 10, 25, 60, -60, 2, 2, 0, 0};
    }

    private static int year(long millis) {
        // Reads the year in the default time zone of the test JVM.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }

    private static void link(FixedReplies device) throws Exception {
        // Registers the responder before connecting, so the device at this address already has it
        // when the connection is made.
        ShadowStandInBluetoothDevice.register(FastConnectionsExample.ADDRESS, device);
        FastConnectionsExample.connect(FastConnectionsExample.ADDRESS);
    }

    @After
    public void closeLink() {
        // Stops the singleton's command service and empties the device registry, so the next test
        // can link a new responder.
        BluetoothConnection.getInstance().stopCommandService();
        ShadowStandInBluetoothDevice.clear();
    }

    @Test
    public void netMasterRepliesAreReadFromTheirOwnBytes() throws Exception {
        link(new FixedReplies(0x0D)
                .on(0x94, request -> {
                    // 7 records of year, month, day, hour, minute, second; then 7 states of 4 bytes
                    byte[] data = new byte[7 * 6 + 7 * 4];
                    // Record r has day r+1 and time 10:20:30. Its state's fourth byte holds r, at
                    // offset 42 + 4r; for example, state 6 occupies bytes 66-69.
                    for (int record = 0; record < 7; record++) {
                        System.arraycopy(new byte[]{26, 12, (byte) (record + 1), 10, 20, 30}, 0, data, record * 6, 6);
                        data[42 + record * 4 + 3] = (byte) record;
                    }
                    return data;
                })
                .on(0x9A, request -> {
                    byte[] data = new byte[2 + 16];
                    data[0] = 0x55;
                    // Byte 1 carries the pin state the test expects back (2); the digits follow in
                    // bytes 2-5 of a 16-byte field.
                    data[1] = 2;
                    System.arraycopy("1234".getBytes(), 0, data, 2, 4);
                    return data;
                })
                .on(0x3D, request -> {
                    // the zone is the fourth payload byte, as setScripName sends it
                    int zone = request.length > 15 ? request[14] : 0;
                    byte[] data = new byte[2 + 50];
                    data[0] = 0x55;
                    data[1] = (byte) zone;
                    // Copies exactly 6 bytes, which fits the one-digit zones used here; the rest
                    // of the 50-byte field stays zero, and the name is expected back without that
                    // padding.
                    System.arraycopy(("Zone " + zone).getBytes(), 0, data, 2, 6);
                    return data;
                })
                .on(0x8D, request -> summerTime(0x55, 0x01)));
        NetMasterConnection netMaster = NetMasterConnection.getInstance();

        // All 7 records carry 10:20:30, so every returned state is checked for it.
        NetMasterToDoState[] states = netMaster.getTodoStates(1);
        for (NetMasterToDoState state : states) {
            assertTrue(state.toString(), state.toString().contains("10:20:30"));
        }
        assertEquals(2, netMaster.getPinState(1, false).getPinState());
        assertEquals("Zone 1", netMaster.getScripName(1, 1));
        // A second zone gets a different name, which shows the reply is built from each request.
        assertEquals("Zone 2", netMaster.getScripName(1, 2));
        // Both switch dates come from the 0x8D payload built by summerTime().
        DayLightSavingTime summer = netMaster.getDayLightSavingTime(NetMasterConnection.DEVICE_TYPE_NETWORK_MASTER, 1, 1, false);
        assertEquals(2026, year(summer.getFirstSwitchDate()));
        assertEquals(2026, year(summer.getSecondSitchDate()));
    }

    @Test
    public void hsLoggerSummerTimeOfFixedDatesIsInThisCentury() throws Exception {
        link(new FixedReplies(81).on(-28, request -> summerTime(85, 0x01)));

        DayLightSavingTime summer = HsConnection.getInstance().getSummerTimeZone(4711);
        assertEquals(2026, year(summer.getFirstSwitchDate()));
        assertEquals(2026, year(summer.getSecondSitchDate()));
    }
}
