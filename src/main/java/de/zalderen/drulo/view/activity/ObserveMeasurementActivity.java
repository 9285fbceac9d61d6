/*
 * Lets the user pick a Bluetooth device, checks that a measurement is running on it, and plots the
 * live pressure values (plus temperature, when the device records it) on a TeeChart. After
 * connecting, readDruloMeasurementParameter loads the measurement parameters in the background,
 * builds the chart and calls startRealTimeReceiving, which turns on asynchronous event handling.
 * Incoming packets reach asynchronousDataEvent, are parsed and posted to a main-looper Handler,
 * and addMeasurementValue appends them to the chart and refits the axes. Every fifth packet also
 * sends a stay-alive. Observation ends when the sample index reaches the measurement count, on any
 * error, or through stopRealTimeReceiving, and each of these paths disconnects the device.
 */
package de.zalderen.drulo.view.activity;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.steema.teechart.DateTime;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.StringAlignment;
import com.steema.teechart.events.ChartEvent;
import com.steema.teechart.events.ChartMotionListener;
import com.steema.teechart.functions.DownSampling;
import com.steema.teechart.functions.DownSamplingMethod;
import com.steema.teechart.styles.FastLine;
import com.steema.teechart.styles.MarksStyle;
import com.steema.teechart.styles.Points;
import com.steema.teechart.styles.VerticalAxis;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.model.bluetooth.InterfaceBluetoothAsynchronousEventListener;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnection;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloConnectionUtilities;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloEkmParameter;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloRealTimeMeasurementParameter;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

import java.util.Locale;

/**
 * Activity for observe current measurement.
 *
 */
public class ObserveMeasurementActivity extends AbstractBluetoothActivity implements InterfaceBluetoothAsynchronousEventListener{

    /**
     * Bundle key whose int array holds one parsed packet for the main-thread handler.
     */
    private static final String REAL_TIME_MEASUREMENT_VALUES_ADD_VAUES = "REAL_TIME_MEASUREMENT_VALUES_ADD_VAUES";
    /**
     * Bundle key whose mere presence signals a failed packet; the byte stored under it is never
     * read.
     */
    private static final String REAL_TIME_MEASUREMENT_VALUES_EXCEPTION = "REAL_TIME_MEASUREMENT_VALUES_EXCEPTION";

    /**
     * Selects the pressure conversion in addMeasurementValue and the unit label in
     * initializationSeries: 100 bar, 120 psi, 150 meter, any other value mbar with the raw value
     * plotted; onPostResume switches it between 110 and 120.
     */
    private int pressureScalingMode = 110;
    /**
     * 30 plots temperatures in Fahrenheit and labels them so; any other value uses Celsius.
     */
    private int temperatureScalingUnit = 20;

    /**
     * TeeChart colours made from Android colour resources: red marks everything
     * temperature-related, blue everything pressure-related.
     */
    private Color holoRedLightSteemaColor;
    private Color holoBlueLightSteemaColor;

    /**
     * Rebuilt on every initializationChart call, and the code relies on series indices following
     * creation order: 0 pressure Points, 1 pressure FastLine, and, only with temperature, 2
     * temperature Points and 3 temperature FastLine.
     */
    private TChart chart;
    private Handler asynchronousHandler;
    /**
     * Set once the background read succeeds and cleared when it returns something unexpected;
     * addMeasurementValue ignores packets while it is null.
     */
    private DruloRealTimeMeasurementParameter druloRealTimeMeasurementParameter;
    /**
     * Counts packets since the last stay-alive; it is reset when receiving starts and after a
     * packet fails.
     */
    private int receivingCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observe_measurement);

        // The base activity receives these views so it can run the device list, the scan control
        // and the headlines shared with other Bluetooth screens.
        this.setBackFrameLayout((TextView) findViewById(R.id.tv_observe_measurement_back_label));
        this.setHeadLineTextView((TextView) findViewById(R.id.tv_observe_measurement_headline));
        this.setHeadlineText(Utility.getStringValue(this, R.string.bitmap_label_observe_measurement));
        this.setSecondHeadLineTextView((TextView) findViewById(R.id.tv_observe_measurement_second_headline));
        this.setSearchTextView((TextView) findViewById(R.id.tv_observe_measurement_scan_start_stop));
        this.setViewDevicesImageButton((ImageButton) findViewById(R.id.ib_observe_measurement_view_state));
        this.setDevicesListView((ListView) findViewById(R.id.lv_observe_measurement_bt_devices));
        this.setDevicesLayoutView(findViewById(R.id.rel_layout_observe_measurement_device_list));
        this.setContextLayoutView(findViewById(R.id.rel_layout_observe_measurement_chart));
        this.setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));

        holoRedLightSteemaColor = new Color(ContextCompat.getColor(this, android.R.color.holo_red_light));
        holoBlueLightSteemaColor = new Color(ContextCompat.getColor(this, android.R.color.holo_blue_light));

        // Bound to the main looper so that chart and dialog work triggered by packets runs on the
        // UI thread, whichever thread calls asynchronousDataEvent.
        asynchronousHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message inputMessage) {
                // The two keys are checked independently, so a single message could both add
                // values and stop receiving.
                if (inputMessage.getData() != null) {
                    if (inputMessage.getData().containsKey(REAL_TIME_MEASUREMENT_VALUES_ADD_VAUES)) {
                        int[] values = inputMessage.getData().getIntArray(REAL_TIME_MEASUREMENT_VALUES_ADD_VAUES);
                        if (values != null) {
                            addMeasurementValue(values);
                        }
                    }

                    // A failed packet stops the device's real-time mode; stopRealTimeReceiving
                    // then disconnects whatever the outcome.
                    if (inputMessage.getData().containsKey(REAL_TIME_MEASUREMENT_VALUES_EXCEPTION)) {
                        stopRealTimeReceiving();
                    }
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity receives packets only between onStart and onStop, and onStop unregisters it
        // before the superclass call.
        BluetoothConnection.getInstance().addBluetoothAsynchronousEventListener(this);
    }

    @Override
    protected void onStop() {
        BluetoothConnection.getInstance().removeBluetoothAsynchronousEventListener(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pausing stops packet delivery, and nothing in onPostResume turns it back on; only
        // startRealTimeReceiving enables it again.
        if (BluetoothConnection.getInstance().isAsynchronousEventHandling()) {
            BluetoothConnection.getInstance().setAsynchronousEventHandling(false);
        }
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // ISO3 country codes are compared, so a US locale gives psi (120) and Fahrenheit (30) and
        // every other country gives mbar (110) and Celsius (20); values set here apply to charts
        // built afterwards.
        if (Utility.getCurrentLocale(this).getISO3Country().equals(Locale.US.getISO3Country())) {
            pressureScalingMode = 120;
            temperatureScalingUnit = 30;
        } else {
            pressureScalingMode = 110;
            temperatureScalingUnit = 20;
        }
    }

    @Override
    protected void bluetoothDeviceConnected(DruloSystemInfo runningSysteminfo) {
        // The device name replaces the "none paired" headline before the background parameter read
        // starts.
        this.setSecondHeadlineText(this.getRemoteDeviceName());
        readDruloMeasurementParameter();
    }

    @Override
    protected void bluetoothDeviceConnectionFail() {
        this.setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));
        // A failed connection also stops asynchronous packet delivery, so no further values arrive
        // for a chart that is not live.
        BluetoothConnection.getInstance().setAsynchronousEventHandling(false);
    }

    @Override
    protected void bluetoothDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        this.setSecondHeadlineText(Utility.getStringValue(this, R.string.devicelist_none_paired));
        BluetoothConnection.getInstance().setAsynchronousEventHandling(false);
    }

    /**
     * Implementation of the method receive asynchronous data {@link InterfaceBluetoothAsynchronousEventListener#asynchronousDataEvent(int, byte[])}.
     */
    @Override
    public boolean asynchronousDataEvent(int instruction, byte[] data) {
        // The instruction argument is not used, and every packet is treated as a real-time
        // measurement value; true is returned on success and on failure alike.
        try {
            // every fifth received packet a stay alive is sent to the device
            receivingCounter++;
            // The counter counts 1 through 5 and sends the stay-alive on the fifth packet, so one
            // goes out on packets 5, 10, 15 and so on; it is sent before the packet is parsed.
            if (receivingCounter > 4) {
                sendStayAlive();
                receivingCounter = 0;
            }

            // A parse failure jumps to the catch block, so no partial array is ever posted.
            int[] values = DruloConnection.getInstance().parseRealTimeMeasurementValue(data);

            Message inputMessage = asynchronousHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putIntArray(REAL_TIME_MEASUREMENT_VALUES_ADD_VAUES, values);
            inputMessage.setData(bundle);
            inputMessage.sendToTarget();

        } catch (Exception e) {

            // Delivery is switched off here on the calling thread, and the handler performs the
            // device-side stop afterwards on the main thread.
            BluetoothConnection.getInstance().setAsynchronousEventHandling(false);
            receivingCounter = 0;
            Message inputMessage = asynchronousHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putByte(REAL_TIME_MEASUREMENT_VALUES_EXCEPTION, (byte) 0);
            inputMessage.setData(bundle);
            inputMessage.sendToTarget();
        }
        return true;
    }

    /**
     * Loads the measurement parameters in the background while a progress dialog is shown; on
     * success it builds the chart and starts receiving, and on any other result it shows a dialog
     * and, except after an exception, disconnects.
     */
    private void readDruloMeasurementParameter() {
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));

        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object returnValue;
                try {
                    DruloSystemInfo driverSystemInfo = DruloConnectionUtilities.getSystemInfo(3);
                    // Devices reporting software version 202 or later are also asked for their EKM
                    // parameter, and a measurement state of 2 aborts with a "currently running"
                    // message instead of observing.
                    if (driverSystemInfo.getSoftwareVersion() >= 202) {

                        DruloEkmParameter ekmParameter = DruloConnectionUtilities.getEkmParameter(3);
                        if (ekmParameter != null && ekmParameter.getMeasurementState() == 2) {
                            throw new Exception(Utility.getStringValue(ObserveMeasurementActivity.this, R.string.message_exception_ekm_currently_running));
                        }
                    }
                    returnValue = DruloConnectionUtilities.getRealTimeMeasurementParameter(2);
                } catch (Exception e) {
                    // Exceptions are returned rather than thrown, so that onPostExecute on the UI
                    // thread can tell failure from success by type.
                    returnValue = e;
                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(Object result) {
                stopProcessDialog();
                if (result instanceof Exception) {
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, ObserveMeasurementActivity.this);
                    // For an error, closing the detail dialog runs stopRealTimeReceiving, and that
                    // path disconnects.
                    Utility.showDetailDialog(new OnDialogActionEventListener() {

                        @Override
                        public void onDialogAction(int which) {
                            stopRealTimeReceiving();
                        }
                    }, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), ObserveMeasurementActivity.this, R.string.button_detailes);

                } else if (result instanceof DruloRealTimeMeasurementParameter) {

                    druloRealTimeMeasurementParameter = (DruloRealTimeMeasurementParameter) result;

                    // Both branches use the same series arguments; the only difference is whether
                    // the chart gets the right axis and temperature series.
                    if (druloRealTimeMeasurementParameter.isMeasurementRunning()) {
                        if (druloRealTimeMeasurementParameter.isTemperatureSaved()) {
                            initializationChart(true);
                            initializationSeries(pressureScalingMode, temperatureScalingUnit);
                        } else {
                            initializationChart(false);
                            initializationSeries(pressureScalingMode, temperatureScalingUnit);
                        }
                        startRealTimeReceiving();
                    } else {
                        Utility.showOKDialog(null, Utility.getStringValue(ObserveMeasurementActivity.this, R.string.pc_message_no_observable_measurement),
                                ObserveMeasurementActivity.this);
                        disconnectDevice();
                    }

                } else {
                    // Covers a null or otherwise unexpected result from the parameter read.
                    druloRealTimeMeasurementParameter = null;
                    Utility.showOKDialog(null, Utility.getStringValue(ObserveMeasurementActivity.this, R.string.read_drulo_fail), ObserveMeasurementActivity.this);
                    disconnectDevice();
                }

            }

        }.execute(new Void[0]);
    }

    /**
     * Asks the device to start real-time sending; packet delivery is enabled only when the device
     * answers with a positive length.
     */
    private void startRealTimeReceiving() {

        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));
        // Resetting here ensures the first stay-alive goes out on the fifth packet of this
        // session, not on a count left from an earlier one.
        receivingCounter = 0;
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object returnValue = null;

                try {
                    int length = DruloConnectionUtilities.activateRealTimeMeasurement((short) 1, 3);
                    if (length > 0) {
                        BluetoothConnection.getInstance().setAsynchronousEventHandling(true);
                    } else {
                        // An Integer result means the device refused, which onPostExecute reports
                        // as "could not start"; a null result means success and shows nothing.
                        returnValue = -1;
                    }

                } catch (Exception e) {
                    BluetoothConnection.getInstance().setAsynchronousEventHandling(false);
                    returnValue = e;
                }

                return returnValue;
            }

            @Override
            protected void onPostExecute(Object result) {

                stopProcessDialog();

                if (result instanceof Exception) {
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, ObserveMeasurementActivity.this);
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), ObserveMeasurementActivity.this, R.string.button_detailes);
                    disconnectDevice();

                } else if (result instanceof Integer) {
                    Utility.showOKDialog(null, Utility.getStringValue(ObserveMeasurementActivity.this, R.string.pc_message_observation_could_not_start), ObserveMeasurementActivity.this);

                    disconnectDevice();
                }
            }

        }.execute(new Void[0]);

    }

    /**
     * Ends the observation on the device and always disconnects, showing "finished" on success or
     * the error details on failure.
     */
    private void stopRealTimeReceiving() {

        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_device_sync));

        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {

                Object returnValue = null;
                try {
                    // Delivery is switched off before the stop command, so packets that arrive
                    // during the stop are not plotted.
                    BluetoothConnection.getInstance().setAsynchronousEventHandling(false);
                    DruloConnectionUtilities.activateRealTimeMeasurement((short) 3, 2);

                } catch (Exception e) {
                    BluetoothConnection.getInstance().setAsynchronousEventHandling(false);
                    returnValue = e;
                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(Object result) {

                stopProcessDialog();

                if (result instanceof Exception) {
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, ObserveMeasurementActivity.this);
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), ObserveMeasurementActivity.this, R.string.button_detailes);

                    disconnectDevice();
                } else {
                    Utility.showOKDialog(null, Utility.getStringValue(ObserveMeasurementActivity.this, R.string.pc_message_observation_finished), ObserveMeasurementActivity.this);
                    disconnectDevice();
                }

            }

        }.execute(new Void[0]);

    }

    /**
     * Runs without a progress dialog so the live chart is not interrupted; if the device is no
     * longer connected it does nothing.
     */
    private void sendStayAlive() {

        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {

                Object returnValue = null;

                try {
                    if (BluetoothConnection.getInstance().isDeviceConnected()) {
                        DruloConnectionUtilities.activateRealTimeMeasurement((short) 2, 2);
                    }

                } catch (Exception e) {
                    // A failed stay-alive stops delivery here, and onPostExecute shows the error
                    // and disconnects.
                    BluetoothConnection.getInstance().setAsynchronousEventHandling(false);
                    returnValue = e;
                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(Object result) {

                if (result instanceof Exception) {
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) result, ObserveMeasurementActivity.this);
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), ObserveMeasurementActivity.this, R.string.button_detailes);
                    disconnectDevice();
                }
            }

        }.execute(new Void[0]);

    }

    /**
     * Builds a new 2D chart without legend or header, hidden Points series as raw stores and
     * FastLine series that display them; the caller must call initializationSeries afterwards to
     * attach the chart to the layout.
     */
    private void initializationChart(boolean withTemperrature) {
        chart = new TChart(this);

        chart.setHovered(false);
        chart.getZoom().setAnimated(false);
        chart.getAspect().setView3D(false);
        chart.getWalls().setVisible(false);
        chart.getLegend().setVisible(false);
        chart.getAspect().setOrthogonal(false);
        chart.getHeader().setVisible(false);

        // x-axis
        (chart.getAxes().getBottom().getGrid()).setVisible(false);
        chart.getAxes().getBottom().getLabels().getFont().setSize(PreferenceManager.getInstance().getFontSizeDependsOnDensityDpi());
        // The bottom-axis time format follows the system 24-hour setting, and multi-line labels
        // put the date under the time.
        if (DateFormat.is24HourFormat(this)) {
            chart.getAxes().getBottom().getLabels().setDateTimeFormat("HH:mm:ss dd.MM");
        } else {
            chart.getAxes().getBottom().getLabels().setDateTimeFormat("hh:mm:ss a dd.MM");
        }
        chart.getAxes().getBottom().getLabels().setMultiLine(true);

        chart.getPanel().setMarginBottom(5);
        chart.getPanel().getBevel().setVisible(false);

        chart.setBackground(new Color(ContextCompat.getColor(this, android.R.color.white)));

        Points seriesPointsPressure = new Points(chart.getChart());
        seriesPointsPressure.getXValues().setDateTime(true);
        // The Points series stays inactive and only holds the raw values; the FastLine draws them
        // through its function.
        seriesPointsPressure.setActive(false);

        FastLine seriesFastLinePressure = new FastLine(chart.getChart());
        seriesFastLinePressure.getBrush().setColor(holoBlueLightSteemaColor);
        seriesFastLinePressure.getXValues().setDateTime(true);
        seriesFastLinePressure.getMarks().setMultiLine(true);
        seriesFastLinePressure.getMarks().setStyle(MarksStyle.XY); // XY

        // The FastLine draws at most 1000 points reduced with min/max/first/last sampling, so long
        // observations stay drawable while peaks are kept.
        DownSampling downSamplingPressure = new DownSampling(chart.getChart());
        downSamplingPressure.setDisplayedPointCount(1000);
        downSamplingPressure.setMethod(DownSamplingMethod.MINMAXFIRSTLAST);
        seriesFastLinePressure.setFunction(downSamplingPressure);
        seriesFastLinePressure.getMarks().setVisible(false);
        seriesFastLinePressure.setDataSource(seriesPointsPressure);

        // With temperature, pressure stays on the left axis and temperature gets a visible red
        // right axis.
        if (withTemperrature) {
            seriesFastLinePressure.setVerticalAxis(VerticalAxis.LEFT);

            chart.getAxes().getRight().setVisible(true);
            chart.getAxes().getRight().getGrid().setVisible(false);
            chart.getAxes().getRight().getAxisPen().setColor(holoRedLightSteemaColor);
            chart.getAxes().getRight().getLabels().getFont().setColor(holoRedLightSteemaColor);

            Points seriesPointsTemperature = new Points(chart.getChart());
            seriesPointsTemperature.getXValues().setDateTime(true);
            seriesPointsTemperature.setActive(false);

            FastLine seriesFastLineTemperature = new FastLine(chart.getChart());
            seriesFastLineTemperature.getBrush().setColor(holoRedLightSteemaColor);
            seriesFastLineTemperature.getXValues().setDateTime(true);
            seriesFastLineTemperature.getMarks().setMultiLine(false);
            seriesFastLineTemperature.getMarks().setStyle(MarksStyle.VALUE);

            DownSampling downSamplingTemperature = new DownSampling(chart.getChart());
            downSamplingTemperature.setDisplayedPointCount(1000);
            downSamplingTemperature.setMethod(DownSamplingMethod.MINMAXFIRSTLAST);
            seriesFastLineTemperature.setFunction(downSamplingTemperature);
            seriesFastLineTemperature.getMarks().setVisible(false);

            seriesFastLineTemperature.setDataSource(seriesPointsTemperature);
            seriesFastLineTemperature.setVerticalAxis(VerticalAxis.RIGHT);

        }

        chart.getZoom().setHistory(false);

        chart.addChartMotionListener(new ChartMotionListener() {

            // After a zoom the FastLines are recomputed from their sources, and marks turn on once
            // fewer than 11 points remain, for example when a zoom leaves 8 samples visible.
            @Override
            public void zoomed(ChartEvent event) {
                if (chart.getSeries(1) != null) {
                    chart.getSeries(1).checkDataSource();
                    if (chart.getSeries(1).getXValues().count < 11) {
                        chart.getSeries(1).getMarks().setVisible(true);
                    }
                }
                // The count check guards indices 2 and 3, which exist only on charts built with
                // temperature.
                if (chart.getSeriesCount() > 3 && chart.getSeries(3) != null) {
                    chart.getSeries(3).checkDataSource();
                    if (chart.getSeries(3).getXValues().count < 11) {
                        chart.getSeries(3).getMarks().setVisible(true);
                    }

                }
            }

            @Override
            public void unzoomed(ChartEvent event) {

                if (chart.getSeries(1) != null && chart.getSeries(0) != null) {

                    chart.getAxes().getBottom().setMinimumOffset(8);
                    chart.getAxes().getBottom().setMaximumOffset(8);

                    chart.getAxes().getLeft().setMinimumOffset(8);
                    chart.getAxes().getLeft().setMaximumOffset(8);

                    chart.getSeries(1).getMarks().setVisible(false);

                    double minX = chart.getSeries(0).getXValues().getMinimum();
                    double maxX = chart.getSeries(0).getXValues().getMaximum();

                    // A single sample gives equal X limits, so the maximum is raised by one to
                    // keep a non-empty range.
                    if (minX == maxX) {
                        maxX = maxX + 1;
                    }

                    chart.getAxes().getBottom().setMinMax(minX, maxX);

                    double minY = chart.getSeries(0).getYValues().getMinimum();
                    double maxY = chart.getSeries(0).getYValues().getMaximum();

                    // Equal pressure values are widened on both sides, so a constant 500 gives a
                    // left axis from 499 to 501.
                    if (minY == maxY) {
                        minY = minY - 1;
                        maxY = maxY + 1;
                    }

                    chart.getAxes().getLeft().setMinMax(minY, maxY);

                }
                if (chart.getSeriesCount() > 3 && chart.getSeries(3) != null && chart.getSeries(2) != null) {

                    chart.getSeries(3).getMarks().setVisible(false);

                    double minY = chart.getSeries(2).getYValues().getMinimum();
                    double maxY = chart.getSeries(2).getYValues().getMaximum();

                    // The right-axis maximum is multiplied by four, so temperatures from 20 to 25
                    // give a right axis from 20 to 100; a constant 20 first becomes 21 and then
                    // 84.
                    if (minY == maxY) {
                        maxY = maxY + 1;
                    }

                    chart.getAxes().getRight().setMinimumOffset(8);
                    chart.getAxes().getRight().setMaximumOffset(0);
                    chart.getAxes().getRight().setMinMax(minY, maxY * 4.0);
                }

            }

            @Override
            public void scrolled(ChartEvent event) {
            }

        });
    }

    /**
     * Labels the chart with the pressure unit in the left-aligned header and, when temperature
     * series exist, the temperature unit in the right-aligned subheader, then places the chart in
     * the placeholder layout.
     */
    private void initializationSeries(int pressureMode, int temperatureMode) {

        String unit;
        if (chart.getSeries(0) instanceof Points) {
            switch (pressureMode) {
                case 100:
                    unit = Utility.getStringValue(this, R.string.unit_bar);
                    break;
                case 120:
                    unit = Utility.getStringValue(this, R.string.unit_psi);
                    break;
                case 150:
                    unit = Utility.getStringValue(this, R.string.unit_meter);
                    break;

                // The default mode 110 falls here and shows mbar, matching addMeasurementValue,
                // which plots the raw value for that mode.
                default:
                    unit = Utility.getStringValue(this, R.string.unit_mbar);
                    break;
            }
            chart.getHeader().setVisible(true);
            chart.getHeader().setAlignment(StringAlignment.NEAR);
            chart.getHeader().setText(unit);
            chart.getHeader().getFont().setColor(holoBlueLightSteemaColor);
            chart.getHeader().getFont().setSize(Utility.getTextSizeDependingOnDensity(15.0F, this));
        }

        if (chart.getSeriesCount() > 3 && chart.getSeries(2) instanceof Points) {
            switch (temperatureMode) {
                case 30:
                    unit = Utility.getStringValue(this, R.string.unit_fahrenheit);
                    break;
                default:
                    unit = Utility.getStringValue(this, R.string.unit_celsius);
                    break;
            }
            chart.getSubHeader().setVisible(true);
            chart.getSubHeader().setAlignment(StringAlignment.FAR);
            chart.getSubHeader().setText(unit);
            chart.getSubHeader().getFont().setColor(holoRedLightSteemaColor);
            chart.getSubHeader().getFont().setSize(Utility.getTextSizeDependingOnDensity(15.0F, this));
        }

        // A fresh chart has no parent, so on each new connection any earlier chart is removed from
        // the placeholder and replaced.
        if (chart.getParent() == null) {
            LinearLayout chartLayout = (LinearLayout) findViewById(R.id.lin_layout_observe_measurement_chart_place_holder);
            if (chartLayout != null) {
                if (chartLayout.getChildCount() > 0) {
                    chartLayout.removeAllViews();
                }
                chartLayout.addView(chart);
            }
        }
    }

    /**
     * Each packet holds the sample index at 0, raw pressure at 1 and raw temperature at 2; shorter
     * arrays, or packets arriving before parameters are loaded, are ignored.
     */
    private void addMeasurementValue(@NonNull int[] values) {

        if (druloRealTimeMeasurementParameter != null && values.length >= 3) {
            // The timestamp is the start date plus index times interval times 1000, so index 6
            // with an interval of 10 adds 60000 to the start date.
            long date = druloRealTimeMeasurementParameter.getStartDate() + values[0] * (druloRealTimeMeasurementParameter.getIntervalTime() * 1000);

            Points seriesPoints = (Points) chart.getSeries(0);

            Points seriesPointsTemperature = null;
            if (druloRealTimeMeasurementParameter.isTemperatureSaved()) {
                seriesPointsTemperature = (Points) chart.getSeries(2);
            }

            if (chart.getSeries(1) instanceof FastLine) {
                FastLine seriesFast = (FastLine) chart.getSeries(1);

                FastLine seriesFastTemperature = null;
                if (seriesPointsTemperature != null) {
                    if (chart.getSeries(3) instanceof FastLine) {
                        seriesFastTemperature = (FastLine) chart.getSeries(3);
                    }
                }

                // Bracketing the additions with beginUpdate and endUpdate groups each packet into
                // one update of the source series.
                seriesPoints.beginUpdate();
                if (seriesPointsTemperature != null) {
                    seriesPointsTemperature.beginUpdate();
                }
                switch (pressureScalingMode) {
                    // The bar mode divides by 1000, so a raw 1013 is plotted as 1.013.
                    case 100:
                        int bar = values[1];
                        seriesPoints.add(new DateTime(date), bar / 1000f);
                        break;
                    case 120:
                        int psi = values[1];
                        seriesPoints.add(new DateTime(date), Utility.getPoundForcePerSquareInch(psi));
                        break;
                    case 150:
                        int m1 = values[1];
                        double meter = Utility.getMeter(m1, 1000f, 9.8066);
                        seriesPoints.add(new DateTime(date), meter);
                        break;
                    default:
                        seriesPoints.add(new DateTime(date), values[1]);
                        break;
                }

                if (seriesPointsTemperature != null) {
                    if (temperatureScalingUnit == 30) {
                        // The raw temperature is decoded with the helper from
                        // ReadMeasurementActivity and converted to Fahrenheit only in mode 30.
                        seriesPointsTemperature.add(new DateTime(date), Utility.getFahrenheit(ReadMeasurementActivity.getDecodedTempretureValue(values[2])));
                    } else {
                        seriesPointsTemperature.add(new DateTime(date), ReadMeasurementActivity.getDecodedTempretureValue(values[2]));
                    }
                }

                if (seriesPointsTemperature != null) {
                    seriesPointsTemperature.endUpdate();
                }
                seriesPoints.endUpdate();
                try {
                    // The downsampled lines are rebuilt from the updated sources, and a failure
                    // here is only printed so the stream keeps running.
                    seriesFast.checkDataSource();
                    if (seriesFastTemperature != null) {
                        seriesFastTemperature.checkDataSource();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                chart.doUnZoomed(null);

            }

            // This end check runs even when the chart lacks the expected FastLine; once the index
            // reaches the measurement count, the user is told and the device is disconnected.
            if (values[0] >= druloRealTimeMeasurementParameter.getMeasurementCount()) {
                Utility.showOKDialog(null, Utility.getStringValue(ObserveMeasurementActivity.this, R.string.pc_message_measurement_finisched), ObserveMeasurementActivity.this);
                disconnectDevice();
            }
        }
    }

    @Override
    protected void onGridViewAdapterItemClick(int position) {
        // not necessary
    }
}
