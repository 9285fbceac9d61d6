package de.zalderen.drulo.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stands in for the phone's Bluetooth radio during a search: a Robolectric shadow of
 * BluetoothAdapter whose startDiscovery reports each reachable Drulo stand-in (ACTION_FOUND) and
 * then the end of the search (ACTION_DISCOVERY_FINISHED), as the radio does. A stand-in set
 * unreachable is not found. Register it beside DruloBluetoothDeviceShadow:
 * {@code @Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})}.
 */
@Implements(BluetoothAdapter.class)
public class DruloBluetoothAdapterShadow extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        super.startDiscovery();
        Context context = RuntimeEnvironment.getApplication();
        for (DruloDevice device : DruloStandIn.devices()) {
            if (device.isReachable()) {
                context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, getRemoteDevice(device.getAddress())));
            }
        }
        cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        return true;
    }
}
