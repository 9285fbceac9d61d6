/*
 * Shows a modal dialog for editing three daily times held in one SweetOnlineTimes object: two
 * windows, each with a start time, an end time and an operation-mode spinner index, plus a third
 * single start time and an on/off flag. mViewMode chooses which of the three is edited. Modes one
 * and two share the first flipper child and its fields, and mode three uses the second child.
 * Setters called before onCreate only store their values, and onCreate replays them into the
 * views. Each picked time goes through onTimeSet, which writes minutes since midnight, orders
 * start before end, repositions the third start and redraws. Confirm hands the model to the
 * listener, and cancel or dismiss play an out animation before the dialog really closes.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;
import de.zalderen.artprogressdialog.model.SweetOnlineTimes;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * The dialog is its own click, time-set and spinner listener, so every view click ends up in
 * onClick, which tells the sources apart by view id.
 */
public class SweetOnlineTimesDialog extends Dialog implements View.OnClickListener,
    TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener{
  /**
   * These values are the only ones the switches handle. Any other mode leaves setViewMode changing
   * nothing on screen and makes setSweetOnlineTimes clear the fields.
   */
  public static final int VIEW_MODE_TIME_ONE = 0;
  public static final int VIEW_MODE_TIME_TWO = 1;
  public static final int VIEW_MODE_TIME_THREE = 2;

  /**
   * May stay null; Cancel and Confirm then only close the dialog.
   */
  private OnYesNoClickListener mYesNoClickListener;
  /**
   * Held by reference and edited in place, so a caller's object passed to setSweetOnlineTimes is
   * changed directly. After onCreate it is never null, because the null path creates a fresh
   * instance through setLoraTimeOnOff.
   */
  private SweetOnlineTimes mSweetOnlineTimes;

  private Button mCancelButton;
  private Button mConfirmButton;
  private Button mResetButton;
  private EditText mOnlineTimeFromEditText;
  private EditText mOnlineTimeToEditText;
  private EditText mOnlineTimeAtEditText;
  private Spinner mOperationModeSpinner;
  private Switch mLoraTimeOnOffSwitch;
  private TextView mLoraTimeOnOffSwitchSateTextView;
  private TextView mOperationModeLableTextView;
  private TextView mAtLableTextView;
  private TextView mToLableTextView;
  private TextView mFromLable;
  private TextView mTitleTextView;
  private TextView mGroupLableTextView;
  private TextView mSelectTimeOneTextView;
  private TextView mSelectTimeTwoTextView;
  private TextView mSelectTimeThreeTextView;
  private TextView mOpenTimeDialogOneTextView;
  private TextView mOpenTimeDialogTwoTextView;
  private TextView mOpenTimeDialogThreeTextView;

  /**
   * The text fields hold values set before the views exist, so onCreate can apply them once the
   * layout is inflated.
   */
  private String mTitleText;
  private String mGroupLableOneText;
  private String mGroupLableTwoText;
  private String mGroupLableThreeText;
  private String mFromLableText;
  private String mToLableText;
  private String mAtLableText;
  private String mOperartionModeLableText;
  private String mCancelText;
  private String mConfirmText;
  private String mResetText;
  private String[] mSpinnerValues;

  /**
   * A shared scratch calendar. setTimeToEditText overwrites only its hour and minute, and
   * showDateTimePicker resets it to the current time.
   */
  private Calendar mCal;
  private DateFormat mTimeFormat;
  /**
   * Read when the out animation ends, to choose between the real cancel and the real dismiss.
   */
  private boolean mCloseFromCancel;
  /**
   * True routes the next picked time to the end of window one or two, false to a start. onClick
   * sets it just before opening the picker.
   */
  private boolean mUseSecondOnlineTime;
  private int mViewMode;
  private ViewFlipper mContentViewFlipper;
  /**
   * Length of the third time in minutes, used to place the third start before the earliest window
   * start.
   */
  private int mThirdOnlineTimeDuration = 20;
  /**
   * The content view, found in onCreate. onStart and the dismiss path animate it, so they rely on
   * onCreate having run.
   */
  private View mDialogView;
  private AnimationSet mModalInAnim;
  private AnimationSet mModalOutAnim;
  private Animation mOverlayOutAnim;
  /**
   * Theme passed to every TimePickerDialog this dialog opens.
   */
  private int mTimePickerDialoThemeID;
  /**
   * The on/off labels are only pushed to the state text view when setLoraTimeOnOff runs.
   */
  private String mOnLabelText;
  private String mOffLabelText;

  /**
   * Uses the same -1 and -2 values as DialogInterface. times is the live model for the positive
   * button and null for the negative one.
   */
  public interface OnYesNoClickListener {
    public static final int BUTTON_POSITIVE = -1;
    public static final int BUTTON_NEGATIVE = -2;

    void onClick(SweetOnlineTimesDialog dialog, int which, @Nullable SweetOnlineTimes times);
  }

  /**
   * Opens on the first time window.
   */
  public SweetOnlineTimesDialog(Context context) {
    this(context, VIEW_MODE_TIME_ONE);
  }

  /**
   * Back presses cancel the dialog through the overridden cancel(), so they animate; touches
   * outside do not close it.
   */
  public SweetOnlineTimesDialog(Context context, int viewMode) {
    super(context, R.style.alert_dialog);

    setCancelable(true);
    setCanceledOnTouchOutside(false);

    mViewMode = viewMode;


    // The casts require both animation resources to load as animation sets.
    mModalInAnim = (AnimationSet)OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
    mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
    mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Hides the content once the slide-out ends, then posts the close so it runs after this
        // callback returns. The calls go to super because the overridden cancel() would start the
        // out animation again and never close.
        mDialogView.setVisibility(View.GONE);
        mDialogView.post(new Runnable() {
          @Override
          public void run() {
            if (mCloseFromCancel) {
              SweetOnlineTimesDialog.super.cancel();
            } else {
              SweetOnlineTimesDialog.super.dismiss();
            }
          }
        });
      }
    });

    // Fades the whole window by setting its alpha from 1 down to 0 over 120 ms. It draws nothing
    // itself; starting it on any view only drives applyTransformation. onStart restores alpha to
    // 1.
    mOverlayOutAnim = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (getWindow() != null) {
          WindowManager.LayoutParams lp = getWindow().getAttributes();
          lp.alpha = 1 - interpolatedTime;
          getWindow().setAttributes(lp);
        }
      }
    };
    mOverlayOutAnim.setDuration(120);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.online_times_dialog);

    if (getWindow() != null) {
      mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
    }

    // From API 23 the picker uses the Material light dialog theme; older devices use the Holo
    // light picker theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      mTimePickerDialoThemeID = android.R.style.Theme_Material_Light_Dialog_NoActionBar;
    } else {
      mTimePickerDialoThemeID = TimePickerDialog.THEME_HOLO_LIGHT;
    }

    // Picking starts on a start time until an end-time picker is opened.
    mUseSecondOnlineTime = false;
    // Follows the device's 12- or 24-hour setting for every displayed time.
    mTimeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
    mCal = Calendar.getInstance();

    mContentViewFlipper = (ViewFlipper) findViewById(R.id.vf_content_flipper);

    mOnlineTimeFromEditText = (EditText)findViewById(R.id.et_online_time_time_one_on);
    mOnlineTimeToEditText = (EditText)findViewById(R.id.et_online_time_time_one_off);
    mOnlineTimeAtEditText = (EditText)findViewById(R.id.et_online_time_time_at);
    mOperationModeSpinner = (Spinner)findViewById(R.id.sp_online_time_modus_one);
    mOperationModeSpinner.setOnItemSelectedListener(this);

    mTitleTextView = (TextView)findViewById(R.id.title_text);
    mGroupLableTextView = (TextView)findViewById(R.id.content_text);
    mFromLable = (TextView)findViewById(R.id.tv_online_time_time_one_from_label);
    mToLableTextView = (TextView)findViewById(R.id.tv_online_time_time_one_to_label);
    mAtLableTextView = (TextView)findViewById(R.id.tv_online_time_time_at_label);
    mOperationModeLableTextView = (TextView)findViewById(R.id.tv_online_time_modus_one);
    mLoraTimeOnOffSwitchSateTextView = (TextView)findViewById(R.id.tv_online_time_lora_state_lable);

    mLoraTimeOnOffSwitch = (Switch)findViewById(R.id.sw_online_time_lora_active);
    mLoraTimeOnOffSwitch.setOnClickListener(this);

    mSelectTimeOneTextView = (TextView)findViewById(R.id.tv_selcet_times_one);
    mSelectTimeOneTextView.setOnClickListener(this);

    mSelectTimeTwoTextView = (TextView)findViewById(R.id.tv_selcet_times_two);
    mSelectTimeTwoTextView.setOnClickListener(this);

    mSelectTimeThreeTextView = (TextView)findViewById(R.id.tv_selcet_times_three);
    mSelectTimeThreeTextView.setOnClickListener(this);

    mOpenTimeDialogOneTextView = (TextView)findViewById(R.id.tv_online_time_time_one_from_date_picker);
    mOpenTimeDialogOneTextView.setOnClickListener(this);

    mOpenTimeDialogTwoTextView = (TextView)findViewById(R.id.tv_online_time_time_one_to_date_picker);
    mOpenTimeDialogTwoTextView.setOnClickListener(this);

    mOpenTimeDialogThreeTextView = (TextView)findViewById(R.id.tv_online_time_time_at_date_picker);
    mOpenTimeDialogThreeTextView.setOnClickListener(this);

    mConfirmButton = (Button) findViewById(R.id.confirm_button);
    mConfirmButton.setOnClickListener(this);

    mCancelButton = (Button) findViewById(R.id.cancel_button);
    mCancelButton.setOnClickListener(this);

    mResetButton = (Button) findViewById(R.id.reset_button);
    mResetButton.setOnClickListener(this);

    // Replays everything stored before onCreate. Spinner values come before setSweetOnlineTimes so
    // a saved index selects a real item. setViewMode runs last and refills the fields for the
    // current mode.
    setTitleText(mTitleText);
    setCancelButtonText(mCancelText);
    setConfirmButtonText(mConfirmText);
    setResetButtonText(mResetText);
    setOnLabelText(mOnLabelText);
    setOffLabelText(mOffLabelText);
    setFromLableText(mFromLableText);
    setToLableText(mToLableText);
    setAtLableText(mAtLableText);
    setOperartionModeLableText(mOperartionModeLableText);
    setSpinnerValues(mSpinnerValues);
    setGroupLableOneText(mGroupLableOneText);
    setGroupLableTwoText(mGroupLableTwoText);
    setGroupLableThreeText(mGroupLableThreeText);
    setSweetOnlineTimes(mSweetOnlineTimes);
    setViewMode(mViewMode);
  }

  /**
   * Before onCreate this only stores the mode. Afterwards it picks the flipper child (0 for modes
   * one and two, 1 for mode three), shows that mode's group label or an empty one, and marks only
   * the matching selector. It then refills the fields from the model.
   */
  public SweetOnlineTimesDialog setViewMode(int viewMode){
    mViewMode = viewMode;
    if(mContentViewFlipper != null){
      switch(mViewMode){
        case VIEW_MODE_TIME_TWO:
          mContentViewFlipper.setDisplayedChild(0);
          if(mGroupLableTextView != null){
            if(mGroupLableTwoText != null){
              mGroupLableTextView.setText(mGroupLableTwoText);
            }else{
              mGroupLableTextView.setText("");
            }
          }
          if(mSelectTimeOneTextView != null){
            mSelectTimeOneTextView.setSelected(false);
          }
          if(mSelectTimeTwoTextView != null){
            mSelectTimeTwoTextView.setSelected(true);
          }
          if(mSelectTimeThreeTextView != null){
            mSelectTimeThreeTextView.setSelected(false);
          }
          // Modes one and two share the same from, to and spinner views, so switching between them
          // must reload the values.
          setSweetOnlineTimes(mSweetOnlineTimes);
          break;
        case VIEW_MODE_TIME_THREE:
          mContentViewFlipper.setDisplayedChild(1);
          if(mGroupLableTextView != null){
            if(mGroupLableThreeText != null){
              mGroupLableTextView.setText(mGroupLableThreeText);
            }else{
              mGroupLableTextView.setText("");
            }
          }
          if(mSelectTimeOneTextView != null){
            mSelectTimeOneTextView.setSelected(false);
          }
          if(mSelectTimeTwoTextView != null){
            mSelectTimeTwoTextView.setSelected(false);
          }
          if(mSelectTimeThreeTextView != null){
            mSelectTimeThreeTextView.setSelected(true);
          }
          setSweetOnlineTimes(mSweetOnlineTimes);
          break;
        case VIEW_MODE_TIME_ONE:
          mContentViewFlipper.setDisplayedChild(0);
          if(mGroupLableTextView != null){
            if(mGroupLableOneText != null){
              mGroupLableTextView.setText(mGroupLableOneText);
            }else{
              mGroupLableTextView.setText("");
            }
          }
          if(mSelectTimeOneTextView != null){
            mSelectTimeOneTextView.setSelected(true);
          }
          if(mSelectTimeTwoTextView != null){
            mSelectTimeTwoTextView.setSelected(false);
          }
          if(mSelectTimeThreeTextView != null){
            mSelectTimeThreeTextView.setSelected(false);
          }
          setSweetOnlineTimes(mSweetOnlineTimes);
          break;
      }
    }
    return this;
  }

  /**
   * A null text is stored but leaves the button's current text in place. The other label setters
   * follow the same rule.
   */
  public SweetOnlineTimesDialog setCancelButtonText(String cancelText) {
    mCancelText = cancelText;
    if (mCancelButton != null && mCancelText != null) {
      mCancelButton.setText(mCancelText);
    }
    return this;
  }

  public SweetOnlineTimesDialog setConfirmButtonText(String confirmText) {
    mConfirmText = confirmText;
    if (mConfirmButton != null && mConfirmText != null) {
      mConfirmButton.setText(mConfirmText);
    }
    return this;
  }

  public SweetOnlineTimesDialog setResetButtonText(String resetText) {
    mResetText = resetText;
    if (mResetButton != null && mResetText != null) {
      mResetButton.setText(mResetText);
    }
    return this;
  }

  public SweetOnlineTimesDialog setTitleText(String text) {
    mTitleText = text;
    if (mTitleTextView != null && mTitleText != null) {
      mTitleTextView.setText(mTitleText);
    }
    return this;
  }

  /**
   * In modes one and two this fills the from and to fields and the spinner; in mode three only the
   * at field. Every known mode then applies the stored on/off flag. Null, like the default branch,
   * clears all three fields and turns the flag off.
   */
  public SweetOnlineTimesDialog setSweetOnlineTimes(@Nullable SweetOnlineTimes sweetOnlineTimes) {
    mSweetOnlineTimes = sweetOnlineTimes;

    if(mSweetOnlineTimes != null){
      switch(mViewMode){
        case VIEW_MODE_TIME_TWO:
          setTimeToEditText(mOnlineTimeFromEditText, mSweetOnlineTimes.getStartTimeTwo());
          setTimeToEditText(mOnlineTimeToEditText, mSweetOnlineTimes.getEndTimeTwo());
          setSpinnerSelection(mOperationModeSpinner, mSweetOnlineTimes.getOperationModeIndexTwo());
          setLoraTimeOnOff(mSweetOnlineTimes.isLoraTimeActive());
          break;
        case VIEW_MODE_TIME_THREE:
          setTimeToEditText(mOnlineTimeAtEditText, mSweetOnlineTimes.getStartTimeThree());
          setLoraTimeOnOff(mSweetOnlineTimes.isLoraTimeActive());
          break;
        case VIEW_MODE_TIME_ONE:
          setTimeToEditText(mOnlineTimeFromEditText, mSweetOnlineTimes.getStartTimeOne());
          setTimeToEditText(mOnlineTimeToEditText, mSweetOnlineTimes.getEndTimeOne());
          setSpinnerSelection(mOperationModeSpinner, mSweetOnlineTimes.getOperationModeIndexOne());
          setLoraTimeOnOff(mSweetOnlineTimes.isLoraTimeActive());
          break;
        default:
          if(mOnlineTimeFromEditText != null){
            mOnlineTimeFromEditText.setText("");
          }
          if(mOnlineTimeToEditText != null){
            mOnlineTimeToEditText.setText("");
          }
          if(mOnlineTimeAtEditText != null){
            mOnlineTimeAtEditText.setText("");
          }
          setLoraTimeOnOff(false);
          break;
      }
    }else{
      if(mOnlineTimeFromEditText != null){
        mOnlineTimeFromEditText.setText("");
      }
      if(mOnlineTimeToEditText != null){
        mOnlineTimeToEditText.setText("");
      }
      if(mOnlineTimeAtEditText != null){
        mOnlineTimeAtEditText.setText("");
      }
      setLoraTimeOnOff(false);
    }
    return this;
  }

  /**
   * Refreshes the screen only when mode one is showing and the text is not null. Re-running
   * setViewMode also reloads the fields. The two sibling setters do the same for their own modes.
   */
  public SweetOnlineTimesDialog setGroupLableOneText(String groupLableOneText) {
    mGroupLableOneText = groupLableOneText;
    if (mViewMode == VIEW_MODE_TIME_ONE && mGroupLableOneText != null) {
      return setViewMode(mViewMode);
    }
    return this;
  }

  public SweetOnlineTimesDialog setGroupLableTwoText(String groupLableTwoText) {
    mGroupLableTwoText = groupLableTwoText;
    if (mViewMode == VIEW_MODE_TIME_TWO && mGroupLableTwoText != null) {
      return setViewMode(mViewMode);
    }
    return this;
  }

  public SweetOnlineTimesDialog setGroupLableThreeText(String groupLableThreeText) {
    mGroupLableThreeText = groupLableThreeText;
    if (mViewMode == VIEW_MODE_TIME_THREE && mGroupLableThreeText != null) {
      return setViewMode(mViewMode);
    }
    return this;
  }

  public SweetOnlineTimesDialog setFromLableText(String text) {
    mFromLableText = text;
    if (mFromLable != null && mFromLableText != null) {
      mFromLable.setText(mFromLableText);
    }
    return this;
  }

  public SweetOnlineTimesDialog setToLableText(String text) {
    mToLableText = text;
    if (mToLableTextView != null && mToLableText != null) {
      mToLableTextView.setText(mToLableText);
    }
    return this;
  }

  public SweetOnlineTimesDialog setAtLableText(String text) {
    mAtLableText = text;
    if (mAtLableTextView != null && mAtLableText != null) {
      mAtLableTextView.setText(mAtLableText);
    }
    return this;
  }

  public SweetOnlineTimesDialog setOperartionModeLableText(String text) {
    mOperartionModeLableText = text;
    if (mOperationModeLableTextView != null && mOperartionModeLableText != null) {
      mOperationModeLableTextView.setText(mOperartionModeLableText);
    }
    return this;
  }

  /**
   * Null or an empty array keeps the current adapter. Each valid call builds a new adapter, so the
   * selection starts over on the new items.
   */
  public SweetOnlineTimesDialog setSpinnerValues(@Nullable String[] values) {
    mSpinnerValues = values;
    if(mOperationModeSpinner != null && mSpinnerValues != null && mSpinnerValues.length > 0){
      ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, mSpinnerValues);
      adapter.setDropDownViewResource(R.layout.spinner_drop_down_list);
      mOperationModeSpinner.setAdapter(adapter);
    }
    return this;
  }

  /**
   * Nothing is recalculated here. The new length is used the next time onTimeSet or
   * setLoraTimeOnOff places the third start.
   */
  public SweetOnlineTimesDialog setThirdOnlineTimeDuration(int durationInMinutes) {
    mThirdOnlineTimeDuration = durationInMinutes;
    return this;
  }

  public SweetOnlineTimesDialog setClickListener(OnYesNoClickListener listener) {
    mYesNoClickListener = listener;
    return this;
  }

  /**
   * Only stored; the label changes the next time setLoraTimeOnOff runs.
   */
  public SweetOnlineTimesDialog setOnLabelText(String onLabelText) {
    mOnLabelText = onLabelText;
    return this;
  }

  public SweetOnlineTimesDialog setOffLabelText(String offLabelText) {
    mOffLabelText = offLabelText;
    return this;
  }

  /**
   * Restores full window alpha, because a previous animated close left it at 0, then plays the
   * slide-in.
   */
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
   * Back presses and outside callers of cancel() animate first. The real cancel happens in the
   * out-animation listener.
   */
  @Override
  public void cancel() {
    dismissWithAnimation(true);
  }

  /**
   * Stores the picked time as minutes since midnight in the slot chosen by the mode and
   * mUseSecondOnlineTime. It then orders each window's start before its end, places the third
   * start and redraws everything from the model.
   */
  @Override
  public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
    // For example, 14:35 becomes 14*60+35 = 875.
    int timeInMinutes = hourOfDay*60+minute;

    if(mSweetOnlineTimes == null) {
      mSweetOnlineTimes = new SweetOnlineTimes();
    }

    switch(mViewMode){
      case VIEW_MODE_TIME_TWO:
        if (mUseSecondOnlineTime) {
          mSweetOnlineTimes.setEndTimeTwo(timeInMinutes);
        } else {
          mSweetOnlineTimes.setStartTimeTwo(timeInMinutes);
        }
        // INVALID_POSITION occurs when the spinner has no adapter or no selection; the stored
        // index is then left alone.
        int secondTimeOperationModeIndex = mOperationModeSpinner.getSelectedItemPosition();
        if(secondTimeOperationModeIndex != Spinner.INVALID_POSITION){
          mSweetOnlineTimes.setOperationModeIndexTwo(secondTimeOperationModeIndex);
        }
        break;
      case VIEW_MODE_TIME_THREE:
        // Mode three has a single time, so mUseSecondOnlineTime plays no role here.
        mSweetOnlineTimes.setStartTimeThree(timeInMinutes);
        break;
      case VIEW_MODE_TIME_ONE:
        if (mUseSecondOnlineTime) {
          mSweetOnlineTimes.setEndTimeOne(timeInMinutes);
        } else {
          mSweetOnlineTimes.setStartTimeOne(timeInMinutes);
        }
        int firstTimeOperationModeIndex = mOperationModeSpinner.getSelectedItemPosition();
        if(firstTimeOperationModeIndex != Spinner.INVALID_POSITION){
          mSweetOnlineTimes.setOperationModeIndexOne(firstTimeOperationModeIndex);
        }
        break;
    }

    // Keeps start <= end once both are set. Picking start 16:40 (1000) against end 10:00 (600)
    // stores start 600 and end 1000. UNSET marks a time as unset throughout this class.
    if(mSweetOnlineTimes.getStartTimeOne() != SweetOnlineTimes.UNSET &&
        mSweetOnlineTimes.getEndTimeOne() != SweetOnlineTimes.UNSET &&
        mSweetOnlineTimes.getStartTimeOne() > mSweetOnlineTimes.getEndTimeOne()){
      int tmpStartTime = mSweetOnlineTimes.getEndTimeOne();
      mSweetOnlineTimes.setEndTimeOne(mSweetOnlineTimes.getStartTimeOne());
      mSweetOnlineTimes.setStartTimeOne(tmpStartTime);
    }

    // The same swap applies to window two, e.g. start 1200 and end 300 become start 300 and end
    // 1200.
    if(mSweetOnlineTimes.getStartTimeTwo()
        != SweetOnlineTimes.UNSET &&
        mSweetOnlineTimes.getEndTimeTwo()
            != SweetOnlineTimes.UNSET &&
        mSweetOnlineTimes.getStartTimeTwo() > mSweetOnlineTimes.getEndTimeTwo()){
      int tmpStartTime = mSweetOnlineTimes.getEndTimeTwo();
      mSweetOnlineTimes.setEndTimeTwo(mSweetOnlineTimes.getStartTimeTwo());
      mSweetOnlineTimes.setStartTimeTwo(tmpStartTime);
    }

    // Earliest start among the set times of windows one and two, or UNSET if neither start is set.
    int minOnlineTime = SweetOnlineTimes.UNSET;

    if(mSweetOnlineTimes.getStartTimeOne() != SweetOnlineTimes.UNSET){
      minOnlineTime = mSweetOnlineTimes.getStartTimeOne();
      if(mSweetOnlineTimes.getStartTimeTwo() != SweetOnlineTimes.UNSET){
        minOnlineTime = Math.min(minOnlineTime, mSweetOnlineTimes.getStartTimeTwo());
      }
    }else if(mSweetOnlineTimes.getStartTimeTwo() != SweetOnlineTimes.UNSET){
      minOnlineTime = mSweetOnlineTimes.getStartTimeTwo();
      if(mSweetOnlineTimes.getStartTimeOne() != SweetOnlineTimes.UNSET){
        minOnlineTime = Math.min(minOnlineTime, mSweetOnlineTimes.getStartTimeOne());
      }
    }

    // The third start is placed so that it ends, after mThirdOnlineTimeDuration, at the earliest
    // start. This happens when the third start is unset or would overlap that start. With an
    // earliest start of 480 and a duration of 20, it becomes 460 (07:40); an earliest start of 0
    // gives 1420 (23:40) of the day before. An earlier, non-overlapping third start is kept.
    if(minOnlineTime != SweetOnlineTimes.UNSET){
      if(mSweetOnlineTimes.getStartTimeThree() == SweetOnlineTimes.UNSET) {
        mSweetOnlineTimes.setStartTimeThree((minOnlineTime - mThirdOnlineTimeDuration + 24 * 60) % (24 * 60));
      }else if((mSweetOnlineTimes.getStartTimeThree() + mThirdOnlineTimeDuration) > minOnlineTime){
        mSweetOnlineTimes.setStartTimeThree((minOnlineTime - mThirdOnlineTimeDuration + 24 * 60) % (24 * 60));
      }
    }

    // Redrawing also runs setLoraTimeOnOff, which repeats the third-start placement when the flag
    // is on.
    setSweetOnlineTimes(mSweetOnlineTimes);
  }

  /**
   * Each check is its own if rather than an else-if, and each compares ids. The listener runs
   * before the close animation starts, and when it is null Cancel and Confirm still close the
   * dialog.
   */
  @Override
  public void onClick(View view) {
    if (view.getId() == mCancelButton.getId()) {
      if (mYesNoClickListener != null) {
        mYesNoClickListener.onClick(this, OnYesNoClickListener.BUTTON_NEGATIVE, null);
        dismissWithAnimation();
      }else{
        dismissWithAnimation();
      }
    }

    if (view.getId() == mConfirmButton.getId()) {
      if (mYesNoClickListener != null) {
        mYesNoClickListener.onClick(this, OnYesNoClickListener.BUTTON_POSITIVE, mSweetOnlineTimes);
        dismissWithAnimation();
      }else{
        dismissWithAnimation();
      }
    }

    if (view.getId() == mResetButton.getId()) {
      // Reset clears the fields and replaces the model with a fresh one. The mode and labels stay
      // as they are.
      setSweetOnlineTimes(null);
    }

    if (view.getId() == mSelectTimeOneTextView.getId()){
      setViewMode(VIEW_MODE_TIME_ONE);
    }

    if (view.getId() == mSelectTimeTwoTextView.getId()){
      setViewMode(VIEW_MODE_TIME_TWO);
    }

    if (view.getId() == mSelectTimeThreeTextView.getId()){
      setViewMode(VIEW_MODE_TIME_THREE);
    }

    // The first picker edits a window start and the second edits its end. The third edits the
    // single third start, so the flag is cleared there.
    if(view.getId() == mOpenTimeDialogOneTextView.getId()) {
      mUseSecondOnlineTime = false;
      showDateTimePicker();
    }

    if(view.getId() == mOpenTimeDialogTwoTextView.getId()) {
      mUseSecondOnlineTime = true;
      showDateTimePicker();
    }

    if(view.getId() == mOpenTimeDialogThreeTextView.getId()) {
      mUseSecondOnlineTime = false;
      showDateTimePicker();
    }

    // The Switch has already toggled itself when the click arrives, so isChecked gives the new
    // state. setChecked in setLoraTimeOnOff does not fire another click.
    if(view.getId() == mLoraTimeOnOffSwitch.getId()){
      setLoraTimeOnOff(mLoraTimeOnOffSwitch.isChecked());
    }
  }

  /**
   * Writes the spinner position into the index of the window being edited. Mode three has no
   * operation mode, and nothing is stored while the model is null.
   */
  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    if(mSweetOnlineTimes != null) {
      switch (mViewMode) {
        case VIEW_MODE_TIME_TWO:
          mSweetOnlineTimes.setOperationModeIndexTwo(position);
          break;
        case VIEW_MODE_TIME_ONE:
          mSweetOnlineTimes.setOperationModeIndexOne(position);
          break;
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {

  }

  /**
   * Ends with a real dismiss rather than a cancel, so a cancel listener is not notified.
   */
  public void dismissWithAnimation() {
    dismissWithAnimation(false);
  }

  /**
   * Starts the window fade and the content slide-out together. The fade is attached to the confirm
   * button only so that it runs.
   */
  private void dismissWithAnimation(boolean fromCancel) {
    mCloseFromCancel = fromCancel;
    mConfirmButton.startAnimation(mOverlayOutAnim);
    mDialogView.startAnimation(mModalOutAnim);
  }

  /**
   * UNSET gives an empty field. Otherwise only the hour and minute of mCal are changed and formatted
   * in the device's time format, e.g. 875 becomes hour 14 and minute 875-840 = 35.
   */
  private void setTimeToEditText(EditText editText, int timeInMinutes) {
    if (editText != null) {
      if(timeInMinutes == SweetOnlineTimes.UNSET){
        editText.setText("");
      } else {
        int hour = timeInMinutes / 60;
        mCal.set(Calendar.HOUR_OF_DAY, hour);
        mCal.set(Calendar.MINUTE, timeInMinutes - (hour * 60));
        editText.setText(mTimeFormat.format(mCal.getTimeInMillis()));
      }
    }
  }

  /**
   * UNSET leaves the current selection unchanged.
   */
  private void setSpinnerSelection(Spinner spinner, int itemIndex){
    if(spinner != null && itemIndex != SweetOnlineTimes.UNSET) {
      spinner.setSelection(itemIndex);
    }
  }

  /**
   * Creates the model if needed, stores the flag and syncs the switch. When the flag is on, it
   * shows the on label and places the third start by the same rule as onTimeSet, then writes it to
   * the at field. When it is off, it only shows the off label and keeps the third start as it was.
   */
  private void setLoraTimeOnOff(boolean onOff){
    if(mSweetOnlineTimes == null) {
      mSweetOnlineTimes = new SweetOnlineTimes();
    }
    mSweetOnlineTimes.setLoraTimeActive(onOff);

    if(mLoraTimeOnOffSwitch != null){
      mLoraTimeOnOffSwitch.setChecked(mSweetOnlineTimes.isLoraTimeActive());
    }

    if(mLoraTimeOnOffSwitchSateTextView != null){
      if(mSweetOnlineTimes.isLoraTimeActive()){
        // A null label leaves the text view's current text unchanged.
        if(mOnLabelText != null){
          mLoraTimeOnOffSwitchSateTextView.setText(mOnLabelText);
        }
        int minOnlineTime = SweetOnlineTimes.UNSET;

        if(mSweetOnlineTimes.getStartTimeOne() != SweetOnlineTimes.UNSET){
          minOnlineTime = mSweetOnlineTimes.getStartTimeOne();
          if(mSweetOnlineTimes.getStartTimeTwo() != SweetOnlineTimes.UNSET){
            minOnlineTime = Math.min(minOnlineTime, mSweetOnlineTimes.getStartTimeTwo());
          }
        }else if(mSweetOnlineTimes.getStartTimeTwo() != SweetOnlineTimes.UNSET){
          minOnlineTime = mSweetOnlineTimes.getStartTimeTwo();
          if(mSweetOnlineTimes.getStartTimeOne() != SweetOnlineTimes.UNSET){
            minOnlineTime = Math.min(minOnlineTime, mSweetOnlineTimes.getStartTimeOne());
          }
        }

        if(minOnlineTime != SweetOnlineTimes.UNSET){
          if(mSweetOnlineTimes.getStartTimeThree() == SweetOnlineTimes.UNSET) {
            mSweetOnlineTimes.setStartTimeThree((minOnlineTime - mThirdOnlineTimeDuration + 24 * 60) % (24 * 60));
          }else if((mSweetOnlineTimes.getStartTimeThree() + mThirdOnlineTimeDuration) > minOnlineTime){
            mSweetOnlineTimes.setStartTimeThree((minOnlineTime - mThirdOnlineTimeDuration + 24 * 60) % (24 * 60));
          }
        }

        // The at field sits on the second flipper child, so it is updated even while mode one or
        // two is showing.
        setTimeToEditText(mOnlineTimeAtEditText, mSweetOnlineTimes.getStartTimeThree());
      }else {
        if(mOffLabelText != null){
          mLoraTimeOnOffSwitchSateTextView.setText(mOffLabelText);
        }
      }
    }

  }

  /**
   * Opens a TimePickerDialog at the time being edited. A missing model or an UNSET value gives 0,
   * and 0 opens at the current clock time, so a stored 00:00 also opens at the current clock time.
   */
  private void showDateTimePicker() {
    int timeMinutes = 0;

    if(mSweetOnlineTimes != null) {
      switch(mViewMode){
        case VIEW_MODE_TIME_TWO:
          if (mUseSecondOnlineTime) {
            timeMinutes = mSweetOnlineTimes.getEndTimeTwo() != SweetOnlineTimes.UNSET ? mSweetOnlineTimes.getEndTimeTwo() : 0;
          } else {
            timeMinutes = mSweetOnlineTimes.getStartTimeTwo() != SweetOnlineTimes.UNSET ? mSweetOnlineTimes.getStartTimeTwo() : 0;
          }
          break;
        case VIEW_MODE_TIME_THREE:
          timeMinutes = mSweetOnlineTimes.getStartTimeThree() != SweetOnlineTimes.UNSET ? mSweetOnlineTimes.getStartTimeThree() : 0;
          break;
        case VIEW_MODE_TIME_ONE:
          if (mUseSecondOnlineTime) {
            timeMinutes = mSweetOnlineTimes.getEndTimeOne() != SweetOnlineTimes.UNSET ? mSweetOnlineTimes.getEndTimeOne() : 0;
          } else {
            timeMinutes = mSweetOnlineTimes.getStartTimeOne() != SweetOnlineTimes.UNSET ? mSweetOnlineTimes.getStartTimeOne() : 0;
          }
          break;
      }
    }

    // The picker follows the device's 12- or 24-hour setting.
    boolean is24Format = android.text.format.DateFormat.is24HourFormat(getContext());
    if(timeMinutes == 0){
      mCal.setTimeInMillis(System.currentTimeMillis());
      new TimePickerDialog(getContext(), mTimePickerDialoThemeID,  this, mCal.get(Calendar.HOUR_OF_DAY),  mCal.get(Calendar.MINUTE), is24Format).show();
    }else{
      // Splits minutes into hour and minute, e.g. 875 gives hour 14 and minute 35.
      int hour = timeMinutes / 60;
      int minute = timeMinutes - (hour*60);
      new TimePickerDialog(getContext(), mTimePickerDialoThemeID,  this, hour,  minute, is24Format).show();
    }
  }
}
