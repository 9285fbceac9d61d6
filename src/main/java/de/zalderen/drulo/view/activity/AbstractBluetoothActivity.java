package de.zalderen.drulo.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothCommandService;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.bluetooth.InterfaceBluetoothStateChangedEventListener;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnectionUtilities;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;
import de.zalderen.fast_connections.view.adapter.BluetoothDeviceAdapter;

import java.util.Set;

/**
 * Basis der Geraete-Bildschirme: listet die gekoppelten DRULO-Geraete, verbindet mit dem angeklickten
 * Geraet, liest danach die System-Info im Hintergrund und meldet Verbindung, Fehlschlag und Trennung an
 * die Unterklasse. Die Verbindung selbst haelt der BluetoothConnection-Singleton.
 */
public abstract class AbstractBluetoothActivity extends ProcessDialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView backFrameLayout;
    private TextView headLineTextView;
    private TextView secondHeadLineTextView;
    private TextView searchTextView;
    private ImageButton viewDevicesImageButton;
    private ListView devicesListView;
    private View devicesLayoutView;
    private View contextLayoutView;

    private BluetoothDeviceAdapter bluetoothDeviceAdapter;
    private boolean stopBtOnActivityStop = true;

    /**
     * Device of the running connect attempt; null when no attempt is running. Only touched on the
     * main thread.
     */
    private BluetoothDevice connectingDevice;
    /**
     * Set once the link reported CONNECTING for the running attempt, so a NONE state left over
     * from an earlier stop is not taken as a failed attempt.
     */
    private boolean connectingReported;
    /**
     * Device whose connection was reported to the subclass; null while none is.
     */
    private BluetoothDevice connectedDevice;

    private final InterfaceBluetoothStateChangedEventListener stateChangedEventListener = new InterfaceBluetoothStateChangedEventListener() {

        @Override
        public boolean bluetoothStateChangedEvent(int bluetoothState) {
            onBluetoothStateChanged(bluetoothState);
            // other screens still alive get the event too
            return false;
        }

        @Override
        public boolean toastMessageEvent(String message) {
            if (message != null && message.length() > 0) {
                Toast.makeText(AbstractBluetoothActivity.this, message, Toast.LENGTH_LONG).show();
            }
            return false;
        }

        @Override
        public boolean deviceNameChangedEvent(String deviceName) {
            return false;
        }

        @Override
        public boolean defaultAdapterLoadedEvent(boolean loaded) {
            return false;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bluetoothDeviceAdapter = new BluetoothDeviceAdapter(this,
                R.layout.list_view_item_bluetooth_device,
                R.id.tv_list_view_item_bluetooth_device_name,
                R.id.tv_list_view_item_bluetooth_device_address,
                R.id.iv_list_view_item_bluetooth_device_paired);

        // Adapter und Command-Service laden (wie im Firmware-Update)
        if (!BluetoothConnection.getInstance().isBluetoothAdapterEnabled()) {
            if (BluetoothConnection.getInstance().loadDefaultAdapter(this)) {
                boolean loaded = BluetoothConnection.getInstance().isBluetoothRunning();
                if (!loaded) {
                    loaded = BluetoothConnection.getInstance().loadCommandService();
                }
                if (loaded) {
                    BluetoothConnection.getInstance().startCommandService();
                }
            }
        } else {
            if (!BluetoothConnection.getInstance().isBluetoothRunning()) {
                if (BluetoothConnection.getInstance().loadCommandService()) {
                    BluetoothConnection.getInstance().startCommandService();
                }
            }
        }
    }// END_METHOD onCreate

    @Override
    protected void onStart() {
        super.onStart();
        BluetoothConnection.getInstance().addBluetoothStateChangedEventListener(stateChangedEventListener);
        // A link kept from the screen before (e.g. the initialisation opened from the settings)
        // stays this screen's connection.
        if (BluetoothConnection.getInstance().isDeviceConnected()) {
            connectedDevice = getBluetoothDevice(BluetoothConnection.getInstance().getRemoteDeviceAddress());
        }
        loadPairedDevices();
    }// END_METHOD onStart

    @Override
    protected void onStop() {
        BluetoothConnection.getInstance().removeBluetoothStateChangedEventListener(stateChangedEventListener);
        if (stopBtOnActivityStop) {
            BluetoothConnection.getInstance().stopCommandService();
        }
        connectingDevice = null;
        connectedDevice = null;
        stopProcessDialog();
        super.onStop();
    }// END_METHOD onStop

    @Override
    public void onClick(View view) {
        if (backFrameLayout != null && backFrameLayout.getId() == view.getId()) {
            finish();
        } else if (searchTextView != null && searchTextView.getId() == view.getId()) {
            // Liste neu laden und anzeigen
            loadPairedDevices();
            setDevicesListVisible(true);
        } else if (viewDevicesImageButton != null && viewDevicesImageButton.getId() == view.getId()) {
            setDevicesListVisible(devicesLayoutView != null && devicesLayoutView.getVisibility() != View.VISIBLE);
        }
    }// END_METHOD onClick

    /**
     * Clicks of the device list connect to the device; every other adapter view (the tiles of the
     * subclass) goes to onGridViewAdapterItemClick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (devicesListView != null && parent == devicesListView) {
            BluetoothDevice device = bluetoothDeviceAdapter.getItem(position);
            if (device != null) {
                connectDevice(device);
            }
        } else {
            onGridViewAdapterItemClick(position);
        }
    }// END_METHOD onItemClick

    /**
     * Item 0 deletes the pressed entry of a list registered for a context menu; its group is the
     * list's id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(v.getId(), 0, 1, R.string.context_menu_delete);
    }// END_METHOD onCreateContextMenu

    // ***************************************************************
    // Verbindung
    // ***************************************************************

    private void connectDevice(BluetoothDevice device) {
        if (connectingDevice != null) {
            Toast.makeText(this, Utility.getStringValue(this, R.string.message_bt_still_connecting), Toast.LENGTH_SHORT).show();
            return;
        }
        if (connectedDevice != null && device.getAddress().equalsIgnoreCase(connectedDevice.getAddress()) && isDeviceConnected()) {
            // schon verbunden
            return;
        }
        if (BluetoothConnection.getInstance().getBluetoothAdapter() == null) {
            bluetoothDeviceConnectionFail();
            return;
        }
        // eine bestehende Verbindung zuerst trennen, der Dienst verbindet nur aus STATE_NONE
        closeLink();
        BluetoothConnection.getInstance().stopCommandService();
        BluetoothConnection.getInstance().loadCommandService();

        connectingDevice = device;
        connectingReported = false;
        startProcessDialog(Utility.getStringValue(this, R.string.message_bt_still_connecting));
        BluetoothConnection.getInstance().connectToRemodeDevice(device.getAddress());
    }// END_METHOD connectDevice

    private void onBluetoothStateChanged(int bluetoothState) {
        switch (bluetoothState) {
            case BluetoothCommandService.STATE_CONNECTING:
                if (connectingDevice != null) {
                    connectingReported = true;
                }
                break;
            case BluetoothCommandService.STATE_CONNECTED:
                if (connectingDevice != null) {
                    final BluetoothDevice device = connectingDevice;
                    connectingDevice = null;
                    readSystemInfo(device);
                }
                break;
            case BluetoothCommandService.STATE_NONE:
            case BluetoothCommandService.STATE_LISTEN:
                if (connectingDevice != null) {
                    if (connectingReported) {
                        connectingDevice = null;
                        stopProcessDialog();
                        bluetoothDeviceConnectionFail();
                    }
                } else {
                    closeLink();
                }
                break;
        }
    }// END_METHOD onBluetoothStateChanged

    /**
     * Reads the system info of the new connection in the background; only a device that answers
     * counts as connected.
     */
    private void readSystemInfo(final BluetoothDevice device) {
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return DruloConnectionUtilities.getSystemInfo(2);
                } catch (Exception exception) {
                    return exception;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // a screen closed meanwhile gets neither a report nor a dialog
                if (isFinishing()) {
                    return;
                }
                stopProcessDialog();
                if (result instanceof DruloSystemInfo && isDeviceConnected()) {
                    connectedDevice = device;
                    bluetoothDeviceAdapter.notifyDataSetChanged();
                    setDevicesListVisible(false);
                    bluetoothDeviceConnected((DruloSystemInfo) result);
                } else {
                    BluetoothConnection.getInstance().stopCommandService();
                    bluetoothDeviceAdapter.notifyDataSetChanged();
                    bluetoothDeviceConnectionFail();
                    if (result instanceof Exception) {
                        DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, AbstractBluetoothActivity.this);
                        Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), AbstractBluetoothActivity.this, R.string.button_detailes);
                    } else {
                        Utility.showOKDialog(null, Utility.getStringValue(AbstractBluetoothActivity.this, R.string.read_drulo_fail), AbstractBluetoothActivity.this);
                    }
                }
            }
        }.execute();
    }// END_METHOD readSystemInfo

    /**
     * Reports the end of a reported connection once (main thread only).
     */
    private void closeLink() {
        if (connectedDevice != null) {
            BluetoothDevice device = connectedDevice;
            connectedDevice = null;
            bluetoothDeviceAdapter.notifyDataSetChanged();
            setDevicesListVisible(true);
            bluetoothDeviceDisconnected(device);
        }
    }// END_METHOD closeLink

    private void loadPairedDevices() {
        bluetoothDeviceAdapter.clear();
        BluetoothAdapter bluetoothAdapter = BluetoothConnection.getInstance().getBluetoothAdapter();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices != null) {
                for (BluetoothDevice bluetoothDevice : bondedDevices) {
                    String deviceName = bluetoothDevice.getName();
                    if (deviceName != null && deviceName.startsWith(BluetoothConnection.BT_DEVICE_NAME_PREFIX_DRULO)) {
                        bluetoothDeviceAdapter.add(bluetoothDevice);
                    }
                }
            }
        }
        if (bluetoothDeviceAdapter.isEmpty() && devicesListView != null) {
            Toast.makeText(this, Utility.getStringValue(this, R.string.devicelist_none_found), Toast.LENGTH_SHORT).show();
        }
    }// END_METHOD loadPairedDevices

    @Nullable
    private BluetoothDevice getBluetoothDevice(String address) {
        for (int i = 0; i < bluetoothDeviceAdapter.getCount(); i++) {
            BluetoothDevice device = bluetoothDeviceAdapter.getItem(i);
            if (device != null && device.getAddress().equalsIgnoreCase(address)) {
                return device;
            }
        }
        BluetoothAdapter bluetoothAdapter = BluetoothConnection.getInstance().getBluetoothAdapter();
        if (bluetoothAdapter != null && address != null && address.length() > 0) {
            return bluetoothAdapter.getRemoteDevice(address);
        }
        return null;
    }// END_METHOD getBluetoothDevice

    private void setDevicesListVisible(boolean visible) {
        if (devicesLayoutView != null) {
            devicesLayoutView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }// END_METHOD setDevicesListVisible

    // ***************************************************************
    // Fuer die Unterklassen
    // ***************************************************************

    /**
     * @return true while the link to a device is up
     */
    protected boolean isDeviceConnected() {
        return BluetoothConnection.getInstance().isDeviceConnected();
    }

    /**
     * Drops the link; the subclass hears of it through bluetoothDeviceDisconnected. May be called
     * from any thread.
     */
    protected void disconnectDevice() {
        BluetoothConnection.getInstance().stopCommandService();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLink();
            }
        });
    }// END_METHOD disconnectDevice

    /**
     * Drops the link and takes the device out of the list (e.g. after a reset with a new serial
     * number). May be called from any thread.
     */
    protected void removeBluetoothDevice(final BluetoothDevice bluetoothDevice) {
        BluetoothConnection.getInstance().stopCommandService();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bluetoothDevice != null) {
                    bluetoothDeviceAdapter.remove(bluetoothDevice);
                }
                closeLink();
            }
        });
    }// END_METHOD removeBluetoothDevice

    protected String getRemoteDeviceName() {
        return BluetoothConnection.getInstance().getRemoteDeviceName();
    }

    protected String getRemoteDeviceAddress() {
        return BluetoothConnection.getInstance().getRemoteDeviceAddress();
    }

    protected BluetoothDeviceAdapter getBluetoothDeviceAdapter() {
        return bluetoothDeviceAdapter;
    }

    /**
     * @param stopBtOnActivityStop false keeps the link when this screen stops (for the screen it
     *                             returns to)
     */
    protected void stopBtOnActivityStop(boolean stopBtOnActivityStop) {
        this.stopBtOnActivityStop = stopBtOnActivityStop;
    }

    /**
     * Service mode shows the calibration tile and test firmware. It is on when the system property
     * drulo.serviceMode is "true" (off when absent).
     */
    public static boolean isServiceMode() {
        return Boolean.getBoolean("drulo.serviceMode");
    }

    protected void setBackFrameLayout(TextView backFrameLayout) {
        this.backFrameLayout = backFrameLayout;
        if (backFrameLayout != null) {
            backFrameLayout.setOnClickListener(this);
        }
    }

    protected void setHeadLineTextView(TextView headLineTextView) {
        this.headLineTextView = headLineTextView;
    }

    protected void setHeadlineText(String text) {
        if (headLineTextView != null) {
            headLineTextView.setText(text);
        }
    }

    protected void setSecondHeadLineTextView(TextView secondHeadLineTextView) {
        this.secondHeadLineTextView = secondHeadLineTextView;
    }

    protected void setSecondHeadlineText(String text) {
        if (secondHeadLineTextView != null) {
            secondHeadLineTextView.setText(text);
        }
    }

    protected void setSearchTextView(TextView searchTextView) {
        this.searchTextView = searchTextView;
        if (searchTextView != null) {
            searchTextView.setOnClickListener(this);
        }
    }

    protected void setViewDevicesImageButton(ImageButton viewDevicesImageButton) {
        this.viewDevicesImageButton = viewDevicesImageButton;
        if (viewDevicesImageButton != null) {
            viewDevicesImageButton.setOnClickListener(this);
        }
    }

    protected void setDevicesListView(ListView devicesListView) {
        this.devicesListView = devicesListView;
        if (devicesListView != null) {
            devicesListView.setAdapter(bluetoothDeviceAdapter);
            devicesListView.setOnItemClickListener(this);
        }
    }

    protected void setDevicesLayoutView(View devicesLayoutView) {
        this.devicesLayoutView = devicesLayoutView;
    }

    protected void setContextLayoutView(View contextLayoutView) {
        this.contextLayoutView = contextLayoutView;
    }

    // ***************************************************************
    // Abstrakt
    // ***************************************************************

    /**
     * The link is up and the device answered with its system info.
     */
    protected abstract void bluetoothDeviceConnected(DruloSystemInfo systemInfo);

    /**
     * A connect attempt failed.
     */
    protected abstract void bluetoothDeviceConnectionFail();

    /**
     * The link to the device is gone (dropped or closed).
     */
    protected abstract void bluetoothDeviceDisconnected(BluetoothDevice bluetoothDevice);

    /**
     * A tile of the subclass' adapter view was clicked.
     */
    protected abstract void onGridViewAdapterItemClick(int position);
}
