/*
 * Serves firmware from a LocalHttpServer through FirmwareServer and points the screen at it with
 * the system property drulo.firmwareListUrl. One DruloDevice is paired at ADDRESS. Each test opens
 * DruloFirmwareUpdateActivity, downloads the list, picks a DRULO STABLE entry, lets discovery add
 * the device and presses start, then reads back what the device received, its version and its
 * update count. Device replies and AsyncTasks run on their own threads, so every check goes
 * through waitFor, which idles the main looper in a loop. tearDown destroys the screen that open
 * stored before it resets the devices, stops the server and clears the property.
 */
package de.zalderen.drulo.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.db.DbTransactionManager;
import de.zalderen.drulo.standin.DruloBluetoothAdapterShadow;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;
import de.zalderen.drulo.standin.DruloDevice;
import de.zalderen.drulo.standin.DruloStandIn;
import de.zalderen.drulo.standin.FirmwareServer;
import de.zalderen.drulo.standin.LocalHttpServer;
import de.zalderen.fast_connections.model.firmware.FullFirmwareUpdate;
import de.zalderen.fast_connections.model.firmware.UpdateDeviceDrulo;

/**
 * The firmware screen fetches the list and files from the server stand-in, stores them,
 * flashes the paired device stand-in (0x1E blocks, 0x1F checksums, 0x21 start), checks the new
 * version after the restart and mails the log. Refusal of a device outside the range, and a list
 * the server does not have.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
public class DruloFirmwareUpdateActivityTest {

    // This is the Bluetooth address under which the single device is paired in both tests.
    private static final String ADDRESS = "00:11:22:33:44:66";

    private LocalHttpServer http;
    private ActivityController<DruloFirmwareUpdateActivity> screen;
    private FirmwareServer server;

    @Before
    public void setUp() throws Exception {
        http = LocalHttpServer.start();
        server = new FirmwareServer(http);
        // The second test shows the list URL is taken from this property at download time:
        // pointing it at a missing file yields 404.
        System.setProperty("drulo.firmwareListUrl", server.getListUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // the user leaves the screen: it stops listening to the process-wide Bluetooth connection
        screen.pause().stop().destroy();
        // The devices are reset only after the screen is gone. The HTTP server is then stopped and
        // the property cleared, so no later test sees this URL.
        DruloStandIn.reset();
        http.stop();
        System.clearProperty("drulo.firmwareListUrl");
    }

    @Test
    public void flashesTheStableUpdateAndMailsTheLog() throws Exception {
        // Of the four entries only this DRULO STABLE one is listed, since the search below waits
        // for exactly one entry. TEST, DEPRECATED and the SM update are left out.
        FirmwareServer.Update stable = server.addUpdate("DRULO", "STABLE", "2.47", 3000);
        server.addUpdate("DRULO", "TEST", "2.10", 300).date("01.02.2015 10:00");
        server.addUpdate("DRULO", "DEPRECATED", "1.90", 300).date("01.03.2013 10:00");
        server.addUpdate("SM", "STABLE", "3.00", 300).date("01.04.2015 10:00");
        DruloDevice drulo = DruloStandIn.pair("DRULO 4711", ADDRESS);

        final DruloFirmwareUpdateActivity activity = open();
        FullFirmwareUpdate update = searchAndChoose(activity, 1, 1);
        assertArrayEquals(stable.image, update.getUpdateData());
        // The download is stored in the database in the background; the stored copy must equal the
        // served image.
        waitFor(() -> stored(activity).length == 1);
        assertArrayEquals(stable.image, stored(activity)[0].getUpdateData());

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        final UpdateDeviceDrulo device = addDeviceAndStart(activity);
        AlertDialog ask = nextDialog(before);
        assertEquals(activity.getString(R.string.logfile_message_transfere_ok_device_ask_start), shadowOf(ask).getMessage().toString());
        // the device holds the complete program: 2 ID bytes, 4 length bytes, the file
        byte[] received = drulo.getFirmwareImage();
        // Bytes 2 to 5 hold the length big-endian: 3000 = 0x00000BB8, i.e. bytes 00 00 0B B8.
        assertEquals(3000, ((received[2] & 0xFF) << 24) | ((received[3] & 0xFF) << 16) | ((received[4] & 0xFF) << 8) | (received[5] & 0xFF));
        // The image starts at byte 6; 6 + 3000 = 3006 is the exclusive end index.
        assertArrayEquals(stable.image, Arrays.copyOfRange(received, 6, 3006));
        String log = logText(activity);
        assertTrue(log, log.contains("Transmitted packgae No.:3") && log.contains("<-> target device CRC"));

        // Confirming the dialog starts the installation, which this test gives up to 60 s instead
        // of the usual 20 s.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(device::isUpdated, 60000);
        // the device runs the version written into the file it installed, not the old one + 1
        assertEquals(247, drulo.getSoftwareVersion());
        assertEquals(1, drulo.getFirmwareUpdates());
        ListView devices = activity.findViewById(R.id.lv_activity_firmware_update_devices);
        // Row 0 of the device list, rendered through the adapter, shows "2.47", the version of the
        // chosen update.
        TextView newVersion = devices.getAdapter().getView(0, null, devices).findViewById(R.id.tv_list_view_firmware_item_update_entry_new_sw_version);
        assertEquals("2.47", newVersion.getText().toString());

        // The email button starts SendEmailActivity with the whole log text in the body extra.
        // Building that activity from the intent checks that it starts with it.
        activity.findViewById(R.id.bt_activity_firmware_update_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendEmailActivity.class.getName(), mail.getComponent().getClassName());
        assertTrue(mail.getStringExtra(SendEmailActivity.INTENT_ADDON_EMAIL_BODY).contains(logText(activity)));
        Robolectric.buildActivity(SendEmailActivity.class, mail).setup();
    }

    @Test
    public void refusesADeviceOutsideTheRangeAndReportsAMissingList() throws Exception {
        // Its hardware range starts at 3.00, above the device's hardware 1.00.
        server.addUpdate("DRULO", "STABLE", "2.03", 600).hardware("3.00", "*");
        // Its software range ends at 2.01, below the device's software 2.02.
        server.addUpdate("DRULO", "STABLE", "2.04", 600).software("1.00", "2.01").date("24.09.2015 15:58");
        DruloDevice drulo = DruloStandIn.pair("DRULO 4711", ADDRESS);

        // the device reports hardware 1.00 and software 2.02
        final DruloFirmwareUpdateActivity activity = open();
        // Two entries are listed. The one at position 1 is chosen and refused with the
        // wrong-hardware message.
        searchAndChoose(activity, 2, 1);
        final UpdateDeviceDrulo device = addDeviceAndStart(activity);
        waitFor(() -> device.getErrorMessage() != null);
        assertEquals(activity.getString(R.string.firmware_update_hw_wrong_software), device.getErrorMessage());

        ListView programs = activity.findViewById(R.id.lv_activity_firmware_update_programs);
        // Choosing position 2 and starting again gives the wrong-software message, and the empty
        // image shows that no firmware byte reached the device.
        programs.performItemClick(programs.getAdapter().getView(2, null, programs), 2, 2);
        activity.findViewById(R.id.bt_activity_firmware_update_start).performClick();
        final String wrongSoftware = activity.getString(R.string.firmware_update_sm_wrong_software);
        waitFor(() -> wrongSoftware.equals(device.getErrorMessage()));
        assertEquals(0, drulo.getFirmwareImage().length);

        // The next download reads the property again, so a path the server lacks ends in an error
        // dialog carrying HTTP status 404.
        System.setProperty("drulo.firmwareListUrl", http.url("/Firmware/Drulo/missing.xml"));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.bt_activity_firmware_update_download_files).performClick();
        String message = shadowOf(nextDialog(before)).getMessage().toString();
        assertTrue(message, message.startsWith(activity.getString(R.string.logfile_message_downloading_Error)) && message.contains("404"));
    }

    private DruloFirmwareUpdateActivity open() {
        screen = Robolectric.buildActivity(DruloFirmwareUpdateActivity.class).setup();
        return screen.get();
    }

    /** Search, wait until the DRULO STABLE entries are downloaded, choose the one at position (1 = first). */
    private static FullFirmwareUpdate searchAndChoose(DruloFirmwareUpdateActivity activity, final int entries, int position) throws Exception {
        final ListView programs = activity.findViewById(R.id.lv_activity_firmware_update_programs);
        activity.findViewById(R.id.bt_activity_firmware_update_download_files).performClick();
        // The list holds one row more than entries, so updates sit at positions 1 to entries. The
        // wait ends once the last of them has finished loading.
        waitFor(() -> programs.getCount() == entries + 1 && !((FullFirmwareUpdate) programs.getItemAtPosition(entries)).isLoading());
        FullFirmwareUpdate update = (FullFirmwareUpdate) programs.getItemAtPosition(position);
        assertEquals("STABLE", update.getUpdateState());
        assertEquals("DRULO", update.getFirmwareUpdate().getTargetDeviceClass());
        // Clicking the row view taken from the adapter selects the update as a tap would.
        programs.performItemClick(programs.getAdapter().getView(position, null, programs), position, position);
        return update;
    }

    /** New device: the discovery finds the Drulo in range; then start. */
    private static UpdateDeviceDrulo addDeviceAndStart(DruloFirmwareUpdateActivity activity) throws Exception {
        activity.findViewById(R.id.bt_activity_firmware_update_new).performClick();
        // Idling runs the discovery, so the one paired device appears in the list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = activity.findViewById(R.id.lv_activity_firmware_update_devices);
        assertEquals(1, devices.getCount());
        activity.findViewById(R.id.bt_activity_firmware_update_start).performClick();
        return (UpdateDeviceDrulo) devices.getItemAtPosition(0);
    }

    private static FullFirmwareUpdate[] stored(DruloFirmwareUpdateActivity activity) {
        FullFirmwareUpdate[] updates = DbTransactionManager.getInstance().loadFullFirmwareUpdatesFromDB(activity.getContentResolver(), "DRULO");
        // A null result becomes an empty array, so callers can always test the length.
        return updates == null ? new FullFirmwareUpdate[0] : updates;
    }

    private static String logText(DruloFirmwareUpdateActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_activity_firmware_update_log_text)).getText().toString();
    }

    private static AlertDialog nextDialog(final AlertDialog before) throws Exception {
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // A new dialog is one other than before that is showing and is not a ProgressDialog.
            return latest != before && latest != null && latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The default limit is 20 s; a test can pass a longer one.
        waitFor(condition, 20000);
    }

    /** Idles the main looper until the condition holds: replies and AsyncTasks run on real threads. */
    private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Posted device replies and AsyncTask results run only when the paused main looper is
            // idled. So each pass idles it, checks the condition, then sleeps 5 ms to let the
            // other threads work. The deadline is checked after the condition, which gets one last
            // try.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
