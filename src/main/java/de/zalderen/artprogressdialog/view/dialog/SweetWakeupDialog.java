/*
 * Shows a dialog with a title, a content text and a cancel button that cannot be closed by the
 * back key or by touching outside. Text setters store their value and write it to the view only
 * once the view exists, and onCreate applies the stored values, so they can be called before or
 * after show. onStart plays the modal-in animation and starts a frame animation found on the
 * title. Closing runs the modal-out animation and a window fade, then posts the real Dialog.cancel
 * or Dialog.dismiss.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;

public class SweetWakeupDialog extends Dialog implements View.OnClickListener {

    /**
     * The window's content frame, set in onCreate; onStart and the close path use it without a
     * null check, so they need onCreate to have run first.
     */
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    private TextView mTitleTextView;
    private String mTitleText;
    private TextView mContentTextView;
    private String mContentText;
    private Button mCancelButton;
    private String mCancelText;
    /**
     * Set by dismissWithAnimation and read later by the posted close, to choose between
     * Dialog.cancel and Dialog.dismiss.
     */
    private boolean mCloseFromCancel;
    private OnCancelClickListener onCancelClickListener;

    /**
     * The title's top compound drawable when it is an AnimationDrawable, otherwise null.
     */
    private AnimationDrawable alertAnimationDrawable;

    public SweetWakeupDialog(Context context) {
        super(context, R.style.alert_dialog);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The cast throws ClassCastException unless the loaded animation is an AnimationSet.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);

        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The super calls skip the overridden cancel, which would otherwise start
                        // the out animation again instead of closing.
                        if (mCloseFromCancel) {
                            SweetWakeupDialog.super.cancel();
                        } else {
                            SweetWakeupDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // dialog overlay fade out
        mOverlayOutAnim = new Animation() {
            // Fades the whole window rather than a view: at interpolatedTime 0.25 the window alpha
            // is 0.75, and it reaches 0 at the end.
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (getWindow() != null) {
                    WindowManager.LayoutParams wlp = getWindow().getAttributes();
                    wlp.alpha = 1 - interpolatedTime;
                    getWindow().setAttributes(wlp);
                }
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold a view with the cancel_button id, because the click listener is set
        // on it without a null check.
        setContentView(R.layout.wakup_dialog);

        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mTitleTextView = (TextView) findViewById(R.id.title_text);

        if (mTitleTextView != null) {
            // The array holds the left, top, right and bottom drawables, so index 1 is the one
            // above the text.
            Drawable[] compundDrawables = mTitleTextView.getCompoundDrawables();
            if (compundDrawables.length > 1) {
                if (compundDrawables[1] instanceof AnimationDrawable) {
                    alertAnimationDrawable = (AnimationDrawable) compundDrawables[1];
                }
            }
        }

        mContentTextView = (TextView) findViewById(R.id.content_text);

        mCancelButton = (Button) findViewById(R.id.cancel_button);


        mCancelButton.setOnClickListener(this);


        // Applies texts stored by setters called before the views existed.
        setTitleText(mTitleText);
        setContentText(mContentText);
        setCancelButtonText(mCancelText);

    }

    @SuppressWarnings("unused")
    public SweetWakeupDialog setCancelButtonText(String text) {
        mCancelText = text;
        // A null text is stored, but the button keeps whatever text it already shows.
        if (null != mCancelButton && mCancelText != null) {
            mCancelButton.setText(mCancelText);
        }
        return this;
    }

    @SuppressWarnings("unused")
    public SweetWakeupDialog setContentText(String text) {
        mContentText = text;
        if (mContentTextView != null && mContentText != null) {
            mContentTextView.setText(mContentText);
        }
        return this;
    }

    @SuppressWarnings("unused")
    public SweetWakeupDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    @SuppressWarnings("unused")
    public SweetWakeupDialog setOnCancelClickListener(OnCancelClickListener listener) {
        this.onCancelClickListener = listener;
        return this;
    }


    @Override
    protected void onStart() {
        // Undoes the hidden view and zero alpha left behind by an earlier close, so the same
        // dialog can be shown again.
        mDialogView.setVisibility(View.VISIBLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.alpha = 1;
            getWindow().setAttributes(wlp);
        }
        mDialogView.startAnimation(mModalInAnim);

        if (null != alertAnimationDrawable && !alertAnimationDrawable.isRunning()) {
            alertAnimationDrawable.start();
        }
    }

    /**
     * The real Dialog.cancel() will be invoked async-ly after the animation finishes.
     */
    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }


    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {

        // The frame animation is stopped here and restarted by onStart.
        if (null != alertAnimationDrawable && alertAnimationDrawable.isRunning()) {
            alertAnimationDrawable.stop();
        }

        mCloseFromCancel = fromCancel;
        // The fade runs on the cancel button only to drive the window alpha; the close itself
        // waits for the end of the modal-out animation.
        mCancelButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mCancelButton.getId()) {
            if (null != onCancelClickListener) {
                // The listener runs first, and the dialog closes with dismiss whether or not a
                // listener is set.
                onCancelClickListener.onClick(SweetWakeupDialog.this);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
    }

    public interface OnCancelClickListener {
        void onClick(SweetWakeupDialog sAlertDialog);
    }

}
