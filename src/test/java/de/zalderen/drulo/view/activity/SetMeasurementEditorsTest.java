/*
 * Drives SetMeasurementZkmActivity and SetMeasurementEkmActivity through their accept buttons,
 * using data sets that start tomorrow at 10:00, and checks the alert each refusal shows. Times are
 * changed through ProgramMeasurementActivityTest.pick and the editor's onTimeSet callback, so each
 * check depends on the state left by the earlier steps in the same test. A bad start, too many
 * values or too little memory leaves the editor open. An empty field ends it with RESULT_CANCELED
 * and the unknown-exception message.
 */
package de.zalderen.drulo.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloEkmParameter;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloZkmDataSet;

import static de.zalderen.drulo.view.activity.ProgramMeasurementActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ZKM and EKM editors refuse a start after the end, too many values, too little memory and empty fields, and keep
 * the mode and repeat count they were given.
 */
@RunWith(RobolectricTestRunner.class)
public class SetMeasurementEditorsTest {

    /** Tomorrow 10:00 in seconds since 2000. */
    private static int tomorrowTen() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        // Seconds and milliseconds are not cleared, so the value lies between 10:00:00 and
        // 10:00:59 tomorrow; the tests only compare it with times an hour or more away.
        return Utility.getTimeInSecondsFrom2000(calendar.getTimeInMillis());
    }

    private static void assertRefused(Activity editor, int acceptId, int messageId) {
        // Reads the message of whichever AlertDialog was shown last, so it must follow directly on
        // the click that should raise it.
        editor.findViewById(acceptId).performClick();
        assertEquals(editor.getString(messageId), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void zkmEditorRefusesStartAfterEndTooManyValuesTooLittleMemoryAndEmptyRepetition() {
        // 10:00 to 11:00, one value a minute
        Intent intent = new Intent().putExtra(SetMeasurementZkmActivity.PARCELABLE_KEY_ZKM_DATA_SET,
                new DruloZkmDataSet(0, 0, tomorrowTen(), 60, 61, 1, 0, null));
        SetMeasurementZkmActivity editor = Robolectric.buildActivity(SetMeasurementZkmActivity.class, intent).setup().get();
        int accept = R.id.bt_activity_set_measurement_zkm_accept;

        // A 12:00 start lies after the 11:00 end, which triggers the wrong-start refusal.
        pick(editor, R.id.iv_set_measurements_zkm_start_time, 12, 0);
        assertRefused(editor, accept, R.string.wrong_measuerment_start);
        assertFalse(editor.isFinishing());

        // one value a second for four days: more than 259200 values
        pick(editor, R.id.iv_set_measurements_zkm_start_time, 10, 0);
        // Per the comment above, this sets one value a second; with the end moved to five days
        // from today and the start tomorrow, that is about 4 × 86400 = 345600 values, over 259200.
        editor.onTimeSet(null, 0, 0, 1);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 5);
        pick(editor, R.id.iv_set_measurements_zkm_end_time_day, end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        assertRefused(editor, accept, R.string.pc_dialo_message_max_zkm_measurement_values_exceeded);
        assertFalse(editor.isFinishing());

        // the other sets leave room for fewer than the 61 values
        SetMeasurementZkmActivity nearlyFull = Robolectric.buildActivity(SetMeasurementZkmActivity.class,
                new Intent(intent).putExtra(SetMeasurementZkmActivity.PARCELABLE_KEY_MEMORY_SPACE_COUNT, 3400000 - 100)).setup().get();
        // This is a separate activity built from the unchanged first data set, so only the memory
        // count causes this refusal; the times changed on editor do not apply.
        assertRefused(nearlyFull, accept, R.string.pc_dialo_message_memory_space_count_exceeded);
        assertFalse(nearlyFull.isFinishing());

        ((EditText) editor.findViewById(R.id.et_activity_set_measurement_zkm_repeats)).setText("");
        // One more onTimeSet call comes before accepting with the repeat field empty; the empty
        // field then closes the editor cancelled instead of showing a refusal that keeps it open.
        editor.onTimeSet(null, 1, 0, 0);
        assertRefused(editor, accept, R.string.message_unknown_exception);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void editorsKeepTheGivenModeAndRepeatCount() {
        // Built with 2 and 3 in front; accepting with no edits must return a data set whose period
        // is still 2.
        Intent zkm = new Intent().putExtra(SetMeasurementZkmActivity.PARCELABLE_KEY_ZKM_DATA_SET,
                new DruloZkmDataSet(2, 3, tomorrowTen(), 60, 61, 1, 0, null));
        SetMeasurementZkmActivity zkmEditor = Robolectric.buildActivity(SetMeasurementZkmActivity.class, zkm).setup().get();
        zkmEditor.findViewById(R.id.bt_activity_set_measurement_zkm_accept).performClick();
        DruloZkmDataSet dataSet = shadowOf(zkmEditor).getResultIntent().getParcelableExtra(SetMeasurementZkmActivity.PARCELABLE_KEY_ZKM_DATA_SET);
        assertEquals(2, dataSet.getPeriod());

        int start = tomorrowTen();
        // Built with 5 where the other EKM test uses 1, and the 5 must come back as the
        // save-trigger count.
        Intent ekm = new Intent().putExtra(SetMeasurementEkmActivity.PARCELABLE_KEY_EKM_DATA_SET,
                new DruloEkmParameter(0, start, start + 3600, 5, 500, 1000, 5000, ""));
        SetMeasurementEkmActivity ekmEditor = Robolectric.buildActivity(SetMeasurementEkmActivity.class, ekm).setup().get();
        ekmEditor.findViewById(R.id.bt_activity_set_measurement_ekm_accept).performClick();
        DruloEkmParameter parameter = shadowOf(ekmEditor).getResultIntent().getParcelableExtra(SetMeasurementEkmActivity.PARCELABLE_KEY_EKM_DATA_SET);
        assertEquals(5, parameter.getCountSaveTrigger());
    }

    @Test
    public void ekmEditorRefusesStartAfterEndAndEmptyPressure() {
        int start = tomorrowTen();
        Intent intent = new Intent().putExtra(SetMeasurementEkmActivity.PARCELABLE_KEY_EKM_DATA_SET,
                new DruloEkmParameter(0, start, start + 3600, 1, 500, 1000, 5000, ""));
        SetMeasurementEkmActivity editor = Robolectric.buildActivity(SetMeasurementEkmActivity.class, intent).setup().get();
        int accept = R.id.bt_activity_set_measurement_ekm_accept;

        pick(editor, R.id.iv_set_measurements_ekm_start_time, 12, 0);
        assertRefused(editor, accept, R.string.wrong_measuerment_start);
        assertFalse(editor.isFinishing());

        pick(editor, R.id.iv_set_measurements_ekm_start_time, 10, 0);
        ((EditText) editor.findViewById(R.id.et_set_measurements_ekm_pressure_min)).setText("");
        assertRefused(editor, accept, R.string.message_unknown_exception);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
