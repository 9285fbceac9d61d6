/*
 * Connects the singleton BluetoothConnection to an address for which ShadowStandInBluetoothDevice
 * holds a registered HsLoggerStandIn, then runs HS calls and prints their results beside
 * assertions. connect() is public and static so other tests can reuse it, and it needs the device
 * registered for the address beforehand. Both the HsConnectionUtility and the HsConnection calls
 * go over the link that connect() opened. closeLink() stops that link and clears the registry
 * after each test.
 */
package de.zalderen.fast_connections;

import android.Manifest;
import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.ioDevices.hs.HsConnection;
import de.zalderen.fast_connections.model.ioDevices.hs.HsConnectionUtility;
import de.zalderen.fast_connections.model.ioDevices.hs.HsLoggerSystemInfo;
import de.zalderen.fast_connections.standin.HsLoggerStandIn;
import de.zalderen.fast_connections.standin.ShadowStandInBluetoothDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Example of the fast_connections library: opens the Bluetooth link (BluetoothConnection, as the
 * app does) to a stand-in HS logger and runs a few of the HS family's calls, printing what they
 * return. Run: mvn -B -ntp test -Dtest=FastConnectionsExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInBluetoothDevice.class)
public class FastConnectionsExample {

    public static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Passed both to the HsLoggerStandIn constructor and to every HS call below.
     */
    static final int LOGGER_ID = 4711;

    /**
     * Opens the link to the given address the way the app does and waits until it is connected.
     */
    public static BluetoothConnection connect(String address) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothConnection link = BluetoothConnection.getInstance();
        // The link is a singleton, so its command service is stopped first to drop whatever an
        // earlier test left before the adapter and service are loaded again.
        link.stopCommandService();
        link.loadDefaultAdapter(app);
        link.loadCommandService();
        link.startCommandService();
        link.connectToRemodeDevice(address);
        // Polls up to 100 times with 20 ms sleeps, giving the connect roughly 2 seconds before the
        // assertion fails.
        for (int i = 0; i < 100 && !link.isDeviceConnected(); i++) {
            Thread.sleep(20);
        }
        assertTrue("link to " + address + " not connected", link.isDeviceConnected());
        link.setConnectionTimeOut(2000);
        return link;
    }

    @After
    public void closeLink() {
        BluetoothConnection.getInstance().stopCommandService();
        ShadowStandInBluetoothDevice.clear();
    }

    @Test
    public void hsLoggerCalls() throws Exception {
        // The logger clock is given in seconds since 2000, the same unit the time calls below
        // take.
        long clock = Utility.getTimeInSecondsFrom2000(new GregorianCalendar(2026, Calendar.MARCH, 1, 8, 0, 0).getTimeInMillis());
        HsLoggerStandIn logger = new HsLoggerStandIn(LOGGER_ID, 1234, clock);
        ShadowStandInBluetoothDevice.register(ADDRESS, logger);
        connect(ADDRESS);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        HsLoggerSystemInfo info = HsConnectionUtility.getSystemInfo(LOGGER_ID, 2);
        System.out.println("system info:        " + info);
        assertNotNull(info);

        HsConnection hs = HsConnection.getInstance();
        System.out.println("logger time:        " + format.format(hs.getLoggerTime(LOGGER_ID).getTime()));

        Calendar newTime = new GregorianCalendar(2026, Calendar.DECEMBER, 24, 18, 30, 0);
        // The new time goes in as seconds since 2000 together with its day of week taken from the
        // Calendar.
        boolean timeSet = hs.setLoggerTime(LOGGER_ID, Utility.getTimeInSecondsFrom2000(newTime.getTimeInMillis()),
                newTime.get(Calendar.DAY_OF_WEEK), true);
        Calendar readTime = hs.getLoggerTime(LOGGER_ID);
        System.out.println("set time " + format.format(newTime.getTime()) + ": " + timeSet + ", read back: " + format.format(readTime.getTime()));
        // The time read back only has to lie within 5 seconds of the time that was set.
        assertTrue(Math.abs(readTime.getTimeInMillis() - newTime.getTimeInMillis()) < 5000);

        System.out.println("measurement params: " + Arrays.toString(hs.getLoggerMeasurementParameter(LOGGER_ID)));
        // interrupt time 90 min, send events, 5 test measurements, 48 cycles, receive/save time 12
        boolean set = hs.setLoggerMeasurementParameter(LOGGER_ID, 48, 90, true, (short) 5, 12);
        int[] parameter = hs.getLoggerMeasurementParameter(LOGGER_ID);
        System.out.println("set params: " + set + ", read back [interrupt min, send, tests, cycles, save]: " + Arrays.toString(parameter));
        // Arguments go in as cycles, interrupt, send flag, tests, save time but come back as
        // interrupt, send, tests, cycles, save, with true as 1: 48, 90, true, 5, 12 reads back as
        // 90, 1, 5, 48, 12.
        assertArrayEquals(new int[]{90, 1, 5, 48, 12}, parameter);

        info = HsConnectionUtility.getSystemInfo(LOGGER_ID, 2);
        System.out.println("system info:        " + info);
        // System info read after the change must report the new 48 cycles too, not only the
        // parameter read.
        assertEquals(48, info.getRealMeasurementCycles());
    }
}
