/*
 * Shows a grid of settings tiles for a Bluetooth-connected Drulo device and turns each tap into a
 * device command sequence run through DruloConnectionUtilities. onCreate builds the tiles, each
 * tagged with a numeric item type, and onStart disables the grid; the connection callbacks enable
 * or disable it again as the link comes and goes. A tap is dispatched by item type in
 * onGridViewAdapterItemClick, sometimes through a confirmation or choice dialog, to a method that
 * opens a process dialog and starts an AsyncTask. Each task's doInBackground talks to the device
 * and returns either its result or the caught exception, and onPostExecute on the UI thread closes
 * the process dialog and shows an error detail dialog, an outcome message or a follow-up dialog
 * that can start another task.
 */
package de.zalderen.drulo.view.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.GridViewAdapterItemFactory;
import de.zalderen.drulo.model.LanguageItem;
import de.zalderen.drulo.view.dialog.DialogDruloSystemInfo;
import de.zalderen.drulo.view.dialog.DialogDruloSystemTime;
import de.zalderen.fast_connections.model.CodePage850;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.Exceptions.WrongFirmwareException;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnectionUtilities;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloLanguageParameter;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementParameter;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;
import de.zalderen.fast_connections.view.adapter.GridViewAdapterItem;
import de.zalderen.fast_connections.view.adapter.GridViewAdapterV2;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Activity that shows the settings of a connected Drulo device as grid tiles.
 */
public class SettingsDruloActivity extends AbstractBluetoothActivity implements View.OnClickListener {

    /**
     * The tile bitmaps are static, so they outlive a single activity instance: the first onCreate
     * loads each one and later instances reuse the same objects instead of decoding the drawables
     * again.
     */
    private static Bitmap languageBitmap = null;
    private static Bitmap systemTimeBitmap = null;
    private static Bitmap infoBitmap = null;
    private static Bitmap stopMeasurementsBitmap = null;
    private static Bitmap eraseRamBitmap = null;
    private static Bitmap calibrateBitmap = null;
    private static Bitmap factoryBitmap = null;
    private static Bitmap scalingBitmap = null;
    /**
     * Before each choice dialog is shown, this is set to the dialog's preselected index, so
     * pressing accept without tapping a choice still acts on the preselected entry.
     */
    private int selectedChoiceIndex;
    /**
     * Stays null when the layout has no grid view, which is why enableGui and the click handler
     * check it before use.
     */
    private GridViewAdapterV2 gridViewAdapter;
    /**
     * Set in onCreate from the layout; enableGui toggles it to block or allow tile taps depending
     * on the connection state.
     */
    private GridView gridView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base activity is created first; the setters that follow hand it the views it uses
        // for the headline, the device list and the scan controls.
        super.onCreate(savedInstanceState);
        // set layout
        setContentView(R.layout.activity_drulo_settings);
        // initialize gui Elements
        setBackFrameLayout((TextView) findViewById(R.id.tv_drulo_settings_back_label));
        // The headline text is set only after its TextView has been handed over, so the order of
        // these two calls matters.
        setHeadLineTextView((TextView) findViewById(R.id.tv_drulo_settings_headline));
        setHeadlineText(Utility.getStringValue(this, R.string.settings_overview_drulo_settings));
        setSecondHeadLineTextView((TextView) findViewById(R.id.tv_drulo_settings_second_headline));
        setSearchTextView((TextView) findViewById(R.id.tv_drulo_settings_scan_start_stop));
        setViewDevicesImageButton((ImageButton) findViewById(R.id.ib_drulo_settings_view_state));
        setDevicesListView((ListView) findViewById(R.id.lv_drulo_settings_bt_devices));
        setDevicesLayoutView(findViewById(R.id.rel_layout_drulo_settings_device_list));
        setContextLayoutView(findViewById(R.id.rel_layout_drulo_settings));
        // Until a device connects, the second headline reads as "none paired";
        // bluetoothDeviceConnected replaces it with the remote device name and the fail and
        // disconnect callbacks restore this text.
        setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));
        // load tile bitmaps once
        if (languageBitmap == null) {
            // Each bitmap is loaded only while its static field is still null, so a recreated
            // activity skips the decoding.
            languageBitmap = Utility.loadBitmap(this, R.drawable.m_ic_wc_language);
        }
        if (systemTimeBitmap == null) {
            systemTimeBitmap = Utility.loadBitmap(this, R.drawable.m_ic_time);
        }
        if (infoBitmap == null) {
            infoBitmap = Utility.loadBitmap(this, R.drawable.m_ic_info);
        }
        if (stopMeasurementsBitmap == null) {
            stopMeasurementsBitmap = Utility.loadBitmap(this, R.drawable.m_ic_stop_measurement);
        }
        if (eraseRamBitmap == null) {
            eraseRamBitmap = Utility.loadBitmap(this, R.drawable.m_ic_fail_cross);
        }
        if (factoryBitmap == null) {
            factoryBitmap = Utility.loadBitmap(this, R.drawable.m_ic_factory_settings);
        }
        if (calibrateBitmap == null) {
            calibrateBitmap = Utility.loadBitmap(this, R.drawable.m_ic_calibration);
        }
        if (scalingBitmap == null) {
            scalingBitmap = Utility.loadBitmap(this, R.drawable.m_ic_scaling);
        }
        // Without a grid view in the layout no adapter is created, no tiles exist and taps never
        // reach onGridViewAdapterItemClick.
        gridView = (GridView) findViewById(R.id.gv_drulo_settings);
        // Every tile carries an item type number (510 to 517) that onGridViewAdapterItemClick
        // switches on; the label text becomes the tile description, which several handlers reuse
        // as a dialog title.
        if (gridView != null) {
            // initialize grid view
            gridViewAdapter = new GridViewAdapterV2(this, R.layout.grid_view_tile, R.id.tv_grid_view_label);
            // add tiles
            gridViewAdapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(
                    this, R.string.bitmap_label_drulo_settings_language), languageBitmap, 510));
            gridViewAdapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(
                    this, R.string.bitmap_label_drulo_settings_system_time), systemTimeBitmap, 511));
            gridViewAdapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(
                    this, R.string.info_label_no_colon), infoBitmap, 512));
            gridViewAdapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(
                    this, R.string.bitmap_label_drulo_settings_stop_measurements), stopMeasurementsBitmap, 513));
            gridViewAdapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(
                    this, R.string.bitmap_label_drulo_settings_erase_memory), eraseRamBitmap, 514));
            gridViewAdapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(
                    this, R.string.bitmap_label_drulo_settings_factory_settings), factoryBitmap, 516));
            gridViewAdapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(
                    this, R.string.chart_context_item_scaling), scalingBitmap, 517));
            // only if in service mode
            if (isServiceMode()) {
                // The calibration tile is appended after the scaling tile even though its type 515
                // lies between the others, so in service mode it appears last; since clicks are
                // dispatched by item type rather than by position, the order in the grid does not
                // affect which action runs.
                gridViewAdapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(
                        this, R.string.bitmap_label_drulo_settings_calibration), calibrateBitmap, 515));
            }
            // set adapter to grid view
            gridView.setAdapter(gridViewAdapter);
            // set onItem click listener
            gridView.setOnItemClickListener(this);
        }
    }

    /**
     * Runs on every start, including a return from another activity, and leaves the grid disabled
     * until bluetoothDeviceConnected enables it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Disabling here means a tile tap cannot start a device command before a connection has
        // been reported.
        enableGui(false);
    }

    /**
     * Request code 4785 is the one used in the calibration branch of onGridViewAdapterItemClick,
     * so this block runs after DruloInitializationActivity returns, whatever its result code; all
     * other codes are passed on to the base activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // after the init activity has finished, refresh the list of paired Drulo devices
        if (requestCode == 4785) {
            // get BT-adapter
            BluetoothAdapter bluetoothAdapter = BluetoothConnection.getInstance().getBluetoothAdapter();
            // Without a Bluetooth adapter the device list is left unchanged, not even cleared.
            if (bluetoothAdapter != null) {
                // clear the devices in the list
                getBluetoothDeviceAdapter().clear();
                // get all paired bt-devices
                Set<BluetoothDevice> bluetoothDeviceSet = bluetoothAdapter.getBondedDevices();
                // The list was cleared just before, so when no devices are bonded it stays empty.
                if (bluetoothDeviceSet != null && bluetoothDeviceSet.size() > 0) {
                    // iterate over paired devices
                    for (BluetoothDevice bluetoothDevice : bluetoothDeviceSet) {
                        // add device to list
                        String deviceName = bluetoothDevice.getName();
                        // Only bonded devices whose name is non-empty and contains "DRULO" are
                        // re-added; contains is case-sensitive, so a name that spells it in lower
                        // case is skipped.
                        if (deviceName != null && deviceName.length() > 0) {
                            if (deviceName.contains("DRULO")) {
                                // config device
                                getBluetoothDeviceAdapter().add(bluetoothDevice);
                            }
                        }
                    }
                }
            }
        } else {
            // Request codes other than 4785 are left to the base activity to handle.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * itemPosition is the tapped grid position; the action is chosen from the item type stored in
     * the adapter item at that position, not from the position itself.
     */
    @Override
    protected void onGridViewAdapterItemClick(int itemPosition) {
        // Positions that do not hold a GridViewAdapterItem, or a missing adapter, make the tap do
        // nothing.
        if (gridViewAdapter != null) {
            // get the GridViewAdapterItem
            Object itemObject = gridViewAdapter.getItem(itemPosition);
            // test if the object is an instance of GridViewAdapterItem
            if (itemObject instanceof GridViewAdapterItem) {
                GridViewAdapterItem gridViewAdapterItem = (GridViewAdapterItem) itemObject;
                // Every case first checks isDeviceConnected, so a tap while no device is connected
                // is ignored silently; unknown item types fall through the switch without any
                // action.
                switch (gridViewAdapterItem.getItemType()) {
                    case 510:
                        if (isDeviceConnected()) {
                            onDruloLaguageClick(gridViewAdapterItem.getDescription());
                        }
                        break;
                    case 511:
                        if (isDeviceConnected()) {
                            onSystemTimeClick(gridViewAdapterItem.getDescription());
                        }
                        break;
                    case 512:
                        if (isDeviceConnected()) {
                            onSystemInfoClick(gridViewAdapterItem.getDescription());
                        }
                        break;
                    case 513:
                        if (isDeviceConnected()) {
                            // show dialog to ask weather the current or all measurements should be stopped.
                            String[] singleChoiceItems =
                                    {Utility.getStringValue(this, R.string.current),
                                            Utility.getStringValue(this, R.string.all)};
                            // The tile label ("stop measurements") becomes the dialog title, and
                            // the two choices map index 0 to the current measurement and index 1
                            // to all measurements.
                            String title = gridViewAdapterItem.getDescription();
                            // create AlertDialog.Builder
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            // set title
                            builder.setTitle(title);
                            // start with the preselected choice
                            selectedChoiceIndex = 0;
                            // set single choice items.
                            builder.setSingleChoiceItems(singleChoiceItems, 0, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // selectedChoiceIndex is one field shared by this dialog and the
                                    // pressure unit dialog. It holds the index of the last tapped
                                    // choice, and the positive button reads it to decide what to
                                    // send.
                                    selectedChoiceIndex = which;
                                }
                            });
                            // set positive button
                            builder.setPositiveButton(Utility.getStringValue(this, R.string.button_accept), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The listener is registered only as the positive button, so
                                    // this check passes for every accept press; cancelling through
                                    // the negative button sends nothing.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Index 0 calls onDruloStopMeasurmentsClick(false) and
                                        // index 1 calls it with true; selectedChoiceIndex cannot
                                        // hold any other value here because the dialog has only
                                        // two items.
                                        if (selectedChoiceIndex == 0) {
                                            // stop current measurement
                                            onDruloStopMeasurmentsClick(false);
                                        } else if (selectedChoiceIndex == 1) {
                                            // stop all measurements
                                            onDruloStopMeasurmentsClick(true);
                                        }
                                    }
                                }
                            });
                            // set negative button
                            builder.setNegativeButton(Utility.getStringValue(this, R.string.button_abort), null);
                            // create AleartDialog
                            AlertDialog alertDialog = builder.create();
                            // show dialog
                            alertDialog.show();
                        }
                        break;
                    case 514:
                        if (isDeviceConnected()) {
                            // Erasing the device memory is only started after the user confirms;
                            // the no button or a dismissed dialog leaves the device untouched.
                            String message = (String) getResources().getText(R.string.message_clear_data_definitely);
                            String yesButton = Utility.getStringValue(this, R.string.button_yes);
                            String noButton = Utility.getStringValue(this, R.string.button_no);
                            Utility.showYesNoDialog(new OnDialogActionEventListener() {

                                @Override
                                public void onDialogAction(int which) {
                                    if (DialogInterface.BUTTON_POSITIVE == which) {
                                        // Runs only for BUTTON_POSITIVE, i.e. the yes button
                                        // passed as yesButton to showYesNoDialog.
                                        onDruloEraseRam();
                                    }
                                }

                            }, message, yesButton, noButton, SettingsDruloActivity.this);
                        }
                        break;
                    case 515:
                        if (isDeviceConnected()) {
                            // Opens the initialization activity with the connected device's
                            // address and name as extras; the result comes back through
                            // onActivityResult under request code 4785, which rebuilds the paired
                            // device list.
                            Intent initMeasurementDeviceIntent = new Intent(this, DruloInitializationActivity.class);
                            initMeasurementDeviceIntent.putExtra("INTENT_EXTRE_REMOTE_DEVICE_ADDRESS", getRemoteDeviceAddress());
                            initMeasurementDeviceIntent.putExtra("INTENT_EXTRE_REMOTE_DEVICE_NAME", getRemoteDeviceName());
                            startActivityForResult(initMeasurementDeviceIntent, 4785);
                        }
                        break;
                    case 516:
                        if (isDeviceConnected()) {
                            // Resetting to factory settings is also guarded by a yes/no
                            // confirmation, because onFactorySettingsClick stops and clears all
                            // measurements on the device.
                            String message = Utility.getStringValue(this, R.string.message_reset_device_definitely);
                            String yesButton = Utility.getStringValue(this, R.string.button_yes);
                            String noButton = Utility.getStringValue(this, R.string.button_no);
                            Utility.showYesNoDialog(new OnDialogActionEventListener() {

                                @Override
                                public void onDialogAction(int which) {
                                    if (DialogInterface.BUTTON_POSITIVE == which) {
                                        // onFactorySettingsClick runs only when the user pressed
                                        // yes; any other button is ignored.
                                        onFactorySettingsClick();
                                    }
                                }

                            }, message, yesButton, noButton, this);
                        }
                        break;
                    case 517:
                        // onPressureSettingsClick reads the current unit from the device first and
                        // only then shows the bar/psi choice dialog, so the dialog opens after the
                        // read succeeds.
                        if (isDeviceConnected()) {
                            // show dialog to select the units on the Drulo Device
                            onPressureSettingsClick(gridViewAdapterItem.getDescription());
                        }
                        break;
                }
            }
        }
    }

    // ***************************************************************
    // Bluetooth connection callbacks
    // ***************************************************************
    @Override
    protected void bluetoothDeviceConnected(DruloSystemInfo druloSystemInfo) {
        // set second headline
        setSecondHeadlineText(getRemoteDeviceName());
        // And lets go to work
        enableGui(true);
    }

    /**
     * A failed connection attempt restores the "none paired" headline and disables the grid, the
     * same state onCreate and onStart set up.
     */
    @Override
    protected void bluetoothDeviceConnectionFail() {
        // set second headline
        setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));
        enableGui(false);
    }

    /**
     * A disconnect puts the screen back into the unconnected state, so later tile taps stay
     * blocked until a new connection is reported.
     */
    @Override
    protected void bluetoothDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        // set second headline
        setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));
        enableGui(false);
    }

    /**
     * The method enable or disable the gui.
     */
    private void enableGui(boolean enable) {
        // enable true allows tile taps and false blocks them; with no grid view this call has no
        // effect.
        if (gridView != null) {
            // enable view
            gridView.setEnabled(enable);
            if (gridViewAdapter != null) {
                // Asks the adapter to redraw its tiles after the enabled state of the grid has
                // changed.
                gridViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the language parameter from the device first as a check that the device answers; the
     * returned object is only tested for its type, and the language dialog is shown only when it
     * is a DruloLanguageParameter.
     */
    private void onDruloLaguageClick(final String langTitle) {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        // Same pattern as every task here: the process dialog opened above is closed first in
        // onPostExecute, and doInBackground returns a caught Exception as its result instead of
        // throwing, so onPostExecute can tell failure from success by type.
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Runs off the UI thread; any exception from the device call becomes the task
                    // result and is shown through ExceptionWrapper and a detail dialog.
                    return DruloConnectionUtilities.getLanguageParameter(2);
                } catch (Exception exception) {
                    // return exception
                    return exception;
                }
            }

            // Three outcomes: an exception gives a detail dialog, a DruloLanguageParameter opens
            // the language choice, and any other result, including null, shows the read-failure
            // message.
            @Override
            protected void onPostExecute(Object result) {
                // stop process dialog
                stopProcessDialog();
                // test weather an exception has been thrown
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // test weather result is instance of DruloLanguageParameter
                    if (result instanceof DruloLanguageParameter) {
                        // show laguage dialog
                        showLaguageDialog(langTitle);
                    } else {
                        // error message
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.read_drulo_fail), SettingsDruloActivity.this);
                    }
                }
            }

        }.execute();

    }

    /**
     * Reads the device clock in the background and, on success, opens DialogDruloSystemTime preset
     * with that date; confirming a new date there leads to setDruloSystemTime.
     */
    private void onSystemTimeClick(final String dataTitle) {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The result is later cast to Date in onPostExecute, so a non-exception result
                    // is expected to be a Date or null.
                    return DruloConnectionUtilities.getSystemTime(2);
                } catch (Exception exception) {
                    // return exception
                    return exception;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // stop process dialog
                stopProcessDialog();
                // test weather an exception has been thrown
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // show dialog
                    DialogDruloSystemTime dialogDruloSystemTime = new DialogDruloSystemTime(SettingsDruloActivity.this);
                    dialogDruloSystemTime.setTitle(dataTitle);
                    // The device's current date is passed to the dialog so the user sees and edits
                    // the clock value read from the device.
                    dialogDruloSystemTime.setDeviceDate((Date) result);
                    dialogDruloSystemTime.setOnSetDruloSystemTimeEventListener(new DialogDruloSystemTime.OnSetDruloSystemTimeEventListener() {

                        @Override
                        public void onSetDruloSystemTimeEvent(Date date) {
                            // The connection is checked again when the user confirms, because the
                            // time dialog can stay open while the link drops; if it has dropped,
                            // the chosen date is discarded without a message.
                            if (isDeviceConnected()) {
                                setDruloSystemTime(date);
                            }
                        }
                    });
                    dialogDruloSystemTime.show();
                }
            }

        }.execute();
    }

    /**
     * Writes the chosen date to the device; a Boolean result decides between the saved and
     * write-failure messages.
     */
    private void setDruloSystemTime(final Date date) {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // A true result from setSystemTime is shown as saved; false shows
                    // write_drulo_fail; an exception shows the detail dialog.
                    return DruloConnectionUtilities.setSystemTime(date, 2);
                } catch (Exception exception) {
                    // return exception
                    return exception;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // stop process dialog
                stopProcessDialog();
                // test weather an exception has been thrown
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // test weather data would saved to Drulo.
                    if ((Boolean) result) {
                        // save
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.data_would_saved), SettingsDruloActivity.this);
                    } else {
                        // save fail
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.write_drulo_fail), SettingsDruloActivity.this);
                    }
                }
            }

        }.execute();
    }

    /**
     * Collects the measurement statistics itself (number of stored measurements and total stored
     * values) before asking for the system info, then stores both counts in the returned
     * DruloSystemInfo for DialogDruloSystemInfo to show.
     */
    private void onSystemInfoClick(final String dataTitle) {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // read out the number of saved measurements and the count of single values in this measurements
                    DruloSystemInfo druloSystemInfo = null;
                    // init variables
                    int[] poolArray = null;
                    // startPool and endPool are the first two entries of the array returned by
                    // getMeasurementPool; poolSize 40 bounds both the number of slots visited and
                    // the wrap-around index.
                    int startPool = 0;
                    int endPool = 0;
                    int poolSize = 40;
                    int measurements = 0;
                    // A long, since it sums value counts over up to 40 measurements and doubles
                    // counts that include temperature.
                    long measurementValues = 0;
                    // get measurements pool
                    poolArray = DruloConnectionUtilities.getMeasurementPool(2);
                    // read start and end of pool
                    startPool = poolArray[0];
                    // The loop below walks backwards from endPool towards startPool, so endPool is
                    // consumed as a moving index.
                    endPool = poolArray[1];
                    // test if pool is empty
                    if (startPool == 255) {
                        // Start 255 marks an empty pool; measurements and measurementValues then
                        // stay 0 and the system info is still read and shown.
                        endPool = 0;
                    }
                    // test weather pool is empty
                    if (startPool != 255) {
                        // create ArrayList<Integer> to hold the pool mesaurments
                        ArrayList<Integer> poolMeasurementsList = new ArrayList<Integer>();
                        // calc the start and end measurements. It only needed to read in this range the others are not in use.
                        for (int i = 0; i < poolSize; i++) {
                            // Collects slot numbers from endPool downwards until the slot just
                            // added is startPool, wrapping from 0 to 39. Example start 3, end 6
                            // gives 6, 5, 4, 3; start 38, end 1 gives 1, 0, 39, 38, sorted
                            // afterwards to 0, 1, 38, 39.
                            poolMeasurementsList.add(endPool);
                            endPool--;
                            // endPool has already been decremented, so endPool + 1 is the slot
                            // just added; stopping when it equals startPool includes the start
                            // slot itself.
                            if (endPool + 1 == startPool) {
                                break;
                            }
                            // Wrap-around: after slot 0 the walk continues at slot 39, so a ring
                            // whose start lies after its end is still covered.
                            if (endPool < 0) {
                                endPool = poolSize - 1;
                            }
                        }
                        // read out paramer for each measurement
                        DruloMeasurementParameter druloMeasurementParameter = null;
                        // sort PoolMeasurementsList
                        Collections.sort(poolMeasurementsList);
                        // list pool marker
                        for (Integer poolMeasurement : poolMeasurementsList) {
                            // read out measurement parameter
                            druloMeasurementParameter = DruloConnectionUtilities.getMeasurementParameter(poolMeasurement.intValue(), 2);
                            // calc measurement Values
                            measurementValues = druloMeasurementParameter.isTemperatureSaved() ? measurementValues + (druloMeasurementParameter.getMeasurementCount() * 2L) :
                                    measurementValues + druloMeasurementParameter.getMeasurementCount();
                            // Every slot collected by the loop counts as one measurement, whatever
                            // its value count; with a temperature-saving measurement of 100
                            // values, measurementValues grows by 200, otherwise by 100.
                            measurements++;
                        }
                    }
                    // ask Drulo for system informations
                    druloSystemInfo = DruloConnectionUtilities.getSystemInfo(2);
                    // set measurements and measurement values
                    druloSystemInfo.setMeasurements(measurements);
                    // Overwrites whatever counts the device info held with the values computed
                    // here from the pool.
                    druloSystemInfo.setMeasureValuesCount(measurementValues);
                    // Returned to onPostExecute, which casts it back to DruloSystemInfo for the
                    // dialog.
                    return druloSystemInfo;
                } catch (Exception exception) {
                    // add exception to return object
                    return exception;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // stop process dialog
                stopProcessDialog();
                // test weather an exception has been thrown
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // show dialog
                    DialogDruloSystemInfo dialogDruloSystemInfo = new DialogDruloSystemInfo(SettingsDruloActivity.this);
                    dialogDruloSystemInfo.setTitle(dataTitle);
                    dialogDruloSystemInfo.setDruloSystemInfo((DruloSystemInfo) result);
                    dialogDruloSystemInfo.show();
                }
            }

        }.execute();
    }

    /**
     * @param stop_all_measurements TRUE to stop all measurements, FALSE to stop only the current one
     */
    private void onDruloStopMeasurmentsClick(final boolean stop_all_measurements) {
        // The flag comes from the choice dialog: false for the current measurement, true for all
        // of them.
        startProcessDialog(Utility.getStringValue(this, R.string.message_stop_measurements));
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The outcome message in onPostExecute requires a Boolean true; any other
                    // non-exception result, including null, is reported as not stopped.
                    return DruloConnectionUtilities.stopMeasurements(stop_all_measurements, 2);
                } catch (Exception exception) {
                    // return exception
                    return exception;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // stop process dialog
                stopProcessDialog();
                // test weather an exception has been thrown
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // test weather result is instance of Boolean
                    if (result instanceof Boolean && (Boolean) result) {
                        // Shown only when stopMeasurements returned Boolean true.
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.message_measurements_stoped), SettingsDruloActivity.this);
                    } else {
                        // Covers both a false result and a result that is not a Boolean.
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.message_measurements_not_stop), SettingsDruloActivity.this);
                    }
                }
            }

        }.execute();
    }

    /**
     * Clears the stored measurements on the device; reached only through the confirmed yes/no
     * dialog of the erase tile.
     */
    private void onDruloEraseRam() {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The Boolean result chooses between the deleted and deletion-failed messages
                    // in onPostExecute.
                    return DruloConnectionUtilities.clearMeasurements(2);
                } catch (Exception exception) {
                    // return exception
                    return exception;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // stop process dialog
                stopProcessDialog();
                // test weather an exception has been thrown
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // test weather data would deleted from Drulo.
                    if ((Boolean) result) {
                        // data deleted
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.data_would_deleted), SettingsDruloActivity.this);
                    } else {
                        // data not deleted
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.deleted_data_fail), SettingsDruloActivity.this);
                    }
                }
            }

        }.execute();
    }

    /**
     * Builds the language dialog from a custom layout with a spinner and its own accept and cancel
     * buttons, so the AlertDialog itself has no builder buttons and the view buttons close it.
     */
    private void showLaguageDialog(String langTitle) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dialog_drulo_system_language, null);
        if (dialogView != null) {
            // Labels are read by fixed index, so the drulo_languages array must hold at least 12
            // entries (index 11 is used) or the list construction throws.
            final String[] languageLabel = getResources().getStringArray(R.array.drulo_languages);
            // new alert dialog builder
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set view
            alertDialogBuilder.setView(dialogView);
            // set cancelable
            alertDialogBuilder.setCancelable(true);
            // set dialog title
            alertDialogBuilder.setTitle(langTitle);
            // final object of alert dialog
            final AlertDialog langDialog = alertDialogBuilder.create();
            // get spinner
            final Spinner spinner = (Spinner) dialogView.findViewById(R.id.sp_bt_dialog_drulo_system_language);
            // Each LanguageItem carries a label, a language index and a string-array resource.
            // Entries 0 and 1 use index 0 and 1 with resource -1, so they are only activated;
            // every other entry uses index 2 and a resource whose strings are uploaded by
            // setLanguageOnDrulo.
            if (spinner != null) {
                // create a List of LanguageItem
                // get devive language files (only available languages)
                List<LanguageItem> languageList = new ArrayList<>();
                // add German language
                languageList.add(new LanguageItem(languageLabel[0], 0, -1));
                // add English language
                languageList.add(new LanguageItem(languageLabel[1], 1, -1));
                // add French language
                languageList.add(new LanguageItem(languageLabel[2], 2, R.array.device_language_french));
                // add Italian language
                languageList.add(new LanguageItem(languageLabel[3], 2, R.array.device_language_italian));
                // add Polish language
                languageList.add(new LanguageItem(languageLabel[4], 2, R.array.device_language_polish));
                // add Swedish language
                languageList.add(new LanguageItem(languageLabel[5], 2, R.array.device_language_swedish));
                // add slovenian languag
                languageList.add(new LanguageItem(languageLabel[6], 2, R.array.device_language_slovenian));
                // add serbo croatian
                languageList.add(new LanguageItem(languageLabel[7], 2, R.array.device_language_serbo_croatian));
                // add Czech language
                languageList.add(new LanguageItem(languageLabel[9], 2, R.array.device_language_czech));
                // add Slovak language
                languageList.add(new LanguageItem(languageLabel[10], 2, R.array.device_language_slovak));
                // add Spanish language
                languageList.add(new LanguageItem(languageLabel[11], 2, R.array.device_language_spanish));
                // create adapter
                ArrayAdapter<LanguageItem> languageArrayAdapter = new ArrayAdapter<LanguageItem>(this, R.layout.spinner_list_item, languageList.toArray(new LanguageItem[languageList.size()]));
                // set adapter
                spinner.setAdapter(languageArrayAdapter);
            }
            // get cancel button
            Button cancelButton = (Button) dialogView.findViewById(R.id.bt_dialog_drulo_system_language_cancel);
            // Cancel only closes the dialog; nothing is sent to the device.
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        langDialog.cancel();
                    }
                });
            }
            // get accept button
            Button acceptButton = (Button) dialogView.findViewById(R.id.bt_dialog_drulo_system_language_accept);
            if (acceptButton != null) {
                acceptButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the upload task starts, so its process
                        // dialog is not shown under the language dialog.
                        langDialog.dismiss();
                        // test if spinner exists
                        if (spinner != null) {
                            // get LanguageItem
                            LanguageItem languageItem = (LanguageItem) spinner.getSelectedItem();
                            // set Language
                            setLanguageOnDrulo(languageItem);
                        } else {
                            // error
                            setLanguageOnDrulo(null);
                        }
                    }
                });
            }
            // show
            langDialog.show();
        }
    }

    /**
     * Index 0 or 1 activates a language directly; otherwise the item's string array is encoded
     * into fixed 17-byte records, uploaded into the language slot, and activated only if the
     * upload returned true.
     */
    private void setLanguageOnDrulo(final LanguageItem languageItem) {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                // init method return object
                Object methodReturn = false;
                // methodReturn starts as false, so a failed upload, which skips the activation
                // call, ends as the write-failure message rather than success.
                try {
                    // test if sent language is defined on the Drulo device
                    int languageIndex = languageItem.getLanguageIndex();

                    // The index is read from languageItem without a null check; a null item from
                    // an accept without spinner throws here and reaches onPostExecute as an
                    // exception.
                    if (languageIndex < 2) {
                        // set this active language (must not transfer the language file)
                        return DruloConnectionUtilities.setActivateLanguage(languageItem.getLanguageIndex(), 2);
                    } else {
                        // read the language file
                        String[] stringArray = getLanguageFile(languageItem);
                        // create a new byte array to transport to Drulo. Each String holds 16 characters plus a terminating 0x00.
                        byte[] languageDataByteArray = new byte[stringArray.length * 17];
                        // init data array
                        byte[] dataArray;
                        // copy the new language label to new byte array
                        for (int i = 0; i < stringArray.length; i++) {
                            // get the string
                            String lang = stringArray[i];
                            // test if the length of String is longer as 16
                            if (lang.length() > 16) {
                                // get the first 17 characters
                                lang = lang.substring(0, 17);
                                // A label longer than 16 characters is cut to 17 characters,
                                // encoded, and its last byte replaced by 0x00, leaving 16
                                // characters plus terminator; e.g. label i = 2 is then copied to
                                // bytes 34 to 50. Shorter labels rely on the new array being
                                // zero-filled for their terminator.
                                dataArray = CodePage850.getBytes(lang);
                                // set the last byte to "0x00"
                                dataArray[dataArray.length - 1] = 0x00;
                            } else {
                                // get byte array
                                dataArray = CodePage850.getBytes(lang);
                            }
                            // copy the array to the new array
                            System.arraycopy(dataArray, 0, languageDataByteArray, i * 17, dataArray.length);
                        }
                        // send language to Drulo
                        if (DruloConnectionUtilities.setLanguage(languageIndex, languageIndex, languageDataByteArray, 2)) {
                            // if upload of data succeeded activate the language in the drulo device
                            methodReturn = DruloConnectionUtilities.setActivateLanguage(languageIndex, 2);
                        }
                    }
                } catch (Exception exception) {
                    // set exception to methodReturn
                    methodReturn = exception;
                }
                // return object. if success the return is TRUE otherwise FALSE
                return methodReturn;
            }

            // A Boolean true shows the saved message; false, any other non-exception result or an
            // unchanged methodReturn shows write_drulo_fail.
            @Override
            protected void onPostExecute(Object result) {
                stopProcessDialog();
                // An error occurred if result is instance of Exception
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // Starts as an error so that only an explicit Boolean true clears it; this way
                    // a non-Boolean result also ends in the failure message.
                    boolean error = true;
                    // test if result is instance of Boolean
                    if (result instanceof Boolean) {
                        // test if "setActivateLanguage" succeeded. then return the result
                        if ((Boolean) result) {
                            error = false;
                            // data would saved
                            Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.data_would_saved), SettingsDruloActivity.this);
                        }
                    }
                    // test if error occurred
                    if (error) {
                        // show error message
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.write_drulo_fail), SettingsDruloActivity.this);
                    }
                }
            }
        }.execute();
    }

    /**
     * Stop and clear measurement data, set system time, set bluetooth time out,
     * (if fw version >= 2.00) reset the ZKM alert parameters and the measurement info texts.
     */
    private void onFactorySettingsClick() {
        // Runs a fixed sequence of writes: stop all measurements, clear them, set the device clock
        // to the phone's current time, set the Bluetooth timeout, and, for firmware 200 and above,
        // reset the ZKM alert parameters and the measurement info texts.
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // stop and clear measurement data
                    boolean methodReturn = DruloConnectionUtilities.stopMeasurements(true, 2);
                    // The compound &= on booleans always evaluates its right side, so every later
                    // step still runs after an earlier one returned false; the result is true only
                    // if all steps returned true, while an exception aborts the remaining steps.
                    methodReturn &= DruloConnectionUtilities.clearMeasurements(2);
                    // set systemtime
                    methodReturn &= DruloConnectionUtilities.setSystemTime(new Date(), 2);
                    // set bluetooth time out
                    methodReturn &= DruloConnectionUtilities.setBluetoothTimeout(300, 1);
                    // get system info from Drulo
                    DruloSystemInfo druloSystemInfo = DruloConnectionUtilities.getSystemInfo(2);
                    // test if firmware version is available
                    if (druloSystemInfo != null && druloSystemInfo.getSoftwareVersion() >= 200) {
                        // reset ZKM alert parameters
                        methodReturn &= DruloConnectionUtilities.setZkmAlertParameter(false, 0, 1, 2);
                        // reset measurement info texts
                        methodReturn &= DruloConnectionUtilities.setMeasurementInfoTexts(null, 2);
                    }
                    // return object. if success the return is TRUE otherwise FALSE
                    return methodReturn;
                } catch (Exception exception) {
                    // return exception
                    return exception;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The Boolean collected in doInBackground decides between the saved and
                // write-failure messages; an exception from any step shows the detail dialog
                // instead.
                stopProcessDialog();
                // An error occurred if result is instance of Exception
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // test weather writing succeeded
                    if ((Boolean) result) {
                        // data would saved
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.data_would_saved), SettingsDruloActivity.this);
                    } else {
                        // error
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.write_drulo_fail), SettingsDruloActivity.this);
                    }
                }
            }
        }.execute();
    }

    /**
     * @return the language strings of the item or null if they can not be loaded
     */
    @Nullable
    private String[] getLanguageFile(LanguageItem languageItem) {
        // Any failure while loading the array, such as the -1 resource of the first two list
        // entries, is swallowed and turned into null; those two entries never call this method
        // because their index is below 2.
        try {
            return getResources().getStringArray(languageItem.getRecourseID());
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Requires firmware version 201 or higher; it then reads the current pressure unit and opens a
     * bar/psi choice dialog preset to it, whose accept button starts setPressureUnit.
     */
    private void onPressureSettingsClick(final String dataTitle) {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // get systen info
                    DruloSystemInfo druloSystemInfo = DruloConnectionUtilities.getSystemInfo(2);
                    // test if firmware is up to date
                    if (druloSystemInfo.getSoftwareVersion() < 201) {
                        // The firmware message gets the required version and the device version
                        // filled in by plain text replacement; a device version of 195 gives 195 /
                        // 100f, displayed as "1.95", next to the required "2.01".
                        String exceptionMessage = Utility.getStringValue(SettingsDruloActivity.this, R.string.message_wrong_firmware_exception);
                        exceptionMessage = exceptionMessage.replace("%1$d", String.valueOf(2.01F));
                        exceptionMessage = exceptionMessage.replace("%2$d", String.valueOf((float) druloSystemInfo.getSoftwareVersion() / 100f));
                        // Thrown inside the try, so it is caught below and returned as the task
                        // result, which onPostExecute shows through the exception detail dialog.
                        throw new WrongFirmwareException(exceptionMessage, 201, druloSystemInfo.getSoftwareVersion());
                    }
                    // A value of -1 means no unit could be read and is turned into an exception
                    // with the read-failure text.
                    int pressureUnit = DruloConnectionUtilities.getPressureUnit(2);
                    // test if pressure unit is available
                    if (pressureUnit == -1) {
                        // throw exception
                        throw new Exception(Utility.getStringValue(SettingsDruloActivity.this, R.string.read_drulo_fail));
                    }
                    // Autoboxed to Integer; onPostExecute preselects psi only for 1 and bar for
                    // every other value.
                    return pressureUnit;
                } catch (Exception exception) {
                    // return exception
                    return exception;
                }
            }

            // An Integer result of 1 preselects index 1 (psi); 0 or any other value preselects
            // index 0 (bar). selectedChoiceIndex is set to the same index before the dialog opens.
            @Override
            protected void onPostExecute(Object result) {
                // stop process dialog
                stopProcessDialog();
                // test weather an exception has been thrown
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // is result an instance of integer
                    int index = result instanceof Integer && ((Integer) result) == 1 ? 1 : 0;
                    // The order of these labels fixes the mapping: index 0 is bar and index 1 is
                    // psi, matching the unit values sent in setPressureUnit.
                    String[] singleChoiceItems =
                            {Utility.getStringValue(SettingsDruloActivity.this, R.string.unit_bar),
                                    Utility.getStringValue(SettingsDruloActivity.this, R.string.unit_psi)};
                    // create AlertDialog.Builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsDruloActivity.this);
                    // set title
                    builder.setTitle(dataTitle);
                    // start with the preselected choice
                    selectedChoiceIndex = index;
                    // set single choice items.
                    builder.setSingleChoiceItems(singleChoiceItems, index, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This reuses the selectedChoiceIndex field that the stop measurement
                            // dialog also writes. The accept button below reads it.
                            selectedChoiceIndex = which;
                        }
                    });
                    // set positive button
                    builder.setPositiveButton(Utility.getStringValue(SettingsDruloActivity.this, R.string.button_accept), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the accept button carries this listener; abort closes the
                            // dialog without writing a unit.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Sends 0 for bar and 1 for psi, the same numbering that the value
                                // read from the device uses to preselect the dialog.
                                if (selectedChoiceIndex == 0) {
                                    // set pressure to bar
                                    setPressureUnit(0);
                                } else if (selectedChoiceIndex == 1) {
                                    // set pressure to psi
                                    setPressureUnit(1);
                                }
                            }
                        }
                    });
                    // set negative button
                    builder.setNegativeButton(Utility.getStringValue(SettingsDruloActivity.this, R.string.button_abort), null);
                    // create AleartDialog
                    AlertDialog alertDialog = builder.create();
                    // show dialog
                    alertDialog.show();
                }
            }
        }.execute();
    }

    /**
     * Writes the chosen unit (0 bar, 1 psi) to the device and reports the Boolean outcome as saved
     * or write failure.
     */
    private void setPressureUnit(final int pressureUnit) {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Any exception from the write becomes the result and is shown in the detail
                    // dialog by onPostExecute.
                    return DruloConnectionUtilities.setPressureUnit(pressureUnit, 2);
                } catch (Exception exception) {
                    // return exception
                    return exception;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // stop process dialog
                stopProcessDialog();
                // test weather an exception has been thrown
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // test weather data would saved to Drulo.
                    if ((Boolean) result) {
                        // save
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.data_would_saved), SettingsDruloActivity.this);
                    } else {
                        // save fail
                        Utility.showOKDialog(null, Utility.getStringValue(SettingsDruloActivity.this, R.string.write_drulo_fail), SettingsDruloActivity.this);
                    }
                }
            }

        }.execute();
    }

    /**
     * Gives the device a random serial number, resets it and then removes the connected Bluetooth
     * device from the list; if the serial write fails, an exception with the read-failure text is
     * shown instead.
     */
    private void testClick() {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {


            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The connected device is captured before the reset so it can still be removed
                    // from the list afterwards.
                    BluetoothDevice bluetoothDeviceRemove = getBluetoothDeviceAdapter().getConnectedBluetoothDevice();
                    // get random number between 1 and 79999
                    int randomNumber = (int) (Math.random() * 79999d + 1d);
                    // Math.random() lies in [0, 1), so the expression covers 1.0 up to just below
                    // 80000.0 and the cast gives a serial number from 1 to 79999.
                    if (DruloConnectionUtilities.setSerialnumber(randomNumber, 2)) {
                        // The reset runs only after the serial number was written, and its own
                        // result is not checked.
                        DruloConnectionUtilities.resetDrulo(1, 2);
                        // The result may be null if no device was connected; onPostExecute then
                        // takes the disconnect branch instead of the remove branch.
                        return bluetoothDeviceRemove;
                    } else {
                        // throw exception
                        throw new Exception(Utility.getStringValue(SettingsDruloActivity.this, R.string.read_drulo_fail));
                    }
                } catch (Exception exception) {
                    // return exception
                    return exception;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // stop process dialog
                stopProcessDialog();
                // test weather an exception has been thrown
                if (result instanceof Exception) {
                    // get exception information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, SettingsDruloActivity.this);
                    // show exception information
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), SettingsDruloActivity.this, R.string.button_detailes);
                } else {
                    // A BluetoothDevice result removes that device from the list; any other
                    // non-exception result, including null, only disconnects.
                    if (result instanceof BluetoothDevice) {
                        removeBluetoothDevice((BluetoothDevice) result);
                    } else {
                        disconnectDevice();
                    }
                }
            }

        }.execute();
    }

}
