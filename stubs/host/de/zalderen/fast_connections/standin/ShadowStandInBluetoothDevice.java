package de.zalderen.fast_connections.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the RFCOMM link of a paired device of the fast_connections families (here the
 * HS logger): a Robolectric shadow of BluetoothDevice (register with
 * {@code @Config(shadows = ShadowStandInBluetoothDevice.class)}) whose
 * createRfcommSocketToServiceRecord returns a fresh socket whose streams a stand-in device serves
 * on its own thread. Addresses without a stand-in get a socket nobody answers.
 */
@Implements(BluetoothDevice.class)
public class ShadowStandInBluetoothDevice extends ShadowBluetoothDevice {

    private static final Map<String, HsLoggerStandIn> devices = new HashMap<>();

    @RealObject
    private BluetoothDevice realDevice;

    public static synchronized void register(String address, HsLoggerStandIn device) {
        devices.put(address, device);
    }

    public static synchronized void clear() {
        for (HsLoggerStandIn device : devices.values()) {
            device.stop();
        }
        devices.clear();
    }

    private static synchronized HsLoggerStandIn lookup(String address) {
        return devices.get(address);
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        HsLoggerStandIn device = lookup(realDevice.getAddress());
        if (device != null) {
            ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
            device.serve(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
        }
        return socket;
    }
}
