/*
 * Builds a DeviceSelectorView inside a Robolectric activity. It checks that setSelectableItems
 * replaces the spinner's entries, that selecting a position yields the id at that position, and
 * that null empties the list.
 */
package de.zalderen.fast_connections.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import de.zalderen.fast_connections.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device id spinner of the selector shows the ids it was last given.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSelectorViewTest {

    @Test
    public void newIdsReplaceTheShownEntries() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSelectorView selector = new DeviceSelectorView(activity);
        activity.setContentView(selector);
        // Idles the main looper so that pending layout work runs before the spinner is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = selector.findViewById(R.id.sp_device_selector_view_device_id);

        selector.setSelectableItems(new int[]{7, 9});
        assertEquals(2, spinner.getCount());
        // Position 1 of {7, 9} holds id 9.
        selector.setSelectedSpinnerItem(1);
        assertEquals(9, selector.getSelectedDeviceID());
        selector.setSelectableItems(null);
        assertEquals(0, spinner.getCount());
    }
}
