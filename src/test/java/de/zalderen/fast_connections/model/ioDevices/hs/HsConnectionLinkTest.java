/*
 * Drives HsConnectionUtility over the Bluetooth link to an HsLoggerStandIn registered at the
 * example address. A measurement setting is written and seen again in the read-back array, and a
 * new serial number is written and seen in the logger itself. A call for a logger id the device
 * does not have gets no answer; it must fail with EmptyResultException without the logger
 * answering any further frame.
 */
package de.zalderen.fast_connections.model.ioDevices.hs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.zalderen.fast_connections.FastConnectionsExample;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.standin.HsLoggerStandIn;
import de.zalderen.fast_connections.standin.ShadowStandInBluetoothDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The example path: HS logger calls over the Bluetooth link to the stand-in logger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInBluetoothDevice.class)
public class HsConnectionLinkTest {

    /**
     * Must equal the id the logger is built with, since it answers only frames for its own id.
     */
    private static final int LOGGER_ID = 4711;

    @After
    public void closeLink() {
        BluetoothConnection.getInstance().stopCommandService();
        ShadowStandInBluetoothDevice.clear();
    }

    @Test
    public void settingWrittenIsReadBackAndUnansweredCallFails() throws Exception {
        HsLoggerStandIn logger = new HsLoggerStandIn(LOGGER_ID, 1234, 0);
        ShadowStandInBluetoothDevice.register(FastConnectionsExample.ADDRESS, logger);
        // The 300 ms timeout keeps the unanswered call short.
        FastConnectionsExample.connect(FastConnectionsExample.ADDRESS).setConnectionTimeOut(300);

        assertTrue(HsConnectionUtility.setLoggerMeasurementParameter(LOGGER_ID, 300, 75, false, (short) 2, 9, 1));
        // The false flag comes back as 0, and the values return in a different order than they
        // were passed: 75, flag, 2, 300, 9.
        assertArrayEquals(new int[]{75, 0, 2, 300, 9}, HsConnectionUtility.getLoggerMeasurementParameter(LOGGER_ID, 1));
        assertTrue(HsConnectionUtility.setNewSerialNumber(LOGGER_ID, 4321, 1));
        assertEquals(4321, logger.getSerialNumber());

        // another logger id: the stand-in stays silent, the empty read is not retried
        int answered = logger.getFramesAnswered();
        assertThrows(EmptyResultException.class, () -> HsConnectionUtility.getSystemInfo(LOGGER_ID + 1, 3));
        // An unchanged count shows the logger answered nothing for the foreign id.
        assertEquals(answered, logger.getFramesAnswered());
    }
}
