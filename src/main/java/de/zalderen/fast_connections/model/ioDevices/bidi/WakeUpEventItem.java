package de.zalderen.fast_connections.model.ioDevices.bidi;

/**
 * Wake-up event of a logger (AZ command 0x7e, HS logger event): the wake-up state byte, e.g.
 * WAKE_UP_STATE_LOGGER_AWAKE of the connection classes.
 */
public class WakeUpEventItem {

    private byte wakeUpState;

    public WakeUpEventItem(byte wakeUpState) {
        this.wakeUpState = wakeUpState;
    }

    public byte getWakeUpState() {
        return wakeUpState;
    }
}
