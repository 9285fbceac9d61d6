/*
 * Robolectric tests that pin down the rules the dialog library enforces, each checking the exact
 * value a filter or listener produces for fixed input. The hex filter is called directly through
 * InputFilter.filter with no view involved. The dialog tests build a plain Activity, show a
 * dialog, type into or pick times for its fields by view id, press confirm, and capture the
 * listener's argument in a one-element array. settle advances the main looper after steps that
 * post work.
 */
package de.zalderen.artprogressdialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.SpannedString;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.zalderen.artprogressdialog.model.HexFormatInputFilter;
import de.zalderen.artprogressdialog.model.SweetOnlineTimes;
import de.zalderen.artprogressdialog.model.SweetAlertDialogProgressBarHandler;
import de.zalderen.artprogressdialog.view.dialog.SweetNightMeasurementTimeDialog;
import de.zalderen.artprogressdialog.view.dialog.SweetNumberPickerDialog;
import de.zalderen.artprogressdialog.view.dialog.SweetOnlineTimesDialog;
import de.zalderen.artprogressdialog.view.dialog.SweetSerialNumberDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the dialogs rest on: hex input, serial number entry, number picker bounds, the
 * progress bar arithmetic, the placing of the third online time and the night time field.
 */
@RunWith(RobolectricTestRunner.class)
public class SweetDialogRulesTest {

    @Test
    public void hexFilterTakesHexDigitsOnlyUppercasedInPairsUpToItsLimit() {
        HexFormatInputFilter filter = new HexFormatInputFilter(4);
        // Typing "abc" into an empty field yields "AB C": the letters are uppercased and a space
        // follows each complete pair.
        assertEquals("AB C", filter.filter("abc", 0, 3, new SpannedString(""), 0, 0).toString());
        // C deleted, D typed: it takes C's place
        assertEquals("D", filter.filter("d", 0, 1, new SpannedString("AB "), 3, 3).toString());
        // Non-hex characters such as g and - are replaced by the empty string, which means they
        // are rejected.
        assertEquals("", filter.filter("g", 0, 1, new SpannedString(""), 0, 0).toString());
        assertEquals("", filter.filter("-", 0, 1, new SpannedString(""), 0, 0).toString());
        // four digits already there: nothing more is taken
        assertEquals("", new HexFormatInputFilter(4).filter("1", 0, 1, new SpannedString("AB CD"), 5, 5).toString());
        // a paste is cut at the limit
        assertEquals("CD ", new HexFormatInputFilter(4).filter("cdef", 0, 4, new SpannedString("AB "), 3, 3).toString());
    }

    @Test
    public void serialNumberEntryRefusesEmptyAndOrdersARange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // null means no array reached the listener, either because it was not called or because it
        // was called with null.
        assertNull(enterSerialNumbers(activity, SweetSerialNumberDialog.VIEW_MODE_SINGEL_SERIAL_NUMBER, "", null));
        assertArrayEquals(new int[]{4711}, enterSerialNumbers(activity, SweetSerialNumberDialog.VIEW_MODE_SINGEL_SERIAL_NUMBER, "4711", null));
        // The pair is always reported in ascending order. The third element is 1 when the entries
        // came in descending order and 0 when they were already ascending.
        assertArrayEquals(new int[]{100, 120, 1}, enterSerialNumbers(activity, SweetSerialNumberDialog.VIEW_MODE_MULTI_SERIAL_NUMBER, "120", "100"));
        assertArrayEquals(new int[]{100, 120, 0}, enterSerialNumbers(activity, SweetSerialNumberDialog.VIEW_MODE_MULTI_SERIAL_NUMBER, "100", "120"));
    }

    private static int[] enterSerialNumbers(Activity activity, int mode, String one, String two) {
        final int[][] got = new int[1][];
        SweetSerialNumberDialog dialog = new SweetSerialNumberDialog(activity, mode, false)
                .setClickListener(new SweetSerialNumberDialog.OnYesNoClickListener() {
                    @Override
                    public void onClick(SweetSerialNumberDialog sweetAlertDialog, int which, int[] selectedSerialnumbers) {
                        got[0] = selectedSerialnumbers;
                    }
                });
        dialog.show();
        if (mode == SweetSerialNumberDialog.VIEW_MODE_SINGEL_SERIAL_NUMBER) {
            ((EditText) dialog.findViewById(R.id.et_device_single_number)).setText(one);
        } else {
            ((EditText) dialog.findViewById(R.id.et_device_doubly_number_one)).setText(one);
            ((EditText) dialog.findViewById(R.id.et_device_doubly_number_two)).setText(two);
        }
        // The click comes straight after setText, with no settle in between.
        dialog.findViewById(R.id.confirm_button).performClick();
        settle();
        return got[0];
    }

    @Test
    public void numberPickerRefusesANegativeMinimum() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SweetNumberPickerDialog dialog = new SweetNumberPickerDialog(activity).setNumberPickerMaxValue(10);
        dialog.show();
        try {
            dialog.setNumberPickerMinValue(-1);
            fail("negative minimum taken");
        } catch (IllegalArgumentException expected) {
            // NumberPicker's own bound
        }
    }

    @Test
    public void progressBarCountsInUnitsOfItsMaximumAndStopsFull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The handler is used on its own, without a screen; setMessage supplies the context and
        // texts before the dialog is shown.
        SweetAlertDialogProgressBarHandler handler = new SweetAlertDialogProgressBarHandler();
        handler.setMessage(activity, "Wait", "Saving");
        handler.showProcessBarDialog(200);
        handler.incrementProgressBy(50);
        settle();
        assertEquals(50, handler.getProgress());
        // 50 + 500 would be 550, but progress stops at the maximum of 200.
        handler.incrementProgressBy(500);
        settle();
        assertEquals(200, handler.getProgress());
        handler.dismissProcessBarDialog();
        settle();
        assertEquals(false, handler.isShowing());
    }

    @Test
    public void onlineTimesThirdStartKeepsTheGivenDurationAndWrapsPastMidnight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SweetOnlineTimes[] got = new SweetOnlineTimes[1];
        // A duration of 30 minutes places the third start 30 minutes before the first one.
        SweetOnlineTimesDialog dialog = new SweetOnlineTimesDialog(activity)
                .setThirdOnlineTimeDuration(30)
                .setSpinnerValues(new String[]{"Listen"})
                .setClickListener(new SweetOnlineTimesDialog.OnYesNoClickListener() {
                    @Override
                    public void onClick(SweetOnlineTimesDialog dialog, int which, SweetOnlineTimes times) {
                        got[0] = times;
                    }
                });
        dialog.show();
        pickTime(dialog.findViewById(R.id.tv_online_time_time_one_from_date_picker), 0, 10);
        // 00:10 is 10 minutes, and 10 - 30 + 1440 = 1420, so the result wraps back into the
        // previous day.
        dialog.findViewById(R.id.confirm_button).performClick();
        // 00:10 less 30 minutes is 23:40
        assertEquals(1420, got[0].getStartTimeThree());
    }

    @Test
    public void nightTimeFieldShowsWhatConfirmReports() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] got = new int[1];
        SweetNightMeasurementTimeDialog dialog = new SweetNightMeasurementTimeDialog(activity)
                .setClickListener(new SweetNightMeasurementTimeDialog.OnYesNoClickListener() {
                    @Override
                    public void onClick(SweetNightMeasurementTimeDialog dialog, int which, int value, boolean state) {
                        got[0] = value;
                    }
                });
        dialog.show();
        EditText time = dialog.findViewById(R.id.et_online_time_time_at);
        // 07:30 is a nonzero time, so the field shows text.
        pickTime(dialog.findViewById(R.id.tv_online_time_time_at_date_picker), 7, 30);
        assertFalse(time.getText().toString().isEmpty());
        // 00:00 is 0, no time
        pickTime(dialog.findViewById(R.id.tv_online_time_time_at_date_picker), 0, 0);
        assertEquals("", time.getText().toString());
        dialog.findViewById(R.id.confirm_button).performClick();
        // The empty field and the value 0 reported on confirm agree.
        assertEquals(0, got[0]);
    }

    /** Opens the time picker behind this view and sets the time there. */
    private static void pickTime(View pickerLink, int hour, int minute) {
        // Takes the link view itself instead of a dialog and id, and does not check whether the
        // dialog is showing.
        pickerLink.performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void settle() {
        // Same fake-clock advance as in ArtProgressDialogExample: every main-looper task due
        // within one second runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
