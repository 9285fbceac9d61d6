/*
 * Robolectric tests of BluetoothConnection against a DruloDevice that DruloStandIn pairs and
 * connects through the Drulo Bluetooth shadows. setUp pairs a named device and requires the
 * connect to succeed, and tearDown resets the pairing. Each test changes the device object, then
 * checks what DruloConnectionUtilities or the connection singleton report.
 */
package de.zalderen.fast_connections.model.bluetooth;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

import de.zalderen.drulo.standin.DruloBluetoothAdapterShadow;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;
import de.zalderen.drulo.standin.DruloDevice;
import de.zalderen.drulo.standin.DruloStandIn;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnectionUtilities;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth link to the Drulo stand-in: connect, blocking calls on the main thread, and a
 * dropped link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
public class BluetoothLinkTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private DruloDevice drulo;

    @Before
    public void setUp() {
        drulo = DruloStandIn.pair("DRULO 1234", ADDRESS);
        assertTrue(DruloStandIn.connect(ADDRESS));
    }

    @After
    public void tearDown() {
        DruloStandIn.reset();
    }

    @Test
    public void systemInfoAndTimeGoOverTheLink() throws Exception {
        drulo.setSoftwareVersion(201);
        drulo.setSerialNumber(4711);
        // The name given at pairing comes back as the remote device name.
        assertEquals("DRULO 1234", BluetoothConnection.getInstance().getRemoteDeviceName());

        // called on the main thread, as the screens do inside bluetoothStateChangedEvent
        DruloSystemInfo info = DruloConnectionUtilities.getSystemInfo(2);
        assertEquals(201, info.getSoftwareVersion());
        assertEquals(4711, info.getSerialNumber());

        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 3, 10, 20, 30); // a Sunday
        // Calendar.getInstance carries the current milliseconds, so they are zeroed to keep the
        // comparison to whole seconds.
        calendar.set(Calendar.MILLISECOND, 0);
        assertTrue(DruloConnectionUtilities.setSystemTime(calendar.getTime(), 2));
        // The weekday travels with the time, Sunday as 0.
        assertEquals(0, drulo.getWeekday());

        Date deviceTime = DruloConnectionUtilities.getSystemTime(2);
        // The device time may differ from the time set by less than 2 seconds.
        assertTrue(Math.abs(deviceTime.getTime() - calendar.getTimeInMillis()) < 2000);
    }

    @Test
    public void droppedLinkReachesTheDisconnectReceiver() {
        drulo.dropLink(true);
        // the ACL broadcast stops the command service, which also forgets the remote device
        long end = System.currentTimeMillis() + 3000;
        // The disconnect broadcast is handled on the main looper, so it is idled repeatedly until
        // the name clears or 3 seconds of wall-clock time pass.
        while (!BluetoothConnection.getInstance().getRemoteDeviceName().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", BluetoothConnection.getInstance().getRemoteDeviceName());
        assertFalse(BluetoothConnection.getInstance().isDeviceConnected());
    }
}
