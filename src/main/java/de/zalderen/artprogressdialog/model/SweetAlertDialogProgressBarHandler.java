package de.zalderen.artprogressdialog.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import de.zalderen.artprogressdialog.view.dialog.SweetAlertDialog;

/**
 * This Handler Class is a simple way to interact with the show ProgressBarDialog.
 */
public class SweetAlertDialogProgressBarHandler extends Handler {

    /**
     * Each request type needs its own what code, since handleMessage switches on it.
     */
    private static final int WHAT_PROCESS_BAR_INC_VALUE = 100;
    private static final int WHAT_PROCESS_BAR_SHOW = 200;
    private static final int WHAT_PROCESS_BAR_DISMISS = 300;
    private static final int WHAT_PROCESS_BAR_SET_MAX = 400;
    private static final int WHAT_PROCESS_BAR_SET_NEW_TEXT = 500;
    private static final int WHAT_PROCESS_BAR_SET_NEW_TITLE = 600;
    private static final String PROCESS_BAR_INC_VALUE = "PROCESS_BAR_INC_VALUE";
    private static final String PROCESS_BAR_MAX_VALUE = "PROCESS_BAR_MAX_VALUE";
    private static final String PROCESS_BAR_NEW_TEXT = "PROCESS_BAR_NEW_TEXT";

    private Context context;
    private String dialogTitle;
    private String dialogContentText;
    private SweetAlertDialog pbDialog;
    private float progressMax;

    /**
     * Save Message to handle
     *
     * @param context     to show dialog
     * @param dialogTitle with message
     */
    public void setMessage(Context context, String dialogTitle, String message) {
        // Runs directly on the caller's thread, not through the queue; the new title and text
        // apply only when the next dialog is shown.
        if (context != null) {
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.cancel();
            }
            this.context = context;
            this.dialogTitle = dialogTitle;
            this.dialogContentText = message;
        } else {
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.cancel();
            }
            // Dropping the dialog makes isShowing false and both getters return 0.
            pbDialog = null;
        }
    }

    /**
     * This shows the processDialog
     */
    private void showDialog() {
        if (context != null) {
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.cancel();
            }
            // dialog type 5 is the progress dialog
            this.pbDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE, false);
            this.pbDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            this.pbDialog.getProgressHelper().setLinear(true);
            this.pbDialog.getProgressHelper().setInstantProgress(0);
            if (dialogTitle != null) {
                this.pbDialog.setTitleText(dialogTitle);
            }
            if (dialogContentText != null) {
                this.pbDialog.setContentText(dialogContentText);
            }
            // The user cannot close it; only a dismiss message does.
            this.pbDialog.setCancelable(false);
            this.pbDialog.show();
        }
    }

    /**
     * Shows ProgressBarDialog
     *
     * @param maxValue of the value the progressBar shows
     */
    public synchronized void showProcessBarDialog(int maxValue) {
        // Dialog work is posted as a message so it runs on this handler's looper thread, whatever
        // thread calls this.
        Message m = obtainMessage(WHAT_PROCESS_BAR_SHOW);
        Bundle b = new Bundle();
        b.putInt(PROCESS_BAR_MAX_VALUE, maxValue);
        m.setData(b);
        sendMessage(m);
    }

    /**
     * Dismiss ProgressBarDialog
     */
    public synchronized void dismissProcessBarDialog() {
        Message m = obtainMessage(WHAT_PROCESS_BAR_DISMISS);
        sendMessage(m);
    }

    /**
     * Increment to the selected percentage value of the progress bar of the dialog
     *
     * @param incValue percent of dialog bar
     */
    public synchronized void incrementProgressBy(int incValue) {
        Message m = obtainMessage(WHAT_PROCESS_BAR_INC_VALUE);
        Bundle b = new Bundle();
        b.putInt(PROCESS_BAR_INC_VALUE, incValue);
        m.setData(b);
        sendMessage(m);
    }

    /**
     * Set the maximum percentage value of the progress bar of the dialog
     *
     * @param maxValue percent of dialog bar
     */
    public synchronized void setProgressMax(int maxValue) {
        Message m = obtainMessage(WHAT_PROCESS_BAR_SET_MAX);
        Bundle b = new Bundle();
        b.putInt(PROCESS_BAR_MAX_VALUE, maxValue);
        m.setData(b);
        sendMessage(m);
    }

    /**
     * Set the new Text for the content Text in the dialog
     *
     * @param text String value of the new content
     */
    public synchronized void setContentText(String text) {
        if (text != null) {
            Message m = obtainMessage(WHAT_PROCESS_BAR_SET_NEW_TEXT);
            Bundle b = new Bundle();
            b.putString(PROCESS_BAR_NEW_TEXT, text);
            m.setData(b);
            sendMessage(m);
        }
    }

    /**
     * Set the new Text for the title in the dialog
     *
     * @param title String value of the new title
     */
    public synchronized void setTitle(String title) {
        if (title != null) {
            Message m = obtainMessage(WHAT_PROCESS_BAR_SET_NEW_TITLE);
            Bundle b = new Bundle();
            // The title travels under the content-text key; the message code alone tells the two
            // apart.
            b.putString(PROCESS_BAR_NEW_TEXT, title);
            m.setData(b);
            sendMessage(m);
        }
    }


    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {

                case WHAT_PROCESS_BAR_SHOW: {
                    // A show request while the dialog is visible is ignored, including the maximum
                    // it carries.
                    if (!isShowing()) {
                        if (msg.getData() != null && msg.getData().containsKey(PROCESS_BAR_MAX_VALUE)) {
                            int newMax = msg.getData().getInt(PROCESS_BAR_MAX_VALUE);
                            progressMax = newMax;
                            showDialog();
                        } else {
                            // Without a maximum in the bundle the bar counts 0 to 100.
                            progressMax = 100;
                            showDialog();
                        }
                    }
                    break;
                }
                case WHAT_PROCESS_BAR_INC_VALUE: {
                    if (msg.getData() != null && msg.getData().containsKey(PROCESS_BAR_INC_VALUE)) {
                        int incValue = msg.getData().getInt(PROCESS_BAR_INC_VALUE);
                        // The progress helper works in fractions of 0..1, so one unit is
                        // 1/progressMax; with max 200, an increment of 10 adds 10/200 = 0.05.
                        float percentage = 1 / progressMax;
                        float incProgress = percentage * incValue;

                        if (isShowing()) {
                            float oldValue = pbDialog.getProgressHelper().getProgress();
                            float newValue = oldValue + incProgress;
                            // Clamp at a full bar so increments past the maximum never push the
                            // fraction above 1.
                            if (newValue > 1) {
                                newValue = 1;
                            }
                            pbDialog.getProgressHelper().setInstantProgress(newValue);
                        }
                    }
                    break;
                }
                case WHAT_PROCESS_BAR_DISMISS: {
                    if (pbDialog != null && pbDialog.isShowing()) {
                        pbDialog.dismiss();
                    }
                    break;
                }
                case WHAT_PROCESS_BAR_SET_MAX: {
                    if (msg.getData() != null && msg.getData().containsKey(PROCESS_BAR_MAX_VALUE)) {
                        // A new maximum sent while no dialog is visible is dropped; the next show
                        // message sets its own maximum.
                        if (isShowing()) {
                            // Only the size of later increments changes; the bar keeps its current
                            // fraction, so 0.5 stays 0.5 and getProgress then reports half of the
                            // new maximum.
                            progressMax = (float) msg.getData().getInt(PROCESS_BAR_MAX_VALUE);
                        }
                    }
                    break;
                }
                case WHAT_PROCESS_BAR_SET_NEW_TEXT: {
                    if (msg.getData() != null && msg.getData().containsKey(PROCESS_BAR_NEW_TEXT)) {
                        if (isShowing()) {
                            String text = msg.getData().getString(PROCESS_BAR_NEW_TEXT);
                            pbDialog.setContentText(text);
                        }
                    }
                    break;
                }
                case WHAT_PROCESS_BAR_SET_NEW_TITLE: {
                    if (msg.getData() != null && msg.getData().containsKey(PROCESS_BAR_NEW_TEXT)) {
                        if (isShowing()) {
                            String text = msg.getData().getString(PROCESS_BAR_NEW_TEXT);
                            pbDialog.setTitleText(text);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Simple function to return the showing state of the ProgressBar-Dialog
     *
     * @return Boolean if the dialog is visible
     */
    public boolean isShowing() {
        // Read directly by the caller, so it can lag behind show or dismiss messages still in the
        // queue.
        return pbDialog != null && pbDialog.isShowing();
    }

    /**
     * Return the entire percentage value of the progress bar in the dialog
     *
     * @return int of percentage value
     */
    public int getProgressMax() {
        if (pbDialog != null) {
            // Still returns the last maximum after dismissal, as long as a dialog object exists.
            return (int) progressMax;
        }
        return 0;
    }

    /**
     * Return the current percentage value of the progress bar in the dialog
     *
     * @return int of percentage value
     */
    public int getProgress() {
        if (pbDialog != null) {
            // Turns the stored fraction back into units; a fraction of 0.25 with max 200 gives
            // 0.25 / (1/200) = 50.
            return (int) (pbDialog.getProgressHelper().getProgress() / (1 / this.progressMax));
        }
        return 0;
    }
}
