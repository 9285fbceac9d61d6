package de.zalderen.fast_connections.model.bluetooth;

/**
 * States of a real-time event run (e.g. event code 114, the firmware transfer to a device)
 * started or stopped by the Bluetooth dispatcher.
 */
public interface InterfaceBluetoothDispatcherStates {

    void realTimeEventStarted(int eventCode, boolean successful);

    void realTimeEventStopped(int eventCode, boolean successful);

    /**
     * @param failCode -100 start failed, -101 stop failed
     */
    void realTimeEventStartOrStopFail(int eventCode, int failCode, Exception ex);
}
