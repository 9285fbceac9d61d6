package de.zalderen.drulo.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;

import de.zalderen.artprogressdialog.model.SweetAlertDialogProgressBarHandler;
import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.Utility;

/**
 * Base activity that owns at most one spinner dialog and one progress bar dialog at a time. Both
 * are guarded by the same lock, so subclasses can start, stop and increment them from any thread.
 */
public abstract class ProcessDialogActivity extends Activity {
    /**
     * A single lock covers both dialog fields, so a check-then-act on either field cannot
     * interleave with a stop that clears it.
     */
    private final Object processDialogMutex = new Object();
    private SweetAlertDialogProgressBarHandler processBarHandler;
    private ProgressDialog processDialog;


    /**
     * Shows the process dialog with the given message. If the dialog
     * already exists but is hidden, it will be shown again.<br>
     *
     * @param processDialogMessage Message to display in the dialog
     */
    protected void startProcessDialog(String processDialogMessage) {
        synchronized (processDialogMutex) {
            if (processDialog == null) {
                // The message is fixed when the dialog is created. A later call while the dialog
                // still exists only re-shows it and keeps the old text.
                processDialog = ProgressDialog.show(
                        this,
                        Utility.getStringValue(this,R.string.pc_dialog_titel_wait),
                        processDialogMessage,
                        true);
            } else {
                if (!processDialog.isShowing()) {
                    processDialog.show();
                }
            }
        }
    }

    /**
     * Stops the process dialog if it currently is active
     */
    protected void stopProcessDialog() {
        synchronized (processDialogMutex){
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
            }
            // The reference is cleared even if the dialog was already hidden, so the next start
            // builds a new dialog with its own message.
            processDialog = null;
        }
    }

    /**
     * Will return <b>true</b> if the process dialog currently is
     * owned and active. Else false will be returned
     *
     * @return <b>true</b> if the process dialog is active
     */
    protected boolean isProcessDialogShowing() {
        synchronized (processDialogMutex) {
            return processDialog != null && processDialog.isShowing();
        }
    }



    //Process Bar Dialog

    /**
     * Shows the process bar dialog. If the dialog already exists
     * but is hidden, it will be shown again.<br>
     *
     * @param barSize Maximum value for the process bar to show
     */
    protected void startProcessBarDialog(int barSize) {
        synchronized (processDialogMutex) {
            if (processBarHandler == null) {
                processBarHandler = new SweetAlertDialogProgressBarHandler();
                processBarHandler.setMessage(
                        this,
                        Utility.getStringValue(this, R.string.pc_dialog_titel_wait),
                        Utility.getStringValue(this, R.string.pc_dialog_message_still_saving));
                processBarHandler.showProcessBarDialog(barSize);
            } else {
                if (!processBarHandler.isShowing()) {
                    // The bar size only takes effect when the dialog is created or re-shown. A
                    // call while the bar is already showing ignores the new size.
                    processBarHandler.showProcessBarDialog(barSize);
                }
            }
        }
    }

    /**
     * Stops the process bar dialog if it currently is active
     */
    protected void stopProcessBarDialog() {
        synchronized (processDialogMutex){
            if (processBarHandler != null && processBarHandler.isShowing()) {
                processBarHandler.dismissProcessBarDialog();
            }
            // Dropping the handler means the next start creates a fresh one rather than reusing
            // this instance.
            processBarHandler = null;
        }
    }

    /**
     * Can be used to increment the process bar. This method
     * will have no effect if there is currently no process
     * bar in use.
     *
     * @param increaseBy The value to increase the current bar
     */
    public void incrementProcessBarDialog(int increaseBy) {
        synchronized (processDialogMutex){
            // Increments made before a start or after a stop are dropped without error.
            if (processBarHandler != null) {
                processBarHandler.incrementProgressBy(increaseBy);
            }
        }
    }

    /**
     * Can be used to increment the process bar for failed operations.
     * Does nothing by default; subclasses may override it.
     *
     * @param increaseBy The value to increase the current bar
     */
    public void incrementProcessBarDialogFail(int increaseBy) {
    }
}
