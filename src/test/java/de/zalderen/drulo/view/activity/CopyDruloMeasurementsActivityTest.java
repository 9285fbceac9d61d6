/*
 * Drives the Program and Copy screens against paired DruloDevice objects from DruloStandIn,
 * attached through the Bluetooth shadows named in @Config. The first test sets a program on one
 * device and opens the Program screen connected to it. It then hands the intent that screen starts
 * to CopyDruloMeasurementsActivity; the second test builds that intent by hand. Both tests search
 * for devices, press copy and wait for the result dialog before reading each device's state back.
 * connect and waitFor come from ProgramMeasurementActivityTest.
 */
package de.zalderen.drulo.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import de.zalderen.drulo.R;
import de.zalderen.drulo.standin.DruloBluetoothAdapterShadow;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;
import de.zalderen.drulo.standin.DruloDevice;
import de.zalderen.drulo.standin.DruloStandIn;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.firmware.UpdateDeviceDrulo;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloZkmParameter;

import static de.zalderen.drulo.view.activity.ProgramMeasurementActivityTest.connect;
import static de.zalderen.drulo.view.activity.ProgramMeasurementActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program of one Drulo is copied from the Program screen to every paired Drulo; a
 * Drulo running an event measurement is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
public class CopyDruloMeasurementsActivityTest {

    @After
    public void tearDown() {
        // DruloStandIn keeps paired devices in static state, so it is reset after each test to
        // keep one test's devices out of the next.
        DruloStandIn.reset();
    }

    @Test
    public void copiesTheProgramToBothPairedDevices() throws Exception {
        final DruloDevice first = DruloStandIn.pair("DRULO 1111", "00:11:22:33:44:01");
        final DruloDevice second = DruloStandIn.pair("DRULO 2222", "00:11:22:33:44:02");
        // This device is paired but not reachable, so discovery skips it and the copy reaches only
        // the other two.
        DruloStandIn.pair("DRULO 9999", "00:11:22:33:44:09").setReachable(false);
        // The first data set starts 400000000 after the device's current first start time, and the
        // second 7200 later. Both values must come back unchanged from both devices.
        int start = first.getZkmStartTimes()[0] + 400000000;
        first.setZkmProgram(2, 0, 0, new int[]{start, start + 7200}, new int[]{60, 30},
                new int[]{61, 121}, new int[]{1, 1}, new int[]{1, 0});

        ActivityController<ProgramMeasurementActivity> programController = Robolectric.buildActivity(ProgramMeasurementActivity.class);
        ProgramMeasurementActivity program = connect(programController, first);
        // The copy button starts the copy screen for a result. The wait below idles the looper
        // until that start is recorded, and its intent carries the program to copy.
        program.findViewById(R.id.ib_program_measurements_copy).performClick();
        final ShadowActivity shadowProgram = shadowOf(program);
        waitFor(() -> shadowProgram.peekNextStartedActivityForResult() != null);
        Intent intent = shadowProgram.getNextStartedActivityForResult().intent;
        // The Program screen is paused and stopped before the copy screen is built from its
        // intent.
        programController.pause().stop();

        ActivityController<CopyDruloMeasurementsActivity> copyController = Robolectric.buildActivity(CopyDruloMeasurementsActivity.class, intent).setup();
        final CopyDruloMeasurementsActivity copy = copyController.get();
        // the search lists what the discovery finds: both reachable DRULOs, not the one switched off
        copy.findViewById(R.id.bt_activity_copy_measurements_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(copy.getString(R.string.devicelist_select_device), ShadowToast.getTextOfLatestToast());
        // Two rows are listed, the reachable devices only.
        assertEquals(2, ((ListView) copy.findViewById(R.id.lv_activity_copy_measurements_devices)).getAdapter().getCount());

        ShadowAlertDialog.reset();
        copy.findViewById(R.id.bt_activity_copy_measurements_copy).performClick();
        final String ok = copy.getString(R.string.copy_data_to_device_ok);
        final String fail = copy.getString(R.string.copy_data_to_device_fail);
        // The wait ends on either outcome, so a failed copy shows up as an assertion mismatch
        // below rather than as a timeout.
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            String message = dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
            return ok.equals(message) || fail.equals(message);
        });
        assertEquals(ok, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        for (DruloDevice drulo : Arrays.asList(first, second)) {
            // checked for a running EKM before the copy
            assertTrue(drulo.getReceivedCommands().contains(0x33));
            // Two data sets were copied. The remaining three of the five slots stay zero, as the
            // arrays below show.
            assertEquals(2, drulo.getZkmDataSetCount());
            assertArrayEquals(new int[]{start, start + 7200, 0, 0, 0}, drulo.getZkmStartTimes());
            assertArrayEquals(new int[]{60, 30, 0, 0, 0}, drulo.getZkmIntervals());
            assertArrayEquals(new int[]{61, 121, 0, 0, 0}, drulo.getZkmCounts());
            assertArrayEquals(new int[]{1, 0, 0, 0, 0}, drulo.getZkmTemperatures());
        }
        copyController.pause().stop();
    }

    @Test
    public void leavesOutADeviceWhoseEventMeasurementRuns() throws Exception {
        // This device is running an event measurement, so the copy must leave it untouched.
        final DruloDevice busy = DruloStandIn.pair("DRULO 3333", "00:11:22:33:44:03");
        busy.setEkmProgram(1, 2, 1, 500, 1000, 5000, "", 2);
        // loaded by the Program screen before
        BluetoothConnection.getInstance().loadCommandService();
        // The copy screen reads the program from PARCELABLE_KEY. Here it is a DruloZkmParameter
        // with only the first of its five slots filled.
        Intent intent = new Intent().putExtra(CopyDruloMeasurementsActivity.PARCELABLE_KEY, new DruloZkmParameter(0, 0, 0,
                new int[]{400000000, 0, 0, 0, 0}, new int[]{60, 0, 0, 0, 0}, new int[]{61, 0, 0, 0, 0}, new int[5], new int[5]));
        ActivityController<CopyDruloMeasurementsActivity> copyController = Robolectric.buildActivity(CopyDruloMeasurementsActivity.class, intent).setup();
        final CopyDruloMeasurementsActivity copy = copyController.get();
        copy.findViewById(R.id.bt_activity_copy_measurements_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        copy.findViewById(R.id.bt_activity_copy_measurements_copy).performClick();
        final String fail = copy.getString(R.string.copy_data_to_device_fail);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && fail.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Item 0 is the busy device, the only one paired; its error message names the running
        // event measurement.
        UpdateDeviceDrulo item = (UpdateDeviceDrulo) ((ListView) copy.findViewById(R.id.lv_activity_copy_measurements_devices)).getAdapter().getItem(0);
        assertEquals(copy.getString(R.string.message_exception_ekm_currently_running), item.getErrorMessage());
        // No data set reached the device, and its event measurement state is still 2.
        assertEquals(0, busy.getZkmDataSetCount());
        assertEquals(2, busy.getEkmState());
        copyController.pause().stop();
    }
}
