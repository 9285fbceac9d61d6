package de.zalderen.drulo.view.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.steema.teechart.DateTime;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.Image;
import com.steema.teechart.drawing.StringAlignment;
import com.steema.teechart.events.ChartEvent;
import com.steema.teechart.events.ChartMotionListener;
import com.steema.teechart.exports.ImageExport;
import com.steema.teechart.functions.DownSampling;
import com.steema.teechart.functions.DownSamplingMethod;
import com.steema.teechart.styles.FastLine;
import com.steema.teechart.styles.MarksStyle;
import com.steema.teechart.styles.Points;
import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.VerticalAxis;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.DruloMeasurementValueFormater;
import de.zalderen.drulo.model.ExportFormatCreator;
import de.zalderen.drulo.model.MeasurementChartZoomInfo;
import de.zalderen.drulo.model.db.DbTransactionManager;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.MyApplication;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.ProgramPermission;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurement;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementEKM;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;
import de.zalderen.fast_connections.view.DialogGpsInfo;
import de.zalderen.fast_connections.view.FileDialog;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;
import de.zalderen.fast_connections.view.event.OnDialogMultiChoiceItemsEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.DataFormatException;

/**
 * The Activity MeasurementChartActivity displays the measurement values in graphics form.
 * The visualization is done using the TeeChart graphic library for Android.
 */
public class MeasurementChartActivity extends ProcessDialogActivity implements View.OnClickListener, TextWatcher {

    // Contants
    public static final String INTENT_ADDON_LOGGER_MEASUREMENT_ID = "INTENT_ADDON_LOGGER_MEASUREMENT_ID";
    /**
     * Formats for the bottom axis labels. initializationChart picks one according to the device's
     * 24-hour setting; both show the time and day.month without a year.
     */
    public static final String CART_DATE_TIME_FORMAT_12_HOURS = "hh:mm:ss a dd.MM";
    public static final String CART_DATE_TIME_FORMAT_24_HOURS = "HH:mm:ss dd.MM";

    // request codes for the storage access
    private static final int REQUEST_CODE_STORAGE_ACCESS_NONE = 4215;
    /**
     * Request codes for the directory picker. Each code stands for one combination of Excel and
     * PDF flags, which onActivityResult turns back into the flag pair.
     */
    private static final int REQUEST_CODE_STORAGE_ACCESS_EXCEL = 4216;
    private static final int REQUEST_CODE_STORAGE_ACCESS_PDF = 4217;
    private static final int REQUEST_CODE_STORAGE_ACCESS_EXCEL_AND_PDF = 4218;

    // Variables
    private ViewSwitcher mainViewViewSwitcher;
    private RelativeLayout infoRelativeLayout;
    private TextView backTextView;
    private TextView headline;
    private ImageView infoImageView;
    private ImageView menuImageView;
    private ImageView chartImageView;
    private DruloMeasurement druloMeasurement;
    private ViewFlipper infoViewFlipper;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView durationTextView;
    private TextView intervalTimeTextView;
    private TextView valueCountTextView;
    private TextView batteryVoltageTextView;
    private TextView minPressureTextView;
    private TextView maxPressureTextView;
    private TextView diffPressureTextView;
    private TextView pressureLoggerTextView;
    private RadioButton parameterRadioButton;
    private RadioButton infoRadioButton;
    private RadioButton positionRadioButton;
    private EditText infoCustomerNameEditText;
    private EditText infoDateEditText;
    private ImageView infoDateImageView;
    private EditText infoMeasurementAreaEditText;
    private EditText infoJobNumberEditText;
    private EditText infoMeasuringPointEditText;
    private EditText infoPressureTestNumberEditText;
    private EditText infoPipeMaterialEditText;
    private EditText infoNominalWidthEditText;
    private EditText infoMemoEditText;
    private Button clearInfoButton;
    private TextView latitudeTextView;
    private TextView longitudeTextView;
    private TextView altitudeTextView;
    private TextView gpsSensorTextView;
    private TextView gpsTimeTextView;
    private Button takeGpsButton;
    private Button clearGpsButton;
    private TChart chart;
    /**
     * Set by any text change in the info fields, including text set by code; cleared only after a
     * successful save.
     */
    private boolean datasetChaned;
    private Color holoRedLightSteemaColor;
    private Color holoBlueLightSteemaColor;
    private int chartHeadLineTextSize;
    private DialogGpsInfo dialogGpsInfo;
    private ProgramPermission programPermission;
    /**
     * Pixel gap kept at the ends of the axes after an unzoom; set in onCreate before any chart
     * exists.
     */
    private int minimumOffset;
    /**
     * Zoom range used by the exports; null until the first zoom and after a failed zoom
     * computation.
     */
    private MeasurementChartZoomInfo measurementChartZoomInfo;
    /**
     * Font sizes saved before an export enlarges the chart fonts and restored afterwards. They are
     * meaningful only between getExportImagefromChart and the export's onPostExecute.
     */
    int oldHeadlineSize;
    int oldAxesLabelSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_chart);

        // initialize program permission
        programPermission = new ProgramPermission(this);

        // clear the email and image folder
        MyApplication.clearEmailFolder();
        // Export files left from earlier email and image exports are removed each time this screen
        // is created.
        MyApplication.clearImageFolder();

        // get colors for the series
        holoRedLightSteemaColor = new Color(ContextCompat.getColor(this, android.R.color.holo_red_light));
        holoBlueLightSteemaColor = new Color(ContextCompat.getColor(this, android.R.color.holo_blue_light));

        // if something changed
        datasetChaned = false;

        // get touch space for hide the keyboard by touch outside of the edit text views
        infoRelativeLayout = (RelativeLayout) findViewById(R.id.rel_layout_activity_view_chart);
        // Making the background clickable lets a tap outside the edit fields reach onClick, which
        // hides the keyboard.
        if (infoRelativeLayout != null)
        {
            infoRelativeLayout.setClickable(true);
            infoRelativeLayout.setOnClickListener(this);
        }

        // back to previously activity
        backTextView = (TextView) findViewById(R.id.tv_activity_view_chart_back_label);
        if (backTextView != null)
        {
            backTextView.setOnClickListener(this);
        }

        // headline
        headline = (TextView) findViewById(R.id.tv_activity_view_chart_headline);
        if (headline != null)
        {
            headline.setText("");
        }


        // chartImageView
        chartImageView = (ImageView) findViewById(R.id.iv_activity_view_chart_chart);
        if (chartImageView != null)
        {
            chartImageView.setOnClickListener(this);
        }

        // infoImageView
        infoImageView = (ImageView) findViewById(R.id.iv_activity_view_chart_info);
        if (infoImageView != null)
        {
            infoImageView.setOnClickListener(this);
        }

        // menuImageView
        menuImageView = (ImageView) findViewById(R.id.iv_activity_view_chart_menu);
        if (menuImageView != null)
        {
            menuImageView.setOnClickListener(this);
        }

        // switch the charts with the info panel
        mainViewViewSwitcher = (ViewSwitcher) findViewById(R.id.vs_activity_view_chart);

        // view flippers for the info view
        infoViewFlipper = (ViewFlipper) findViewById(R.id.vf_activity_view_chart);

        // parameterRadioButton
        parameterRadioButton = (RadioButton) findViewById(R.id.rb_activity_view_chart_parameter);
        if (parameterRadioButton != null)
        {
            parameterRadioButton.setOnClickListener(this);
        }
        // infoRadioButton
        infoRadioButton = (RadioButton) findViewById(R.id.rb_activity_view_chart_info);
        if (infoRadioButton != null)
        {
            infoRadioButton.setOnClickListener(this);
        }
        // positionRadioButton
        positionRadioButton = (RadioButton) findViewById(R.id.rb_activity_view_chart_position);
        if (positionRadioButton != null)
        {
            positionRadioButton.setOnClickListener(this);
        }

        // load parameter entries
        // startTimeTextView
        startTimeTextView = (TextView) findViewById(R.id.tv_activity_view_chart_start_time);

        // endTimeTextView
        endTimeTextView = (TextView) findViewById(R.id.tv_activity_view_chart_end_time);

        // durationTextView
        durationTextView = (TextView) findViewById(R.id.tv_activity_view_chart_measurement_duration);

        // intervalTimeTextView
        intervalTimeTextView = (TextView) findViewById(R.id.tv_activity_view_chart_interval_time);

        // valueCountTextView
        valueCountTextView = (TextView) findViewById(R.id.tv_activity_view_chart_measurement_values);

        // batteryVoltageTextView
        batteryVoltageTextView = (TextView) findViewById(R.id.tv_activity_view_chart_batterie_voltage);

        // minPressureTextView
        minPressureTextView = (TextView) findViewById(R.id.tv_activity_view_chart_min_pressure);

        // maxPressureTextView
        maxPressureTextView = (TextView) findViewById(R.id.tv_activity_view_chart_max_pressure);

        // diffPressureTextView
        diffPressureTextView = (TextView) findViewById(R.id.tv_activity_view_chart_pressure_difference);

        // pressureLoggerTextView
        pressureLoggerTextView = (TextView) findViewById(R.id.tv_activity_view_chart_pressure_logger);

        // infoCustomerNameEditText
        infoCustomerNameEditText = (EditText) findViewById(R.id.et_activity_view_chart_customer);
        if (infoCustomerNameEditText != null)
        {
            infoCustomerNameEditText.addTextChangedListener(this);
        }

        // infoDateEditText
        infoDateEditText = (EditText) findViewById(R.id.et_activity_view_chart_date);
        if (infoDateEditText != null)
        {
            infoDateEditText.addTextChangedListener(this);
        }
        // infoDateImageView
        infoDateImageView = (ImageView) findViewById(R.id.iv_activity_view_chart_date);
        if (infoDateImageView != null)
        {
            infoDateImageView.setOnClickListener(this);
        }

        // infoMeasurementAreaEditText
        infoMeasurementAreaEditText = (EditText) findViewById(R.id.et_activity_view_chart_area);
        if (infoMeasurementAreaEditText != null)
        {
            infoMeasurementAreaEditText.addTextChangedListener(this);
        }

        // infoJobNumberEditText
        infoJobNumberEditText = (EditText) findViewById(R.id.et_activity_view_chart_job_id);
        if (infoJobNumberEditText != null)
        {
            infoJobNumberEditText.addTextChangedListener(this);
        }

        // infoMeasuringPointEditText
        infoMeasuringPointEditText = (EditText) findViewById(R.id.et_activity_view_chart_location);
        if (infoMeasuringPointEditText != null)
        {
            infoMeasuringPointEditText.addTextChangedListener(this);
        }

        // infoPressureTestNumberEditText
        infoPressureTestNumberEditText = (EditText) findViewById(R.id.et_activity_view_chart_test_id);
        if (infoPressureTestNumberEditText != null)
        {
            infoPressureTestNumberEditText.addTextChangedListener(this);
        }

        // infoPipeMaterialEditText
        infoPipeMaterialEditText = (EditText) findViewById(R.id.et_activity_view_chart_material);
        if (infoPipeMaterialEditText != null)
        {
            infoPipeMaterialEditText.addTextChangedListener(this);
        }
        // infoNominalWidthEditText
        infoNominalWidthEditText = (EditText) findViewById(R.id.et_activity_view_chart_pipe_dimension);
        if (infoNominalWidthEditText != null)
        {
            infoNominalWidthEditText.addTextChangedListener(this);
        }

        // infoMemoEditText
        infoMemoEditText = (EditText) findViewById(R.id.et_activity_view_chart_info);
        if (infoMemoEditText != null)
        {
            infoMemoEditText.addTextChangedListener(this);
        }

        // clearInfoButton
        clearInfoButton = (Button) findViewById(R.id.bt_activity_view_chart_info_clear);
        if (clearInfoButton != null)
        {
            clearInfoButton.setOnClickListener(this);
        }

        // latitudeTextView
        latitudeTextView = (TextView) findViewById(R.id.tv_activity_view_chart_latitude);

        // longitudeTextView
        longitudeTextView = (TextView) findViewById(R.id.tv_activity_view_chart_longitude);

        // altitudeTextView
        altitudeTextView = (TextView) findViewById(R.id.tv_activity_view_chart_altitude);

        // gpsSensorTextView
        gpsSensorTextView = (TextView) findViewById(R.id.tv_activity_view_chart_sensor_gps);

        // gpsTimeTextView
        gpsTimeTextView = (TextView) findViewById(R.id.tv_activity_view_chart_time_gps);

        // takeGpsButton
        takeGpsButton = (Button) findViewById(R.id.bt_activity_view_chart_tag_gps);
        if (takeGpsButton != null)
        {
            // Without location support the button stays disabled and gets no listener.
            if (programPermission.isLocationSupported() == false)
            {
                takeGpsButton.setEnabled(false);
            }
            else
            {
                takeGpsButton.setOnClickListener(this);
            }
        }

        // clearGpsButton
        clearGpsButton = (Button) findViewById(R.id.bt_activity_view_chart_delete_gps);
        if (clearGpsButton != null)
        {
            clearGpsButton.setOnClickListener(this);
        }

        // load measurement data from database
        Intent passedIntent = getIntent();
        String databaseID = "";
        if (passedIntent != null && passedIntent.hasExtra(INTENT_ADDON_LOGGER_MEASUREMENT_ID))
        {
            databaseID = passedIntent.getStringExtra(INTENT_ADDON_LOGGER_MEASUREMENT_ID);
        }
        // The load runs in the background and the chart is built in onPostExecute on the main
        // thread, which cannot run before onCreate returns. minimumOffset and
        // chartHeadLineTextSize, set below this call, are therefore already in place when the
        // chart is created.
        loadDruloMeasurement(databaseID);

        // minimum offset of the chart axes
        DisplayMetrics displayMetrics = Utility.getDisplayMetrics(this);
        if (displayMetrics != null)
        {
            // 8 dp are turned into pixels with the scaled density; without display metrics, 8 is
            // used as a raw pixel value.
            minimumOffset = Utility.getPixelValueFromDPIValue(8, displayMetrics.scaledDensity);
        }
        else
        {
            minimumOffset = 8;
        }

        // get chart values from resources
        chartHeadLineTextSize = getResources().getDimensionPixelSize(R.dimen.chart_headline_scaling_text_size);
    }

    /**
     * Nothing extra is saved: onStart always returns to the chart view, and onCreate reloads the
     * measurement from the database.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        // DateUtils is shared and gets this activity as its context on every resume, so dates are
        // formatted for the current context.
        super.onResume();
        // update the context in the date utils
        DateUtils.getInstance().setContext(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // must be force the start views
        if (mainViewViewSwitcher != null)
        {
            // The screen always starts on the chart and the parameter page, also when returning to
            // the activity.
            mainViewViewSwitcher.setDisplayedChild(0);
        }
        if (infoViewFlipper != null)
        {
            infoViewFlipper.setDisplayedChild(0);
        }
    }

    @Override
    protected void onStop()
    {
        Utility.hideSoftKeyboard(this);

        // A showing GPS dialog is cancelled when the activity stops.
        if (dialogGpsInfo != null && dialogGpsInfo.isShowing())
        {
            dialogGpsInfo.cancel();
        }
        super.onStop();
    }

    /**
     * Handles only request code 240, the location request. An empty grantResults array, which
     * Android delivers for an interrupted request, is ignored. On grant the GPS dialog opens at
     * once; on denial the user is offered the app settings.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        // request code of the location permission
        if (requestCode == 240 && grantResults.length > 0)
        {
            // for access location
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                showGpsDialog();
            }
            else
            {
                String showMessage = Utility.getStringValue(this, R.string.permission_gps);
                // open message dialog for information about the location permission
                Utility.showOKDialog(new OnDialogActionEventListener()
                {
                    @Override
                    public void onDialogAction(int returnCode)
                    {
                        // open the application details for setting the permission
                        ProgramPermission programPermission = new ProgramPermission(MeasurementChartActivity.this);
                        programPermission.openApplicationSettings();
                    }
                }, showMessage, this);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // no implementation needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // no implementation needed
    }

    /**
     * Any edit in any info field marks the data as changed.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        // mark changes for edit text fields
        datasetChaned = true;
    }

    /**
     * Each check compares the view id. The checks are independent ifs, so with distinct ids a
     * click matches at most one of them.
     */
    @Override
    public void onClick(View view)
    {
        // for touch outside of the edit text views
        if (infoRelativeLayout != null && infoRelativeLayout.getId() == view.getId())
        {
            // Posting defers hiding the keyboard until the current touch handling has finished.
            view.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Utility.hideSoftKeyboard(MeasurementChartActivity.this);
                }
            });
        }

        // back to previous activity
        if (backTextView != null && backTextView.getId() == view.getId())
        {
            // copy edit text entries inti memory
            if (datasetChaned)
            {
                // Unsaved info edits are written before the activity closes.
                saveInfoParameterFromGui();
            }

            setResult(RESULT_OK);
            finish();
        }

        // switch back to chart
        if (chartImageView != null && chartImageView.getId() == view.getId())
        {
            // copy edit text entries inti memory
            if (datasetChaned)
            {
                saveInfoParameterFromGui();
            }

            Utility.hideSoftKeyboard(this);
            mainViewViewSwitcher.setDisplayedChild(0);

            // switch menu back on
            if (menuImageView != null)
            {
                menuImageView.setVisibility(View.VISIBLE);
            }
        }

        // switch to info
        if (infoImageView != null && infoImageView.getId() == view.getId())
        {
            Utility.hideSoftKeyboard(this);
            // Opening the info panel hides the menu, resets to the parameter page and refills all
            // three pages from the measurement; the refill also marks the data changed through the
            // text watchers.
            mainViewViewSwitcher.setDisplayedChild(1);

            // switch menu off
            if (menuImageView != null)
            {
                menuImageView.setVisibility(View.INVISIBLE);
            }

            infoViewFlipper.setDisplayedChild(0);
            if (parameterRadioButton != null)
            {
                parameterRadioButton.setChecked(true);
            }

            // refresh all entries
            setAddOnParameter();
            setAddOnInfo();
            setAddOnPosition();
        }

        // menu open
        if (menuImageView != null && menuImageView.getId() == view.getId())
        {
            showContextDialog();
        }

        // parameter was selected
        if (parameterRadioButton != null && parameterRadioButton.getId() == view.getId())
        {
            // copy edit text entries inti memory
            if (datasetChaned)
            {
                saveInfoParameterFromGui();
            }

            Utility.hideSoftKeyboard(this);
            infoViewFlipper.setDisplayedChild(0);
        }

        // info was selected
        if (infoRadioButton != null && infoRadioButton.getId() == view.getId())
        {
            Utility.hideSoftKeyboard(this);
            infoViewFlipper.setDisplayedChild(1);
        }

        // position was selected
        if (positionRadioButton != null && positionRadioButton.getId() == view.getId())
        {
            // copy edit text entries inti memory
            if (datasetChaned)
            {
                saveInfoParameterFromGui();
            }

            Utility.hideSoftKeyboard(this);
            infoViewFlipper.setDisplayedChild(2);
        }

        // for info date
        if (infoDateImageView != null && infoDateImageView.getId() == view.getId())
        {
            // for the data variables
            final Calendar cal = Calendar.getInstance();

            // open a date dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    // The calendar keeps the current time of day; only year, month and day come
                    // from the picker.
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // save date to the measurement
                    druloMeasurement.setInfoDate(cal.getTime());

                    // save date the edit text view
                    if (infoDateEditText != null)
                    {
                        // The date is already in the measurement; setting the text also fires the
                        // text watcher, so the picked date marks the data as changed.
                        infoDateEditText.setText(DateUtils.getInstance().formatDate(cal.getTimeInMillis()));
                    }
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
        }

        // taking gps data
        if (takeGpsButton != null && takeGpsButton.getId() == view.getId())
        {
            // check first the permission and if not request
            if (programPermission.hasLocationPermission() == false)
            {
                // request the permission
                boolean requestShown = programPermission.requestLocationPermissions();

                // check for stop info dialog for user action
                if (!requestShown)
                {
                    // When requestLocationPermissions returns false, the user is offered the app
                    // settings instead.
                    String showMessage = Utility.getStringValue(this, R.string.permission_gps);
                    // open message dialog for information about the location permission
                    Utility.showOKDialog(new OnDialogActionEventListener()
                    {
                        @Override
                        public void onDialogAction(int returnCode)
                        {
                            // open the application details for setting the permission
                            programPermission.openApplicationSettings();
                        }
                    }, showMessage, this);
                }
            }
            else
            {
                showGpsDialog();
            }
        }

        // deleting gps data
        if (clearGpsButton != null && clearGpsButton.getId() == view.getId())
        {
            String buttonPositive = Utility.getStringValue(this, R.string.button_yes);
            String buttonNegative = Utility.getStringValue(this, R.string.button_no);
            String showText = Utility.getStringValue(this, R.string.pc_dialog_should_list_delete);

            // show yes no dialog
            Utility.showYesNoDialog(new OnDialogActionEventListener()
            {
                @Override
                public void onDialogAction(int returnCode)
                {
                    // get confirmation for clearGpsInfo data
                    if (returnCode == DialogInterface.BUTTON_POSITIVE)
                    {
                        // Only the positive button clears the position.
                        onClearGpsInfoButtonClick();
                    }
                }
            }, showText, buttonPositive, buttonNegative, this);
        }

        // clear info data
        if (clearInfoButton != null && clearInfoButton.getId() == view.getId())
        {
            Utility.hideSoftKeyboard(this);

            String buttonPositive = Utility.getStringValue(this, R.string.button_yes);
            String buttonNegative = Utility.getStringValue(this, R.string.button_no);
            String showText = Utility.getStringValue(this, R.string.pc_dialog_should_list_delete);

            // show yes no dialog
            Utility.showYesNoDialog(new OnDialogActionEventListener()
            {
                @Override
                public void onDialogAction(int returnCode)
                {
                    // get confirmation for clearing the info data
                    if (returnCode == DialogInterface.BUTTON_POSITIVE)
                    {
                        onClearInfoButtonClick();
                    }
                }
            }, showText, buttonPositive, buttonNegative, this);
        }
    }

    /**
     * Creating and initializing the chart view and its series.
     *
     * @param hasTemperature              -- is temperature data present
     * @param measurementsValuesCount     -- count of the measurement values
     */
    private void initializationChart(boolean hasTemperature, int measurementsValuesCount)
    {
        // create chart with settings
        chart = new TChart(this);

        // disable hover effects
        chart.setHovered(false);

        // disable zoom animations
        chart.getZoom().setAnimated(false);

        // disable 3d view because it is a 2d chart
        chart.getAspect().setView3D(false);

        // no walls because it is a 2d view
        chart.getWalls().setVisible(false);

        // no legend
        chart.getLegend().setVisible(false);

        // disable the orthogonal view
        chart.getAspect().setOrthogonal(false);

        // get a default header view and later it displayed
        chart.getHeader().setVisible(false);

        // disable the x axis grid lines
        chart.getAxes().getBottom().getGrid().setVisible(false);

        // set date time format for regarding the device locale
        if (DateFormat.is24HourFormat(this))
        {
            // The label format follows the device's 24-hour setting at the moment the chart is
            // built.
            chart.getAxes().getBottom().getLabels().setDateTimeFormat(CART_DATE_TIME_FORMAT_24_HOURS);
        }
        else
        {
            chart.getAxes().getBottom().getLabels().setDateTimeFormat(CART_DATE_TIME_FORMAT_12_HOURS);
        }

        // wrap the labels so that they fit into the space
        chart.getAxes().getBottom().getLabels().setMultiLine(true);

        // set chart panel property
        chart.getPanel().setMarginBottom(5);
        chart.getPanel().getBevel().setVisible(false);
        chart.setBackground(new Color(ContextCompat.getColor(this, android.R.color.white)));

        // create series for pressure data
        Points s1 = new Points(chart.getChart());

        // value axis type is DateTime
        s1.getXValues().setDateTime(true);
        // The chart's series indexes come from creation order: 0 is this raw point series, 1 the
        // pressure line, 2 the raw temperature points and 3 the temperature line. Every
        // getSeries(n) call in this class relies on that order, so any new series must be created
        // after these four. The raw series is switched off so only the line built from it is
        // drawn.
        s1.setActive(false);

        // The line gets its points from the raw series through setDataSource below and holds none
        // of its own, so it has to be refreshed with checkDataSource whenever the raw series
        // changes.
        FastLine fastLine = new FastLine(chart.getChart());
        fastLine.getBrush().setColor(holoBlueLightSteemaColor);
        fastLine.getXValues().setDateTime(true);

        // for dynamic behavior the measurement data set
        fastLine.getMarks().setMultiLine(true);
        fastLine.getMarks().setStyle(MarksStyle.XY);

        // Above 10 values the line is fed through a down-sampling function limited to 1000
        // displayed points; the MINMAXFIRSTLAST method keeps the minimum, maximum, first and last
        // value of each group, so spikes and both ends of the recording stay visible. With 10
        // values or fewer every value is drawn with its mark.
        if (measurementsValuesCount > 10)
        {
            // down sampling filter the data into a fixed number of points
            DownSampling downSampling1 = new DownSampling(chart.getChart());
            downSampling1.setDisplayedPointCount(1000);
            downSampling1.setMethod(DownSamplingMethod.MINMAXFIRSTLAST);
            fastLine.setFunction(downSampling1);

            // hide the marks for more than 10 values
            fastLine.getMarks().setVisible(false);
        }
        else
        {
            // show the marks for up to 10 values
            fastLine.getMarks().setVisible(true);
        }

        fastLine.setDataSource(s1);

        // With temperature, the pressure line is pinned to the left axis and the temperature line
        // to the right axis. Each axis is colored like its line so the two scales can be told
        // apart.
        if (hasTemperature)
        {
            // set line to left axis
            fastLine.setVerticalAxis(VerticalAxis.LEFT);

            // enable the right axis
            chart.getAxes().getRight().setVisible(true);

            // disable the y axis grid lines
            chart.getAxes().getRight().getGrid().setVisible(false);

            // set line color to the right axis
            chart.getAxes().getRight().getAxisPen().setColor(holoRedLightSteemaColor);
            chart.getAxes().getRight().getLabels().getFont().setColor(holoRedLightSteemaColor);

            // create series for temperature data
            Points s2 = new Points(chart.getChart());
            s2.getXValues().setDateTime(true);
            s2.setActive(false);

            FastLine fastLine2 = new FastLine(chart.getChart());
            fastLine2.getBrush().setColor(holoRedLightSteemaColor);
            fastLine2.getXValues().setDateTime(true);

            // the marks of the temperature line are single lined
            fastLine2.getMarks().setMultiLine(false);
            fastLine2.getMarks().setStyle(MarksStyle.VALUE);

            // Same down-sampling rule as for the pressure line: above 10 values, at most 1000
            // displayed points and no marks.
            if (measurementsValuesCount > 10)
            {
                // down sampling filter the data into a fixed number of points
                DownSampling downSampling2 = new DownSampling(chart.getChart());
                downSampling2.setDisplayedPointCount(1000);
                downSampling2.setMethod(DownSamplingMethod.MINMAXFIRSTLAST);
                fastLine2.setFunction(downSampling2);

                // hide the marks for more than 10 values
                fastLine2.getMarks().setVisible(false);
            }
            else
            {
                // show the marks for up to 10 values
                fastLine2.getMarks().setVisible(true);
            }

            fastLine2.setDataSource(s2);

            // assign line to right scale
            fastLine2.setVerticalAxis(VerticalAxis.RIGHT);
        }

        // disable the history
        chart.getZoom().setHistory(false);

        // perform the actions for the chart buttons
        chart.addChartMotionListener(new ChartMotionListener()
        {
            @Override
            public void scrolled(ChartEvent chartEvent)
            {
                // no implementation needed
            }

            @Override
            public void zoomed(ChartEvent chartEvent)
            {
                // ensure that the display of the labels during the zoom is active
                if (chart.getSeries(1) != null)
                {
                    chart.getSeries(1).checkDataSource();

                    // show points and labels when small 11 value
                    if (chart.getSeries(1).getXValues().count < 11)
                    {
                        chart.getSeries(1).getMarks().setVisible(true);
                    }
                }

                // Series 3, the temperature line, exists only in the chart built with temperature,
                // hence the series count check.
                if (chart.getSeriesCount() > 3 && chart.getSeries(3)  != null)
                {
                    chart.getSeries(3).checkDataSource();

                    // show points and labels when small 11 value
                    if (chart.getSeries(3).getXValues().count < 11)
                    {
                        chart.getSeries(3).getMarks().setVisible(true);
                    }
                }

                // refresh the zoom info values
                computeValuesForZoom(true);
            }

            @Override
            public void unzoomed(ChartEvent chartEvent)
            {
                // The unzoom first clears the active flag of the zoom info, so exports treat the
                // whole recording as selected; then the full axis ranges are restored from the raw
                // series.
                computeValuesForZoom(false);

                // ensure that the display of the labels during the all zoomed  is in active
                // check if series for pressure data exists
                if (chart.getSeries(1) != null && chart.getSeries(0) != null)
                {
                    // set offset for axes and range
                    chart.getAxes().getBottom().setMinimumOffset(minimumOffset);
                    // Both ends of the bottom and left axes keep the same pixel gap, so the first
                    // and last points are not drawn on the chart border.
                    chart.getAxes().getBottom().setMaximumOffset(minimumOffset);
                    chart.getAxes().getLeft().setMinimumOffset(minimumOffset);
                    chart.getAxes().getLeft().setMaximumOffset(minimumOffset);

                    // hide the marks for more than 10 values
                    if (measurementsValuesCount > 10)
                    {
                        // Marks are hidden again only when the whole recording has more than 10
                        // values; small recordings keep them after an unzoom.
                        chart.getSeries(1).getMarks().setVisible(false);
                    }

                    // fix the min max range of the bottom axes (x-axes)
                    double xMin = chart.getSeries(0).getXValues().getMinimum();
                    double xMax = chart.getSeries(0).getXValues().getMaximum();
                    // A series with a single timestamp has an equal minimum and maximum, which
                    // would give the bottom axis no width; raising the maximum by one keeps a
                    // drawable range.
                    if (xMin == xMax)
                    {
                        xMax++;
                    }
                    chart.getAxes().getBottom().setMinMax(xMin, xMax);

                    // fix the min max range of the left axes (y-axes)
                    double yMin = chart.getSeries(0).getYValues().getMinimum();
                    double yMax = chart.getSeries(0).getYValues().getMaximum();
                    // A constant pressure would give a zero-height axis: if every value is 500,
                    // the axis becomes 499 to 501 and the line is drawn in the middle.
                    if (yMin == yMax)
                    {
                        yMin--;
                        yMax++;
                    }
                    chart.getAxes().getLeft().setMinMax(yMin, yMax);

                    // refresh the data set
                    chart.getSeries(1).checkDataSource();
                }

                // check if series for temperature data exists
                if (chart.getSeriesCount() > 3 && chart.getSeries(3) != null && chart.getSeries(2) != null)
                {
                    // hide the marks for more than 10 values
                    if (measurementsValuesCount > 10)
                    {
                        chart.getSeries(3).getMarks().setVisible(false);
                    }

                    // fix the range of the right axes (y-axes)
                    double yMin = chart.getSeries(2).getYValues().getMinimum();
                    double yMax = chart.getSeries(2).getYValues().getMaximum();
                    // Same guard as on the left axis, but here only the maximum is raised.
                    if (yMin == yMax)
                    {
                        yMax++;
                    }
                    // The lower end of the right axis keeps the same pixel gap as the other axes;
                    // the upper end gets none.
                    chart.getAxes().getRight().setMinimumOffset(minimumOffset);
                    chart.getAxes().getRight().setMaximumOffset(0);
                    // For positive temperatures the right axis runs from the minimum to four times
                    // the maximum, which keeps the temperature line in the lower part of the
                    // chart. Example: temperatures from 10 to 25 give an axis from 10 to 100, and
                    // the line fills the lowest sixth.
                    chart.getAxes().getRight().setMinMax(yMin, Math.max(yMax * 4, yMax));

                    // refresh the data set
                    chart.getSeries(3).checkDataSource();
                }
            }
        });
    }

    /**
     * Initializing the series views without action on chart view.
     *
     * @param scaleModePressure      - scale mode for pressure series
     * @param scaleModeTemperature   - scale mode for temperature series
     * @param measurementsValues     - pressure values array
     * @param temperatureValues      - temperature values array
     * @param startTime              - start time as millis
     * @param intervalTime           - interval time in seconds
     */
    private void initializationSeries(int scaleModePressure, int scaleModeTemperature, int[] measurementsValues, int[] temperatureValues, long startTime, int intervalTime)
    {
        // set header title
        if (chart.getSeries(0) instanceof Points && chart.getSeries(2) instanceof Points)
        {
            // set header title for pressure axis
            String headerTitle;
            // Only the chart built with temperature has raw series at both index 0 and index 2, so
            // this overload changes nothing on a pressure-only chart. Pressure codes: 120 psi, 150
            // meter, 100 bar; any other code is shown in millibar.
            switch (scaleModePressure)
            {
                case 120: // psi
                    headerTitle = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_psi);
                    break;

                case 150: // meter
                    headerTitle = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_meter);
                    break;

                case 100: // bar
                    headerTitle = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_bar);
                    break;

                default: // millibar
                    headerTitle = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_mbar);
                    break;
            }

            // show formatted title in chart area
            chart.getHeader().setVisible(true);
            chart.getHeader().setAlignment(StringAlignment.NEAR);
            chart.getHeader().setText(headerTitle);
            chart.getHeader().getFont().setColor(holoBlueLightSteemaColor);
            chart.getHeader().getFont().setSize(chartHeadLineTextSize);

            // set header title for temperature axis
            String headerTitleTemperature;
            // Temperature code 30 means Fahrenheit; every other code is treated as Celsius.
            switch (scaleModeTemperature)
            {
                case 30: // fahrenheit
                    headerTitleTemperature = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_fahrenheit);
                    break;

                default: // celsius
                    headerTitleTemperature = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_celsius);
                    break;
            }

            // show title in chart area
            chart.getSubHeader().setVisible(true);
            chart.getSubHeader().setAlignment(StringAlignment.FAR);
            chart.getSubHeader().setText(headerTitleTemperature);
            chart.getSubHeader().getFont().setColor(holoRedLightSteemaColor);
            chart.getSubHeader().getFont().setSize(chartHeadLineTextSize);

            // check if series for pressure data exists
            Points s1 = (Points) chart.getSeries(0);
            // Both raw series are emptied before refilling, so a second call replaces the values
            // instead of appending to them.
            s1.clear();

            // check if series for temperature data exists
            Points s2 = (Points) chart.getSeries(2);
            s2.clear();

            // check if series for measurement data exists
            if (chart.getSeries(1) instanceof FastLine && chart.getSeries(3) instanceof FastLine)
            {
                FastLine fastLine = (FastLine) chart.getSeries(1);
                fastLine.clear();
                FastLine fastLine2 = (FastLine) chart.getSeries(3);
                fastLine2.clear();

                // refill the series with the received measurement values
                // begin update
                s1.beginUpdate();
                // The bulk insert is bracketed by beginUpdate and endUpdate, so the raw series are
                // refilled in one batch.
                s2.beginUpdate();

                // Raw values are in millibar and are converted per point into the chosen unit.
                // Value i is plotted at startTime + i × intervalTime seconds; with a 60 s interval
                // the points fall at start, start + 60000 ms and start + 120000 ms.
                for (int i = 0; i < measurementsValues.length; i++)
                {
                    switch (scaleModePressure)
                    {
                        case 120: // psi
                            s1.add(new DateTime(startTime), Utility.getPoundForcePerSquareInch(measurementsValues[i]));
                            break;

                        case 150: // meter
                            // calculate mbar to meter
                            double meter = Utility.getMeter(measurementsValues[i], 1000, 9.8066);
                            // add new value
                            s1.add(new DateTime(startTime), meter);
                            break;

                        // Example: 2500 mbar is added as 2.5 bar.
                        case 100: // bar
                            // converting millbar in bar
                            s1.add(new DateTime(startTime), measurementsValues[i] / 1000f);
                            break;

                        default: // millibar
                            // add new value
                            s1.add(new DateTime(startTime), measurementsValues[i]);
                            break;
                    }

                    // The temperature array may be shorter than the pressure array. Pressure
                    // values past its end get no temperature point, and surplus temperature values
                    // are never added, because the loop runs over the pressure indexes. Both
                    // series use the same timestamps.
                    if (i < temperatureValues.length)
                    {
                        switch (scaleModeTemperature)
                        {
                            case 30: // fahrenheit
                                // converting to Fahrenheit
                                s2.add(new DateTime(startTime), Utility.getFahrenheit(temperatureValues[i]));
                                break;
                            default: // celsius
                                s2.add(new DateTime(startTime), temperatureValues[i]);
                                break;
                        }
                    }

                    // add milliseconds for the next step
                    startTime += (intervalTime * 1000);
                }

                // end update
                s2.endUpdate();
                s1.endUpdate();

                // refresh all viewable data
                fastLine.checkDataSource();
                fastLine2.checkDataSource();
                // The lines are refreshed from their raw series only after both updates have
                // ended. Resetting the zoom afterwards makes the axes cover the new data rather
                // than a range left over from an earlier zoom.
                chart.doUnZoomed(null);
            }
        }

        // put chart to a layout (only if the layout is not displayed)
        if (chart.getParent() == null)
        {
            // Each load creates a new TChart without a parent, so any earlier chart in the
            // placeholder is removed and replaced by this one. A chart that already sits in a
            // layout is left where it is.
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lin_layout_activity_view_chart_chart_place_holder);
            if (linearLayout != null)
            {
                if (linearLayout.getChildCount() > 0)
                {
                    linearLayout.removeAllViews();
                }
                linearLayout.addView(chart);
            }
        }
    }

    /**
     * Initializing the series views without action on chart view.
     *
     * @param scaleModePressure - scale mode for pressure series
     * @param measurementsValues - pressure values array
     * @param startTime - start time as millis
     * @param intervalTime - interval time in seconds
     * @param intervalTimeInMillis - interval time in milliseconds
     */
    private void initializationSeries(int scaleModePressure, int [] measurementsValues, long startTime, int intervalTime, boolean intervalTimeInMillis)
    {
        // set header title
        if (chart.getSeries(0) instanceof Points)
        {
            // check if series for measurement data exists
            Points s1 = (Points) chart.getSeries(0);
            // This overload serves every single-line chart, including temperature-only ones. It
            // therefore accepts both pressure codes (100, 110, 120, 150) and temperature codes
            // (20, 30); an unknown code leaves the header empty and plots the raw values.
            s1.clear();
            if (chart.getSeries(1) instanceof FastLine)
            {
                // check also the ScaleModePressure
                String headerTitle;
                switch (scaleModePressure)
                {
                    default:
                        headerTitle = "";
                        break;

                    case 110: // millibar
                        headerTitle = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_mbar);
                        break;

                    case 100: // bar
                        headerTitle = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_bar);
                        break;

                    case 150: // meter
                        headerTitle = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_meter);
                        break;

                    case 120: // psi
                        headerTitle = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_psi);
                        break;

                    case 20: // celsius
                        headerTitle = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_celsius);
                        break;

                    case 30: // fahrenheit
                        headerTitle = Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_fahrenheit);
                        break;
                }

                // make visual
                chart.getHeader().setVisible(true);
                chart.getHeader().setAlignment(StringAlignment.NEAR);
                chart.getHeader().setText(headerTitle);
                chart.getHeader().getFont().setColor(Color.BLACK);
                chart.getHeader().getFont().setColor(holoBlueLightSteemaColor);
                chart.getHeader().getFont().setSize(chartHeadLineTextSize);

                // clear the line series
                FastLine fastLine = (FastLine) chart.getSeries(1);
                fastLine.clear();

                // refill the series with the received measurement values
                // begin update
                s1.beginUpdate();
                // intervalTimeInMillis sets the unit of intervalTime: the EKM path passes 100 with
                // true, giving 100 ms steps, while ZKM intervals are in seconds and are multiplied
                // by 1000. Example: three EKM values starting at t are plotted at t, t + 100 and t
                // + 200.
                int intervalMillisSeconds;
                for(int value: measurementsValues)
                {
                    // get new value
                    switch (scaleModePressure)
                    {
                        // Temperature code 20 is Celsius and is plotted unchanged.
                        case 20: // celsius
                            // add new value
                            s1.add(new DateTime(startTime), value);
                            break;

                        case 30: // fahrenheit
                            s1.add(new DateTime(startTime), Utility.getFahrenheit(value));
                            break;

                        case 110: // millibar
                            // add new value
                            s1.add(new DateTime(startTime), value);
                            break;

                        case 150: // meter
                            // calculate mbar to meter
                            double meter = Utility.getMeter(value, 1000, 9.8066);
                            // add new value
                            s1.add(new DateTime(startTime), meter);
                            break;

                        case 120: // psi
                            s1.add(new DateTime(startTime), Utility.getPoundForcePerSquareInch(value));
                            break;

                        case 100: // bar
                            // converting millbar in bar
                            s1.add(new DateTime(startTime), value / 1000f);
                            break;

                        default:
                            // add new value
                            s1.add(new DateTime(startTime), value);
                            break;
                    }

                    // making intervalMillisSeconds by EKM Logger
                    if (intervalTimeInMillis)
                    {
                        intervalMillisSeconds = intervalTime;
                    }
                    else
                    {
                        intervalMillisSeconds = (intervalTime * 1000);
                    }

                    // add milliseconds for the next step
                    startTime += intervalMillisSeconds;
                }
                // end update
                s1.endUpdate();

                // refresh viewable data
                fastLine.checkDataSource();
            }

            // reset zoom
            chart.doUnZoomed(null);
        }

        // put chart to a layout (only if the layout is not displayed)
        if (chart.getParent() == null)
        {
            // Each load creates a new TChart without a parent, so the previous chart in the
            // placeholder is removed before this one is added.
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lin_layout_activity_view_chart_chart_place_holder);
            if (linearLayout != null)
            {
                if (linearLayout.getChildCount() > 0)
                {
                    linearLayout.removeAllViews();
                }
                linearLayout.addView(chart);
            }
        }
    }

    /**
     * Create and show a modal dialog with some menu items.
     * The selected menu item, an additional dialog will be show for edit the specified action.
     */
    private void showContextDialog()
    {
        // get strings for context menu
        final String scaling = Utility.getStringValue(MeasurementChartActivity.this, R.string.chart_context_item_scaling);
        final String measurementCurve = Utility.getStringValue(MeasurementChartActivity.this, R.string.chart_context_item_meassurement_curves);
        final String threshHoldLimit = Utility.getStringValue(MeasurementChartActivity.this, R.string.chart_context_item_threshold_limits);
        final String email = Utility.getStringValue(MeasurementChartActivity.this, R.string.button_email);
        final String saveToSdCard = Utility.getStringValue(MeasurementChartActivity.this, R.string.button_export_sd_card);

        // get state of external storage
        boolean isExternalStorageExists = "mounted".equals(Environment.getExternalStorageState());

        // create item array depending of logger type
        final CharSequence[] items;
        // The curve dialog is offered only for ZKM recordings with saved temperature, and the
        // storage export only while external storage reports the mounted state, so the list has
        // two to four entries.
        if (druloMeasurement instanceof DruloMeasurementZKM && ((DruloMeasurementZKM) druloMeasurement).isTemperatureSaved())
        {
            // measurement with saved temperature values
            if (isExternalStorageExists)
            {
                items = new CharSequence[] { scaling, measurementCurve, email, saveToSdCard };
            }
            else
            {
                items = new CharSequence[] { scaling, measurementCurve, email };
            }
        }
        else
        {
            if (isExternalStorageExists)
            {
                items = new CharSequence[] { scaling, email, saveToSdCard };
            }
            else
            {
                items = new CharSequence[] { scaling, email };
            }
        }

        // for the dialog build
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // title text
        builder.setCustomTitle(Utility.getDialogTitleTextView(MeasurementChartActivity.this, Utility.getStringValue(MeasurementChartActivity.this, R.string.bitmap_label_settings)));

        // open the create menu dialog
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                // Items are matched by their text, not by position, because an entry's position
                // depends on which entries were offered. If two resource strings had the same
                // text, the first matching branch would win.
                if (item < items.length)
                {
                    String itemValue = (String) items[item];
                    if (itemValue.equals(scaling))
                    {
                        // show scaling dialog
                        showScalingDialog(scaling);
                    }
                    else if (itemValue.equals(measurementCurve))
                    {
                        // show measurement dialog
                        showMeasurementCurveDialog(measurementCurve);
                    }
                    else if (itemValue.equals(threshHoldLimit))
                    {
                        onContextDialogItemLimitClick();
                    }
                    else if (itemValue.equals(saveToSdCard))
                    {
                        onContextDialogItemSdCard();
                    }
                    else if (itemValue.equals(email))
                    {
                        onContextDialogItemEmailClick();
                    }
                }
            }
        });

        // finally show the dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Handles the threshold limits item of the context menu.
     */
    private void onContextDialogItemLimitClick()
    {
    }

    /**
     * Open dialog for set the scaling
     *
     * @param title     the title for the dialog
     */
    private void showScalingDialog(String title)
    {
        // for the dialog build
        View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_chart_scaling, null);
        // The scaling dialog is prefilled from the measurement and shown only when both stored
        // modes map to an existing radio button; otherwise nothing is shown.
        if (dialogView != null)
        {
            // build the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // add titel and view to the dialog
            builder.setCustomTitle(Utility.getDialogTitleTextView(MeasurementChartActivity.this, title));
            builder.setView(dialogView);

            // prevent dismiss dialog by touch outside of dialog
            builder.setCancelable(false);

            // generate the dialog
            final AlertDialog alertDialog = builder.create();

            // get the radio buttons
            final RadioButton pressureBar = (RadioButton) dialogView.findViewById(R.id.rb_dialog_chart_scaling_bar);
            final RadioButton pressureMilliBar = (RadioButton) dialogView.findViewById(R.id.rb_dialog_chart_scaling_mbar);
            final RadioButton pressurePsi = (RadioButton) dialogView.findViewById(R.id.rb_dialog_chart_scaling_psi);
            final RadioButton pressureMeter = (RadioButton) dialogView.findViewById(R.id.rb_dialog_chart_scaling_meter);
            final RadioButton temperatureCelsius = (RadioButton) dialogView.findViewById(R.id.rb_dialog_chart_scaling_celsius);
            final RadioButton temperatureFahrenheit = (RadioButton) dialogView.findViewById(R.id.rb_dialog_chart_scaling_fahrenheit);

            // cancel button
            Button abort = (Button) dialogView.findViewById(R.id.bt_dialog_chart_scaling_abort);
            if (abort != null)
            {
                abort.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();
                    }
                });
            }

            // set configuration button
            Button accept = (Button) dialogView.findViewById(R.id.bt_dialog_chart_scaling_accept);
            if (accept != null)
            {
                accept.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // get the chart scaling
                        int pressureScaling;
                        // These codes must match the ones read when the chart is built: 100 bar,
                        // 110 millibar, 120 psi, 150 meter, 20 Celsius, 30 Fahrenheit. With no
                        // button checked, millibar and Celsius are used.
                        if (pressureBar.isChecked())
                        {
                            pressureScaling = 100; // bar
                        }
                        else if (pressureMilliBar.isChecked())
                        {
                            pressureScaling = 110; // millibar
                        }
                        else if (pressurePsi.isChecked())
                        {
                            pressureScaling = 120; // psi
                        }
                        else if (pressureMeter.isChecked())
                        {
                            pressureScaling = 150; // meter
                        }
                        else
                        {
                            pressureScaling = 110; // millibar
                        }

                        // get temperature scaling
                        int temperatureScaling;
                        if (temperatureCelsius.isChecked())
                        {
                            temperatureScaling = 20; // celsius
                        }
                        else if (temperatureFahrenheit.isChecked())
                        {
                            temperatureScaling = 30; // fahrenheit
                        }
                        else
                        {
                            temperatureScaling = 20; // celsius
                        }

                        // set settings to the measurement
                        if (pressureScaling != druloMeasurement.getChartScaleModePressure() || temperatureScaling != druloMeasurement.getChartScaleModeTemperature())
                        {
                            // Only a real change is saved. The reload rebuilds the chart, so every
                            // value is converted into the new unit.
                            druloMeasurement.setChartScaleModePressure(pressureScaling);
                            druloMeasurement.setChartScaleModeTemperature(temperatureScaling);

                            // save settings and reload
                            saveDuloMeasurementAndReload(true);
                        }

                        // dismiss dialog
                        alertDialog.dismiss();
                    }
                });
            }

            // set the values from druloMeasurement to the dialog
            boolean pressureScalingOK = true;
            // A stored pressure code outside 100, 110, 120 and 150 leaves pressureScalingOK false
            // and keeps the dialog from showing.
            switch (druloMeasurement.getChartScaleModePressure())
            {
                case 100: // bar
                    if (pressureBar != null)
                    {
                        pressureBar.setChecked(true);
                    }
                    else
                    {
                        pressureScalingOK = false;
                    }
                    break;

                case 110: // millibar
                    if (pressureMilliBar != null)
                    {
                        pressureMilliBar.setChecked(true);
                    }
                    else
                    {
                        pressureScalingOK = false;
                    }
                    break;

                case 120: // psi
                    if (pressurePsi != null)
                    {
                        pressurePsi.setChecked(true);
                    }
                    else
                    {
                        pressureScalingOK = false;
                    }
                    break;

                case 150: // meter
                    if (pressureMeter != null)
                    {
                        pressureMeter.setChecked(true);
                    }
                    else
                    {
                        pressureScalingOK = false;
                    }
                    break;

                default:
                    pressureScalingOK = false;
                    break;
            }

            boolean temperatureScalingOK = true;
            switch (druloMeasurement.getChartScaleModeTemperature())
            {
                case 20: // celsius
                    if (temperatureCelsius != null)
                    {
                        temperatureCelsius.setChecked(true);
                    }
                    else
                    {
                        temperatureScalingOK = false;
                    }
                    break;

                case 30: // fahrenheit
                    if (temperatureFahrenheit != null)
                    {
                        temperatureFahrenheit.setChecked(true);
                    }
                    else
                    {
                        temperatureScalingOK = false;
                    }
                    break;

                default:
                    temperatureScalingOK = false;
                    break;
            }
            // check if all items are OK to show
            if (pressureScalingOK && temperatureScalingOK)
            {
                // show the dialog
                alertDialog.show();
            }
        }
    }

    /**
     * Open dialog for set the visibility of the measurement curves for in the chart
     *
     * @param title     the title for the dialog
     */
    private void showMeasurementCurveDialog(String title)
    {
        // for the dialog build
        View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_chart_measurement_curves, null);
        // The curve dialog is prefilled from the measurement and shown only for ZKM recordings,
        // and only when both check boxes exist.
        if (dialogView != null)
        {
            // build the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // add titel and view to the dialog
            builder.setCustomTitle(Utility.getDialogTitleTextView(MeasurementChartActivity.this, title));
            builder.setView(dialogView);

            // prevent dismiss dialog by touch outside of dialog
            builder.setCancelable(false);

            // generate the dialog
            final AlertDialog alertDialog = builder.create();

            // get the check boxes
            final CheckBox cbPressure = (CheckBox) dialogView.findViewById(R.id.cb_dialog_chart_measurement_curves_pressure);
            final CheckBox cbTemperatur = (CheckBox) dialogView.findViewById(R.id.cb_dialog_chart_measurement_curves_temperature);

            // cancel button
            Button abort = (Button) dialogView.findViewById(R.id.bt_dialog_chart_measurement_curves_abort);
            if (abort != null)
            {
                abort.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();
                    }
                });
            }

            // set configuration button
            Button accept = (Button) dialogView.findViewById(R.id.bt_dialog_chart_measurement_curves_accept);
            if (accept != null)
            {
                accept.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // get the states
                        boolean showPressure = cbPressure.isChecked();
                        boolean showTemperatur = cbTemperatur.isChecked();

                        // Clearing both boxes is accepted; after the reload the chart area is then
                        // left empty.
                        if (showPressure != druloMeasurement.isShowPressureCurve() || showTemperatur != druloMeasurement.isShowTemperatureCurve())
                        {
                            druloMeasurement.setShowPressureCurve(showPressure);
                            druloMeasurement.setShowTemperatureCurve(showTemperatur);

                            // save settings and reload
                            saveDuloMeasurementAndReload(true);
                        }

                        // dismiss dialog
                        alertDialog.dismiss();
                    }
                });
            }

            // set the values from druloMeasurement to the dialog
            if (druloMeasurement instanceof DruloMeasurementZKM)
            {
                if (cbPressure != null && cbTemperatur != null)
                {
                    if (druloMeasurement.isShowPressureCurve())
                    {
                        cbPressure.setChecked(true);
                    }
                    else
                    {
                        cbPressure.setChecked(false);
                    }

                    if (druloMeasurement.isShowTemperatureCurve())
                    {
                        cbTemperatur.setChecked(true);
                    }
                    else
                    {
                        cbTemperatur.setChecked(false);
                    }

                    // show the dialog
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * install the gps service for access the gps coordinates and dialog for user information
     */
    private void showGpsDialog()
    {
        // The GPS dialog is created once and reused; later calls restart reception on the same
        // instance. The result listener is attached only at creation and works on the
        // druloMeasurement field that is current when the user confirms.
        if (dialogGpsInfo == null)
        {
            dialogGpsInfo = new DialogGpsInfo(MeasurementChartActivity.this);
            dialogGpsInfo.setOnDialogActionEventListener(new OnDialogActionEventListener()
            {
                @Override
                public void onDialogAction(int returnCode)
                {
                    if (returnCode == DialogInterface.BUTTON_POSITIVE)
                    {
                        // get the current location
                        Location currentLocation = dialogGpsInfo.getCurrentLocation();
                        // A confirmed dialog without a location changes nothing.
                        if (currentLocation != null)
                        {
                            // set settings to the measurement
                            druloMeasurement.setLatitude(currentLocation.getLatitude());
                            druloMeasurement.setLongitude(currentLocation.getLongitude());
                            druloMeasurement.setAltitude(currentLocation.getAltitude());
                            // The stored time is the moment of confirmation on this device, not
                            // the time reported with the location.
                            druloMeasurement.setGpsTime(new Date());

                            // save settings and reload
                            saveDuloMeasurementAndReload(false);

                            // set corrected to gui
                            setAddOnPosition();
                        }
                    }
                }
            });
        }
        else
        {
            dialogGpsInfo.startGPS();
        }

        // If reception did not start, the dialog is cancelled instead of being shown.
        if (dialogGpsInfo.isReceivingStarted())
        {
            // show the dialog
            dialogGpsInfo.show();

            // check if gps data is present for set in the dialog
            if ((druloMeasurement.getLatitude() != -999.0f)
                    && (druloMeasurement.getLongitude() != -999.0f)
                    && (druloMeasurement.getAltitude() != -999.0f)
                    && (druloMeasurement.getGpsTime() != null))
            {
                // -999 marks an unset coordinate and is written by the clear action. Only a
                // complete stored position including a time is copied into the dialog. The
                // Location's provider name is just a display label.
                String showTabletLabel = Utility.getStringValue(MeasurementChartActivity.this, R.string.tablet_lable);
                Location location = new Location(showTabletLabel);
                location.setLatitude(druloMeasurement.getLatitude());
                location.setLongitude(druloMeasurement.getLongitude());
                location.setAltitude(druloMeasurement.getAltitude());
                location.setTime(druloMeasurement.getGpsTime().getTime());

                dialogGpsInfo.setGpsCoordinatesToGUI(location);
            }
        }
        else
        {
            dialogGpsInfo.cancel();
        }
    }

    /**
     * sending the measurement data
     */
    private void onContextDialogItemEmailClick()
    {
        // the Zoom Info object is exists and the zoom is active (action that ZoomInfo set in the computeValuesForZoom to null)
        if (measurementChartZoomInfo != null && measurementChartZoomInfo.isZoomActive())
        {
            // the question, everything or clipping
            String showText = Utility.getStringValue(MeasurementChartActivity.this, R.string.pc_message_export_all_or_part);
            String buttonPositive = Utility.getStringValue(MeasurementChartActivity.this, R.string.button_everything);
            String buttonNegative = Utility.getStringValue(MeasurementChartActivity.this, R.string.button_clipping);

            Utility.showYesNoDialog(new OnDialogActionEventListener()
            {
                @Override
                public void onDialogAction(int returnCode)
                {
                    // Only the clipping answer sends with the zoom info attached; choosing
                    // everything resets the chart zoom first.
                    boolean allData = true;
                    if (returnCode != DialogInterface.BUTTON_POSITIVE)
                    {
                        allData = false;
                    }

                    if (allData)
                    {
                        // call without parameter for unZoom
                        chart.doUnZoomed(null);
                    }

                    sendEMail(!allData);
                }
            }, showText, buttonPositive, buttonNegative, MeasurementChartActivity.this);
        }
        else
        {
            // no zoom
            sendEMail(false);
        }
    }

    /**
     * external storage access
     */
    private void onContextDialogItemSdCard()
    {
        // The Excel value limit depends on the total device memory. With an active zoom the count
        // of the zoomed range is compared against it, otherwise the count of the whole recording.
        int maxAllowableExcelDataCount = Utility.getMaxValuesForExcelGenerating(PreferenceManager.getInstance().getTotalDeviceMemory());
        final boolean creatingExcelPossible;

        // the Zoom Info object is exists and the zoom is active (action that ZoomInfo set in the computeValuesForZoom to null)
        if (measurementChartZoomInfo != null && measurementChartZoomInfo.isZoomActive())
        {
            creatingExcelPossible = measurementChartZoomInfo.getValueCount() <= maxAllowableExcelDataCount;
        }
        else
        {
            creatingExcelPossible = druloMeasurement.getMeasuredValuesCount() <= maxAllowableExcelDataCount;
        }

        // print information
        CharSequence[] items;
        // Without Excel the PDF entry moves to position 0, so the position mapping below has to
        // follow the same condition.
        if (creatingExcelPossible)
        {
            items = new CharSequence[]{Utility.getStringValue(MeasurementChartActivity.this, R.string.label_excel_file), Utility.getStringValue(MeasurementChartActivity.this, R.string.label_pdf_file)};
        }
        else
        {
            items = new CharSequence[]{Utility.getStringValue(MeasurementChartActivity.this, R.string.label_pdf_file)};
        }
        String createText = Utility.getStringValue(MeasurementChartActivity.this, R.string.label_create);
        String acceptText = Utility.getStringValue(MeasurementChartActivity.this, R.string.button_accept);
        String abortText = Utility.getStringValue(MeasurementChartActivity.this, R.string.button_abort);

        Utility.showMultiChoiceItemsDialog(new OnDialogMultiChoiceItemsEventListener()
        {
            @Override
            public void onMultiChoice(Integer[] selectedItemPositions)
            {
                boolean createExcelFileFlag = false;
                boolean createPdfFileFlag = false;
                for (int which : selectedItemPositions)
                {
                    // iterate over selected items
                    if (creatingExcelPossible)
                    {
                        switch (which)
                        {
                            case 0:
                                createExcelFileFlag = true;
                                break;

                            case 1:
                                createPdfFileFlag = true;
                                break;
                        }

                    }
                    else
                    {
                        if (which == 0)
                        {
                            createPdfFileFlag = true;
                        }
                    }
                }

                // An empty selection shows a notice and exports nothing.
                if (createExcelFileFlag == false && createPdfFileFlag == false)
                {
                    String showText = Utility.getStringValue(MeasurementChartActivity.this, R.string.pc_message_no_data_selected);
                    String title = Utility.getStringValue(MeasurementChartActivity.this, R.string.pc_dialog_titel_attention);
                    // no selection for cart
                    Utility.showOKDialog(null, showText, title, MeasurementChartActivity.this);
                }
                else
                {
                    // the Zoom Info object is exists and the zoom is active (action that ZoomInfo set in the computeValuesForZoom to null)
                    if (measurementChartZoomInfo != null && measurementChartZoomInfo.isZoomActive())
                    {
                        // the question, everything or clipping
                        String showText = Utility.getStringValue(MeasurementChartActivity.this, R.string.pc_message_export_all_or_part);
                        String buttonPositive = Utility.getStringValue(MeasurementChartActivity.this, R.string.button_everything);
                        String buttonNegative = Utility.getStringValue(MeasurementChartActivity.this, R.string.button_clipping);

                        // Copies for the inner listener, which can only capture effectively final
                        // locals.
                        final boolean exFlag = createExcelFileFlag;
                        final boolean pdFlag = createPdfFileFlag;

                        Utility.showYesNoDialog(new OnDialogActionEventListener()
                        {
                            @Override
                            public void onDialogAction(int returnCode)
                            {
                                // Both answers export; choosing everything first resets the chart
                                // zoom.
                                boolean allData = true;
                                if (returnCode != DialogInterface.BUTTON_POSITIVE)
                                {
                                    allData = false;
                                }

                                if (allData)
                                {
                                    // call without parameter for unZoom
                                    chart.doUnZoomed(null);
                                }

                                saveDataToExternalStorage(exFlag, pdFlag);
                            }
                        }, showText, buttonPositive, buttonNegative, MeasurementChartActivity.this);
                    }
                    else
                    {
                        // no zoom
                        saveDataToExternalStorage(createExcelFileFlag, createPdfFileFlag);
                    }
                }
            }
        }, createText, acceptText, abortText, items, this);
    }

    /**
     * Clear the user entries of the info view
     */
    private void onClearInfoButtonClick()
    {
        // Each field is cleared in the view and set to null in the measurement together; a missing
        // view also leaves its stored value untouched. Emptying the text fires afterTextChanged,
        // so the data is marked changed either way.
        if (infoCustomerNameEditText != null)
        {
            infoCustomerNameEditText.setText("");
            druloMeasurement.setInfoCustomerName(null);
        }

        if (infoDateEditText != null)
        {
            infoDateEditText.setText("");
            druloMeasurement.setInfoDate(null);
        }

        if (infoMeasurementAreaEditText != null)
        {
            infoMeasurementAreaEditText.setText("");
            druloMeasurement.setInfoMeasurementArea(null);
        }

        if (infoJobNumberEditText != null)
        {
            infoJobNumberEditText.setText("");
            druloMeasurement.setInfoJobNumber(null);
        }

        if (infoMeasuringPointEditText != null)
        {
            infoMeasuringPointEditText.setText("");
            druloMeasurement.setInfoMeasuringPoint(null);
        }

        if (infoPressureTestNumberEditText != null)
        {
            infoPressureTestNumberEditText.setText("");
            druloMeasurement.setInfoPressureTestNumber(null);
        }

        if (infoPipeMaterialEditText != null)
        {
            infoPipeMaterialEditText.setText("");
            druloMeasurement.setInfoPipeMaterial(null);
        }

        if (infoNominalWidthEditText != null)
        {
            infoNominalWidthEditText.setText("");
            druloMeasurement.setInfoNominalWidth(null);
        }

        if (infoMemoEditText != null)
        {
            infoMemoEditText.setText("");
            druloMeasurement.setInfoMemo(null);
        }

        // set to true, for saving these information
        datasetChaned = true;

        // save clean information and reload
        saveDuloMeasurementAndReload(false);
    }

    /**
     * Clear the gps data user entries of the info view
     */
    private void onClearGpsInfoButtonClick()
    {
        // Latitude and longitude go back to -999, which showGpsDialog treats as no position.
        // Altitude is reset to 0 and the time to null, and a null time alone keeps the position
        // out of the GPS dialog.
        if (latitudeTextView != null)
        {
            latitudeTextView.setText("");
            druloMeasurement.setLatitude(-999);
        }

        if (longitudeTextView != null)
        {
            longitudeTextView.setText("");
            druloMeasurement.setLongitude(-999);
        }

        if (altitudeTextView != null)
        {
            altitudeTextView.setText("");
            druloMeasurement.setAltitude(0);
        }

        if (gpsSensorTextView != null)
        {
            gpsSensorTextView.setText("");
            druloMeasurement.setGpsSensor("");
        }

        if (gpsTimeTextView != null)
        {
            gpsTimeTextView.setText("");
            druloMeasurement.setGpsTime(null);
        }

        // set to true, for saving these information
        datasetChaned = true;

        // save clean information and reload
        saveDuloMeasurementAndReload(false);
    }

    /**
     * Read user entries for store in the DruloMeasurement object
     */
    private void saveInfoParameterFromGui()
    {
        // Blank or whitespace-only entries are stored as null, never as empty strings, matching
        // what the clear action writes; setEditFieldText turns null back into an empty field.
        if (infoCustomerNameEditText != null)
        {
            String temp = infoCustomerNameEditText.getText().toString().trim();
            if (!temp.equals(""))
            {
                druloMeasurement.setInfoCustomerName(temp);
            }
            else
            {
                druloMeasurement.setInfoCustomerName(null);
            }
        }

        if (infoDateEditText != null)
        {
            String temp = infoDateEditText.getText().toString().trim();
            if (!temp.equals(""))
            {
                // convert date string in date
                long dateMillis = DateUtils.getInstance().parseDate(temp);
                // The text is parsed by the same DateUtils instance that formatted it in
                // setAddOnInfo and in the date picker, so the round trip depends on both using the
                // same date format.
                druloMeasurement.setInfoDate(new Date(dateMillis));
            }
            else
            {
                druloMeasurement.setInfoDate(null);
            }
        }

        if (infoMeasurementAreaEditText != null)
        {
            String temp = infoMeasurementAreaEditText.getText().toString().trim();
            if (!temp.equals(""))
            {
                druloMeasurement.setInfoMeasurementArea(temp);
            }
            else
            {
                druloMeasurement.setInfoMeasurementArea(null);
            }
        }

        if (infoJobNumberEditText != null)
        {
            String temp = infoJobNumberEditText.getText().toString().trim();
            if (!temp.equals(""))
            {
                druloMeasurement.setInfoJobNumber(temp);
            }
            else
            {
                druloMeasurement.setInfoJobNumber(null);
            }
        }

        if (infoMeasuringPointEditText != null)
        {
            String temp = infoMeasuringPointEditText.getText().toString().trim();
            if (!temp.equals(""))
            {
                druloMeasurement.setInfoMeasuringPoint(temp);
            }
            else
            {
                druloMeasurement.setInfoMeasuringPoint(null);
            }
        }

        if (infoPressureTestNumberEditText != null)
        {
            String temp = infoPressureTestNumberEditText.getText().toString().trim();
            if (!temp.equals(""))
            {
                druloMeasurement.setInfoPressureTestNumber(temp);
            }
            else
            {
                druloMeasurement.setInfoPressureTestNumber(null);
            }
        }

        if (infoPipeMaterialEditText != null)
        {
            String temp = infoPipeMaterialEditText.getText().toString().trim();
            if (!temp.equals(""))
            {
                druloMeasurement.setInfoPipeMaterial(temp);
            }
            else
            {
                druloMeasurement.setInfoPipeMaterial(null);
            }
        }

        if (infoNominalWidthEditText != null)
        {
            String temp = infoNominalWidthEditText.getText().toString().trim();
            if (!temp.equals(""))
            {
                druloMeasurement.setInfoNominalWidth(temp);
            }
            else
            {
                druloMeasurement.setInfoNominalWidth(null);
            }
        }

        if (infoMemoEditText != null)
        {
            String temp = infoMemoEditText.getText().toString().trim();
            if (!temp.equals(""))
            {
                druloMeasurement.setInfoMemo(temp);
            }
            else
            {
                druloMeasurement.setInfoMemo(null);
            }
        }

        // save clean information and reload
        saveDuloMeasurementAndReload(false);
    }

    /**
     * Set the values from measurement in the corresponding gui element in additional for the parameter
     */
    private void setAddOnParameter()
    {
        // Only ZKM and EKM recordings fill the parameter view; for any other type the previous
        // texts stay.
        if (druloMeasurement instanceof DruloMeasurementZKM)
        {
            // get the current locale
            Locale locale = Utility.getCurrentLocale(this);

            // get start and end time
            long start = ((DruloMeasurementZKM) druloMeasurement).getStartTime();
            long stop = ((DruloMeasurementZKM) druloMeasurement).getEndTime();

            // set to gui
            if (startTimeTextView != null)
            {
                startTimeTextView.setText(DateUtils.getInstance().formatDateTime(start));
            }
            if (endTimeTextView != null)
            {
                endTimeTextView.setText(DateUtils.getInstance().formatDateTime(stop));
            }
            if (durationTextView != null)
            {
                durationTextView.setText(DruloMeasurementValueFormater.formatMeasureDuration(this, start, stop));
            }
            if (intervalTimeTextView != null)
            {
                // The ZKM interval passes through getRealTimeInSecondsFrom2000 to become the Date
                // the interval formatter expects.
                Date date = Utility.getRealTimeInSecondsFrom2000(((DruloMeasurementZKM) druloMeasurement).getIntervalTime());
                // time as string
                String intervalTimeAsString = DruloMeasurementValueFormater.formatMeasurementIntervalTime(locale, date);
                intervalTimeTextView.setText(intervalTimeAsString);
            }

            if (valueCountTextView != null)
            {
                // get values
                String valueText = String.format(locale, "%d", druloMeasurement.getMeasuredValuesCount());
                valueCountTextView.setText(valueText);
            }

            if (batteryVoltageTextView != null)
            {
                // The battery value is divided by 1000 for volts: 3600 becomes "3.60 V", with the
                // locale's decimal separator.
                String batteryVoltageText = String.format(locale, "%.2f", druloMeasurement.getBatteryVoltage() / 1000f) + " " + Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_volt);
                batteryVoltageTextView.setText(batteryVoltageText);
            }

            if (minPressureTextView != null)
            {
                // Pressure texts use the unit chosen for the chart, so changing the scaling also
                // changes these values.
                String pressureText = DruloMeasurementValueFormater.formatPreassureValue(MeasurementChartActivity.this, locale, druloMeasurement.getPressureStart(), druloMeasurement.getChartScaleModePressure());
                minPressureTextView.setText(pressureText);
            }

            if (maxPressureTextView != null)
            {
                String pressureText = DruloMeasurementValueFormater.formatPreassureValue(MeasurementChartActivity.this, locale, druloMeasurement.getPressureEnd(), druloMeasurement.getChartScaleModePressure());
                maxPressureTextView.setText(pressureText);
            }

            if (diffPressureTextView != null)
            {
                String pressureText = DruloMeasurementValueFormater.formatPreassureValue(MeasurementChartActivity.this, locale, druloMeasurement.getPressureDelta(), druloMeasurement.getChartScaleModePressure());
                diffPressureTextView.setText(pressureText);
            }

            if (pressureLoggerTextView != null)
            {
                pressureLoggerTextView.setText(druloMeasurement.getDruloDeviceName());
            }
        }
        else if (druloMeasurement instanceof DruloMeasurementEKM)
        {
            // get the current locale
            Locale locale = Utility.getCurrentLocale(this);

            // get start and end time
            long start = ((DruloMeasurementEKM) druloMeasurement).getStartTime();
            long stop = ((DruloMeasurementEKM) druloMeasurement).getEndTime();

            // set to gui
            if (startTimeTextView != null)
            {
                startTimeTextView.setText(DateUtils.getInstance().formatDateTime(start));
            }
            if (endTimeTextView != null)
            {
                endTimeTextView.setText(DateUtils.getInstance().formatDateTime(stop));
            }
            if (durationTextView != null)
            {
                durationTextView.setText(DruloMeasurementValueFormater.formatMeasureDuration(this, start, stop));
            }
            // EKM recordings are plotted and zoomed with a fixed 100 ms step, which this label
            // matches.
            if (intervalTimeTextView != null)
            {
                // time as string - for EKM is always 100 milliseconds
                intervalTimeTextView.setText("1/10 s");
            }

            if (valueCountTextView != null)
            {
                String valueText = String.format(locale, "%d", druloMeasurement.getMeasuredValuesCount());
                valueCountTextView.setText(valueText);
            }

            if (batteryVoltageTextView != null)
            {
                String batteryVoltageText = String.format(locale, "%.2f", druloMeasurement.getBatteryVoltage() / 1000f) + " " + Utility.getStringValue(MeasurementChartActivity.this, R.string.unit_volt);
                batteryVoltageTextView.setText(batteryVoltageText);
            }

            if (minPressureTextView != null)
            {
                String pressureText = DruloMeasurementValueFormater.formatPreassureValue(MeasurementChartActivity.this, locale, druloMeasurement.getPressureStart(), druloMeasurement.getChartScaleModePressure());
                minPressureTextView.setText(pressureText);
            }

            if (maxPressureTextView != null)
            {
                String pressureText = DruloMeasurementValueFormater.formatPreassureValue(MeasurementChartActivity.this, locale, druloMeasurement.getPressureEnd(), druloMeasurement.getChartScaleModePressure());
                maxPressureTextView.setText(pressureText);
            }

            if (diffPressureTextView != null)
            {
                String pressureText = DruloMeasurementValueFormater.formatPreassureValue(MeasurementChartActivity.this, locale, druloMeasurement.getPressureDelta(), druloMeasurement.getChartScaleModePressure());
                diffPressureTextView.setText(pressureText);
            }

            if (pressureLoggerTextView != null)
            {
                pressureLoggerTextView.setText(druloMeasurement.getDruloDeviceName());
            }
        }
    }

    /**
     * Set the values from measurement in the corresponding gui element in additional for the information entries of the measurement data
     */
    private void setAddOnInfo()
    {
        // Setting the texts fires afterTextChanged for every field, so opening the info view marks
        // the data as changed, and the next tab switch, chart switch or back press saves the info
        // entries.
        setEditFieldText(infoCustomerNameEditText, druloMeasurement.getInfoCustomerName());

        Date infoDate = druloMeasurement.getInfoDate();
        if (infoDate != null)
        {
            String formattedDate = DateUtils.getInstance().formatDate(infoDate.getTime());
            infoDateEditText.setText(formattedDate);
        }
        else
        {
            infoDateEditText.setText("");
        }

        setEditFieldText(infoMeasurementAreaEditText, druloMeasurement.getInfoMeasurementArea());

        setEditFieldText(infoJobNumberEditText, druloMeasurement.getInfoJobNumber());

        setEditFieldText(infoMeasuringPointEditText, druloMeasurement.getInfoMeasuringPoint());

        setEditFieldText(infoPressureTestNumberEditText, druloMeasurement.getInfoPressureTestNumber());

        setEditFieldText(infoPipeMaterialEditText, druloMeasurement.getInfoPipeMaterial());

        setEditFieldText(infoNominalWidthEditText, druloMeasurement.getInfoNominalWidth());

        setEditFieldText(infoMemoEditText, druloMeasurement.getInfoMemo());
    }

    /**
     * Set the values from measurement in the corresponding gui element in additional for the gps positions entries of the measurement data
     */
    private void setAddOnPosition()
    {
        // Before the load has finished, druloMeasurement is null and the position view keeps its
        // texts.
        if (druloMeasurement != null) // we have the measurement data
        {
            // get the current locale
            Locale locale = Utility.getCurrentLocale(this);

            // latitude
            if (latitudeTextView != null)
            {
                String latitudeText = DruloMeasurementValueFormater.formatLatitude(this, druloMeasurement.getLatitude());
                latitudeTextView.setText(latitudeText);
            }

            // longitude
            if (longitudeTextView != null)
            {
                String longitudeText = DruloMeasurementValueFormater.formatLongitude(this, druloMeasurement.getLongitude());
                longitudeTextView.setText(longitudeText);
            }

            // altitude
            if (altitudeTextView != null)
            {
                String altitudeText = DruloMeasurementValueFormater.formatAltitude(this, locale, druloMeasurement.getAltitude());
                altitudeTextView.setText(altitudeText);
            }

            // set sensor values
            if (gpsSensorTextView != null)
            {
                gpsSensorTextView.setText(druloMeasurement.getGpsSensor());
            }

            // set date of sensor
            if (gpsTimeTextView != null)
            {
                Date gpsRecordDate = druloMeasurement.getGpsTime();
                String gpsTimeAsString;
                if (gpsRecordDate != null)
                {
                    gpsTimeAsString = DateUtils.getInstance().formatDateTime(gpsRecordDate.getTime());
                    gpsTimeTextView.setText(gpsTimeAsString);
                }
                else
                {
                    gpsTimeTextView.setText("");
                }
            }
        }
    }

    /**
     * Tolerant setting of the text view text for an edit text view
     *
     * @param editText -- The target edit text view
     * @param entry    -- The target text string
     */
    private void setEditFieldText(EditText editText, String entry)
    {
        // A null entry becomes an empty field, and a missing view is skipped.
        if (editText != null)
        {
            if (entry != null)
            {
                editText.setText(entry);
            }
            else
            {
                editText.setText("");
            }
        }
    }

    /**
     * Load the DruloMeasurement Object from sqlite database.
     * The DruloMeasurement will be stored in a member for use.
     *
     * @param druloMeasurementDatabaseID -- The database ID value of the measurement data series
     */
    private void loadDruloMeasurement(final String druloMeasurementDatabaseID)
    {
        // print process dialog
        String showMessage = Utility.getStringValue(this, R.string.pc_dialog_message_still_loading);
        // The load shows a progress dialog and runs in the background. Every branch of
        // onPostExecute closes that dialog again.
        startProcessDialog(showMessage);

        // load the measurement in background
        new AsyncTask<Void, Void, Object>()
        {
            @Override
            protected Object doInBackground(Void... voids)
            {
                try
                {
                    // get data
                    return DbTransactionManager.getInstance().loadDruloMeasurement(getContentResolver(), druloMeasurementDatabaseID);
                }
                catch (Exception e)
                {
                    // Exceptions are returned rather than thrown, so onPostExecute can show them
                    // on the main thread.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object object)
            {
                // A load failure finishes the activity once the error dialog is confirmed, since
                // there is nothing to show.
                if (object instanceof Exception)
                {
                    // cancel process dialog
                    stopProcessDialog();

                    // print information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) object, MeasurementChartActivity.this);
                    Utility.showDetailDialog(new OnDialogActionEventListener()
                    {
                        @Override
                        public void onDialogAction(int returnCode)
                        {
                            // close the activity, because they is not visible data
                            finish();
                        }
                    }, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), MeasurementChartActivity.this, R.string.button_detailes);
                }
                else
                {
                    try
                    {
                        // Any result other than a measurement, such as null, only closes the
                        // progress dialog and leaves the screen without a chart.
                        if (object instanceof DruloMeasurement)
                        {
                            druloMeasurement = (DruloMeasurement) object;

                            // set headline title
                            if (headline != null)
                            {
                                headline.setText(druloMeasurement.getMeasurementName());
                            }

                            // must be check if this an temperature measurement
                            if (druloMeasurement instanceof DruloMeasurementZKM)
                            {
                                // ZKM recordings with saved temperature pick the chart from the
                                // two curve switches: both curves use the two-axis chart, a single
                                // curve uses the single-line chart, and neither empties the chart
                                // area.
                                if (((DruloMeasurementZKM) druloMeasurement).isTemperatureSaved())
                                {
                                    if (druloMeasurement.isShowTemperatureCurve() && druloMeasurement.isShowPressureCurve())
                                    {
                                        // show temperature and pressure
                                        // creating and initialization the chart view
                                        // temperature data is available
                                        int[] temperatureValues = ((DruloMeasurementZKM) druloMeasurement).getTemperatureValues();

                                        // creating and initialization the chart view
                                        int [] sourceValues = ((DruloMeasurementZKM) druloMeasurement).getMeasurementVaues();
                                        // initialization the chart
                                        initializationChart(true, sourceValues.length);

                                        // fill values to chart
                                        initializationSeries(
                                                druloMeasurement.getChartScaleModePressure(),
                                                druloMeasurement.getChartScaleModeTemperature(),
                                                sourceValues,
                                                temperatureValues,
                                                ((DruloMeasurementZKM) druloMeasurement).getStartTime(),
                                                ((DruloMeasurementZKM) druloMeasurement).getIntervalTime());
                                    }
                                    else if (druloMeasurement.isShowPressureCurve() && !druloMeasurement.isShowTemperatureCurve())
                                    {
                                        // show only pressure
                                        // creating and initialization the chart view
                                        int [] sourceValues = ((DruloMeasurementZKM) druloMeasurement).getMeasurementVaues();

                                        // Pressure only: the single-line chart with the pressure
                                        // scale mode and a ZKM interval in seconds.
                                        initializationChart(false, sourceValues.length);

                                        initializationSeries(
                                                druloMeasurement.getChartScaleModePressure(),
                                                sourceValues,
                                                ((DruloMeasurementZKM) druloMeasurement).getStartTime(),
                                                ((DruloMeasurementZKM) druloMeasurement).getIntervalTime(),
                                                false);
                                    }
                                    else if (!druloMeasurement.isShowPressureCurve() && druloMeasurement.isShowTemperatureCurve())
                                    {
                                        // show only temperature
                                        int[] temperatureValues = ((DruloMeasurementZKM) druloMeasurement).getTemperatureValues();

                                        // creating and initialization the chart view
                                        initializationChart(false, temperatureValues.length);

                                        // fill values to chart
                                        initializationSeries(
                                                druloMeasurement.getChartScaleModeTemperature(),
                                                temperatureValues,
                                                ((DruloMeasurementZKM) druloMeasurement).getStartTime(),
                                                ((DruloMeasurementZKM) druloMeasurement).getIntervalTime(),
                                                false);

                                        // change line color of measurement series
                                        if (chart.getSeries(1) != null)
                                        {
                                            // The single-line chart draws in blue; a
                                            // temperature-only chart is recolored to the
                                            // temperature red of the two-axis chart.
                                            chart.getSeries(1).getBrush().setColor(holoRedLightSteemaColor);
                                        }
                                    }
                                    else
                                    {
                                        // clean up chart place holder
                                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lin_layout_activity_view_chart_chart_place_holder);
                                        // No curve selected: the previous chart is removed and no
                                        // new one is built.
                                        if (linearLayout != null)
                                        {
                                            if (linearLayout.getChildCount() > 0)
                                            {
                                                linearLayout.removeAllViews();
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // A ZKM recording without saved temperature always shows the
                                    // pressure line alone.
                                    int [] sourceValues = ((DruloMeasurementZKM) druloMeasurement).getMeasurementVaues();
                                    initializationChart(false, sourceValues.length);
                                    // fill values to chart
                                    initializationSeries(
                                            druloMeasurement.getChartScaleModePressure(),
                                            sourceValues,
                                            ((DruloMeasurementZKM) druloMeasurement).getStartTime(),
                                            ((DruloMeasurementZKM) druloMeasurement).getIntervalTime(),
                                            false);

                                }
                            }

                            // ekm series has only a pressure recording
                            else if (druloMeasurement instanceof DruloMeasurementEKM)
                            {
                                // creating and initialization the chart view
                                int [] sourceValues = ((DruloMeasurementEKM) druloMeasurement).getMeasurementVaues();

                                // initialization the chart
                                initializationChart(false, sourceValues.length);

                                // fill measurementValues
                                initializationSeries(
                                        druloMeasurement.getChartScaleModePressure(),
                                        sourceValues,
                                        ((DruloMeasurementEKM) druloMeasurement).getStartTime(),
                                        100,
                                        true);
                            }
                        }
                    }
                    finally
                    {
                        // The progress dialog is closed even if building the chart throws.
                        stopProcessDialog();
                    }
                }
            }
        }.execute();
    }

    /**
     * Save the measurement data to storage
     *
     * @param reloadMeasurement     -- Clears the internal memory value and prompts resending from the database on a succesful save operation
     */
    private void saveDuloMeasurementAndReload(final boolean reloadMeasurement)
    {
        // print process dialog
        String showMessage = Utility.getStringValue(MeasurementChartActivity.this, R.string.pc_dialog_message_still_saving);
        // The whole measurement is saved from the field on a background thread.
        startProcessDialog(showMessage);

        new AsyncTask<Void, Void, Object>()
        {
            @Override
            protected Object doInBackground(Void... voids)
            {
                try
                {
                    // save the measurement
                    return DbTransactionManager.getInstance().saveDruloMeasurement(getContentResolver(), druloMeasurement);
                }
                catch (Exception e)
                {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object object)
            {
                // print process dialog
                stopProcessDialog();

                // print error message
                if (object instanceof Exception)
                {
                    // print information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) object, MeasurementChartActivity.this);
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), MeasurementChartActivity.this, R.string.button_detailes);
                }
                else if (object instanceof Boolean)
                {
                    // Only a true result clears the changed flag. A false result shows no message
                    // and leaves the flag set, so the next navigation tries to save again.
                    if ((boolean) object)
                    {
                        // set the state
                        datasetChaned = false;

                        // rest the measurement object
                        if (reloadMeasurement)
                        {
                            // Reloading reads the saved state back by ID and rebuilds the chart,
                            // which unit and curve changes need.
                            loadDruloMeasurement(druloMeasurement.getMeasurementDatabaseID());
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Send the measurement data via email.
     * The chart image is saved for the export and passed to the email activity.
     *
     * @param useZoom                       -- is the zoom for the chart active
     */
    private void sendEMail(final boolean useZoom)
    {
        // print process dialog
        String showMessage = Utility.getStringValue(MeasurementChartActivity.this, R.string.pc_dialog_message_still_loading);
        // getExportImagefromChart enlarges the chart fonts on the main thread before the
        // background work starts. onPostExecute restores them, also after a failed export.
        startProcessDialog(showMessage);

        // create message intent
        final Intent emailIntent = new Intent(MeasurementChartActivity.this, SendEmailActivity.class);

        // get export format
        final ImageExport imageExport = getExportImagefromChart();

        new AsyncTask<Void, Void, Object>()
        {
            @Override
            protected Object doInBackground(Void... voids)
            {
                try
                {
                    // short pause after changing the chart fonts
                    Thread.sleep(1000);

                    // create the chart image
                    Image image = imageExport.image(2480, 1748);

                    // save the image for the export
                    Uri imageURI = ExportFormatCreator.saveImageForExport(MeasurementChartActivity.this, image);

                    // get count from preferences
                    int maxAlowableExcelDataCount = Utility.getMaxValuesForExcelGenerating(PreferenceManager.getInstance().getTotalDeviceMemory());

                    // check the value count for the excel export
                    boolean excelExportEnabled = true;
                    // Excel is disabled in the email activity when the exported range has more
                    // values than the memory-based limit. With zoom the zoomed value count
                    // decides, otherwise the count of the whole recording.
                    if (useZoom)
                    {
                        // check total count for permission
                        if (measurementChartZoomInfo.getValueCount() > maxAlowableExcelDataCount)
                        {
                            excelExportEnabled = false;
                        }

                        // bring captured zoom info in the email activity for later get
                        emailIntent.putExtra("INTENT_ADDON_ZOOM_INFO", measurementChartZoomInfo);
                    }
                    else // check total count for permission
                    {
                        if (druloMeasurement.getMeasuredValuesCount() > maxAlowableExcelDataCount)
                        {
                            excelExportEnabled = false;
                        }
                    }

                    // bring measurement object to the email
                    emailIntent.putExtra("INTENT_ADDON_LOGGER_MEASUREMENT_ID", druloMeasurement.getMeasurementDatabaseID());

                    // to enable disable for create excel
                    emailIntent.putExtra("INTENT_ADDON_ENABLE_EXCEL_EXPORT", excelExportEnabled);

                    // if exist measurement object, so show his name in subject
                    if (druloMeasurement != null)
                    {
                        // Example: device "L1" and measurement "Test" give the subject "L1 /
                        // Test".
                        String subjetText = druloMeasurement.getDruloDeviceName() + " / " + druloMeasurement.getMeasurementName();
                        emailIntent.putExtra("INTENT_ADDON_EMAIL_SUBJECT", subjetText);
                    }

                    // bring only the pdf uri to the email
                    emailIntent.putExtra("INTENT_ADDON_URI_PDF_IMAGE", imageURI);
                    // A null result tells onPostExecute to start the email activity with the
                    // extras filled in here.
                    return null;
                }
                catch (Exception e)
                {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object object)
            {
                // reset the chart fonts
                try
                {
                    // These are the sizes saved by getExportImagefromChart. A failure while
                    // restoring is ignored, so the progress dialog is still closed.
                    chart.getAxes().getLeft().getGrid().setDrawEvery(1);
                    chart.getAxes().getLeft().getLabels().getFont().setSize(oldAxesLabelSize);
                    chart.getAxes().getBottom().getLabels().getFont().setSize(oldAxesLabelSize);
                    chart.getHeader().getFont().setSize(oldHeadlineSize);
                    chart.getSubHeader().getFont().setSize(oldHeadlineSize);
                    chart.getAxes().getRight().getLabels().getFont().setSize(oldAxesLabelSize);
                    chart.doInvalidate();
                }
                catch (Exception e)
                {
                    // we can do nothing
                }

                // close process dialog
                stopProcessDialog();

                // print error massage
                if (object instanceof Exception)
                {
                    // print information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) object, MeasurementChartActivity.this);
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), MeasurementChartActivity.this, R.string.button_detailes);
                }
                else
                {
                    // start send for email
                    startActivity(emailIntent);
                }
            }
        }.execute();
    }

    /**
     * Storage of logger data on external storage.
     * From API level 21 the target directory is selected with the storage access framework, otherwise with the file dialog.
     *
     * @param createExcelFileFlag -- create an excel file
     * @param createPdfFileFlag   -- create a pdf file
     */
    private void saveDataToExternalStorage(boolean createExcelFileFlag, boolean createPdfFileFlag)
    {
        // we print a process dialog by create a excel data
        if (createExcelFileFlag || createPdfFileFlag)
        {
            try
            {
                // From API 21 the user picks a directory through the storage access framework. The
                // two flags are not stored anywhere else, so the request code is what carries them
                // to onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    int requestCode;
                    if (createExcelFileFlag && createPdfFileFlag)
                    {
                        requestCode = REQUEST_CODE_STORAGE_ACCESS_EXCEL_AND_PDF;
                    }
                    else if (createExcelFileFlag)
                    {
                        requestCode = REQUEST_CODE_STORAGE_ACCESS_EXCEL;
                    }
                    else
                    {
                        requestCode = REQUEST_CODE_STORAGE_ACCESS_PDF;
                    }

                    // open the storage access container
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    startActivityForResult(intent, requestCode);

                }
                else
                {
                    // get the public storage for store the files
                    File externalStoragePath = Environment.getExternalStorageDirectory();

                    // open a dialog for select the target for store the excel file
                    final FileDialog fileDialog = new FileDialog(MeasurementChartActivity.this, externalStoragePath);
                    // Before API 21, a file dialog rooted at the public external storage directory
                    // lets the user pick a folder, and the files are written straight into it.
                    fileDialog.setSelectDirectoryOption(true);
                    // set dialog text
                    fileDialog.setMessageSelectDir(Utility.getStringValue(MeasurementChartActivity.this, R.string.button_use_folder));

                    // after an directory selection with SELECT, the event will catch
                    fileDialog.addDirectoryListener(new FileDialog.DirectorySelectedListener()
                    {
                        @Override
                        public void directorySelected(File directory)
                        {
                            // call the implementation
                            prepareDataAndSaveToExternalStorageOldAPI(directory, createExcelFileFlag, createPdfFileFlag);
                        }
                    });

                    // finally show this open-dialog
                    fileDialog.showDialog();
                }

            }
            catch (Exception e)
            {
                // print information
                DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage(e, MeasurementChartActivity.this);
                Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), MeasurementChartActivity.this, R.string.button_detailes);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        // the result data contains the URI of the selected directory
        if (resultCode == RESULT_OK)
        {
            // Only a confirmed pick is handled. A cancelled picker, or a request code not listed
            // here, writes nothing. The Excel and PDF flags are recovered from the request code.
            switch (requestCode)
            {
                case REQUEST_CODE_STORAGE_ACCESS_NONE:
                    prepareDataAndSaveToExternalStorage(resultData.getData(), false, false);
                    break;
                case REQUEST_CODE_STORAGE_ACCESS_EXCEL:
                    prepareDataAndSaveToExternalStorage(resultData.getData(), true, false);
                    break;
                case REQUEST_CODE_STORAGE_ACCESS_PDF:
                    prepareDataAndSaveToExternalStorage(resultData.getData(), false, true);
                    break;
                case REQUEST_CODE_STORAGE_ACCESS_EXCEL_AND_PDF:
                    prepareDataAndSaveToExternalStorage(resultData.getData(), true, true);
                    break;
            }
        }
    }

    /**
     * First step:
     * Load the measurement data for export into firmes format.
     * Second step:
     * Save the file into specified directory to External_Storage.
     *
     * @param saveDirectory             -- The path to External Storage
     * @param createExcelFileFlag       -- Are an excel format creation
     * @param createPdfFileFlag         -- Are an pdf format creation
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void prepareDataAndSaveToExternalStorageOldAPI(final File saveDirectory, final boolean createExcelFileFlag, final boolean createPdfFileFlag)
    {
        // print process dialog
        String showMessage = Utility.getStringValue(MeasurementChartActivity.this, R.string.pc_dialog_message_still_saving);
        // The export reloads the measurement from the database by ID in the background, so the
        // files reflect the stored state. The local variable inside doInBackground shadows the
        // field. measurementChartZoomInfo is passed to the creators as it is at that moment.
        startProcessDialog(showMessage);

        // get image export format
        final ImageExport imageExport = getExportImagefromChart();

        // load the measurement from the local database
        final Locale locale = Utility.getCurrentLocale(MeasurementChartActivity.this);
        final String databaseID = druloMeasurement.getMeasurementDatabaseID();
        new AsyncTask<Void, Void, Object>()
        {
            @Override
            protected Object doInBackground(Void... voids)
            {
                // the loaded measurement
                DruloMeasurement druloMeasurement;

                // the export file
                File expotrFile;

                byte[] excelData;

                // holding the created documents
                ArrayList<Uri> documentURIs = new ArrayList<Uri>(2);

                // exception store
                Exception exception = null;

                // error Message
                String errorMessage = null;

                try
                {
                    // exists the parameter
                    if (saveDirectory == null)
                    {
                        throw new FileNotFoundException(Utility.getStringValue(MeasurementChartActivity.this, R.string.message_write_to_folder_exception));
                    }

                    // load measurement data from database
                    druloMeasurement = DbTransactionManager.getInstance().loadDruloMeasurement(getContentResolver(), databaseID);

                    // check the loaded measurement object
                    if (druloMeasurement == null)
                    {
                        throw new DataFormatException(Utility.getStringValue(MeasurementChartActivity.this, R.string.pc_dialog_message_not_network_loaded));
                    }

                    // create the file name
                    String fileName = (druloMeasurement.getDruloDeviceName() + "_" + druloMeasurement.getMeasurementName()).replaceAll("[\\/:~!@#$%^&*?\"<>| ]", "_");

                    // create Excel if param is set
                    if (createExcelFileFlag)
                    {
                        // The file name built above joins device name and measurement name and
                        // replaces / : ~ ! @ # $ % ^ & * ? " < > | and spaces with underscores:
                        // "Logger 1" and "Test:A" give "Logger_1_Test_A". Excel and PDF each have
                        // their own try, so a failure in one still lets the other be written; the
                        // messages are collected for the case that nothing is written at all.
                        try
                        {
                            // create excel
                            if (druloMeasurement instanceof DruloMeasurementZKM)
                            {
                                excelData = ExportFormatCreator.getExcelFileFromDruloMeasurement(
                                        MeasurementChartActivity.this,
                                        locale,
                                        (DruloMeasurementZKM) druloMeasurement,
                                        measurementChartZoomInfo);
                            }
                            else if (druloMeasurement instanceof DruloMeasurementEKM)
                            {
                                excelData = ExportFormatCreator.getExcelFileFromDruloMeasurement(
                                        MeasurementChartActivity.this,
                                        locale,
                                        (DruloMeasurementEKM) druloMeasurement,
                                        measurementChartZoomInfo);
                            }
                            else
                            {
                                excelData = null;
                            }

                            // A measurement type without an Excel creator writes no file and adds
                            // no error message.
                            if (excelData != null)
                            {
                                // write excel into the public storage
                                expotrFile = new File(saveDirectory.getPath(), fileName + ".xlsx");

                                // save the file for the external storage
                                FileOutputStream fos = new FileOutputStream(expotrFile, false);
                                try
                                {
                                    // write the complete buffer
                                    fos.write(excelData);
                                    // after complete write socket and all release
                                    fos.flush();
                                }
                                finally
                                {
                                    // all done now close
                                    fos.close();
                                }

                                // create the document
                                Uri documentUri = FileProvider.getUriForFile(MeasurementChartActivity.this, getApplicationContext().getPackageName() + ".provider", expotrFile);
                                // The authority must equal the application's FileProvider
                                // authority, packageName + ".provider"; otherwise getUriForFile
                                // throws and the Excel export counts as failed even though the
                                // file was already written.
                                documentURIs.add(documentUri);
                            }

                        }
                        catch (Exception e)
                        {
                            errorMessage = "\n" + Utility.getStringValue(MeasurementChartActivity.this, R.string.lable_excel) + " " + e.getMessage();
                        }
                        catch (Throwable e)
                        {
                            // Errors such as OutOfMemoryError are caught as well, and a garbage
                            // collection is requested before the PDF step runs.
                            errorMessage = "\n" + Utility.getStringValue(MeasurementChartActivity.this, R.string.lable_excel) + " " + e.getMessage();
                            System.gc();
                        }
                    }

                    // create PDF if param is set
                    if (createPdfFileFlag)
                    {
                        try
                        {
                            // create the chart image for the pdf
                            Image image = imageExport.image(2480, 1748);

                            // write file
                            expotrFile = new File(saveDirectory.getPath(), fileName + ".pdf");

                            // The PDF counts only when its creator reports success.
                            boolean pdfCreated = false;
                            if (druloMeasurement instanceof DruloMeasurementZKM)
                            {
                                pdfCreated = ExportFormatCreator.getPdfFromDruloMeasurement(
                                        MeasurementChartActivity.this,
                                        locale,
                                        expotrFile,
                                        (DruloMeasurementZKM) druloMeasurement,
                                        image,
                                        measurementChartZoomInfo);
                            }
                            else if (druloMeasurement instanceof DruloMeasurementEKM)
                            {
                                pdfCreated = ExportFormatCreator.getPdfFromDruloMeasurement(
                                        MeasurementChartActivity.this,
                                        locale,
                                        expotrFile,
                                        (DruloMeasurementEKM) druloMeasurement,
                                        image,
                                        measurementChartZoomInfo);
                            }

                            // check if pdf is really created
                            if (pdfCreated)
                            {
                                // create the document
                                Uri documentUri = FileProvider.getUriForFile(MeasurementChartActivity.this, getApplicationContext().getPackageName() + ".provider", expotrFile);
                                // The same authority rule applies to the PDF: if getUriForFile
                                // throws, the PDF counts as failed although the file exists.
                                documentURIs.add(documentUri);
                            }
                        }
                        catch (Exception e)
                        {
                            errorMessage = (errorMessage != null ? errorMessage : "") + "\n" + Utility.getStringValue(MeasurementChartActivity.this, R.string.lable_pdf) + " " + e.getMessage();
                        }
                        catch (Throwable e)
                        {
                            errorMessage = (errorMessage != null ? errorMessage : "") + "\n" + Utility.getStringValue(MeasurementChartActivity.this, R.string.lable_pdf) + " " + e.getMessage();
                            // Throwables such as OutOfMemoryError are caught too, and a collection
                            // is requested after the failed PDF.
                            System.gc();
                        }
                    }

                    // check that at least one document was created
                    if (documentURIs.size() <= 0)
                    {
                        // Failure is reported only when no file at all was written. If one format
                        // succeeded, the other format's error message is dropped and the success
                        // dialog is shown.
                        if (errorMessage != null)
                        {
                            // show error message
                            throw new FileNotFoundException(Utility.getStringValue(MeasurementChartActivity.this, R.string.message_create_folder_exception) + "\n" + errorMessage);
                        }
                        else
                        {
                            // show standard error message
                            throw new FileNotFoundException(Utility.getStringValue(MeasurementChartActivity.this, R.string.message_create_folder_exception));
                        }
                    }
                }
                catch (Exception e)
                {
                    // store exception
                    exception = e;
                }

                // return the result
                return exception;
            }

            @Override
            protected void onPostExecute(Object object)
            {
                // reset the changes
                try
                {
                    // These are the sizes saved by getExportImagefromChart. Errors while restoring
                    // are ignored so the progress dialog always closes.
                    chart.getAxes().getLeft().getGrid().setDrawEvery(1);
                    chart.getAxes().getLeft().getLabels().getFont().setSize(oldAxesLabelSize);
                    chart.getAxes().getBottom().getLabels().getFont().setSize(oldAxesLabelSize);
                    chart.getHeader().getFont().setSize(oldHeadlineSize);
                    chart.getSubHeader().getFont().setSize(oldHeadlineSize);
                    chart.getAxes().getRight().getLabels().getFont().setSize(oldAxesLabelSize);
                    chart.doInvalidate();
                }
                catch (Exception e)
                {
                    // we can do nothing
                }

                // close process dialog
                stopProcessDialog();

                // we have error
                if (object instanceof Exception)
                {
                    // print information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) object, MeasurementChartActivity.this);
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), MeasurementChartActivity.this, R.string.button_detailes);
                }
                else
                {
                    // print that save was successufl
                    Utility.showOKDialog(null, Utility.getStringValue(MeasurementChartActivity.this, R.string.data_would_saved), MeasurementChartActivity.this);
                }
            }
        }.execute();
    }

    /**
     * First step:
     * Load the measurement data for export into firmes format.
     * Second step:
     * Save the file into specified directory to External_Storage.
     *
     * @param treeUri -- For API level 21+ the DocumentFile treeUri is used
     * @param createExcelFileFlag -- Are an excel format creation
     * @param createPdfFileFlag -- Are an pdf format creation
     */
    private void prepareDataAndSaveToExternalStorage(final Uri treeUri, final boolean createExcelFileFlag, final boolean createPdfFileFlag)
    {
        // print process dialog
        String showMessage = Utility.getStringValue(MeasurementChartActivity.this, R.string.pc_dialog_message_still_saving);
        // The export reloads the measurement from the database by ID in the background, so the
        // files reflect the stored state rather than unsaved edits. The local variable inside
        // doInBackground shadows the field, while the zoom info is the field's current value.
        startProcessDialog(showMessage);

        // get image export format
        final ImageExport imageExport = getExportImagefromChart();

        // load the measurement from the local database
        final Locale locale = Utility.getCurrentLocale(MeasurementChartActivity.this);
        final String databaseID = druloMeasurement.getMeasurementDatabaseID();
        new AsyncTask<Void, Void, Object>()
        {
            @Override
            protected Object doInBackground(Void... voids)
            {
                // the loaded measurement
                DruloMeasurement druloMeasurement;

                // the export file
                DocumentFile expotrFile;

                byte[] excelData;

                // holding the created documents
                ArrayList<Uri> documentURIs = new ArrayList<Uri>(2);

                // exception store
                Exception exception = null;

                // error Message
                String errorMessage = null;

                try
                {
                    // exists the parameter
                    if (treeUri == null)
                    {
                        throw new FileNotFoundException(Utility.getStringValue(MeasurementChartActivity.this, R.string.message_write_to_folder_exception));
                    }

                    // load measurement data from database
                    druloMeasurement = DbTransactionManager.getInstance().loadDruloMeasurement(getContentResolver(), databaseID);

                    // check the loaded measurement object
                    if (druloMeasurement == null)
                    {
                        throw new DataFormatException(Utility.getStringValue(MeasurementChartActivity.this, R.string.pc_dialog_message_not_network_loaded));
                    }

                    // short pause before writing
                    Thread.sleep(1500);

                    // create the file name
                    String fileName = (druloMeasurement.getDruloDeviceName() + "_" + druloMeasurement.getMeasurementName()).replaceAll("[\\/:~!@#$%^&*?\"<>| ]", "_");

                    // Grant permission for the entries of the target directory.
                    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // create Excel if param is set
                    if (createExcelFileFlag)
                    {
                        // The file name built above replaces / : ~ ! @ # $ % ^ & * ? " < > | and
                        // spaces with underscores: "Logger 1" and "Test:A" give "Logger_1_Test_A".
                        // The persistable grant taken above is released in onPostExecute, so
                        // access to the chosen tree lasts only for this export. Excel and PDF have
                        // separate tries, so one format can fail while the other is still written.
                        try
                        {
                            // create excel
                            if (druloMeasurement instanceof DruloMeasurementZKM)
                            {
                                excelData = ExportFormatCreator.getExcelFileFromDruloMeasurement(
                                        MeasurementChartActivity.this,
                                        locale,
                                        (DruloMeasurementZKM) druloMeasurement,
                                        measurementChartZoomInfo);
                            }
                            else if (druloMeasurement instanceof DruloMeasurementEKM)
                            {
                                excelData = ExportFormatCreator.getExcelFileFromDruloMeasurement(
                                        MeasurementChartActivity.this,
                                        locale,
                                        (DruloMeasurementEKM) druloMeasurement,
                                        measurementChartZoomInfo);
                            }
                            else
                            {
                                excelData = null;
                            }

                            if (excelData != null)
                            {
                                // A fresh DocumentFile is made from the tree for each file. If
                                // createFile returns null, the resulting NullPointerException is
                                // caught below and reported as the Excel error.
                                DocumentFile expotrFileForExcel = DocumentFile.fromTreeUri(MeasurementChartActivity.this, treeUri);
                                expotrFile =  expotrFileForExcel.createFile("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", fileName + ".xlsx");

                                // create a stream
                                OutputStream stream = getContentResolver().openOutputStream(expotrFile.getUri());

                                // put byte data into the stream and write the stream to the storage
                                try
                                {
                                    stream.write(excelData);
                                    stream.flush();
                                }
                                finally
                                {
                                    stream.close();
                                }

                                // add the excel document to the list
                                documentURIs.add(expotrFile.getUri());
                            }

                        }
                        catch (Exception e)
                        {
                            errorMessage = "\n" + Utility.getStringValue(MeasurementChartActivity.this, R.string.lable_excel) + " " + e.getMessage();
                        }
                        catch (Throwable e)
                        {
                            errorMessage = "\n" + Utility.getStringValue(MeasurementChartActivity.this, R.string.lable_excel) + " " + e.getMessage();
                            System.gc();
                        }
                    }

                    // create PDF if param is set
                    if (createPdfFileFlag)
                    {
                        // pause after creating the excel file
                        if (createExcelFileFlag)
                        {
                            Thread.sleep(8000);
                        }

                        try
                        {
                            // As with Excel, a null from createFile ends in the catch below and is
                            // reported as the PDF error. The creator writes the PDF into the
                            // stream opened on the new document.
                            DocumentFile expotrFileForPdf = DocumentFile.fromTreeUri(MeasurementChartActivity.this, treeUri);
                            expotrFile =  expotrFileForPdf.createFile("application/pdf", fileName + ".pdf");

                            // create a stream
                            OutputStream stream = getContentResolver().openOutputStream(expotrFile.getUri());

                            // create the chart image for the pdf
                            Image image = imageExport.image(2480, 1748);

                            // The PDF counts only when the creator reports success.
                            boolean pdfCreated = false;
                            if (druloMeasurement instanceof DruloMeasurementZKM)
                            {
                                pdfCreated = ExportFormatCreator.getPdfFromDruloMeasurement(
                                        MeasurementChartActivity.this,
                                        locale,
                                        stream,
                                        (DruloMeasurementZKM) druloMeasurement,
                                        image,
                                        measurementChartZoomInfo);
                            }
                            else if (druloMeasurement instanceof DruloMeasurementEKM)
                            {
                                pdfCreated = ExportFormatCreator.getPdfFromDruloMeasurement(
                                        MeasurementChartActivity.this,
                                        locale,
                                        stream,
                                        (DruloMeasurementEKM) druloMeasurement,
                                        image,
                                        measurementChartZoomInfo);
                            }

                            // check if pdf is really created
                            if (pdfCreated)
                            {
                                // add created document to the list
                                documentURIs.add(expotrFile.getUri());
                            }
                        }
                        catch (Exception e)
                        {
                            errorMessage = (errorMessage != null ? errorMessage : "") + "\n" + Utility.getStringValue(MeasurementChartActivity.this, R.string.lable_pdf) + " " + e.getMessage();
                        }
                        catch (Throwable e)
                        {
                            errorMessage = (errorMessage != null ? errorMessage : "") + "\n" + Utility.getStringValue(MeasurementChartActivity.this, R.string.lable_pdf) + " " + e.getMessage();
                            System.gc();
                        }
                    }

                    // check that at least one document was created
                    if (documentURIs.size() <= 0)
                    {
                        if (errorMessage != null)
                        {
                            // show error message
                            throw new FileNotFoundException(Utility.getStringValue(MeasurementChartActivity.this, R.string.message_create_folder_exception) + "\n" + errorMessage);
                        }
                        else
                        {
                            // show standard error message
                            throw new FileNotFoundException(Utility.getStringValue(MeasurementChartActivity.this, R.string.message_create_folder_exception));
                        }
                    }
                }
                catch (Exception e)
                {
                    // store exception
                    exception = e;
                }

                // return the result
                return exception;
            }

            @Override
            protected void onPostExecute(Object object)
            {
                // reset the changes
                try
                {
                    // These are the sizes saved by getExportImagefromChart. Errors while restoring
                    // are ignored so the dialog is closed and the grant is released.
                    chart.getAxes().getLeft().getGrid().setDrawEvery(1);
                    chart.getAxes().getLeft().getLabels().getFont().setSize(oldAxesLabelSize);
                    chart.getAxes().getBottom().getLabels().getFont().setSize(oldAxesLabelSize);
                    chart.getHeader().getFont().setSize(oldHeadlineSize);
                    chart.getSubHeader().getFont().setSize(oldHeadlineSize);
                    chart.getAxes().getRight().getLabels().getFont().setSize(oldAxesLabelSize);
                    chart.doInvalidate();
                }
                catch (Exception e)
                {
                    // we can do nothing
                }

                // close process dialog
                stopProcessDialog();

                // reset permissions for the entries of the target directory.
                getContentResolver().releasePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // we have error
                if (object instanceof Exception)
                {
                    // print information
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) object, MeasurementChartActivity.this);
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), MeasurementChartActivity.this, R.string.button_detailes);
                }
                else
                {
                    // print that save was successufl
                    Utility.showOKDialog(null, Utility.getStringValue(MeasurementChartActivity.this, R.string.data_would_saved), MeasurementChartActivity.this);
                }
            }
        }.execute();
    }

    /**
     * Computes the zoom range of the chart with its start and end time and the
     * minimum and maximum pressure value, needed for the export of the clipping.
     *
     * @param useZoom - is the zoom for the chart active
     */
    private void computeValuesForZoom(final boolean useZoom)
    {
        // The background computation runs only for a zoom on a chart that has series. An unzoom
        // merely clears the active flag and keeps the last values in the object.
        if (chart.getSeriesCount() > 0 && useZoom)
        {
            // print process dialog
            String showMessage = Utility.getStringValue(this, R.string.pc_dialog_message_still_loading);
            startProcessDialog(showMessage);

            final Series series = chart.getSeries(0);

            // compute the zoom values in background
            new AsyncTask<Void, Void, Object>()
            {
                @Override
                protected Object doInBackground(Void... params)
                {
                    try
                    {
                        int minIntegerValue = 0;
                        int maxIntegerValue = 0;
                        int minValueIndex = 0;
                        int maxValueIndex = 0;

                        // getting firstVisible and lastVisible point after zoom
                        int firstVisible = series.getFirstVisible();
                        // no visible point gives -1, then 0 is used
                        if (firstVisible == -1)
                        {
                            // The visible indexes come from series 0, the raw points, and are used
                            // directly as indexes into the measurement array. A value of -1,
                            // meaning no visible point, is treated as index 0.
                            firstVisible = 0;
                        }
                        int lastVisible = series.getLastVisible();
                        // no visible point gives -1, then 0 is used
                        if (lastVisible == -1)
                        {
                            lastVisible = 0;
                        }

                        int[] integerValues;

                        long startTime;
                        long endTime;

                        // getting first value for zoom start
                        if (druloMeasurement instanceof DruloMeasurementZKM)
                        {
                            // check the values
                            // get values
                            integerValues = ((DruloMeasurementZKM) druloMeasurement).getMeasurementVaues();
                            if (integerValues == null)
                            {
                                measurementChartZoomInfo = null;
                                return null;
                            }
                            // Zoom times are computed from the indexes, not read from the chart;
                            // the ZKM interval is in seconds. Example: interval 10 s, 100 values,
                            // first visible 20, last visible 49 give start + 200000 ms and end −
                            // 500000 ms, since 100 − 49 − 1 = 50 values lie after the visible
                            // range.
                            startTime = ((DruloMeasurementZKM) druloMeasurement).getStartTime() + (1000L * ((DruloMeasurementZKM) druloMeasurement).getIntervalTime() * firstVisible);
                            // getting last value for zoom end
                            endTime = ((DruloMeasurementZKM) druloMeasurement).getEndTime() - (1000L * ((DruloMeasurementZKM) druloMeasurement).getIntervalTime() * (integerValues.length - lastVisible - 1));
                        }
                        else if (druloMeasurement instanceof DruloMeasurementEKM)
                        {
                            // check the values
                            // get values
                            integerValues = ((DruloMeasurementEKM) druloMeasurement).getMeasurementVaues();
                            // A missing value array drops the zoom info, so the export dialogs
                            // treat the chart as unzoomed.
                            if (integerValues == null)
                            {
                                measurementChartZoomInfo = null;
                                return null;
                            }
                            // the interval time of the EKM logger is 100 milliseconds
                            startTime = ((DruloMeasurementEKM) druloMeasurement).getStartTime() + (firstVisible * 100);
                            // getting last value for zoom end
                            endTime = ((DruloMeasurementEKM) druloMeasurement).getEndTime() - ((integerValues.length - lastVisible - 1) * 100);
                        }
                        else
                        {
                            // wrong format
                            measurementChartZoomInfo = null;
                            return null;
                        }

                        // localize minimum and maximum value, which is up to the limits
                        for (int i = firstVisible; i <= lastVisible; i++)
                        {
                            // Minimum and maximum come from the raw integer values of the visible
                            // range, not from the converted chart values. With >= and <= a tie
                            // moves to the later index. Example: values 5, 7, 7, 3 give the
                            // maximum at index 2 and the minimum at index 3.
                            if (i == firstVisible)
                            {
                                maxIntegerValue = integerValues[i];
                                minIntegerValue = integerValues[i];
                                maxValueIndex = firstVisible;
                                minValueIndex = firstVisible;
                            }
                            else
                            {
                                if (integerValues[i] >= maxIntegerValue)
                                {
                                    maxIntegerValue = integerValues[i];
                                    maxValueIndex = i;
                                }
                                if (integerValues[i] <= minIntegerValue)
                                {
                                    minIntegerValue = integerValues[i];
                                    minValueIndex = i;
                                }
                            }
                        }

                        // saving values for zoom
                        if (measurementChartZoomInfo == null)
                        {
                            // The first zoom creates the info object with the values passed
                            // directly; later zooms update the same object and mark it active
                            // again.
                            measurementChartZoomInfo = new MeasurementChartZoomInfo(
                                    firstVisible,
                                    lastVisible,
                                    integerValues[maxValueIndex],
                                    integerValues[minValueIndex],
                                    startTime,
                                    endTime);
                        }
                        else
                        {
                            measurementChartZoomInfo.setZoomActive(true);
                            measurementChartZoomInfo.setFirstZoomIndex(firstVisible);
                            measurementChartZoomInfo.setLastZoomIndex(lastVisible);
                            measurementChartZoomInfo.setMaxZoomPressureValue(integerValues[maxValueIndex]);
                            measurementChartZoomInfo.setMinZoomPressureValue(integerValues[minValueIndex]);
                            measurementChartZoomInfo.setStartTime(startTime);
                            measurementChartZoomInfo.setEndTime(endTime);
                        }

                        return null;
                    }
                    catch (Exception e)
                    {
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Object object)
                {
                    // close process dialog
                    stopProcessDialog();

                    // check for error
                    if (object instanceof Exception)
                    {
                        // we remove the zoom info for get not wrong values
                        measurementChartZoomInfo = null;
                        // On error the zoom info is dropped, so no stale range reaches an export.
                        DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) object, MeasurementChartActivity.this);
                        Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), MeasurementChartActivity.this, R.string.button_detailes);
                    }
                }
            }.execute();
        }
        else
        {
            // UN-Zoom has happened, the zooming off
            if (measurementChartZoomInfo != null)
            {
                measurementChartZoomInfo.setZoomActive(false);
            }
        }
    }

    /**
     * Enlarges the chart fonts for the export and gives the image export of the chart.
     *
     * @return The image export of the chart view.
     */
    private ImageExport getExportImagefromChart()
    {
        // used in the next step
        oldAxesLabelSize = chart.getAxes().getLeft().getLabels().getFont().getSize();
        // The left axis label size and the header size are saved here and written back in the
        // export's onPostExecute; on restore, the header size is applied to both headers.
        oldHeadlineSize = chart.getHeader().getFont().getSize();

        DisplayMetrics displayMetrics = Utility.getDisplayMetrics(MeasurementChartActivity.this);
        int sizeOfAxesFont = 26;
        if (displayMetrics != null)
        {
            // The base size 26 is divided by the screen density: at a density of 2.0 the axis
            // labels get size 13. Without display metrics, 26 is used unchanged.
            sizeOfAxesFont = Math.round(26 *(1f / displayMetrics.density));
        }
        // In the export only every third left-axis grid line is drawn; the callers set this back
        // to every line afterwards.
        chart.getAxes().getLeft().getGrid().setDrawEvery(3);
        chart.getAxes().getLeft().getLabels().getFont().setSize(sizeOfAxesFont);
        chart.getAxes().getBottom().getLabels().getFont().setSize(sizeOfAxesFont);
        chart.getHeader().getFont().setSize(36);
        chart.getSubHeader().getFont().setSize(36);
        chart.getAxes().getRight().getLabels().getFont().setSize(sizeOfAxesFont);
        // The invalidate applies the enlarged fonts before the image is rendered later on a
        // background thread.
        chart.doInvalidate();

        // because the modify must be rendered
        return chart.getExport().getImage();
    }
}
