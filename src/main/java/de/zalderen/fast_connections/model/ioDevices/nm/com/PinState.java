/*
 * Pairs an integer pin state code with a pin string; both are set once in the constructor, and
 * only getters expose them afterwards.
 */
package de.zalderen.fast_connections.model.ioDevices.nm.com;

import android.support.annotation.NonNull;

public class PinState {
    private int pinState;
    private String actualPin;

    public PinState(int pinState, @NonNull String actualPin) {
        this.pinState = pinState;
        this.actualPin = actualPin;
    }

    public int getPinState() {
        return pinState;
    }

    public String getActualPin() {
        return actualPin;
    }
}// END_CLASS: PinState
