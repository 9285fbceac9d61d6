package de.zalderen.fast_connections.view.event;

/**
 * Gets the text entered in an input dialog when the user accepts it.
 */
public interface OnDialogInputEventListener {

    void onInputEvent(String input);
}
