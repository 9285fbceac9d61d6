package de.zalderen.drulo.view.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * Drives the device screens under Robolectric: the main looper is paused, device replies arrive
 * on the link's reader thread and AsyncTasks run on real background threads, so a test idles the
 * main looper until what it waits for has happened.
 */
final class DeviceScreens {

    private DeviceScreens() {
    }

    /**
     * Idles the main looper until the condition holds (at most 20 s).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Clicks the paired device of this name in the screen's device list and waits until the
     * screen has the device's system info (the second headline shows the device name).
     */
    static void connect(final AbstractBluetoothActivity activity, int devicesListId, int secondHeadlineId, final String deviceName) throws Exception {
        ListView devices = activity.findViewById(devicesListId);
        int position = 0;
        while (!deviceName.equals(((BluetoothDevice) devices.getAdapter().getItem(position)).getName())) {
            position++;
        }
        devices.performItemClick(null, position, position);
        final TextView secondHeadline = activity.findViewById(secondHeadlineId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deviceName.equals(secondHeadline.getText().toString());
            }
        });
    }

    /**
     * Waits until a new dialog with a message is shown after the given one and returns its text.
     */
    static String nextMessage(final AlertDialog before) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest != before && latest.isShowing() && shadowOf(latest).getMessage() != null
                        && !(latest instanceof android.app.ProgressDialog);
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Long-presses the row at this position, as a user does, and picks the entry with this item id
     * from the context menu that the screen builds for it.
     */
    static void longPress(ListView list, int position, int itemId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(list.getChildAt(position).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        int entry = 0;
        while (((MenuItem) menu.getListView().getAdapter().getItem(entry)).getItemId() != itemId) {
            entry++;
        }
        shadowOf(menu).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
