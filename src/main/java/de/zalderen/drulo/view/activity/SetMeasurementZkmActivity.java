/*
 * An Android activity form that edits one ZKM measurement set for a Drulo device and hands it back
 * to the calling activity. onCreate takes the set, the memory used by other sets and the firmware
 * version from the intent extras, or builds a default set starting 30 minutes from now, then fills
 * the fields and routes control clicks to onClick. The picker callbacks change startDate and
 * endDate, using activeDateTimeDialogID to tell start from end; afterwards updateDateState sets
 * timeStateValid and updateMeasurementValues recomputes the displayed value count. Apply reads
 * that displayed count back, checks the value and memory limits, writes the GUI values into the
 * set and returns it with RESULT_OK.
 */
package de.zalderen.drulo.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.ActionMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import de.zalderen.drulo.R;
import de.zalderen.drulo.view.ActivityRemoteCloseReceiver;
import de.zalderen.drulo.view.dialog.DialogTimePickerThree;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloZkmDataSet;
import de.zalderen.fast_connections.view.event.OnDialogInputEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SetMeasurementZkmActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, DialogTimePickerThree.OnTimeSetListener {

    /**
     * Parcelable key for {@link DruloZkmDataSet} Object.
     */
    public static final String PARCELABLE_KEY_ZKM_DATA_SET = "PARCELABLE_KEY_ZKM_DATA_SET";
    /**
     * Parcelable key for the memory space the other sets on the Drulo device take.
     */
    public static final String PARCELABLE_KEY_MEMORY_SPACE_COUNT = "PARCELABLE_KEY_MEMORY_SPACE_COUNT";
    /**
     * Parcelable key for the firmware version of the Drulo device.
     */
    public static final String PARCELABLE_KEY_DRULO_FIRMWARE_VERSION = "PARCELABLE_KEY_DRULO_FIRMWARE_VERSION";
    /**
     * The format String for the interval time editText.
     */
    public static final String DATE_FORMAT_STRING = "HH:mm:ss";
    /**
     * The maximum of ZKM measurement values for a Drulo device.
     */
    public static final int MAX_ZKM_MEASUREMENT_VALUES = 259200;
    /**
     * The {@link DruloZkmDataSet} in which the data must be transferred.
     */
    private DruloZkmDataSet druloZkmDataSet;
    /**
     * The id of the imageView whose date or time dialog is active.
     */
    private int activeDateTimeDialogID;
    /**
     * The dialog for pick the date.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * The dialog for pick the time.
     */
    private TimePickerDialog timePickerDialog;
    /**
     * <b>true</b> if the starting date and time is not after the ending date and time.
     */
    private boolean timeStateValid;
    /**
     * The activity cancel button.
     */
    private Button cancelButton;
    /**
     * The activity apply button.
     */
    private Button applyButton;
    /**
     * The starting date state.
     */
    private Calendar startDate;
    /**
     * The ending date state.
     */
    private Calendar endDate;
    /**
     * The starting date editText in the ui.
     */
    private EditText startTimeDayEditText;
    /**
     * The starting time editText in the ui.
     */
    private EditText startTimeHourEditText;
    /**
     * The ending date editText in the ui.
     */
    private EditText endTimeDayEditText;
    /**
     * The ending time editText in the ui.
     */
    private EditText endTimeHourEditText;
    /**
     * The interval time editText in the ui.
     */
    private EditText intervalTimeEditText;
    /**
     * The ui option which switches the temperature measurement on.
     */
    private RadioButton temperaturOnRadioButton;
    /**
     * The ui option for the 24 hour repetition mode.
     */
    private RadioButton mode24RadioButton;
    /**
     * The ui option for the daily repetition mode.
     */
    private RadioButton modeDailyRadioButton;
    /**
     * The ui option for the weekly repetition mode.
     */
    private RadioButton modeWeeklyRadioButton;
    /**
     * The ui Field for the repeatings.
     */
    private CheckBox repeatingsCheckBox;
    /**
     * <b>true</b> if the measurement should run forever.
     */
    private CheckBox permanentCheckBox;
    /**
     * The image of the interval time. Pressing on this image will open a dialog for set the interval time.
     */
    private ImageView intervalTimeImageView;
    /**
     * The ui button which opens the dialog for the starting time.
     */
    private ImageView startingTimeImageView;
    /**
     * The ui button which opens the dialog for the starting date.
     */
    private ImageView startingDateImageView;
    /**
     * The ui button which opens the dialog for the ending time.
     */
    private ImageView endingTimeImageView;
    /**
     * The ui button which opens the dialog for the ending date.
     */
    private ImageView endingDateImageView;
    /**
     * The ui table layout for the repetion properties;
     */
    private TableLayout repeatsTableLayout;
    /**
     * A field to shows the count of values that will be measured when pressing accept.
     */
    private TextView measureValuesTextView;
    /**
     * The ui button for set and get the info text.
     */
    private ImageView infoImageView;
    /**
     * The editText for the amount of repeatings.
     */
    private EditText periodicRepetitionEditText;
    /**
     * The interval time formatter.
     */
    private SimpleDateFormat intervalTimeFormater;
    /**
     * The memory space count the other ZKM sets of the drulo take.
     */
    private int memorySpaceCount;


    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_measurement_zkm);
        // Keeps the activity open when the user touches outside its window, so only cancel, apply
        // or the remote close receiver end it.
        setFinishOnTouchOutside(false);
        if (getWindow() != null) {
            // Hides the soft keyboard when the screen opens, because the edit texts are focused
            // but are mostly filled through dialogs.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Registration is paired with unregisterReceiver in onDestroy; removing either side
        // unbalances the pair.
        registerReceiver(ActivityRemoteCloseReceiver.getInstance(), ActivityRemoteCloseReceiver.getIntentFilter());
        // The DateUtils singleton needs this context before its formatDate and formatTime calls
        // below.
        DateUtils.getInstance().setContext(this);

        intervalTimeFormater = new SimpleDateFormat(DATE_FORMAT_STRING, Utility.getCurrentLocale(this));
        druloZkmDataSet = null;
        // A missing firmware extra leaves 0 here, which is below 200 and therefore hides the info
        // button further down.
        int droluFirmwareVersion = 0;
        Intent data = getIntent();
        if (data != null) {

            if (data.hasExtra(PARCELABLE_KEY_ZKM_DATA_SET)) {
                Parcelable parcelable = data.getParcelableExtra(PARCELABLE_KEY_ZKM_DATA_SET);
                // An extra of any other type is ignored, so druloZkmDataSet stays null and the
                // default set below is built.
                if (parcelable instanceof DruloZkmDataSet) {
                    druloZkmDataSet = (DruloZkmDataSet) parcelable;
                }
            }
            if (data.hasExtra(PARCELABLE_KEY_MEMORY_SPACE_COUNT)) {
                memorySpaceCount = data.getIntExtra(PARCELABLE_KEY_MEMORY_SPACE_COUNT, 0);
            }
            if (data.hasExtra(PARCELABLE_KEY_DRULO_FIRMWARE_VERSION)) {
                droluFirmwareVersion = data.getIntExtra(PARCELABLE_KEY_DRULO_FIRMWARE_VERSION, 0);
            }
        }

        // Default set: the start is now plus 1,800,000 ms (30 minutes), converted by Utility into
        // seconds since 2000 before it is passed to the constructor with the remaining values as
        // shown.
        if (druloZkmDataSet == null) {
            long currentTime = System.currentTimeMillis();
            long tempOffset = 1800000;
            long startTime = currentTime + tempOffset;
            int starDateInLong = Utility.getTimeInSecondsFrom2000(startTime);
            druloZkmDataSet = new DruloZkmDataSet(0, 0, starDateInLong, 5, 1000, 0, 0, null);
        }

        Date startingTime = druloZkmDataSet.getRealStartingTime();
        Date endingTime = druloZkmDataSet.getRealEndingTime();
        // Seconds and milliseconds are cleared so both calendars hold whole minutes, matching the
        // minute-only time pickers; a start of 10:00:37 becomes 10:00:00, which keeps the span
        // used for the value count a multiple of 60 seconds.
        startDate = Calendar.getInstance();
        startDate.setTimeInMillis(startingTime.getTime());
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        endDate = Calendar.getInstance();
        endDate.setTimeInMillis(endingTime.getTime());
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);

        TextView headLineTextView = findViewById(R.id.tv_set_measurements_zkm_headline);
        if (headLineTextView != null) {
            headLineTextView.setText(Utility.getStringValue(this, R.string.zkm_measurement));
        }

        startTimeDayEditText = findViewById(R.id.et_set_measurements_zkm_start_time_day);
        if (startTimeDayEditText != null) {
            startTimeDayEditText.setText(DateUtils.getInstance().formatDate(startDate.getTimeInMillis()));
        }
        startTimeHourEditText = findViewById(R.id.et_set_measurements_zkm_start_time_hour);
        if (startTimeHourEditText != null) {
            startTimeHourEditText.setText(DateUtils.getInstance().formatTime(startDate.getTimeInMillis()));
        }
        endTimeDayEditText = findViewById(R.id.et_set_measurements_zkm_end_time_day);
        if (endTimeDayEditText != null) {
            endTimeDayEditText.setText(DateUtils.getInstance().formatDate(endDate.getTimeInMillis()));
        }
        endTimeHourEditText = findViewById(R.id.et_set_measurements_zkm_end_time_hour);
        if (endTimeHourEditText != null) {
            endTimeHourEditText.setText(DateUtils.getInstance().formatTime(endDate.getTimeInMillis()));
        }
        intervalTimeEditText = findViewById(R.id.et_set_measurements_zkm_interval_time_hour);
        if (intervalTimeEditText != null) {
            Date intervalTime = druloZkmDataSet.getRealIntervalTime();
            // The interval Date is shown as HH:mm:ss, the same pattern that the parse calls later
            // read back.
            String formatedDate = intervalTimeFormater.format(intervalTime.getTime());
            intervalTimeEditText.setText(formatedDate);
        }

        periodicRepetitionEditText = findViewById(R.id.et_activity_set_measurement_zkm_repeats);
        if (periodicRepetitionEditText != null) {
            int periodicRepetition = druloZkmDataSet.getPeriodicRepetition();
            // The raw repetition is shown first; when it is 255 the permanent block below replaces
            // it with 0.
            periodicRepetitionEditText.setText(Integer.toString(periodicRepetition));
        }

        infoImageView = findViewById(R.id.iv_set_measurements_zkm_info);
        if (infoImageView != null) {
            // Firmware below 200 makes the info button invisible (it keeps its layout space) and
            // leaves it without a listener, so the info text cannot be edited on such devices.
            if (droluFirmwareVersion < 200) {
                infoImageView.setVisibility(View.INVISIBLE);
            } else {
                infoImageView.setOnClickListener(this);
            }
        }

        measureValuesTextView = findViewById(R.id.tv_activity_set_measurement_zkm_measurement_values);
        if (measureValuesTextView != null) {
            // This stored count is only shown until updateMeasurementValues at the end of onCreate
            // replaces it with the count computed from the fields.
            int valueCount = druloZkmDataSet.getNumberOfMeasuredValue();
            measureValuesTextView.setText(Integer.toString(valueCount));
        }

        startingDateImageView = findViewById(R.id.iv_set_measurements_zkm_start_time_day);
        if (startingDateImageView != null) {
            startingDateImageView.setOnClickListener(this);
        }
        startingTimeImageView = findViewById(R.id.iv_set_measurements_zkm_start_time);
        if (startingTimeImageView != null) {
            startingTimeImageView.setOnClickListener(this);
        }
        endingDateImageView = findViewById(R.id.iv_set_measurements_zkm_end_time_day);
        if (endingDateImageView != null) {
            endingDateImageView.setOnClickListener(this);
        }
        endingTimeImageView = findViewById(R.id.iv_set_measurements_zkm_end_time);
        if (endingTimeImageView != null) {
            endingTimeImageView.setOnClickListener(this);
        }
        intervalTimeImageView = findViewById(R.id.iv_set_measurements_zkm_interval_time);
        if (intervalTimeImageView != null) {
            intervalTimeImageView.setOnClickListener(this);
        }

        repeatingsCheckBox = findViewById(R.id.cb_activity_set_measurement_zkm_repeat);
        if (repeatingsCheckBox != null) {
            repeatingsCheckBox.setOnClickListener(this);
        }
        permanentCheckBox = findViewById(R.id.cb_activity_set_measurement_zkm_permanent);
        if (permanentCheckBox != null) {
            permanentCheckBox.setOnClickListener(this);
        }

        temperaturOnRadioButton = findViewById(R.id.rb_et_set_measurements_zkm_temperature_on);
        if (temperaturOnRadioButton != null) {
            temperaturOnRadioButton.setOnClickListener(this);
            // A temperature value of 1 checks the on button and 0 the off button; any other value
            // leaves both unchecked, and getTemperatureFromGui then returns 0.
            if (druloZkmDataSet.getTemperatureValue() == 1) {
                temperaturOnRadioButton.setChecked(true);
            }
        }
        RadioButton temperaturOffRadioButton = findViewById(R.id.rb_et_set_measurements_zkm_temperature_off);
        if (temperaturOffRadioButton != null) {
            temperaturOffRadioButton.setOnClickListener(this);
            if (druloZkmDataSet.getTemperatureValue() == 0) {
                temperaturOffRadioButton.setChecked(true);
            }
        }
        modeDailyRadioButton = findViewById(R.id.rb_activity_set_measurement_zkm_daily);
        if (modeDailyRadioButton != null) {
            modeDailyRadioButton.setOnClickListener(this);
        }
        modeWeeklyRadioButton = findViewById(R.id.rb_activity_set_measurement_zkm_weekly);
        if (modeWeeklyRadioButton != null) {
            modeWeeklyRadioButton.setOnClickListener(this);
        }
        mode24RadioButton = findViewById(R.id.rb_activity_set_measurement_zkm_24);

        repeatsTableLayout = findViewById(R.id.table_layout_activity_set_measurement_zkm_repeatings);
        if (repeatsTableLayout != null) {
            // The repetition table always starts hidden, whatever the stored repetition is; only a
            // click on repeatingsCheckBox shows it.
            repeatsTableLayout.setVisibility(View.INVISIBLE);
        }

        cancelButton = findViewById(R.id.bt_activity_set_measurement_zkm_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        applyButton = findViewById(R.id.bt_activity_set_measurement_zkm_accept);
        if (applyButton != null) {
            applyButton.setOnClickListener(this);
        }

        // The period buttons are set only when the daily and weekly buttons both exist; a period
        // of 2 also falls through to daily when the 24 button is missing.
        if (modeDailyRadioButton != null && modeWeeklyRadioButton != null) {
            // Period 1 checks weekly and period 2 checks the 24 mode. Every other value checks daily.
            if (druloZkmDataSet.getPeriod() == 2 && mode24RadioButton != null) {
                mode24RadioButton.setChecked(true);
            } else if (druloZkmDataSet.getPeriod() != 1) {
                modeDailyRadioButton.setChecked(true);
            } else {
                modeWeeklyRadioButton.setChecked(true);
            }
        }

        // 255 marks a permanent measurement: the checkbox is checked and the count field shows 0,
        // and getPeriodicRepetitionFromGui turns a checked box back into 255. Nothing changes here
        // when permanentCheckBox is missing.
        if (druloZkmDataSet.getPeriodicRepetition() == 255) {
            if (permanentCheckBox != null) {
                permanentCheckBox.setChecked(true);
                if (periodicRepetitionEditText != null) {
                    periodicRepetitionEditText.setText("0");
                }
            }
        }

        // Runs last because both methods read the fields found above; updateDateState sets
        // timeStateValid and the text colours, then updateMeasurementValues replaces the stored
        // count with one computed from the shown start, end and interval.
        updateDateState();
        updateMeasurementValues();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        unregisterReceiver(ActivityRemoteCloseReceiver.getInstance());
        super.onDestroy();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Only delegates to the framework.
        super.onActionModeStarted(mode);
    }

    @Override
    public void onClick(View v) {
        // The branches are separate ifs, not else-if, so each click is compared against every
        // control in turn. Cancel returns RESULT_CANCELED without any extras.
        if (cancelButton != null && cancelButton.getId() == v.getId()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        if (applyButton != null && applyButton.getId() == v.getId()) {
            // A start after the end, as flagged by updateDateState, stops apply with an attention
            // dialog and the activity stays open.
            if (!timeStateValid) {
                Utility.showOKDialog(null, Utility.getStringValue(this, R.string.wrong_measuerment_start), Utility.getStringValue(this, R.string.pc_dialog_titel_attention), this);
            } else {
                try {
                    // The count comes from the text view, i.e. the value updateMeasurementValues
                    // last displayed, not a fresh calculation; text that cannot be parsed as an
                    // integer lands in the catch below.
                    int measumentValues = getMeasurementValuesFromGui();
                    if (measumentValues > MAX_ZKM_MEASUREMENT_VALUES) {
                        Utility.showOKDialog(null, Utility.getStringValue(this, R.string.pc_dialo_message_max_zkm_measurement_values_exceeded), Utility.getStringValue(this, R.string.pc_dialog_titel_attention), this);
                    } else {
                        // The set is changed in place before the memory check, so after a rejected
                        // apply it already holds the new values while the activity stays open.
                        druloZkmDataSet.setStartingTime(startDate.getTime());
                        druloZkmDataSet.setIntervallTime(getIntervallTimeFromGui());
                        druloZkmDataSet.setNumberOfMeasuredValue(measumentValues);
                        druloZkmDataSet.setTemperatureValue(getTemperatureFromGui());
                        druloZkmDataSet.setPeriod(getPeriodFromGui());
                        druloZkmDataSet.setPeriodicRepetition(getPeriodicRepetitionFromGui());
                        // Memory use is 2 units per measured value, plus 1 more per value when
                        // temperature is on. For example, 259200 values use 518400 units, or
                        // 777600 with temperature. The other sets on the device take
                        // memorySpaceCount units.
                        int countOfMemoryValues = (druloZkmDataSet.getNumberOfMeasuredValue() * 2);
                        if (druloZkmDataSet.getTemperatureValue() == 1) {
                            countOfMemoryValues += druloZkmDataSet.getNumberOfMeasuredValue();
                        }
                        // The device limit is 3,400,000 units and reaching it exactly is already
                        // rejected; for example 259200 values with temperature take 777600 units,
                        // and with memorySpaceCount 2,700,000 the sum 3,477,600 is rejected.
                        if (countOfMemoryValues + memorySpaceCount >= 3400000) {
                            Utility.showOKDialog(null, Utility.getStringValue(this, R.string.pc_dialo_message_memory_space_count_exceeded), Utility.getStringValue(this, R.string.pc_dialog_titel_attention), this);
                        } else {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(PARCELABLE_KEY_ZKM_DATA_SET, druloZkmDataSet);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the GUI, such as an unparsable interval or
                    // repetition text or no period button checked, shows a generic dialog, then
                    // cancels and finishes at once.
                    Utility.showOKDialog(null, Utility.getStringValue(this, R.string.message_unknown_exception), Utility.getStringValue(this, R.string.pc_dialog_titel_attention), this);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        }
        // Table visibility follows the checkbox; INVISIBLE keeps the table's space in the layout.
        if (repeatingsCheckBox != null && repeatingsCheckBox.getId() == v.getId() && repeatsTableLayout != null) {
            if (repeatingsCheckBox.isChecked()) {
                repeatsTableLayout.setVisibility(View.VISIBLE);
            } else {
                repeatsTableLayout.setVisibility(View.INVISIBLE);
            }
        }
        if (startingDateImageView != null && startingDateImageView.getId() == v.getId()) {
            // A new dialog is built only when there is none or the last one is no longer showing,
            // so repeated taps do not stack dialogs; the id is stored before show() so onDateSet
            // knows which date to change.
            if (datePickerDialog == null) {

                activeDateTimeDialogID = v.getId();
                // DatePickerDialog takes a zero-based month just like Calendar.MONTH, so the value
                // is passed through unchanged.
                datePickerDialog = new DatePickerDialog(this, this, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            } else {
                if (!datePickerDialog.isShowing()) {
                    activeDateTimeDialogID = v.getId();
                    datePickerDialog = new DatePickerDialog(this, this, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            }
        }
        if (startingTimeImageView != null && startingTimeImageView.getId() == v.getId()) {
            // The time picker follows the device's 12/24 hour setting; only hour and minute are
            // offered, matching the whole-minute calendars.
            boolean is24Format = DateFormat.is24HourFormat(this);
            if (timePickerDialog == null) {

                activeDateTimeDialogID = v.getId();
                timePickerDialog = new TimePickerDialog(this, this, startDate.get(Calendar.HOUR_OF_DAY), startDate.get(Calendar.MINUTE), is24Format);
                timePickerDialog.show();
            } else {
                if (!timePickerDialog.isShowing()) {
                    activeDateTimeDialogID = v.getId();
                    timePickerDialog = new TimePickerDialog(this, this, startDate.get(Calendar.HOUR_OF_DAY), startDate.get(Calendar.MINUTE), is24Format);
                    timePickerDialog.show();
                }
            }
        }
        // Same pattern as the start date, seeded from endDate and sharing the single
        // datePickerDialog field.
        if (endingDateImageView != null && endingDateImageView.getId() == v.getId()) {
            if (datePickerDialog == null) {

                activeDateTimeDialogID = v.getId();
                datePickerDialog = new DatePickerDialog(this, this, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            } else {
                if (!datePickerDialog.isShowing()) {
                    activeDateTimeDialogID = v.getId();
                    datePickerDialog = new DatePickerDialog(this, this, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            }
        }
        // Same pattern as the start time, seeded from endDate and sharing the single
        // timePickerDialog field.
        if (endingTimeImageView != null && endingTimeImageView.getId() == v.getId()) {
            boolean is24Format = DateFormat.is24HourFormat(this);
            if (timePickerDialog == null) {
                activeDateTimeDialogID = v.getId();
                timePickerDialog = new TimePickerDialog(this, this, endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE), is24Format);
                timePickerDialog.show();
            } else {
                if (!timePickerDialog.isShowing()) {
                    activeDateTimeDialogID = v.getId();
                    timePickerDialog = new TimePickerDialog(this, this, endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE), is24Format);
                    timePickerDialog.show();
                }
            }
        }
        if (intervalTimeImageView != null && intervalTimeImageView.getId() == v.getId()) {
            // 00:00:05 is the starting value for the dialog and is also used whenever the interval
            // text cannot be parsed.
            int hour = 0;
            int minute = 0;
            int second = 5;
            try {
                String timeString = intervalTimeEditText.getText().toString();
                Date date = intervalTimeFormater.parse(timeString);

                Calendar intervalCal = Calendar.getInstance();
                intervalCal.setTime(date);

                hour = intervalCal.get(Calendar.HOUR_OF_DAY);
                minute = intervalCal.get(Calendar.MINUTE);
                second = intervalCal.get(Calendar.SECOND);

            } catch (Exception e) {
                hour = 0;
                minute = 0;
                second = 5;
            }
            // The chosen interval comes back through the four-argument onTimeSet further down.
            new DialogTimePickerThree(this, this, hour, minute, second).show();
        }

        if (infoImageView != null && infoImageView.getId() == v.getId()) {

            String titel = getString(R.string.info_label);
            String useText = Utility.getStringValue(this, R.string.button_use);
            String noText = Utility.getStringValue(this, R.string.button_abort);
            String infoText = Utility.getStringValue(this, R.string.info_label_no_colon);

            // The entered text is trimmed and stored in druloZkmDataSet at once; it reaches the
            // caller only if a later apply succeeds.
            OnDialogInputEventListener onDialogInputEventListener = new OnDialogInputEventListener() {
                @Override
                public void onInputEvent(String s) {
                    SetMeasurementZkmActivity.this.druloZkmDataSet.setInfoText(s.trim());
                }
            };

            // Passed to the input dialog as the maximum length for the info text.
            int maxUserAdviceLength = 29;
            Utility.showInputDialog(onDialogInputEventListener, infoText, useText, noText, titel, druloZkmDataSet.getInfoText(), maxUserAdviceLength, this);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Both time buttons share this callback; activeDateTimeDialogID picks which calendar to
        // change, and an id matching neither only refreshes state. Unlike onDateSet, the other
        // calendar is never adjusted, so a start time later than the end on the same day is left
        // for updateDateState to mark red.
        if (activeDateTimeDialogID == startingTimeImageView.getId()) {
            startDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startDate.set(Calendar.MINUTE, minute);
            // Seconds and milliseconds are reset so the calendar stays on a whole minute.
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);
            setTimeToEditText(startTimeHourEditText, startDate);
        } else if (activeDateTimeDialogID == endingTimeImageView.getId()) {
            endDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endDate.set(Calendar.MINUTE, minute);
            endDate.set(Calendar.SECOND, 0);
            endDate.set(Calendar.MILLISECOND, 0);
            setTimeToEditText(endTimeHourEditText, endDate);
        }
        updateDateState();
        updateMeasurementValues();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // When the new end date falls before the start, the start date is moved to the same day
        // while keeping its time. Example: start 12 Mar 14:00, new end 10 Mar 09:00, so the start
        // becomes 10 Mar 14:00, which is still after the end; updateDateState then marks all
        // fields red and apply is blocked.
        if (activeDateTimeDialogID == endingDateImageView.getId()) {
            endDate.set(Calendar.YEAR, year);
            endDate.set(Calendar.MONTH, monthOfYear);
            endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setDateToEditText(endTimeDayEditText, endDate);
            if (endDate.before(startDate)) {
                startDate.set(Calendar.YEAR, year);
                startDate.set(Calendar.MONTH, monthOfYear);
                startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDateToEditText(startTimeDayEditText, startDate);
            }
        } else if (activeDateTimeDialogID == startingDateImageView.getId()) {
            startDate.set(Calendar.YEAR, year);
            startDate.set(Calendar.MONTH, monthOfYear);
            startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setDateToEditText(startTimeDayEditText, startDate);
            // Mirror case: a start date moved past the end drags the end date to the same day,
            // keeping the end's time.
            if (startDate.after(endDate)) {
                endDate.set(Calendar.YEAR, year);
                endDate.set(Calendar.MONTH, monthOfYear);
                endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDateToEditText(endTimeDayEditText, endDate);
            }
        }
        updateDateState();
        updateMeasurementValues();
    }

    /**
     * Sets the time to the specified editText.
     *
     * @param editText The editText that should be set.
     * @param calendar The calendar contains the correct time.
     */
    private void setTimeToEditText(EditText editText, Calendar calendar) {
        if (editText != null && calendar != null) {
            editText.setText(DateUtils.getInstance().formatTime(calendar.getTimeInMillis()));
        }
    }

    /**
     * Sets the date to the specified editText.
     *
     * @param editText The editText that should be set.
     * @param calendar The calendar contains the correct date.
     */
    private void setDateToEditText(EditText editText, Calendar calendar) {
        if (editText != null && calendar != null) {
            editText.setText(DateUtils.getInstance().formatDate(calendar.getTimeInMillis()));
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onTimeSet(DialogTimePickerThree view, int hourOfDay, int minute, int seconds) {
        // A zero interval is raised to one second because updateMeasurementValues divides the time
        // span by the interval in seconds.
        if (hourOfDay == 0 && minute == 0 && seconds == 0) {
            seconds = 1;
        }
        try {
            // Only hour, minute and second are formatted, so the fixed date part (month 1 is
            // February for GregorianCalendar) has no effect on the text.
            Calendar cal = new GregorianCalendar(1970, 1, 1, hourOfDay, minute, seconds);
            cal.set(Calendar.MILLISECOND, 0);
            String newTime = intervalTimeFormater.format(cal.getTime());
            intervalTimeEditText.setText(newTime);
        } catch (Exception e) {
            // If formatting fails, the field falls back to the 5 second interval also used as the
            // dialog's starting value.
            intervalTimeEditText.setText("00:00:05");
        }
        updateMeasurementValues();
    }

    /**
     * Updates the measurement value field.
     */
    private void updateMeasurementValues() {
        try {
            String timeString = intervalTimeEditText.getText().toString();
            Date date = intervalTimeFormater.parse(timeString);

            Calendar intervalCal = Calendar.getInstance();
            intervalCal.setTime(date);

            // Interval in seconds; for example 01:02:03 gives 3600 + 120 + 3 = 3723.
            int seconds = (intervalCal.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (intervalCal.get(Calendar.MINUTE) * 60) + (intervalCal.get(Calendar.SECOND));

            // Span between start and end in whole seconds; since both calendars sit on whole
            // minutes it is a multiple of 60.
            long measureValuesTime = (endDate.getTime().getTime() - startDate.getTime().getTime()) / 1000;
            // Both endpoints are measured, hence the +1; for example 10:00 to 11:00 with a
            // 00:00:05 interval gives 3600 / 5 + 1 = 721 values.
            int measureValuesCount = (int) (measureValuesTime / seconds) + 1;
            // An end before the start gives a negative span; for example -600 s at 5 s gives -120
            // + 1 = -119, which is shown as 0.
            if (measureValuesCount < 0) {
                measureValuesCount = 0;
            }
            // This text is what getMeasurementValuesFromGui later parses back with
            // Integer.parseInt when apply is pressed.
            String measureValuesString = String.format(Utility.getCurrentLocale(this), "%1$d", measureValuesCount);
            measureValuesTextView.setText(measureValuesString);

            if (measureValuesCount > MAX_ZKM_MEASUREMENT_VALUES) {
                measureValuesTextView.setTextColor(Color.RED);
            } else {
                measureValuesTextView.setTextColor(Color.BLACK);
            }
        } catch (Exception e) {
            // Any failure, such as unparsable interval text or a zero interval that divides by
            // zero, shows 0 and a detail dialog with the wrapped exception message.
            measureValuesTextView.setText("0");
            DetailExceptionMessage exceptionMessage = ExceptionWrapper.getExceptionMessage(e, this);
            Utility.showDetailDialog(null, exceptionMessage.getMessage(), exceptionMessage.getDetails(), this, R.string.button_detailes);
        }
    }

    /**
     * Updates the date state.
     */
    private void updateDateState() {
        try {
            // after() is strict, so a start equal to the end counts as valid and gives a single
            // measured value.
            if (startDate.after(endDate)) {
                timeStateValid = false;

                startTimeDayEditText.setTextColor(Color.RED);
                startTimeHourEditText.setTextColor(Color.RED);
                endTimeDayEditText.setTextColor(Color.RED);
                endTimeHourEditText.setTextColor(Color.RED);
            } else {
                timeStateValid = true;

                startTimeDayEditText.setTextColor(Color.BLACK);
                startTimeHourEditText.setTextColor(Color.BLACK);
                endTimeDayEditText.setTextColor(Color.BLACK);
                endTimeHourEditText.setTextColor(Color.BLACK);
            }
        } catch (Exception e) {
            // A failure here, for example one of the edit texts being missing, marks the state
            // invalid but leaves the existing texts black.
            timeStateValid = false;

            if (startTimeDayEditText != null) {
                startTimeDayEditText.setTextColor(Color.BLACK);
            }
            if (startTimeHourEditText != null) {
                startTimeHourEditText.setTextColor(Color.BLACK);
            }
            if (endTimeDayEditText != null) {
                endTimeDayEditText.setTextColor(Color.BLACK);
            }
            if (endTimeHourEditText != null) {
                endTimeHourEditText.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Gets the intervall time from the editText.
     *
     * @return The intervall time.
     * @throws ParseException The intervall time can not parse from the editText.
     */
    private int getIntervallTimeFromGui() throws ParseException {

        // Same conversion as in updateMeasurementValues; a parse failure is thrown to onClick,
        // whose catch cancels the activity.
        String timeString = intervalTimeEditText.getText().toString();
        Date date = intervalTimeFormater.parse(timeString);

        Calendar intervalCal = Calendar.getInstance();
        intervalCal.setTime(date);

        int seconds = (intervalCal.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (intervalCal.get(Calendar.MINUTE) * 60) + (intervalCal.get(Calendar.SECOND));
        return seconds;
    }

    /**
     * Gives the measurement value count from GUI.
     *
     * @return The measurement value count.
     * @throws Exception If the value cant get.
     */
    private int getMeasurementValuesFromGui() throws Exception {
        // Reads the count as currently displayed, so the result depends on updateMeasurementValues
        // having run after the last change.
        String valueCountString = measureValuesTextView.getText().toString();

        return Integer.parseInt(valueCountString);
    }

    /**
     * Gives the temeprature state from GUI.
     *
     * @return 1 If the temperature is on.
     * @throws Exception If the value cant get.
     */
    private int getTemperatureFromGui() throws Exception {

        // Gives the inverse of the mapping onCreate uses for the temperature buttons: 1 for on, 0
        // otherwise.
        if (temperaturOnRadioButton.isChecked()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Gives the period state from GUI.
     *
     * @return The period state.
     * @throws Exception If the value cant get.
     */
    private int getPeriodFromGui() throws Exception {
        // The inverse of the period mapping in onCreate: daily 0, weekly 1, 24 mode 2; with no
        // button checked the exception ends up in onClick's catch, which cancels the activity.
        if (modeDailyRadioButton.isChecked()) {
            return 0;
        } else if (modeWeeklyRadioButton.isChecked()) {
            return 1;
        } else if (mode24RadioButton.isChecked()) {
            return 2;
        } else {
            throw new Exception(Utility.getStringValue(SetMeasurementZkmActivity.this, R.string.message_measurement_repeating_mode_exception));
        }
    }

    /**
     * Gives the periodic repetition from GUI.
     *
     * @return The periodic repetition.
     * @throws Exception If the value cant get.
     */
    private int getPeriodicRepetitionFromGui() throws Exception {

        // A checked permanent box always yields 255; otherwise the repetition field is parsed even
        // while the repetition table is hidden, and non-numeric text throws NumberFormatException
        // into onClick's catch.
        if (permanentCheckBox.isChecked()) {
            return 255;
        } else {
            String repetition = periodicRepetitionEditText.getText().toString();

            return Integer.parseInt(repetition);
        }
    }
}
