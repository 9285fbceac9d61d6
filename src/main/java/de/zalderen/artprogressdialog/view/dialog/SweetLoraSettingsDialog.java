/*
 * A modal settings dialog that lets the user edit an application id, device id and session key,
 * each passed through a HexFormatInputFilter, plus a frame counter and an answer-mode switch,
 * while a LoRa on/off state is only shown as a label. Callers configure it through chained
 * setters, each of which stores its value in a field and also pushes it to the view once onCreate
 * has found the views. onCreate replays every stored value, so setters called before show() still
 * take effect. Confirm and cancel clicks report to an OnYesNoClickListener, with confirm passing a
 * SettingValues snapshot, and both then close the dialog through an out animation. The real Dialog
 * cancel or dismiss runs only after that animation ends.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.HexFormatInputFilter;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;

public class SweetLoraSettingsDialog extends Dialog implements View.OnClickListener {

    /**
     * Loaded once in the constructor and reused each time the dialog is shown or closed; the out
     * set carries the listener that finally closes the dialog.
     */
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    /**
     * Changes the window's alpha rather than any view, so it fades the whole dialog window
     * including its dimmed background.
     */
    private Animation mOverlayOutAnim;

    /**
     * The window's content view, set in onCreate; onStart and dismissWithAnimation use it without
     * a null check, so they depend on onCreate having run first.
     */
    private View mDialogView;

    private TextView mTitleTextView,
            mLoraOnOffTextView, mApplicationIdTextView, mDeviceIdTextView, mSessionKeyTextView,
            mLoraOnOffSwitchSateTextView, mFrameCounterTextView, mAnswerModeOnOffTextView,
            mAnswerModeOnOffSwitchStateTextView;
    private EditText mApplicationIdEditText, mDeviceIdEditText, mSessionKeyEditText,
            mFrameCounterEditText;
    private Switch mAnswerModeOnOffSwitchCompat;
    private Button mCancelButton, mConfirmButton;

    /**
     * mCloseFromCancel is written by dismissWithAnimation and read when the out animation ends to
     * choose between cancel and dismiss. mLoraOnOffBloolean has no switch of its own and only
     * drives its state label and the value reported in SettingValues.
     */
    private boolean mCloseFromCancel, mLoraOnOffBloolean, mAnswerModeOnOffBoolean;

    /**
     * Cached so that values set before onCreate can be applied once the views exist; a null entry
     * leaves the layout's own text in place.
     */
    private String mTitleText, mCancelText, mConfirmText, mLoraOnOffLabelText,
            mApplicationIdLabelText, mDeviceIdLabelText, mSessionKeyLabelText,
            mOnLabelText, mOffLabelText, mFrameCounterLabelText, mAnswerModeLabelText,
            mApplicationIdValueText, mDeviceIdValueText, mSessionKeyValueText, mFrameCounterValueText;
    private OnYesNoClickListener mYesNoClickListener;

    public SweetLoraSettingsDialog(Context context) {
        super(context, R.style.alert_dialog);

        setCancelable(true);
        // Touching outside does nothing, but the back key still cancels, which goes through the
        // overridden cancel() and so also animates.
        setCanceledOnTouchOutside(false);

        // The casts require both resources to load as animation sets; any other Animation type
        // fails here with a ClassCastException.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            /**
             * Hide the dialog view and really cancel or dismiss the dialog when the out animation has ended
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden first so the content stays invisible until the posted close runs.
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mCloseFromCancel) {
                            // Calls the superclass methods directly, because the overridden
                            // cancel() would start the out animation again instead of closing.
                            SweetLoraSettingsDialog.super.cancel();
                        } else {
                            SweetLoraSettingsDialog.super.dismiss();
                        }
                    }
                });
            }
        });
        // Fades the window out while the dialog closes
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(getWindow() != null) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Alpha falls linearly as the animation runs: at interpolatedTime 0.25 the
                    // window is at 0.75, and at the end it is 0.
                    lp.alpha = 1 - interpolatedTime;
                    getWindow().setAttributes(lp);
                }
            }
        };
        // At 120 ms this fade runs alongside the modal out animation, which is the one whose end
        // actually closes the dialog.
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.lora_settings_dialog);

        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mApplicationIdEditText = (EditText) findViewById(R.id.et_lora_settings_app_id);
        // setFilters replaces every filter on the field, including any length limit declared in
        // the layout.
        mApplicationIdEditText.setFilters(new InputFilter[] { new HexFormatInputFilter(32) });
        // The visible-password variation together with the no-suggestions flag keeps the keyboard
        // from offering word predictions, and the cap-characters flag asks it for upper case.
        mApplicationIdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mDeviceIdEditText = (EditText) findViewById(R.id.et_lora_settings_decive_id);
        mDeviceIdEditText.setFilters(new InputFilter[] { new HexFormatInputFilter(8) });
        mDeviceIdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mSessionKeyEditText = (EditText) findViewById(R.id.et_lora_settings_session_key);
        mSessionKeyEditText.setFilters(new InputFilter[] { new HexFormatInputFilter(32) });
        mSessionKeyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The frame counter gets no input filter, so any text can be typed here; SettingValues
        // only strips whitespace from it.
        mFrameCounterEditText = (EditText) findViewById(R.id.et_lora_settings_frame_counter);
        mFrameCounterEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mLoraOnOffTextView = (TextView) findViewById(R.id.tv_lora_settings_on_off_lable);
        mApplicationIdTextView = (TextView) findViewById(R.id.tv_lora_settings_app_id_lable);
        mDeviceIdTextView = (TextView) findViewById(R.id.tv_lora_settings_device_id_lable);
        mSessionKeyTextView = (TextView) findViewById(R.id.tv_lora_settings_session_key_lable);
        mFrameCounterTextView = (TextView) findViewById(R.id.tv_lora_settings_frame_counter_lable);
        mAnswerModeOnOffTextView = (TextView) findViewById(R.id.tv_lora_settings_answer_mode_lable);
        mLoraOnOffSwitchSateTextView = (TextView) findViewById(R.id.tv_lora_settings_switch_lora_state_lable);
        mAnswerModeOnOffSwitchStateTextView = (TextView) findViewById(R.id.tv_lora_settings_switch_answer_mode_state_lable);
        mAnswerModeOnOffSwitchCompat = (Switch) findViewById(R.id.sw_lora_settings_answer_mode);
        // The switch is handled through onClick rather than a checked-change listener, so
        // setChecked from code does not loop back into onClick.
        mAnswerModeOnOffSwitchCompat.setOnClickListener(this);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);

        // Replays the values cached before the views existed. The on and off labels come last
        // because their setters re-render both state labels and also apply the stored answer-mode
        // state to the switch.
        setTitleText(mTitleText);
        setCancelButtonText(mCancelText);
        setConfirmButtonText(mConfirmText);
        setLoraOnOffLabelText(mLoraOnOffLabelText);
        setApplicationIdLabelText(mApplicationIdLabelText);
        setDeviceIdLabelText(mDeviceIdLabelText);
        setSessionKeyLabelText(mSessionKeyLabelText);
        setFrameCounterLabelText(mFrameCounterLabelText);
        setmAnswerModeLabelText(mAnswerModeLabelText);
        setApplicationIdValueText(mApplicationIdValueText);
        setmDeviceIdValueText(mDeviceIdValueText);
        setSessionKeyValueText(mSessionKeyValueText);
        setFrameCounterValueText(mFrameCounterValueText);
        setOnLabelText(mOnLabelText);
        setOffLabelText(mOffLabelText);
    }

    /**
     * Set the Dialog cancel button text
     */
    public SweetLoraSettingsDialog setCancelButtonText(String text){
        // The value is cached even when the view is missing or the text is null; a null text keeps
        // whatever the button already shows. Every text setter below follows this same pattern.
        mCancelText = text;
        if(mCancelButton != null && mCancelText != null)
            mCancelButton.setText(mCancelText);
        return this;
    }

    /**
     * Set the Dialog confirm button text
     */
    public SweetLoraSettingsDialog setConfirmButtonText(String text){
        mConfirmText = text;
        if(mConfirmButton != null && mConfirmText != null)
            mConfirmButton.setText(mConfirmText);
        return this;
    }

    /**
     * Set the Dialog title text
     * */
    public SweetLoraSettingsDialog setTitleText(String text){
        mTitleText = text;
        if(mTitleTextView != null && mTitleText != null)
            mTitleTextView.setText(mTitleText);
        return this;
    }

    /**
     * Set the Dialog lora on off label text
     * */
    public SweetLoraSettingsDialog setLoraOnOffLabelText(String text){
        mLoraOnOffLabelText = text;
        if(mLoraOnOffTextView != null && mLoraOnOffLabelText != null)
            mLoraOnOffTextView.setText(mLoraOnOffLabelText);
        return this;
    }

    /**
     * Set the Dialog application id label text
     * */
    public SweetLoraSettingsDialog setApplicationIdLabelText(String text){
        mApplicationIdLabelText = text;
        if(mApplicationIdTextView != null && mApplicationIdLabelText != null)
            mApplicationIdTextView.setText(mApplicationIdLabelText);
        return this;
    }

    /**
     * Set the Dialog device id label text
     * */
    public SweetLoraSettingsDialog setDeviceIdLabelText(String text){
        mDeviceIdLabelText = text;
        if(mDeviceIdTextView != null && mDeviceIdLabelText != null)
            mDeviceIdTextView.setText(mDeviceIdLabelText);
        return this;
    }

    /**
     * Set the Dialog session key label text
     * */
    public SweetLoraSettingsDialog setSessionKeyLabelText(String text){
        mSessionKeyLabelText = text;
        if(mSessionKeyTextView != null && mSessionKeyLabelText != null)
            mSessionKeyTextView.setText(mSessionKeyLabelText);
        return this;
    }

    /**
     * Set the Dialog frame counter label text
     * */
    public SweetLoraSettingsDialog setFrameCounterLabelText(String text){
        mFrameCounterLabelText = text;
        if(mFrameCounterTextView != null && mFrameCounterLabelText != null)
            mFrameCounterTextView.setText(mFrameCounterLabelText);
        return this;
    }

    /**
     * Set the Dialog answer mode label text
     * */
    public SweetLoraSettingsDialog setmAnswerModeLabelText(String text){
        mAnswerModeLabelText = text;
        if(mAnswerModeOnOffTextView != null && mAnswerModeLabelText != null)
            mAnswerModeOnOffTextView.setText(mAnswerModeLabelText);
        return this;
    }

    /**
     * Set the state of lora switch
     * */
    public SweetLoraSettingsDialog setLoraOnOff(boolean onOff){
        // The outer if has no braces but still covers the whole if/else below it. When the
        // matching on or off label is null, the old text stays, so the label can lag behind the
        // state.
        mLoraOnOffBloolean = onOff;
        if(mLoraOnOffSwitchSateTextView != null)
            if (mLoraOnOffBloolean) {
                if (mOnLabelText != null) {
                    mLoraOnOffSwitchSateTextView.setText(mOnLabelText);
                }
            } else {
                if (mOffLabelText != null) {
                    mLoraOnOffSwitchSateTextView.setText(mOffLabelText);
                }
            }
        return this;
    }

    /**
     * Set the state of answerMode switch
     * */
    public SweetLoraSettingsDialog setAnswerModeOnOffSelected(boolean onOff){
        mAnswerModeOnOffBoolean = onOff;
        // Keeps the switch in step when the state is set from code; when called from a switch
        // click it sets the value the switch already has.
        if(mAnswerModeOnOffSwitchCompat != null)
            mAnswerModeOnOffSwitchCompat.setChecked(mAnswerModeOnOffBoolean);
        if(mAnswerModeOnOffSwitchStateTextView != null)
            if (mAnswerModeOnOffBoolean) {
                if (mOnLabelText != null) {
                    mAnswerModeOnOffSwitchStateTextView.setText(mOnLabelText);
                }
            } else {
                if (mOffLabelText != null) {
                    mAnswerModeOnOffSwitchStateTextView.setText(mOffLabelText);
                }
            }
        return this;
    }

    /**
     * Set the application id value
     * */
    public SweetLoraSettingsDialog setApplicationIdValueText(String text){
        mApplicationIdValueText = text;
        if(mApplicationIdEditText != null && mApplicationIdValueText != null) {
            // The trimmed text replaces the cached value, so a later replay in onCreate uses it.
            // When the view does not exist yet, the untrimmed text stays cached until onCreate
            // calls this again.
            mApplicationIdValueText = mApplicationIdValueText.trim();
            mApplicationIdEditText.setText(mApplicationIdValueText);
        }
        return this;
    }

    /**
     * Set the device id value
     * */
    public SweetLoraSettingsDialog setmDeviceIdValueText(String text){
        mDeviceIdValueText = text;
        if(mDeviceIdEditText != null && mDeviceIdValueText != null) {
            mDeviceIdValueText = mDeviceIdValueText.trim();
            mDeviceIdEditText.setText(mDeviceIdValueText);
        }
        return this;
    }

    /**
     * Set the session key value
     * */
    public SweetLoraSettingsDialog setSessionKeyValueText(String text){
        mSessionKeyValueText = text;
        if(mSessionKeyEditText != null && mSessionKeyValueText != null) {
            mSessionKeyValueText = mSessionKeyValueText.trim();
            mSessionKeyEditText.setText(mSessionKeyValueText);
        }
        return this;
    }

    /**
     * Set the frame counter value
     * */
    public SweetLoraSettingsDialog setFrameCounterValueText(String text){
        mFrameCounterValueText = text;
        // Unlike the three id and key setters, this one does not trim.
        if(mFrameCounterEditText != null && mFrameCounterValueText != null)
            mFrameCounterEditText.setText(mFrameCounterValueText);
        return this;
    }

    /**
     * Set the on label value
     * */
    public SweetLoraSettingsDialog setOnLabelText(String text){
        mOnLabelText = text;
        // Both state labels are redrawn with the current states, because either one may be showing
        // the label text that just changed.
        setLoraOnOff(mLoraOnOffBloolean);
        setAnswerModeOnOffSelected(mAnswerModeOnOffBoolean);
        return this;
    }

    /**
     * Set the off label value
     * */
    public SweetLoraSettingsDialog setOffLabelText(String text){
        mOffLabelText = text;
        setLoraOnOff(mLoraOnOffBloolean);
        setAnswerModeOnOffSelected(mAnswerModeOnOffBoolean);
        return this;
    }

    /**
     * Set the click listener for the dialog buttons
     * */
    public SweetLoraSettingsDialog setClickListener(OnYesNoClickListener mYesNoClickListener) {
        this.mYesNoClickListener = mYesNoClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // View ids are compared rather than the views themselves, so the buttons and the switch
        // need distinct ids in the layout. All three views must exist, which holds once onCreate
        // has run.
        if(v.getId() == mCancelButton.getId()) {
            if(mYesNoClickListener != null) {
                // The listener is called before the close animation starts, so it runs while the
                // dialog is still showing; the negative case passes no settings.
                mYesNoClickListener.onClick(this, OnYesNoClickListener.BUTTON_NEGATIVE, null);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
        if(v.getId() == mConfirmButton.getId()) {
            if(mYesNoClickListener != null) {
                // getSettingValues reads the fields at the moment of the click, before the
                // listener runs.
                mYesNoClickListener.onClick(this, OnYesNoClickListener.BUTTON_POSITIVE, getSettingValues());
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
        if(v.getId() == mAnswerModeOnOffSwitchCompat.getId()) {
            setAnswerModeOnOffSelected(mAnswerModeOnOffSwitchCompat.isChecked());
        }
    }

    @Override
    protected void onStart() {
        // Undoes what the last close left behind, a GONE content view and a window alpha of 0, so
        // a dialog that is shown again appears normally. Because no Dialog override comes before
        // it, any call to show() needs onCreate to have set mDialogView.
        mDialogView.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1;
        getWindow().setAttributes(lp);
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * The real Dialog.cancel() will be invoke async-ly after the animation finishes
     */
    @Override
    public void cancel() {
        // Back-key and programmatic cancels arrive here and are turned into the animated close;
        // the real cancel happens later from the animation listener.
        dismissWithAnimation(true);
    }

    /**
     * The real Dialog.dismiss() will be invoke async-ly after the animation finishes
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        // The flag is read only when the out animation ends, so a second call before then
        // overrides the first call's choice.
        mCloseFromCancel = fromCancel;
        // The confirm button only hosts the window fade; that animation never touches its
        // Transformation, so the button itself is not moved.
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    private SettingValues getSettingValues() {
        // A field that was never found stays null here, and SettingValues turns that into its
        // default.
        String applicationId = null, deviceId = null, sessionKey = null, frameCounter = null;
        if(mApplicationIdEditText != null) {
            applicationId = mApplicationIdEditText.getText().toString();
        }
        if(mDeviceIdEditText != null) {
            deviceId = mDeviceIdEditText.getText().toString();
        }
        if(mSessionKeyEditText != null) {
            sessionKey = mSessionKeyEditText.getText().toString();
        }
        if(mFrameCounterEditText != null) {
            frameCounter = mFrameCounterEditText.getText().toString();
        }
        SettingValues settingValues = new SettingValues(mLoraOnOffBloolean, mAnswerModeOnOffBoolean,
                applicationId, deviceId, sessionKey, frameCounter);
        return settingValues;
    }

    /**
     * The callback interface used to report which dialog button was clicked,
     * together with the entered settings on confirm.
     */
    public interface OnYesNoClickListener {

        /**
         * Positive button.
         */
        int BUTTON_POSITIVE = -1;

        /**
         * Negative Button.
         */
        int BUTTON_NEGATIVE = -2;

        /**
         * which is BUTTON_POSITIVE or BUTTON_NEGATIVE; settings is null for the negative button.
         */
        void onClick(SweetLoraSettingsDialog dialog, int which, SettingValues settings);
    }

    /**
     * A snapshot of the dialog's settings with all whitespace removed. Being a non-static inner
     * class, each instance also holds a reference to the dialog that created it.
     */
    public class SettingValues {

        private boolean loraOnOffBloolean, answerModeOnOffBoolean;
        private String applicationIdValueText, deviceIdValueText, sessionKeyValueText,
                frameCounterValueText;

        public SettingValues(boolean loraOnOffBloolean, boolean answerModeOnOffBoolean,
                             String applicationId, String deviceId, String sessionKey,
                             String frameCounterValueText) {
            this.loraOnOffBloolean = loraOnOffBloolean;
            this.answerModeOnOffBoolean = answerModeOnOffBoolean;
            if(applicationId != null) {
                // Removes whitespace anywhere, not just at the ends: "AB CD\n12" becomes "ABCD12".
                this.applicationIdValueText = applicationId.replaceAll("\\s+", "");
            } else {
                this.applicationIdValueText = "";
            }
            if(deviceId != null) {
                this.deviceIdValueText = deviceId.replaceAll("\\s+", "");
            } else {
                this.deviceIdValueText = "";
            }
            if(sessionKey != null) {
                this.sessionKeyValueText = sessionKey.replaceAll("\\s+", "");
            } else {
                this.sessionKeyValueText = "";
            }
            if(frameCounterValueText != null) {
                this.frameCounterValueText = frameCounterValueText.replaceAll("\\s+", "");
            } else {
                // Only a null counter becomes "0"; an empty field gives an empty string, because
                // getText never yields null here, so callers must still handle "".
                this.frameCounterValueText = "0";
            }
        }

        /**
         * The getters return the values exactly as the constructor normalised them, and none of
         * them is null.
         */
        public boolean isLoraOnOffBloolean() {
            return loraOnOffBloolean;
        }

        public boolean isAnswerModeOnOffBoolean() {
            return answerModeOnOffBoolean;
        }

        public String getApplicationIdValueText() {
            return applicationIdValueText;
        }

        public String getDeviceIdValueText() {
            return deviceIdValueText;
        }

        public String getSessionKeyValueText() {
            return sessionKeyValueText;
        }

        public String getFrameCounterValueText() {
            return frameCounterValueText;
        }
    }
}
