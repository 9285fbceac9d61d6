/*
 * Stores three measurements, then exports chosen rows through ExportMeasurementActivity in each of
 * its three modes and checks the files that land in the picked folder. The export helper opens the
 * screen in a mode, waits for the list to load, ticks the given rows, sends, answers the folder
 * picker with a tree from TreeDocuments.install() and waits for the success dialog. Because each
 * call installs a new tree, files() afterwards lists only that export's output. After the first
 * export the test also checks which rows show as saved and that no row stays ticked.
 */
package de.zalderen.drulo.view.activity;

import static de.zalderen.drulo.view.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.db.DruloMeasurementPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Import/Export → SD card → Excel (70), PDF (60) or both (50) writes the files of the
 * chosen measurements into the picked folder and marks their rows as saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportMeasurementActivityTest {

    @Test
    public void writesTheFilesOfTheChosenMeasurements() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Two devices and three places; the list order makes Schacht row 0, Hydrant 2 row 1 and
        // Hydrant 1 row 2.
        StoredMeasurements.ramp(resolver, "DRULO 4711", "Hydrant 1", 30, true);
        StoredMeasurements.ramp(resolver, "DRULO 4711", "Hydrant 2", 20, false);
        StoredMeasurements.ramp(resolver, "DRULO 0815", "Schacht", 10, false);

        // Excel: rows 0 and 1 (newest first: Schacht, Hydrant 2)
        ExportMeasurementActivity excel = export(ExportMeasurementActivity.EXPORT_MODE_SDCARD_EXCEL, 0, 1);
        // Names are device and place with spaces turned into underscores, for example "DRULO 0815"
        // and "Schacht" give DRULO_0815_Schacht.xlsx; files() sorts them, so the writing order
        // does not matter.
        assertEquals(Arrays.asList("DRULO_0815_Schacht.xlsx", "DRULO_4711_Hydrant_2.xlsx"), files());
        ListView list = excel.findViewById(R.id.lv_saved_measurements);
        // Only the exported rows 0 and 1 get a server saving time above zero and a visible state
        // icon; row 2 gets neither, and every check box is cleared.
        for (int row = 0; row < 3; row++) {
            DruloMeasurementPreview preview = (DruloMeasurementPreview) list.getAdapter().getItem(row);
            boolean saved = row < 2;
            assertEquals(saved, preview.getServerSavingTime() > 0);
            assertFalse(preview.isChecked());
            // getView renders the row anew from the adapter data, so the icon reflects the state
            // as it is after the export.
            View icon = list.getAdapter().getView(row, null, list).findViewById(R.id.iv_list_view_item_drulo_measurement_preview_state);
            assertEquals(saved ? View.VISIBLE : View.INVISIBLE, icon.getVisibility());
        }

        // Row 2, Hydrant 1, is written only as PDF, so the new folder holds exactly one file.
        export(ExportMeasurementActivity.EXPORT_MODE_SDCARD_PDF, 2);
        assertEquals(Arrays.asList("DRULO_4711_Hydrant_1.pdf"), files());

        // The combined mode writes both extensions for the one chosen row.
        export(ExportMeasurementActivity.EXPORT_MODE_SDCARD_EXCEL_AND_PDF, 1);
        assertEquals(Arrays.asList("DRULO_4711_Hydrant_2.pdf", "DRULO_4711_Hydrant_2.xlsx"), files());
    }

    /** Opens the screen in a mode, ticks the rows, sends them to a freshly picked folder. */
    private static ExportMeasurementActivity export(int mode, int... rows) throws Exception {
        // A new tree for each call keeps the files of earlier exports out of files().
        Uri tree = TreeDocuments.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportMeasurementActivity.class)
                .putExtra(ExportMeasurementActivity.INTENT_ADDON_EXPORT_MODE, mode);
        final ExportMeasurementActivity activity = Robolectric.buildActivity(ExportMeasurementActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.lv_saved_measurements);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading counts as finished once the list has no footer and shows all three
                // stored rows.
                return list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 3;
            }
        });
        for (int row : rows) {
            // Clicking a row's rendered view ticks that measurement; rows are ticked in the order
            // given.
            list.getAdapter().getView(row, null, list).performClick();
        }
        activity.findViewById(R.id.iv_list_view_send).performClick();
        // Sending opens the system folder picker, which the test answers directly with RESULT_OK
        // and the tree URI.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        final String saved = activity.getString(R.string.data_would_saved);
        // The files are written in the background; the dialog showing data_would_saved marks the
        // end of writing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest.isShowing() && saved.equals(String.valueOf(shadowOf(latest).getMessage()));
            }
        });
        // Dismissed so that the next export's wait cannot match this dialog while it is still
        // showing.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        for (String name : files()) {
            // More than 1000 bytes per file, with the file name as the failure message.
            assertTrue(name, new File(TreeDocuments.folder, name).length() > 1000);
        }
        return activity;
    }

    private static java.util.List<String> files() {
        String[] names = TreeDocuments.folder.list();
        // File.list gives no fixed order, so the names are sorted before comparison.
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
