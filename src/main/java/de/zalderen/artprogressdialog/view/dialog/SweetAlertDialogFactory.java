/*
 * Builds SweetAlertDialog instances for the four visual types and shows each one at once: plain OK
 * dialogs, OK dialogs with a callback, yes/no dialogs, and dialogs whose second button opens a
 * detail dialog. Every public show method picks a type constant and delegates to one of four
 * private builders. The yes/no and detail builders start from the listener-free OK builder and
 * then add a cancel button and its behavior. Each wrapped click handler first cancels the clicked
 * dialog and only then calls the caller's code, so callbacks run after the dialog has been asked
 * to close.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Being abstract, it cannot be instantiated; every member is static, so callers use it only
 * through the class name.
 */
public abstract class SweetAlertDialogFactory {
    // Dialog types used below: 0 normal, 1 error, 2 success, 3 warning

    // OK Dialog
    private static SweetAlertDialog createOKDialog(int type, @NonNull Context context, @NonNull String title,
                                                   @NonNull String contentText, @NonNull String confirmText, @NonNull final SweetAlertDialog.OnSweetClickListener onConfirmClickListener) {
        // The SweetAlertDialog setters return the dialog itself, which lets the whole
        // configuration be one chained expression ending in the local variable.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, type, true)
                .setConfirmText(confirmText)
                .setTitleText(title)
                .setContentText(contentText)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Cancel comes before delegating, so the listener receives a dialog that
                        // is already closing and need not close it itself.
                        sweetAlertDialog.cancel();
                        onConfirmClickListener.onClick(sweetAlertDialog);
                    }
                });

        return sweetAlertDialog;
    }

    /**
     * This overload sets no confirm listener, so pressing confirm does only what SweetAlertDialog
     * does without one. The yes/no and detail builders start from this version and attach their
     * own listeners.
     */
    private static SweetAlertDialog createOKDialog(int type, @NonNull Context context, @NonNull String title,
                                                   @NonNull String contentText, @NonNull String confirmText) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, type, true)
                .setConfirmText(confirmText)
                .setTitleText(title)
                .setContentText(contentText);
        return sweetAlertDialog;
    }

    /**
     * The cancel button doubles as a details button: it closes this dialog and opens a second one
     * showing detailTitelText and detailText, whose confirm button reuses okButtonText. The
     * parameters are final because the anonymous listener captures them.
     */
    private static SweetAlertDialog createDetailDialog(int type, @NonNull final Context context, @NonNull String title,
                                                       @NonNull String contentText, @NonNull final String detailTitelText, @NonNull final String detailText,
                                                       @NonNull final String okButtonText, @NonNull String cancelText) {
        return createOKDialog(type, context, title, contentText, okButtonText)
                .setCancelText(cancelText)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        // This dialog is built without a type argument, so it does not inherit the
                        // outer dialog's type; it gets no cancel text and no listener of its own.
                        SweetAlertDialog errorDetailDialog = new SweetAlertDialog(context, true)
                                .setTitleText(detailTitelText)
                                .setContentText(detailText)
                                .setConfirmText(okButtonText);

                        errorDetailDialog.show();
                    }
                });
    }

    /**
     * Both buttons report to one listener with a which code: cancel sends BUTTON_NEGATIVE (-2) and
     * confirm sends BUTTON_POSITIVE (-1). The confirm listener is attached here rather than
     * through the listener overload of createOKDialog, so each button has exactly one wrapper.
     */
    private static SweetAlertDialog createYesNoDialog(int type, @NonNull Context context, @NonNull String title,
                                                      @NonNull String contentText, @NonNull String confirmText, @NonNull String cancelText,
                                                      @NonNull final OnYesNoClickListener yesNoClickListener) {
        return createOKDialog(type, context, title, contentText, confirmText).setCancelText(cancelText)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        yesNoClickListener.onClick(sweetAlertDialog, OnYesNoClickListener.BUTTON_NEGATIVE);
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        yesNoClickListener.onClick(sweetAlertDialog, OnYesNoClickListener.BUTTON_POSITIVE);
                    }
                });
    }

    /**
     * The show methods below differ only in the type constant and in whether a confirm listener is
     * passed. Each builds a new dialog per call, shows it and returns nothing, so a caller keeps
     * no reference with which to dismiss it later.
     */
    public static void showOkDialog(
            @NonNull Context context, @NonNull String title, @NonNull String contentText, @NonNull String confirmText) {
        createOKDialog(SweetAlertDialog.NORMAL_TYPE, context, title, contentText, confirmText).show();
    }

    /**
     * On confirm the dialog is cancelled first, then listener is called with it.
     */
    public static void showOkDialog(
            @NonNull Context context, @NonNull String title, @NonNull String contentText, @NonNull String confirmText, @NonNull SweetAlertDialog.OnSweetClickListener listener) {
        createOKDialog(SweetAlertDialog.NORMAL_TYPE, context, title, contentText, confirmText, listener).show();
    }

    public static void showWarningDialog(@NonNull Context context, @NonNull String title, @NonNull String contentText, @NonNull String confirmText) {
        createOKDialog(SweetAlertDialog.WARNING_TYPE, context, title, contentText, confirmText).show();
    }

    public static void showWarningDialog(@NonNull Context context, @NonNull String title, @NonNull String contentText, @NonNull String confirmText, @NonNull SweetAlertDialog.OnSweetClickListener listener) {
        createOKDialog(SweetAlertDialog.WARNING_TYPE, context, title, contentText, confirmText, listener).show();
    }

    public static void showErrorDialog(@NonNull Context context, @NonNull String title, @NonNull String contentText, @NonNull String confirmText) {
        createOKDialog(SweetAlertDialog.ERROR_TYPE, context, title, contentText, confirmText).show();
    }

    public static void showErrorDialog(@NonNull Context context, @NonNull String title, @NonNull String contentText, @NonNull String confirmText, @NonNull SweetAlertDialog.OnSweetClickListener listener) {
        createOKDialog(SweetAlertDialog.ERROR_TYPE, context, title, contentText, confirmText, listener).show();
    }

    public static void showSuccessDialog(@NonNull Context context, @NonNull String title, @NonNull String contentText, @NonNull String confirmText) {
        createOKDialog(SweetAlertDialog.SUCCESS_TYPE, context, title, contentText, confirmText).show();
    }

    public static void showSuccessDialog(@NonNull Context context, @NonNull String title, @NonNull String contentText, @NonNull String confirmText, @NonNull SweetAlertDialog.OnSweetClickListener listener) {
        createOKDialog(SweetAlertDialog.SUCCESS_TYPE, context, title, contentText, confirmText, listener).show();
    }

    /**
     * Error-typed dialog whose cancel button, labelled cancelText, replaces it with a plain dialog
     * showing detailTitel and detailText.
     */
    public static void showErrorDetailDialog(@NonNull Context context, @NonNull String title,
                                             @NonNull String contentText, @NonNull String detailTitel, @NonNull String detailText, @NonNull String okButtonText, @NonNull String cancelText) {
        createDetailDialog(SweetAlertDialog.ERROR_TYPE, context, title, contentText, detailTitel, detailText, okButtonText, cancelText).show();
    }

    public static void showWarningDetailDialog(@NonNull Context context, @NonNull String title,
                                               @NonNull String contentText, @NonNull String detailTitel, @NonNull String detailText, @NonNull String okButtonText, @NonNull String cancelText) {
        createDetailDialog(SweetAlertDialog.WARNING_TYPE, context, title, contentText, detailTitel, detailText, okButtonText, cancelText).show();
    }

    /**
     * In the yes/no variants, onClickListener gets BUTTON_POSITIVE or BUTTON_NEGATIVE only after
     * the dialog has been cancelled.
     */
    public static void showErrorYesNoDialog(@NonNull Context context, @NonNull String title, @NonNull String contentText,
                                            @NonNull String confirmText, @NonNull String cancelText, @NonNull OnYesNoClickListener onClickListener) {
        createYesNoDialog(SweetAlertDialog.ERROR_TYPE, context, title, contentText, confirmText, cancelText, onClickListener).show();
    }

    public static void showWarningYesNoDialog(@NonNull Context context, @NonNull String title, @NonNull String contentText,
                                              @NonNull String confirmText, @NonNull String cancelText, @NonNull OnYesNoClickListener onClickListener) {
        createYesNoDialog(SweetAlertDialog.WARNING_TYPE, context, title, contentText, confirmText, cancelText, onClickListener).show();
    }

    public static void showSuccessYesNoDialog(@NonNull Context context, @NonNull String title, @NonNull String contentText,
                                              @NonNull String confirmText, @NonNull String cancelText, @NonNull OnYesNoClickListener onClickListener) {
        createYesNoDialog(SweetAlertDialog.SUCCESS_TYPE, context, title, contentText, confirmText, cancelText, onClickListener).show();
    }

    public static void showYesNoDialog(@NonNull Context context, @NonNull String title, @NonNull String contentText,
                                       @NonNull String confirmText, @NonNull String cancelText, @NonNull OnYesNoClickListener onClickListener) {
        createYesNoDialog(SweetAlertDialog.NORMAL_TYPE, context, title, contentText, confirmText, cancelText, onClickListener).show();
    }

    /**
     * Callback for the two-button dialogs; the which codes use the same values as Android's
     * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    public interface OnYesNoClickListener {
        int BUTTON_POSITIVE = -1;

        int BUTTON_NEGATIVE = -2;

        void onClick(SweetAlertDialog sweetAlertDialog, int which);
    }
}
