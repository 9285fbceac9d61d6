/*
 * Presents a form for initialising a Bluetooth-connected pressure logger. On creation a background
 * task reads the device's system info and calibration values and fills the fields. The user then
 * edits the serial number, the calibration pressure list, the calibration date, the leak-flow and
 * battery values, the language and the pressure unit. Accept validates two fields and then writes
 * everything back in a second background task. Both tasks return either a result or the caught
 * exception as a plain Object, and their onPostExecute methods tell these apart with instanceof
 * checks. The calibration date lives in the shared deviceDate field, which the load task, the date
 * picker and the today button set and the write path reads; a successful write finishes with
 * RESULT_OK through the OnPostExecuteListener callback.
 */
package de.zalderen.drulo.view.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.LanguageItem;
import de.zalderen.fast_connections.model.CodePage850;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloCalibrationValues;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnectionUtilities;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Extends the Bluetooth base activity, whose onClick, onContextItemSelected and connection
 * callbacks it overrides. It is itself the listener handed to the DatePickerDialog, so picked
 * dates arrive in onDateSet.
 */
public class DruloInitializationActivity extends AbstractBluetoothActivity implements DatePickerDialog.OnDateSetListener
{
    /**
     * Public constants for callers: a result code and the intent extra keys. Only the device-name
     * extra is read in this class, and its presence alone decides whether onCreate loads the
     * device settings.
     */
    public static final int INTENT_RESULT_CODE                = 4785;
    public static final String INTENT_EXTRE_REMOTE_DEVICE_NAME = "INTENT_EXTRE_REMOTE_DEVICE_NAME";
    public static final String INTENT_EXTRE_REMOTE_DEVICE_ADDRESS = "INTENT_EXTRE_REMOTE_DEVICE_ADDRESS";

    /**
     * Form views looked up in onCreate; findViewById returns null for an id the layout lacks,
     * which is why most uses below are null-checked.
     */
    private EditText     remoteDeviceNameEditText;
    private EditText     calibrationDateEditText;
    private EditText     sensorValueEditText;
    private EditText     leakFlowVolumeEditText;
    private TextView     softwareVersionTextView;
    private TextView     hardwareVersionTextView;
    private EditText     serialNumberEditText;
    private EditText     batteryCorrectionEditText;
    private Button       cancelButton;
    private Button       acceptButton;
    private ImageView    dateImageView;
    private ImageView    addValueImageView;
    private ImageView    todayDateImageView;
    private ListView     calibrationValuesListView;
    private RadioButton  unitBarRadioButton;
    private RadioButton  unitPsiRadioButton;
    private RelativeLayout relativeLayout;

    private CheckBox doCalibrationCheckBox;
    private Spinner  languageSpinner;

    /**
     * Calibration date shared by the load task, the date picker, the today button and the write
     * path. It stays null until one of them sets it, and while it is null
     * getDruloInitialisationValues fails on it and returns null.
     */
    private Calendar deviceDate;

    /**
     * Called when the activity is first created. This is where you should do all of your normal static
     * set up: create views, bind data to lists, and so on.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down,
     *                           then this Bundle contains the data it most recently suplied in
     *                           {@link #onSaveInstanceState(Bundle)}. Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drulo_initalisation);

        // Keeps a touch outside a floating window from finishing the activity, so a tap beside the
        // form cannot drop the edits.
        setFinishOnTouchOutside(false);

        relativeLayout = (RelativeLayout) findViewById(R.id.rel_layout_activity_drulo_initialisation);
        if(relativeLayout != null)
        {
            // The root layout is made clickable so a tap on empty space reaches onClick, which
            // hides the soft keyboard.
            relativeLayout.setClickable(true);
            relativeLayout.setOnClickListener(this);
        }
        remoteDeviceNameEditText = (EditText) findViewById(R.id.tv_activity_drulo_initialisation_id);
        softwareVersionTextView = (TextView) findViewById(R.id.tv_activity_drulo_initialisation_sw_version);
        hardwareVersionTextView = (TextView) findViewById(R.id.tv_activity_drulo_initialisation_hw_version);
        serialNumberEditText = (EditText) findViewById(R.id.et_activity_drulo_initialisation_serial_number);
        sensorValueEditText = (EditText) findViewById(R.id.et_activity_drulo_initialisation_preasure_seonsor);
        leakFlowVolumeEditText = (EditText) findViewById(R.id.et_activity_drulo_initialisation_leak_Flow_Volume);
        calibrationDateEditText = (EditText) findViewById(R.id.et_activity_drulo_initialisation_calibration_date);
        batteryCorrectionEditText = (EditText) findViewById(R.id.et_activity_drulo_initialisation_leak_battery_power);
        // Pre-fills the battery correction with 4200, the upper bound the Accept check admits
        // (3200 to 4200 mV), so an untouched field passes that check.
        if(batteryCorrectionEditText != null) batteryCorrectionEditText.setText("4200");

        dateImageView = (ImageView) findViewById(R.id.iv_activity_drulo_initialisation_calibration_date);
        if(dateImageView != null) dateImageView.setOnClickListener(this);

        addValueImageView = (ImageView) findViewById(R.id.iv_activity_drulo_initialisation_add_cal_value);
        if(addValueImageView != null) addValueImageView.setOnClickListener(this);

        todayDateImageView = (ImageView) findViewById(R.id.iv_activity_drulo_initialisation_today_date);
        if(todayDateImageView != null) todayDateImageView.setOnClickListener(this);

        ImageView searchImageView = (ImageView) findViewById(R.id.iv_activity_drulo_initialisation_search);
        // The search icon in the layout is hidden here and gets no click listener.
        if(searchImageView != null) searchImageView.setVisibility(View.INVISIBLE);

        calibrationValuesListView = (ListView) findViewById(R.id.lv_activity_drulo_initialisation_calibrations_values);
        if(calibrationValuesListView != null)
        {
            // The list gets a context menu, handled in onContextItemSelected, for deleting values.
            // It starts with an empty Integer adapter that loadDeviceSettings and the add dialog
            // fill later.
            registerForContextMenu(calibrationValuesListView);
            ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, R.layout.spinner_list_item);
            calibrationValuesListView.setAdapter(adapter);
        }

        doCalibrationCheckBox = (CheckBox) findViewById(R.id.cb_activity_drulo_initialisation_do_calibrations);

        languageSpinner = (Spinner) findViewById(R.id.sp_activity_drulo_initialisation_language);
        if(languageSpinner != null)
        {
            String[] languages = getResources().getStringArray(R.array.drulo_languages);
            ArrayList<LanguageItem> languageList = new ArrayList<>();
            // setLanguage reads the selected entry's language index and resource id, so what each
            // entry carries decides what is sent. The first two entries pass -1 where the others
            // pass a string-array resource of device texts; setLanguage encodes and uploads that
            // array before activating the language.
            languageList.add(new LanguageItem(languages[0], 0, -1));
            languageList.add(new LanguageItem(languages[1], 1, -1));
            languageList.add(new LanguageItem(languages[2], 2, R.array.device_language_french));  // Französisch
            languageList.add(new LanguageItem(languages[3], 2, R.array.device_language_italian));  // Italienisch
            languageList.add(new LanguageItem(languages[4], 2, R.array.device_language_polish));  // Polnisch
            languageList.add(new LanguageItem(languages[5], 2, R.array.device_language_swedish));  // Schwedisch
            languageList.add(new LanguageItem(languages[6], 2, R.array.device_language_slovenian));  // Slowenisch
            languageList.add(new LanguageItem(languages[7], 2, R.array.device_language_serbo_croatian));  // Serbo_Croatian
            languageList.add(new LanguageItem(languages[9], 2, R.array.device_language_czech));  // Tschechisch
            languageList.add(new LanguageItem(languages[10], 2, R.array.device_language_slovak));  // Slovakisch
            languageList.add(new LanguageItem(languages[11], 2, R.array.device_language_spanish));  // Spanisch

            ArrayAdapter<LanguageItem> spinnerArrayAdapter = new ArrayAdapter<>(this,
                                                                                R.layout.spinner_list_item,
                                                                                languageList.toArray(new LanguageItem[languageList.size()]));
            languageSpinner.setAdapter(spinnerArrayAdapter);
        }

        unitBarRadioButton = (RadioButton) findViewById(R.id.rb_activity_drulo_initialisation_logger_scaling_bar);
        unitPsiRadioButton = (RadioButton) findViewById(R.id.rb_activity_drulo_initialisation_logger_scaling_psi);

        cancelButton = (Button) findViewById(R.id.bt_activity_drulo_initialisation_chancel);
        if(cancelButton != null) cancelButton.setOnClickListener(this);
        acceptButton = (Button) findViewById(R.id.bt_activity_drulo_initialisation_accept);
        if(acceptButton != null) acceptButton.setOnClickListener(this);

        Intent intent = getIntent();
        // Settings are read from the device only when the caller supplied a device name. Without
        // the extra the form keeps its defaults and deviceDate stays null.
        if(intent != null && intent.hasExtra(INTENT_EXTRE_REMOTE_DEVICE_NAME))
        {
            String inRemoteDeviceName = intent.getStringExtra(INTENT_EXTRE_REMOTE_DEVICE_NAME);
            if(remoteDeviceNameEditText != null)
            {
                remoteDeviceNameEditText.setText(inRemoteDeviceName);
            }
            loadDeviceSettings();
        }
    }

    /**
     * The DateUtils singleton receives this activity as its context on every resume;
     * setDateToEditText and the load task format dates through it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        DateUtils.getInstance().setContext(this);
    }

    @Override
    protected void onStop()
    {
        // Lets the base class handle its Bluetooth shutdown before the framework's onStop runs.
        stopBtOnActivityStop(false);
        super.onStop();
    }

    /**
     * Nothing happens on a new connection; the settings are read once, from onCreate.
     */
    @Override
    protected void bluetoothDeviceConnected(DruloSystemInfo systemInfo)
    {
        //do noting
    }

    /**
     * A connection failure and a disconnect (below) both disable Accept, so the write task cannot
     * be started from the button after the link is lost.
     */
    @Override
    protected void bluetoothDeviceConnectionFail()
    {
        if(acceptButton != null) acceptButton.setEnabled(false);
    }

    @Override
    protected void bluetoothDeviceDisconnected(BluetoothDevice remoteDevice)
    {
        if(acceptButton != null) acceptButton.setEnabled(false);
    }

    @Override
    protected void onGridViewAdapterItemClick(int itemIndex)
    {
        //noting
    }

    /**
     * Handles the calibration list's context menu, where menu item id 0 deletes the pressed entry.
     * The list is found as the parent of the pressed row and matched by view id. Menus from any
     * other list go to the base class, and other item ids on this list return false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if(info != null)
        {
            ListView listView = null;
            if(info.targetView != null && info.targetView.getParent() instanceof ListView)
            {
                listView = (ListView) info.targetView.getParent();
            }
            if(listView != null && listView.getId() == this.calibrationValuesListView.getId())
            {
                int itemId    = item.getItemId();
                // For an ArrayAdapter the row id equals its position, so info.id serves as the
                // index into the adapter.
                int itemIndex = (int) info.id;

                switch(itemId)
                {
                    case 0:
                        ArrayAdapter<Integer> adapter = (ArrayAdapter<Integer>) this.calibrationValuesListView.getAdapter();
                        Integer removeItem = adapter.getItem(itemIndex);
                        // Deletion is refused only for a 0 in the first position or for a null
                        // item. The write task's error code 2 reports a first value other than 0.
                        // Example: for [0, 500, 1000], deleting index 0 shows the dialog and
                        // deleting index 1 removes 500.
                        if(removeItem != null && (itemIndex != 0 || removeItem != 0))
                        {
                            // remove deletes the first element equal to this value. That is the
                            // pressed row whenever the list holds no duplicates, which the add
                            // dialog ensures for entered values.
                            adapter.remove(removeItem);
                        }
                        else
                        {
                            Utility.showOKDialog(null, "Der Minimalwert 0 kann nicht gelöscht werden.", DruloInitializationActivity.this);
                        }
                        return true;

                    default:
                        break;
                }
            }
            else
            {
                return super.onContextItemSelected(item);
            }
        }
        return false;
    }

    /**
     * Diese Methode muss für einen klick auf einen Button oder einem View element implementiert werden.
     *
     * @param v Der View/Button auf den geklickt wurde.
     */
    @Override
    public void onClick(View v)
    {
        // The checks below are separate ifs keyed on view id, not an else chain. super.onClick(v)
        // runs after them for every view, so the base class sees each click too.
        if(relativeLayout != null && relativeLayout.getId() == v.getId())
        {
            // Posting defers hiding the keyboard until the current touch event has been handled.
            v.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Schließe auf Tastatur.
                    Utility.hideSoftKeyboard(DruloInitializationActivity.this);
                }
            });
        }
        if(addValueImageView != null && addValueImageView.getId() == v.getId())
        {
            Utility.hideSoftKeyboard(this);
            onAddCalibrationValueClick();
        }

        if(dateImageView != null && dateImageView.getId() == v.getId())
        {
            Utility.hideSoftKeyboard(this);
            // Zeige ein Datum/Zeit-Picker Fenster an.
            Calendar pickerDate = deviceDate != null ? deviceDate : new GregorianCalendar();
            // The picker opens on the stored calibration date, or on today if none is set. Its
            // month is 0-based like Calendar.MONTH, so values pass through unchanged.
            DatePickerDialog datePicker = new DatePickerDialog(this, this, pickerDate.get(Calendar.YEAR), pickerDate.get(Calendar.MONTH), pickerDate.get(Calendar.DAY_OF_MONTH));
            datePicker.show();
        }

        if(cancelButton != null && cancelButton.getId() == v.getId())
        {
            // Cancel returns RESULT_CANCELED without sending anything to the device.
            setResult(RESULT_CANCELED);
            finish();
        }

        if(acceptButton != null && acceptButton.getId() == v.getId())
        {
            // Accept validates only the battery and leak-flow fields here. The remaining fields
            // are parsed later, in getDruloInitialisationValues on the background thread.
            int vccValue;
            int leakFlowValue;
            try
            {
                vccValue = Integer.valueOf(batteryCorrectionEditText.getText().toString());
            }
            catch(Exception ex)
            {
                // Empty or non-numeric text becomes 0, which fails the range check below and shows
                // the Vcc dialog.
                vccValue = 0;
            }
            // Accepts 3200 to 4200 inclusive, because 3199 and 4201 are exclusive bounds: 3200
            // passes and 4201 fails.
            if(3199 < vccValue && vccValue < 4201)
            {
                try
                {
                    leakFlowValue = Integer.valueOf(leakFlowVolumeEditText.getText().toString());
                }
                catch(Exception ex)
                {
                    // Unparseable text defaults to 300, which passes the 0 to 1000 check. The
                    // write task then re-parses the same field in getDruloInitialisationValues,
                    // gets null and returns false.
                    leakFlowValue = 300;
                }
                // Accepts 0 to 1000 inclusive; for example 1000 passes and 1001 shows the
                // leak-flow dialog.
                if(-1 < leakFlowValue && leakFlowValue < 1001)
                {
                    // The activity finishes with RESULT_OK only when the write task reports
                    // success. On failure the task has already shown its own dialog, and the form
                    // stays open for correction.
                    writeDeviceSettings(new OnPostExecuteListener()
                    {
                        @Override
                        public void onPostExecuteFinichedEvent(boolean isSuccessful)
                        {
                            if(isSuccessful)
                            {
                                // gut alles ohne Fehler durchgeführt
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                }
                else
                {
                    Utility.showOKDialog(null, "Die Schleichmenge liegt nicht zwischen 0 mBar und 1000 mBar.", DruloInitializationActivity.this);
                }
            }
            else
            {
                Utility.showOKDialog(null, "Der Vcc-Wert liegt nicht zwischen 3200 mV und 4200 mV", DruloInitializationActivity.this);
            }
        }

        if(todayDateImageView != null && todayDateImageView.getId() == v.getId())
        {
            // nehme das aktuelle Datum und stelle es für die Kalibrierung auf dieses Datum
            GregorianCalendar date = new GregorianCalendar();
            date.setTimeInMillis(System.currentTimeMillis());
            // Reuses the picker callback with a null view, so today's year, month and day go into
            // deviceDate and the date field just as a picked date would.
            onDateSet(null, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

        }
        super.onClick(v);
    }

    /**
     * Called when a date has been selected in the {@link DatePickerDialog}.
     *
     * @param view        The view associated with this listener.
     * @param year        The selected year.
     * @param monthOfYear The selected month (0-11 for compatibility with {@link Calendar#MONTH}).
     * @param dayOfMonth  The selected day of the month (1-31, depending on month).
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // The calendar is created lazily when no calibration date was loaded. Only year, month and
        // day are overwritten, so the time of day stays whatever the Calendar already held, for
        // example the loaded calibration time.
        if(deviceDate == null) deviceDate = new GregorianCalendar();

        deviceDate.set(Calendar.YEAR, year);
        deviceDate.set(Calendar.MONTH, monthOfYear);
        deviceDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        setDateToEditText(deviceDate);
    }

    /**
     * Writes the calendar's instant into the date field using the DateUtils formatter that
     * onResume gives its context.
     */
    private void setDateToEditText(@NonNull Calendar date)
    {
        if(calibrationDateEditText != null)
        {
            calibrationDateEditText.setText(DateUtils.getInstance().formatDate(date.getTimeInMillis()));
        }
    }

    /**
     * Falls back to 10 when the list or its adapter is missing (the exception is swallowed), which
     * makes onAddCalibrationValueClick refuse new entries rather than fail.
     */
    private int getCalibrationValueCount()
    {
        int count = 10;
        try
        {
            count = calibrationValuesListView.getAdapter().getCount();
        }
        catch(Exception ex)
        {
            // do noting
        }
        return count;
    }

    /**
     * Opens a numeric input dialog for one calibration pressure in mBar, capped at 10 entries.
     * Accepted values are kept unique and in ascending order, the order the write task's error
     * code 5 checks for.
     */
    private void onAddCalibrationValueClick()
    {
        if(getCalibrationValueCount() < 10)
        {
            // zeige ein Dialog Fenster an in den man den neuen Kalibrierwert eingeben kann
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Druckwert in mBar");

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);

            FrameLayout container = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Der rand wird in Pixel angegeben
            params.setMargins(20, 15, 20, 5);
            input.setLayoutParams(params);
            container.addView(input);

            builder.setView(container);

            // Button zum Annehmen der Eingabe.
            builder.setPositiveButton(Utility.getStringValue(this, R.string.button_accept),
                                      new DialogInterface.OnClickListener()
                                      {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which)
                                          {
                                              Utility.hideSoftKeyboard(DruloInitializationActivity.this);
                                              try
                                              {
                                                  ArrayAdapter<Integer> adapter = (ArrayAdapter<Integer>) calibrationValuesListView.getAdapter();
                                                  // Empty text or a number outside int range throws
                                                  // here and ends in the "not added" dialog below.
                                                  Integer number = Integer.valueOf(input.getText().toString());
                                                  boolean isInList = false;
                                                  // Linear duplicate scan comparing int values; null
                                                  // entries are skipped.
                                                  for(int i = 0; i < adapter.getCount(); i++)
                                                  {
                                                      Integer listItem = adapter.getItem(i);
                                                      if(listItem != null)
                                                      {
                                                          if(number.intValue() == listItem.intValue())
                                                          {
                                                              isInList = true;
                                                              break;
                                                          }
                                                      }
                                                  }
                                                  if(!isInList)
                                                  {
                                                      // After adding, the whole adapter is re-sorted
                                                      // ascending, so adding 250 to [0, 500] gives [0,
                                                      // 250, 500]. ArrayAdapter.sort notifies the list
                                                      // itself.
                                                      adapter.add(number);
                                                      // @formatter:off
                                                      adapter.sort(new Comparator<Integer>()
                                                      {
                                                          @Override
                                                          public int compare(Integer leftValue, Integer rightValue)
                                                          {
                                                              return leftValue.compareTo(rightValue);
                                                          }
                                                      });
                                                      // @formatter:on
                                                  }
                                                  else
                                                  {
                                                      Utility.showOKDialog(null, "Der eingegebene Wert ist schon in der Liste.", DruloInitializationActivity.this);
                                                  }
                                              }
                                              catch(Exception ex)
                                              {
                                                  Utility.showOKDialog(null, "Der eingegebene Wert wurde nicht hinzugefügt!", DruloInitializationActivity.this);
                                              }
                                          }
                                      });
            // Button zum Abbrechen der Eingabe.
            builder.setNegativeButton(Utility.getStringValue(this, R.string.button_abort),
                                      new DialogInterface.OnClickListener()
                                      {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which)
                                          {
                                              // abbrechen
                                              Utility.hideSoftKeyboard(DruloInitializationActivity.this);
                                              dialog.cancel();
                                          }
                                      });
            builder.show();
        }
        else
        {
            // Reached at 10 entries, or when getCalibrationValueCount fell back to 10.
            Utility.showOKDialog(null, "Es können maximal 10 Werte eingefügt werden.", DruloInitializationActivity.this);
        }
    }

    /**
     * Reads system info, calibration values and device time one after another on a background
     * thread, behind a progress dialog. The first failure aborts the remaining reads, and the
     * exception itself becomes the task result.
     */
    private void loadDeviceSettings()
    {
        // lade die Einstellungen des Drulo.
        startProcessDialog("Daten mit dem Gerät werden Ausgetauscht.");
        new AsyncTask<Void, Object, Object>()
        {
            /**
             * Override this method to perform a computation on a background thread. The
             * specified parameters are the parameters passed to {@link #execute}
             * by the caller of this task.
             * <p>
             * This method can call {@link #publishProgress} to publish updates
             * on the UI thread.
             *
             * @param params The parameters of the task.
             *
             * @return A result, defined by the subclass of this task.
             *
             * @see #onPreExecute()
             * @see #onPostExecute
             * @see #publishProgress
             */
            @Override
            protected Object doInBackground(Void... params)
            {
                try
                {
                    DruloSystemInfo dsi = DruloConnectionUtilities.getSystemInfo(2);
                    DruloCalibrationValues dcv = DruloConnectionUtilities.getCalibrationValues(2);
                    Date date = DruloConnectionUtilities.getSystemTime(2);

                    // Packed in a fixed order that onPostExecute checks by length and element type
                    // before casting.
                    return new Object[]{dsi, dcv, date};
                }
                catch(Exception ex)
                {
                    return ex;
                }
            }

            // Schließt den wartedialog und prüft ob ein Fehler auftratt.
            @Override
            protected void onPostExecute(Object result)
            {
                // The progress dialog closes first, on every outcome.
                stopProcessDialog();
                // prüfe ob es eine Excpetion ist.
                if(result instanceof Exception)
                {
                    DetailExceptionMessage errorMessage = ExceptionWrapper.getExceptionMessage((Exception) result, DruloInitializationActivity.this);
                    Utility.showDetailDialog(null,
                                             errorMessage.getMessage(),
                                             errorMessage.getDetails(),
                                             DruloInitializationActivity.this,
                                             R.string.button_detailes);
                }
                else if(result instanceof Object[] && ((Object[]) result).length == 3 && ((Object[]) result)[0] instanceof DruloSystemInfo && ((Object[]) result)[1] instanceof DruloCalibrationValues && ((Object[]) result)[2] instanceof Date)
                {
                    // Numbers are formatted with the user's locale, so a version may show as
                    // "2.01" or "2,01".
                    Locale currentLocale = Utility.getCurrentLocale(DruloInitializationActivity.this);

                    // überprage und setze die Software version in der GUI
                    if(softwareVersionTextView != null)
                    {
                        float version = ((DruloSystemInfo) ((Object[]) result)[0]).getSoftwareVersion();
                        // Versions arrive in hundredths: 201 is divided as a float to 2.01 and
                        // shown with two decimals.
                        version = version / 100;
                        softwareVersionTextView.setText(String.format(currentLocale, "%.2f", version));
                    }

                    // überprage und setze die Hardware version in der GUI
                    if(hardwareVersionTextView != null)
                    {
                        float version = ((DruloSystemInfo) ((Object[]) result)[0]).getHardwareVersion();
                        version = version / 100;
                        hardwareVersionTextView.setText(String.format(currentLocale, "%.2f", version));
                    }

                    // setze die Seriennumer in die GUI
                    if(serialNumberEditText != null)
                    {
                        serialNumberEditText.setText(String.format(currentLocale,
                                                                   "%1$d",
                                                                   ((DruloSystemInfo) ((Object[]) result)[0]).getSerialNumber()));
                    }

                    // setze in die GUI die Druck sensor in digits angabe
                    if(sensorValueEditText != null)
                    {
                        sensorValueEditText.setText(String.format(currentLocale,
                                                                  "%1$d",
                                                                  ((DruloSystemInfo) ((Object[]) result)[0]).getPressureSensor()));
                    }

                    // setze in die GUI die Schleichmenge als Volumen
                    if(leakFlowVolumeEditText != null)
                    {
                        leakFlowVolumeEditText.setText(String.format(currentLocale,
                                                                     "%1$d",
                                                                     ((DruloCalibrationValues) ((Object[]) result)[1]).getLeakFlowVolume()));
                    }
                    // setze in die GUI das Kalibrier Datum.
                    if(calibrationDateEditText != null)
                    {
                        Date calibrationDate = ((DruloSystemInfo) ((Object[]) result)[0]).getCalibrationDate();
                        if(calibrationDate != null)
                        {
                            // deviceDate is replaced with the device's calibration date. A later
                            // pick keeps that date's time of day, and the write task sends this
                            // date unless the user changes it.
                            deviceDate = Calendar.getInstance();
                            deviceDate.setTime(calibrationDate);

                            calibrationDateEditText.setText(DateUtils.getInstance().formatDate(calibrationDate.getTime()));
                        }
                        else
                        {
                            // Without a calibration date the field is cleared, but deviceDate
                            // keeps any earlier value.
                            calibrationDateEditText.setText("");
                        }
                    }

                    // lade alle kalibrierdaten und schreibe sie in die Liste.
                    if(calibrationValuesListView != null && calibrationValuesListView.getAdapter() instanceof ArrayAdapter<?>)
                    {
                        int[] calibrationValues = ((DruloCalibrationValues) ((Object[]) result)[1]).getCalibrationPressureValues();
                        ArrayAdapter<Integer> adapter = (ArrayAdapter<Integer>) calibrationValuesListView.getAdapter();
                        // The adapter is emptied before refilling, so repeated loads do not stack
                        // values.
                        adapter.clear();
                        for(int i = 0; i < calibrationValues.length; i++)
                        {
                            // The first value is always kept, even when it is 0; later values are
                            // kept only when above 0. For example, [0, 500, 1000, 0, 0] becomes 0,
                            // 500, 1000.
                            if(i == 0)
                            {
                                adapter.add(calibrationValues[i]);
                            }
                            else
                            {
                                if(calibrationValues[i] > 0)
                                {
                                    adapter.add(calibrationValues[i]);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // Any other result shape, including a wrong element type, ends here.
                    Utility.showOKDialog(null,
                                         "Es konnten nicht alle Einstellungen des Druckloggers ausgelesen werde!",
                                         DruloInitializationActivity.this);
                }
            }
        }.execute();
    }

    /**
     * Führt die Übertragung der Formularwerte an den Drulo durch.
     *
     * @param onPostExecuteListener Ein Eventlister der in der Post execute Methode ausgefürt wird.
     */
    private void writeDeviceSettings(final OnPostExecuteListener onPostExecuteListener)
    {
        // The connected device, the pressure unit and the calibration checkbox are captured on the
        // UI thread before the task starts. The task uses them to choose the unit command, to
        // decide whether calibration data is sent, and to pick which device to drop after a reset
        // or failure. The listener is called only from onPostExecute.
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        final BluetoothDevice connectedDevice     = getBluetoothDeviceAdapter().getConnectedBluetoothDevice();
        final boolean         isScalingInPsi      = unitPsiRadioButton.isChecked();
        final boolean         isCalibrationActive = doCalibrationCheckBox.isChecked();

        new AsyncTask<Void, Object, Object>()
        {
            // Below index 2 the language is only activated. Otherwise the selected string array is
            // encoded with CodePage850 into fixed 17-byte slots, uploaded and then activated.
            // Returns true only if the commands sent succeed.
            private boolean setLanguage() throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException
            {
                LanguageItem language = (LanguageItem) languageSpinner.getSelectedItem();
                int languageIndex = language.getLanguageIndex();
                if(languageIndex < 2)
                {
                    // Register the language but don't send new values to the device.
                    return DruloConnectionUtilities.setActivateLanguage(languageIndex, 2);
                }
                else
                {
                    String[] languageStrings = getResources().getStringArray(language.getRecourseID());
                    // One zero-filled 17-byte slot per string: 3 strings give 51 bytes, and string
                    // 1 starts at offset 17. A shorter string leaves the tail of its slot at zero.
                    byte[]   languageBytes   = new byte[languageStrings.length * 17];
                    boolean isOK = false;
                    for(int i = 0; i < languageStrings.length; i++)
                    {
                        String   checkString = languageStrings[i];
                        byte[] bytes;
                        if(checkString.length() > 16)
                        {
                            // A long text is cut to 17 characters and its last encoded byte is
                            // then set to 0. With one byte per character this leaves 16 characters
                            // plus a zero, so a 20-character text keeps its first 16.
                            checkString = checkString.substring(0, 16 + 1);
                            bytes = CodePage850.getBytes(checkString);
                            bytes[bytes.length - 1] = 0x00;
                        }
                        else
                        {
                            bytes = CodePage850.getBytes(checkString);
                        }
                        // Copies the encoded bytes into slot i, at offset i * 17.
                        System.arraycopy(bytes, 0, languageBytes, i * 17, bytes.length);
                    }

                    // Upload and activation are chained with &&, so activation is skipped when the
                    // upload fails.
                    if(DruloConnectionUtilities.setLanguage(languageIndex, languageIndex, languageBytes, 2) && DruloConnectionUtilities.setActivateLanguage(languageIndex, 2))
                    {
                        isOK = true;
                    }
                    return isOK;
                }
            }

            /**
             * Override this method to perform a computation on a background thread. The
             * specified parameters are the parameters passed to {@link #execute}
             * by the caller of this task.
             * <p>
             * This method can call {@link #publishProgress} to publish updates
             * on the UI thread.
             *
             * @param params The parameters of the task.
             *
             * @return A result, defined by the subclass of this task.
             *
             * @see #onPreExecute()
             * @see #onPostExecute
             * @see #publishProgress
             */
            @Override
            protected Object doInBackground(Void... params)
            {
                // Returns a Boolean for the overall outcome, an Integer for a rejected calibration
                // code, or the caught exception; onPostExecute branches on these three types.
                try
                {
                    DruloInitialisationValues values = getDruloInitialisationValues();
                    boolean isOK = false;
                    // If any form field fails to parse, values is null and the task returns false
                    // without contacting the device.
                    if(values != null)
                    {
                        // Each step is combined with &=, which evaluates its right side every
                        // time. So all commands run in order even after an earlier one failed, and
                        // isOK ends true only if every one succeeded.
                        isOK = DruloConnectionUtilities.stopMeasurements(true, 2);
                        isOK &= DruloConnectionUtilities.clearMeasurements(2);
                        // The device clock is set to the phone's current time, independent of the
                        // calibration date in the form.
                        isOK &= DruloConnectionUtilities.setSystemTime(new Date(), 2);
                        isOK &= DruloConnectionUtilities.setBluetoothTimeout(300, 1);
                        // setze die Sprache auf dem Drulo und Aktiviere sie
                        isOK &= setLanguage();

                        // The system info is read again here so the version gates below use the
                        // version the device reports now.
                        DruloSystemInfo systemInfo = DruloConnectionUtilities.getSystemInfo(2);
                        // Versions are in hundredths. From 200 the alert and info-text commands
                        // are sent, and from 201 the pressure-unit command as well; a device
                        // reporting 200 gets only the first pair.
                        if(systemInfo.getSoftwareVersion() >= 200)
                        {
                            // Führe die Drulo Initialisierung ohne zkm drucktest durch.
                            isOK &= DruloConnectionUtilities.setZkmAlertParameter(false,
                                                                                  0,
                                                                                  1,
                                                                                  2);
                            // lösche im moment die hinterlegten Kunden Infotexte.
                            isOK &= DruloConnectionUtilities.setMeasurementInfoTexts(null, 2);
                        }

                        if(systemInfo.getSoftwareVersion() >= 201)
                        {
                            // 1 = psi, 0 = bar
                            if(isScalingInPsi)
                            {
                                isOK &= DruloConnectionUtilities.setPressureUnit(1, 2);
                            }
                            else
                            {
                                isOK &= DruloConnectionUtilities.setPressureUnit(0, 2);
                            }
                        }

                        // nur wenn das Init bis jetzt zugetroffen ist mache die schreib oder sende zugriffe.
                        if(isOK)
                        {
                            // Serial-number and calibration writes happen only when every setup
                            // command succeeded; otherwise the task returns false without them.
                            boolean rebootDrulo = false;
                            if(systemInfo.getSerialNumber() != values.serialnumber)
                            {
                                // rebootDrulo takes the result of the serial-number command, so
                                // the device is reset only after a changed serial number was
                                // written successfully.
                                rebootDrulo = DruloConnectionUtilities.setSerialnumber(values.serialnumber, 2);
                            }
                            if(isCalibrationActive)
                            {
                                int result = DruloConnectionUtilities.setCalibrationValues(values.preassureSensor,
                                                                                           values.calibrationValues,
                                                                                           values.calibrationDate,
                                                                                           values.leakFlowVolume,
                                                                                           values.batteryCorrection,
                                                                                           2);

                                // Any result other than 1 is returned as an Integer, which
                                // onPostExecute maps to a message. This return also skips the
                                // reset below.
                                if(result != 1)
                                {
                                    return result;
                                }
                            }
                            if(rebootDrulo)
                            {
                                // After the reset the link is dropped: removeBluetoothDevice is
                                // called with the device captured at start, or disconnectDevice
                                // when none was captured.
                                DruloConnectionUtilities.resetDrulo(1, 2);
                                if(connectedDevice != null)
                                {
                                    removeBluetoothDevice(connectedDevice);
                                }
                                else
                                {
                                    disconnectDevice();
                                }
                            }
                        }
                    }
                    return isOK;
                }
                catch(Exception ex)
                {
                    // On any exception the same link teardown as after a reset runs before the
                    // exception is handed to onPostExecute.
                    if(connectedDevice != null)
                    {
                        removeBluetoothDevice(connectedDevice);
                    }
                    else
                    {
                        disconnectDevice();
                    }
                    return ex;
                }
            }

            // Schließt den wartedialog und prüft ob ein Fehler auftratt.
            @Override
            protected void onPostExecute(Object result)
            {
                // Maps the task result to a dialog and to the listener. The listener gets true
                // only for a Boolean true and false for every other non-exception outcome; an
                // exception shows the detail dialog without calling it.
                stopProcessDialog();
                // prüfe ob es eine Excpetion ist.
                if(result instanceof Exception)
                {
                    DetailExceptionMessage errorMessage = ExceptionWrapper.getExceptionMessage((Exception) result, DruloInitializationActivity.this);
                    Utility.showDetailDialog(null,
                                             errorMessage.getMessage(),
                                             errorMessage.getDetails(),
                                             DruloInitializationActivity.this,
                                             R.string.button_detailes);
                }
                else if(result instanceof Boolean)
                {
                    if((Boolean) result)
                    {
                        if(onPostExecuteListener != null)
                        {
                            onPostExecuteListener.onPostExecuteFinichedEvent(true);
                        }
                    }
                    else
                    {
                        // A false Boolean covers every failed step, including a form that did not
                        // parse, and is reported with this clock message.
                        Utility.showOKDialog(null, "Die Uhrzeit konnte im Drulo nicht gespeichert werden.", DruloInitializationActivity.this);
                        if(onPostExecuteListener != null)
                        {
                            onPostExecuteListener.onPostExecuteFinichedEvent(false);
                        }
                    }
                }
                else
                {
                    String prescription;
                    // A result that is not an Integer becomes 999 and falls to the default branch
                    // as an unknown code.
                    int errorCode = result instanceof Integer ? (Integer) result : 999;
                    // Codes 2 to 7 are calibration-command results with their own explanations;
                    // for example, 5 means the list is not sorted ascending.
                    switch(errorCode)
                    {
                        case 2:
                            prescription = "Erster Wert in der Liste ist nich 0.";
                            break;
                        case 3:
                            prescription = "Es müssen mindestens 2 Werte in die Liste eingetragen werden";
                            break;
                        case 4:
                            prescription = "Der Lezte Wert in der Liste ist nicht der gleiche wie der des Drucksensors.";
                            break;
                        case 5:
                            prescription = "Werte in der Liste sind nicht aufsteigend sortiert.";
                            break;
                        case 6:
                            prescription = "Die eingegebene Schleichmenge ist zu hoch.";
                            break;
                        case 7:
                            prescription = "Der Vcc-Wert liegt nicht zwischen 3200 mV und 4200 mV.";
                            break;
                        default:
                            prescription = "Unbekannter Fehlercode: " + Integer.toString(errorCode);
                    }
                    Utility.showDetailDialog(null,
                                             "Es konnten nicht alle Einstellungen im Drucklogger gespeichert werden!",
                                             prescription,
                                             DruloInitializationActivity.this,
                                             R.string.button_detailes);
                    if(onPostExecuteListener != null)
                    {
                        onPostExecuteListener.onPostExecuteFinichedEvent(false);
                    }
                }
            }
        }.execute();
    }

    /**
     * Parses the form into a value holder on the calling background thread. Any failure is caught
     * and yields null: an empty or non-numeric field, a null deviceDate or a missing view.
     */
    @Nullable
    private DruloInitialisationValues getDruloInitialisationValues()
    {
        try
        {
            // The address is always filled with an empty string here.
            String remoteDeviceAddress = "";
            String remoteDeviceName = remoteDeviceNameEditText.getText().toString();
            int serialnumber = Integer.valueOf(serialNumberEditText.getText().toString());
            int preassureSensor = Integer.valueOf(sensorValueEditText.getText().toString());
            int leakFlowVolume = Integer.valueOf(leakFlowVolumeEditText.getText().toString());
            int batteryCorrection = Integer.valueOf(batteryCorrectionEditText.getText().toString());

            Date calibrationDate = deviceDate.getTime();

            ArrayAdapter<Integer> adapter = (ArrayAdapter<Integer>) calibrationValuesListView.getAdapter();
            Integer item;
            // One slot per list row, in list order; a null row leaves its slot at 0.
            int[] calibrationValues = new int[adapter.getCount()];
            for(int i = 0; i < adapter.getCount(); i++)
            {
                item = adapter.getItem(i);
                if(item != null)
                {
                    calibrationValues[i] = item;
                }
            }

            return new DruloInitialisationValues(remoteDeviceAddress,
                                                 remoteDeviceName,
                                                 serialnumber,
                                                 preassureSensor,
                                                 leakFlowVolume,
                                                 batteryCorrection,
                                                 calibrationDate,
                                                 calibrationValues);
        }
        catch(Exception ex)
        {
            return null;
        }
    }


    /**
     * Defined a callback interface for onPostExecute in a other Thread.
     */
    private interface OnPostExecuteListener
    {
        /**
         * Called when the execution of a task is finished.
         *
         * @param isSuccessful <code>true</code> when the process was OK, <code>false</code> when not.
         */
        void onPostExecuteFinichedEvent(boolean isSuccessful);
    }

    /**
     * Ein wrapper für die Initialisierungsdaten für den Drulo
     */
    private class DruloInitialisationValues
    {
        /**
         * Plain holder filled once by getDruloInitialisationValues and read by the write task. The
         * fields are package-visible and hold references as passed, so calibrationValues is the
         * array built there.
         */
        String remoteDeviceName, remoteDeviceAddress;
        int serialnumber, preassureSensor, leakFlowVolume, batteryCorrection;
        Date calibrationDate;
        int[] calibrationValues;

        /**
         * The parameter order puts the address before the name, unlike the field declaration.
         */
        public DruloInitialisationValues(String remoteDeviceAddress, String remoteDeviceName, int serialnumber, int preassureSensor, int leakFlowVolume, int batteryCorrection, Date calibrationDate, int[] calibrationValues)
        {
            this.remoteDeviceAddress = remoteDeviceAddress;
            this.remoteDeviceName = remoteDeviceName;
            this.serialnumber = serialnumber;
            this.preassureSensor = preassureSensor;
            this.leakFlowVolume = leakFlowVolume;
            this.calibrationDate = calibrationDate;
            this.calibrationValues = calibrationValues;
            this.batteryCorrection = batteryCorrection;
        }
    }


}
