/*
 * Lists the measurements stored on a connected Drulo and copies the selected ones into the local
 * database. When the base class reports a Bluetooth connection, a background task walks the
 * device's circular pool of 40 slots, reads each measurement header and posts it through a
 * main-looper Handler into the selection adapter. Failed connections, disconnects and onStop empty
 * that list again. Pressing the save button resolves the selected rows, and a second background
 * task reads their raw flash bytes, turns them into pressure and temperature values with
 * calibration tables, builds a ZKM or EKM measurement and stores it. The adapter, guarded by
 * adapterMutex, is the state both tasks share, so saving only works after a header read has filled
 * it.
 */
package de.zalderen.drulo.view.activity;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.db.DbTransactionManager;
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
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementEKM;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementParameter;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;
import de.zalderen.fast_connections.view.adapter.DruloMeasurementParameterListSelectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Screen on top of AbstractBluetoothActivity: onCreate hands the search and device-list views to
 * the base class, and the connection callbacks it invokes drive the measurement list here.
 */
public class ReadMeasurementActivity extends AbstractBluetoothActivity {

   /**
    * Paired by index with TEMPRETURE_VALUES for piecewise linear temperature decoding. The ADC
    * values fall as the temperature rises in 5 degree steps, and the final 0 entry closes the
    * table at the bottom.
    */
   private static final int[] TEMPRETURE_ADC_VALUES = { 255, 212, 169, 136, 110, 89, 74, 60, 50, 41, 34, 29, 0 };
   /**
    * Must keep the same length as TEMPRETURE_ADC_VALUES, because getDecodedTempretureValue reads
    * both arrays with one index and takes the second-to-last entry as the cap.
    */
   private static final int[] TEMPRETURE_VALUES = { -15, -10, -5, 0, 5, 10, 15, 20, 25, 30, 35, 40, 40 };

   /**
    * Bundle key under which the background header read hands each DruloMeasurementParameter to the
    * main-thread handler.
    */
   private static final String MAIN_LOOPER_HANDLER_KEY = "MAIN_LOOPER_HANDLER_KEY";

   private Button saveMeasurementButton;
   private DruloMeasurementParameterListSelectionAdapter druloMeasurementParameterListSelectionAdapter;
   /**
    * Lock taken around every clear, add and position lookup on the adapter, so a list reset cannot
    * interleave with filling by the handler or with the getItem calls of the save step.
    */
   private final Object adapterMutex = new Object();
   /**
    * Bound to the main looper so that headers read on the background thread are added to the
    * adapter on the UI thread, which Android requires for views and their adapters.
    */
   private Handler handler;

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_read_measurement);

      this.setBackFrameLayout((TextView)findViewById(R.id.tv_read_measurement_back_label));

      // head line initialisieren
      this.setHeadLineTextView((TextView)findViewById(R.id.tv_read_measurement_headline));
      this.setHeadlineText(Utility.getStringValue(this, R.string.bitmap_label_read_measurement));

      // second head Line
      this.setSecondHeadLineTextView((TextView)findViewById(R.id.tv_read_measurement_second_headline));

      // Such-Button
      this.setSearchTextView((TextView)findViewById(R.id.tv_read_measurement_scan_start_stop));

      // Sicht-Button fuer die ListView
      this.setViewDevicesImageButton((ImageButton)findViewById(R.id.ib_read_measurement_view_state));

      // ListView fuer die gefundenen Geraete
      this.setDevicesListView((ListView)findViewById(R.id.lv_read_measurement_bt_devices));

      // Haelter fuer die Geraeteliste
      this.setDevicesLayoutView(findViewById(R.id.rel_layout_read_measurement_device_list));

      // Haelter fuer den Darstellungsbereich
      this.setContextLayoutView(findViewById(R.id.rel_layout_read_measurement_chart));

      final int fontSize = getResources().getDimensionPixelSize(R.dimen.list_entry_item_text_size);
      this.druloMeasurementParameterListSelectionAdapter = new DruloMeasurementParameterListSelectionAdapter(fontSize, false);

      final ListView druloMeasurementList = (ListView)findViewById(R.id.lv_read_measurement_measurements);
      // Both the measurement list and the save button are null-checked, so a layout without one of
      // them still opens but lacks that function.
      if (druloMeasurementList != null) {
         druloMeasurementList.setAdapter(this.druloMeasurementParameterListSelectionAdapter);
      }

      this.saveMeasurementButton = (Button)findViewById(R.id.bt_read_measurement_save_measurements);
      if (this.saveMeasurementButton != null) {
         this.saveMeasurementButton.setOnClickListener(this);
      }

      // Receives one message per header read. A message without data, or with a payload that is
      // not a DruloMeasurementParameter, is dropped without notice.
      this.handler = new Handler(Looper.getMainLooper()) {

         @Override
         public void handleMessage(final Message message) {

            if (message.getData() != null) {

               final Parcelable obj = message.getData().getParcelable(MAIN_LOOPER_HANDLER_KEY);

               if (obj instanceof DruloMeasurementParameter) {
                  addDruloMeasurement((DruloMeasurementParameter)obj);
               }
            }
         }

      };

      // The screen starts unconnected: the subtitle says no device is paired, and the list stays
      // empty until bluetoothDeviceConnected starts a read.
      this.setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));
      clearListView();

   }

   @Override
   protected void onResume() {
      // DateUtils is a singleton used for every date label on this screen. Its context is set
      // again on each resume, before the base class's onResume runs.
      DateUtils.getInstance().setContext(this);
      super.onResume();
   }

   @Override
   protected void onStop() {
      // Emptying the list when the screen stops means a returning user sees no stale headers; rows
      // only come back through a new header read.
      clearListView();
      super.onStop();
   }

   @Override
   public void onClick(final View view) {

      // Handles only the save button here and passes every other click to the base class.
      if (this.saveMeasurementButton != null && this.saveMeasurementButton.getId() == view.getId()) {

         // Without a connection the click does nothing and shows no message, since reading the
         // values needs the device.
         if (isDeviceConnected()) {

            int[] selectedPositions = null;

            // The selection is only queried when the adapter holds rows, so an empty list and an
            // empty selection both end in the same hint dialog.
            if (this.druloMeasurementParameterListSelectionAdapter != null && this.druloMeasurementParameterListSelectionAdapter.getCount() > 0) {
               selectedPositions = this.druloMeasurementParameterListSelectionAdapter.getSelectedItems();
            }

            if (selectedPositions != null && selectedPositions.length > 0) {
               readCompleteMeasurements(selectedPositions);
            } else {
               Utility.showOKDialog(null, Utility.getStringValue(this, R.string.no_measurement_for_save_selected), this);
            }
         }
      } else {
         super.onClick(view);
      }
   }

   /**
    * Left empty: a click on a grid item triggers nothing on this screen.
    */
   @Override
   protected void onGridViewAdapterItemClick(final int position) {
   }

   @Override
   protected void bluetoothDeviceConnected(final DruloSystemInfo systemInfo) {
      // A new connection starts the header read and shows the device name as subtitle; the read
      // asks the device for its own system info in the background.
      readDruloMeasurementParameter();
      setSecondHeadlineText(getRemoteDeviceName());

   }

   @Override
   protected void bluetoothDeviceConnectionFail() {
      // A failed connection and a disconnect reset the screen the same way, with an empty list and
      // the no-device subtitle.
      clearListView();
      setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));
   }

   @Override
   protected void bluetoothDeviceDisconnected(final BluetoothDevice mmDevice) {
      clearListView();
      setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));
   }

   private void clearListView() {
      // Called from onCreate, onStop, the connection callbacks and the start of the header read.
      // It takes adapterMutex so it never runs between an add and a lookup.
      synchronized (this.adapterMutex) {
         if (this.druloMeasurementParameterListSelectionAdapter != null) {
            this.druloMeasurementParameterListSelectionAdapter.clear();
         }
      }
   }

   private void addDruloMeasurement(final DruloMeasurementParameter druloMeasurementParameter) {
      synchronized (this.adapterMutex) {

         // Called only from the main-thread handler. The label fills the measurement_from format
         // with the save number and the formatted start time, the same text
         // readCompleteMeasurements later stores as the measurement title.
         String sb = Utility.getStringValue(this, R.string.measurement_from);
         String text = String.format(Utility.getCurrentLocale(this),
                                     sb, druloMeasurementParameter.getDruloSaveNumber(),
                                     DateUtils.getInstance().formatDateTime(druloMeasurementParameter.getStartTime()));

         this.druloMeasurementParameterListSelectionAdapter.addDruloMeasurement(text, druloMeasurementParameter);
      }
   }

   /**
    * Liest die Parameter aller im Drulo gespeicherten Messungen aus und zeigt sie in der Liste an.
    */
   private void readDruloMeasurementParameter() {

      // The progress dialog stays open until onPostExecute. The list is cleared first so that a
      // repeated connect does not duplicate rows.
      startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
      clearListView();

      // The task never throws: it returns an Integer count on success or the caught Exception, and
      // onPostExecute tells the two apart by type.
      new AsyncTask<Void, Object, Object>() {

         @Override
         protected Object doInBackground(final Void... arg0) {

            try {

               final ArrayList<Integer> numberList = new ArrayList<Integer>();

               // Messpool Infos auslesen
               final int[] measureTables = DruloConnectionUtilities.getMeasurementPool(2);

               // The first two entries are the first and the last occupied slot. An empty pool
               // ends the task with 0, which onPostExecute shows as the no-measurements dialog.
               int poolFirst = measureTables[0];
               int poolLast = measureTables[1];

               if (poolFirst == 255) { // Wenn der Pool leer ist
                  return 0;
               }

               // Positionen im Pool berechnen
               for (int i = 0; i < 40; i++) {

                  // The loop walks backwards from the last slot to the first, wraps from 0 to 39,
                  // and collects at most 40 slot numbers. The stop check runs before the wrap, so
                  // a first slot of 0 also ends the walk. Example: first 3 and last 5 collect 5, 4
                  // and 3.
                  numberList.add(poolLast);

                  // den vorherigen ermitteln
                  poolLast--;

                  // Example across the wrap: first 38 and last 1 collect 1 and 0, then poolLast
                  // drops to -1 and becomes 39. The slots 39 and 38 are added, and the walk stops
                  // once poolLast + 1 equals 38. The sort below gives 0, 1, 38, 39.
                  if (poolLast + 1 == poolFirst) { // den Umlauf abfangen
                     break;
                  }

                  if (poolLast < 0) {
                     poolLast = 39;
                  }
               }

               // sortieren
               Collections.sort(numberList);

               // System-Info auslesen (Softwareversionen beachten)
               final DruloSystemInfo systemInfo = DruloConnectionUtilities.getSystemInfo(2);

               // Only headers actually posted to the list are counted. Slots skipped because their
               // save number is 40 or more add nothing, so a pool holding only such slots ends
               // with the no-measurements dialog.
               int readedMeasurements = 0;

               // Alle Messdaten-Ueberschriften auslesen
               for (final Integer poolNumber : numberList) {

                  // After the sort, headers are read in ascending slot order, not from newest to
                  // oldest.
                  final DruloMeasurementParameter druloMeasurementParameter = DruloConnectionUtilities.getMeasurementParameter(poolNumber,
                                                                                                                              2);
                  final int parameterPoolNumber = druloMeasurementParameter.getDruloSaveNumber();

                  // Nur Messungen mit einer Speichernummer unter 40 beruecksichtigen
                  if (parameterPoolNumber >= 40) {
                     continue;
                  }

                  // A measurement's identity in the database is device name, start address and
                  // start time. readCompleteMeasurements builds the same key when saving, and the
                  // two must stay identical for the saved mark to match.
                  final String saveKey = getRemoteDeviceName() + "_" + druloMeasurementParameter.getStartAddress() + "_" //
                                         + druloMeasurementParameter.getStartTime();

                  // Info Text des Measurement Pools auslesen
                  if (systemInfo.getSoftwareVersion() >= 200) {

                     // The info text is only requested from devices reporting software version 200
                     // or above. An empty answer leaves the parameter's info text as it was.
                     final String infoText = DruloConnectionUtilities.getMeasurementInfoText(druloMeasurementParameter.getDruloSaveNumber(),
                                                                                             2);

                     if (!infoText.equals("")) {
                        druloMeasurementParameter.setInfoText(infoText);
                     }
                  }

                  // Vergleichen ob die Messung schon einmal gespeichert wurde
                  if (DbTransactionManager.getInstance().isDruloMeasurementInDB(getContentResolver(), saveKey) != -1) {
                     // Any lookup result other than -1 means a measurement with this key is
                     // already stored, so the parameter is flagged as saved before it reaches the
                     // list.
                     druloMeasurementParameter.setSavedIdDb(true);
                  }

                  // Each header travels as a Parcelable in the message Bundle, because the adapter
                  // may only change on the main thread where the handler runs.
                  final Message mesg = handler.obtainMessage();
                  final Bundle data = new Bundle();

                  data.putParcelable(MAIN_LOOPER_HANDLER_KEY, druloMeasurementParameter);
                  mesg.setData(data);
                  mesg.sendToTarget();

                  readedMeasurements++;
               }

               return readedMeasurements;

            } catch (final Exception ex) {
               // A failure in any device read or in the database lookup ends the whole scan.
               // Headers posted before it stay in the list.
               return ex;
            }
         }

         @Override
         protected void onPostExecute(final Object result) {

            stopProcessDialog();

            if (result instanceof Exception) {

               // The returned exception becomes a message and a detail text, shown in a dialog
               // with a details button.
               final DetailExceptionMessage exception = ExceptionWrapper.getExceptionMessage((Exception)result, ReadMeasurementActivity.this);

               Utility.showDetailDialog(null, //
                                        exception.getMessage(), //
                                        exception.getDetails(), //
                                        ReadMeasurementActivity.this, //
                                        R.string.button_detailes);

            } else {

               if (result instanceof Integer) {

                  // A count of 0 covers both the empty pool and a pool whose headers were all
                  // skipped. Any other count is inserted into the following_measurements_read_out
                  // text.
                  if ((Integer)result == 0) {
                     Utility.showOKDialog(null, Utility.getStringValue(ReadMeasurementActivity.this, R.string.no_measurements_in_drulo),
                                          ReadMeasurementActivity.this);
                  } else {
                     final String text = Utility.getStringValue(ReadMeasurementActivity.this, R.string.following_measurements_read_out);
                     Utility.showOKDialog(null, String.format(Utility.getCurrentLocale(ReadMeasurementActivity.this), text, result),
                                          ReadMeasurementActivity.this);
                  }

               } else {
                  // Reached only if doInBackground returned neither an Integer nor an Exception.
                  Utility.showOKDialog(null, Utility.getStringValue(ReadMeasurementActivity.this, R.string.read_drulo_fail),
                                       ReadMeasurementActivity.this);
               }

            }
         }

      }.execute();

   }

   /**
    * Liest die Messwerte der uebergebenen Messungen aus dem Drulo aus
    */
   private void readCompleteMeasurements(@NonNull final int[] druloMeasurementParameters) {

      // The dialog is closed in onPostExecute whatever the outcome.
      startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));

      // Positions come from the selection and are resolved against the adapter here on the main
      // thread, before the background read starts.
      final ArrayList<DruloMeasurementParameter> selectedParameters = new ArrayList<DruloMeasurementParameter>();
      synchronized (this.adapterMutex) {
         for (final int fillPositon : druloMeasurementParameters) {
            selectedParameters.add(this.druloMeasurementParameterListSelectionAdapter.getItem(fillPositon));
         }
      }

      // Returns Boolean allSaved or the caught Exception. A failure on one selected measurement
      // only clears allSaved and the loop moves on to the next; an exception stops all remaining
      // ones.
      new AsyncTask<Void, Object, Object>() {

         @Override
         protected Object doInBackground(final Void... arg0) {

            boolean allSaved = true;

            try {

               // System-Info auslesen
               final DruloSystemInfo systemInfo = DruloConnectionUtilities.getSystemInfo(2);

               // Kalibrierungsdaten des Drulo auslesen
               final DruloCalibrationValues calibrationTable = DruloConnectionUtilities.getCalibrationValues(2);

               // The sensor value from the system info seeds each measurement's minimum. The
               // stored start pressure is therefore the lower of this value and the smallest
               // decoded sample.
               final float minPressureStart = systemInfo.getPressureSensor();

               // Alle Messdaten und Messwerte auslesen
               for (final DruloMeasurementParameter druloMeasurementParameter : selectedParameters) {

                  // A null entry comes from a selected position for which getItem returned
                  // nothing, and it counts as not saved.
                  if (druloMeasurementParameter != null) {

                     final int poolNumber = druloMeasurementParameter.getDruloSaveNumber();
                     final int measurementType = druloMeasurementParameter.getMeasurementType();

                     final String saveKey = getRemoteDeviceName() + "_" + druloMeasurementParameter.getStartAddress() + "_"
                                            + druloMeasurementParameter.getStartTime();

                     final String measurementTitle = String.format(Utility.getCurrentLocale(ReadMeasurementActivity.this),
                                                                   Utility.getStringValue(ReadMeasurementActivity.this, R.string.measurement_from),
                                                                   poolNumber,
                                                                   DateUtils.getInstance().formatDateTime(druloMeasurementParameter.getStartTime()));

                     // The fallback only affects the stored device name; saveKey above uses
                     // getRemoteDeviceName unchanged.
                     String deviceName = getRemoteDeviceName();

                     if (deviceName == null) {
                        deviceName = "DRULO";
                     }

                     final int pressureSensor;

                     pressureSensor = systemInfo.getPressureSensor();

                     // Count and addresses are cast to int here. The addresses select the flash
                     // range, and the count sizes the decoded arrays.
                     final int measurementCount = (int)druloMeasurementParameter.getMeasurementCount();
                     final int startAddress = (int)druloMeasurementParameter.getStartAddress();
                     final int endAddress = (int)druloMeasurementParameter.getEndAddress();
                     final int batteryVoltage = druloMeasurementParameter.getBatteryVoltage();
                     System.out.println(measurementCount + " - " + startAddress + " - " + endAddress);

                     int chartScaleModePressure;
                     int chartScaleModeTemperature;

                     // The chart scale modes depend only on whether the current locale's country
                     // is the United States, and they are passed unchanged to the measurement
                     // object.
                     if (Utility.getCurrentLocale(ReadMeasurementActivity.this).getISO3Country().equals(Locale.US.getISO3Country())) {
                        chartScaleModePressure = 120;
                        chartScaleModeTemperature = 30;
                     } else {
                        chartScaleModePressure = 110;
                        chartScaleModeTemperature = 20;
                     }

                     // Daten des ZKM-Typ
                     if (measurementType == 2) {

                        // Mittelungsintervall
                        final int measureRate = druloMeasurementParameter.getIntervalAverage();

                        // Messwert temperatur
                        final boolean temperatureSaved = druloMeasurementParameter.isTemperatureSaved();

                        // Start- und Endzeit
                        final long startTime = druloMeasurementParameter.getStartTime();
                        final long stopTime = druloMeasurementParameter.getStopTime();
                        final int intervalTime = druloMeasurementParameter.getIntervalTime();

                        // Messwerte
                        final int[] calibrationAdcValues = calibrationTable.getCalibrationAdcValues();
                        final int[] calibrationPressureValues = calibrationTable.getCalibrationPressureValues();

                        byte[] measurementValues = null;

                        // Type 2 is stored as ZKM and type 1 below as EKM; any other type is
                        // neither read nor saved and leaves allSaved unchanged. A count of 0 skips
                        // the flash read, so the null check below marks the measurement as not
                        // saved.
                        if (measurementCount > 0) {
                           measurementValues = getMeasurementValues(startAddress, endAddress);
                        }

                        if (measurementValues == null) {
                           allSaved = false;
                           continue;
                        }

                        float minPressure = 0.0f;
                        float maxPressure = 0.0f;
                        int[] decodedMeasureValues = null;
                        int[] tempreturesValues = null;

                        // With temperature, each frame is 3 bytes: two for pressure and one for
                        // temperature. Without it, each frame is 2 bytes. The arrays are sized by
                        // measurementCount, so the flash range must hold exactly that many frames
                        // or the fill pointer runs past the end.
                        if (druloMeasurementParameter.isTemperatureSaved()) {

                           decodedMeasureValues = new int[measurementCount];
                           tempreturesValues = new int[measurementCount];

                           int fillPointer = 0;

                           minPressure = minPressureStart;

                           for (int iteration = 0; iteration < measurementValues.length; iteration += 3) {

                              // The two pressure bytes are prefixed with a zero byte and combined
                              // by Utility.byteArrayToInt into the raw ADC value that the
                              // calibration lookup expects.
                              final int frameValue = Utility.byteArrayToInt(new byte[] { 0, //
                                                                                         measurementValues[iteration], //
                                                                                         measurementValues[iteration + 1] });

                              // The decoded pressure is truncated to int when stored, and the min
                              // and max checks below compare these truncated values.
                              decodedMeasureValues[fillPointer] = (int)getDecodedMeasureValue(frameValue, calibrationAdcValues,
                                                                                              calibrationPressureValues,
                                                                                              calibrationTable.getLeakFlowVolume());

                              // Masking with 0xff reads the signed byte as 0 to 255, the range the
                              // temperature table covers.
                              final int tempretureValue = measurementValues[iteration + 2] & 0xff;

                              tempreturesValues[fillPointer] = (int)getDecodedTempretureValue(tempretureValue);

                              // Speichern des Maximalen und minimalen Messwert
                              if (decodedMeasureValues[fillPointer] < minPressure) {
                                 minPressure = decodedMeasureValues[fillPointer];
                              }
                              if (decodedMeasureValues[fillPointer] > maxPressure) {
                                 maxPressure = decodedMeasureValues[fillPointer];
                              }

                              fillPointer++;
                           }

                        } else {

                           // No temperature array is created here, so tempreturesValues stays null
                           // and is only attached below when temperature was saved.
                           decodedMeasureValues = new int[measurementCount];

                           int fillPointer = 0;

                           minPressure = minPressureStart;

                           for (int iteration = 0; iteration < measurementValues.length; iteration += 2) {

                              final int frameValue = Utility.byteArrayToInt(new byte[] { 0, //
                                                                                         measurementValues[iteration], //
                                                                                         measurementValues[iteration + 1] });

                              decodedMeasureValues[fillPointer] = (int)getDecodedMeasureValue(frameValue, calibrationAdcValues,
                                                                                              calibrationPressureValues,
                                                                                              calibrationTable.getLeakFlowVolume());

                              if (decodedMeasureValues[fillPointer] < minPressure) {
                                 minPressure = decodedMeasureValues[fillPointer];
                              }
                              if (decodedMeasureValues[fillPointer] > maxPressure) {
                                 maxPressure = decodedMeasureValues[fillPointer];
                              }

                              fillPointer++;
                           }
                        }

                        // Messungsobjekt erstellen
                        final DruloMeasurementZKM measurement = new DruloMeasurementZKM(saveKey, measurementTitle, deviceName, pressureSensor,
                                                                                        measurementCount, startAddress, endAddress, batteryVoltage);

                        measurement.setAverageStep(measureRate);
                        measurement.setTemperatureSaved(temperatureSaved);
                        measurement.setStartTime(startTime);
                        measurement.setEndTime(stopTime);
                        measurement.setIntervalTime(intervalTime);
                        // Start and end pressure hold the minimum and maximum of the decoded
                        // samples, not the first and last sample.
                        measurement.setPressureStart(minPressure);
                        measurement.setPressureEnd(maxPressure);
                        measurement.setLiquidTight(1000.0);
                        measurement.setChartScaleModePressure(chartScaleModePressure);
                        measurement.setChartScaleModeTemperature(chartScaleModeTemperature);
                        measurement.setMeasurementVaues(decodedMeasureValues);
                        measurement.setShowPressureCurve(true);
                        measurement.setInfoMemo(druloMeasurementParameter.getInfoText());

                        // The temperature curve and values are only set when the header says
                        // temperature was recorded.
                        if (measurement.isTemperatureSaved()) {
                           measurement.setShowTemperatureCurve(true);
                           measurement.setTemperatureValues(tempreturesValues);
                        }

                        // A successful save flags the parameter taken from the adapter, and
                        // onPostExecute then refreshes the list.
                        if (DbTransactionManager.getInstance().saveDruloMeasurement(getContentResolver(), measurement)) {
                           druloMeasurementParameter.setSavedIdDb(true);
                        } else {
                           allSaved = false;
                        }

                     } else { // Als EKM

                        // EKM uses the 2-byte frame layout without temperature and additionally
                        // stores the header's pressure limits.
                        if (measurementType == 1) {

                           final long startTime = druloMeasurementParameter.getStartTime();
                           final long stopTime = druloMeasurementParameter.getStopTime();

                           final int minPressureLimit = druloMeasurementParameter.getMinPressureLimit();
                           final int maxPressureLimit = druloMeasurementParameter.getMaxPressureLimit();

                           // Messwerte
                           final int[] calibrationAdcValues = calibrationTable.getCalibrationAdcValues();
                           final int[] calibrationPressureValues = calibrationTable.getCalibrationPressureValues();

                           byte[] measurementValues = null;

                           if (measurementCount > 0) {
                              measurementValues = getMeasurementValues(startAddress, endAddress);
                           }

                           if (measurementValues == null) {
                              allSaved = false;
                              continue;
                           }

                           // As in the ZKM branch, the array length comes from measurementCount
                           // and each 2-byte pair fills one entry.
                           final int[] decodedMeasureValues = new int[measurementCount];

                           int fillPointer = 0;

                           float minPressure = minPressureStart;
                           float maxPressure = 0.0f;

                           for (int iteration = 0; iteration < measurementValues.length; iteration += 2) {

                              final int frameValue = Utility.byteArrayToInt(new byte[] { 0, //
                                                                                         measurementValues[iteration], //
                                                                                         measurementValues[iteration + 1] });

                              decodedMeasureValues[fillPointer] = (int)getDecodedMeasureValue(frameValue, calibrationAdcValues,
                                                                                              calibrationPressureValues,
                                                                                              calibrationTable.getLeakFlowVolume());

                              // Speichern des Maximalen und minimalen Messwert
                              if (decodedMeasureValues[fillPointer] < minPressure) {
                                 minPressure = decodedMeasureValues[fillPointer];
                              }
                              if (decodedMeasureValues[fillPointer] > maxPressure) {
                                 maxPressure = decodedMeasureValues[fillPointer];
                              }

                              fillPointer++;
                           }

                           // Messungsobjekt erstellen
                           final DruloMeasurementEKM measurement = new DruloMeasurementEKM(saveKey, measurementTitle, deviceName, pressureSensor,
                                                                                           measurementCount, startAddress, endAddress, batteryVoltage);

                           measurement.setStartTime(startTime);
                           measurement.setEndTime(stopTime);

                           measurement.setMinPressureLimit(minPressureLimit);
                           measurement.setMaxPressureLimit(maxPressureLimit);

                           measurement.setPressureStart(minPressure);
                           measurement.setPressureEnd(maxPressure);

                           measurement.setLiquidTight(1000.0);

                           measurement.setChartScaleModePressure(chartScaleModePressure);
                           measurement.setChartScaleModeTemperature(chartScaleModeTemperature);

                           measurement.setMeasurementVaues(decodedMeasureValues);

                           measurement.setShowPressureCurve(true);
                           // EKM measurements never show a temperature curve.
                           measurement.setShowTemperatureCurve(false);
                           measurement.setInfoMemo(druloMeasurementParameter.getInfoText());

                           if (DbTransactionManager.getInstance().saveDruloMeasurement(getContentResolver(), measurement)) {
                              druloMeasurementParameter.setSavedIdDb(true);
                           } else {
                              allSaved = false;
                           }
                        }
                     }
                  } else {
                     allSaved = false;
                  }
               }
            } catch (final Exception ex) {
               return ex;
            }

            return allSaved;
         }

         @Override
         protected void onPostExecute(final Object result) {

            stopProcessDialog();

            if (result instanceof Exception) {

               final DetailExceptionMessage exception = ExceptionWrapper.getExceptionMessage((Exception)result, ReadMeasurementActivity.this);

               Utility.showDetailDialog(null, //
                                        exception.getMessage(), //
                                        exception.getDetails(), //
                                        ReadMeasurementActivity.this, //
                                        R.string.button_detailes);

            } else {

               // A false result or a non-Boolean result shows the write failure text. The list is
               // refreshed in both cases so that new saved flags appear.
               if (result instanceof Boolean && ((Boolean)result).booleanValue()) {
                  Utility.showOKDialog(null, Utility.getStringValue(ReadMeasurementActivity.this, R.string.data_would_saved),
                                       ReadMeasurementActivity.this);
               } else {
                  Utility.showOKDialog(null, Utility.getStringValue(ReadMeasurementActivity.this, R.string.write_drulo_fail),
                                       ReadMeasurementActivity.this);
               }

               // Not reached when an exception was returned, so flags set before that exception
               // are not redrawn until the next list change.
               druloMeasurementParameterListSelectionAdapter.notifyDataSetChanged();

            }
         }

      }.execute();

   }

   /**
    * Liest die Messwerte zwischen Start- und Endadresse aus dem Flash des Drulo.<br/>
    * Gelesen wird in Bloecken von max. 20000 Byte; wird das Speicherende erreicht, geht es am Anfang des Speichers weiter.
    */
   @Nullable
   public byte[] getMeasurementValues(final int startAddress, final int endAddress) throws WrongFormatException, WrongCommandException,
                                                                                    EmptyResultException, CommunicationException,
                                                                                    WrongChecksumException {

      int length;

      int readedBytes;

      // Start and end are inclusive offsets inside a ring of 3680800 bytes. When the end lies
      // before the start, the range runs to the ring's end and continues from 0. Example: start
      // 3680000 and end 999 give 800 + 999 + 1 = 1800 bytes.
      length = startAddress <= endAddress ? endAddress - startAddress + 1 //
                                          : 3680800 - startAddress + endAddress + 1; // Speicherende beruecksichtigen

      byte[] retValue = null;

      // A non-positive length returns null, which both callers count as not saved.
      if (length <= 0) {
         return retValue;
      }

      readedBytes = 0;

      int offset = startAddress;
      boolean wrapsToPoolStart = false;

      do {

         // Blocks are capped at 20000 bytes. Example: start 100 and end 45099 are read as 20000,
         // 20000 and 5000 bytes from flash addresses 20580, 40580 and 60580.
         int maxBlockSize = 20000;
         int readSize = length - readedBytes;

         if (readSize >= maxBlockSize) {
            readSize = maxBlockSize;
         }

         // Flash addresses are ring offsets plus 20480, so 3701280 is the ring end in flash terms.
         // If a block would cross it, only the bytes up to the ring end are read and the next
         // block starts at offset 0. In the wrap example, offset 3680000 with 1800 bytes left
         // reads 800 bytes, then 1000 bytes from offset 0.
         if (offset + 20480 + readSize > 3701280) { // Grenze beruecksichtigen

            readSize = 3680800 - offset; // Ermittelt die noch zu lesenden Bytes bis zur Grenze
            wrapsToPoolStart = true;

         }

         // Blocks are appended in read order, so the result runs from start to end with the
         // wrapped part last.
         if (retValue == null) {
            retValue = DruloConnectionUtilities.readFlash(offset + 20480, readSize, 2);
         } else {
            retValue = Utility.connectArrays(retValue, DruloConnectionUtilities.readFlash(offset + 20480, readSize,
                                                                                          2));
         }

         readedBytes += readSize;

         if (wrapsToPoolStart) { // Grenze ueberschritten-> Position zurueck auf den Anfang des Pools
            offset = 0; // Position zurueck auf den Anfang des Pools
            wrapsToPoolStart = false;
         } else {
            offset += readSize;
         }

      } while (readedBytes < length);

      return retValue;
   }

   /**
    * Converts a raw pressure ADC value by linear interpolation between neighbouring points of the
    * device's calibration tables, then zeroes anything up to the leak flow volume. Both tables
    * need at least two entries, and the ADC table is scanned as rising values.
    */
   private float getDecodedMeasureValue(final int frameValue, final int[] calibrationAdcValues, final int[] calibrationPressureValues,
                                        final int leakFlowVolume) {

      int index = 0;
      float result = 0.0f;

      // The scan stops at the first table value above the frame and steps back one, so index marks
      // the lower point of the enclosing segment. A frame below the first value keeps index 0 and
      // is extrapolated along the first segment.
      for (index = 0; index < calibrationAdcValues.length; index++) {

         if (frameValue >= calibrationAdcValues[index]) { // Adc-Messwert i groesser j-ter Tabellenwert?
            continue;
         }

         if (index > 0) {
            index--;
         }

         break;
      }

      // Liegt der Messwert ueber allen Tabellenwerten, wird mit dem ersten Abschnitt gerechnet
      if (index >= calibrationAdcValues.length) {
         index = 0;
      }

      final int startPressure = index < calibrationPressureValues.length ? calibrationPressureValues[index] : 0;

      // Example with ADC points 100, 200, 300 and pressures 0, 500, 1000: frame 250 stops at index
      // 2 and steps back to 1, the slope is 500 / 100 = 5, and the result is 500 + 5 * 50 = 750.
      // The float cast keeps a fractional slope.
      result = (calibrationPressureValues[index + 1] - calibrationPressureValues[index])
               / (float)(calibrationAdcValues[index + 1] - calibrationAdcValues[index]);

      result = startPressure + result * (frameValue - calibrationAdcValues[index]);

      // Negative Werte und Werte bis zur Leckrate auf null setzen
      if (result <= 0) {
         // Zero or negative results become 0, and so does any positive result not above
         // leakFlowVolume. For example, 750 with a leak flow volume of 800 is stored as 0.
         result = 0;
      } else {
         if (result <= leakFlowVolume) { // Messwert ist geringer als Leckrate
            result = 0.0f;
         }
      }

      return result;
   }

   /**
    * Temperaturwerte in Grad Celsius decodieren
    */
   public static float getDecodedTempretureValue(final int frameTemperatureValue) {

      // Returns whole degrees: all arithmetic below is integer, and the int result is widened to
      // float.
      int calibrationTableIndex = 1;

      // Because the ADC table falls with rising temperature, the first entry from index 1 on that
      // lies below the frame is the warmer end of its segment, and the entry before it is the
      // colder end.
      for (int index = 1; index < TEMPRETURE_ADC_VALUES.length; index++) {

         if (frameTemperatureValue > TEMPRETURE_ADC_VALUES[index]) {

            calibrationTableIndex = index;
            break;
         }
      }

      // Index 12 means the frame lies between 1 and 29, and it is reported as the top value
      // 40.
      if (calibrationTableIndex >= TEMPRETURE_VALUES.length - 1) {
         return TEMPRETURE_VALUES[TEMPRETURE_VALUES.length - 2];
      }

      if (frameTemperatureValue > TEMPRETURE_ADC_VALUES[0]) {
         return TEMPRETURE_VALUES[0];
      }

      // Example: frame 100 stops at index 5 (ADC 89), so the result is 5 + (110 - 100) * 5 / (110
      // - 89) = 5 + 50 / 21 = 7 degrees. The factor 5 is the step between neighbouring temperature
      // values.
      return TEMPRETURE_VALUES[calibrationTableIndex - 1]
             + (TEMPRETURE_ADC_VALUES[calibrationTableIndex - 1] - frameTemperatureValue) * 5
               / (TEMPRETURE_ADC_VALUES[calibrationTableIndex - 1] - TEMPRETURE_ADC_VALUES[calibrationTableIndex]);
   }

}
