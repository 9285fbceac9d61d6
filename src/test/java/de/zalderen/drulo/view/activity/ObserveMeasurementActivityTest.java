/*
 * Checks that ObserveMeasurementActivity draws a run's live values in its chart, refuses a device
 * running an EKM, and stays silent when it is closed during a background read. Each test pairs a
 * DruloDevice, builds the screen into the shared controller field and connects through
 * DeviceScreens.connect. It then checks the chart, the dialogs or the device's received commands.
 * tearDown uses the controller every test assigns, then resets DruloStandIn so the next test
 * starts without pairings. The third test swaps in a paused AsyncTask executor so the screen can
 * be closed while its read is still queued.
 */
package de.zalderen.drulo.view.activity;

import static de.zalderen.drulo.view.activity.DeviceScreens.connect;
import static de.zalderen.drulo.view.activity.DeviceScreens.nextMessage;
import static de.zalderen.drulo.view.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.steema.teechart.TChart;

import de.zalderen.drulo.R;
import de.zalderen.drulo.standin.DruloBluetoothAdapterShadow;
import de.zalderen.drulo.standin.DruloBluetoothDeviceShadow;
import de.zalderen.drulo.standin.DruloDevice;
import de.zalderen.drulo.standin.DruloStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

/**
 * Live values (0x28) of the running measurement go into the chart until the run ends; a
 * running EKM is refused with its message; a screen closed while the device is read stays quiet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
public class ObserveMeasurementActivityTest {

    // Assigned by each test; tearDown drives it through the rest of the lifecycle.
    private ActivityController<ObserveMeasurementActivity> controller;

    /** Stops the screen, so its real-time listener leaves the shared link. */
    @After
    public void tearDown() {
        // Runs before DruloStandIn.reset() so the screen detaches while the paired device still
        // exists.
        controller.pause().stop().destroy();
        DruloStandIn.reset();
    }

    @Test
    public void drawsTheLiveValuesUntilTheRunEnds() throws Exception {
        final DruloDevice drulo = DruloStandIn.pair("DRULO 4711", "00:11:22:33:44:55");
        // a run of 5 values: the live values carry the indexes 0 to 5, the last one ends it
        drulo.startRun(false, 10, true, 5);
        // Every live sample carries 2500, which the chart assertion below converts to psi.
        drulo.setLiveValue(2500, 60);
        // Keeps the run short in wall-clock time, while the x axis still spaces samples by the 10
        // s interval asserted below.
        drulo.setRealTimePeriodMillis(100);

        // setup() takes the activity through create, start and resume, so its views exist before
        // connect clicks the device list.
        controller = Robolectric.buildActivity(ObserveMeasurementActivity.class).setup();
        final ObserveMeasurementActivity activity = controller.get();
        connect(activity, R.id.lv_observe_measurement_bt_devices, R.id.tv_observe_measurement_second_headline, "DRULO 4711");
        final String finished = activity.getString(R.string.pc_message_measurement_finisched);
        // The chart is read only after the finished message appears, so all six samples are in
        // place.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a missing message into the text "null", which never
                // matches, so the poll just continues.
                return latest != null && finished.equals(String.valueOf(org.robolectric.Shadows.shadowOf(latest).getMessage()));
            }
        });

        LinearLayout holder = activity.findViewById(R.id.lin_layout_observe_measurement_chart_place_holder);
        // The screen puts its TChart as the first child of the placeholder layout.
        TChart chart = (TChart) holder.getChildAt(0);
        assertEquals(4, chart.getSeriesCount());
        // Indexes 0 to 5 give six points, one more than the run length of 5.
        assertEquals(6, chart.getSeries(0).getCount());
        // the test locale is en-US, so the screen draws psi
        assertEquals(de.zalderen.fast_connections.model.Utility.getPoundForcePerSquareInch(2500), chart.getSeries(0).getYValues().getValue(5), 1e-6);
        // samples one interval (10 s) apart
        assertEquals(10000.0 * 5, chart.getSeries(0).getXValues().getValue(5) - chart.getSeries(0).getXValues().getValue(0), 1e-9);
        // Series 2 keeps one entry per sample of series 0.
        assertEquals(chart.getSeries(0).getCount(), chart.getSeries(2).getCount());
        // the lines drawn from them hold every value, the last one too
        assertEquals(6, chart.getSeries(1).getCount());
        // The last point of series 1 matches the last sample exactly, so the line reaches the end
        // of the run.
        assertEquals(chart.getSeries(0).getXValues().getValue(5), chart.getSeries(1).getXValues().getValue(5), 1e-9);
        assertEquals(chart.getSeries(0).getYValues().getValue(5), chart.getSeries(1).getYValues().getValue(5), 1e-9);
        assertEquals(6, chart.getSeries(3).getCount());
        assertEquals("psi", chart.getHeader().getText());
        // The device must have received command 0x27 during this run; the EKM test asserts that it
        // never does.
        assertTrue(drulo.getReceivedCommands().contains(0x27));
    }

    @Test
    public void refusesADeviceRunningAnEkm() throws Exception {
        DruloDevice drulo = DruloStandIn.pair("DRULO 4711", "00:11:22:33:44:55");
        // A run the screen must refuse, as the EKM message checked below shows.
        drulo.startRun(true, 1, false);

        controller = Robolectric.buildActivity(ObserveMeasurementActivity.class).setup();
        final ObserveMeasurementActivity activity = controller.get();
        connect(activity, R.id.lv_observe_measurement_bt_devices, R.id.tv_observe_measurement_second_headline, "DRULO 4711");
        // The first message after connecting is not checked; the text behind its neutral button
        // is.
        nextMessage(null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button leads to a second dialog whose text must end with the EKM message.
        refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(nextMessage(refused).endsWith(activity.getString(R.string.message_exception_ekm_currently_running)));
        // No chart child is ever added, so the placeholder stays empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LinearLayout) activity.findViewById(R.id.lin_layout_observe_measurement_chart_place_holder)).getChildCount() == 0;
            }
        });
        // Refusing the device means command 0x27 is never sent.
        assertTrue(!drulo.getReceivedCommands().contains(0x27));
    }

    @Test
    public void aScreenClosedWhileTheDeviceIsReadShowsNoDialog() throws Exception {
        final DruloDevice drulo = DruloStandIn.pair("DRULO 4711", "00:11:22:33:44:55");
        // With the paused executor, AsyncTasks are only queued, so the system info read stays
        // pending until runAll.
        final PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        controller = Robolectric.buildActivity(ObserveMeasurementActivity.class).setup();
        ObserveMeasurementActivity activity = controller.get();
        ((ListView) activity.findViewById(R.id.lv_observe_measurement_bt_devices)).performItemClick(null, 0, 0);
        // connected: the system info read waits in the background
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the link is up and the read sits queued, not yet
                // run.
                return drulo.isConnected() && background.hasQueuedTasks();
            }
        });
        // The screen is finished and stopped while the read is still pending.
        activity.finish();
        controller.pause().stop();
        // May be null; it is compared by identity after the read completes.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The pending read runs only now, after the screen has stopped, and idling the main looper
        // delivers its results.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog object means the late result created no new dialog.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
