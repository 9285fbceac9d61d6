/*
 * Copies one measurement parameter set, either ZKM or EKM and handed in through the launching
 * Intent, to every DRULO device the user collects in the list. Discovery puts bonded devices whose
 * name contains "DRULO" into the list adapter. The copy button starts two passes over that list,
 * each driven by Bluetooth state callbacks. The wake-up pass connects to each device not yet
 * updated, checks it and sets its Bluetooth timeout. The copy pass then connects to each device
 * marked as woken and writes the parameters. The awakenCheckUp and copyData flags and the
 * updateList queue are shared between the click handler and the state callback, and all access to
 * them is locked on one mutex.
 */
package de.zalderen.drulo.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.firmware.UpdateDeviceAdapter;
import de.zalderen.fast_connections.model.Exceptions.WrongFirmwareException;
import de.zalderen.fast_connections.model.ProgramPermission;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.bluetooth.InterfaceBluetoothStateChangedEventListener;
import de.zalderen.fast_connections.model.firmware.UpdateDeviceDrulo;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnectionUtilities;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloEkmParameter;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloZkmParameter;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

import java.util.ArrayList;

/**
 * Registers itself as the click listener of all three buttons and, between onStart and onStop, as
 * a BluetoothConnection state listener; bluetoothStateChangedEvent is the step function of the
 * copy procedure.
 */
public class CopyDruloMeasurementsActivity extends ProcessDialogActivity implements View.OnClickListener, InterfaceBluetoothStateChangedEventListener
{
    /**
     * Intent extra key; its value must be a DruloZkmParameter or a DruloEkmParameter, otherwise
     * onCreate ends the activity with RESULT_CANCELED.
     */
    public static final String PARCELABLE_KEY = "PARCELABLE_KEY_ZKM_DATA_SET";
    
    private Button copyButton;
    private Button searchButton;
    private Button chancelButton;
    private ListView deviceListView;
    
    /**
     * Static, so it is built once by the first onCreate and reused by every later instance when
     * onStart registers the receiver.
     */
    private static IntentFilter intentFilter;
    
    /**
     * Holds every discovered device together with its per-device status flags, and is the source
     * from which fillUpdateList builds each pass.
     */
    private UpdateDeviceAdapter updateDeviceAdapter;
    
    /**
     * True during the wake-up pass, while copyData is true during the copy pass; when both are
     * false, bluetoothStateChangedEvent ignores every state change.
     */
    private boolean awakenCheckUp;
    private boolean copyData;
    /**
     * Queue for the current pass: its head is the device being connected, and it is removed once
     * its outcome is known; it is null when a pass has nothing to do.
     */
    private ArrayList<UpdateDeviceDrulo> updateList;
    /**
     * Monitor taken by every accessor of the two flags and of updateList, so the click handler and
     * the state callback see consistent values.
     */
    private final Object lookForUpdateDevicesMutex = new Object();
    /**
     * Only one of the two parameter sets is filled from the Intent; the other stays null, and the
     * copy pass writes whichever is present.
     */
    private DruloZkmParameter druloZkmParameter;
    private DruloEkmParameter druloEkmParameter;
    /**
     * Used only to open the app settings after a refused permission request.
     */
    private ProgramPermission programPermission;
    
    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    
        this.setContentView(R.layout.activity_copy_measurements); //in der XML wird das Layout für die Activity festgelegt
    
        awakenCheckUp = false;
        copyData = false;
        druloZkmParameter = null;
        druloEkmParameter = null;
        final Intent intent = this.getIntent();
        if(intent != null && intent.hasExtra(PARCELABLE_KEY))
        {
            final Parcelable parcelable = intent.getParcelableExtra(PARCELABLE_KEY);
            if(parcelable instanceof DruloZkmParameter)
            {
                this.druloZkmParameter = (DruloZkmParameter) parcelable;
            }
            else if(parcelable instanceof DruloEkmParameter)
            {
                this.druloEkmParameter = (DruloEkmParameter) parcelable;
            }
        }
        // finish() does not end this method, so the rest of onCreate still runs: buttons are wired
        // and the filter is built before the activity closes.
        if(this.druloZkmParameter == null && this.druloEkmParameter == null)
        {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
        
        this.programPermission = new ProgramPermission(this);
        
        //Button
        chancelButton = (Button) this.findViewById(R.id.bt_activity_copy_measurements_chancel);
        if(chancelButton != null)
        {
            chancelButton.setOnClickListener(this);
        }
        
        searchButton = (Button) this.findViewById(R.id.bt_activity_copy_measurements_search);
        if(searchButton != null)
        {
            searchButton.setOnClickListener(this);
        }
        
        copyButton = (Button) this.findViewById(R.id.bt_activity_copy_measurements_copy);
        if(copyButton != null)
        {
            copyButton.setOnClickListener(this);
        }
        
        //ListView für die gefunden Bluetooth-Geräte
        deviceListView = (ListView) this.findViewById(R.id.lv_activity_copy_measurements_devices);
        if(deviceListView != null)
        {
            updateDeviceAdapter = new UpdateDeviceAdapter(this);
            deviceListView.setAdapter(updateDeviceAdapter);
    
            //Kontextmenu initialisieren
            this.registerForContextMenu(deviceListView);
        }
    
        //Prüfen ob Bluetooth aktiv ist, wenn nicht, kann das Programm nicht verwendet werden
        if(!BluetoothConnection.getInstance().isBluetoothAdapterEnabled())
        {
            // With Bluetooth switched off, discovery and connections cannot work, so the activity
            // ends as cancelled.
            this.setResult(RESULT_CANCELED);
            this.finish();
        }

        //Stetzen des IntentFilters für den Bluetooth-Empfänger mBroadcast Receiver
        if(intentFilter == null)
        {
            // The three actions are exactly the cases the mReceiver switch handles: found device,
            // end of discovery and bond state change.
            intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Reacts only to the request with code 240 and only when its first permission was refused;
        // the OK button of the dialog opens the app settings so the user can grant it there.
        if(requestCode == 240
                && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
        {
            String message = Utility.getStringValue(this, R.string.permission_gps);
            Utility.showOKDialog(new OnDialogActionEventListener()
            {
                @Override
                public void onDialogAction(int which)
                {
                    programPermission.openApplicationSettings();
                }
            }, message, this);
        }
    }
    
    @Override
    protected void onStart()
    {
        // Paired with onStop, which unregisters the receiver and removes the listener, so no
        // events reach a stopped activity.
        super.onStart();
        //Broadcast Receiver registrieren für das finden und koppeln von Bluetooth Geräten
        this.registerReceiver(mReceiver, intentFilter);
        
        //BluetoothConnection Listener initialisieren
        BluetoothConnection.getInstance().addBluetoothStateChangedEventListener(this);
    }

    @Override
    protected void onStop()
    {
        //BroadcastReceiver ausklinken
        try
        {
            // The flags are reset and the list cleared before unregistering, so they happen even if
            // unregistering throws. With the list cleared, a late state event finds no device to
            // handle or connect.
            awakenCheckUp = false;
            copyData = false;
            if(updateList != null)
            {
                updateList.clear();
            }
            this.unregisterReceiver(mReceiver);
        }
        catch (Exception ex)
        {
        }
    
        //BluetoothConnection Listener entfegen
        try
        {
            // Exceptions are swallowed so that the discovery cancel and the disconnect below still
            // run.
            BluetoothConnection.getInstance().removeBluetoothStateChangedEventListener(this);
        }
        catch (Exception ex)
        {
        }
        
        // Cleanup that needs the adapter runs only while Bluetooth is on: a running scan is
        // cancelled and an open device connection is closed.
        if(BluetoothConnection.getInstance().isBluetoothAdapterEnabled())
        {
            //Bluetooth suche beenden
            BluetoothAdapter adapter = BluetoothConnection.getInstance().getBluetoothAdapter();
            if(adapter != null && adapter.isDiscovering())
            {
                adapter.cancelDiscovery();
            }
            
            //Verbindung zum Gerät abbauen
            if(BluetoothConnection.getInstance().isDeviceConnected())
            {
                disconnectDevice();
            }
        }
    
        // The superclass is stopped only after all Bluetooth cleanup is done.
        super.onStop();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
    
        //Titel für das Kontextmenu
        menu.setHeaderTitle(Utility.getStringValue(this, R.string.context_menu_headline));
    
        //Prüfen ob das richtige Element ausgewählt wurde, für das das Menu aufgerufen wurde
        if(deviceListView != null && deviceListView.getId() == v.getId())
        {
            if(updateDeviceAdapter != null)
            {
                //Das Objekt auswählen, auf das das Menu aufgerufen wurde
                final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The row under the long press selects the item; entry 1 (delete) is always
                // offered, entry 2 (details) only when the item carries an error message. The
                // group id is set to the list view id so onContextItemSelected can tell which view
                // the menu came from.
                final UpdateDeviceDrulo item = updateDeviceAdapter.getItem(info.position);
    
                if(item != null)
                {
                    menu.add(v.getId(), 1, 0, getResources().getText(R.string.context_menu_delete));
                    if(item.getErrorMessage() != null)
                    {
                        menu.add(v.getId(), 2, 1, getResources().getText(R.string.button_detailes));
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        //Informationen über das ausgewählte Element
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    
        if(info != null)
        {
            final int caller = item.getGroupId();
            final int id = item.getItemId();
            // The adapter row is looked up by info.id, cast to int, and reused for both the delete
            // and the details actions.
            final int position = (int) info.id;
    
            final String message = (String) getResources().getText(R.string.message_clear_data_definitely);
            final String yes = Utility.getStringValue(this, R.string.button_yes);
            final String no = Utility.getStringValue(this, R.string.button_no);
            
            // Matches the group id set in onCreateContextMenu; selections from other views fall
            // through to the superclass.
            if(caller == this.deviceListView.getId())
            {
                final UpdateDeviceDrulo obj = updateDeviceAdapter.getItem(position);
                if(id == 1)
                {
                    Utility.showYesNoDialog(new OnDialogActionEventListener()
                    {
                        @Override
                        public void onDialogAction(int which)
                        {
                            // -1 is the value of the positive dialog button, so only the yes
                            // answer removes the item from the adapter.
                            if(-1 == which)
                            {
                                if(obj != null)
                                {
                                    updateDeviceAdapter.removeItem(obj);
                                }
                            }
                        }
                    }, message, yes, no, this);
                    // Returning true marks the selection as handled, so the superclass is not
                    // asked.
                    return true;
                }
                else if(id == 2)
                {
                    if(obj != null && obj.getErrorMessage() != null)
                    {
                        String title = Utility.getStringValue(this, R.string.pc_dialog_titel_attention);
                        Utility.showOKDialog(null, obj.getErrorMessage(), title, this);
                    }
                    return true;
                }
            }
        }
        // Any unmatched selection, or one without menu info, is passed to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // Each button is checked on its own, so one click event runs at most the branch whose id
        // matches.
        if(searchButton != null && searchButton.getId() == v.getId())
        {
            //Bluetooth-Geräte suchen
            doDiscovery();
        }
        
        if(chancelButton != null && chancelButton.getId() == v.getId())
        {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
        
        // A copy click is ignored while the wake-up pass runs; during the copy pass the buttons
        // are already disabled by setEnableGui(false).
        if(!isAwakenCheckUp())
        {
            if(copyButton != null && copyButton.getId() == v.getId())
            {
                // The flag is set before the list is filled, so state events arriving after
                // connectDevice are handled as wake-up pass events. fillUpdateList(false) queues
                // every device whose updated flag is false.
                setAwakenCheckUp(true);
                setEnableGui(false);
                fillUpdateList(false);
                UpdateDeviceDrulo device = getFirstDeviceFromUpdateList();
                if(device != null)
                {
                    //Wecke Geräte auf damit verbunden werden kann
                    final String message = Utility.getStringValue(this, R.string.message_bt_still_connecting);
                    startProcessDialog(message);
                    String address = device.getDeviceBluetoothAddress();
                    // Only the head is connected here; every further device is reached from
                    // bluetoothStateChangedEvent via updateNextInUpdateList.
                    connectDevice(address);
                }
                else
                {
                    // Auswahlhinweismeldung
                    setAwakenCheckUp(false);
                    // Nothing to process: the flag and the buttons are reset, and the user is told
                    // to select a device.
                    setEnableGui(true);
                    String message = Utility.getStringValue(this, R.string.copy_data_select_device);
                    Utility.showOKDialog(null, message, this);
                }
            }
        }
    }
    
    /**
     * Startet die Suche nach Bluetooth-Geräten
     */
    public void doDiscovery()
    {
        // Does nothing when BluetoothConnection has no adapter.
        BluetoothAdapter mBluetoothAdapter = BluetoothConnection.getInstance().getBluetoothAdapter();

        if(mBluetoothAdapter != null)
        {
            // Wenn bereits die Suche nach Bluetooth-Geräten aktiv ist, wird sie zunächst abgebrochen
            if(mBluetoothAdapter.isDiscovering())
            {
                // A running scan is cancelled first so that startDiscovery begins a fresh one.
                mBluetoothAdapter.cancelDiscovery();
            }

            //Starten der Bluetooth-Suche
            mBluetoothAdapter.startDiscovery();

            //Anzeigen einer Nachricht
            String message = Utility.getStringValue(this, R.string.devicelist_scanning);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

//---------------------------------------------------------------------------------------

    /**
     * The BroadcastReceiver that listens for discovered devices, the end of
     * the discovery and changes of the bond state
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Runs for the three actions of intentFilter; an Intent without an action is dropped.
            final String action = intent.getAction();
    
            if(action == null)
            {
                return;
            }
    
            switch (action)
            {
                case BluetoothDevice.ACTION_FOUND:
                {
                    //Das BluetoothDevice-Objekt vom Intent holen
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    
                    // Only devices already bonded are listed, and only when their name contains
                    // "DRULO"; unbonded or unnamed devices are skipped.
                    if(device.getBondState() == BluetoothDevice.BOND_BONDED)
                    {
                        //Gerätename abfragen
                        final String deviceName = device.getName();
    
                        if (deviceName != null && deviceName.length() > 0)
                        {
                            //Nur DRULO-Profil in der Liste ausgeben
                            if(deviceName.contains("DRULO"))
                            {
                                UpdateDeviceDrulo dev = new UpdateDeviceDrulo(device.getAddress(), deviceName);
                                updateDeviceAdapter.addItem(dev);
                            }
                        }
                    }
                }
                break;
    
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                {
                    String message;
                    // Chooses the closing message from the list size, so devices found in earlier
                    // scans also count as found.
                    if(updateDeviceAdapter.getCount() > 0)
                    {
                        message = Utility.getStringValue(context, R.string.devicelist_select_device);
                    }
                    else
                    {
                        message = Utility.getStringValue(context, R.string.devicelist_none_found);
                    }
        
                    //Anzeigen einer Nachricht
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                break;
    
                //Dieser Intent-Filter fängt den Anfang des Kopplungsvorgangs, des Kopplungsvorgangs und
                //des Endes des Kopplungsvorgangs ab.
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                {
                    //Empfangen des Kopplungsstatus
                    final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
        
                    //Wenn gerade ein Verbindungsvorgang mit einem Sender gestartet wurde, wird dies angezeigt
                    if(bondState == BluetoothDevice.BOND_BONDING && previousBondState == BluetoothDevice.BOND_NONE)
                    {
                        // The change from not bonded to bonding shows the progress dialog while
                        // pairing runs.
                        final String message = Utility.getStringValue(context, R.string.message_bt_still_connecting);
                        startProcessDialog(message);
                    }
                    else if(bondState == BluetoothDevice.BOND_BONDED && previousBondState == BluetoothDevice.BOND_BONDING)
                    {
                        // When pairing finishes (bonding to bonded), the dialog is closed and a
                        // connection to the newly bonded device is opened, if the Intent carries
                        // the device.
                        String remoteDeviceAddress = null;
                        final BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if(btDevice != null)
                        {
                            remoteDeviceAddress = btDevice.getAddress();
                        }
            
                        stopProcessDialog();
            
                        //CommandService starten
                        if(remoteDeviceAddress != null)
                        {
                            connectDevice(remoteDeviceAddress);
                        }
                    }
                    else
                    {
                        // Any other bond transition, such as a failed pairing, only closes the
                        // progress dialog.
                        stopProcessDialog();
                    }
                }
                break;
            }
        }
    };

    /**
     * The connection is asynchronous; its outcome arrives as state values in
     * bluetoothStateChangedEvent.
     */
    private void connectDevice(String address)
    {
        BluetoothConnection.getInstance().connectToRemodeDevice(address);
    }
    
    private void disconnectDevice()
    {
        // Exceptions from stopping the command service are swallowed, so callers in onStop and in
        // the state callback continue.
        try
        {
            BluetoothConnection.getInstance().stopCommandService();
        }
        catch (Exception ignore)
        {
        }
    }
    
    @Override
    public boolean bluetoothStateChangedEvent(int newState)
    {
        // State changes count only while a pass is running; outside a pass the method just returns
        // true.
        if(isAwakenCheckUp() == true || isCopyData() == true)
        {
            // State 2 only opens the progress dialog and returns; states handled below need that
            // dialog to be showing, so events without a prior state 2 or copy click are ignored.
            if(newState == 2) //Verbindung wird aufgebaut
            {
                //Sender, für Empfänger-Kopplung wird ausgeführt...
                String message = Utility.getStringValue(this, R.string.message_bt_still_connecting);
                startProcessDialog(message);
            }
            else if(isProcessDialogShowing() == true)
            {
                if(newState == 0) //keine Verbindung
                {
                    // State 0 means the head device could not be reached. It is marked not updated
                    // and removed; its wake-up flag is kept true in the copy pass but cleared in
                    // the wake-up pass, which keeps it out of the following copy pass.
                    UpdateDeviceDrulo device = getFirstDeviceFromUpdateList();
                    if(device != null)
                    {
                        device.setNewSoftwareVersion(0.0F);
                        if(isCopyData())
                        {
                            device.setDeviceWakeup(true);
                            device.setUpdated(false);
                        }
                        else
                        {
                            device.setDeviceWakeup(false);
                            device.setUpdated(false);
                        }
                        removeDeviceFromUpdateList(device);
                        // aktualisiert ListView
                        updateDeviceAdapter.notifyDataSetChanged();
                    }
                }
                else if(newState == 3) //verbunden
                {
                    UpdateDeviceDrulo deviceToUpdate = getFirstDeviceFromUpdateList();
                    try
                    {
                        if(isCopyData() == true)
                        {
                            // Copy pass sequence: the Bluetooth timeout is set to 300, running
                            // measurements are stopped and the system info is read before any
                            // parameter is written.
                            DruloConnectionUtilities.setBluetoothTimeout(300, 2);
                            DruloConnectionUtilities.stopMeasurements(true, 2);
                            DruloSystemInfo deviceSystemInfo = DruloConnectionUtilities.getSystemInfo(2);
                            
                            //Parametersätze auf das Gerät übertragen
                            boolean status = true;
                            
                            // status collects every write result with &=, so a single failing
                            // write leaves the device marked as not updated.
                            if(this.druloZkmParameter != null)
                            {
                                status &= DruloConnectionUtilities.setZkmParameter(this.druloZkmParameter, 2);
                                //InfoTexte übertragen, die Firmwareversion muss >= 2.00 sein
                                if(deviceSystemInfo.getSoftwareVersion() >= 200)
                                {
                                    // Versions are integers in hundredths, so 200 means 2.00; for
                                    // example, a device reporting 215 (2.15) also receives the
                                    // info texts, while one reporting 150 does not.
                                    status &= DruloConnectionUtilities.setMeasurementInfoTexts(this.druloZkmParameter.getInfoTexts(), 2);
                                }
                            }
                            
                            if(this.druloEkmParameter != null)
                            {
                                //Firmwareversion muss >= 2.00 sein
                                if(deviceSystemInfo.getSoftwareVersion() >= 200)
                                {
                                    status &= DruloConnectionUtilities.setEkmParameter(this.druloEkmParameter, 2);
                                }
                                else
                                {
                                    // Fills both placeholders with decimal versions: for a device
                                    // reporting 180 the text gets "2.0" and "1.8". The thrown
                                    // exception is caught below and its message is stored on the
                                    // device.
                                    String message =  Utility.getStringValue(this, R.string.message_wrong_firmware_exception);
                                    message = message.replace("%1$d", String.valueOf(2.00f));
                                    message = message.replace("%2$d", String.valueOf((float) deviceSystemInfo.getSoftwareVersion() / 100.0f));
                                    throw new WrongFirmwareException(message, 200, deviceSystemInfo.getSoftwareVersion());
                                }
                            }
                            
                            // Success marks the device as woken, stores the combined write status
                            // and clears any earlier error message.
                            if(deviceToUpdate != null)
                            {
                                deviceToUpdate.setDeviceWakeup(true);
                                deviceToUpdate.setUpdated(status);
                                deviceToUpdate.setErrorMessage(null);
                            }
                        }
                        else
                        {
                            //Timeout für die nachfolgende Übertragung der Parameter eintragen
                            int value = 300;
                    
                            // Timeout grows by 240 ms per listed device, with 300 as the floor and
                            // 65500 as the cap. For example, 1 device gives 240, so 300 is kept; 3
                            // devices give 720; 300 devices give 72000, which is cut to 65500.
                            int timeout = updateDeviceAdapter.getCount() * 240; // 240 ms * anzahl der Geräte
                            if(timeout >= 300)
                            {
                                value = timeout > 65500 ? 65500 : timeout;
                            }
                    
                            //Prüfen, ob auf dem Gerät gerade eine EKM-Messung läuft
                            DruloSystemInfo systemInfo = DruloConnectionUtilities.getSystemInfo(3);
                            // On firmware 2.00 or later, an EKM measurement in state 2 makes the
                            // device refuse the copy: the exception sends it to the catch block,
                            // which leaves its wake-up flag false.
                            if(systemInfo.getSoftwareVersion() >= 200)
                            {
                                DruloEkmParameter ekmParameter = DruloConnectionUtilities.getEkmParameter(3);
                                if(ekmParameter != null)
                                {
                                    if(ekmParameter.getMeasurementState() == 2) //Messung läuft...
                                    {
                                        throw new Exception (Utility.getStringValue(this, R.string.message_exception_ekm_currently_running));
                                    }
                                }
                            }
                            // The timeout is written only after the EKM check passed, so a refused
                            // device keeps its old timeout.
                            DruloConnectionUtilities.setBluetoothTimeout(value, 2);
                    
                            //für Meldungsanzeige in der Liste
                            if(deviceToUpdate != null)
                            {
                                // Stores the hundredths as decimal versions for the list display,
                                // for example 215 becomes 2.15.
                                deviceToUpdate.setHardwareVersion((float) systemInfo.getHardwareVersion() / 100.0f);
                                deviceToUpdate.setOldSoftwareVersion((float) systemInfo.getSoftwareVersion() / 100.0f);
                                deviceToUpdate.setNewSoftwareVersion(0.0F);
                                deviceToUpdate.setDeviceWakeup(true);
                                deviceToUpdate.setUpdated(false);
                            }
                        }
                        // The head is removed whatever the result, so the next call to
                        // getFirstDeviceFromUpdateList returns the following device.
                        removeDeviceFromUpdateList(deviceToUpdate);
                    }
                    catch (Exception ex)
                    {
                        // Any failure closes the connection first, then records the exception
                        // message on the device; the wake-up flag follows the same rule as for
                        // state 0.
                        BluetoothConnection.getInstance().stopCommandService();
                        
                        if(deviceToUpdate != null)
                        {
                            if(isCopyData())
                            {
                                deviceToUpdate.setDeviceWakeup(true);
                                deviceToUpdate.setUpdated(false);
                            }
                            else
                            {
                                deviceToUpdate.setDeviceWakeup(false);
                                deviceToUpdate.setUpdated(false);
                            }
                            deviceToUpdate.setErrorMessage(ex.getMessage());
                            removeDeviceFromUpdateList(deviceToUpdate);
                        }
                    }
                    
                    // aktualisiert ListView
                    updateDeviceAdapter.notifyDataSetChanged();
                    //Verbindung abbauen
                    disconnectDevice();
                }
                
                //Nächstes Gerät in der Liste
                updateNextInUpdateList();
                
                // When the queue runs dry, a finished wake-up pass turns into the copy pass;
                // otherwise the whole procedure ends and the result is reported.
                if(isUpdateListEmpty())
                {
                    // Stays true unless a copy pass is actually started, which is what leads to
                    // the final report below.
                    boolean changeMode = true;
                    if(isAwakenCheckUp())
                    {
                        setAwakenCheckUp(false);
                        setCopyData(true);
                        setEnableGui(false);
                        // Queues every list entry whose wake-up flag is set, that is the devices
                        // that passed the wake-up checks.
                        fillUpdateList(true);
                        if(!isUpdateListEmpty())
                        {
                            changeMode = false;
                            UpdateDeviceDrulo device = getFirstDeviceFromUpdateList();
                            if (device != null)
                            {
                                // Waits 5 s on the thread running this callback before the first
                                // copy connection; an interruption just ends the wait early.
                                try
                                {
                                    //Pause, bis die Geräte bereit sind um eine Verbindung aufbauen zu können
                                    Thread.sleep(5000);
                                }
                                catch (Exception ignore)
                                {
                                }
                                //Daten auf das Gerät übertragen
                                String address = device.getDeviceBluetoothAddress();
                                connectDevice(address);
                            }
                        }
                    }
                    if(changeMode)
                    {
                        // End of the procedure: flags reset and buttons enabled. count starts at
                        // the list size and drops by one per updated item. For example, 3 items
                        // with 2 updated leave 1, which gives the failure message; an empty list
                        // gives 0, which gives success.
                        setAwakenCheckUp(false);
                        setCopyData(false);
                        setEnableGui(true);
                        String message;
                        int count = updateDeviceAdapter.getCount();

                        for(int i = 0; i < updateDeviceAdapter.getCount(); i++)
                        {
                            UpdateDeviceDrulo item = updateDeviceAdapter.getItem(i);
                            if(item != null)
                            {
                                if(item.isUpdated() == true) count--;
                            }
                        }
    
                        if(count <= 0)
                        {
                            // Erfolgsmeldung
                            message = Utility.getStringValue(this, R.string.copy_data_to_device_ok);
                        }
                        else
                        {
                            // Misserfolgsmeldung
                            message = Utility.getStringValue(this, R.string.copy_data_to_device_fail);
                        }
    
                        //Anzeigen einer Nachricht
                        Utility.showOKDialog(null, message, this);
                    }
                }
                // Closes the progress dialog after every handled state; the next state 2 of a
                // following connection opens it again.
                stopProcessDialog();
            }
        }
        // The return value is true in every case.
        return true;
    }
    
    /**
     * Only copy and search are toggled; the cancel button stays usable during a pass.
     */
    private void setEnableGui(boolean enabled)
    {
        if(copyButton != null)
        {
            copyButton.setEnabled(enabled);
        }
        if(searchButton != null)
        {
            searchButton.setEnabled(enabled);
        }
    }
    
    /**
     * Holt alle Geräte aus der Liste, die geweckt oder zu aktualisiert werden müssen.
     */
    private void fillUpdateList(boolean findDeviceWakeup)
    {
        // Rebuilds the queue from the adapter on every call: with findDeviceWakeup true it takes
        // items whose wake-up flag is set, otherwise items not yet updated. An empty result or an
        // empty adapter leaves the queue null.
        synchronized (lookForUpdateDevicesMutex)
        {
            if(updateDeviceAdapter.getCount() > 0)
            {
                if(updateList == null)
                {
                    updateList = new ArrayList<>();
                }
                else
                {
                    updateList.clear();
                }
    
                for(int i = 0; i < updateDeviceAdapter.getCount(); i++)
                {
                    UpdateDeviceDrulo item = updateDeviceAdapter.getItem(i);
                    if(findDeviceWakeup)
                    {
                        if(item != null)
                        {
                            if(item.isDeviceWakeup() == true)
                            {
                                updateList.add(item);
                            }
                        }
                    }
                    else
                    {
                        if(item != null)
                        {
                            if(item.isUpdated() == false)
                            {
                                updateList.add(item);
                            }
                        }
                    }
                }
    
                if(updateList.size() == 0)
                {
                    updateList = null;
                }
            }
            else
            {
                if(updateList != null)
                {
                    updateList.clear();
                }
                updateList = null;
            }
        }
    }
    
    private boolean isUpdateListEmpty()
    {
        // Besides answering, it re-enables the buttons when the queue is empty or null, which can
        // undo an earlier setEnableGui(false).
        synchronized (lookForUpdateDevicesMutex)
        {
            if(updateList == null || updateList.isEmpty() == true)
            {
                setEnableGui(true);
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    private void updateNextInUpdateList()
    {
        // Connects to the head without removing it; removal happens in bluetoothStateChangedEvent
        // once the connection outcome is known.
        synchronized (lookForUpdateDevicesMutex)
        {
            if((updateList != null) && (updateList.isEmpty() == false))
            {
                UpdateDeviceDrulo device = updateList.get(0);
                if(device != null)
                {
                    //Daten auf das Gerät übertragen
                    String address = device.getDeviceBluetoothAddress();
                    connectDevice(address);
                }
            }
        }
    }
    
    private void removeDeviceFromUpdateList(UpdateDeviceDrulo device)
    {
        // A null device only triggers the emptiness check, which re-enables the buttons once the
        // queue is used up.
        synchronized (lookForUpdateDevicesMutex)
        {
            if((updateList != null) && (device != null))
            {
                updateList.remove(device);
            }
            if( (updateList == null) || (updateList.isEmpty() == true) )
            {
                setEnableGui(true);
            }
        }
    }
    
    @Nullable
    public UpdateDeviceDrulo getFirstDeviceFromUpdateList()
    {
        // Returns null both for a missing queue and for an empty one, so callers need a single
        // null check.
        synchronized (lookForUpdateDevicesMutex)
        {
            if(updateList != null)
            {
                if(updateList.size() > 0)
                {
                    return updateList.get(0);
                }
                else
                {
                    return null; //Liste vorhanden, aber Gerät nicht vorhanden
                }
            }
            else
            {
                return null; //Liste nicht vorhanden
            }
        }
    }
    
    /**
     * The flag accessors lock the same mutex as the queue methods, so a flag and the queue
     * contents are read under one monitor.
     */
    public boolean isAwakenCheckUp()
    {
        synchronized (lookForUpdateDevicesMutex)
        {
            return awakenCheckUp;
        }
    }
    
    public void setAwakenCheckUp(boolean awakenCheckUp)
    {
        synchronized (lookForUpdateDevicesMutex)
        {
            this.awakenCheckUp = awakenCheckUp;
        }
    }
    
    public boolean isCopyData()
    {
        synchronized (lookForUpdateDevicesMutex)
        {
            return copyData;
        }
    }
    
    public void setCopyData(boolean copyData)
    {
        synchronized (lookForUpdateDevicesMutex)
        {
            this.copyData = copyData;
        }
    }

    /**
     * The remaining listener callbacks are not used here and return false.
     */
    @Override
    public boolean toastMessageEvent(String message)
    {
        return false;
    }

    @Override
    public boolean defaultAdapterLoadedEvent(boolean successLoad)
    {
        return false;
    }

    @Override
    public boolean deviceNameChangedEvent(String deviceName)
    {
        return false;
    }
}
