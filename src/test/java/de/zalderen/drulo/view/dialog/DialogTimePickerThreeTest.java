/*
 * Robolectric test of DialogTimePickerThree on a plain Activity: the dialog gets a listener that
 * copies the reported hour, minute and second into an array, and is then shown, changed through
 * its hour picker and confirmed.
 */
package de.zalderen.drulo.view.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.zalderen.drulo.R;

/**
 * The interval picker of the ZKM editor: hours 0-17 only, a start value out of range stays 0,
 * the title follows the pickers and accept reports the picked time.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTimePickerThreeTest {

    @Test
    public void reportsThePickedIntervalAndIgnoresHoursOutOfRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] reported = new int[3];
        DialogTimePickerThree dialog = new DialogTimePickerThree(activity, new DialogTimePickerThree.OnTimeSetListener() {
            @Override
            public void onTimeSet(DialogTimePickerThree timerpicker, int hour, int minute, int seconds) {
                reported[0] = hour;
                reported[1] = minute;
                reported[2] = seconds;
            }
        }, 20, 7, 9);
        dialog.show();
        // The start hour 20 lies above the maximum of 17, so the title shows 00 while minutes and
        // seconds keep 7 and 9.
        assertEquals("00:07:09", shadowOf(dialog).getTitle().toString());

        NumberPicker hours = dialog.findViewById(R.id.dialog_timepicker_hour);
        assertEquals(17, hours.getMaxValue());
        // onValueChange is called directly, as the picker would call it, to move the hours from 0
        // to 17.
        dialog.onValueChange(hours, 0, 17);
        assertEquals("17:07:09", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's posted handling reach the listener before the array is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{17, 7, 9}, reported);
    }
}
