package de.zalderen.drulo.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Stands in for the radio link to a Drulo pressure logger: a Robolectric shadow of
 * BluetoothDevice whose createRfcommSocketToServiceRecord opens a socket served by the
 * DruloDevice paired under the same address (see DruloStandIn). Register it on the test class:
 * {@code @Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})}.
 */
@Implements(BluetoothDevice.class)
public class DruloBluetoothDeviceShadow extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice realDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        DruloDevice device = DruloStandIn.device(realDevice.getAddress());
        if (device == null) {
            throw new IOException("No device answers at " + realDevice.getAddress());
        }
        return device.openLink(realDevice);
    }
}
