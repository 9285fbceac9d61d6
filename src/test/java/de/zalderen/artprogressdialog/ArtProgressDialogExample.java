/*
 * Robolectric tests that drive the dialog library as a user would. Before each test a fresh
 * ExampleScreen activity is built. Each test shows a dialog, runs the main looper with settle so
 * animations finish, clicks views by id or sets their values directly, and records what the
 * listeners receive through hear. hear prints each text and appends it to heard, and the tests
 * compare the whole list, so both order and count matter. Native graphics mode lets saveScreenshot
 * draw real pixels for the PNG.
 */
package de.zalderen.artprogressdialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.zalderen.artprogressdialog.model.SweetOnlineTimes;
import de.zalderen.artprogressdialog.view.dialog.SweetAlertDialog;
import de.zalderen.artprogressdialog.view.dialog.SweetAlertDialogFactory;
import de.zalderen.artprogressdialog.view.dialog.SweetInfoDialog;
import de.zalderen.artprogressdialog.view.dialog.SweetInputDialog;
import de.zalderen.artprogressdialog.view.dialog.SweetNumberPickerDialog;
import de.zalderen.artprogressdialog.view.dialog.SweetOnlineTimesDialog;
import de.zalderen.artprogressdialog.view.dialog.SweetSelectionDialog;
import de.zalderen.drulo.view.activity.ProcessDialogActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Example of the dialog library: opens SweetAlertDialog in its types, the progress bar
 * dialog of ProcessDialogActivity and the info, input, selection, number picker and online times
 * dialogs, presses their buttons as a user would, prints what each listener gets and saves a
 * screenshot to target/artprogressdialog-example.png.
 * Run: mvn -B -ntp test -Dtest=ArtProgressDialogExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtProgressDialogExample {

    /**
     * A screen of the app: the dialogs need an activity, and ProcessDialogActivity brings the
     * progress bar dialog.
     */
    public static class ExampleScreen extends ProcessDialogActivity {
        /**
         * Thin wrappers the tests call to open and close the progress bar dialog;
         * incrementProcessBarDialog is called on the screen directly.
         */
        void startBar(int max) {
            startProcessBarDialog(max);
        }

        void stopBar() {
            stopProcessBarDialog();
        }
    }

    /**
     * Rebuilt for every test by openScreen.
     */
    private ExampleScreen screen;
    /**
     * Listener texts in the order they arrived; JUnit creates a new test instance per method, so
     * the list starts empty in each test.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void openScreen() {
        // setup takes the activity through create, start and resume, so it has a window that
        // dialogs can attach to.
        screen = Robolectric.buildActivity(ExampleScreen.class).setup().get();
    }

    @Test
    public void alertDialogInItsTypes() throws IOException {
        // names is indexed by the type constant itself, so the loop's types must map to positions
        // 0 to 3.
        String[] names = {"normal", "error", "success", "warning"};
        for (int type = SweetAlertDialog.NORMAL_TYPE; type <= SweetAlertDialog.WARNING_TYPE; type++) {
            final String name = names[type];
            SweetAlertDialog dialog = new SweetAlertDialog(screen, type, true)
                    .setTitleText("Measurement saved")
                    .setContentText("This is the " + name + " dialog.")
                    .setConfirmText("OK")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            hear(name + ": confirmed");
                            // The listener closes the dialog itself; the assertFalse after the
                            // click checks that.
                            sweetAlertDialog.cancel();
                        }
                    });
            dialog.show();
            settle();
            // Only the success dialog is captured, and only after settle, so the opening animation
            // has finished.
            if (type == SweetAlertDialog.SUCCESS_TYPE) {
                System.out.println("screenshot: " + saveScreenshot(dialog, "artprogressdialog-example.png"));
            }
            click(dialog, R.id.confirm_button);
            assertFalse(dialog.isShowing());
        }

        // The factory does not return the dialog, so ShadowDialog.getLatestDialog fetches it
        // afterwards.
        SweetAlertDialogFactory.showWarningYesNoDialog(screen, "Erase device", "Delete all measurements?", "Yes", "No",
                new SweetAlertDialogFactory.OnYesNoClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog, int which) {
                        hear("yes/no: " + (which == BUTTON_POSITIVE ? "yes" : "no"));
                    }
                });
        settle();
        // The cancel button arrives with a which other than BUTTON_POSITIVE, so the listener
        // records "no".
        click(ShadowDialog.getLatestDialog(), R.id.cancel_button);

        assertEquals(Arrays.asList("normal: confirmed", "error: confirmed", "success: confirmed",
                "warning: confirmed", "yes/no: no"), heard);
    }

    @Test
    public void progressBarDialogOfAScreen() {
        // A maximum of 200; the two increments below add up to 80 of it.
        screen.startBar(200);
        settle();
        SweetAlertDialog bar = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        screen.incrementProcessBarDialog(50);
        screen.incrementProcessBarDialog(30);
        settle();
        ProgressBar progressBar = (ProgressBar) bar.findViewById(R.id.pb_alert_progress);
        // Records both the helper's fraction and the widget's own progress and max, which count on
        // different scales.
        hear("progress: " + bar.getProgressHelper().getProgress() + " of the bar (" + progressBar.getProgress() + "/" + progressBar.getMax() + ")");
        screen.stopBar();
        settle();

        // 80 / 200 = 0.4 in the helper. The widget reports 400 for the same state, so it does not
        // count in units of the 200 passed to startBar.
        assertEquals(0.4f, bar.getProgressHelper().getProgress(), 1e-6f);
        assertEquals(400, progressBar.getProgress());
        assertFalse(bar.isShowing());
    }

    @Test
    public void infoDialog() {
        // Only rows one and two get texts; row three is left empty so the visibility check below
        // can be made.
        SweetInfoDialog info = new SweetInfoDialog(screen)
                .setTitleText("Device")
                .setOneLableTextView("Serial number").setOneValueTextView("4711")
                .setTwoLableTextView("Firmware").setTwoValueTextView("1.07")
                .setClickListener(new SweetInfoDialog.OnClickListener() {
                    @Override
                    public void onClick(SweetInfoDialog sweetAlertDialog) {
                        hear("info: closed");
                    }
                });
        info.show();
        settle();
        // rows without a text are hidden
        assertEquals(View.GONE, info.findViewById(R.id.tv_dialog_info_three).getVisibility());
        // The listener fires on confirm, and the dialog is closed afterwards.
        click(info, R.id.confirm_button);

        assertEquals(Arrays.asList("info: closed"), heard);
        assertFalse(info.isShowing());
    }

    @Test
    public void inputWithAnEmptyEntryRefused() {
        // The empty entry comes first, then six digits, of which the expected "1234" keeps the
        // first four.
        openInput("");
        openInput("123456");

        // the empty entry is refused and asked for again; the field takes at most 4 digits
        assertEquals(Arrays.asList("input: refused, empty entry", "input: 1234"), heard);
    }

    /**
     * Each call builds a new dialog; confirm closes it even when the entry is refused, which is
     * why a second call asks again.
     */
    private void openInput(String typed) {
        SweetInputDialog input = new SweetInputDialog(screen, SweetInputDialog.VIEW_MODE_NUMBER)
                .setTitleText("Measurement interval")
                .setPrefixLabelText("every")
                .setSuffixLabelText("s")
                .setInputLength(4)
                .setClickListener(new SweetInputDialog.OnYesNoClickListener() {
                    @Override
                    public void onClick(SweetInputDialog dialog, int button, String inputText, boolean isOptionChecked) {
                        // The refusal is decided here by the listener, not by the dialog: an empty
                        // or null text on the positive button is rejected.
                        if (button == BUTTON_POSITIVE && (inputText == null || inputText.isEmpty())) {
                            hear("input: refused, empty entry");
                        } else {
                            hear("input: " + inputText);
                        }
                    }
                });
        input.show();
        settle();
        ((EditText) input.findViewById(R.id.et_input_text)).setText(typed);
        click(input, R.id.confirm_button);
        assertFalse(input.isShowing());
    }

    @Test
    public void selectionDialog() {
        // After inverting, the expected [1, 2] shows that only item 0 was selected before; that is
        // the initial selection the second argument of setSelectableItems produces.
        SweetSelectionDialog selection = new SweetSelectionDialog(screen, SweetSelectionDialog.MULTI_SELECTION_TYPE)
                .setTitleText("Export")
                .setSelectableItems(new CharSequence[]{"Pressure", "Temperature", "Battery"}, 0)
                .setClickListener(new SweetSelectionDialog.OnYesNoClickListener() {
                    @Override
                    public void onClick(SweetSelectionDialog dialog, int which) {
                        hear("selection: " + Arrays.toString(dialog.getSelectedIndexes()));
                    }
                });
        selection.show();
        settle();
        click(selection, R.id.tv_invert_selection);
        click(selection, R.id.confirm_button);

        assertEquals(Arrays.asList("selection: [1, 2]"), heard);
    }

    @Test
    public void numberPickerDialog() {
        // Range 1 to 16, starting at 6. The test then sets the widget to 10, and the listener gets
        // the widget's value at confirm.
        SweetNumberPickerDialog picker = new SweetNumberPickerDialog(screen)
                .setTitleText("Alarm limit")
                .setSuffixLabelText("bar")
                .setNumberPickerMinValue(1)
                .setNumberPickerMaxValue(16)
                .setNumberPickerSelectedValue(6)
                .setClickListener(new SweetNumberPickerDialog.OnYesNoClickListener() {
                    @Override
                    public void onClick(SweetNumberPickerDialog dialog, int which, int value) {
                        hear("number: " + value);
                    }
                });
        picker.show();
        settle();
        ((NumberPicker) picker.findViewById(R.id.nt_number_picker)).setValue(10);
        click(picker, R.id.confirm_button);

        assertEquals(Arrays.asList("number: 10"), heard);
    }

    @Test
    public void onlineTimesDialog() {
        // A one-element array lets the anonymous listener hand its argument to the assertions
        // below.
        final SweetOnlineTimes[] got = new SweetOnlineTimes[1];
        SweetOnlineTimesDialog onlineTimes = new SweetOnlineTimesDialog(screen)
                .setTitleText("Online times")
                .setSpinnerValues(new String[]{"Listen", "Send"})
                .setClickListener(new SweetOnlineTimesDialog.OnYesNoClickListener() {
                    @Override
                    public void onClick(SweetOnlineTimesDialog dialog, int which, SweetOnlineTimes times) {
                        got[0] = times;
                        hear("online times: " + times);
                    }
                });
        onlineTimes.show();
        settle();
        // 16:40 is 1000 minutes and 10:00 is 600. Because the start comes after the end, the
        // dialog reports them swapped, and the third start is 600 - 20 = 580. The second start is
        // never picked, so it stays UNSET.
        pickTime(onlineTimes, R.id.tv_online_time_time_one_from_date_picker, 16, 40);
        pickTime(onlineTimes, R.id.tv_online_time_time_one_to_date_picker, 10, 0);
        click(onlineTimes, R.id.confirm_button);

        // start after end is swapped; the third start ends 20 minutes before the earliest start
        assertEquals(600, got[0].getStartTimeOne());
        assertEquals(1000, got[0].getEndTimeOne());
        assertEquals(580, got[0].getStartTimeThree());
        assertEquals(SweetOnlineTimes.UNSET, got[0].getStartTimeTwo());
    }

    /**
     * Opens the time picker behind the given field and sets the time there.
     */
    private static void pickTime(Dialog dialog, int pickerLinkId, int hour, int minute) {
        // The click opens a TimePickerDialog, which is then the latest dialog shown.
        click(dialog, pickerLinkId);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set and then confirmed with the positive button, as a user would do it.
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Printed indented so the texts read as nested under the test's output.
     */
    private void hear(String text) {
        System.out.println("  " + text);
        heard.add(text);
    }

    /**
     * Fails the test if the dialog has already closed, so a click never lands on a dismissed
     * dialog unnoticed.
     */
    private static void click(Dialog dialog, int viewId) {
        assertTrue(dialog.isShowing());
        dialog.findViewById(viewId).performClick();
        settle();
    }

    /**
     * Lets the opening and closing animations run to their end.
     */
    private static void settle() {
        // Advances the fake main-looper clock by a second and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static File saveScreenshot(Dialog dialog, String name) throws IOException {
        View decor = dialog.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; the gray fill makes the dialog's
        // edges visible against the background.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        decor.draw(canvas);
        // target is relative to the working directory, which is the module directory when the test
        // runs through mvn.
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
