/*
 * Shows a dialog where the user either picks a zone from a spinner or enters a start and end date,
 * with two selection buttons flipping between the two pages of a ViewFlipper. Each setter stores
 * its value in a field and pushes it to the matching view only once the views exist, and onCreate
 * replays every stored value, so the builder-style setters work before or after show. Tapping
 * either date text view records which date is being edited and opens a DatePickerDialog; onDateSet
 * writes the result back through setFixedDates, which keeps start before end. Cancel and confirm
 * report the mode, spinner index and dates to an optional listener. The dialog then animates out,
 * and the real dismiss or cancel is posted once the out animation ends.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SweetSummerTimeDialog extends Dialog implements View.OnClickListener, DatePickerDialog.OnDateSetListener,AdapterView.OnItemSelectedListener{
    /**
     * Locale date format from the device settings, created in onCreate and used only by
     * setTimeToEditText.
     */
    private DateFormat mDateFormat;
    /**
     * Optional receiver of cancel and confirm clicks; when null those buttons just close the
     * dialog.
     */
    private OnYesNoClickListener mYesNoClickListener;

    /**
     * Window content view that the modal in and out animations run on; it stays null until
     * onCreate, yet onStart and dismissWithAnimation dereference it.
     */
    private View mDialogView;

    // Views
    private TextView mTitleTextView;
    private TextView mZoneLableTextView;
    private TextView mFromLableTextView;
    private TextView mToLableTextView;
    private EditText mStartDateEditText;
    private EditText mEndDateEditText;
    private Spinner mSummerTimeZoneSpinner;
    private Button mCancelButton;
    private Button mConfirmButton;
    private Button mResetButton;
    private Button mSelectionOneButton;
    private Button mSelectionTwoButton;
    private TextView mOpenDateDialogOneTextView;
    private TextView mOpenDateDialogTwoTextView;
    private ViewFlipper mContetntViewFlipper;

    // Values from view
    private boolean mCloseFromCancel;
    /**
     * One of the VIEW_MODE constants; any other value is stored, but setViewMode then neither
     * flips the page nor selects a button.
     */
    private int mViewMode;
    /**
     * Once set through setFixedDates with both dates non-null, this is never after mEndDate.
     */
    private Date mStartDate;
    private Date mEndDate;
    /**
     * Spinner contents and the chosen position; onItemSelected keeps the index current, and the
     * click listener receives it.
     */
    private String[] mSelectableItems;
    private int mSelectedIndex;

    // Texts
    private String mTitleText;
    private String mZoneLableText;
    private String mFromLableText;
    private String mToLableText;
    private String mCancelText;
    private String mConfirmText;
    private String mResetText;
    private String mSelectionButtonOneText;
    private String mSelectionButtonTwoText;

    //Animations
    private AnimationSet mModalInAnim;
    /**
     * Its end listener performs the actual close, so every dismissal path must start this
     * animation.
     */
    private AnimationSet mModalOutAnim;
    /**
     * Fades the whole window rather than a view, lasting 120 ms as set in the constructor.
     */
    private Animation mOverlayOutAnim;

    /**
     * Shared calendar reused both to seed the date picker and to build the picked date, so the
     * time of day carries over from the seed.
     */
    private Calendar mCal;
    private int mDatePickerDialoThemeID;
    /**
     * Tells showDateTimePicker and onDateSet which date the open picker edits: false for the start
     * date, true for the end date.
     */
    private boolean mUseSecondOnlineTime;


    /**
     * Opens on the zone-selection page by default.
     */
    public SweetSummerTimeDialog(Context context) {
        this(context, VIEW_MODE_ZONE_SELECTION);
    }

    /**
     * Only the mode is stored here because no views exist yet. Back presses go through the
     * overridden cancel(), so they also animate out.
     */
    public SweetSummerTimeDialog(Context context, int mode){
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mViewMode = mode;

        // The casts require the modal_in and modal_out resources to be animation sets.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // need to do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                // Posting defers the real close past the current animation callback. Calling super
                // avoids re-entering the overridden cancel(), which would start the out animation
                // again.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag set in dismissWithAnimation decides whether cancel listeners
                        // fire or only dismiss listeners.
                        if (mCloseFromCancel) {
                            SweetSummerTimeDialog.super.cancel();
                        } else {
                            SweetSummerTimeDialog.super.dismiss();
                        }

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // need to do nothing
            }
        });

        // Drives window alpha from 1 down to 0; for example, halfway through (interpolatedTime
        // 0.5) the window is at alpha 0.5.
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (getWindow() != null) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1 - interpolatedTime;
                    getWindow().setAttributes(params);
                }
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summertime_settings_dialog);
        // The content view is only available after setContentView has inflated the layout.
        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        // The Material light dialog theme is used from Marshmallow on; older releases fall back to
        // the Holo light alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mDatePickerDialoThemeID= android.R.style.Theme_Material_Light_Dialog_NoActionBar;
        }else {
            mDatePickerDialoThemeID= AlertDialog.THEME_HOLO_LIGHT;
        }

        mDateFormat = android.text.format.DateFormat.getDateFormat(getContext());
        mCal=Calendar.getInstance();
        // Each creation starts with the start date as the picker target.
        mUseSecondOnlineTime=false;

        mContetntViewFlipper=findViewById(R.id.vf_content_flipper);

        mTitleTextView = findViewById(R.id.title_text);
        mZoneLableTextView = findViewById(R.id.tv_summer_time_zone_lable);
        mSummerTimeZoneSpinner = findViewById(R.id.sp_summer_time_zones);
        mSummerTimeZoneSpinner.setOnItemSelectedListener(this);

        mFromLableTextView = findViewById(R.id.tv_summer_time_date_one_label);
        mToLableTextView = findViewById(R.id.tv_summer_time_date_two_label);

        mStartDateEditText = findViewById(R.id.et_summer_time_Date_one);
        mEndDateEditText = findViewById(R.id.et_summer_time_Date_two);

        mOpenDateDialogOneTextView = findViewById(R.id.tv_summer_time_date_picker_one);
        mOpenDateDialogOneTextView.setOnClickListener(this);
        mOpenDateDialogTwoTextView = findViewById(R.id.tv_summer_time_date_picker_two);
        mOpenDateDialogTwoTextView.setOnClickListener(this);

        mSelectionOneButton = findViewById(R.id.bt_selection_button_one);
        mSelectionOneButton.setOnClickListener(this);
        mSelectionTwoButton = findViewById(R.id.bt_selection_button_two);
        mSelectionTwoButton.setOnClickListener(this);
        mConfirmButton = findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(this);
        mCancelButton = findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);
        mResetButton = findViewById(R.id.reset_button);
        mResetButton.setOnClickListener(this);

        // Replays values stored by setters called before show. Null texts leave the layout's own
        // text untouched.
        setTitleText(mTitleText);
        setZoneLableText(mZoneLableText);
        setSelectableItems(mSelectableItems,mSelectedIndex);
        setFromLableText(mFromLableText);
        setToLableText(mToLableText);
        setSelectionButtonOneText(mSelectionButtonOneText);
        setSelectionButtonTwoText(mSelectionButtonTwoText);
        setCancelButtonText(mCancelText);
        setConfirmButtonText(mConfirmText);
        setResetButtonText(mResetText);
        // Runs before setFixedDates; in zone mode it has already set both dates to null, so the
        // following call writes empty texts.
        setViewMode(mViewMode);
        setFixedDates(mStartDate,mEndDate);
    }


    /**
     * Sets the title
     * @param text displays the title
     */
    public SweetSummerTimeDialog setTitleText(String text){
        // Like the other text setters: a null text changes only the field, and before onCreate the
        // value is just stored for the replay.
        this.mTitleText=text;
        if (mTitleTextView!=null&&mTitleText!=null){
            this.mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * Sets the zone label
     * @param text displays the zone label
     */
    public SweetSummerTimeDialog setZoneLableText(String text){
        this.mZoneLableText=text;
        if (mZoneLableTextView!=null&&mZoneLableText!=null){
            this.mZoneLableTextView.setText(mZoneLableText);
        }
        return this;
    }

    /**
     * Sets the from label
     * @param text displays the from label
     */
    public SweetSummerTimeDialog setFromLableText(String text){
        this.mFromLableText=text;
        if (mFromLableTextView!=null&&mFromLableText!=null){
            this.mFromLableTextView.setText(mFromLableText);
        }
        return this;
    }

    /**
     * Sets the to label
     * @param text displays the to label
     */
    public SweetSummerTimeDialog setToLableText(String text){
        this.mToLableText=text;
        if (mToLableTextView!=null&&mToLableText!=null){
            this.mToLableTextView.setText(mToLableText);
        }
        return this;
    }

    /**
     * Sets the Cancel Button text
     * @param text for cancel button
     */
    public SweetSummerTimeDialog setCancelButtonText(String text){
        this.mCancelText=text;
        if (mCancelButton!=null&&mCancelText!=null){
            this.mCancelButton.setText(mCancelText);
        }
        return this;
    }

    /**
     * Sets the Confirm Button text
     * @param text for confirm button
     */
    public SweetSummerTimeDialog setConfirmButtonText(String text){
        this.mConfirmText=text;
        if (mConfirmButton!=null&&mConfirmText!=null){
            this.mConfirmButton.setText(mConfirmText);
        }
        return this;
    }

    /**
     * Sets the Reset Button text
     * @param text for Reset button
     */
    public SweetSummerTimeDialog setResetButtonText(String text){
        this.mResetText=text;
        if (mResetButton!=null&&mResetText!=null){
            this.mResetButton.setText(mResetText);
        }
        return this;
    }

    /**
     * Sets the first Selection Button text
     * @param text for first selection button
     */
    public SweetSummerTimeDialog setSelectionButtonOneText(String text){
        this.mSelectionButtonOneText=text;
        if (mSelectionOneButton!=null&&mSelectionButtonOneText!=null){
            this.mSelectionOneButton.setText(mSelectionButtonOneText);
        }
        return this;
    }

    /**
     * Sets the second Selection Button text
     * @param text for second selection button
     */
    public SweetSummerTimeDialog setSelectionButtonTwoText(String text){
        this.mSelectionButtonTwoText=text;
        if (mSelectionTwoButton!=null&&mSelectionButtonTwoText!=null){
            this.mSelectionTwoButton.setText(mSelectionButtonTwoText);
        }
        return this;
    }

    /**
     * Sets the SweetSummerTime Mode
     * @param mode can be VIEW_MODE_ZONE_SELECTION or VIEW_MODE_FIXED_DATE_SELECTION
     */
    public SweetSummerTimeDialog setViewMode(int mode) {
        this.mViewMode = mode;
        // Before onCreate, only the mode is stored; onCreate applies it later.
        if (mContetntViewFlipper!=null){
            toggelSelectionButtons(mViewMode);
            switch (mViewMode){
                case VIEW_MODE_ZONE_SELECTION:
                    mContetntViewFlipper.setDisplayedChild(0);
                    // Leaving the date page clears both dates, so a confirm in zone mode reports
                    // null dates.
                    setFixedDates(null,null);
                    if (mResetButton!=null){
                        mResetButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case VIEW_MODE_FIXED_DATE_SELECTION:
                    mContetntViewFlipper.setDisplayedChild(1);
                    if (mResetButton!=null){
                        mResetButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        return this;
    }

    /**
     * Sets the fixed start and end date, swapping them if the end date lies before the start date
     * @param startDate start of the fixed date range
     * @param endDate end of the fixed date range
     */
    public SweetSummerTimeDialog setFixedDates(@Nullable Date startDate, @Nullable Date endDate) {
        // Orders the pair only when both are present; for example, a start of 10 June with an end
        // of 1 June is stored as start 1 June and end 10 June. A single null date is stored as
        // given.
        if (startDate!=null&&endDate!=null&&endDate.before(startDate)) {
            this.mStartDate = endDate;
            this.mEndDate = startDate;
        }else {
            this.mStartDate = startDate;
            this.mEndDate = endDate;
        }

        // A null date empties its field. The edit texts are null before onCreate, so then only the
        // fields change.
        if (mStartDate!=null){
            setTimeToEditText(mStartDateEditText,mStartDate);
        }else if (mStartDateEditText!=null){
            mStartDateEditText.setText("");
        }

        if (mEndDate!=null){
            setTimeToEditText(mEndDateEditText,mEndDate);
        }else if (mEndDateEditText!=null){
            mEndDateEditText.setText("");
        }
        return this;
    }

    /**
     * Sets the selectable items and the selected index of it
     * @param selectableItems string array of selectable items
     * @param currentSelectedItemIndex shows the current selected item in the spinner
     */
    public SweetSummerTimeDialog setSelectableItems(String[] selectableItems,int currentSelectedItemIndex){
        this.mSelectableItems=selectableItems;
        this.mSelectedIndex=currentSelectedItemIndex;
        // A null or empty array stores the values but leaves the spinner's adapter as it was.
        if (mSummerTimeZoneSpinner!=null&&mSelectableItems!=null&&mSelectableItems.length>0) {
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), R.layout.spinner_item, mSelectableItems);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_drop_down_list);
            mSummerTimeZoneSpinner.setAdapter(spinnerArrayAdapter);
            // An index at or past the array length leaves the spinner's default selection in
            // place.
            if (mSelectedIndex < mSelectableItems.length) {
                mSummerTimeZoneSpinner.setSelection(mSelectedIndex);
            }
        }
        return this;
    }


    /**
     * Replaces any earlier listener; passing null makes cancel and confirm close without a
     * callback.
     */
    public SweetSummerTimeDialog setClickListener(OnYesNoClickListener mYesNoClickListener) {
        this.mYesNoClickListener = mYesNoClickListener;
        return this;
    }

    @Override
    protected void onStart() {
        // Restores what the out animations changed, namely GONE visibility and zero window alpha,
        // so a dialog shown again after dismissal is visible.
        mDialogView.setVisibility(View.VISIBLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1;
            getWindow().setAttributes(params);
        }
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public void cancel() {
        // Routes back presses and cancel calls through the animated close, with the flag selecting
        // super.cancel() at the end.
        dismissWithAnimation(true);
    }

    /**
     * The real Dialog.dismiss() will be invoked async-ly after the animation finishes.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The overlay animation changes window alpha whichever view runs it; the confirm button
        // only serves as its host. Both animations start together.
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    private void showDateTimePicker() {
        // Zero means no stored date, so the picker opens on today; a stored date at exactly epoch
        // millis 0 is treated the same way.
        long dateInMillis=0;
        if (mUseSecondOnlineTime){
            if (mEndDate!=null) {
                dateInMillis = mEndDate.getTime();
            }
        }else {
            if (mStartDate!=null) {
                dateInMillis = mStartDate.getTime();
            }
        }

        if (dateInMillis==0){
            // no date set take the current as default
            mCal.setTimeInMillis(System.currentTimeMillis());
            // Calendar months are zero-based, as DatePickerDialog expects, so the values pass
            // through unchanged.
            new DatePickerDialog(this.getContext(), mDatePickerDialoThemeID,this, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH)).show();
        }else {
            mCal.setTimeInMillis(dateInMillis);
            new DatePickerDialog(this.getContext(),mDatePickerDialoThemeID, this, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH)).show();
        }

    }

    /**
     * Does nothing while the edit text is still null, for example before onCreate.
     */
    private void setTimeToEditText(EditText editText, @NonNull Date date){
        if (editText!=null){
            editText.setText(mDateFormat.format(date));
        }
    }

    /**
     * Marks the button of the active mode as selected; unknown modes leave both buttons unchanged.
     */
    private void toggelSelectionButtons(int mode) {
        switch (mode){
            case VIEW_MODE_ZONE_SELECTION:
                if (mSelectionOneButton!=null){
                    mSelectionOneButton.setSelected(true);
                }
                if (mSelectionTwoButton!=null){
                    mSelectionTwoButton.setSelected(false);
                }
                break;
            case VIEW_MODE_FIXED_DATE_SELECTION:
                if (mSelectionOneButton!=null){
                    mSelectionOneButton.setSelected(false);
                }
                if (mSelectionTwoButton!=null){
                    mSelectionTwoButton.setSelected(true);
                }
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only year, month and day are replaced, so the time of day kept in mCal from the picker's
        // seed ends up in the stored date.
        mCal.set(Calendar.YEAR, year);
        mCal.set(Calendar.MONTH, month);
        mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // The edited date goes through setFixedDates, so picking an end date before the start date
        // swaps the two.
        if (mUseSecondOnlineTime){
            setFixedDates(mStartDate,mCal.getTime());
        }else {
            setFixedDates(mCal.getTime(),mEndDate);
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs, not else-ifs, so they rely on each view having a distinct
        // id.
        if (view.getId() == mCancelButton.getId() ) {
            // get the right value to react at click
            if (mYesNoClickListener!=null){
                // The listener sees the values before the close starts; the dialog closes whether
                // or not a listener is set.
                mYesNoClickListener.onClick(this, OnYesNoClickListener.BUTTON_NEGATIVE,mViewMode,mSelectedIndex,mStartDate,mEndDate);
                this.dismissWithAnimation();
            }else {
                // close dialog without any callback
                this.dismissWithAnimation();
            }
        }
        if (view.getId() == mConfirmButton.getId() ){
            // get the right value to react at click
            if (mYesNoClickListener!=null){
                // Positive click: reports the current mode, spinner index and dates, and in zone
                // mode both dates are null.
                mYesNoClickListener.onClick(this, OnYesNoClickListener.BUTTON_POSITIVE,mViewMode,mSelectedIndex,mStartDate,mEndDate);
                this.dismissWithAnimation();
            }else {
                // close dialog without any callback
                this.dismissWithAnimation();
            }
        }
        if (view.getId() == mResetButton.getId() ) {
            // Clears both dates and empties both fields, while keeping the date page shown.
            setFixedDates(null,null);
        }
        if (view.getId() == mSelectionOneButton.getId() ) {
            setViewMode(VIEW_MODE_ZONE_SELECTION);
        }
        if (view.getId() == mSelectionTwoButton.getId() ) {
            setViewMode(VIEW_MODE_FIXED_DATE_SELECTION);
        }
        if (view.getId() == mOpenDateDialogOneTextView.getId()) {
            // The flag must be set before the picker opens, because onDateSet reads it to decide
            // which date to replace.
            mUseSecondOnlineTime=false;
            showDateTimePicker();
        }
        if (view.getId() == mOpenDateDialogTwoTextView.getId()) {
            mUseSecondOnlineTime=true;
            showDateTimePicker();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only stored here; it reaches the listener on the next cancel or confirm.
        mSelectedIndex=position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // need to do nothing
    }


    /**
     * The which values equal the platform DialogInterface button constants, where -1 is positive
     * and -2 is negative.
     */
    public interface OnYesNoClickListener {
        int BUTTON_NEGATIVE = -2;
        int BUTTON_POSITIVE = -1;
        void onClick(SweetSummerTimeDialog sweetSummerTimeDialog,int which, int mode, int lastSelectedZone, @Nullable Date startDate,@Nullable Date endDate);
    }

    /**
     * Index of the ViewFlipper child shown for this mode; fixed dates use child 1.
     */
    public static final int VIEW_MODE_ZONE_SELECTION = 0;
    public static final int VIEW_MODE_FIXED_DATE_SELECTION = 1;
    public static final int NO_INDEX_SELECT = -1;
}
