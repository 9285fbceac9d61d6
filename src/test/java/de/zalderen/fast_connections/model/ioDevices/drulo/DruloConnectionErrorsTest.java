/*
 * Runs DruloConnection and DruloConnectionUtilities against a paired DruloDevice that can be told
 * to spoil its next replies. It checks which exception each fault raises and when the utility's
 * retries recover. setUp pairs and connects a fresh device before each test. tearDown restores the
 * shared BluetoothConnection's timeout and resets the device registry, since the singleton keeps
 * both between tests.
 */
package de.zalderen.fast_connections.model.ioDevices.drulo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.zalderen.drulo.standin.DruloBluetoothAdapterShadow;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;
import de.zalderen.drulo.standin.DruloDevice;
import de.zalderen.drulo.standin.DruloStandIn;
import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Faulty replies: wrong checksum, a reply not marked OK, no reply at all, and the retries of
 * DruloConnectionUtilities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
public class DruloConnectionErrorsTest {

    private static final String ADDRESS = "00:11:22:33:44:66";
    private DruloDevice drulo;

    @Before
    public void setUp() {
        // Pairing makes the device known under ADDRESS before connect() uses that address.
        drulo = DruloStandIn.pair("DRULO 5678", ADDRESS);
        DruloStandIn.connect(ADDRESS);
    }

    @After
    public void tearDown() {
        // The second test lowers the timeout to 200 ms on the singleton; restoring 10000 keeps
        // that from carrying into later tests.
        BluetoothConnection.getInstance().setConnectionTimeOut(10000);
        DruloStandIn.reset();
    }

    @Test
    public void faultyRepliesRaiseTheirExceptionsAndRetriesRecover() throws Exception {
        // The direct DruloConnection call passes the checksum error through to the caller.
        drulo.failNextReplies(DruloDevice.Fault.WRONG_CHECKSUM, 1);
        try {
            DruloConnection.getInstance().getPressureUnit();
            fail("checksum");
        } catch (WrongChecksumException expected) {
        }

        // A reply not marked OK surfaces as CommunicationException.
        drulo.failNextReplies(DruloDevice.Fault.NOT_OK, 1);
        try {
            DruloConnection.getInstance().getPressureUnit();
            fail("packet not OK");
        } catch (CommunicationException expected) {
        }

        // two faulty replies, the third attempt answers
        drulo.setPressureUnit(DruloConnection.DRULO_PRESSURE_UNIT_PSI);
        // With argument 2, two spoiled replies are absorbed and the PSI value from the third
        // attempt is returned.
        drulo.failNextReplies(DruloDevice.Fault.WRONG_CHECKSUM, 2);
        assertEquals(DruloConnection.DRULO_PRESSURE_UNIT_PSI, DruloConnectionUtilities.getPressureUnit(2));
    }

    @Test
    public void missingReplyTimesOutWithoutRetry() throws Exception {
        // The short timeout makes the missing reply fail after 200 ms instead of 10 s.
        BluetoothConnection.getInstance().setConnectionTimeOut(200);
        drulo.failNextReplies(DruloDevice.Fault.NO_REPLY, 1);
        try {
            DruloConnectionUtilities.getPressureUnit(2);
            fail("timeout");
        } catch (EmptyResultException expected) {
        }
        // EmptyResultException is not retried: one request only
        assertEquals(1, drulo.getReceivedCommands().size());
    }
}
