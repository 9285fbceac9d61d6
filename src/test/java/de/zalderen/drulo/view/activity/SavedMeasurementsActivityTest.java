/*
 * Fills the database with 17 measurements through StoredMeasurements.ramp and opens
 * SavedMeasurementsActivity. It calls the screen's scroll listener and context menu handler
 * directly instead of sending touch events. waitForRows, row and menuItem read the list adapter,
 * whose items are DruloMeasurementPreview objects. A page counts as loaded only once the footer is
 * gone, and the footer is left out of row counts. Rename and delete pass through their dialogs and
 * are checked against DbTransactionManager. A final tap checks that the chart intent carries the
 * renamed row's database id.
 */
package de.zalderen.drulo.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.db.DbTransactionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * The saved measurements page in 15 at a time, a rename and a delete reach the database,
 * and a tap opens the chart of the tapped measurement.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedMeasurementsActivityTest {

    @Test
    public void pagesRenamesDeletesAndOpensTheChart() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Names run M1 to M17, each with 5 values.
        for (int i = 1; i <= 17; i++) {
            StoredMeasurements.ramp(resolver, "DRULO 4711", "M" + i, 5, false);
        }
        ActivityController<SavedMeasurementsActivity> controller = Robolectric.buildActivity(SavedMeasurementsActivity.class).setup();
        final SavedMeasurementsActivity activity = controller.get();
        final ListView list = activity.findViewById(R.id.lv_saved_measurements);
        // The first page holds 15 of the 17 measurements.
        waitForRows(list, 15);
        // newest first
        assertEquals("M17", row(list, 0));

        // scrolling to the end and stopping loads the next page
        activity.onScroll(list, 5, 10, 15);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(list, 17);
        // The second page adds M2 and M1, so the oldest ends up at position 16.
        assertEquals("M1", row(list, 16));

        // rename the first row
        activity.onContextItemSelected(menuItem(4, list, 0));
        AlertDialog renameDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a FrameLayout whose first child is the name field, prefilled with
        // the current name.
        EditText input = (EditText) ((FrameLayout) shadowOf(renameDialog).getView()).getChildAt(0);
        assertEquals("M17", input.getText().toString());
        input.setText("Pool Nord");
        renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String renamedId = ((de.zalderen.drulo.model.db.DruloMeasurementPreview) list.getAdapter().getItem(0)).getDatabaseId();
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Pool Nord".equals(row(list, 0));
            }
        });
        // The new name has reached the database, not just the row.
        assertEquals("Pool Nord", DbTransactionManager.getInstance().loadDruloMeasurement(resolver, renamedId).getMeasurementName());

        // an empty name is refused with its message
        activity.onContextItemSelected(menuItem(4, list, 1));
        renameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) shadowOf(renameDialog).getView()).getChildAt(0)).setText("  ");
        renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceScreens.nextMessage(renameDialog);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button opens a detail message that must end with the empty-name text.
        refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(DeviceScreens.nextMessage(refused).endsWith(activity.getString(R.string.message_empty_file_name_exception)));
        // Dismissed so the next dialog lookup starts clean.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // delete the second row (M16) after the confirmation
        final String deletedId = ((de.zalderen.drulo.model.db.DruloMeasurementPreview) list.getAdapter().getItem(1)).getDatabaseId();
        activity.onContextItemSelected(menuItem(3, list, 1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the delete, 15 rows are shown and M15 has moved up to position 1.
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 15 && "M15".equals(row(list, 1));
            }
        });
        // -1 means the measurement is no longer in the database.
        assertEquals(-1, DbTransactionManager.getInstance().isDruloMeasurementInDB(resolver, deletedId));

        // a tap opens the chart of that measurement
        list.performItemClick(null, 0, 0);
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasurementChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(renamedId, chart.getStringExtra(MeasurementChartActivity.INTENT_ADDON_LOGGER_MEASUREMENT_ID));
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The footer count must be 0 as well, so a page still loading does not pass.
                return list.getAdapter().getCount() - list.getFooterViewsCount() == rows && list.getFooterViewsCount() == 0;
            }
        });
    }

    private static String row(ListView list, int position) {
        return ((de.zalderen.drulo.model.db.DruloMeasurementPreview) list.getAdapter().getItem(position)).getMeasurementName();
    }

    /**
     * onContextItemSelected reads the row from getMenuInfo, so this item returns an
     * AdapterContextMenuInfo with both position and id set to position.
     */
    private static RoboMenuItem menuItem(int id, final ListView list, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, position, position);
            }
        };
    }
}
