package de.zalderen.fast_connections.view.event;

/**
 * Gets the button that closed a dialog.
 */
public interface OnDialogActionEventListener {

    /**
     * @param button the button constant, e.g. DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE
     */
    void onDialogAction(int button);
}
