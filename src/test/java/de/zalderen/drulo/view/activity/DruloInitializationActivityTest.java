/*
 * Drives the app from the start screen through the settings into the Drulo device settings and, in
 * service mode, on into the initialisation screen, then checks what that screen reads from the
 * connected device and what it writes back. Robolectric only records a started activity, so
 * openDruloSettings builds each next screen from the intent its predecessor started. The system
 * property drulo.serviceMode is global state shared by both tests, so tearDown clears it and stops
 * AppStart after each one. The main test runs in a fixed order: load, delete a value, a refused
 * accept, correct the value, accept, then inspect the device object.
 */
package de.zalderen.drulo.view.activity;

import static de.zalderen.drulo.view.activity.DeviceScreens.connect;
import static de.zalderen.drulo.view.activity.DeviceScreens.nextMessage;
import static de.zalderen.drulo.view.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import de.zalderen.drulo.R;
import de.zalderen.drulo.standin.AppStart;
import de.zalderen.drulo.standin.DruloBluetoothAdapterShadow;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;
import de.zalderen.drulo.standin.DruloDevice;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.view.adapter.GridViewAdapterItem;

/**
 * In service mode (system property drulo.serviceMode) the device settings show the
 * calibration tile, which opens the initialisation screen: it loads system info, calibration and
 * time, lets the user delete calibration values by a long press, writes serial number and
 * calibration back and resets the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
public class DruloInitializationActivityTest {

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so a value left set here would make
        // noCalibrationTileWithoutServiceMode pass or fail depending on test order.
        System.clearProperty("drulo.serviceMode");
        // Paired with AppStart.launch in openDruloSettings, which every test calls again.
        AppStart.stop();
    }

    /** Start -> Settings -> Drulo, as a user goes. */
    private static SettingsDruloActivity openDruloSettings() throws Exception {
        Activity start = AppStart.launch().get();
        start.findViewById(R.id.fram_layout_start_screen_settings).performClick();
        // setup() takes the recorded intent through create, start and resume, so the settings
        // views exist before a tile is clicked.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Index 1 is the Drulo tile on the general settings grid, reusing the click helper of the
        // other settings test.
        SettingsWatercloudActivityTest.clickTile(settings, 1);
        return Robolectric.buildActivity(SettingsDruloActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static int lastTileType(SettingsDruloActivity settings) {
        GridView tiles = settings.findViewById(R.id.gv_drulo_settings);
        // Only the last tile's type is read, because that is where the two modes differ: 517
        // without service mode, 515 with it once a device is connected.
        return ((GridViewAdapterItem) tiles.getAdapter().getItem(tiles.getAdapter().getCount() - 1)).getItemType();
    }

    @Test
    public void noCalibrationTileWithoutServiceMode() throws Exception {
        // Guards against a leaked property, since the expected 517 holds only outside service
        // mode.
        assertFalse(AbstractBluetoothActivity.isServiceMode());
        assertEquals(517, lastTileType(openDruloSettings()));
    }

    @Test
    public void loadsAndWritesSerialAndCalibrationThenResets() throws Exception {
        // Set before any screen is opened so that the settings and the connection already run in
        // service mode.
        System.setProperty("drulo.serviceMode", "true");
        SettingsDruloActivity settings = openDruloSettings();
        DruloDevice drulo = AppStart.drulo;
        // Ten slots, of which the list shows four (0, 5000, 10000, 16000): the trailing zeros are
        // not listed, as the count of 4 below confirms.
        drulo.setCalibrationPressures(0, 5000, 10000, 16000, 0, 0, 0, 0, 0, 0);
        drulo.setLeakFlowVolume(20);
        // Picks the device named AppStart.DRULO_NAME from the Bluetooth list; only after this does
        // the last tile's type switch to 515.
        connect(settings, R.id.lv_drulo_settings_bt_devices, R.id.tv_drulo_settings_second_headline, AppStart.DRULO_NAME);
        assertEquals(515, lastTileType(settings));
        GridView tiles = settings.findViewById(R.id.gv_drulo_settings);
        // Position 7 is the eighth tile; its click must start the initialisation screen, whose
        // intent is taken next.
        tiles.performItemClick(null, 7, 7);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        final DruloInitializationActivity activity = Robolectric.buildActivity(DruloInitializationActivity.class, intent).setup().get();

        final EditText serial = activity.findViewById(R.id.et_activity_drulo_initialisation_serial_number);
        // The device values arrive asynchronously, and a non-empty serial field marks the end of
        // loading, so every field check follows this wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serial.getText().length() > 0;
            }
        });
        // "1234" and "2.02" come from the device object itself; only the leak flow of 20 and the
        // table are set by this test.
        assertEquals("1234", serial.getText().toString());
        assertEquals("2.02", ((TextView) activity.findViewById(R.id.tv_activity_drulo_initialisation_sw_version)).getText().toString());
        assertEquals("20", ((EditText) activity.findViewById(R.id.et_activity_drulo_initialisation_leak_Flow_Volume)).getText().toString());
        ListView calibration = activity.findViewById(R.id.lv_activity_drulo_initialisation_calibrations_values);
        assertEquals(4, calibration.getAdapter().getCount());

        // a long press removes a calibration value; the 0 at the top is refused
        DeviceScreens.longPress(calibration, 0, 0);
        // The refusal appears in an alert dialog, which is dismissed so that later lookups of the
        // latest dialog do not find it again.
        assertEquals("Der Minimalwert 0 kann nicht gelöscht werden.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Row 2 holds 10000, so the list becomes 0, 5000, 16000, which is the table expected on
        // the device at the end.
        DeviceScreens.longPress(calibration, 2, 0);
        assertEquals(3, calibration.getAdapter().getCount());

        // the device refuses a table that does not end at the sensor's pressure
        CheckBox doCalibration = activity.findViewById(R.id.cb_activity_drulo_initialisation_do_calibrations);
        // Stays ticked through both accepts; the final check of the calibration table relies on
        // it.
        doCalibration.setChecked(true);
        EditText sensor = activity.findViewById(R.id.et_activity_drulo_initialisation_preasure_seonsor);
        // 20000 differs from the last listed value 16000, so the device rejects the table.
        sensor.setText("20000");
        activity.findViewById(R.id.bt_activity_drulo_initialisation_accept).performClick();
        // A general failure message comes first; its neutral button opens a second dialog whose
        // text ends with the device's reason.
        assertEquals("Es konnten nicht alle Einstellungen im Drucklogger gespeichert werden!", nextMessage(null));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(nextMessage(refused).endsWith("Der Lezte Wert in der Liste ist nicht der gleiche wie der des Drucksensors."));
        // A refused write keeps the screen open so that the values can be corrected.
        assertFalse(activity.isFinishing());
        // Matching the last list value 16000, the table is accepted on the next try.
        sensor.setText("16000");

        // new serial number and leak flow
        serial.setText("4712");
        ((EditText) activity.findViewById(R.id.et_activity_drulo_initialisation_leak_Flow_Volume)).setText("30");
        // This accept succeeds and the screen finishes on its own, so the test waits for
        // isFinishing instead of checking right away.
        activity.findViewById(R.id.bt_activity_drulo_initialisation_accept).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(4712, drulo.getSerialNumber());
        assertEquals(30, drulo.getLeakFlowVolume());
        // The three remaining values fill the first slots, and the other seven are zero.
        assertArrayEquals(new int[]{0, 5000, 16000, 0, 0, 0, 0, 0, 0, 0}, drulo.getCalibrationPressures());
        // Exactly one reset: the refused accept did not reset the device.
        assertEquals(1, drulo.getResets());
        // After the reset the connection is dropped.
        assertFalse(BluetoothConnection.getInstance().isDeviceConnected());
    }
}
