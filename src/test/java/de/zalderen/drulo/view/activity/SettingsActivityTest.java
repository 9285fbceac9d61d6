/*
 * Checks the tile grid of SettingsActivity and the program settings screen under Robolectric. The
 * first loop clicks the tiles in order and matches each started activity against the class array,
 * so the array must follow the tile order. On the program screen, the info tile must show a
 * SweetProgramInfoDialog filled from the package info. The reset tile, once confirmed, must empty
 * the measurement table; this is checked by counting rows through the content resolver before and
 * after.
 */
package de.zalderen.drulo.view.activity;

import static de.zalderen.drulo.view.activity.SettingsWatercloudActivityTest.clickTile;
import static de.zalderen.fast_connections.view.DialogImportWatercloudAccountTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import de.zalderen.artprogressdialog.view.dialog.SweetProgramInfoDialog;
import de.zalderen.drulo.R;
import de.zalderen.drulo.model.db.TableDefinitionDruloMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings grid opens its four screens; Program shows the program info and resets the
 * database after yes.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Counts rows by querying the whole table with no projection or filter, and closes the cursor
     * before returning.
     */
    private static int measurements(ContentResolver resolver, Uri table) {
        Cursor cursor = resolver.query(table, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void gridOpensScreensAndProgramResetsDatabase() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Class<?>[] screens = {SettingsProgramActivity.class, SettingsDruloActivity.class,
                DruloFirmwareUpdateActivity.class, SettingsWatercloudActivity.class};
        for (int i = 0; i < screens.length; i++) {
            clickTile(settings, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by its own click.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        Activity program = Robolectric.buildActivity(SettingsProgramActivity.class).setup().get();
        clickTile(program, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof SweetProgramInfoDialog);
        PackageInfo packageInfo = program.getPackageManager().getPackageInfo(program.getPackageName(), 0);
        assertEquals(program.getApplicationInfo().loadLabel(program.getPackageManager()).toString(), text(info, R.id.title_text));
        // The version line is versionCode, " / ", versionName.
        assertEquals(packageInfo.versionCode + " / " + packageInfo.versionName, text(info, R.id.tv_dialog_program_info_prog_version));
        assertTrue(text(info, R.id.tv_dialog_program_info_company_name).startsWith(program.getString(R.string.dialog_prog_info_company_name)));
        info.dismiss();

        final ContentResolver resolver = program.getContentResolver();
        final Uri table = new TableDefinitionDruloMeasurement().getContentURI();
        ContentValues values = new ContentValues();
        // One row with the needed columns is inserted directly so the reset has something to
        // delete.
        values.put("measurementDatabaseID", "m1");
        values.put("instanceDateTime", 1L);
        values.put("measurementName", "M 1");
        values.put("druloDeviceName", "DRULO 1");
        values.put("startTime", 1L);
        values.put("measurementType", 0);
        values.put("serverSavingTime", 0);
        resolver.insert(table, values);
        // A count of 1 first makes the 0 at the end show that the delete happened.
        assertEquals(1, measurements(resolver, table));

        clickTile(program, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work that shows the progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The reset is over once the progress dialog is no longer showing, so the row count is
        // read only then.
        runUntil(() -> !progress.isShowing());
        assertEquals(0, measurements(resolver, table));
    }
}
