package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

/**
 * Dialog showing a scrollable text with one or two buttons.
 * On a button click the content of the text field is passed to the click listener.
 */
public class SweetScrollableTextViewDialog extends Dialog implements View.OnClickListener {

    /**
     * Only 0 gives one button. Any other value behaves as two-button mode.
     */
    public static final int VIEW_MODE_SINGEL_BUTTON = 0;
    public static final int VIEW_MODE_TWICE_BUTTON = 1;
    private int mViewMode = VIEW_MODE_SINGEL_BUTTON;

    private String mTitleText;
    private String mContentText;

    private String mCancelButtonText;
    private String mConfirmButtonText;

    private TextView mTitleTextView;
    private TextView mContentTextView;

    private Button mCancelButton;
    private Button mConfirmButton;

    private OnYesNoClickListener mYesNoClickListener;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    private View mDialogView;
    private boolean mCloseFromCancel;

    public SweetScrollableTextViewDialog(Context context) {
        this(context, VIEW_MODE_SINGEL_BUTTON);
    }

    /**
     * Back presses cancel the dialog, and because cancel() is overridden they play the
     * out-animation first. Outside touches are ignored.
     */
    public SweetScrollableTextViewDialog(Context context, int viewMode) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mViewMode = viewMode;

        mModalInAnim = (AnimationSet)OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet)OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        // The close is posted so it runs after the animation callback returns. The super calls
        // avoid re-entering the overridden cancel().
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            SweetScrollableTextViewDialog.super.cancel();
                        } else {
                            SweetScrollableTextViewDialog.super.dismiss();
                        }
                    }
                });
            }
        });

        // Fades the window alpha from 1 to 0 over 120 ms: at interpolatedTime 0.5 the alpha is
        // 0.5.
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (SweetScrollableTextViewDialog.this.getWindow() != null) {
                    WindowManager.LayoutParams lp = SweetScrollableTextViewDialog.this.getWindow().getAttributes();
                    lp.alpha = 1 - interpolatedTime;
                    SweetScrollableTextViewDialog.this.getWindow().setAttributes(lp);
                }
            }
        };
        mOverlayOutAnim.setDuration(120);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scrollable_text_view_dialog);

        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mContentTextView = (TextView) findViewById(R.id.tv_scrollable_content);

        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);

        // Both buttons must exist in this layout. onClick and dismissWithAnimation also use them
        // without null checks.
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // Re-applies the mode and texts stored before the views existed.
        setViewMode(mViewMode);

        setTitleText(mTitleText);
        setContentText(mContentText);
        setCancelButtonText(mCancelButtonText);
        setConfirmButtonText(mConfirmButtonText);
    }

    /**
     * shows or hides the view elements of a dialog form
     * @param viewMode VIEW_MODE_SINGEL_BUTTON or VIEW_MODE_TWICE_BUTTON
     * @return here the caller can stick or method call
     */
    public SweetScrollableTextViewDialog setViewMode(int viewMode) {
        mViewMode = viewMode;
        // Only the cancel button is toggled; the confirm button is always visible.
        if(mViewMode == VIEW_MODE_SINGEL_BUTTON){
            if(mCancelButton != null)
                mCancelButton.setVisibility(View.GONE);
        } else {
            if(mCancelButton != null)
                mCancelButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * sets the button text
     *
     * @param text text
     * @return here the caller can stick or method call
     */
    public SweetScrollableTextViewDialog setCancelButtonText(String text) {
        // Null keeps the current text rather than clearing it; the same holds for the other text
        // setters.
        mCancelButtonText = text;
        if (mCancelButton != null && mCancelButtonText != null) {
            mCancelButton.setText(mCancelButtonText);
        }
        return this;
    }

    /**
     * sets the button text
     *
     * @param text text
     * @return here the caller can stick or method call
     */
    public SweetScrollableTextViewDialog setConfirmButtonText(String text) {
        mConfirmButtonText = text;
        if (mConfirmButton != null && mConfirmButtonText != null) {
            mConfirmButton.setText(mConfirmButtonText);
        }
        return this;
    }

    /**
     * sets the title text
     *
     * @param text text
     * @return here the caller can stick or method call
     */
    public SweetScrollableTextViewDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * sets the content text
     *
     * @param text text
     * @return here the caller can stick or method call
     */
    public SweetScrollableTextViewDialog setContentText(String text) {
        mContentText = text;
        if (mContentTextView != null && mContentText != null) {
            mContentTextView.setText(mContentText);
        }
        return this;
    }

    /**
     * Sets the click listener for the buttons
     *
     * @param listener listener for the confirm and cancel buttons
     * @return here the caller can stick or method call
     */
    public SweetScrollableTextViewDialog setClickListener(OnYesNoClickListener listener) {
        mYesNoClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The listener gets the text currently shown in the content view. The dialog then closes
        // whether or not a listener is set.
        if (v.getId() == mCancelButton.getId()) {
            if (mYesNoClickListener != null) {
                mYesNoClickListener.onClick(SweetScrollableTextViewDialog.this, OnYesNoClickListener.BUTTON_NEGATIVE, getContentValues());
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }

        if (v.getId() == mConfirmButton.getId()) {
            if (mYesNoClickListener != null) {
                mYesNoClickListener.onClick(SweetScrollableTextViewDialog.this, OnYesNoClickListener.BUTTON_POSITIVE, getContentValues());
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
    }

    /**
     * when the dialog is started, it is animated gradually.
     */
    @Override
    protected void onStart() {
        mDialogView.setVisibility(View.VISIBLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1;
            getWindow().setAttributes(lp);
        }
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * cancel Dialog
     */
    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    /**
     * closes The animation when the View is of the dialog is slowed exceedingly.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * The animation when the View is of the dialog is slowed exceedingly.
     * When this process is finished, the Dialog dismisses
     *
     * @param fromCancel  true cancels the dialog instead of dismissing it
     */
    private void dismissWithAnimation(boolean fromCancel) {
        // The flag must be set before the animations start because the end listener reads it. Here
        // the window fade runs on the confirm button.
        mCloseFromCancel = fromCancel;
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    /**
     * Returns an empty string before onCreate, when the content view does not exist yet.
     */
    private String getContentValues() {
        if(mContentTextView != null){
            return mContentTextView.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Callback for both buttons. The constants equal the DialogInterface values.
     */
    public interface OnYesNoClickListener {
        int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
        int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

        void onClick(SweetScrollableTextViewDialog dialog, int which, @Nullable String contentValues);
    }
}
