package de.zalderen.fast_connections.model.firmware;

import de.zalderen.fast_connections.model.bluetooth.InterfaceBluetoothDispatcherStates;

/**
 * Starts and stops the transfer of a firmware to a device for FirmwareFlasher, and reports the
 * transfer's start/stop states to the listeners registered here.
 */
public interface InterfaceFlashTransferEventListener {

    void addBluetoothDispatcherStatesListener(InterfaceBluetoothDispatcherStates listener);

    void startFlashTransfer(FlashTransferEventItem flashTransferEventItem);

    void stopFlashTransfer(FlashTransferEventItem flashTransferEventItem);
}
