/*
 * Attaches a DayLightSavingTime value to a dialog close event, and listeners read it back through
 * the getter.
 */
package de.zalderen.fast_connections.view.event;

import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;

public class DialogDayLightTimesCloseEvent extends DialogCloseEvent {
    private DayLightSavingTime dayLightSavingTime;
    public DialogDayLightTimesCloseEvent(Object source, DayLightSavingTime dayLightSavingTime) {
        super(source);
        // The reference is stored as given, including null.
        this.dayLightSavingTime = dayLightSavingTime;
    }

    public DayLightSavingTime getDayLightSavingTime() {
        return dayLightSavingTime;
    }
}
