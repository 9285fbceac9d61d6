package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;
import de.zalderen.artprogressdialog.model.SweetUtilities;

/**
 * Displays the signal quality of the connected (configured) device.
 * or searching device
 */
public class SweetRssiDialog extends Dialog implements View.OnClickListener {

    /**
     * Callback for both buttons. The constants equal the DialogInterface values, and the strings
     * passed are the values last given to the setters, not text read back from the views.
     */
    public interface OnYesNoClickListener {
        int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
        int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

        void onClick(SweetRssiDialog dialog, int which, @Nullable String deviceNumber, @Nullable String secondDeviceNumber, @NonNull String signalStrenge);
    }

    private TextView receivingDateTextView;     //  date and time of the last radio reception
    private String mReceivingDateText;

    private String mSignalStrengeText;          //  signal quality value, shown with one of six images
    private TextView signalStrengeTextView;

    private String mInfoOneText;                //  Information for customers about actions must perform
    private TextView infoOneTextView;

    private String mInfoTwoText;                //  Information for customers additional texts
    private TextView infoTwoTextView;

    private String mDeviceNumberText;           //  serial no. of the connected (configured) device
    private TextView deviceNumberTextView;

    private String mSecondDeviceNumberText;     // serial no. of the additionally not connected (unconfigured) device
    private TextView secondDeviceNumberTextView;

    private String mConfirmButtonText;
    private String mCancelButtonText;

    private Button mConfirmButton;
    private Button mCancelButton;

    /**
     * Loaded once and shared by every instance, so the first dialog to reach onCreate supplies the
     * context these drawables come from.
     */
    private static Drawable signalQualityOneBitmap;
    private static Drawable signalQualitytTwoBitmap;
    private static Drawable signalQualityThreeBitmap;
    private static Drawable signalQualityFourBitmap;
    private static Drawable signalQualityFiveBitmap;
    private static Drawable signalQualitySixBitmap;

    private static WindowManager.LayoutParams layoutParams;

    private OnYesNoClickListener mYesNoClickListener;

    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    private boolean mCloseFromCancel;

    /**
     * The dialog cannot be closed by the back key or by touching outside, so it closes only
     * through its buttons or explicit dismiss/cancel calls.
     */
    public SweetRssiDialog(Context context) {
        super(context, R.style.alert_dialog_70_percent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet)OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet)OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        // The real dismiss or cancel is posted rather than called inside onAnimationEnd, so it
        // runs after the animation callback has returned. The super calls bypass the overridden
        // cancel(), which would otherwise start the out-animation again.
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override public void run() {
                        if (mCloseFromCancel) {
                            SweetRssiDialog.super.cancel();
                        } else {
                            SweetRssiDialog.super.dismiss();
                        }
                    }
                });
            }
        });

        // Fades the whole window over 120 ms: alpha is 1 minus progress, so at interpolatedTime
        // 0.25 the alpha is 0.75, reaching 0 at the end.
        mOverlayOutAnim = new Animation() {
            @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (SweetRssiDialog.this.getWindow() != null) {
                    WindowManager.LayoutParams lp = SweetRssiDialog.this.getWindow().getAttributes();
                    lp.alpha = 1 - interpolatedTime;
                    SweetRssiDialog.this.getWindow().setAttributes(lp);
                }
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rssi_dialog);

        // get the dialog view and keep the soft keyboard hidden
        if (getWindow() != null) {
            // onStart and dismissWithAnimation use this view without a null check, so they depend
            // on it being set here.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // create the images for the signal quality if not yet loaded
        if(signalQualityOneBitmap == null){
            signalQualityOneBitmap = SweetUtilities.getDrawable(getContext(), R.drawable.ic_wifi);
        }
        if(signalQualitytTwoBitmap == null){
            signalQualitytTwoBitmap = SweetUtilities.getDrawable(getContext(), R.drawable.ic_wifi_1);
        }
        if(signalQualityThreeBitmap == null){
            signalQualityThreeBitmap = SweetUtilities.getDrawable(getContext(), R.drawable.ic_wifi_2);
        }
        if(signalQualityFourBitmap == null){
            signalQualityFourBitmap = SweetUtilities.getDrawable(getContext(), R.drawable.ic_wifi_3);
        }
        if(signalQualityFiveBitmap == null){
            signalQualityFiveBitmap = SweetUtilities.getDrawable(getContext(), R.drawable.ic_wifi_4);
        }
        if(signalQualitySixBitmap == null){
            signalQualitySixBitmap = SweetUtilities.getDrawable(getContext(), R.drawable.ic_wifi_5);
        }

        // initialize the view objects
        receivingDateTextView = (TextView) findViewById(R.id.tv_rssi_dialog_level_date);
        signalStrengeTextView = (TextView) findViewById(R.id.tv_rssi_dialog_level);
        infoOneTextView = (TextView) findViewById(R.id.tv_rssi_dialog_info_one);
        infoTwoTextView = (TextView) findViewById(R.id.tv_rssi_dialog_info_two);
        deviceNumberTextView = (TextView) findViewById(R.id.tv_rssi_dialog_device_number);
        secondDeviceNumberTextView = (TextView) findViewById(R.id.tv_rssi_dialog_device_number_two);

        mConfirmButton = (Button) findViewById(R.id.tv_rssi_dialog_confirm);
        if (null != mConfirmButton) {
            mConfirmButton.setOnClickListener(this);
        }
        mCancelButton = (Button) findViewById(R.id.bt_rssi_dialog_cancel);
        if (null != mCancelButton) {
            mCancelButton.setOnClickListener(this);
        }

        // Setters called before onCreate only store their value because the views were still null.
        // Re-applying here shows those values.
        setReceivingDateText(mReceivingDateText);
        setSignalStrengeText(mSignalStrengeText);
        setInfoOneText(mInfoOneText);
        setInfoTwoText(mInfoTwoText);
        setDeviceNumberText(mDeviceNumberText);
        setSecondDeviceNumberText(mSecondDeviceNumberText);

        setCancelButtonText(mCancelButtonText);
        setConfirmButtonText(mConfirmButtonText);

    }

    /**
     * Create the second Device Number text
     *
     * @param text second Device Number's text
     * @return here the caller can stick or method call
     */
    public SweetRssiDialog setSecondDeviceNumberText(String text) {
        // Null hides the second number entirely (GONE), so a single-device result takes no space
        // in the layout.
        mSecondDeviceNumberText = text;
        if (secondDeviceNumberTextView != null) {
            if(mSecondDeviceNumberText != null){
                secondDeviceNumberTextView.setText(mSecondDeviceNumberText);
                secondDeviceNumberTextView.setVisibility(View.VISIBLE);
            } else {
                secondDeviceNumberTextView.setText("");
                secondDeviceNumberTextView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * creates the first Device Number text
     *
     * @param text first Device Number's text
     * @return here the caller can stick or method call
     */
    public SweetRssiDialog setDeviceNumberText(String text) {
        // Unlike the info and second-number texts, null only clears this text and the view stays
        // visible.
        mDeviceNumberText = text;
        if (deviceNumberTextView != null) {
            if(mDeviceNumberText != null) {
                deviceNumberTextView.setText(mDeviceNumberText);
            } else {
                deviceNumberTextView.setText("");
            }
        }
        return this;
    }

    /**
     * creates the second info text
     *
     * @param text second result
     * @return here the caller can stick or method call
     */
    public SweetRssiDialog setInfoTwoText(String text) {
        // Null hides the view (GONE) and clears its text.
        mInfoTwoText = text;
        if (infoTwoTextView != null) {
            if (mInfoTwoText != null) {
                infoTwoTextView.setVisibility(View.VISIBLE);
                infoTwoTextView.setText(mInfoTwoText);
            } else {
                infoTwoTextView.setVisibility(View.GONE);
                infoTwoTextView.setText("");
            }
        }
        return this;
    }

    /**
     * creates the first info text
     *
     * @param text first result
     * @return here the caller can stick or method call
     */
    public SweetRssiDialog setInfoOneText(String text) {
        // Null hides the view (GONE) and clears its text.
        mInfoOneText = text;
        if (infoOneTextView != null) {
            if (mInfoOneText != null) {
                infoOneTextView.setVisibility(View.VISIBLE);
                infoOneTextView.setText(mInfoOneText);
            } else {
                infoOneTextView.setVisibility(View.GONE);
                infoOneTextView.setText("");
            }
        }
        return this;
    }

    /**
     * creates the Signalgstrenge text depending on the input value, the image is displayed
     * @param text signal quality value
     * @return here the caller can stick or method call
     */
    public SweetRssiDialog setSignalStrengeText(String text) {
        // The text is shown exactly as given, while the image comes from its integer value. "50"
        // selects the third image, and "abc", "" or null fall back to the lowest one.
        mSignalStrengeText = text;

        if (signalStrengeTextView != null) {
            if(mSignalStrengeText != null){
                signalStrengeTextView.setText(mSignalStrengeText);
                try {
                    // Any parse failure counts as 0, which selects the lowest image.
                    showSignalStrenge(Integer.parseInt(mSignalStrengeText));
                } catch (Exception e){
                    showSignalStrenge(0);
                }
            } else {
                signalStrengeTextView.setText("");
                showSignalStrenge(0);
            }
        }
        return this;
    }

    /**
     * creates the reception time of the signal quality value
     *
     * @param text Receiving Date's text
     * @return here the caller can stick or method call
     */
    public SweetRssiDialog setReceivingDateText(String text) {
        mReceivingDateText = text;

        if (receivingDateTextView != null) {
            if(mReceivingDateText != null){
                receivingDateTextView.setText(mReceivingDateText);
            } else {
                receivingDateTextView.setText("");
            }
        }
        return this;
    }
    /**
     * Set the cancel button text
     *
     * @param text text
     * @return here the caller can stick or method call
     */
    public SweetRssiDialog setCancelButtonText(String text) {
        // Null leaves the current button text unchanged instead of clearing it.
        mCancelButtonText = text;
        if (mCancelButton != null && mCancelButtonText != null) {
            mCancelButton.setText(mCancelButtonText);
        }
        return this;
    }

    /**
     * Set the confirm button text, hides the button if the text is null
     *
     * @param text text
     * @return here the caller can stick or method call
     */
    public SweetRssiDialog setConfirmButtonText(String text) {
        // Null makes the button INVISIBLE, so it keeps its space in the layout, unlike GONE.
        mConfirmButtonText = text;
        if (mConfirmButton != null) {
            if (mConfirmButtonText != null) {
                mConfirmButton.setText(mConfirmButtonText);
                mConfirmButton.setVisibility(View.VISIBLE);
            } else {
                mConfirmButton.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    /**
     * Set the ClickListener Button
     * @param listener listener for the confirm and cancel buttons
     * @return here the caller can stick or method call
     */
    public SweetRssiDialog setClickListener(OnYesNoClickListener listener) {
        mYesNoClickListener = listener;
        return this;
    }

    /**
     * updates the display with the signal quality depending on the signal quality
     * @param firstDeviceNumber   Device Number of the first connected device
     * @param signalStrenge       signal quality
     * @param receivingDate       receiving time of signal quality
     */
    public void updateScanRssiResults(int firstDeviceNumber, int signalStrenge, String receivingDate) {
        // Passes null as the second number, which hides the second device view.
        try {
            updateScanRssiResults(String.valueOf(firstDeviceNumber), null, String.valueOf(signalStrenge), receivingDate);
        } catch (Exception e){
            updateScanRssiResults(null, null, null, receivingDate);
        }
    }

    public void updateScanRssiResults(int firstDeviceNumber, int secondDeviceNumber, int signalStrenge, String receivingDate) {
        try {
            updateScanRssiResults(String.valueOf(firstDeviceNumber), String.valueOf(secondDeviceNumber), String.valueOf(signalStrenge), receivingDate);
        } catch (Exception e){
            updateScanRssiResults(null, null, null, receivingDate);
        }
    }

    /**
     * All four values are replaced together. A null second number hides that view, and a null
     * signal clears its text and shows the lowest image.
     */
    public void updateScanRssiResults(String firstDeviceNumber, String secondDeviceNumber, String signalStrenge, String receivingDate) {
        setDeviceNumberText(firstDeviceNumber);
        setSecondDeviceNumberText(secondDeviceNumber);
        setSignalStrengeText(signalStrenge);
        setReceivingDateText(receivingDate);
    }

    /**
     * The listener runs before the dismiss animation starts, so it still sees the current values.
     * Either button closes the dialog whether or not a listener is set.
     */
    @Override public void onClick(View v) {
        if (mConfirmButton != null && mConfirmButton.getId() == v.getId()) {
            if (mYesNoClickListener != null) {
                mYesNoClickListener.onClick(SweetRssiDialog.this, OnYesNoClickListener.BUTTON_POSITIVE, mDeviceNumberText, mSecondDeviceNumberText, mSignalStrengeText);
                    dismissWithAnimation();

            } else {
                dismissWithAnimation();
            }
        }

        if (mCancelButton != null && mCancelButton.getId() == v.getId()) {
            if (mYesNoClickListener != null) {
                mYesNoClickListener.onClick(SweetRssiDialog.this, OnYesNoClickListener.BUTTON_NEGATIVE, mDeviceNumberText, mSecondDeviceNumberText, mSignalStrengeText);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
    }

    @Override
    protected void onStart() {
        // The in-animation plays on every start, not only the first.
        mDialogView.setVisibility(View.VISIBLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.alpha = 1;
            getWindow().setAttributes(wlp);
        }
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * Back presses are disabled by setCancelable(false), so this runs only on explicit cancel()
     * calls. It animates first, then lets the base cancel run.
     */
    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    /**
     * The animation when the View is of the dialog is slowed exceedingly.
     * When this process is finished, the Dialog dismisses
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * The flag must be set before the animations start because the out-animation's end listener
     * reads it.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The fade runs on the cancel button, but it changes the alpha of the whole window. Unlike
        // onCreate, this line assumes the cancel button exists.
        mCancelButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    /**
     * displays the signal quality image depending on the signal quality value
     *
     * @param sQ signal quality
     */
    private void showSignalStrenge(int sQ){
        // The ranges are upper-inclusive. Up to 10, including 0 and negatives, shows the lowest
        // image, and 11–35, 36–60, 61–85 and 86–110 step up one image each. Above 110 shows the
        // sixth, so 35 shows the second image and 36 the third.
        if(signalStrengeTextView != null){
            if(10 < sQ && sQ <= 35){
                signalStrengeTextView.setCompoundDrawablesWithIntrinsicBounds(null, signalQualitytTwoBitmap, null, null);

            } else if(35 < sQ && sQ <= 60){
                signalStrengeTextView.setCompoundDrawablesWithIntrinsicBounds(null, signalQualityThreeBitmap, null, null);

            } else if(60 < sQ && sQ <= 85){
                signalStrengeTextView.setCompoundDrawablesWithIntrinsicBounds(null, signalQualityFourBitmap, null, null);

            } else if(85 < sQ && sQ <= 110){
                signalStrengeTextView.setCompoundDrawablesWithIntrinsicBounds(null, signalQualityFiveBitmap, null, null);

            } else if( 110 < sQ){
                signalStrengeTextView.setCompoundDrawablesWithIntrinsicBounds(null, signalQualitySixBitmap, null, null);

            } else {
                signalStrengeTextView.setCompoundDrawablesWithIntrinsicBounds(null, signalQualityOneBitmap, null, null);
            }
        }
    }
}
