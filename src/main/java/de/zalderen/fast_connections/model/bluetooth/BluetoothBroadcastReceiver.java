package de.zalderen.fast_connections.model.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Declared in the manifest for BluetoothDevice.ACTION_ACL_DISCONNECTED and
 * BluetoothAdapter.ACTION_STATE_CHANGED. The system creates a new receiver for each broadcast,
 * so every one hands the event on to the listeners of the single instance from getInstance().
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    private static BluetoothBroadcastReceiver instance = null;
    private final ArrayList<OnBluetoothDisconnectedListener> onBluetoothDisconnectedListeners = new ArrayList<>();

    public static synchronized BluetoothBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new BluetoothBroadcastReceiver();
        }
        return instance;
    }

    public void addOnBluetoothDisconnectedListener(OnBluetoothDisconnectedListener listener) {
        synchronized (onBluetoothDisconnectedListeners) {
            if (listener != null && !onBluetoothDisconnectedListeners.contains(listener)) {
                onBluetoothDisconnectedListeners.add(listener);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Die Verbindung ist weg, wenn das Gerät sie abbaut oder der Adapter ausgeschaltet wird.
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                || (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON) == BluetoothAdapter.STATE_OFF)) {
            ArrayList<OnBluetoothDisconnectedListener> listeners;
            synchronized (getInstance().onBluetoothDisconnectedListeners) {
                listeners = new ArrayList<>(getInstance().onBluetoothDisconnectedListeners);
            }
            for (OnBluetoothDisconnectedListener listener : listeners) {
                listener.onBluetoothDisconnectedEvent(context);
            }
        }
    }

    public interface OnBluetoothDisconnectedListener {
        void onBluetoothDisconnectedEvent(Context context);
    }
}
