/*
 * Robolectric tests of the launcher screen, run with the Drulo Bluetooth shadows so the app starts
 * without hardware. Each test takes the running StartScreenActivity from AppStart.launch() and
 * drives it by clicks or callbacks. It then checks what was started, through the activity shadow's
 * queue of started intents and the latest AlertDialog shadow. AppStart.stop() runs after every
 * test so each launch begins fresh, and native graphics mode has Robolectric really draw views
 * rather than skip the drawing.
 */
package de.zalderen.drulo.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import de.zalderen.drulo.R;
import de.zalderen.drulo.standin.AppStart;
import de.zalderen.drulo.standin.DruloBluetoothAdapterShadow;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started from its launcher activity; the start command of the README runs start().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenActivityTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void start() throws Exception {
        Activity start = AppStart.launch().get();
        assertTrue(start instanceof StartScreenActivity);
        File png = AppStart.screenshot(start, new File("target/start-screen.png"));
        System.out.println("Start screen: " + png.getAbsolutePath());
        // isShown is true only when a tile and all its ancestors are visible and attached, so each
        // of the six tiles must really appear on screen.
        for (int id : new int[]{R.id.fram_layout_start_screen_observe_measurement, R.id.fram_layout_start_screen_read_measurement,
                R.id.fram_layout_start_screen_program_measurement, R.id.fram_layout_start_screen_saved_measurements,
                R.id.fram_layout_start_screen_import_export, R.id.fram_layout_start_screen_settings}) {
            assertTrue(start.findViewById(id).isShown());
        }
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        Activity start = AppStart.launch().get();
        // Each assertOpens call takes its intent off the started-activity queue, so every tile is
        // checked against the intent its own click produced.
        assertOpens(start, R.id.fram_layout_start_screen_observe_measurement, ObserveMeasurementActivity.class);
        assertOpens(start, R.id.fram_layout_start_screen_read_measurement, ReadMeasurementActivity.class);
        assertOpens(start, R.id.fram_layout_start_screen_program_measurement, ProgramMeasurementActivity.class);
        assertOpens(start, R.id.fram_layout_start_screen_saved_measurements, SavedMeasurementsActivity.class);
        assertOpens(start, R.id.fram_layout_start_screen_settings, SettingsActivity.class);

        // Import/Export -> SD card -> Excel and PDF: the export in mode 50
        start.findViewById(R.id.fram_layout_start_screen_import_export).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The storage menu must offer exactly two entries.
        assertEquals(2, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(1);
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        // Items 0 and 1 are both clicked in the same file-type dialog before the positive button
        // confirms, so both formats are ticked.
        shadowOf(files).clickOnItem(0);
        shadowOf(files).clickOnItem(1);
        files.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click posted, so the export intent is queued
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent export = shadowOf(start).getNextStartedActivity();
        assertEquals(ExportMeasurementActivity.class.getName(), export.getComponent().getClassName());
        // getIntExtra falls back to 0, so an intent without the mode extra fails this check
        // instead of passing.
        assertEquals(50, export.getIntExtra("INTENT_ADDON_EXPORT_MODE", 0));

        // without a network the tile only gives its hint
        ConnectivityManager connectivity = (ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the same tile shows a message dialog instead of the storage
        // menu.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start.findViewById(R.id.fram_layout_start_screen_import_export).performClick();
        assertEquals(start.getString(R.string.import_watercloud_turn_on_wifi_or_mob),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void refusedStoragePermissionOffersTheAppSettings() throws Exception {
        Activity start = AppStart.launch().get();
        // Request code 200 with both permissions denied is delivered directly, as the system would
        // after the user refuses.
        start.onRequestPermissionsResult(200, new String[]{"w", "r"},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.permission_storage), shadowOf(warning).getMessage().toString());
        // Confirming the warning must open the app details settings and finish the start screen,
        // both checked once the looper has run the click.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());
        assertTrue(start.isFinishing());
    }

    // Clicks a tile and checks that the started intent names the expected class. It then builds
    // that activity from the same intent and checks that it does not finish during setup. Pausing,
    // stopping and destroying it afterwards keeps it from lingering into later checks.
    private static void assertOpens(Activity start, int tile, Class<? extends Activity> screen) {
        View view = start.findViewById(tile);
        view.performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // the screen comes up from that intent
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen, intent).setup();
        assertFalse(opened.get().isFinishing());
        opened.pause().stop().destroy();
    }
}
