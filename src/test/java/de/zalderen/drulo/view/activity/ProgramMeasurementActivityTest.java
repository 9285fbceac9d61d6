/*
 * Drives ProgramMeasurementActivity end to end against a paired DruloDevice. connect() opens the
 * screen and waits for command 0x03 and the progress dialog to end. nextEditor() clicks a field
 * and captures the editor intent started for result. editZkm() runs SetMeasurementZkmActivity with
 * that intent and returns its result, which the test hands back through receiveResult. After each
 * step waitFor polls the device's counts together with isProcessDialogShowing, so assertions run
 * only once the screen has written and re-read the program. The one test adds sets, refuses an
 * overlap, deletes one, programs an EKM, deletes everything and closes an open editor through
 * REMOTE_FINISHER.
 */
package de.zalderen.drulo.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import de.zalderen.drulo.R;
import de.zalderen.drulo.standin.DruloBluetoothAdapterShadow;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;
import de.zalderen.drulo.standin.DruloDevice;
import de.zalderen.drulo.standin.DruloStandIn;
import de.zalderen.drulo.view.ActivityRemoteCloseReceiver;
import de.zalderen.fast_connections.model.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Program screen reads, writes and deletes ZKM and EKM programs on the Drulo stand-in
 * through its two editors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
public class ProgramMeasurementActivityTest {

    // MAC address the test pairs the device under.
    static final String ADDRESS = "00:11:22:33:44:55";

    @After
    public void tearDown() {
        DruloStandIn.reset();
    }

    // Polls on the test thread for up to 15 s and idles the main looper between checks, so UI work
    // posted by background link threads gets run.
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked first, so one that already holds returns without idling.
        while (!condition.call()) {
            // Fails the test with "timed out" once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads make progress between polls.
            Thread.sleep(5);
        }
    }

    /** Connects the screen to the first paired device and waits for the program read after it. */
    static ProgramMeasurementActivity connect(ActivityController<ProgramMeasurementActivity> controller, final DruloDevice drulo) throws Exception {
        // setup() takes the screen through create, start and resume before its device list is
        // clicked.
        final ProgramMeasurementActivity program = controller.setup().get();
        ListView devices = program.findViewById(R.id.lv_program_measurements_bt_devices);
        // Position 0 selects the first paired device.
        devices.performItemClick(null, 0, 0);
        // Both parts are needed: command 0x03 can arrive while the screen is still handling the
        // reply behind its progress dialog.
        waitFor(() -> drulo.getReceivedCommands().contains(0x03) && !program.isProcessDialogShowing());
        return program;
    }

    // Clicks viewId, waits for the screen to start an activity for result, and checks that its
    // class is the expected editor.
    private static Intent nextEditor(ProgramMeasurementActivity program, int viewId, Class<?> editor) throws Exception {
        program.findViewById(viewId).performClick();
        final ShadowActivity shadow = shadowOf(program);
        // The screen may start the editor only after its own work, so the started activity is
        // polled, not read at once.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        // getNext consumes the entry, so the next call sees only a newly started editor.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Picks a date or time through the picker dialog the image view opens, as a user would. */
    static void pick(Activity editor, int imageViewId, int... value) {
        editor.findViewById(imageViewId).performClick();
        // Three values are year, month and day, with the month zero-based as Calendar.MONTH gives
        // it. Otherwise the first two are hour and minute, and any further values are ignored.
        if (value.length == 3) {
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateDate(value[0], value[1], value[2]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateTime(value[0], value[1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs what the editor posted from its picker callback before the next pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters one ZKM set in the editor: day, start and end hour, one value a minute. */
    private static Intent editZkm(Intent intent, Calendar day, int startHour, int endHour, boolean temperature) {
        // The editor is built with the intent the Program screen started it with, so it sees the
        // same extras.
        SetMeasurementZkmActivity editor = Robolectric.buildActivity(SetMeasurementZkmActivity.class, intent).setup().get();
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
        pick(editor, R.id.iv_set_measurements_zkm_start_time_day, y, m, d);
        pick(editor, R.id.iv_set_measurements_zkm_end_time_day, y, m, d);
        pick(editor, R.id.iv_set_measurements_zkm_start_time, startHour, 0);
        pick(editor, R.id.iv_set_measurements_zkm_end_time, endHour, 0);
        // Sets the interval to 0 h 1 min, i.e. 60 s, which the device reports back as
        // getZkmIntervals()[1] == 60.
        editor.onTimeSet(null, 0, 1, 0);
        editor.findViewById(temperature ? R.id.rb_et_set_measurements_zkm_temperature_on : R.id.rb_et_set_measurements_zkm_temperature_off).performClick();
        // Accepting must finish the editor with RESULT_OK and leave a result intent for
        // receiveResult.
        editor.findViewById(R.id.bt_activity_set_measurement_zkm_accept).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent();
    }

    // Converts day at the given full hour into seconds since 2000. Minutes, seconds and
    // milliseconds come from day, which the test zeroes.
    private static int s2k(Calendar day, int hour) {
        // The clone keeps the shared day unchanged across calls.
        Calendar calendar = (Calendar) day.clone();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return Utility.getTimeInSecondsFrom2000(calendar.getTimeInMillis());
    }

    @Test
    public void programsZkmAndEkmOnTheDeviceAndDeletesThem() throws Exception {
        final DruloDevice drulo = DruloStandIn.pair("DRULO 1234", ADDRESS);
        final Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        // Zeroing minute, second and millisecond makes s2k match the editor's picks exactly, since
        // those always use minute 0.
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // the device already holds one set: 06:00, every 60 s, 61 values
        drulo.setZkmProgram(1, 0, 0, new int[]{s2k(day, 6)}, new int[]{60}, new int[]{61}, new int[]{1}, new int[]{0});

        ActivityController<ProgramMeasurementActivity> controller = Robolectric.buildActivity(ProgramMeasurementActivity.class);
        final ProgramMeasurementActivity program = connect(controller, drulo);
        final ListView list = program.findViewById(R.id.lv_program_measurements_measurements);
        TextView valueCount = program.findViewById(R.id.tv_program_measurements_measure_values);
        // The one set already on the device is read at connect: 61 values.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("61", valueCount.getText().toString());

        // two more sets through the editor: 10-11 with temperature, 14-16 without
        Intent request = nextEditor(program, R.id.tv_program_measurements_zkm_measurement, SetMeasurementZkmActivity.class);
        // receiveResult feeds the editor's result into the screen's onActivityResult, as a
        // returning editor would.
        shadowOf(program).receiveResult(request, Activity.RESULT_OK, editZkm(request, day, 10, 11, true));
        waitFor(() -> drulo.getZkmDataSetCount() == 2 && !program.isProcessDialogShowing());
        request = nextEditor(program, R.id.tv_program_measurements_zkm_measurement, SetMeasurementZkmActivity.class);
        shadowOf(program).receiveResult(request, Activity.RESULT_OK, editZkm(request, day, 14, 16, false));
        waitFor(() -> drulo.getZkmDataSetCount() == 3 && !program.isProcessDialogShowing());

        // Sets are stored in start order: index 1 is 10-11, index 2 is 14-16.
        assertEquals(s2k(day, 10), drulo.getZkmStartTimes()[1]);
        assertEquals(60, drulo.getZkmIntervals()[1]);
        assertEquals(61, drulo.getZkmCounts()[1]);
        assertEquals(1, drulo.getZkmTemperatures()[1]);
        assertEquals(s2k(day, 14), drulo.getZkmStartTimes()[2]);
        // 14:00 to 16:00 at 60 s gives 2 × 60 + 1 = 121 values, counting both ends.
        assertEquals(121, drulo.getZkmCounts()[2]);
        assertEquals(0, drulo.getZkmTemperatures()[2]);
        // read back from the device
        assertEquals(3, list.getAdapter().getCount());
        // 61 + 61 + 121 = 243, the total read back from the device.
        assertEquals("243", valueCount.getText().toString());

        // a set that overlaps 10-11 is refused and the device keeps its program
        request = nextEditor(program, R.id.tv_program_measurements_zkm_measurement, SetMeasurementZkmActivity.class);
        // 10-12 overlaps the stored 10-11 set, so the screen asks before writing.
        shadowOf(program).receiveResult(request, Activity.RESULT_OK, editZkm(request, day, 10, 12, false));
        waitFor(() -> !program.isProcessDialogShowing() && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(program.getString(R.string.measurments_overlap), shadowOf(question).getMessage().toString());
        // Declining leaves three sets on the device and in the list.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, drulo.getZkmDataSetCount());
        assertEquals(3, list.getAdapter().getCount());

        // a long press deletes the set 10-11; the device keeps the other two
        DeviceScreens.longPress(list, 1, 0);
        waitFor(() -> drulo.getZkmDataSetCount() == 2 && !program.isProcessDialogShowing());
        // The remaining sets keep their start order.
        assertEquals(s2k(day, 6), drulo.getZkmStartTimes()[0]);
        assertEquals(s2k(day, 14), drulo.getZkmStartTimes()[1]);
        assertEquals(2, list.getAdapter().getCount());

        // EKM: the switch stops the ZKM program, the editor sets the limits (psi in the US locale)
        Intent ekmIntent = nextEditor(program, R.id.tv_program_measurements_ekm_measurement, SetMeasurementEkmActivity.class);
        // Opening the EKM editor first clears the ZKM program, so the count drops to 0 before any
        // limits are set.
        waitFor(() -> drulo.getZkmDataSetCount() == 0 && !program.isProcessDialogShowing());
        SetMeasurementEkmActivity ekmEditor = Robolectric.buildActivity(SetMeasurementEkmActivity.class, ekmIntent).setup().get();
        ((EditText) ekmEditor.findViewById(R.id.et_set_measurements_ekm_pressure_min)).setText("10");
        ((EditText) ekmEditor.findViewById(R.id.et_set_measurements_ekm_pressure_max)).setText("20");
        ekmEditor.findViewById(R.id.bt_activity_set_measurement_ekm_accept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ekmEditor).getResultCode());
        Intent ekm = shadowOf(ekmEditor).getResultIntent();
        shadowOf(program).receiveResult(ekmIntent, Activity.RESULT_OK, ekm);
        waitFor(() -> drulo.getEkmState() == 1 && !program.isProcessDialogShowing());
        // The device stores the limits in mbar, rounded, e.g. 10 psi becomes
        // Math.round(Utility.getMilliBar(10f)).
        assertEquals(Math.round(Utility.getMilliBar(10f)), drulo.getEkmMinPressure());
        assertEquals(Math.round(Utility.getMilliBar(20f)), drulo.getEkmMaxPressure());
        // The list shows the single EKM program.
        assertEquals(1, list.getAdapter().getCount());

        // delete all (long press on the list): the device stops and holds no program
        DeviceScreens.longPress(list, 0, 1);
        waitFor(() -> drulo.getEkmState() == 0 && !program.isProcessDialogShowing());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0", valueCount.getText().toString());

        // an open editor is closed when the Program screen stops (REMOTE_FINISHER)
        Intent zkmIntent = nextEditor(program, R.id.tv_program_measurements_zkm_measurement, SetMeasurementZkmActivity.class);
        SetMeasurementZkmActivity open = Robolectric.buildActivity(SetMeasurementZkmActivity.class, zkmIntent).setup().get();
        // Stopping the Program screen must send the REMOTE_FINISHER broadcast.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is taken as the one the stop produced.
        Intent finisher = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ActivityRemoteCloseReceiver.REMOTE_FINISHER, finisher.getAction());
        // Some receiver must be registered for it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(finisher));
        // Android hands a receiver the activity that registered it; Robolectric hands it the
        // ContextImpl, so the broadcast is delivered here as Android does
        ActivityRemoteCloseReceiver.getInstance().onReceive(open, finisher);
        assertTrue(open.isFinishing());
        // A remotely closed editor returns RESULT_CANCELED, so no program is written.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(open).getResultCode());
    }
}
