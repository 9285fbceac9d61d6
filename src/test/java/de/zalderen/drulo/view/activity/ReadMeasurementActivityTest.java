/*
 * Runs ReadMeasurementActivity against a paired DruloDevice that holds stored measurements. Each
 * test connects through DeviceScreens.connect, reads the "measurements read out." message, and
 * then selects, saves or disconnects through the list and its adapter. The first test saves a ZKM,
 * checks it through DbTransactionManager, drops the link and reconnects to see the saved flag
 * restored. The second fills one more measurement than DruloDevice.SLOTS so the pool wraps. The
 * third covers an unreachable device and a device whose replies fail.
 */
package de.zalderen.drulo.view.activity;

import static de.zalderen.drulo.view.activity.DeviceScreens.connect;
import static de.zalderen.drulo.view.activity.DeviceScreens.nextMessage;
import static de.zalderen.drulo.view.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.Callable;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.db.DbTransactionManager;
import de.zalderen.drulo.standin.DruloBluetoothAdapterShadow;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;
import de.zalderen.drulo.standin.DruloDevice;
import de.zalderen.drulo.standin.DruloStandIn;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementParameter;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;
import de.zalderen.fast_connections.view.adapter.DruloMeasurementParameterListSelectionAdapter;

/**
 * The Read screen lists the stored measurements of the device, saves the chosen ones in
 * mbar and marks them as saved; a dropped link clears the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
public class ReadMeasurementActivityTest {

    @After
    public void tearDown() {
        DruloStandIn.reset();
    }

    @Test
    public void savesTheChosenMeasurementInMbarAndMarksIt() throws Exception {
        DruloDevice drulo = DruloStandIn.pair("DRULO 4711", "00:11:22:33:44:55");
        // A fixed start date keeps the database key built below reproducible.
        Date start = new Date(1700000000000L);
        drulo.addZkmMeasurement(start, 60, 1, new int[]{4000, 1000, 2500}, null, "Hydrant 1");
        drulo.addEkmMeasurement(new Date(1700100000000L), 1, 500, 9000, new int[]{3000, 3100}, "");

        final ReadMeasurementActivity activity = Robolectric.buildActivity(ReadMeasurementActivity.class).setup().get();
        connect(activity, R.id.lv_read_measurement_bt_devices, R.id.tv_read_measurement_second_headline, "DRULO 4711");

        final ListView list = activity.findViewById(R.id.lv_read_measurement_measurements);
        final DruloMeasurementParameterListSelectionAdapter adapter = (DruloMeasurementParameterListSelectionAdapter) list.getAdapter();
        // Both the ZKM and the EKM measurement are listed.
        assertEquals("2 measurements read out.", nextMessage(null));
        assertEquals(2, adapter.getCount());
        DruloMeasurementParameter first = adapter.getItem(0);
        assertEquals("Hydrant 1", first.getInfoText());
        // Nothing is saved yet, so the flag starts false.
        assertFalse(first.isSavedIdDb());

        // choose the ZKM and save it
        adapter.getView(0, null, list).performClick();
        // Passed to nextMessage as the dialog already shown, so the save message is read from a
        // later one.
        android.app.AlertDialog listed = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.bt_read_measurement_save_measurements).performClick();
        assertEquals(activity.getString(R.string.data_would_saved), nextMessage(listed));
        assertTrue(first.isSavedIdDb());

        // The database key joins the device name, start address and start time with underscores.
        String key = "DRULO 4711_" + first.getStartAddress() + "_" + first.getStartTime();
        DruloMeasurementZKM saved = (DruloMeasurementZKM) DbTransactionManager.getInstance().loadDruloMeasurement(activity.getContentResolver(), key);
        // The values are saved unchanged, in mbar.
        assertArrayEquals(new int[]{4000, 1000, 2500}, saved.getMeasurementVaues());
        // the first value is the highest, the second the lowest: both count
        assertEquals(1000, saved.getPressureStart(), 0);
        assertEquals(4000, saved.getPressureEnd(), 0);

        // the link drops: the list empties and the screen says so. No ACL broadcast here: it can
        // stop the link before the link's reader sees the end, and then no toast comes.
        // BluetoothLinkTest covers the broadcast.
        drulo.dropLink(false);
        final TextView secondHeadline = activity.findViewById(R.id.tv_read_measurement_second_headline);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the state change and the toast come as two messages from the link's thread
                return activity.getString(R.string.devicelist_none_paired).equals(secondHeadline.getText().toString())
                        && "Device connection was lost".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The adapter is emptied along with the headline.
        assertEquals(0, adapter.getCount());

        // read again: the saved one is marked
        connect(activity, R.id.lv_read_measurement_bt_devices, R.id.tv_read_measurement_second_headline, "DRULO 4711");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() == 2;
            }
        });
        // Only the ZKM was saved; the EKM at position 1 is not marked.
        assertTrue(adapter.getItem(0).isSavedIdDb());
        assertFalse(adapter.getItem(1).isSavedIdDb());
    }

    @Test
    public void aPoolThatHasWrappedIsListedWhole() throws Exception {
        DruloDevice drulo = DruloStandIn.pair("DRULO 4711", "00:11:22:33:44:55");
        // The loop runs SLOTS + 1 times, one more measurement than the device has slots.
        for (int i = 0; i <= DruloDevice.SLOTS; i++) {
            drulo.addZkmMeasurement(new Date(1700000000000L + i * 3600000L), 60, 1, new int[]{1000}, null, "");
        }
        assertArrayEquals(new int[]{1, 0}, drulo.getPool());

        ReadMeasurementActivity activity = Robolectric.buildActivity(ReadMeasurementActivity.class).setup().get();
        connect(activity, R.id.lv_read_measurement_bt_devices, R.id.tv_read_measurement_second_headline, "DRULO 4711");
        // Exactly SLOTS measurements are listed, all slots of the wrapped pool.
        assertEquals(DruloDevice.SLOTS + " measurements read out.", nextMessage(null));
    }

    @Test
    public void aDeviceThatIsOffOrDoesNotAnswerIsNotConnected() throws Exception {
        DruloDevice drulo = DruloStandIn.pair("DRULO 4711", "00:11:22:33:44:55");
        // Connecting fails outright, so only the toast appears.
        drulo.setReachable(false);
        final ReadMeasurementActivity activity = Robolectric.buildActivity(ReadMeasurementActivity.class).setup().get();
        final ListView devices = activity.findViewById(R.id.lv_read_measurement_bt_devices);
        devices.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Unable to connect device".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // reachable, but the system info comes back faulty: the link is closed again
        drulo.setReachable(true);
        // Three NOT_OK replies make the system info read fail after the link is open.
        drulo.failNextReplies(DruloDevice.Fault.NOT_OK, 3);
        devices.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.message_communication_exception), nextMessage(null));
        // The screen closes the link again and resets the headline to the no-device text.
        assertFalse(activity.isDeviceConnected());
        assertEquals(activity.getString(R.string.devicelist_none_paired),
                ((TextView) activity.findViewById(R.id.tv_read_measurement_second_headline)).getText().toString());
    }
}
