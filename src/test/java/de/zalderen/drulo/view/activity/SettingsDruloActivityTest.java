/*
 * Tests SettingsDruloActivity against a DRULO device paired through DruloStandIn, with the
 * Bluetooth shadows set in @Config. setUp pairs the device, checks that the grid is disabled and
 * has seven tiles, connects through the device list and checks that the grid is enabled. tearDown
 * resets DruloStandIn, so each test starts fresh. Each step clicks a tile by position, waits for
 * the dialog it opens, answers it, and then reads the device state back. waitForChoice takes the
 * alert shown before the click, so an older dialog is not mistaken for the new one, and it skips
 * any ProgressDialog.
 */
package de.zalderen.drulo.view.activity;

import static de.zalderen.drulo.view.activity.DeviceScreens.connect;
import static de.zalderen.drulo.view.activity.DeviceScreens.nextMessage;
import static de.zalderen.drulo.view.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.Callable;

import de.zalderen.drulo.R;
import de.zalderen.drulo.standin.DruloBluetoothAdapterShadow;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;
import de.zalderen.drulo.standin.DruloDevice;
import de.zalderen.drulo.standin.DruloStandIn;
import de.zalderen.drulo.view.dialog.DialogDruloSystemInfo;
import de.zalderen.drulo.view.dialog.DialogDruloSystemTime;

/**
 * Each tile of the device settings changes the stand-in's state, and the screen shows what
 * the device answers. Tiles: 0 language, 1 time, 2 info, 3 stop, 4 erase, 5 factory reset, 6 unit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
public class SettingsDruloActivityTest {

    private DruloDevice drulo;
    private SettingsDruloActivity activity;
    private GridView tiles;

    @Before
    public void setUp() throws Exception {
        drulo = DruloStandIn.pair("DRULO 0815", "00:11:22:33:44:66");
        activity = Robolectric.buildActivity(SettingsDruloActivity.class).setup().get();
        tiles = activity.findViewById(R.id.gv_drulo_settings);
        // Until a device is connected, the tiles cannot be used.
        assertFalse(tiles.isEnabled());
        // no service mode: no calibration tile
        assertEquals(7, tiles.getAdapter().getCount());
        connect(activity, R.id.lv_drulo_settings_bt_devices, R.id.tv_drulo_settings_second_headline, "DRULO 0815");
        assertTrue(tiles.isEnabled());
    }

    @After
    public void tearDown() {
        DruloStandIn.reset();
    }

    @Test
    public void infoTimeAndUnit() throws Exception {
        // A serial number and one measurement of three values are set, so the info dialog must
        // show 4711, 1 and 3.
        drulo.setSerialNumber(4711);
        drulo.addZkmMeasurement(new Date(1700000000000L), 60, 1, new int[]{1000, 2000, 3000}, null, "");
        // The view is null; the position and id are both the tile index, here 2 for info.
        tiles.performItemClick(null, 2, 2);
        DialogDruloSystemInfo info = (DialogDruloSystemInfo) waitForDialog(DialogDruloSystemInfo.class);
        assertEquals("4711", text(info, R.id.tv_dialog_drulo_system_info_serial_number));
        assertEquals("1", text(info, R.id.tv_dialog_drulo_system_info_measurements));
        assertEquals("3", text(info, R.id.tv_dialog_drulo_system_info_measure_values));
        info.cancel();

        // the device runs a day behind; the tablet's time is sent
        drulo.setDeviceTime(new Date(System.currentTimeMillis() - 86400000L));
        tiles.performItemClick(null, 1, 1);
        DialogDruloSystemTime time = (DialogDruloSystemTime) waitForDialog(DialogDruloSystemTime.class);
        time.findViewById(R.id.cb_dialog_drulo_system_time_tablet_time).performClick();
        time.findViewById(R.id.bt_dialog_drulo_system_time_accept).performClick();
        assertEquals(activity.getString(R.string.data_would_saved), nextMessage(null));
        // Being within 5000 ms of now shows the tablet time replaced the device time that was a
        // day behind.
        assertTrue(Math.abs(drulo.getDeviceTime().getTime() - System.currentTimeMillis()) < 5000);

        // pressure unit: bar -> psi
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tiles.performItemClick(null, 6, 6);
        // The alert shown before the click is passed in, so only a newly shown choice dialog is
        // returned.
        AlertDialog units = waitForChoice(before);
        // Item 1 of the unit list is chosen, and the device's pressure unit must then read 1.
        shadowOf(units).clickOnItem(1);
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.data_would_saved), nextMessage(units));
        assertEquals(1, drulo.getPressureUnit());

        // accepted without a tap, each dialog does what it shows checked, whatever was tapped before
        drulo.setZkmProgram(1, 0, 1, new int[5], new int[]{60, 0, 0, 0, 0}, new int[]{10, 0, 0, 0, 0}, new int[5], new int[5]);
        // A ZKM program and a running measurement are set up so the stop has something to stop;
        // item 1 was tapped in the unit dialog before, so OK alone tests the stop dialog's own
        // default.
        drulo.startRun(false, 60, false);
        before = ShadowAlertDialog.getLatestAlertDialog();
        tiles.performItemClick(null, 3, 3);
        AlertDialog stop = waitForChoice(before);
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.message_measurements_stoped), nextMessage(stop));
        assertFalse(drulo.isRunActive());
        // After the stop, the device still holds the one ZKM data set of the program.
        assertEquals(1, drulo.getZkmDataSetCount());

        before = ShadowAlertDialog.getLatestAlertDialog();
        tiles.performItemClick(null, 6, 6);
        units = waitForChoice(before);
        // Accepted without a tap, the unit stays at 1, the value set earlier, so the dialog starts
        // on the device's current unit.
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.data_would_saved), nextMessage(units));
        assertEquals(1, drulo.getPressureUnit());
    }

    @Test
    public void stopEraseResetAndLanguage() throws Exception {
        drulo.addZkmMeasurement(new Date(1700000000000L), 60, 1, new int[]{1000}, null, "");
        drulo.startRun(false, 60, false);
        drulo.setProgramInfoTexts("Kunde", "", "", "", "");

        // stop all measurements
        tiles.performItemClick(null, 3, 3);
        // No choice dialog has been shown yet in this test, so any showing one is accepted.
        AlertDialog stop = waitForChoice(null);
        shadowOf(stop).clickOnItem(1);
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.message_measurements_stoped), nextMessage(stop));
        assertFalse(drulo.isRunActive());

        // erase the memory
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tiles.performItemClick(null, 4, 4);
        AlertDialog erase = waitForChoice(before);
        erase.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.data_would_deleted), nextMessage(erase));
        // The first pool entry reading 255 is the state this test takes as erased.
        assertEquals(255, drulo.getPool()[0]);

        // factory reset
        before = ShadowAlertDialog.getLatestAlertDialog();
        tiles.performItemClick(null, 5, 5);
        AlertDialog reset = waitForChoice(before);
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.data_would_saved), nextMessage(reset));
        // The factory reset clears the "Kunde" info text set at the start.
        assertEquals("", drulo.getProgramInfoTexts()[0]);

        // language: French goes into slot 2 and becomes active
        before = ShadowAlertDialog.getLatestAlertDialog();
        tiles.performItemClick(null, 0, 0);
        AlertDialog language = waitForChoice(before);
        Spinner spinner = language.findViewById(R.id.sp_bt_dialog_drulo_system_language);
        // Spinner position 2 must become active language 2, with a language table loaded into that
        // slot.
        spinner.setSelection(2);
        language.findViewById(R.id.bt_dialog_drulo_system_language_accept).performClick();
        assertEquals(activity.getString(R.string.data_would_saved), nextMessage(language));
        assertEquals(2, drulo.getActiveLanguage());
        assertNotNull(drulo.getLanguageTable(2));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // Polls until the latest dialog is of the given type and showing, then returns it; the type
    // check keeps a wait dialog shown first from being returned.
    private static Dialog waitForDialog(final Class<? extends Dialog> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return type.isInstance(latest) && latest.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for the next AlertDialog that asks the user (not the wait dialog).
     */
    private static AlertDialog waitForChoice(final AlertDialog before) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // Compared by identity with before; the ProgressDialog check skips the wait dialog
                // shown while the device is busy.
                return latest != null && latest != before && latest.isShowing() && !(latest instanceof android.app.ProgressDialog);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
