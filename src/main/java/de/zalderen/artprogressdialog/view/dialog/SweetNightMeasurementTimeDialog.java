package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Dialog with an on/off switch and a time of day, held as minutes since midnight in mOnlineTime.
 * Setters may be called before show(); values are stored and pushed to the views in onCreate.
 */
public class SweetNightMeasurementTimeDialog extends Dialog implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    private String mTitleText;
    private boolean mOnlineTimeON;
    private String mAtLableText;
    private int mOnlineTime;
    private String mCancelText;
    private String mConfirmText;
    private String mTimeOnLabelText;
    private String mTimeOffLabelText;
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    private OnYesNoClickListener mYesNoClickListener;
    private boolean mCloseFromCancel;
    private TextView mTitleTextView;
    private Switch mOnOffSwitch;
    private TextView mSwitchStateTextView;
    private Button mCancelButton;
    private Button mConfirmButton;
    private TextView mAtLableTextView;
    private EditText mOnlineTimeAtEditText;
    private TextView mOpenTimeDialogOneTextView;
    private DateFormat mTimeFormat;
    private Calendar mCal;
    private int mTimePickerDialoThemeID;

    /**
     * Interface to get the sate of the selected time in Integer format.
     * @see #setClickListener(OnYesNoClickListener)
     */
    public interface OnYesNoClickListener {
        public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
        public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

        /**
         * Click listener to get the selection of the {@link EditText}.
         * If the dialog was canceled the Integer value will be -1. If the dialog was confirmed
         * without a time having been selected the value will be 0.
         * @param dialog reference to this dialog instance
         * @param which on witch button was clicked (Negative or Positive)
         * @param value selected time in minutes of the day, -1 if the dialog was canceled
         * @param state the state of the switch. True if set to ON
         * @see #BUTTON_POSITIVE
         * @see #BUTTON_NEGATIVE
         * @see #setClickListener(OnYesNoClickListener)
         */
        abstract void onClick(SweetNightMeasurementTimeDialog dialog, int which, int value, boolean state);
    }

    /**
     * Back key cancels the dialog but touching outside does not. The animations do not depend on
     * any view, so they are built here, before onCreate.
     */
    public SweetNightMeasurementTimeDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                // Posted so the window is dismissed after this animation callback has returned,
                // not while it is still running.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls go to super so that the overridden cancel() is not re-entered,
                        // which would only restart the out animation. Only super.cancel() fires a
                        // cancel listener.
                        if (mCloseFromCancel) {
                            SweetNightMeasurementTimeDialog.super.cancel();
                        } else {
                            SweetNightMeasurementTimeDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // fades the dialog window out while the dialog is closing
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (getWindow() != null) {
                    WindowManager.LayoutParams wlp = getWindow().getAttributes();
                    // Fades the whole window: halfway through, at interpolatedTime 0.5, alpha is
                    // 0.5.
                    wlp.alpha = 1 - interpolatedTime;
                    getWindow().setAttributes(wlp);
                }
            }
        };
        // The window fade takes 120 ms, independent of the length of the modal_out animation.
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.night_measurement_time_dialog);

        if (getWindow() != null)
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        // check for the correct TimePickerDialog theme according to the devices sdk
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTimePickerDialoThemeID = android.R.style.Theme_Material_Light_Dialog_NoActionBar;
        } else {
            mTimePickerDialoThemeID = TimePickerDialog.THEME_HOLO_LIGHT;
        }

        mTimeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
        mCal = Calendar.getInstance();

        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mOnOffSwitch = (Switch) findViewById(R.id.sw_on_off_use_time);
        mOnOffSwitch.setOnClickListener(this);
        mSwitchStateTextView = (TextView) findViewById(R.id.tv_switch_state_lable);
        mAtLableTextView = (TextView) findViewById(R.id.tv_online_time_time_at_label);
        mOnlineTimeAtEditText = (EditText) findViewById(R.id.et_online_time_time_at);
        mOpenTimeDialogOneTextView = (TextView) findViewById(R.id.tv_online_time_time_at_date_picker);
        mOpenTimeDialogOneTextView.setOnClickListener(this);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);

        // The view fields are null before this point, so earlier setter calls only stored their
        // values. They are applied here.
        setTitleText(mTitleText);
        setCancelButtonText(mCancelText);
        setConfirmButtonText(mConfirmText);
        setAtLableText(mAtLableText);
        // Must stay before the label setters, which reuse mOnlineTimeON through setTimeUsage.
        setOnlineTime(mOnlineTime);
        setOnlineTimeUsage(mOnlineTimeON);
        setTimeOnLabelText(mTimeOnLabelText);
        setTimeOffLabelText(mTimeOffLabelText);
    }

    /**
     * Set the title of this Dialog.
     *
     * @param title text which will be shown
     * @return {@link SweetNightMeasurementTimeDialog} to give the opportunity for cascading methods
     */
    public SweetNightMeasurementTimeDialog setTitleText(String title) {
        mTitleText = title;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * Set the text of the button on the left side.
     *
     * @param text text which will be shown
     * @return {@link SweetNightMeasurementTimeDialog} to give the opportunity for cascading methods
     */
    public SweetNightMeasurementTimeDialog setCancelButtonText(String text) {
        mCancelText = text;
        if (mCancelButton != null && mCancelText != null) {
            mCancelButton.setText(mCancelText);
        }
        return this;
    }

    /**
     * Set the text of the button to the right side.
     *
     * @param text text which will be shown
     * @return {@link SweetNightMeasurementTimeDialog} to give the opportunity for cascading methods
     */
    public SweetNightMeasurementTimeDialog setConfirmButtonText(String text) {
        mConfirmText = text;
        if (mConfirmButton != null && mConfirmText != null) {
            mConfirmButton.setText(mConfirmText);
        }
        return this;
    }

    /**
     * Set the label text besides the {@link EditText} and next to the opens date picker.
     *
     * @param text text which will be shown
     * @return {@link SweetNightMeasurementTimeDialog} to give the opportunity for cascading methods
     */
    public SweetNightMeasurementTimeDialog setAtLableText(String text) {
        mAtLableText = text;
        if (mAtLableTextView != null && mAtLableText != null) {
            mAtLableTextView.setText(mAtLableText);
        }
        return this;
    }

    /**
     * Set the selected time
     *
     * @param time time in minutes of the day which will be shown in the {@link EditText}
     * @return {@link SweetNightMeasurementTimeDialog} to give the opportunity for cascading methods
     */
    public SweetNightMeasurementTimeDialog setOnlineTime(int time) {
        mOnlineTime = time;
        // A value of 0 or below means no time, so the EditText is emptied.
        if (mOnlineTimeAtEditText != null && mOnlineTime > 0) {
            setTimeToEditText(mOnlineTimeAtEditText, mOnlineTime);
        } else if (mOnlineTimeAtEditText != null) {
            mOnlineTimeAtEditText.setText("");
        }
        return this;
    }

    /**
     * Set the state of the switch and therefore if the selected time will be used
     *
     * @param use used time state
     * @return {@link SweetNightMeasurementTimeDialog} to give the opportunity for cascading methods
     */
    public SweetNightMeasurementTimeDialog setOnlineTimeUsage(boolean use) {
        setTimeUsage(use);
        return this;
    }

    /**
     * Set the label text for the ON state of the {@link Switch}
     *
     * @param text text which will be shown on ON state
     * @return {@link SweetNightMeasurementTimeDialog} to give the opportunity for cascading methods
     */
    public SweetNightMeasurementTimeDialog setTimeOnLabelText(String text) {
        mTimeOnLabelText = text;
        // Redraws the label so a new text shows at once if it matches the current switch state.
        setTimeUsage(mOnlineTimeON);
        return this;
    }

    /**
     * Set the label text for the OFF state of the {@link Switch}
     *
     * @param text text which will be shown on OFF state
     * @return {@link SweetNightMeasurementTimeDialog} to give the opportunity for cascading methods
     */
    public SweetNightMeasurementTimeDialog setTimeOffLabelText(String text) {
        mTimeOffLabelText = text;
        setTimeUsage(mOnlineTimeON);
        return this;
    }

    /**
     * Set a {@link OnYesNoClickListener} listener for all buttons in this Dialog.
     *
     * @param clickListener the listener
     * @return {@link SweetNightMeasurementTimeDialog} to give the opportunity for cascading methods
     */
    public SweetNightMeasurementTimeDialog setClickListener(OnYesNoClickListener clickListener) {
        mYesNoClickListener = clickListener;
        return this;
    }

    @Override
    protected void onStart() {
        mDialogView.setVisibility(View.VISIBLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.alpha = 1;
            getWindow().setAttributes(wlp);
        }
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * The real Dialog.cancel() will be invoked async-ly
     * after the animation finishes.
     */
    @Override
    public void cancel() {
        // A back press ends up here. It closes with the cancel path and never calls
        // OnYesNoClickListener.
        dismissWithAnimation(true);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Example: 07:30 gives 7 * 60 + 30 = 450. Picking 00:00 gives 0, no time set: setOnlineTime
        // empties the field and showDateTimePicker opens at the current time.
        setOnlineTime((hourOfDay * 60) + minute);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mCancelButton.getId()) {
            if (mYesNoClickListener != null) {
                // The listener runs while the dialog is still showing, before the close animation
                // starts. Cancel always reports -1 and false, whatever the switch shows.
                mYesNoClickListener.onClick(SweetNightMeasurementTimeDialog.this,
                        OnYesNoClickListener.BUTTON_NEGATIVE ,
                        -1,
                        false);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }

        if (view.getId() == mConfirmButton.getId()) {
            if (mYesNoClickListener != null) {
                // Reports the stored fields, not a fresh read of the views. The value is 0 if no
                // time was ever picked.
                mYesNoClickListener.onClick(SweetNightMeasurementTimeDialog.this,
                        OnYesNoClickListener.BUTTON_POSITIVE,
                        mOnlineTime,
                        mOnlineTimeON);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }

        if (view.getId() == mOpenTimeDialogOneTextView.getId()) {
            showDateTimePicker();
        }

        // Handled on click, not on checked change. By the time this runs, isChecked() already
        // holds the toggled state.
        if (view.getId() == mOnOffSwitch.getId()) {
            if (mOnOffSwitch.isChecked()) {
                setTimeUsage(true);
            } else {
                setTimeUsage(false);
            }
        }
    }

    /**
     * Start the animation to close the Dialog.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        // Must be set before the animation starts, because onAnimationEnd reads it to choose
        // between cancel and dismiss.
        mCloseFromCancel = fromCancel;
        // The button only hosts the animation. Its transformation changes the window alpha and
        // leaves the button itself untouched.
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    private void setTimeToEditText(EditText editText, int time) {
        if (editText != null) {
            if (time != -20) {
                // Example: 1439 gives hour 23 and min 59.
                int hour = time / 60;
                int min = time - (hour * 60);
                // mCal is reused, so its date is left over from earlier use. Only hour and minute
                // are set, and the format shows time only, following the device 12/24-hour
                // setting.
                mCal.set(Calendar.HOUR_OF_DAY, hour);
                mCal.set(Calendar.MINUTE, min);
                editText.setText(mTimeFormat.format(mCal.getTimeInMillis()));
            } else {
                editText.setText("");
            }
        }
    }

    private void showDateTimePicker() {
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getContext());
        // 0 counts as no time set, so the picker opens at the current time.
        if (mOnlineTime == 0) {
            mCal.setTimeInMillis(System.currentTimeMillis());
            new TimePickerDialog(getContext(),
                    mTimePickerDialoThemeID,
                    this,
                    mCal.get(Calendar.HOUR_OF_DAY),
                    mCal.get(Calendar.MINUTE),
                    is24HourFormat).show();
        } else {
            // Example: 450 opens the picker at 7:30.
            int hour = mOnlineTime / 60;
            int min = mOnlineTime - (hour * 60);
            new TimePickerDialog(getContext(),
                    mTimePickerDialoThemeID,
                    this,
                    hour,
                    min,
                    is24HourFormat).show();
        }
    }

    private void setTimeUsage(boolean use) {
        mOnlineTimeON = use;
        if (mOnOffSwitch != null) {
            // setChecked does not fire the switch OnClickListener, so this does not loop back into
            // onClick.
            mOnOffSwitch.setChecked(mOnlineTimeON);
        }
        if (mSwitchStateTextView != null) {
            if (mOnlineTimeON) {
                if (mTimeOnLabelText != null) mSwitchStateTextView.setText(mTimeOnLabelText);
            } else {
                if (mTimeOffLabelText != null) mSwitchStateTextView.setText(mTimeOffLabelText);
            }
        }
    }
}
