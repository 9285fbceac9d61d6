package de.zalderen.fast_connections.view.event;

import java.util.EventObject;

/**
 * Event sent when a dialog closes; the source is the dialog (or whoever sends the event).
 */
public class DialogCloseEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * @param source the object the event comes from, must not be null
     */
    public DialogCloseEvent(Object source) {
        super(source);
    }
}
