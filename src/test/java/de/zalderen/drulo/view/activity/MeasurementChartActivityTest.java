/*
 * Opens the chart screen for one stored 40-point measurement and tests it three ways: zooming,
 * rescaling and hiding curves; editing info fields and storing a GPS fix; and writing files to a
 * picked folder and handing the measurement over to the mail screen. openChart builds the screen
 * before each test and waits until a TChart sits in the placeholder, because the chart is built
 * asynchronously. The helper chart() reads that chart each time, since rescaling or changing
 * curves puts a new instance there, and load() re-reads the measurement so that assertions see
 * what was stored. menu() opens the screen's menu, picks an item by its text and returns the
 * dialog that follows; drag() zooms by simulated touch.
 */
package de.zalderen.drulo.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.steema.teechart.TChart;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.MeasurementChartZoomInfo;
import de.zalderen.drulo.model.db.DbTransactionManager;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurement;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The chart of a saved measurement, its zoom, scaling and curves, the info fields, the GPS
 * position, the files written to a picked folder and the e-mail hand-over.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementChartActivityTest {

    /**
     * Used by load() for each database read.
     */
    private ContentResolver resolver;
    /**
     * The stored measurement, whose database ID opens the screen and is expected in the mail
     * intent.
     */
    private DruloMeasurementZKM stored;
    /**
     * Replaced in the GPS test by a second screen built after location support is switched on.
     */
    private MeasurementChartActivity activity;

    @Before
    public void openChart() throws Exception {
        // Set before the screen is built so that it finds external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoredMeasurements.forgetFileProviderRoots();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // 40 points, so series indices run from 0 to 39.
        stored = StoredMeasurements.ramp(resolver, "DRULO 4711", "Pool Nord", 40, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasurementChartActivity.class)
                .putExtra(MeasurementChartActivity.INTENT_ADDON_LOGGER_MEASUREMENT_ID, stored.getMeasurementDatabaseID());
        activity = Robolectric.buildActivity(MeasurementChartActivity.class, intent).setup().get();
        // The placeholder stays empty until the chart is built, so chart() returns null until
        // then.
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart() != null;
            }
        });
    }

    @Test
    public void showsZoomsScalesAndSwitchesCurves() throws Exception {
        final TChart chart = chart();
        // Four series, of which two disappear when the temperature curve is switched off.
        assertEquals(4, chart.getSeriesCount());
        assertEquals(40, chart.getSeries(0).getCount());
        // The last pressure point is 1390 in mbar; after the switch to bar it reads 1.39, that is
        // 1390 / 1000.
        assertEquals(1390.0, chart.getSeries(0).getYValues().getValue(39), 0.0);
        assertEquals(40, chart.getSeries(2).getCount());
        assertEquals("mbar", chart.getHeader().getText());
        assertEquals("°C", chart.getSubHeader().getText());

        // a drag from left to right over the middle zooms into it
        final double fullMinimum = chart.getSeries(0).getXValues().getMinimum();
        final double fullMaximum = chart.getSeries(0).getXValues().getMaximum();
        // From 30 % to 70 % of the chart width, see drag().
        drag(chart, 0.3f, 0.7f);
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A first visible index above 0 shows that the zoom has been applied, and the
                // closed process dialog shows that the work behind it has finished.
                return chart.getSeries(0).getFirstVisible() > 0 && !activity.isProcessDialogShowing();
            }
        });
        assertTrue(chart.getAxes().getBottom().getMinimum() > fullMinimum);
        assertTrue(chart.getAxes().getBottom().getMaximum() < fullMaximum);
        // Index 39 is the last of the 40 points, so a lower last visible index means the right end
        // is cut off.
        assertTrue(chart.getSeries(0).getLastVisible() < 39);

        // scaling: bar
        AlertDialog scaling = menu(R.string.chart_context_item_scaling);
        ((RadioButton) scaling.findViewById(R.id.rb_dialog_chart_scaling_bar)).setChecked(true);
        // Accepting rebuilds the chart as a new TChart, so the wait compares instances and then
        // checks the header unit.
        scaling.findViewById(R.id.bt_dialog_chart_scaling_accept).performClick();
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart() != chart && "bar".equals(chart().getHeader().getText());
            }
        });
        assertEquals(1.39, chart().getSeries(0).getYValues().getValue(39), 1e-6);
        // The choice is stored with the measurement and read back through load().
        assertEquals(100, load().getChartScaleModePressure());

        // curves: pressure only
        AlertDialog curves = menu(R.string.chart_context_item_meassurement_curves);
        ((android.widget.CheckBox) curves.findViewById(R.id.cb_dialog_chart_measurement_curves_temperature)).setChecked(false);
        // With the temperature box unticked, the rebuilt chart has two series instead of four.
        curves.findViewById(R.id.bt_dialog_chart_measurement_curves_accept).performClick();
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart().getSeriesCount() == 2;
            }
        });
        assertTrue(!load().isShowTemperatureCurve());
    }

    @Test
    public void editsInfoFieldsAndStoresTheGpsFix() throws Exception {
        // Opens the info panel; the edits below are only checked once the customer name has
        // reached the database.
        activity.findViewById(R.id.iv_activity_view_chart_info).performClick();
        ((EditText) activity.findViewById(R.id.et_activity_view_chart_customer)).setText("Stadtwerke");
        ((EditText) activity.findViewById(R.id.et_activity_view_chart_material)).setText("PE 100");
        // After this click the test waits for the database, so the stored values are read only
        // after the edits are saved.
        activity.findViewById(R.id.rb_activity_view_chart_position).performClick();
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Stadtwerke".equals(load().getInfoCustomerName());
            }
        });
        assertEquals("PE 100", load().getInfoPipeMaterial());

        // Permission, system feature and an enabled GPS provider are all set before the second
        // screen is built.
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        LocationManager locationManager = (LocationManager) application.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the button listens only when the screen saw location support at its start
        activity = Robolectric.buildActivity(MeasurementChartActivity.class, activity.getIntent()).setup().get();
        // The new screen builds its chart asynchronously as well, so the GPS button is used only
        // after this wait.
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart() != null;
            }
        });
        // The button opens a dialog that shows incoming fixes; it is taken as the latest dialog
        // right after the click.
        activity.findViewById(R.id.bt_activity_view_chart_tag_gps).performClick();
        android.app.Dialog gps = ShadowDialog.getLatestDialog();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5163);
        // A negative longitude must be labelled west, which the assertion below checks.
        fix.setLongitude(-13.3777);
        fix.setAltitude(34.0);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Running the main looper delivers the simulated location and the dialog updates posted to
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.dialog_gps_info_west_lable),
                ((android.widget.TextView) gps.findViewById(R.id.tv_dialog_gps_info_longitude_west_east)).getText().toString());
        ((Button) gps.findViewById(R.id.bt_dialog_gps_info_accept)).performClick();
        // Accepting stores the fix; a non-null GPS time shows that the store has finished, after
        // which the coordinates are compared within 1e-9.
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return load().getGpsTime() != null;
            }
        });
        assertEquals(52.5163, load().getLatitude(), 1e-9);
        assertEquals(-13.3777, load().getLongitude(), 1e-9);
        assertEquals(34.0, load().getAltitude(), 1e-9);
    }

    @Test
    public void savesXlsxAndPdfToThePickedFolderAndHandsTheMailOver() throws Exception {
        // A new tree so that the folder holds only this test's files.
        Uri tree = TreeDocuments.install();
        AlertDialog choice = menu(R.string.button_export_sd_card);
        ListView items = choice.getListView();
        // Both entries of the two-item choice are ticked; the files checked later are one .xlsx
        // and one .pdf.
        items.performItemClick(items.getChildAt(0), 0, 0);
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertEquals(2, items.getCount());
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so that the folder picker intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(tree));
        // Named after device and place with underscores, as "DRULO 4711" and "Pool Nord" give
        // DRULO_4711_Pool_Nord.
        final File xlsx = new File(TreeDocuments.folder, "DRULO_4711_Pool_Nord.xlsx");
        final File pdf = new File(TreeDocuments.folder, "DRULO_4711_Pool_Nord.pdf");
        // Writing runs in the background; the dialog showing data_would_saved means both files are
        // complete.
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                                return latest != null && latest.isShowing()
                        && activity.getString(R.string.data_would_saved).equals(String.valueOf(shadowOf(latest).getMessage()));
            }
        });
        assertTrue(xlsx.length() > 1000);
        assertTrue(pdf.length() > 1000);
        // Dismissed so that later lookups of the latest dialog find the mail dialogs.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // zoomed in, the mail takes the clipping
        drag(chart(), 0.2f, 0.6f);
        // The mail must carry the zoom, so the test waits here until the zoom is fully in place.
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the zoom range for the exports is computed behind the process dialog
                return chart().getSeries(0).getFirstVisible() > 0 && !activity.isProcessDialogShowing();
            }
        });
        // The item's follow-up dialog is answered with its negative button, after which the mail
        // screen starts asynchronously.
        menu(R.string.button_email);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek does not consume the intent, so getNextStartedActivity below still returns
                // it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendEmailActivity.class.getName(), mail.getComponent().getClassName());
        // The subject joins device and place with " / ".
        assertEquals("DRULO 4711 / Pool Nord", mail.getStringExtra(SendEmailActivity.INTENT_ADDON_EMAIL_SUBJECT));
        assertEquals(stored.getMeasurementDatabaseID(), mail.getStringExtra(SendEmailActivity.INTENT_ADDON_LOGGER_MEASUREMENT_PREVIEW_ID));
        MeasurementChartZoomInfo zoom = mail.getParcelableExtra(SendEmailActivity.INTENT_ADDON_ZOOM_INFO);
        // The zoom info carries the clipping set by the drag, with a first index above 0.
        assertTrue(zoom.isZoomActive() && zoom.getFirstZoomIndex() > 0);
        Uri image = mail.getParcelableExtra(SendEmailActivity.INTENT_ADDON_URI_PDF_IMAGE);
        // The image URI's last segment names a file in the app's image folder, which must not be
        // empty.
        assertTrue(new File(de.zalderen.fast_connections.model.MyApplication.getImageFolder(), image.getLastPathSegment()).length() > 0);
    }

    private TChart chart() {
        LinearLayout holder = activity.findViewById(R.id.lin_layout_activity_view_chart_chart_place_holder);
        // The chart is the placeholder's first child; an empty placeholder means it is not built
        // yet.
        return holder.getChildCount() > 0 ? (TChart) holder.getChildAt(0) : null;
    }

    private DruloMeasurement load() {
        // Read anew on every call so that each assertion sees the current stored state.
        return DbTransactionManager.getInstance().loadDruloMeasurement(resolver, stored.getMeasurementDatabaseID());
    }

    /** Opens the screen's menu and picks the item with this text. */
    private AlertDialog menu(int textId) {
        // Each call opens the menu again, because picking an item closes it.
        activity.findViewById(R.id.iv_activity_view_chart_menu).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their displayed text, so a change of text or language makes the
            // lookup fail.
            if (activity.getString(textId).equals(String.valueOf(items.getItemAtPosition(i)))) {
                shadowOf(menu).clickOnItem(i);
                // After the click the follow-up dialog is the latest one and is returned to the
                // caller.
                AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
                assertNotNull(next);
                return next;
            }
        }
        // Fails the test when no item has the text.
        throw new AssertionError("no menu item " + activity.getString(textId));
    }

    /** Drags across the chart from one fraction of its width to another, over most of its height. */
    private static void drag(TChart chart, float from, float to) {
        // A chart that has never been laid out has width 0, which would map every touch to x = 0,
        // so it gets a fixed size of 960 by 600.
        if (chart.getWidth() == 0) {
            chart.measure(android.view.View.MeasureSpec.makeMeasureSpec(960, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, 960, 600);
        }
        long t = SystemClock.uptimeMillis();
        // With width 960, fractions 0.3 and 0.7 give x = 288 and x = 672.
        float w = chart.getWidth(), h = chart.getHeight();
        // Down at 10 % of the height, then move and up at 90 %, 10 ms apart: a drag down and to
        // the right.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, h * 0.1f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * to, h * 0.9f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * to, h * 0.9f, 0));
    }
}
