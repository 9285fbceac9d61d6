/*
 * Shows and programs the measurement schedules of one connected Bluetooth device: either a list of
 * up to five ZKM data sets or a single EKM parameter. The list view holds one of two adapters, and
 * whichever is set decides which mode clicks, the context menu and copying act in. Connecting
 * triggers a background read. Clicks open editor screens with a request code, and
 * `onActivityResult` routes ZKM results through a time-overlap check before writing, while EKM
 * results are written directly. Each device exchange runs in an `AsyncTask` behind a process
 * dialog; `doInBackground` returns either the result or the caught exception, and `onPostExecute`
 * branches on the returned type.
 */
package de.zalderen.drulo.view.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.CheckDruloZkmDataSetTimeOverlap;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnectionUtilities;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloEkmParameter;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloZkmDataSet;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloZkmParameter;
import de.zalderen.fast_connections.view.adapter.DruloEkmItemAdapter;
import de.zalderen.fast_connections.view.adapter.DruloZkmItemAdapter;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Plugs into the Bluetooth base activity by handing it its views through the setters in `onCreate`
 * and by overriding its connected, failed and disconnected callbacks.
 */
public class ProgramMeasurementActivity extends AbstractBluetoothActivity {

    /**
     * Used both as the request code for the ZKM editor and copy screens and as the mode flag
     * passed to `copyDruloDruloZkmAndEkmItemsToAllDrulos`.
     */
    public final static int REQUEST_CODE_ZKM = 123;
    /**
     * Same dual use as `REQUEST_CODE_ZKM`, for the EKM editor and the EKM copy.
     */
    public final static int REQUEST_CODE_EKM = 456;
    private DruloZkmItemAdapter druloZkmItemAdapter;
    private DruloEkmItemAdapter druloEkmItemAdapter;
    private ListView measurementListView;
    private TextView valueCountTextView;
    private TextView zkmTextView;
    private TextView ekmTextView;
    private ImageView copyImageView;
    private ImageView refreshImageView;
    private RadioButton dayRadioButton;
    private RadioButton allRadioButton;
    private CalendarView calendarView;
    /**
     * Stays 0 until a device read finishes, and is written from the background thread in
     * `readZkmAndEkmParameter`. Values of 200 and above count as firmware that has info texts and
     * EKM support; the version is shown divided by 100, so 200 reads as 2.0.
     */
    private int actualDruloFirmwareVersion;
    /**
     * Epoch milliseconds used as the base start time for a new ZKM data set. It stays 0 until the
     * calendar reports a change, and every reader clamps it to no earlier than now.
     */
    private long selectedDate;
    /**
     * One checker reused by every overlap check; it is cleared at the start of each run, so no
     * state carries over between checks.
     */
    private CheckDruloZkmDataSetTimeOverlap checkDruloZkmDataSetTimeOverlap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_measurements);

        // Hands the shared header, search, device-list and layout views to the base class, which
        // manages the device scanning part of the screen.
        setBackFrameLayout((TextView) findViewById(R.id.tv_program_measurements_back_label));
        setHeadLineTextView((TextView) findViewById(R.id.tv_program_measurements_headline));
        setHeadlineText(Utility.getStringValue(this, R.string.bitmap_label_program_meassurement));
        setSecondHeadLineTextView((TextView) findViewById(R.id.tv_program_measurements_second_headline));
        setSearchTextView((TextView) findViewById(R.id.tv_program_measurements_scan_start_stop));
        setViewDevicesImageButton((ImageButton) findViewById(R.id.ib_program_measurements_view_state));
        setDevicesListView((ListView) findViewById(R.id.lv_program_measurements_bt_devices));
        setDevicesLayoutView(findViewById(R.id.rel_layout_program_measurements_device_list));
        setContextLayoutView(findViewById(R.id.rel_layout_program_measurements));

        setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));
        // Reset so that no firmware-dependent choice is made before a device has been read.
        actualDruloFirmwareVersion = 0;

        valueCountTextView = (TextView) findViewById(R.id.tv_program_measurements_measure_values);
        if (valueCountTextView != null) {
            valueCountTextView.setText("0");
        }
        zkmTextView = (TextView) findViewById(R.id.tv_program_measurements_zkm_measurement);
        if (zkmTextView != null) {
            zkmTextView.setOnClickListener(this);
        }
        ekmTextView = (TextView) findViewById(R.id.tv_program_measurements_ekm_measurement);
        if (ekmTextView != null) {
            ekmTextView.setOnClickListener(this);
        }
        copyImageView = (ImageView) findViewById(R.id.ib_program_measurements_copy);
        if (copyImageView != null) {
            copyImageView.setOnClickListener(this);
        }
        refreshImageView = (ImageView) findViewById(R.id.ib_program_measurements_refresh);
        if (refreshImageView != null) {
            refreshImageView.setOnClickListener(this);
        }
        // The all/day radio buttons are looked up but hidden and given no listener.
        allRadioButton = (RadioButton) findViewById(R.id.rb_program_measurements_all);
        if (allRadioButton != null)
            allRadioButton.setVisibility(View.INVISIBLE);
        dayRadioButton = (RadioButton) findViewById(R.id.rb_program_measurements_day);
        if (dayRadioButton != null)
            dayRadioButton.setVisibility(View.INVISIBLE);
        calendarView = (CalendarView) findViewById(R.id.cv_program_measurements_calendarView);
        if (calendarView != null) {
            // Keeps the hour and minute of "now" from `getInstance` and replaces only the day,
            // with seconds and millis zeroed. The result is stored only if it is in the future.
            calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                    Calendar calendar = GregorianCalendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // Picking today usually lands a few seconds before now because seconds are
                    // zeroed, so it falls back to the current time. For example, at 10:15:40,
                    // picking today gives 10:15:00, which is in the past, so `selectedDate`
                    // becomes 10:15:40.
                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        selectedDate = System.currentTimeMillis();
                    } else {
                        selectedDate = calendar.getTimeInMillis();
                    }
                }
            });
        } else {
            // Without a calendar there is no listener, so the current time is the fixed base.
            selectedDate = System.currentTimeMillis();
        }

        druloZkmItemAdapter = new DruloZkmItemAdapter(this);
        // The EKM adapter receives the min/max pressure labels it shows beside each item.
        druloEkmItemAdapter = new DruloEkmItemAdapter(this, Utility.getStringValue(this, R.string.min_pressure_label), Utility.getStringValue(this, R.string.max_pressure_label));

        measurementListView = (ListView) findViewById(R.id.lv_program_measurements_measurements);
        if (measurementListView != null) {
            measurementListView.setAdapter(druloZkmItemAdapter);
            // Opens the editor that matches the adapter currently shown. ZKM items also carry the
            // firmware version, and the edited item comes back through `onActivityResult`.
            measurementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Adapter adapter = parent.getAdapter();
                    if (adapter instanceof DruloZkmItemAdapter) {
                        DruloZkmDataSet druloZkmDataSet = druloZkmItemAdapter.getItem(position);
                        if (druloZkmDataSet != null) {
                            Intent intent = new Intent(ProgramMeasurementActivity.this, SetMeasurementZkmActivity.class);
                            intent.putExtra("PARCELABLE_KEY_ZKM_DATA_SET", druloZkmDataSet);
                            intent.putExtra("PARCELABLE_KEY_DRULO_FIRMWARE_VERSION", actualDruloFirmwareVersion);
                            startActivityForResult(intent, REQUEST_CODE_ZKM);
                        }
                    } else if (adapter instanceof DruloEkmItemAdapter) {
                        DruloEkmParameter druloEkmParameter = druloEkmItemAdapter.getItem(position);
                        if (druloEkmParameter != null) {
                            startActivity(SetMeasurementEkmActivity.class, "PARCELABLE_KEY_EKM_DATA_SET", druloEkmParameter, REQUEST_CODE_EKM);
                        }
                    }
                }
            });
            // Long-press items come from the base class plus the delete-all entry added in
            // `onCreateContextMenu`.
            registerForContextMenu(measurementListView);
        }
        checkDruloZkmDataSetTimeOverlap = new CheckDruloZkmDataSetTimeOverlap();
    }

    @Override
    protected void onResume() {
        // Gives the `DateUtils` singleton this activity as its context each time the screen comes
        // to the front.
        DateUtils.getInstance().setContext(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Leaving the screen is treated like a lost connection: the remote-finisher broadcast is
        // sent, the count is reset and both lists are emptied.
        bluetoothDeviceConnectionFail();
        super.onStop();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (measurementListView != null) {
            if (measurementListView.getId() == v.getId()) {
                // Item 0 (delete one set) comes from the base class; item 1 follows it. Both use
                // the list view id as their group.
                menu.add(v.getId(), 1, 2, R.string.button_delete_all);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        ListView listView = null;
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (menuInfo != null) {
            View targetView = menuInfo.targetView;
            if (targetView != null) {
                if (targetView.getParent() instanceof ListView) {
                    listView = (ListView) (targetView.getParent());
                }
            }
            // Compares by view id, because the parent of the long-pressed row is the only link
            // back to the list.
            if (listView != null && listView.getId() == measurementListView.getId()) {
                switch (item.getItemId()) {
                    case 0:
                        ListAdapter listAdapter = getSetedBaseAdapter();
                        if (listAdapter instanceof DruloZkmItemAdapter) {
                            // The row id from the menu info is cast to int and used as the removal
                            // key. The write afterwards sends the shortened list, so the device
                            // matches the screen.
                            druloZkmItemAdapter.removeDruloZkmDataSet((int) menuInfo.id);
                            writeZkmParameter();
                        } else if ( listAdapter instanceof  DruloEkmItemAdapter) {
                            clearAllZkmAndEkmParameter();
                        }
                        break;
                    case 1:
                        clearAllZkmAndEkmParameter();
                        break;
                    default:
                        result = false;
                        break;
                }
            } else {
                result = super.onContextItemSelected(item);
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first. Each control below acts only while a device is
        // connected.
        super.onClick(view);
        if (zkmTextView != null) {
            if (zkmTextView.getId() == view.getId()) {
                if (isDeviceConnected()) {
                    // Switching from EKM mode to ZKM mode wipes the device's measurements and
                    // swaps the list to the ZKM adapter. The clear runs asynchronously, so it may
                    // still be running when the editor opens.
                    if (getSetedBaseAdapter() instanceof DruloEkmItemAdapter) {
                        clearAllZkmAndEkmParameter();
                        measurementListView.setAdapter(druloZkmItemAdapter);
                    }
                    // The calendar may have been set earlier and time has since passed, so the
                    // base time is clamped to now again.
                    if (selectedDate < System.currentTimeMillis()) {
                        selectedDate = System.currentTimeMillis();
                    }
                    // New sets are offered only while fewer than five exist, which matches the
                    // five slots the write sends. At five, an attention dialog is shown instead.
                    if (druloZkmItemAdapter.getCount() < 5) {
                        // Sums the memory already in use so the editor can limit the new set. Each
                        // value takes 2 units, plus 1 more when temperature mode is 1. For
                        // example, sets of 10 values and of 20 values with temperature mode 1 give
                        // 10·2 + 20·2 + 20 = 80.
                        int memorySpaceCount = 0;
                        int period = 0;
                        int periodicRepetition = 0;
                        if (druloZkmItemAdapter.getCount() > 0) {
                            for (int i = 0; i < druloZkmItemAdapter.getCount(); i++) {
                                DruloZkmDataSet druloZkmDataSet = druloZkmItemAdapter.getItem(i);
                                if (druloZkmDataSet != null) {
                                    // Period and periodic repetition are shared by all sets and
                                    // are taken from the first item, so a new set inherits them;
                                    // with an empty list both stay 0.
                                    if (i == 0) {
                                        period = druloZkmDataSet.getPeriod();
                                        periodicRepetition = druloZkmDataSet.getPeriodicRepetition();
                                    }
                                    memorySpaceCount += druloZkmDataSet.getNumberOfMeasuredValue() * 2;
                                    if (druloZkmDataSet.getTemperatureValue() == 1) {
                                        memorySpaceCount += druloZkmDataSet.getNumberOfMeasuredValue();
                                    }
                                }
                            }
                        }
                        // The new set starts 30 minutes (1,800,000 ms) after the base time,
                        // converted to seconds counted from 2000 by `Utility`.
                        DruloZkmDataSet druloZkmDataSet = new DruloZkmDataSet(
                                period,
                                periodicRepetition,
                                Utility.getTimeInSecondsFrom2000(1800000L + selectedDate),
                                5,
                                1000,
                                0,
                                0,
                                null);

                        Intent intent = new Intent(this, SetMeasurementZkmActivity.class);
                        intent.putExtra("PARCELABLE_KEY_ZKM_DATA_SET", druloZkmDataSet);
                        intent.putExtra("PARCELABLE_KEY_MEMORY_SPACE_COUNT", memorySpaceCount);
                        intent.putExtra("PARCELABLE_KEY_DRULO_FIRMWARE_VERSION", actualDruloFirmwareVersion);
                        startActivityForResult(intent, REQUEST_CODE_ZKM);
                    } else {
                        String dialogTitel = Utility.getStringValue(this, R.string.pc_dialog_titel_attention);
                        Utility.showOKDialog(null, Utility.getStringValue(this, R.string.programm_max_five_measurements), dialogTitel, this);
                    }
                }
            }
        }
        if (ekmTextView != null) {
            if (ekmTextView.getId() == view.getId()) {
                if (isDeviceConnected()) {
                    // EKM editing first needs the firmware version, so it goes through a
                    // background system-info read.
                    showEkmProgrammingDialog();
                }
            }
        }
        if (copyImageView != null) {
            if (copyImageView.getId() == view.getId()) {
                if (isDeviceConnected()) {
                    // Copying needs a non-empty list. The adapter type picks the mode, and an
                    // empty list shows a no-data dialog.
                    ListAdapter listAdapter = measurementListView.getAdapter();
                    if (listAdapter instanceof DruloZkmItemAdapter && ((DruloZkmItemAdapter) listAdapter).getCount() > 0) {
                        copyDruloDruloZkmAndEkmItemsToAllDrulos(REQUEST_CODE_ZKM);
                    } else if (listAdapter instanceof DruloEkmItemAdapter && ((DruloEkmItemAdapter) listAdapter).getCount() > 0) {
                        copyDruloDruloZkmAndEkmItemsToAllDrulos(REQUEST_CODE_EKM);
                    } else {
                        Utility.showOKDialog(null, Utility.getStringValue(this, R.string.pc_dialog_message_no_data_for_copy), this);
                    }
                }
            }
        }
        if (refreshImageView != null) {
            if (refreshImageView.getId() == view.getId()) {
                if (isDeviceConnected()) {
                    // Re-reads from the device, which replaces whatever the lists show.
                    readZkmAndEkmParameter();
                }
            }
        }
    }

    @Override
    protected void bluetoothDeviceConnected(@Nullable DruloSystemInfo systemInfo) {
        druloZkmItemAdapter.clear();
        druloEkmItemAdapter.clear();

        setSecondHeadlineText(getRemoteDeviceName());
        readZkmAndEkmParameter();
    }

    @Override
    protected void bluetoothDeviceConnectionFail() {
        // Besides sending the remote-finisher broadcast, this resets the count and both lists and
        // restores the "none paired" subtitle.
        sendBroadcast(new Intent("REMOTE_FINISHER"));
        if (valueCountTextView != null) {
            valueCountTextView.setText("0");
        }
        druloZkmItemAdapter.clear();
        druloEkmItemAdapter.clear();

        setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));
    }

    @Override
    protected void bluetoothDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        // A disconnect gets exactly the same handling as a failed connection.
        bluetoothDeviceConnectionFail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ZKM) {
            if (resultCode == Activity.RESULT_OK) {
                final Parcelable parcelable = data.getParcelableExtra("PARCELABLE_KEY_ZKM_DATA_SET");
                if (parcelable instanceof DruloZkmDataSet) {
                    checkDruloZkmDataSetTimeOverlap((DruloZkmDataSet) parcelable);
                }
            }

        } else if (requestCode == REQUEST_CODE_EKM) {
            if (resultCode == Activity.RESULT_OK) {
                final Parcelable parcelable = data.getParcelableExtra("PARCELABLE_KEY_EKM_DATA_SET");
                if (parcelable instanceof DruloEkmParameter) {
                    writeEkmParameter((DruloEkmParameter) parcelable);
                }
            }
        }
    }

    @Nullable
    private ListAdapter getSetedBaseAdapter() {
        if (measurementListView != null) {
            return measurementListView.getAdapter();
        }
        return null;
    }

    /**
     * Empties both lists before the task so stale entries never show during the sync. On firmware
     * 200 and above, ZKM parameters with at least one valid measurement take priority and get
     * their info texts. Otherwise an EKM parameter is used only if its measurement state is 1 or
     * 2. Older firmware yields only ZKM parameters, without texts. A null result leaves the lists
     * empty and the count at 0.
     */
    private void readZkmAndEkmParameter() {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        druloZkmItemAdapter.clear();
        druloEkmItemAdapter.clear();
        new AsyncTask<Void, Object, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    DruloConnectionUtilities.setBluetoothTimeout(7200, 2);
                    DruloSystemInfo systemInfo = DruloConnectionUtilities.getSystemInfo(2);
                    // Stored before branching so that later editors receive the version even when
                    // nothing is programmed.
                    actualDruloFirmwareVersion = systemInfo.getSoftwareVersion();
                    if (systemInfo.getSoftwareVersion() >= 200) {
                        DruloZkmParameter druloZkmParameter = DruloConnectionUtilities.getZkmParameter(2);
                        if (druloZkmParameter != null && druloZkmParameter.getValidMeasurements() > 0) {
                            String[] infoTexts = DruloConnectionUtilities.getMeasurementInfoTexts(2);
                            if (infoTexts == null) {
                                // Five empty texts stand in for a failed text read, one per ZKM
                                // slot.
                                infoTexts = new String[] {"", "", "", "", ""};
                            }
                            druloZkmParameter.setInfoTexts(infoTexts);
                            return druloZkmParameter;
                        } else {
                            DruloEkmParameter druloEkmParameter = DruloConnectionUtilities.getEkmParameter(2);
                            if (druloEkmParameter != null
                                    && (druloEkmParameter.getMeasurementState() == 1
                                    || druloEkmParameter.getMeasurementState() == 2)) {
                                return druloEkmParameter;
                            }
                        }
                    } else {
                        DruloZkmParameter druloZkmParameter = DruloConnectionUtilities.getZkmParameter(2);
                        if (druloZkmParameter != null && druloZkmParameter.getValidMeasurements() > 0) {
                            druloZkmParameter.setInfoTexts(null);
                            return druloZkmParameter;
                        }
                    }
                } catch (Exception e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                stopProcessDialog();
                // An exception becomes a detail dialog and leaves the adapter unchanged. A ZKM
                // result also switches the list to ZKM mode and shows its measurement sum. An EKM
                // result switches to EKM mode and leaves the count at 0.
                if (result instanceof Exception) {
                    DetailExceptionMessage message = ExceptionWrapper.getExceptionMessage(((Exception) result), ProgramMeasurementActivity.this);
                    Utility.showDetailDialog(null, message.getMessage(), message.getDetails(), ProgramMeasurementActivity.this, R.string.button_detailes);
                } else {
                    int measurementCount = 0;
                    if (result instanceof DruloZkmParameter) {
                        measurementListView.setAdapter(druloZkmItemAdapter);
                        druloZkmItemAdapter.setDruloZkmParameters((DruloZkmParameter) result);
                        measurementCount = ((DruloZkmParameter) result).getMeasurementSum();
                    } else if (result instanceof DruloEkmParameter) {
                        measurementListView.setAdapter(druloEkmItemAdapter);
                        druloEkmItemAdapter.add(((DruloEkmParameter) result));
                    }
                    if (valueCountTextView != null) {
                        valueCountTextView.setText(String.format(Utility.getCurrentLocale(ProgramMeasurementActivity.this), "%1$d", measurementCount));
                    }
                }
            }
        }.execute();
    }

    /**
     * Sorts the list on the UI thread before the background task reads it, so slot order and the
     * first item's period follow the sorted order. The device's measurements are stopped first.
     * The clock is synced if needed, the five-slot parameter is written only if the stop
     * succeeded, info texts are added on firmware 200 and above, and then everything is read back.
     * A failed stop or write returns null, which ends with empty lists and a count of 0.
     */
    private void writeZkmParameter() {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        druloZkmItemAdapter.sortItems();
        new AsyncTask<Void, Object, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Items past the fifth are never sent. The arrays always have five slots, and
                    // unused slots stay 0 or null.
                    int measurementCount = Math.min(druloZkmItemAdapter.getCount(), 5);
                    int[] startTimes = new int[5];
                    int[] intervalTimes = new int[5];
                    int[] numberOfMeasurements = new int[5];
                    int[] measurementTypes = new int[5];
                    int[] temperatureModes = new int[5];
                    String[] infoTexts = new String[5];
                    boolean result = DruloConnectionUtilities.stopMeasurements(true, 2);
                    if (measurementCount >= 0) {
                        if (result) {
                            Calendar tempCal = Calendar.getInstance();
                            tempCal.setTimeInMillis(System.currentTimeMillis());
                            Date druloTime = DruloConnectionUtilities.getSystemTime(2);
                            if (druloTime != null) {
                                // The device clock is rewritten only when it is 10 minutes
                                // (600,000 ms) or more off, or could not be read. For example,
                                // device 12:00:00 against phone 12:09:59 differs by 599,000 ms, so
                                // it is left alone; against 12:10:00 it is reset.
                                if (Math.abs(tempCal.getTimeInMillis() - druloTime.getTime()) >= 600000) {
                                    DruloConnectionUtilities.setSystemTime(tempCal.getTime(), 2);
                                }
                            } else {
                                DruloConnectionUtilities.setSystemTime(tempCal.getTime(), 2);
                            }
                        }
                        int period = 0;
                        int periodicRepetiton = 0;
                        for (int i = 0; i < measurementCount; i++) {
                            DruloZkmDataSet druloZkmDataSet = druloZkmItemAdapter.getItem(i);
                            if (druloZkmDataSet != null) {
                                startTimes[i] = druloZkmDataSet.getStartingTime();
                                intervalTimes[i] = druloZkmDataSet.getIntervalTime();
                                numberOfMeasurements[i] = druloZkmDataSet.getNumberOfMeasuredValue();
                                // Every slot is sent with measurement type 1.
                                measurementTypes[i] = 1;
                                temperatureModes[i] = druloZkmDataSet.getTemperatureValue();
                                infoTexts[i] = druloZkmDataSet.getInfoText();
                                // Only the first sorted item supplies the shared period and
                                // repetition. The overlap check copies them onto every item, so
                                // they agree.
                                if (i == 0) {
                                    period = druloZkmDataSet.getPeriod();
                                    periodicRepetiton = druloZkmDataSet.getPeriodicRepetition();
                                }
                            }
                        }
                        if (result) {
                            result = DruloConnectionUtilities.setZkmParameter(
                                    new DruloZkmParameter(0, period, periodicRepetiton, startTimes,
                                    intervalTimes, numberOfMeasurements, measurementTypes, temperatureModes),
                                    2);
                            if (result) {
                                DruloSystemInfo systemInfo = DruloConnectionUtilities.getSystemInfo(2);
                                if (systemInfo != null && systemInfo.getSoftwareVersion() >= 200) {
                                    DruloConnectionUtilities.setMeasurementInfoTexts(infoTexts, 2);
                                }
                                // Reads back the device's view of the parameters rather than
                                // trusting what was sent. The texts just written are attached
                                // because this read does not fetch them.
                                DruloZkmParameter druloZkmParameter = DruloConnectionUtilities.getZkmParameter(2);
                                if (druloZkmParameter != null) {
                                    druloZkmParameter.setInfoTexts(infoTexts);
                                }
                                return druloZkmParameter;
                            }
                        }
                    } else {
                        return result;
                    }
                } catch (Exception e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                stopProcessDialog();
                // Both lists are cleared whatever the outcome and refilled only from the
                // read-back, so the screen shows the device state, or nothing after a failure.
                druloZkmItemAdapter.clear();
                druloEkmItemAdapter.clear();
                if (result instanceof Exception) {
                    DetailExceptionMessage message = ExceptionWrapper.getExceptionMessage((Exception) result, ProgramMeasurementActivity.this);
                    Utility.showDetailDialog(null, message.getMessage(), message.getDetails(), ProgramMeasurementActivity.this, R.string.button_detailes);
                } else {
                    int measurementCount = 0;
                    if (result instanceof DruloZkmParameter) {
                        druloZkmItemAdapter.setDruloZkmParameters((DruloZkmParameter) result);
                        measurementCount = ((DruloZkmParameter) result).getMeasurementSum();
                    }
                    if (valueCountTextView != null) {
                        valueCountTextView.setText(String.format(Utility.getCurrentLocale(ProgramMeasurementActivity.this), "%1$d", measurementCount));
                    }
                }
            }
        }.execute();
    }

    /**
     * Stops all device measurements and reads the ZKM parameters back only to show their
     * measurement sum. Neither list is refilled, and a failed stop returns null, which shows a
     * count of 0.
     */
    private void clearAllZkmAndEkmParameter() {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    boolean result = DruloConnectionUtilities.stopMeasurements(true, 2);
                    if (result) {
                        return DruloConnectionUtilities.getZkmParameter(2);
                    }
                } catch (Exception e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                stopProcessDialog();
                druloZkmItemAdapter.clear();
                druloEkmItemAdapter.clear();
                if (result instanceof Exception) {
                    DetailExceptionMessage message = ExceptionWrapper.getExceptionMessage((Exception) result, ProgramMeasurementActivity.this);
                    Utility.showDetailDialog(null, message.getMessage(), message.getDetails(), ProgramMeasurementActivity.this, R.string.button_detailes);
                } else {
                    int measurementCount = 0;
                    if (result instanceof DruloZkmParameter) {
                        measurementCount = ((DruloZkmParameter) result).getMeasurementSum();

                    }
                    if (valueCountTextView != null) {
                        valueCountTextView.setText(String.format(Utility.getCurrentLocale(ProgramMeasurementActivity.this), "%1$d", measurementCount));
                    }
                }
            }
        }.execute();
    }

    /**
     * Lists the incoming set plus every other list item under the incoming set's period and
     * repetition, then asks the checker for overlap. An empty list skips the check. With no
     * overlap, the incoming period and repetition are copied onto all existing items, and
     * `onPostExecute` adds the set and writes. With overlap, a yes/no dialog lets the user reopen
     * the editor with the same set; answering no drops it.
     */
    private void checkDruloZkmDataSetTimeOverlap(@NonNull final DruloZkmDataSet druloZkmDataSet) {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    checkDruloZkmDataSetTimeOverlap.clear();
                    if (druloZkmItemAdapter.getCount() == 0) {
                        return false;
                    }
                    checkDruloZkmDataSetTimeOverlap.setPeriod(druloZkmDataSet.getPeriod());
                    checkDruloZkmDataSetTimeOverlap.setPeriodicRepetition(druloZkmDataSet.getPeriodicRepetition());
                    checkDruloZkmDataSetTimeOverlap.add(druloZkmDataSet);
                    for (int i = 0; i < druloZkmItemAdapter.getCount(); i++) {
                        DruloZkmDataSet checkedDruloZkmDataSet = druloZkmItemAdapter.getItem(i);
                        // Items equal to the incoming set are left out, so the set is not checked
                        // against itself.
                        if (checkedDruloZkmDataSet != null && !checkedDruloZkmDataSet.equals(druloZkmDataSet)) {
                            checkDruloZkmDataSetTimeOverlap.add(checkedDruloZkmDataSet);
                        }
                    }
                    if (checkDruloZkmDataSetTimeOverlap.isOverlapping()) {
                        return true;
                    } else {
                        for (int i = 0; i < druloZkmItemAdapter.getCount(); i++) {
                            DruloZkmDataSet checkedDruloZkmDataSet = druloZkmItemAdapter.getItem(i);
                            if (checkedDruloZkmDataSet != null) {
                                checkedDruloZkmDataSet.setPeriod(druloZkmDataSet.getPeriod());
                                checkedDruloZkmDataSet.setPeriodicRepetition(druloZkmDataSet.getPeriodicRepetition());
                            }
                        }
                        return false;
                    }
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                stopProcessDialog();
                if (result instanceof Exception) {
                    DetailExceptionMessage message = ExceptionWrapper.getExceptionMessage((Exception) result, ProgramMeasurementActivity.this);
                    Utility.showDetailDialog(null, message.getMessage(), message.getDetails(), ProgramMeasurementActivity.this, R.string.button_detailes);
                } else if (result instanceof Boolean) {
                    if (!((Boolean)result)) {
                        // The added set is sorted into place by `writeZkmParameter`, which then
                        // rewrites every slot on the device.
                        druloZkmItemAdapter.add(druloZkmDataSet);
                        writeZkmParameter();
                    } else {
                        String title = Utility.getStringValue(ProgramMeasurementActivity.this, R.string.measurments_overlap);
                        String yesText = Utility.getStringValue(ProgramMeasurementActivity.this, R.string.button_yes);
                        String noText = Utility.getStringValue(ProgramMeasurementActivity.this, R.string.button_no);
                        Utility.showYesNoDialog(new OnDialogActionEventListener() {
                            @Override
                            public void onDialogAction(int buttonType) {
                                if (buttonType == DialogInterface.BUTTON_POSITIVE) {
                                    Intent intent = new Intent(ProgramMeasurementActivity.this, SetMeasurementZkmActivity.class);
                                    intent.putExtra("PARCELABLE_KEY_ZKM_DATA_SET", druloZkmDataSet);
                                    intent.putExtra("PARCELABLE_KEY_DRULO_FIRMWARE_VERSION", actualDruloFirmwareVersion);
                                    startActivityForResult(intent, REQUEST_CODE_ZKM);
                                }
                            }
                        }, title, yesText, noText, ProgramMeasurementActivity.this);
                    }
                } else {
                    Utility.showOKDialog(null, Utility.getStringValue(ProgramMeasurementActivity.this, R.string.import_watercloud_unknown_error), ProgramMeasurementActivity.this);
                }
            }
        }.execute();
    }

    /**
     * Builds what the copy screen needs from the current list. ZKM mode packs up to five sorted
     * sets into one parameter, without info texts, the same way the write does. EKM mode takes the
     * first EKM item. On success the current device is disconnected and the device list refreshed
     * before the copy screen opens. A null result shows the prepare-failed dialog.
     */
    private void copyDruloDruloZkmAndEkmItemsToAllDrulos(final int requestCode) {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        druloZkmItemAdapter.sortItems();
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    if (requestCode == REQUEST_CODE_ZKM) {
                        int zkmCount = Math.min(druloZkmItemAdapter.getCount(), 5);
                        int[] startTimes = new int[5];
                        int[] intervalTimes = new int[5];
                        int[] numberOfMeasurements = new int[5];
                        int[] measurementTypes = new int[5];
                        int[] temperatureModes = new int[5];
                        if (zkmCount >= 0) {
                            int period = 0;
                            int periodicRepetition = 0;
                            for (int i = 0; i < zkmCount; i++) {
                                DruloZkmDataSet druloZkmDataSet = druloZkmItemAdapter.getItem(i);
                                if (druloZkmDataSet != null) {
                                    startTimes[i] = druloZkmDataSet.getStartingTime();
                                    intervalTimes[i] = druloZkmDataSet.getIntervalTime();
                                    numberOfMeasurements[i] = druloZkmDataSet.getNumberOfMeasuredValue();
                                    measurementTypes[i] = 1;
                                    temperatureModes[i] = druloZkmDataSet.getTemperatureValue();
                                    if (i == 0) {
                                        period = druloZkmDataSet.getPeriod();
                                        periodicRepetition = druloZkmDataSet.getPeriodicRepetition();
                                    }
                                }
                            }
                            return new DruloZkmParameter(0, period, periodicRepetition,
                                    startTimes, intervalTimes, numberOfMeasurements,
                                    measurementTypes, temperatureModes);
                        }
                    } else if (requestCode == REQUEST_CODE_EKM) {
                        // Reached only after `onClick` found the EKM list non-empty, so item 0
                        // exists.
                        return druloEkmItemAdapter.getItem(0);
                    }
                } catch (Exception e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                stopProcessDialog();
                if (result instanceof Exception) {
                    DetailExceptionMessage message = ExceptionWrapper.getExceptionMessage((Exception) result, ProgramMeasurementActivity.this);
                    Utility.showDetailDialog(null, message.getMessage(), message.getDetails(), ProgramMeasurementActivity.this, R.string.button_detailes);
                } else if (result instanceof DruloZkmParameter) {
                    disconnectDevice();
                    getBluetoothDeviceAdapter().notifyDataSetChanged();
                    startActivity(CopyDruloMeasurementsActivity.class, "PARCELABLE_KEY_ZKM_DATA_SET", ((DruloZkmParameter) result), REQUEST_CODE_ZKM);
                } else if (result instanceof DruloEkmParameter) {
                    disconnectDevice();
                    getBluetoothDeviceAdapter().notifyDataSetChanged();
                    // The EKM parameter is also sent under the ZKM extra key; the request code
                    // tells the two apart.
                    startActivity(CopyDruloMeasurementsActivity.class, "PARCELABLE_KEY_ZKM_DATA_SET", ((DruloEkmParameter) result), REQUEST_CODE_EKM);
                } else {
                    Utility.showOKDialog(null, Utility.getStringValue(ProgramMeasurementActivity.this, R.string.measurement_prepare_parameter_fail), ProgramMeasurementActivity.this);
                }
            }
        }.execute();
    }

    /**
     * Starts an activity for a result. The extra is attached only when both key and parcelable are
     * present.
     */
    private void startActivity(Class<?> clazz, String extraType, Parcelable parcelable, int requestCode) {
        Intent startIntent = new Intent(this, clazz);
        if (extraType != null && parcelable != null) {
            startIntent.putExtra(extraType, parcelable);
        }
        startActivityForResult(startIntent, requestCode);
    }

    /**
     * Follows the same order as the ZKM write: stop measurements, sync the clock under the same
     * 10-minute rule, write only after a successful stop, then read back. The EKM list is cleared
     * and holds only the read-back parameter, or stays empty on failure. The value count is always
     * shown as 0 in EKM mode.
     */
    private void writeEkmParameter(final DruloEkmParameter druloEkmParameter) {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        druloEkmItemAdapter.sortItems();
        new AsyncTask<Void, Object, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    boolean result = DruloConnectionUtilities.stopMeasurements(true, 2);
                    if (result) {
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.setTimeInMillis(System.currentTimeMillis());
                        Date druloTime = DruloConnectionUtilities.getSystemTime(2);
                        if (druloTime != null) {
                            if (Math.abs(tempCal.getTimeInMillis() - druloTime.getTime()) >= 600000) {
                                DruloConnectionUtilities.setSystemTime(tempCal.getTime(), 2);
                            }
                        } else {
                            DruloConnectionUtilities.setSystemTime(tempCal.getTime(), 2);
                        }
                    }
                    if (result) {
                        if (DruloConnectionUtilities.setEkmParameter(druloEkmParameter, 2)) {
                            return DruloConnectionUtilities.getEkmParameter(2);
                        }
                    }
                } catch (Exception e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                stopProcessDialog();
                druloEkmItemAdapter.clear();
                if (result instanceof Exception) {
                    DetailExceptionMessage message = ExceptionWrapper.getExceptionMessage((Exception) result, ProgramMeasurementActivity.this);
                    Utility.showDetailDialog(null, message.getMessage(), message.getDetails(), ProgramMeasurementActivity.this, R.string.button_detailes);
                } else {
                    if (result instanceof DruloEkmParameter) {
                        druloEkmItemAdapter.add(((DruloEkmParameter) result));
                    }
                    if (valueCountTextView != null) {
                        valueCountTextView.setText(String.format(
                                Utility.getCurrentLocale(ProgramMeasurementActivity.this),
                                "%1$d", 0));
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads the system info in the background, since EKM needs firmware 200 or above. Below that,
     * the wrong-firmware message is shown with 2.0 as the required version and the actual version
     * divided by 100, so 150 shows as 1.5. From ZKM mode, the device is cleared and the list
     * switches to EKM before the editor opens.
     */
    private void showEkmProgrammingDialog() {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        new AsyncTask<Void, Object, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return DruloConnectionUtilities.getSystemInfo(2);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                stopProcessDialog();
                if (result instanceof Exception) {
                    DetailExceptionMessage message = ExceptionWrapper.getExceptionMessage((Exception) result, ProgramMeasurementActivity.this);
                    Utility.showDetailDialog(null, message.getMessage(), message.getDetails(), ProgramMeasurementActivity.this, R.string.button_detailes);
                } else if (result instanceof DruloSystemInfo) {
                    DruloSystemInfo systemInfo = (DruloSystemInfo) result;
                    if (systemInfo.getSoftwareVersion() >= 200) {
                        if (getSetedBaseAdapter() instanceof DruloZkmItemAdapter) {
                            clearAllZkmAndEkmParameter();
                            measurementListView.setAdapter(druloEkmItemAdapter);
                        }
                        DruloEkmParameter druloEkmParameter;
                        // A new EKM default uses the calendar's own date, not `selectedDate`. A
                        // past date becomes now; a future day keeps the current hour and minute.
                        // It starts 30 minutes later, counted in seconds from 2000, and ends 3600
                        // s after that. For example, at 10:15 with a future day picked, it runs
                        // 10:45–11:45 on that day.
                        if (druloEkmItemAdapter.isEmpty()) {
                            long date = 0L;
                            if (calendarView != null) {
                                date = calendarView.getDate();
                            }
                            if (date < System.currentTimeMillis()) {
                                date = System.currentTimeMillis();
                            } else {
                                Calendar tempCal = Calendar.getInstance();
                                Calendar selectedDate = Calendar.getInstance();
                                selectedDate.setTimeInMillis(date);
                                selectedDate.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY));
                                selectedDate.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE));
                                date = selectedDate.getTimeInMillis();
                            }
                            int actualTimeInSeconds = Utility.getTimeInSecondsFrom2000(date + 1800000L);
                            druloEkmParameter = new DruloEkmParameter(
                                    0,
                                    actualTimeInSeconds,
                                    actualTimeInSeconds + 3600,
                                    1,
                                    500,
                                    1000,
                                    5000,
                                    "");
                        } else {
                            // An existing EKM parameter is edited rather than replaced by
                            // defaults.
                            druloEkmParameter = druloEkmItemAdapter.getItem(0);
                        }
                        Intent startIntent = new Intent(ProgramMeasurementActivity.this, SetMeasurementEkmActivity.class);
                        startIntent.putExtra("PARCELABLE_KEY_EKM_DATA_SET", druloEkmParameter);
                        startActivityForResult(startIntent, REQUEST_CODE_EKM);
                    } else {
                        // The placeholders in the resource string are replaced as plain text with
                        // decimal strings rather than passed through a formatter.
                        Utility.showOKDialog(null,
                                Utility.getStringValue(ProgramMeasurementActivity.this, R.string.message_wrong_firmware_exception)
                                        .replace("%1$d", String.valueOf(2.0))
                                        .replace("%2$d", String.valueOf(systemInfo.getSoftwareVersion() / 100.0F)),
                                ProgramMeasurementActivity.this);
                    }
                } else {
                    Utility.showOKDialog(null, Utility.getStringValue(ProgramMeasurementActivity.this, R.string.pc_dialog_message_unknown_error), ProgramMeasurementActivity.this);
                }
            }
        }.execute();
    }

    @Override
    protected void onGridViewAdapterItemClick(int itemPosition) {
    }
}
