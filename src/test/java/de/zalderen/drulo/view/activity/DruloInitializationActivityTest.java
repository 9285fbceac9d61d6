package de.zalderen.drulo.view.activity;

import static de.zalderen.drulo.view.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import de.zalderen.drulo.R;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;
import de.zalderen.drulo.standin.DruloDevice;
import de.zalderen.drulo.standin.DruloStandIn;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;

/**
 * Job 7: the initialisation screen loads system info, calibration and time, writes serial number
 * and calibration back and resets the device. In the app only the calibration tile of the device
 * settings opens it, and that tile exists in service mode only (never on), so the test opens it
 * the way the tile would: on the open link, with the device's name and address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DruloBluetoothDeviceShadow.class)
public class DruloInitializationActivityTest {

    @After
    public void tearDown() {
        DruloStandIn.reset();
    }

    @Test
    public void loadsAndWritesSerialAndCalibrationThenResets() throws Exception {
        DruloDevice drulo = DruloStandIn.pair("DRULO 1234", "00:11:22:33:44:77");
        drulo.setCalibrationPressures(0, 5000, 10000, 16000, 0, 0, 0, 0, 0, 0);
        drulo.setLeakFlowVolume(20);
        assertTrue(DruloStandIn.connect("00:11:22:33:44:77"));
        assertFalse(AbstractBluetoothActivity.isServiceMode());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DruloInitializationActivity.class)
                .putExtra(DruloInitializationActivity.INTENT_EXTRE_REMOTE_DEVICE_NAME, BluetoothConnection.getInstance().getRemoteDeviceName())
                .putExtra(DruloInitializationActivity.INTENT_EXTRE_REMOTE_DEVICE_ADDRESS, BluetoothConnection.getInstance().getRemoteDeviceAddress());
        final DruloInitializationActivity activity = Robolectric.buildActivity(DruloInitializationActivity.class, intent).setup().get();

        final EditText serial = activity.findViewById(R.id.et_activity_drulo_initialisation_serial_number);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serial.getText().length() > 0;
            }
        });
        assertEquals("1234", serial.getText().toString());
        assertEquals("2.02", ((TextView) activity.findViewById(R.id.tv_activity_drulo_initialisation_sw_version)).getText().toString());
        assertEquals("20", ((EditText) activity.findViewById(R.id.et_activity_drulo_initialisation_leak_Flow_Volume)).getText().toString());
        ListView calibration = activity.findViewById(R.id.lv_activity_drulo_initialisation_calibrations_values);
        assertEquals(4, calibration.getAdapter().getCount());

        // new serial number and leak flow, calibration on
        serial.setText("4712");
        ((EditText) activity.findViewById(R.id.et_activity_drulo_initialisation_leak_Flow_Volume)).setText("30");
        ((CheckBox) activity.findViewById(R.id.cb_activity_drulo_initialisation_do_calibrations)).setChecked(true);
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
        assertArrayEquals(new int[]{0, 5000, 10000, 16000, 0, 0, 0, 0, 0, 0}, drulo.getCalibrationPressures());
        assertEquals(1, drulo.getResets());
        assertFalse(BluetoothConnection.getInstance().isDeviceConnected());
    }
}
