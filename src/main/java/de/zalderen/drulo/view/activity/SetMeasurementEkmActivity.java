/*
 * Lets the user edit a DruloEkmParameter, covering the start and end time, the repeat count or
 * permanent mode, the pressure limits and an info text, and returns it to the caller. onCreate
 * takes the parameter from the launching intent or builds a default one. It copies the start and
 * end times into two Calendar fields cut to whole minutes and fills the widgets from them. The
 * date and time picker dialogs write into those Calendars through onDateSet and onTimeSet, which
 * use activeDateTimeDialogID to tell start from end. Each change then calls updateDateState, which
 * recomputes timeStateValid. OK writes the widget values back into the parameter and returns it
 * under PARCELABLE_KEY_EKM_DATA_SET, while Cancel or any exception returns RESULT_CANCELED.
 * Pressures are shown and read in psi when the locale's country matches Locale.US, otherwise in
 * mBar.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import de.zalderen.drulo.R;
import de.zalderen.drulo.view.ActivityRemoteCloseReceiver;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloEkmParameter;
import de.zalderen.fast_connections.view.event.OnDialogInputEventListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This Activity will allow to set the specific EKM measuring parameters to a drulo.
 */
public class SetMeasurementEkmActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	/**
	 * Key used to get the data types DruloEkmParameter to/from other Activities via intent
	 */
	public static final String PARCELABLE_KEY_EKM_DATA_SET = "PARCELABLE_KEY_EKM_DATA_SET";

	// Constants
	private static final int ACTIVITY_CANCELED = RESULT_CANCELED;
	private static final int ACTIVITY_ACCEPTED = RESULT_OK;

	// GUI
	private EditText startTimeDayEditText;
	private EditText startTimeHourEditText;
	private EditText endTimeDayEditText;
	private EditText endTimeHourEditText;

	private EditText minPressureLimitEditText;
	private EditText maxPressureLimitEditText;

	/**
	 * When checked, the repeat count is stored as 0xFF (255) and the repeat spinner is hidden,
	 * both on load and on each click.
	 */
	private CheckBox permanentCheckBox;

	/**
	 * Offers the counts 1 to 40; the item at index i holds i + 1.
	 */
	private Spinner repeatingsSpinner;

	private ImageView infoImageView;

	private Button cancelButton;
	private Button applyButton;

	/**
	 * The four picker image views; the ID of the one clicked is kept in activeDateTimeDialogID so
	 * the shared picker callbacks know which Calendar to change.
	 */
	private ImageView startingDateImageView;
	private ImageView startingTimeImageView;

	private ImageView endingDateImageView;
	private ImageView endingTimeImageView;

	/**
	 * Manages the DatePickerDialog.
	 */
	private DatePickerDialog datePickerDialog;

	/**
	 * Manages the TimePickerDialog.
	 */
	private TimePickerDialog timePickerDialog;

	/**
	 * View-ID of the image view that opened the currently active date/time dialog.
	 */
	private int activeDateTimeDialogID;

	// Gui data
	/**
	 * Start date.
	 */
	private Calendar startDate;
	/**
	 * End date.
	 */
	private Calendar endDate;

	/**
	 * This flag will set, if the time states are valid.
	 */
	private boolean timeStateValid;

	// UTILITY
	/**
	 * System current locale
	 */
	private Locale currentLocale;

	/**
	 * PSI Country
	 */
	private String localeISO3CountryUS;

	/**
	 * Parameter object
	 */
	private DruloEkmParameter druloEkmParameter;

	/**
	 * Called when the activity is first created.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_measurement_ekm);
		// Touching outside the dialog-style window does not close it, so the caller only gets a
		// result through Cancel, OK or the error path.
		setFinishOnTouchOutside(false);
		if(getWindow() != null) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Register for remote close requests
		registerReceiver(ActivityRemoteCloseReceiver.getInstance(), ActivityRemoteCloseReceiver.getIntentFilter());

		// The shared DateUtils instance gets this context before its formatDate and formatTime
		// calls below.
		DateUtils.getInstance().setContext(this);

		currentLocale = Utility.getCurrentLocale(this);
		// Locale.US has the ISO3 country "USA"; each psi/mBar branch in this class compares the
		// current locale's ISO3 country against this value.
		localeISO3CountryUS = Locale.US.getISO3Country();

		druloEkmParameter = null;

		//get the parameter object
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(PARCELABLE_KEY_EKM_DATA_SET)) {
				// A missing extra or an object of another type leaves druloEkmParameter null, so
				// the default below is used.
				Parcelable receivedParameter = intent.getParcelableExtra(PARCELABLE_KEY_EKM_DATA_SET);
				if (receivedParameter instanceof DruloEkmParameter) druloEkmParameter = (DruloEkmParameter) receivedParameter;
			}
		}

		if (druloEkmParameter == null) {
			// create the default
			int secondsFrom2000 = Utility.getTimeInSecondsFrom2000(System.currentTimeMillis() + (30 * 60 * 1000));
			druloEkmParameter = new DruloEkmParameter(0, secondsFrom2000, secondsFrom2000 + 3600, 1, 500, 1000, 5000, "");
		}

		Date startDate = druloEkmParameter.getRealStartingTime();
		Date endDate = druloEkmParameter.getRealEndingTime();

		// start date, truncated to full minutes
		this.startDate = Calendar.getInstance();
		// Seconds and milliseconds are cleared because the pickers only set hour and minute; this
		// keeps start and end comparable at minute precision.
		this.startDate.setTimeInMillis(startDate.getTime());
		this.startDate.set(Calendar.SECOND, 0);
		this.startDate.set(Calendar.MILLISECOND, 0);

		// end date, truncated to full minutes
		this.endDate = Calendar.getInstance();
		this.endDate.setTimeInMillis(endDate.getTime());
		this.endDate.set(Calendar.SECOND, 0);
		this.endDate.set(Calendar.MILLISECOND, 0);

		// init ivChangeStartDate
		startingDateImageView = (ImageView) findViewById(R.id.iv_set_measurements_ekm_start_time_day);
		if (startingDateImageView != null) startingDateImageView.setOnClickListener(this);

		// init ivChangeStartTime
		startingTimeImageView = (ImageView) findViewById(R.id.iv_set_measurements_ekm_start_time);
		if (startingTimeImageView != null) startingTimeImageView.setOnClickListener(this);

		// init ivChangeEndDate
		endingDateImageView = (ImageView) findViewById(R.id.iv_set_measurements_ekm_end_time_day);
		if (endingDateImageView != null) endingDateImageView.setOnClickListener(this);

		// init ivChangeEndTime
		endingTimeImageView = (ImageView) findViewById(R.id.iv_set_measurements_ekm_end_time);
		if (endingTimeImageView != null) endingTimeImageView.setOnClickListener(this);

		// init headline
		TextView tvHeadline = (TextView) findViewById(R.id.tv_set_measurements_ekm_headline);
		if (tvHeadline != null) tvHeadline.setText(Utility.getStringValue(this, R.string.ekm_measurement));

		// init starting time day
		startTimeDayEditText = (EditText) findViewById(R.id.et_set_measurements_ekm_start_time_day);
		if (startTimeDayEditText != null) startTimeDayEditText.setText(DateUtils.getInstance().formatDate(this.startDate.getTimeInMillis()));

		// init starting time hour
		startTimeHourEditText = (EditText) findViewById(R.id.et_set_measurements_ekm_start_time_hour);
		if (startTimeHourEditText != null) startTimeHourEditText.setText(DateUtils.getInstance().formatTime(this.startDate.getTimeInMillis()));

		// init ending time day
		endTimeDayEditText = (EditText) findViewById(R.id.et_set_measurements_ekm_end_time_day);
		if (endTimeDayEditText != null) endTimeDayEditText.setText(DateUtils.getInstance().formatDate(this.endDate.getTimeInMillis()));

		// init ending time hour
		endTimeHourEditText = (EditText) findViewById(R.id.et_set_measurements_ekm_end_time_hour);
		if (endTimeHourEditText != null) endTimeHourEditText.setText(DateUtils.getInstance().formatTime(this.endDate.getTimeInMillis()));

		// Pressure
		minPressureLimitEditText = (EditText) findViewById(R.id.et_set_measurements_ekm_pressure_min);
		if (minPressureLimitEditText != null){
			// The stored value is shown in psi or mBar, and the cursor is placed after the text.
			setFormatedPressureValue(minPressureLimitEditText,druloEkmParameter.getMinPressureLimit());
			minPressureLimitEditText.setSelection(minPressureLimitEditText.getText().length());
		}

		maxPressureLimitEditText = (EditText) findViewById(R.id.et_set_measurements_ekm_pressure_max);
		if (maxPressureLimitEditText != null){
			setFormatedPressureValue(maxPressureLimitEditText,druloEkmParameter.getMaxPressureLimit());
			maxPressureLimitEditText.setSelection(maxPressureLimitEditText.getText().length());
		}

		// info
		infoImageView = (ImageView) findViewById(R.id.iv_set_measurements_ekm_info);
		if (infoImageView != null) infoImageView.setOnClickListener(this);

		// repeating
		repeatingsSpinner = (Spinner) findViewById(R.id.sp_activity_set_measurement_ekm_repeats);
		if (repeatingsSpinner != null) {

			// Holds Integer objects so the adapter displays them and getCountSaveTriggerFromGui
			// can parse the selected item's text back.
			Integer[] countList = new Integer[40];
			for (int i = 0; i < countList.length; i++) {
				countList[i] = i + 1;
			}

			ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, countList);
			repeatingsSpinner.setAdapter(adapter);
			// Preselect the stored repeat count if it is one of the offered counts.
			int countIndex = druloEkmParameter.getCountSaveTrigger() - 1;
			// Count n maps to index n - 1; a count outside 1..40, such as 0 or the permanent
			// marker 255, leaves the spinner's default selection.
			if (countIndex >= 0 && countIndex < countList.length) repeatingsSpinner.setSelection(countIndex);
		}

		// permanent
		permanentCheckBox = (CheckBox) findViewById(R.id.cb_activity_set_measurement_ekm_permanent);
		if (permanentCheckBox != null) permanentCheckBox.setOnClickListener(this);

		// CANCEL
		cancelButton = (Button) findViewById(R.id.bt_activity_set_measurement_ekm_cancel);
		if (cancelButton != null) cancelButton.setOnClickListener(this);

		// OK
		applyButton = (Button) findViewById(R.id.bt_activity_set_measurement_ekm_accept);
		if (applyButton != null) applyButton.setOnClickListener(this);

		//check for PSI
		if (currentLocale.getISO3Country().equals(localeISO3CountryUS)) {

			// Change the units for US-locale
			TextView tv_unit;
			tv_unit = (TextView) findViewById(R.id.et_set_measurements_ekm_pressure_min_unit);
			// Only the unit labels change here; the values themselves were already converted by
			// setFormatedPressureValue.
			if(tv_unit != null) tv_unit.setText(R.string.unit_psi);

			tv_unit = (TextView) findViewById(R.id.et_set_measurements_ekm_pressure_max_unit);
			if(tv_unit != null)tv_unit.setText(R.string.unit_psi);

		}

		//set permanent
		if (druloEkmParameter.getCountSaveTrigger() == 0xFF) {
			// 0xFF marks permanent mode: the checkbox is checked and the spinner hidden, but only
			// when the checkbox exists.
			if (permanentCheckBox != null) {
				permanentCheckBox.setChecked(true);
				//hide spinner
				if (repeatingsSpinner != null) repeatingsSpinner.setVisibility(View.INVISIBLE);
			}
		}

		// Now set the state of the date
		updateDateState();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(ActivityRemoteCloseReceiver.getInstance());
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// CANCEL button
		if (cancelButton != null && cancelButton.getId() == v.getId()) {
			setResult(ACTIVITY_CANCELED);
			finish();
		}

		// OK button
		if (applyButton != null && applyButton.getId() == v.getId()) {

			// timeStateValid comes from the last updateDateState call; while it is false, OK shows
			// a warning and the activity stays open.
			if (!timeStateValid) {

				Utility.showOKDialog(null, Utility.getStringValue(this, R.string.wrong_measuerment_start), Utility.getStringValue(this, R.string.pc_dialog_titel_attention), this);

			} else {

                // A parse failure, for example an empty pressure field throwing
                // NumberFormatException, ends up in the catch below, which shows a message and
                // finishes with RESULT_CANCELED.
                try {

                    // set time values and counts
                    druloEkmParameter.setStartingTime(startDate.getTime());
                    druloEkmParameter.setEndingTime(endDate.getTime());
                    druloEkmParameter.setCountSaveTrigger(getCountSaveTriggerFromGui());

                    // set pressure limit
                    druloEkmParameter.setMinPressureLimit(getPressureFromGui(minPressureLimitEditText));
                    druloEkmParameter.setMaxPressureLimit(getPressureFromGui(maxPressureLimitEditText));

                    // return to activity
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(PARCELABLE_KEY_EKM_DATA_SET, druloEkmParameter);
                    setResult(ACTIVITY_ACCEPTED, resultIntent);

                    finish();
                } catch (Exception e) {
                    Utility.showOKDialog(null, Utility.getStringValue(this, R.string.message_unknown_exception), Utility.getStringValue(this, R.string.pc_dialog_titel_attention), this);
                    setResult(ACTIVITY_CANCELED);
                    finish();
                }


			}
		}


		// checkbox on infinity, hide number spinner
		if (permanentCheckBox != null && permanentCheckBox.getId() == v.getId() && repeatingsSpinner != null) {

			// The spinner is only hidden, not reset, so unchecking shows the previous selection
			// again.
			if (permanentCheckBox.isChecked()) {
				repeatingsSpinner.setVisibility(View.INVISIBLE);
			} else {
				repeatingsSpinner.setVisibility(View.VISIBLE);
			}
		}
		// Set startDate
		if (startingDateImageView != null && startingDateImageView.getId() == v.getId()) {

			// A new date dialog is created only when none exists or the previous one is no longer
			// showing, so a second tap cannot open two dialogs; the picker is preset from
			// startDate, whose month is zero-based as the dialog expects.
			if (datePickerDialog == null) {
				activeDateTimeDialogID = v.getId();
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

		// Set startTime
		if (startingTimeImageView != null && startingTimeImageView.getId() == v.getId()) {

			// The time picker follows the system's 12- or 24-hour setting.
			boolean is24HourFormat = DateFormat.is24HourFormat(this);
			if (timePickerDialog == null) {
				activeDateTimeDialogID = v.getId();
				timePickerDialog = new TimePickerDialog(this, this, startDate.get(Calendar.HOUR_OF_DAY), startDate.get(Calendar.MINUTE), is24HourFormat);
				timePickerDialog.show();
			} else {
				if (!timePickerDialog.isShowing()) {
					activeDateTimeDialogID = v.getId();
					timePickerDialog = new TimePickerDialog(this, this, startDate.get(Calendar.HOUR_OF_DAY), startDate.get(Calendar.MINUTE), is24HourFormat);
					timePickerDialog.show();
				}
			}
		}

		// Set endDate
		if (endingDateImageView != null && endingDateImageView.getId() == v.getId()) {

			// Same pattern as the start date, preset from endDate; both share one datePickerDialog
			// field.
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

		// Set endTime
		if (endingTimeImageView != null && endingTimeImageView.getId() == v.getId()) {

			boolean is24HourFormat = DateFormat.is24HourFormat(this);
			if (timePickerDialog == null) {
				activeDateTimeDialogID = v.getId();
				timePickerDialog = new TimePickerDialog(this, this, endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE), is24HourFormat);
				timePickerDialog.show();
			} else {
				if (!timePickerDialog.isShowing()) {
					activeDateTimeDialogID = v.getId();
					timePickerDialog = new TimePickerDialog(this, this, endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE), is24HourFormat);
					timePickerDialog.show();
				}
			}
		}

		// Info
		if (infoImageView != null && infoImageView.getId() == v.getId()) {
			// Opens an input dialog prefilled with the current info text, passing 29 as an
			// argument; the callback stores the trimmed result directly in druloEkmParameter.
			String infoLabel = this.getString(R.string.info_label);
			String buttonUse = Utility.getStringValue(this, R.string.button_use);
			String buttonAbort = Utility.getStringValue(this, R.string.button_abort);
			String infoLabelNoColon = Utility.getStringValue(this, R.string.info_label_no_colon);

			Utility.showInputDialog(new OnDialogInputEventListener() {
				@Override
				public void onInputEvent(String resultInfoText) {
					druloEkmParameter.setInfoText(resultInfoText.trim());
				}
			}, infoLabelNoColon, buttonUse, buttonAbort, infoLabel, druloEkmParameter.getInfoText(), 29, this);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		// Uses the ID stored when the dialog was opened; the image view fields are read without
		// null checks here.
		if (activeDateTimeDialogID == startingTimeImageView.getId()) {
			startDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
			startDate.set(Calendar.MINUTE, minute);
			// Seconds and milliseconds are cleared again, keeping the whole-minute rule.
			startDate.set(Calendar.SECOND, 0);
			startDate.set(Calendar.MILLISECOND, 0);
			setTimeToEditText(startTimeHourEditText, startDate);
		} else {
			if (activeDateTimeDialogID == endingTimeImageView.getId()) {
				endDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
				endDate.set(Calendar.MINUTE, minute);
				endDate.set(Calendar.SECOND, 0);
				endDate.set(Calendar.MILLISECOND, 0);
				setTimeToEditText(endTimeHourEditText, endDate);
			}
		}
		// Recomputes validity and colours after every time change.
		updateDateState();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		// If a new end date lies before the start, only the start's day is moved; its time of day
		// stays. For example, with a start of 10 June 14:00 and the end set to 9 June 12:00, the
		// start becomes 9 June 14:00, which is still after the end, so updateDateState marks the
		// state invalid.
		if (activeDateTimeDialogID == endingDateImageView.getId()) {
			endDate.set(Calendar.YEAR, year);
			endDate.set(Calendar.MONTH, monthOfYear);
			endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			setDateToEditText(endTimeDayEditText, endDate);
			//if endDate is before start date, set start to same date
			if (endDate.before(startDate)) {
				startDate.set(Calendar.YEAR, year);
				startDate.set(Calendar.MONTH, monthOfYear);
				startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				setDateToEditText(startTimeDayEditText, startDate);
			}
		} else {
			if (activeDateTimeDialogID == startingDateImageView.getId()) {
				startDate.set(Calendar.YEAR, year);
				startDate.set(Calendar.MONTH, monthOfYear);
				startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				setDateToEditText(startTimeDayEditText, startDate);

				// Mirror case: a start moved past the end pulls the end onto the same day and
				// keeps the end's time.
				if (startDate.after(endDate)) {
					endDate.set(Calendar.YEAR, year);
					endDate.set(Calendar.MONTH, monthOfYear);
					endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					setDateToEditText(endTimeDayEditText, endDate);
				}
			}
		}
		updateDateState();
	}

	/**
	 * This method converted a time from the given GregorianCalendar into an string representation which can set to the given EditText.
	 */
	private void setTimeToEditText(EditText editText, Calendar gregorianCalendar) {

		// Null inputs are ignored silently.
		if (editText != null && gregorianCalendar != null) {
			editText.setText(DateUtils.getInstance().formatTime(gregorianCalendar.getTimeInMillis()));
		}
	}

	/**
	 * This method converted a date from the given GregorianCalendar into an string representation which can set to the given EditText.
	 */
	private void setDateToEditText(EditText editText, Calendar gregorianCalendar) {

		if (editText != null && gregorianCalendar != null) {
			editText.setText(DateUtils.getInstance().formatDate(gregorianCalendar.getTimeInMillis()));
		}
	}

	/**
	 * This method check actual start and endTime and change the color of the EditText boxes, depending on that if this is the correct state.
	 */
	private void updateDateState() {
		// If any edit text is missing, a NullPointerException lands in the catch, which marks the
		// state invalid and colours only the fields that exist.
		try {
			// after() is strict, so a start equal to the end counts as valid.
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

			timeStateValid = false;
			if (startTimeDayEditText != null) startTimeDayEditText.setTextColor(Color.BLACK);
			if (startTimeHourEditText != null) startTimeHourEditText.setTextColor(Color.BLACK);
			if (endTimeDayEditText != null) endTimeDayEditText.setTextColor(Color.BLACK);
			if (endTimeHourEditText != null) endTimeHourEditText.setTextColor(Color.BLACK);
		}

	}

	/**
	 * This method will convert the value from mBar to psi for the US locale only and them set it in the editText
	 */
	private void setFormatedPressureValue(EditText editText,int pressure) {

		// In psi mode the mBar value is converted by Utility and rounded to a whole number;
		// otherwise the mBar integer is shown as is.
		if (currentLocale.getISO3Country().equals(localeISO3CountryUS)) {
			//psi
			editText.setText(Integer.toString(Math.round(Utility.getPoundForcePerSquareInch(pressure))));
					} else {
			//mBar
			editText.setText(Integer.toString(pressure));
		}
	}

	/**
	 * Getting repeats data from spinner unit
	 */
	private int getCountSaveTriggerFromGui() throws Exception {
		// Permanent mode returns 255; otherwise the selected item's text, such as "12", is parsed
		// back into the count.
		if(permanentCheckBox.isChecked()) {
			return 0xFF;
		}else {
			return Integer.parseInt(repeatingsSpinner.getSelectedItem().toString());
		}
	}

	/**
	 * This method will return the pressure depending on the given EditText field and the system locale.
	 */
	private int getPressureFromGui(EditText editText) throws Exception {
		// In psi mode the text is parsed as a float, converted to mBar and rounded, so "14.5" is
		// accepted. In mBar mode it must be an integer, so "14.5" or an empty field throws, and
		// the exception reaches onClick.
		String valueString = editText.getText().toString();

		if (currentLocale.getISO3Country().equals(localeISO3CountryUS)) {
            return Math.round(Utility.getMilliBar(Float.valueOf(valueString)));
        }else{
            return Integer.parseInt(valueString);
        }
	}
}
