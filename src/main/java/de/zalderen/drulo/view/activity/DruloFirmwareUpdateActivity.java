/*
 * Guides the user through a firmware update for paired Bluetooth devices whose names contain
 * "DRULO", on pages of a ViewFlipper: choose a firmware file, choose devices, then follow the log.
 * Firmware entries come from the database at start or from a downloaded XML list, after which each
 * entry's image is downloaded and stored. Start builds a queue (updateList) of devices not yet
 * updated, and the devices are handled one at a time. Each head device is connected, checked
 * against the firmware's hardware and software ranges, written and flashed through MessageHandler,
 * restarted, and its new version read back. Bluetooth, flasher and dialog callbacks move the queue
 * on, sharing one mutex.
 */
package de.zalderen.drulo.view.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.db.DbFirmwareUtility;
import de.zalderen.drulo.model.firmware.FirmwareUpdateAdapterV2;
import de.zalderen.drulo.model.firmware.MessageHandler;
import de.zalderen.drulo.model.firmware.UpdateDeviceAdapter;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;
import de.zalderen.fast_connections.model.ProgramPermission;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.bluetooth.InterfaceBluetoothStateChangedEventListener;
import de.zalderen.fast_connections.model.firmware.FirmwareFlasher;
import de.zalderen.fast_connections.model.firmware.FirmwareUpdate;
import de.zalderen.fast_connections.model.firmware.FirmwareUpdateAdapterV2Interface;
import de.zalderen.fast_connections.model.firmware.FirmwareUpdateParser;
import de.zalderen.fast_connections.model.firmware.FullFirmwareUpdate;
import de.zalderen.fast_connections.model.firmware.UpdateDeviceDrulo;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnectionUtilities;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;
import de.zalderen.fast_connections.model.net.NetworkConnection;
import de.zalderen.fast_connections.model.net.NetworkConnectionGet;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as the listener for network downloads, view clicks, flasher messages and Bluetooth state
 * changes, so most of the work is driven by callbacks into this one object.
 */
public class DruloFirmwareUpdateActivity extends ProcessDialogActivity implements
        NetworkConnectionGet.OnNetworkConnectionEventListener, View.OnClickListener,
        MessageHandler.OnFirmwareMessageEventListener, InterfaceBluetoothStateChangedEventListener {

    /**
     * Default location of the firmware list; onSearchButtonClick uses it only when the system
     * property "drulo.firmwareListUrl" is not set.
     */
    public static final String NETWORK_DOWNLOAD_URI_DRULO = "https://firmware-host.example/Firmware/Drulo/updateFileDrulo.xml";

    /**
     * Process ID of the list download. Image downloads use each entry's firmware ID as their
     * process ID, and the network callbacks branch on this value to tell the two apart.
     */
    public static final int NETWORK_CONNECTION_PROCESS_ID_SEARCH = 1;

    /**
     * Sentinel for "nothing chosen"; the start check accepts only indexes greater than this.
     */
    private static final int NO_ITEM_SELECTED = -1;

    private TextView backTextView;
    private TextView nextTextView;

    private ViewFlipper viewFlipper;

    private Button searchUpdateButton;

    private ListView updateFilesListView;
    private FirmwareUpdateAdapterV2 firmwareUpdateAdapterV2;
    /**
     * List position of the chosen firmware row, header rows included, so position 0 is the section
     * header added in onCreate.
     */
    private int selectedUpdateIndext;

    private Button startUpdateButton;
    private Button newDeviceButton;
    private ListView deviceListView;
    private UpdateDeviceAdapter updateDeviceAdapter;

    private TextView logTextView;
    private ScrollView logScrollView;
    private Button eMailButton;

    private Button closeButton;

    private ProgramPermission programPermission;
    private MessageHandler messageHandler;

    /**
     * Queue of devices still to update; index 0 is the device in progress. It is null when
     * fillUpdateList finds nothing to do, and it shrinks through removeDeviceFromUpdateList.
     */
    private ArrayList<UpdateDeviceDrulo> updateList;
    /**
     * Lock shared by every queue accessor and by restartDevice, because onDruloUpdateFinished
     * reads the queue head from a background thread.
     */
    private final Object lookForUpdateDevicesMutex = new Object();
    /**
     * True while onDruloUpdateFinished waits for the device to restart and reconnect.
     * bluetoothStateChangedEvent ignores all states during that time, so the reconnects are not
     * handled as queue steps.
     */
    private boolean restartDevice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);

        programPermission = new ProgramPermission(this);

        backTextView = (TextView) findViewById(R.id.tv_activity_firmware_update_back);
        if (backTextView != null) {
            backTextView.setOnClickListener(this);
        }

        nextTextView = (TextView) findViewById(R.id.tv_activity_firmware_update_next);
        if (nextTextView != null) {
            nextTextView.setOnClickListener(this);
        }

        viewFlipper = (ViewFlipper) findViewById(R.id.vf_activity_firmware_update);
        if (viewFlipper != null) {

            // Always opens on the first page, the firmware selection.
            viewFlipper.setDisplayedChild(0);

            // Re-checks visibility whenever the flipper lays out again, so the "next" arrow is
            // hidden on the last page and shown on the others.
            viewFlipper.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {

                    if (nextTextView != null) {
                        if (viewFlipper.getDisplayedChild() == (viewFlipper.getChildCount() - 1)) {
                            nextTextView.setVisibility(View.INVISIBLE);
                        } else {
                            nextTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        searchUpdateButton = (Button) findViewById(R.id.bt_activity_firmware_update_download_files);
        if (searchUpdateButton != null) {
            searchUpdateButton.setOnClickListener(this);
        }

        updateFilesListView = (ListView) findViewById(R.id.lv_activity_firmware_update_programs);
        if (updateFilesListView != null) {
            final String headline = Utility.getStringValue(this, R.string.dialog_firmware_update_server_update_label);
            firmwareUpdateAdapterV2 = new FirmwareUpdateAdapterV2(this);
            // Section header row: loading is true, the ID is -1 and it is not a
            // FullFirmwareUpdate, so start, delete and the image download loop all skip it.
            // onSearchButtonClick keeps item 0 when clearing, so this header survives new
            // searches.
            firmwareUpdateAdapterV2.addItem(new FirmwareUpdateAdapterV2Interface() {
                @Override
                public String getTitle() {
                    return headline;
                }

                @Override
                public String getDescription() {
                    return "";
                }

                @Override
                public boolean isLoading() {
                    return true;
                }

                @Override
                public boolean isSection() {
                    return true;
                }

                @Override
                public String getUpdateState() {
                    return "STABLE";
                }

                @Override
                public int getFirmwareID() {
                    return -1;
                }

                @Override
                public long getUpdateDate() {
                    return 0;
                }

                @Override
                public Exception getLoadingException() {
                    return null;
                }
            });
            updateFilesListView.setAdapter(firmwareUpdateAdapterV2);
            registerForContextMenu(updateFilesListView);
            // Any row can be chosen, the header too; the start button rejects rows that are not a
            // FullFirmwareUpdate. A tap also moves straight to the device page by sending the
            // "next" click.
            updateFilesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    view.setSelected(true);

                    selectedUpdateIndext = position;
                    firmwareUpdateAdapterV2.notifyDataSetChanged();

                    onClick(nextTextView);
                }
            });
        }

        // These bars are not kept as fields; MessageHandler alone drives them, one for programming
        // progress and one for the CRC check.
        ProgressBar programProgressBar = (ProgressBar) findViewById(R.id.pb_activity_firmware_update_one);
        ProgressBar crcCheckProgressBar = (ProgressBar) findViewById(R.id.pb_activity_firmware_update_two);

        startUpdateButton = (Button) findViewById(R.id.bt_activity_firmware_update_start);
        if (startUpdateButton != null) {
            startUpdateButton.setOnClickListener(this);
        }

        newDeviceButton = (Button) findViewById(R.id.bt_activity_firmware_update_new);
        if (newDeviceButton != null) {
            newDeviceButton.setOnClickListener(this);
        }

        deviceListView = (ListView) findViewById(R.id.lv_activity_firmware_update_devices);
        if (deviceListView != null) {
            updateDeviceAdapter = new UpdateDeviceAdapter(this);
            deviceListView.setAdapter(updateDeviceAdapter);
            registerForContextMenu(deviceListView);
        }

        logTextView = (TextView) findViewById(R.id.tv_activity_firmware_update_log_text);
        if (logTextView != null) {
            logTextView.setText("");
        }
        logScrollView = (ScrollView) findViewById(R.id.sv_activity_firmware_update_log_text);

        eMailButton = (Button) findViewById(R.id.bt_activity_firmware_update_email);
        if (eMailButton != null) {
            eMailButton.setOnClickListener(this);
        }

        closeButton = (Button) findViewById(R.id.bt_activity_firmware_update_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        // The handler reports progress back to this activity; onResume then installs it on the
        // FirmwareFlasher singleton.
        messageHandler = new MessageHandler();
        messageHandler.setOnFirmwareMessageEventListener(this);
        messageHandler.setDruloProgramingProgressBar(programProgressBar);
        messageHandler.setDruloCrcCheckProgressBar(crcCheckProgressBar);

        // Reset after the list listener is in place; no selection exists until a row is tapped.
        selectedUpdateIndext = NO_ITEM_SELECTED;

        // Newer Android versions report Bluetooth discovery results only when location permission
        // is granted. A dialog that opens the app settings appears only when the request call
        // itself returns false.
        if (!programPermission.hasLocationPermission()) {
            if (!programPermission.requestLocationPermissions()) {
                String message = Utility.getStringValue(this, R.string.permission_gps);
                Utility.showOKDialog(new OnDialogActionEventListener() {
                                         @Override
                                         public void onDialogAction(int button) {
                                             programPermission.openApplicationSettings();
                                         }
                                     }, message,
                        this);
            }
        }

        // With the adapter off, the default adapter is loaded first; with it on, only the command
        // service is ensured. In both paths the service is started only once it is running or
        // could be loaded.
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

        // Stored DRULO entries are appended below the header. An empty or null result leaves the
        // list showing only the header.
        DbFirmwareUtility.loadFullFirmwareUpdateFromDB(this, getContentResolver(), "DRULO", new DbFirmwareUtility.OnFullFirmwareUpdateLoadedEventListener() {
            @Override
            public void onFullFirmwareUpdateLoadedLoadedEvent(FullFirmwareUpdate[] loadedUpdates) {

                if (loadedUpdates != null && loadedUpdates.length > 0) {

                    for (FullFirmwareUpdate fullFirmwareUpdate : loadedUpdates) {
                        firmwareUpdateAdapterV2.addItem(fullFirmwareUpdate);
                    }
                    firmwareUpdateAdapterV2.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // Only request code 240 is handled, and only a denial of the first permission is acted on,
        // by repeating the settings dialog from onCreate.
        if (requestCode == 240) {

            if ((grantResults.length > 0)
                    && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {

                String message = Utility.getStringValue(this, R.string.permission_gps);
                Utility.showOKDialog(new OnDialogActionEventListener() {
                                         @Override
                                         public void onDialogAction(int button) {
                                             programPermission.openApplicationSettings();
                                         }
                                     }, message,
                        this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Discovery and bonding events go to mReceiver; the registration here is undone in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        this.registerReceiver(mReceiver, filter);

        BluetoothConnection.getInstance().addBluetoothStateChangedEventListener(this);
    }

    @Override
    protected void onStop() {

        // unregisterReceiver throws when the receiver is not registered, so errors are ignored and
        // teardown continues.
        try {
            this.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }


        try {
            BluetoothConnection.getInstance().removeBluetoothStateChangedEventListener(this);
        } catch (Exception e) {
        }

        // Stops any running scan and the command service, so no device link stays open while the
        // screen is not visible.
        if (BluetoothConnection.getInstance().isBluetoothAdapterEnabled()) {
            BluetoothAdapter bluetoothAdapter = BluetoothConnection.getInstance().getBluetoothAdapter();
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
            }
            disconnectDevice();
        }

        super.onStop();
    }

    @Override
    protected void onResume() {

        // Only the visible activity's handler receives flasher messages; onPause clears it again.
        FirmwareFlasher.getInstance().setMessageHandler(messageHandler);

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Leaving the screen aborts any flashing and cancels the flasher task before the handler
        // is detached.
        if (messageHandler != null) {
            if (!messageHandler.isFlashingStoped()) {
                messageHandler.stopFlashing();
            }
        }

        FirmwareFlasher.getInstance().cancel(true);
        FirmwareFlasher.getInstance().setMessageHandler(null);

        // Re-enables the controls that were disabled at start, so they are not left locked when
        // the user returns.
        onEnableGuiEvent(true);

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back steps one page back; only on the first page does it stop flashing and leave the
        // activity.
        if (viewFlipper != null) {
            if (viewFlipper.getDisplayedChild() == 0) {

                messageHandler.stopFlashing();
                super.onBackPressed();
            } else {
                viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() - 1);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // Each view is checked in its own if, so only the branch whose ID matches the clicked view
        // runs.
        if ((backTextView != null) && (backTextView.getId() == v.getId())) {
            if (viewFlipper != null) {
                if (viewFlipper.getDisplayedChild() == 0) {
                    messageHandler.stopFlashing();

                    finish();
                } else {
                    viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() - 1);
                }
            }
        }

        if ((nextTextView != null) && (nextTextView.getId() == v.getId())) {
            if (viewFlipper != null) {
                // Moves forward only while a later page exists.
                if (viewFlipper.getDisplayedChild() < (viewFlipper.getChildCount() - 1)) {
                    viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() + 1);
                }
            }
        }

        if ((searchUpdateButton != null) && (searchUpdateButton.getId() == v.getId())) {

            // Scanning is stopped before the network search starts.
            cancelDiscovery();
            onSearchButtonClick();
        }

        if ((startUpdateButton != null) && (startUpdateButton.getId() == v.getId())) {

            if (updateFilesListView != null) {

                // Prüfen, ob ein Firmware-Update ausgewählt ist ...
                if ((selectedUpdateIndext > NO_ITEM_SELECTED)
                        && (updateFilesListView.getItemAtPosition(selectedUpdateIndext) instanceof FullFirmwareUpdate)) {

                    // Starts only when no earlier queue is still pending. isUpdateListEmpty
                    // re-enables the controls as a side effect, so they are disabled again after
                    // the start call below. Scanning and any open link are stopped first, so the
                    // first connect begins from a clean state.
                    if (isUpdateListEmpty()) {
                        cancelDiscovery();
                        disconnectDevice();

                        onStartUpdateButtonClick();

                        // Button deaktivieren, ...
                        onEnableGuiEvent(false);
                    }
                } else {
                    String title = Utility.getStringValue(this, R.string.pc_dialog_titel_attention);
                    String messagetext = Utility.getStringValue(this, R.string.pc_dialog_message_firmware_not_selected);
                    showMessageDialog(title, messagetext);
                }
            } else {
                String title = Utility.getStringValue(this, R.string.pc_dialog_titel_attention);
                String messagetext = Utility.getStringValue(this, R.string.pc_dialog_message_firmware_not_selected);
                showMessageDialog(title, messagetext);
            }
        }

        if ((closeButton != null) && (closeButton.getId() == v.getId())) {
            // Closing always stops flashing before finish.
            messageHandler.stopFlashing();

            finish();
        }

        if ((eMailButton != null) && (eMailButton.getId() == v.getId())) {

            // ==========================================
            // Send by eMail
            // ==========================================

            this.onEmailButtonClick(this);
        }

        // Button 'Neue Suche' wurde gedrueckt
        if ((newDeviceButton != null) && (newDeviceButton.getId() == v.getId())) {

            // Starts a Bluetooth scan; found devices fill the device list through mReceiver.
            this.onNewDeviceButtonClick();
        }
    }

    // =================================================================================================
    // Context Menu
    // =================================================================================================

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        // Menu entries use the list view's ID as group ID. onContextItemSelected uses that ID to
        // tell the two lists apart, item 1 meaning delete and item 2 details.
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(Utility.getStringValue(this, R.string.context_menu_headline));
        // While flashing runs or no handler exists, only the header is set and no entries are
        // added, so nothing can be deleted during an update.
        if ((messageHandler == null) || (!messageHandler.isFlashingStoped())) {
            return;
        }

        if ((updateFilesListView != null)
                && (updateFilesListView.getId() == view.getId())) {
            if (firmwareUpdateAdapterV2 != null) {
                Object object = firmwareUpdateAdapterV2.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);

                // Only downloaded or stored entries offer delete; the header row gets no entry.
                if (object instanceof FullFirmwareUpdate) {

                    menu.add(view.getId(), 1, 0, getResources().getText(R.string.context_menu_delete));
                }
            }
        } else if ((deviceListView != null)
                && (deviceListView.getId() == view.getId())) {
            if (updateDeviceAdapter != null) {
                UpdateDeviceDrulo device = updateDeviceAdapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);

                if (device != null) {

                    menu.add(view.getId(), 1, 0, getResources().getText(R.string.context_menu_delete));
                    // "Details" is offered only for devices that hold an error message from an
                    // earlier attempt.
                    if (device.getErrorMessage() != null) {
                        menu.add(view.getId(), 2, 1, getResources().getText(R.string.button_detailes));
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        // Any menu item that does not belong to these two lists falls through to the superclass at
        // the end.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        if (info != null) {

            int menuID = menuItem.getGroupId();
            int itemID = menuItem.getItemId();
            // The row ID from the menu info is used as the adapter index for both lists.
            int position = (int) info.id;

            final String message = (String) getResources().getText(R.string.message_clear_data_definitely);
            final String yesLabel = Utility.getStringValue(this, R.string.button_yes);
            final String noLabel = Utility.getStringValue(this, R.string.button_no);

            if (menuID == updateFilesListView.getId()) {
                final Object obj = firmwareUpdateAdapterV2.getItem(position);

                if (itemID == 1) {

                    OnDialogActionEventListener eventListener = new OnDialogActionEventListener() {

                        @Override
                        public void onDialogAction(int button) {

                            if (DialogInterface.BUTTON_POSITIVE == button) {

                                if (obj instanceof FullFirmwareUpdate) {

                                    // The database entry is deleted only when the adapter really
                                    // removed the row.
                                    if (firmwareUpdateAdapterV2.removeItem((FullFirmwareUpdate) obj)) {
                                        DbFirmwareUtility.deleteFullFirmwareUpdateInDB(DruloFirmwareUpdateActivity.this, getContentResolver(), (FullFirmwareUpdate) obj);
                                    }
                                }
                            }
                        }
                    };

                    //  Dialog 'Wirklich löschen?'
                    Utility.showYesNoDialog(eventListener, message, yesLabel, noLabel, this);
                    return true;
                }
            } else if (menuID == deviceListView.getId()) {
                final Object obj = updateDeviceAdapter.getItem(position);

                if (itemID == 1) {

                    OnDialogActionEventListener eventListener = new OnDialogActionEventListener() {

                        @Override
                        public void onDialogAction(int button) {

                            if (DialogInterface.BUTTON_POSITIVE == button) {

                                if (obj != null) {

                                    // Only the adapter row is removed; a device already in
                                    // updateList stays in the queue.
                                    updateDeviceAdapter.removeItem((UpdateDeviceDrulo) obj);
                                }
                            }
                        }
                    };

                    //  Dialog 'Wirklich löschen?'
                    Utility.showYesNoDialog(eventListener, message, yesLabel, noLabel, this);
                    return true;
                } else if (itemID == 2) {

                    if (obj != null) {
                        UpdateDeviceDrulo device = (UpdateDeviceDrulo) obj;
                        if (device.getErrorMessage() != null) {
                            String title = Utility.getStringValue(this, R.string.pc_dialog_titel_attention);
                            // Shows the error text stored on the device by an earlier failed step.
                            Utility.showOKDialog(null, device.getErrorMessage(), title, this);
                        }
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    // ==========================================================================
    // Events from NetworkConnectionGet
    // ==========================================================================

    @Override
    public void onNetworkConnectionFinishedEvent(int processID, byte[] result) {

        // The progress dialog is closed for every result, list or image.
        stopProcessDialog();
        if (processID == NETWORK_CONNECTION_PROCESS_ID_SEARCH) {

            // Neue Files suchen ...
            if (result != null) {

                String messageText;

                messageText = Utility.getStringValue(this, R.string.dialog_firmware_update_download_message) + "\n";
                onLogInfoEvent(messageText);

                try {

                    messageText = Utility.getStringValue(this, R.string.logfile_message_update_two);
                    onLogInfoEvent(messageText);

                    // Only DRULO entries are accepted; service mode also admits TEST and
                    // DEPRECATED entries alongside STABLE.
                    List<String> deviceTypes = Collections.singletonList("DRULO");
                    List<String> updateLayers = Collections.singletonList("STABLE");

                    if (AbstractBluetoothActivity.isServiceMode()) {
                        updateLayers = Arrays.asList("STABLE", "TEST", "DEPRECATED");
                    }
                    // Vorherige Datenliste löschen
                    FirmwareUpdateParser.getInstance().clearFirmwareImportFileList();
                    // The reply bytes are decoded with the platform's default charset before XML
                    // parsing.
                    String dataString = new String(result);
                    ArrayList<FirmwareUpdate> updateUrls = FirmwareUpdateParser.getInstance().parseXmlUpdateFile(dataString, deviceTypes, updateLayers);

                    // A null or empty parse result adds no rows, starts no downloads and logs
                    // nothing more than the two lines above.
                    if ((updateUrls != null) && (updateUrls.size() > 0)) {

                        StringBuilder sb = new StringBuilder();
                        sb.append("");

                        int firmwareUpdateID;
                        for (FirmwareUpdate update : updateUrls) {

                            sb.append("\n\t");
                            sb.append(update.toString());
                            sb.append("\n");

                            // Update-Datum in Minuten dient als Firmware-ID
                            firmwareUpdateID = (int) (update.getUpdateDate().getTime() / (1000 * 60));
                            // Example: an update date 6,000,000 ms after the epoch gives 6,000,000
                            // / 60,000 = 100. That value becomes the row's firmware ID and the
                            // process ID of its image download.
                            firmwareUpdateAdapterV2.addItem(new FullFirmwareUpdate(firmwareUpdateID, update));
                        }

                        messageText = sb.toString();
                        onLogInfoEvent(messageText);

                        firmwareUpdateAdapterV2.notifyDataSetChanged();

                        // Every new row has no data yet, so each one gets its own download
                        // request.
                        startProgramDataDownload();
                    }

                } catch (Exception ex) {
                    // Parse errors are reported the same way as a failed list download: logged and
                    // shown in a dialog.
                    onNetworkConnectionFailEvent(processID, ex);
                }
            } else {

                onNetworkConnectionFailEvent(processID, new WrongFormatException("No data were delivered from Server!"));
            }
        } else {

            // Any other process ID is a firmware ID from startProgramDataDownload, used to find
            // the row the image belongs to.
            FirmwareUpdateAdapterV2Interface temp = firmwareUpdateAdapterV2.getItemForFirmwareID(processID);
            if (temp != null) {

                FullFirmwareUpdate fullFirmwareUpdate = (FullFirmwareUpdate) temp;
                // The data is set even when null, but only non-null images are stored in the
                // database.
                fullFirmwareUpdate.setUpdateData(result);

                firmwareUpdateAdapterV2.notifyDataSetChanged();

                if (result != null) {
                    DbFirmwareUtility.saveFullFirmwareUpdateToDB(DruloFirmwareUpdateActivity.this, getContentResolver(), fullFirmwareUpdate, null);
                }
            }
        }
    }

    @Override
    public void onNetworkConnectionFailEvent(int processID, Exception ex) {

        stopProcessDialog();

        // A failed list download is logged and shown. A failed image download is only stored on
        // its row, so the list adapter can show it.
        if (processID == NETWORK_CONNECTION_PROCESS_ID_SEARCH) {

            String title;
            String messageText;

            title = Utility.getStringValue(this, R.string.pc_dialog_titel_error);
            messageText = Utility.getStringValue(this, R.string.logfile_message_downloading_Error) + "\n\t" + ex.getMessage() + "\n";

            onLogInfoEvent(messageText);

            showMessageDialog(title, messageText);
        } else {

            FirmwareUpdateAdapterV2Interface temp = firmwareUpdateAdapterV2.getItemForFirmwareID(processID);
            if (temp != null) {

                FullFirmwareUpdate fullFirmwareUpdate = (FullFirmwareUpdate) temp;
                fullFirmwareUpdate.setLoadingException(ex);

                firmwareUpdateAdapterV2.notifyDataSetChanged();
            }
        }
    }

    // ==========================================================================
    // Events from Logfile
    // ==========================================================================

    @Override
    public void onLogInfoEvent(String message) {

        // Appends to the full log text rather than replacing it, so the log grows for the whole
        // session and the email button sends all of it.
        if (logTextView != null) {

            StringBuilder sb = new StringBuilder();
            sb.append(logTextView.getText().toString());
            sb.append(message);
            logTextView.setText(sb.toString());
            logTextView.invalidate();

            if (logScrollView != null) {

                // Posted so the scroll runs after the longer text has been laid out, keeping the
                // newest line visible.
                logScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        logScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    // ==========================================================================
    // Events from Activity
    // ==========================================================================

    @Override
    public void onEnableGuiEvent(boolean enable) {

        // Back, next and close are not touched, so leaving or changing pages stays possible during
        // an update.
        if (eMailButton != null) {
            eMailButton.setEnabled(enable);
        }

        if (startUpdateButton != null) {
            startUpdateButton.setEnabled(enable);
        }

        if (searchUpdateButton != null) {
            searchUpdateButton.setEnabled(enable);
        }

        if (deviceListView != null) {
            deviceListView.setEnabled(enable);
        }

        if (updateFilesListView != null) {
            updateFilesListView.setEnabled(enable);
        }

        if (newDeviceButton != null) {
            newDeviceButton.setEnabled(enable);
        }
    }

    @Override
    public void onProgrammingFinishedEvent(int messageID, Object result) {

        String messageText;

        // 10: Übertragung auf den Drulo beendet
        if (messageID == 10) {

            // A transfer exception marks the head device as failed, drops it from the queue,
            // closes the link and connects to the next device.
            if (result instanceof Exception) {

                messageText = Utility.getStringValue(this, R.string.logfile_message_transfer_to_device_Exception) + "\n\t" + ((Exception) result).getMessage() + "\n";
                onLogInfoEvent(messageText);

                UpdateDeviceDrulo updateDevice = getFirstDeviceFromUpdateList();
                if (updateDevice != null) {
                    updateDevice.setNewSoftwareVersion(0F);
                    updateDevice.setDeviceWakeup(true);
                    updateDevice.setUpdated(false);
                    updateDevice.setErrorMessage(messageText);
                    removeDeviceFromUpdateList(updateDevice);
                    updateDeviceAdapter.notifyDataSetChanged();
                }
                disconnectDevice();
                updateNextInUpdateList();

            } else if (result instanceof Boolean) {

                // The Boolean is the flasher's verdict on the completed transfer.
                boolean transferOK = (Boolean) result;

                // Die Daten sind vollständig auf den Drulo übertragen und geprüft worden ...
                if (transferOK) {

                    messageText = Utility.getStringValue(this, R.string.logfile_message_transfer_to_device_OK) + "\n";
                    onLogInfoEvent(messageText);

                    // Flashing does not start by itself; the user first confirms in a yes/no
                    // dialog.
                    onFirmwareUpdateTransferFinishedToDrulo();
                } else {
                    messageText = Utility.getStringValue(this, R.string.logfile_message_transfer_to_device_goes_wrong) + "\n";
                    onLogInfoEvent(messageText);

                    // Unlike the exception branch above, this path marks and drops the device but
                    // calls neither disconnectDevice nor updateNextInUpdateList.
                    UpdateDeviceDrulo updateDevice = getFirstDeviceFromUpdateList();
                    if (updateDevice != null) {
                        updateDevice.setNewSoftwareVersion(0F);
                        updateDevice.setDeviceWakeup(true);
                        updateDevice.setUpdated(false);
                        updateDevice.setErrorMessage(messageText);
                        removeDeviceFromUpdateList(updateDevice);
                        updateDeviceAdapter.notifyDataSetChanged();
                    }
                }
            }

        // 20: Flashen auf dem Drulo beendet
        } else if (messageID == 20) {

            // The controls are re-enabled as soon as flashing reports any result.
            onEnableGuiEvent(true);

            if (result instanceof Exception) {

                messageText = Utility.getStringValue(this, R.string.logfile_message_transfer_to_device_Exception) + "\n\t" + ((Exception) result).getMessage() + "\n";
                onLogInfoEvent(messageText);

                UpdateDeviceDrulo updateDevice = getFirstDeviceFromUpdateList();
                if (updateDevice != null) {
                    updateDevice.setNewSoftwareVersion(0F);
                    updateDevice.setDeviceWakeup(true);
                    updateDevice.setUpdated(false);
                    updateDevice.setErrorMessage(messageText);
                    removeDeviceFromUpdateList(updateDevice);
                    updateDeviceAdapter.notifyDataSetChanged();
                }

            } else if (result instanceof Boolean) {

                boolean flashingOK = (Boolean) result;

                // Die Firmware wurde erfolgreich auf dem Drulo geflasht ...
                if (flashingOK) {
                    // Reads the entry chosen at start; selectedUpdateIndext is not changed while a
                    // queue runs.
                    FullFirmwareUpdate selectedFirmwareUpdate = (FullFirmwareUpdate) updateFilesListView.getItemAtPosition(selectedUpdateIndext);

                    // Example: a version string "1.23" gives 1.23f. onDruloUpdateFinished later
                    // compares this with the version the device reports after its restart. A
                    // non-numeric string makes parseFloat throw NumberFormatException.
                    float softwareVersion = Float.parseFloat(selectedFirmwareUpdate.getFirmwareUpdate().getVersionString());

                    onDruloUpdateFinished(softwareVersion);
                } else {
                    messageText = Utility.getStringValue(this, R.string.logfile_message_start_Flashing_on_device_goes_wrong_two) + "\n";
                    onLogInfoEvent(messageText);

                    UpdateDeviceDrulo updateDevice = getFirstDeviceFromUpdateList();
                    if (updateDevice != null) {
                        updateDevice.setNewSoftwareVersion(0F);
                        updateDevice.setDeviceWakeup(true);
                        updateDevice.setUpdated(false);
                        updateDevice.setErrorMessage(messageText);
                        removeDeviceFromUpdateList(updateDevice);
                        updateDeviceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // =============================================================================================
    // Others
    // =============================================================================================

    private void startProgramDataDownload() {

        // Covers every row, so rows whose earlier download failed are tried again, provided they
        // lack data and still report loading.
        for (int i = 0; i < firmwareUpdateAdapterV2.getCount(); i++) {

            Object obj = firmwareUpdateAdapterV2.getItem(i);
            if (obj instanceof FullFirmwareUpdate) {

                FullFirmwareUpdate update = (FullFirmwareUpdate) obj;
                if ((update.getUpdateData() == null) && (update.isLoading())) {

                    if (NetworkConnection.isNetworkConnected(this)) {

                        // Clears an old error first, so the row no longer shows a failure while
                        // its retry runs.
                        update.setLoadingException(null);

                        NetworkConnectionGet connection = new NetworkConnectionGet(this);
                        connection.setUriString(update.getFirmwareUpdate().getDownloadUrl());
                        // The firmware ID routes the reply back to this row in
                        // onNetworkConnectionFinishedEvent.
                        connection.setProcessID(update.getFirmwareID());
                        connection.execute();
                    } else {

                        String messageText = Utility.getStringValue(this, R.string.import_watercloud_turn_on_wifi_or_mob);

                        // Offline, every pending row is marked with the same error and one log
                        // line is written per row.
                        update.setLoadingException(new Exception(messageText));
                        firmwareUpdateAdapterV2.notifyDataSetChanged();

                        onLogInfoEvent(messageText + "\n");
                    }
                }
            }
        }
    }

    private void onEmailButtonClick(Context context) {
        // Does nothing when the log is empty.
        if ((logTextView != null) && (logTextView.getText().toString().length() > 0)) {

            StringBuilder builder = new StringBuilder();

            // DateUtils needs a context before it formats the timestamp for the subject line.
            DateUtils.getInstance().setContext(context);

            // Write Header
            //	- Message

            builder.append(Utility.getStringValue(this, R.string.email_message_tablet));
            // Device maker, model, build and hardware fields, then the Android SDK level and
            // release, go at the top of the mail so a log can be matched to its device.
            builder.append("\n\r");
            builder.append(android.os.Build.MANUFACTURER);
            builder.append("/");
            builder.append(android.os.Build.MODEL);
            builder.append("-");
            builder.append(android.os.Build.ID);
            builder.append("\n\r");
            builder.append(android.os.Build.BRAND);
            builder.append("/");
            builder.append(android.os.Build.HARDWARE);
            builder.append("-");
            builder.append(android.os.Build.BOARD);
            builder.append("\n\r");
            builder.append(android.os.Build.PRODUCT);
            builder.append("\n\r");
            builder.append("\n\r");
            builder.append(Utility.getStringValue(this, R.string.email_message_android_version));
            builder.append(android.os.Build.VERSION.SDK_INT);
            builder.append("/");
            builder.append(android.os.Build.VERSION.RELEASE);
            builder.append("\n\r");
            builder.append("\n\r");

            if (logTextView != null) {
                builder.append(logTextView.getText().toString());
            }

            // The mail itself is composed by SendEmailActivity from the subject and body extras.
            Intent intent = new Intent(this, SendEmailActivity.class);

            // Write Subject
            intent.putExtra("INTENT_ADDON_EMAIL_SUBJECT", Utility.getStringValue(context, R.string.logfile_message_email_subject) + " " + DateUtils.getInstance().formatDateTime(System.currentTimeMillis()));
            // Write body
            intent.putExtra("INTENT_ADDON_EMAIL_BODY", builder.toString());
            startActivity(intent);
        }
    }

    private void onSearchButtonClick() {
        if (NetworkConnection.isNetworkConnected(this)) {

            // Item 0 is the section header from onCreate; it is kept while all other rows are
            // cleared.
            Object obj = firmwareUpdateAdapterV2.getItem(0);

            firmwareUpdateAdapterV2.clear();

            if (obj instanceof FirmwareUpdateAdapterV2Interface) {
                firmwareUpdateAdapterV2.addItem((FirmwareUpdateAdapterV2Interface) obj);
            }

            // Stored DRULO entries are deleted before the download starts, so a failed download
            // leaves only the header in the list.
            DbFirmwareUtility.deleteAllFullFirmwareUpdateInDB(this, getContentResolver(), "DRULO");

            String processTitle = Utility.getStringValue(this, R.string.dialog_firmware_update_download_message);
            startProcessDialog(processTitle);

            // Load ...
            NetworkConnectionGet connection = new NetworkConnectionGet(this);
            // A JVM system property can replace the default list location.
            connection.setUriString(System.getProperty("drulo.firmwareListUrl", NETWORK_DOWNLOAD_URI_DRULO));
            connection.setProcessID(NETWORK_CONNECTION_PROCESS_ID_SEARCH);
            connection.execute();
        } else {

            String title;
            String messageText;

            title = Utility.getStringValue(this, R.string.pc_dialog_titel_error);
            messageText = Utility.getStringValue(this, R.string.import_watercloud_turn_on_wifi_or_mob);

            showMessageDialog(title, messageText);
        }
    }

    protected void onNewDeviceButtonClick() {
        doDiscovery();
    }

    protected void onStartUpdateButtonClick() {
        // Rebuilds the queue from the device list, so devices already marked as updated are
        // skipped.
        fillUpdateList();

        // das erste Device in der 'Update Decive Liste' suchen ...
        UpdateDeviceDrulo device = getFirstDeviceFromUpdateList();

        String message;

        if (device != null) {

            // Only the connect request is made here; the check and write follow in
            // bluetoothStateChangedEvent once it reports state 3.
            connectDevice(device.getDeviceBluetoothAddress());

        } else {

            message = Utility.getStringValue(this, R.string.firmware_update_no_device_selected);

            // With no pending device, the controls disabled by the start click are re-enabled when
            // the dialog is dismissed.
            Utility.showOKDialog(new OnDialogActionEventListener() {

                @Override
                public void onDialogAction(int action) {

                    onEnableGuiEvent(true);
                }
            }, message, this);
        }
    }

    protected void onFirmwareUpdateTransferFinishedToDrulo() {
        String message = Utility.getStringValue(this, R.string.logfile_message_transfere_ok_device_ask_start);

        OnDialogActionEventListener eventListener = new OnDialogActionEventListener() {

            @Override
            public void onDialogAction(int button) {

                if (DialogInterface.BUTTON_POSITIVE == button) {

                    // Yes starts flashing on the device; the flasher's result arrives as message
                    // 20.
                    messageHandler.startDruloFirmwareUpdate();
                } else {
                    // No resets the device without an error message, so it is shown as skipped
                    // rather than failed. It is then dropped from the queue, the link is closed
                    // and the next device is connected.
                    UpdateDeviceDrulo updateDevice = getFirstDeviceFromUpdateList();
                    if (updateDevice != null) {
                        updateDevice.setNewSoftwareVersion(0.0f);
                        updateDevice.setDeviceWakeup(true);
                        updateDevice.setUpdated(false);
                        updateDevice.setErrorMessage(null);
                        updateDeviceAdapter.notifyDataSetChanged();
                    }

                    // removeDeviceFromUpdateList accepts null, so this call is kept outside the
                    // null check.
                    removeDeviceFromUpdateList(updateDevice);
                    disconnectDevice();
                    updateNextInUpdateList();
                }
            }
        };

        String yesLabel = Utility.getStringValue(this, R.string.button_yes);
        String noLabel = Utility.getStringValue(this, R.string.button_no);
        Utility.showYesNoDialog(eventListener, message, yesLabel, noLabel, this);
    }

    @SuppressLint("StaticFieldLeak")
    protected void onDruloUpdateFinished(final float updateVersion) {
        startProcessDialog(Utility.getStringValue(this, R.string.firmware_update_message_drulo_restart));

        // Set before the worker starts, so the connect and disconnect events the restart causes
        // are ignored by bluetoothStateChangedEvent.
        setRestartDevice(true);
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {

                try {

                    // Drops the current link before waiting, so the device's restart does not
                    // disturb an open session.
                    if (BluetoothConnection.getInstance().isDeviceConnected()) {
                        BluetoothConnection.getInstance().stopCommandService();
                    }

                    // Reads the queue head under the mutex from this worker thread; the head stays
                    // the same until onPostExecute removes it.
                    final UpdateDeviceDrulo updateDevice = getFirstDeviceFromUpdateList();
                    if (updateDevice != null) {

                        final String deviceAddress = updateDevice.getDeviceBluetoothAddress();
                        long time = System.currentTimeMillis();
                        boolean timeOut = false;

                        // Warten, bis der Drulo neu gestartet ist
                        while ((!timeOut)) {

                            // The loop polls the clock until more than 20000 ms have passed,
                            // holding this worker thread the whole time while the device restarts.
                            if ((System.currentTimeMillis() - time) > 20000) {
                                timeOut = true;
                            }
                        }

                        if (!BluetoothConnection.getInstance().isDeviceConnected()) {

                            // Reconnects only when no link exists and the service, Bluetooth and
                            // adapter all check out.
                            if (BluetoothConnection.getInstance().startCommandService()) {

                                boolean loaded = BluetoothConnection.getInstance().isBluetoothRunning();
                                if (loaded) {

                                    if (!BluetoothConnection.getInstance().isDeviceConnected()) {

                                        if (BluetoothConnection.getInstance().isBluetoothAdapterEnabled()) {

                                            // Connects only when the address has 17 characters,
                                            // the length of a colon-separated address such as
                                            // "AA:BB:CC:DD:EE:FF".
                                            if ((deviceAddress != null) && (deviceAddress.length() == 17)) {
                                                BluetoothConnection.getInstance().connectToRemodeDevice(deviceAddress);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        time = System.currentTimeMillis();
                        timeOut = false;

                        // A second wait of more than 8000 ms gives the new link time to come up
                        // before commands are sent.
                        while ((!timeOut)) {

                            if ((System.currentTimeMillis() - time) > 8000) {
                                timeOut = true;
                            }
                        }

                        Object result;

                        // Each helper call here passes the same argument 2; the system info read
                        // last is the result handed to onPostExecute.
                        DruloConnectionUtilities.stopMeasurements(true, 2);
                        DruloConnectionUtilities.clearMeasurements(2);
                        DruloConnectionUtilities.setSystemTime(new Date(), 2);
                        result = DruloConnectionUtilities.getSystemInfo(2);

                        return result;
                    } else {
                        String message = Utility.getStringValue(DruloFirmwareUpdateActivity.this,
                                R.string.pc_error_message_bt_address_wrong);
                        // Without a head device, the error is raised here and handled below like
                        // any other failure.
                        throw new Exception(message);
                    }
                } catch (Exception exception) {

                    // Any failure stops the command service, and the exception is returned rather
                    // than thrown, so onPostExecute can branch on the result type.
                    BluetoothConnection.getInstance().stopCommandService();

                    return exception;
                }
            }

            @Override
            protected void onPostExecute(Object result) {

                stopProcessDialog();

                // Runs on the UI thread. The restart flag is cleared and the link closed before
                // the outcome is judged, so Bluetooth state changes are handled again from here
                // on.
                setRestartDevice(false);

                disconnectDevice();

                UpdateDeviceDrulo updateDevice = getFirstDeviceFromUpdateList();

                boolean error = true;

                // Shows the failure with details. The device is marked not awake, then dropped,
                // and the queue moves on.
                if (result instanceof Exception) {
                    DetailExceptionMessage exceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, DruloFirmwareUpdateActivity.this);
                    Utility.showDetailDialog(null, exceptionMessage.getMessage(), exceptionMessage.getDetails(), DruloFirmwareUpdateActivity.this, R.string.button_detailes);

                    String messageText;
                    messageText = exceptionMessage.getMessage() + "\n";
                    onLogInfoEvent(messageText);

                    if (updateDevice != null) {
                        updateDevice.setNewSoftwareVersion(0F);
                        updateDevice.setDeviceWakeup(false);
                        updateDevice.setUpdated(false);
                        updateDevice.setErrorMessage(messageText);
                        updateDeviceAdapter.notifyDataSetChanged();
                    }
                    removeDeviceFromUpdateList(updateDevice);
                    updateNextInUpdateList();
                } else {

                    if (result instanceof DruloSystemInfo) {

                        DruloSystemInfo systemInfo = (DruloSystemInfo) result;
                        // Example: a reported software version of 123 gives 1.23f. This equals
                        // updateVersion parsed from "1.23", because both sides round to the same
                        // float, so the device is marked as updated.
                        float version = systemInfo.getSoftwareVersion() / 100.0f;
                        if (updateVersion == version) {

                            error = false;

                            if (updateDevice != null) {
                                updateDevice.setNewSoftwareVersion(version);
                                updateDevice.setDeviceWakeup(true);
                                updateDevice.setUpdated(true);
                                updateDevice.setErrorMessage(null);
                                updateDeviceAdapter.notifyDataSetChanged();
                            }

                            String messageText = Utility.getStringValue(DruloFirmwareUpdateActivity.this, R.string.logfile_message_start_Flashing_on_sm_finish_ok) + "\n";
                            onLogInfoEvent(messageText);
                        }
                    }

                    // A version mismatch, or a result that is not system info, counts as a failed
                    // flash.
                    if (error) {
                        String messageText = Utility.getStringValue(DruloFirmwareUpdateActivity.this, R.string.logfile_message_start_Flashing_on_device_goes_wrong_two) + "\n";
                        onLogInfoEvent(messageText);

                        String title = Utility.getStringValue(DruloFirmwareUpdateActivity.this, R.string.pc_dialog_titel_error);
                        showMessageDialog(title, messageText);

                        if (updateDevice != null) {
                            updateDevice.setNewSoftwareVersion(0F);
                            updateDevice.setDeviceWakeup(true);
                            updateDevice.setUpdated(false);
                            updateDevice.setErrorMessage(messageText);
                            updateDeviceAdapter.notifyDataSetChanged();
                        }
                    }

                    // On success and on error alike, the device leaves the queue and the next one
                    // is connected.
                    removeDeviceFromUpdateList(updateDevice);
                    updateNextInUpdateList();
                }

            }

        }.execute();
    }

    private void showMessageDialog(String title, String messageText) {

        Utility.showOKDialog(null, messageText, title, this);
    }

    public void fillUpdateList() {

        // Example: adapter rows [A updated, B, C] give the queue [B, C]. If every row is already
        // updated, the queue becomes null.
        synchronized (lookForUpdateDevicesMutex) {

            if (updateDeviceAdapter.getCount() > 0) {

                if (updateList == null) {
                    updateList = new ArrayList<>();
                } else {
                    updateList.clear();
                }

                UpdateDeviceDrulo adapterDevice;

                for (int i = 0; i < updateDeviceAdapter.getCount(); i++) {
                    adapterDevice = updateDeviceAdapter.getItem(i);
                    if (adapterDevice != null) {
                        if (!adapterDevice.isUpdated()) {
                            updateList.add(adapterDevice);
                        }
                    }
                }

                if (updateList.size() == 0) {
                    updateList = null;
                }
            } else {

                // With no devices listed, the queue is reset to null.
                if (updateList != null) {
                    updateList.clear();
                }
                updateList = null;
            }
        }
    }

    public boolean isUpdateListEmpty() {

        // Null and empty both count as empty. In that case the controls are re-enabled as a side
        // effect.
        synchronized (lookForUpdateDevicesMutex) {

            if (updateList != null) {
                if (!updateList.isEmpty()) {
                    return false;
                }
            }

            onEnableGuiEvent(true);

            return true;
        }
    }

    public void updateNextInUpdateList() {

        synchronized (lookForUpdateDevicesMutex) {

            // The head is not removed here; callers remove the finished device first, so the new
            // head is the next one to update.
            if ((updateList != null) && (!updateList.isEmpty())) {
                UpdateDeviceDrulo updateDevice = updateList.get(0);
                if (updateDevice != null) {

                    // The old link is closed before the new connect request.
                    disconnectDevice();
                    connectDevice(updateDevice.getDeviceBluetoothAddress());
                }
            }
        }
    }

    public void removeDeviceFromUpdateList(UpdateDeviceDrulo updateDevice) {

        synchronized (lookForUpdateDevicesMutex) {

            if (updateList != null) {
                if (updateDevice != null) {
                    // List.remove matches by equals and removes only the first match.
                    updateList.remove(updateDevice);
                }
            }

            // Once the queue is null or has just run empty, the controls are re-enabled because no
            // more devices are waiting.
            if (updateList == null) {
                onEnableGuiEvent(true);

            } else {
                if (updateList.isEmpty()) {
                    onEnableGuiEvent(true);
                }
            }
        }
    }

    @Nullable
    public UpdateDeviceDrulo getFirstDeviceFromUpdateList() {

        synchronized (lookForUpdateDevicesMutex) {

            if ((updateList != null)
                    && (updateList.size() > 0)) {
                // Returns the head without removing it, so several callbacks for one device all
                // see the same entry.
                return updateList.get(0);
            }
            return null;
        }
    }

    public boolean isRestartDevice() {
        // Uses the queue mutex, so the flag is read and written consistently with the queue state.
        synchronized (lookForUpdateDevicesMutex) {

            return restartDevice;
        }
    }

    public void setRestartDevice(boolean restartDevice) {
        synchronized (lookForUpdateDevicesMutex) {

            this.restartDevice = restartDevice;
        }
    }

    // =======================================================================================
    // Discovery - Part
    // =======================================================================================

    public void doDiscovery() {

        // Any running scan is cancelled and a new one started. mReceiver adds only bonded devices
        // whose name contains "DRULO".
        BluetoothAdapter bluetoothAdapter = BluetoothConnection.getInstance().getBluetoothAdapter();
        if (bluetoothAdapter != null) {

            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            // Request discover from BluetoothAdapter
            bluetoothAdapter.startDiscovery();

            String message = Utility.getStringValue(this, R.string.devicelist_scanning);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    public void cancelDiscovery() {

        BluetoothAdapter bluetoothAdapter = BluetoothConnection.getInstance().getBluetoothAdapter();
        if (bluetoothAdapter != null) {

            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    // =======================================================================================
    // Bluetooth - Part
    // =======================================================================================

    private void connectDevice(String address) {

        // The outcome is handled later in bluetoothStateChangedEvent, where state 3 leads to
        // bluetoothDeviceConnected.
        BluetoothConnection.getInstance().connectToRemodeDevice(address);
    }

    private void disconnectDevice() {

        // Exceptions are ignored, so this can be called whether or not a link is open.
        try {
            BluetoothConnection.getInstance().stopCommandService();
        } catch (Exception ex) {

        }
    }

    private void bluetoothDeviceConnected(String deviceAddress, DruloSystemInfo systemInfo) {

        // The row chosen at start; the start check ensured it is a FullFirmwareUpdate.
        FullFirmwareUpdate selectedFirmwareUpdate = (FullFirmwareUpdate) updateFilesListView.getItemAtPosition(selectedUpdateIndext);

        UpdateDeviceDrulo updateDevice = getFirstDeviceFromUpdateList();

        // The connected device must be the queue head, with the address compared
        // case-insensitively, and system info must have been read; otherwise the link is simply
        // closed.
        if ((updateDevice != null)
                && (updateDevice.getDeviceBluetoothAddress().equalsIgnoreCase(deviceAddress))
                && (systemInfo != null)) {

            // The device reports versions in hundredths. Example: hardware 210 gives 2.10f, which
            // passes a range of 2.0 to 3.0.
            updateDevice.setHardwareVersion(systemInfo.getHardwareVersion() / 100.0f);
            updateDevice.setOldSoftwareVersion(systemInfo.getSoftwareVersion() / 100.0f);
            updateDevice.setNewSoftwareVersion(0.0f);
            updateDevice.setDeviceWakeup(true);
            updateDevice.setUpdated(false);

            float minTargetHwVersion = selectedFirmwareUpdate.getFirmwareUpdate().getMinTargetHwVersion();
            float maxTargetHwVersion = selectedFirmwareUpdate.getFirmwareUpdate().getMaxTargetHwVersion();

            // Both bounds are inclusive, so a device exactly at the minimum or maximum is
            // accepted; the software range below works the same way.
            if ((updateDevice.getHardwareVersion() >= minTargetHwVersion)
                    && (updateDevice.getHardwareVersion() <= maxTargetHwVersion)) {

                float minTargetSwVersion = selectedFirmwareUpdate.getFirmwareUpdate().getMinTargetSwVersion();
                float maxTargetSwVersion = selectedFirmwareUpdate.getFirmwareUpdate().getMaxTargetSwVersion();

                if ((updateDevice.getOldSoftwareVersion() >= minTargetSwVersion)
                        && (updateDevice.getOldSoftwareVersion() <= maxTargetSwVersion)) {
                    updateDevice.setErrorMessage(null);

                    // The transfer result arrives later as message 10 in
                    // onProgrammingFinishedEvent.
                    messageHandler.writeProgramDataToDrulo(selectedFirmwareUpdate);
                } else {

                    // A software version out of range gets an error message, leaves the queue and
                    // is disconnected; the queue is not advanced from here.
                    String message = Utility.getStringValue(this, R.string.firmware_update_sm_wrong_software);
                    updateDevice.setErrorMessage(message);
                    removeDeviceFromUpdateList(updateDevice);
                    bluetoothDeviceConnectionFail(deviceAddress);
                }
            } else {

                String message = Utility.getStringValue(this, R.string.firmware_update_hw_wrong_software);
                updateDevice.setErrorMessage(message);
                removeDeviceFromUpdateList(updateDevice);
                bluetoothDeviceConnectionFail(deviceAddress);
            }

            // Runs on every matched path, so the version and error changes become visible in the
            // device list.
            updateDeviceAdapter.notifyDataSetChanged();
        } else {

            bluetoothDeviceConnectionFail(deviceAddress);
        }
    }

    private void bluetoothDeviceConnectionFail(String deviceAddress) {
        // Closing the link is the whole of the failure handling here.
        disconnectDevice();
    }

    // -----------------------------------------------------------------------
    // Empfängt Bluetooth-Ereignisse (Gerätesuche und Kopplung)
    // -----------------------------------------------------------------------

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Only bonded devices whose name contains "DRULO" are listed; others found by the
                // scan are ignored.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

                    String deviceName = device.getName();
                    if (deviceName != null) {
                        if ((deviceName.length() > 0) && (deviceName.contains("DRULO"))) {

                            updateDeviceAdapter.addItem(new UpdateDeviceDrulo(device.getAddress(), deviceName));
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                String message;
                // The end-of-scan message depends on whether the list holds any devices, including
                // ones found in earlier scans.
                if (updateDeviceAdapter.getCount() > 0) {
                    message = Utility.getStringValue(context, R.string.devicelist_select_device);

                } else {
                    message = Utility.getStringValue(context, R.string.devicelist_none_found);
                }

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int previosState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                // Pairing in progress shows a busy dialog. Completed pairing hides it and connects
                // to the new device; any other transition only hides the dialog.
                if ((state == BluetoothDevice.BOND_BONDING) && (previosState == BluetoothDevice.BOND_NONE)) {
                    String message = Utility.getStringValue(context, R.string.message_bt_still_connecting);
                    startProcessDialog(message);
                } else if ((state == BluetoothDevice.BOND_BONDED) && (previosState == BluetoothDevice.BOND_BONDING)) {

                    String deviceListAddress = null;

                    BluetoothDevice device = null;
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        deviceListAddress = device.getAddress();
                    }

                    stopProcessDialog();

                    if (deviceListAddress != null) {
                        connectDevice(deviceListAddress);
                    }

                } else {
                    stopProcessDialog();
                }
            }
        }
    };

    @Override
    public boolean bluetoothStateChangedEvent(int bluetoothState) {

        // During the post-flash restart every state is ignored and only true is returned.
        if (!isRestartDevice()) {

            // 2: Verbindung wird aufgebaut
            if (bluetoothState == 2) {

                String message = Utility.getStringValue(this, R.string.message_bt_still_connecting);
                startProcessDialog(message);
            } else {

                // States other than 2 are handled only while the busy dialog from a connect
                // attempt is showing, so state changes at other times are ignored.
                if (isProcessDialogShowing()) {

                    // 0: getrennt
                    if (bluetoothState == 0) {

                        // A lost link during a connect attempt marks the head device as not awake,
                        // drops it and moves on to the next one.
                        UpdateDeviceDrulo updateDevice = getFirstDeviceFromUpdateList();
                        if (updateDevice != null) {
                            updateDevice.setNewSoftwareVersion(0F);
                            updateDevice.setDeviceWakeup(false);
                            updateDevice.setUpdated(false);
                            removeDeviceFromUpdateList(updateDevice);
                            updateDeviceAdapter.notifyDataSetChanged();
                            bluetoothDeviceConnectionFail(updateDevice.getDeviceBluetoothAddress());

                        } else {
                            bluetoothDeviceConnectionFail(null);
                        }
                        updateNextInUpdateList();

                    // 3: verbunden
                    } else if (bluetoothState == 3) {

                        int bluetoothTimeout;

                        // The timeout is set to 2000 for the system-info request and restored
                        // afterwards on both the success and the failure path.
                        bluetoothTimeout = BluetoothConnection.getInstance().getConnectionTimeOut();
                        BluetoothConnection.getInstance().setConnectionTimeOut(2000);
                        try {
                            bluetoothDeviceConnected(BluetoothConnection.getInstance().getRemoteDeviceAddress(), DruloConnectionUtilities.getSystemInfo(2));
                            BluetoothConnection.getInstance().setConnectionTimeOut(bluetoothTimeout);
                        } catch (Exception e) {

                            // If the system info cannot be read, the link is stopped, the head
                            // device is dropped without an error message, and the next device is
                            // tried.
                            BluetoothConnection.getInstance().stopCommandService();

                            BluetoothConnection.getInstance().setConnectionTimeOut(bluetoothTimeout);

                            UpdateDeviceDrulo updateDevice = getFirstDeviceFromUpdateList();
                            if (updateDevice != null) {
                                removeDeviceFromUpdateList(updateDevice);
                                bluetoothDeviceConnectionFail(updateDevice.getDeviceBluetoothAddress());
                            } else {
                                bluetoothDeviceConnectionFail(null);
                            }
                            updateNextInUpdateList();
                        }
                    }
                    // The busy dialog is closed after a disconnect or connect state has been
                    // handled.
                    stopProcessDialog();
                }
            }
        }
        return true;
    }

    @Override
    public boolean defaultAdapterLoadedEvent(boolean loaded) {
        // Returns false; the activity does nothing with this event, nor with the two events below.
        return false;
    }

    @Override
    public boolean toastMessageEvent(String message) {
        return false;
    }

    @Override
    public boolean deviceNameChangedEvent(String deviceName) {

        return false;
    }
}
