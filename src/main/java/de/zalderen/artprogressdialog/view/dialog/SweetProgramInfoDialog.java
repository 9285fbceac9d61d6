/*
 * Shows an Android dialog with program information: a title, label/value rows for version,
 * company, phone and internet address, and a confirm button. Each text setter stores its string
 * and writes it to the view only once the view exists, so values set before the dialog is shown
 * are replayed in onCreate. The selectable mode given to the constructor decides, once in
 * onCreate, which of the phone and internet values get clickable links. Closing by cancel or by
 * the confirm button plays a modal-out animation and a window fade, and only when the modal-out
 * animation ends does the real Dialog cancel or dismiss run.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;

/**
 * Clicks on the confirm button come back to this dialog through View.OnClickListener, and it then
 * calls its own nested OnClickListener.
 */
public class SweetProgramInfoDialog extends Dialog implements View.OnClickListener {

    /**
     * Mode 0 links nothing, 1 links the phone value, 2 links the internet value, 3 links both; any
     * other value reaches the default branch in onCreate and links nothing.
     */
    public static final int SELACTABLE_MODE_NONE = 0;
    public static final int SELACTABLE_MODE_PHONE_NUMBER = 1;
    public static final int SELACTABLE_MODE_INTERNET_ADDRESS = 2;
    public static final int SELACTABLE_MODE_INTERNET_AND_PHONE = 3;

    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    private SweetProgramInfoDialog.OnClickListener mOnClickListener;
    private TextView mTitleTextView;
    private TextView mProgramVersionLableTextView;
    private TextView mProgramVersionValueTextView;
    private TextView mCompanyNameLableTextView;
    private TextView mCompanyNameValueTextView;
    private TextView mPhoneLableTextView;
    private TextView mPhoneValueTextView;
    private TextView mInternetLableTextView;
    private TextView mInternetValueTextView;
    private Button mConfirmButton;

    private String mTitleText;
    private String mProgramVersionLableText;
    private String mProgramVersionValueText;
    private String mCompanyNameLableText;
    private String mCompanyNameValueText;
    private String mPhoneLableText;
    private String mPhoneValueText;
    private String mInternetLableText;
    private String mInternetValueText;
    private String mConfirmButtonText;

    /**
     * Read only in onCreate, and no setter exists, so the mode is fixed by the constructor.
     */
    private int mSelactableMode;

    /**
     * Written by dismissWithAnimation before the animations start and read after modal-out ends,
     * to choose between the base cancel and the base dismiss.
     */
    private boolean mCloseFromCancel;

    public SweetProgramInfoDialog(Context context) {
        this(context, SELACTABLE_MODE_NONE);
    }

    public SweetProgramInfoDialog(Context context, int selactableMode) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        // The back key still cancels through the overridden cancel() and its animation, but a
        // touch outside the dialog does nothing.
        setCanceledOnTouchOutside(false);
        this.mSelactableMode = selactableMode;

        // The casts need both animation resources to load as AnimationSet instances; any other
        // Animation type throws ClassCastException here.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);

        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Keeps the content hidden once the out animation is done, so it does not show in
                // its untransformed state before the window goes away.
                mDialogView.setVisibility(View.GONE);
                // Runs the close on a later turn of the view's message queue, not inside the
                // animation callback.
                mDialogView.post(new Runnable() {
                    public void run() {
                        if (mCloseFromCancel) {
                            // Calls the base cancel, not this.cancel(), because the override would
                            // start dismissWithAnimation again and the close would never finish.
                            SweetProgramInfoDialog.super.cancel();
                        } else {
                            SweetProgramInfoDialog.super.dismiss();
                        }
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        // fades the dialog window out while the modal-out animation runs
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (getWindow() != null) {
                    WindowManager.LayoutParams wlp = getWindow().getAttributes();
                    // Alpha falls linearly with progress: interpolatedTime 0 gives alpha 1, 0.5
                    // gives 0.5, and 1 gives a fully transparent window.
                    wlp.alpha = 1 - (interpolatedTime);
                    getWindow().setAttributes(wlp);
                }
            }
        };
        // The fade lasts 120 ms and runs alongside the modal-out animation.
        mOverlayOutAnim.setDuration(120);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programm_info_dialog);

        if (getWindow() != null) {
            // This content root is the view both modal animations run on and the view that onStart
            // and the out-animation listener show and hide.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mTitleTextView = (TextView) findViewById(R.id.title_text);

        mProgramVersionLableTextView = (TextView) findViewById(R.id.tv_dialog_program_info_prog_version_lable);
        mProgramVersionValueTextView = (TextView) findViewById(R.id.tv_dialog_program_info_prog_version);

        mCompanyNameLableTextView = (TextView) findViewById(R.id.tv_dialog_program_info_company_lable);
        mCompanyNameValueTextView = (TextView) findViewById(R.id.tv_dialog_program_info_company_name);

        mPhoneLableTextView = (TextView) findViewById(R.id.tv_dialog_program_info_phone_lable);
        mPhoneValueTextView = (TextView) findViewById(R.id.tv_dialog_program_info_phone);

        mInternetLableTextView = (TextView) findViewById(R.id.tv_dialog_program_info_homepage_lable);
        mInternetValueTextView = (TextView) findViewById(R.id.tv_dialog_program_info_homepage);
        mInternetValueTextView.setTextIsSelectable(false);

        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(this);

        // Applies any texts stored before the window existed; a null stored value leaves the
        // layout's own text in place.
        setTitleText(mTitleText);
        setProgramVersionLableText(mProgramVersionLableText);
        setProgramVersionValueText(mProgramVersionValueText);
        setCompanyNameLableText(mCompanyNameLableText);
        setCompanyNameValueText(mCompanyNameValueText);
        setPhoneLableText(mPhoneLableText);
        setPhoneValueText(mPhoneValueText);
        setInternetLableText(mInternetLableText);
        setInternetValueText(mInternetValueText);
        setConfirmButtonText(mConfirmButtonText);

        // Linkify scans the text present at this moment, so this must come after the values above;
        // a value changed later through a setter is not scanned again.
        switch (mSelactableMode) {
            case SELACTABLE_MODE_NONE:
                setPhoneValueTextSelectable(false);
                setInternetValueTextSelectable(false);
                break;
            case SELACTABLE_MODE_PHONE_NUMBER:
                setPhoneValueTextSelectable(true);
                setInternetValueTextSelectable(false);
                break;
            case SELACTABLE_MODE_INTERNET_ADDRESS:
                setPhoneValueTextSelectable(false);
                setInternetValueTextSelectable(true);
                break;
            case SELACTABLE_MODE_INTERNET_AND_PHONE:
                setPhoneValueTextSelectable(true);
                setInternetValueTextSelectable(true);
                break;
            default:
                break;
        }
    }

    /**
     * Passing false does nothing, and it does not remove links that already exist.
     */
    private void setPhoneValueTextSelectable(boolean phoneValueTextSelectable) {
        if ((mPhoneValueTextView != null) && (phoneValueTextSelectable)) {
            Linkify.addLinks(mPhoneValueTextView, Linkify.PHONE_NUMBERS);
        }
    }

    private void setInternetValueTextSelectable(boolean internetValueTextSelectable) {
        if ((mInternetValueTextView != null) && (internetValueTextSelectable)) {
            Linkify.addLinks(mInternetValueTextView, Linkify.WEB_URLS);
        }
    }

    /**
     * Every text setter works the same way: it stores the value, updates the view only if onCreate
     * has already found it and the value is not null, and returns this for chaining. A null value
     * clears the stored text but leaves the shown text unchanged.
     */
    public SweetProgramInfoDialog setInternetValueText(String internetValueText) {
        mInternetValueText = internetValueText;
        if ((mInternetValueTextView != null) && (mInternetValueText != null)) {
            mInternetValueTextView.setText(mInternetValueText);
        }
        return this;
    }

    public SweetProgramInfoDialog setInternetLableText(String internetLableText) {
        mInternetLableText = internetLableText;
        if ((mInternetLableTextView != null) && (mInternetLableText != null)) {
            mInternetLableTextView.setText(mInternetLableText);
        }
        return this;
    }

    public SweetProgramInfoDialog setCompanyNameLableText(String companyNameLableText) {
        mCompanyNameLableText = companyNameLableText;
        if ((mCompanyNameLableTextView != null) && (mCompanyNameLableText != null)) {
            mCompanyNameLableTextView.setText(mCompanyNameLableText);
        }
        return this;
    }

    public SweetProgramInfoDialog setProgramVersionValueText(String programVersionValueText) {
        mProgramVersionValueText = programVersionValueText;
        if ((mProgramVersionValueTextView != null) && (mProgramVersionValueText != null)) {
            mProgramVersionValueTextView.setText(mProgramVersionValueText);
        }
        return this;
    }

    public SweetProgramInfoDialog setProgramVersionLableText(String programVersionLableText) {
        mProgramVersionLableText = programVersionLableText;
        if ((mProgramVersionLableTextView != null) && (mProgramVersionLableText != null)) {
            mProgramVersionLableTextView.setText(mProgramVersionLableText);
        }
        return this;
    }

    public SweetProgramInfoDialog setPhoneLableText(String phoneLableText) {
        mPhoneLableText = phoneLableText;
        if ((mPhoneLableTextView != null) && (mPhoneLableText != null)) {
            mPhoneLableTextView.setText(mPhoneLableText);
        }
        return this;
    }

    public SweetProgramInfoDialog setCompanyNameValueText(String companyNameValueText) {
        mCompanyNameValueText = companyNameValueText;
        if ((mCompanyNameValueTextView != null) && (mCompanyNameValueText != null)) {
            mCompanyNameValueTextView.setText(mCompanyNameValueText);
        }
        return this;
    }

    public SweetProgramInfoDialog setTitleText(String title) {
        mTitleText = title;
        if ((mTitleTextView != null) && (mTitleText != null)) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    public SweetProgramInfoDialog setPhoneValueText(String phoneValueText) {
        mPhoneValueText = phoneValueText;
        if ((mPhoneValueTextView != null) && (mPhoneValueText != null)) {
            mPhoneValueTextView.setText(mPhoneValueText);
        }
        return this;
    }

    /**
     * Before onCreate the text is only stored and is applied to the button during onCreate.
     */
    public SweetProgramInfoDialog setConfirmButtonText(String text) {
        mConfirmButtonText = text;
        if ((mConfirmButton != null) && (mConfirmButtonText != null)) {
            mConfirmButton.setText(mConfirmButtonText);
        }
        return this;
    }

    /**
     * The listener is called from onClick before the dialog dismisses; null is allowed and the
     * button then only dismisses.
     */
    public SweetProgramInfoDialog setClickListener(SweetProgramInfoDialog.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    /**
     * A dialog shown again after an animated close would still be GONE with window alpha 0,
     * because the out-animation listener and the fade leave it that way. Both are reset here
     * before the modal-in animation plays.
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
     * Back presses and direct cancel calls both come here, so the base Dialog.cancel runs only
     * after the out animation ends.
     */
    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The fade is started on the confirm button only so that it runs. Its applyTransformation
        // changes the whole window's alpha, not the button.
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {
        // Any listener runs first, then the dialog closes the same way whether or not a listener
        // is set.
        if (v.getId() == R.id.confirm_button) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(SweetProgramInfoDialog.this);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
    }

    /**
     * The callback receives the dialog itself, so the caller can read or change it before it
     * closes.
     */
    public interface OnClickListener {
        void onClick(SweetProgramInfoDialog sweetAlertDialog);
    }

}
