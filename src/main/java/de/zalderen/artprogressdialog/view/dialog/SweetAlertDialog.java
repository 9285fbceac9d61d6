/*
 * Shows a typed alert, optionally with entry and exit animations. The constructor fixes the type
 * and loads the animations, onCreate builds the views and replays stored texts, and onStart plays
 * the entry animation on every show. Back presses, cancel() and button clicks without a listener
 * all reach dismissWithAnimation. It records in mCloseFromCancel whether this is a cancel or a
 * dismiss, plays the exit animations, and leaves the real close to closeNow, which reads that
 * flag.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;
import de.zalderen.artprogressdialog.model.ProgressHelper;

/**
 * Alert dialog with a title, a content text, an icon for its type (none for the normal type, a bar
 * for the progress type) and confirm/cancel buttons. Setters may be called before show(): they
 * store the value, and onCreate applies it once the views exist.
 * <p>
 * A button with a listener only calls the listener, which then closes the dialog itself; without a
 * listener the button closes the dialog. The cancel button shows only after setCancelText.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Value 4 is not used. Any value without a case in showAlertType is drawn like NORMAL_TYPE.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    /**
     * The fill of the icon circle and the confirm button for each type.
     */
    private static final int NORMAL_COLOR = Color.parseColor("#1976D2");
    private static final int ERROR_COLOR = Color.parseColor("#F27474");
    private static final int SUCCESS_COLOR = Color.parseColor("#A5DC86");
    private static final int WARNING_COLOR = Color.parseColor("#F8BB86");

    /**
     * Fixed at construction. It decides the icon, the colours, whether the bar shows and whether
     * the buttons can show.
     */
    private final int mAlertType;
    /**
     * With animation the dialog opens and closes with modal_in/modal_out, and the real close runs
     * after the out-animation ends; without, it opens and closes at once.
     */
    private final boolean mWithAnimation;
    /**
     * Written just before the exit animation starts and read when it ends. It decides whether
     * Dialog.cancel runs, which also notifies a cancel listener, or only Dialog.dismiss.
     */
    private boolean mCloseFromCancel;

    /**
     * Kept so that values set before onCreate can be applied once the views exist.
     */
    private String mTitleText;
    private String mContentText;
    private String mConfirmText;
    private String mCancelText;

    /**
     * Stays null until onCreate; while it is null an animated close falls back to closing at once.
     */
    private View mDialogView;
    private TextView mTitleTextView;
    private TextView mContentTextView;
    private TextView mIconTextView;
    private Button mConfirmButton;
    private Button mCancelButton;

    /**
     * Created with the dialog, so progress and colour can be set before show; onCreate hands it
     * the bar.
     */
    private final ProgressHelper mProgressHelper = new ProgressHelper();
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;

    /**
     * Stay null without animation. Every use is behind an mWithAnimation check.
     */
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, boolean withAnimation) {
        this(context, NORMAL_TYPE, withAnimation);
    }

    public SweetAlertDialog(Context context, int alertType, boolean withAnimation) {
        super(context, R.style.alert_dialog);
        // A cancelable dialog sends the back key to cancel(), so it too takes the animated path.
        // Touching outside does nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mAlertType = alertType;
        mWithAnimation = withAnimation;

        if (mWithAnimation) {
            // The casts throw ClassCastException if a resource root is not a set.
            mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
            mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
            mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the content first, so it is not drawn again in its untransformed state
                    // before the window closes.
                    mDialogView.setVisibility(View.GONE);
                    // Posting runs the close on a later turn of the message loop rather than
                    // inside the animation callback.
                    mDialogView.post(new Runnable() {
                        @Override
                        public void run() {
                            closeNow();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Fades the whole window by its alpha while the content plays modal_out.
            mOverlayOutAnim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (getWindow() != null) {
                        WindowManager.LayoutParams wlp = getWindow().getAttributes();
                        // The window alpha follows the animation's progress, for example 0.25
                        // through the animation gives alpha 0.75, and the window reaches 0 at the
                        // end.
                        wlp.alpha = 1 - interpolatedTime;
                        getWindow().setAttributes(wlp);
                    }
                }
            };
            mOverlayOutAnim.setDuration(120);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);

        if (getWindow() != null) {
            // The content root of the window, so the entry and exit animations move the whole
            // layout.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mIconTextView = (TextView) findViewById(R.id.tv_alert_icon);
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mContentTextView = (TextView) findViewById(R.id.content_text);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        // Both buttons report to this dialog's onClick, which tells them apart by id.
        mConfirmButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_alert_progress);
        // The bar is attached to the helper even when hidden, so helper calls made on other types
        // do no harm.
        progressBar.setVisibility(mAlertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        mProgressHelper.setProgressBar(progressBar);

        // Replays the stored values. A null title or confirm text keeps the layout's text, a null
        // content text hides it, and a null cancel text hides the cancel button.
        showAlertType();
        setTitleText(mTitleText);
        setContentText(mContentText);
        setConfirmText(mConfirmText);
        setCancelText(mCancelText);
    }

    /**
     * Icon and confirm button colour of the type. The progress type has no icon and no buttons;
     * an unknown type looks like the normal one.
     */
    private void showAlertType() {
        // Stays null for the normal type, the progress type and unknown types, which hides the
        // icon.
        String glyph = null;
        int color = NORMAL_COLOR;
        switch (mAlertType) {
            case ERROR_TYPE:
                glyph = "\u2715";
                color = ERROR_COLOR;
                break;
            case SUCCESS_TYPE:
                glyph = "\u2713";
                color = SUCCESS_COLOR;
                break;
            case WARNING_TYPE:
                // Example: WARNING_TYPE gives "!" on a WARNING_COLOR circle, and the confirm
                // button gets the same colour.
                glyph = "!";
                color = WARNING_COLOR;
                break;
        }
        if (glyph != null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            mIconTextView.setBackground(circle);
            mIconTextView.setText(glyph);
            mIconTextView.setVisibility(View.VISIBLE);
        } else {
            mIconTextView.setVisibility(View.GONE);
        }

        GradientDrawable buttonBackground = new GradientDrawable();
        // A 6 dp radius converted to pixels; at density 2.0 it is 12 px.
        buttonBackground.setCornerRadius(6 * getContext().getResources().getDisplayMetrics().density);
        buttonBackground.setColor(color);
        mConfirmButton.setBackground(buttonBackground);
        // Without a confirm button, a progress dialog closes only from code or through the back
        // key.
        mConfirmButton.setVisibility(mAlertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
    }

    public ProgressHelper getProgressHelper() {
        return mProgressHelper;
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * Dialog.setTitle would go to the window title, which this dialog does not show; the text
     * goes to the title view instead.
     */
    @Override
    public void setTitle(CharSequence title) {
        // A null title stores null and leaves the view's current text unchanged.
        setTitleText(title != null ? title.toString() : null);
    }

    /**
     * Null hides the content text.
     */
    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        if (mContentTextView != null) {
            if (mContentText != null) {
                mContentTextView.setText(mContentText);
                mContentTextView.setVisibility(View.VISIBLE);
            } else {
                mContentTextView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Null keeps the button's current text.
     */
    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmButton != null && mConfirmText != null) {
            mConfirmButton.setText(mConfirmText);
        }
        return this;
    }

    /**
     * A text shows the cancel button (not in the progress type); null hides it.
     */
    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        if (mCancelButton != null) {
            if (mCancelText != null && mAlertType != PROGRESS_TYPE) {
                mCancelButton.setText(mCancelText);
                mCancelButton.setVisibility(View.VISIBLE);
            } else {
                mCancelButton.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        // Each show undoes the GONE visibility and zero alpha left by an earlier animated close,
        // so a dialog that is shown again becomes visible.
        if (mWithAnimation && mDialogView != null) {
            mDialogView.setVisibility(View.VISIBLE);
            if (getWindow() != null) {
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                wlp.alpha = 1;
                getWindow().setAttributes(wlp);
            }
            mDialogView.startAnimation(mModalInAnim);
        }
    }

    /**
     * With animation the real Dialog.cancel() runs after the out-animation ends.
     */
    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // A hidden dialog would never finish an animation, and views that do not exist yet cannot
        // play one; both cases close at once.
        if (mWithAnimation && mDialogView != null && isShowing()) {
            // The confirm button only hosts the overlay animation to drive it. Its transformation
            // changes the window alpha, not the button.
            mConfirmButton.startAnimation(mOverlayOutAnim);
            mDialogView.startAnimation(mModalOutAnim);
        } else {
            closeNow();
        }
    }

    /**
     * Reached after the exit animation, or straight from dismissWithAnimation when no animation
     * plays.
     */
    private void closeNow() {
        if (mCloseFromCancel) {
            // Calls the superclass, because the overridden cancel() would start
            // dismissWithAnimation again and never close.
            SweetAlertDialog.super.cancel();
        } else {
            SweetAlertDialog.super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_button) {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onClick(SweetAlertDialog.this);
            } else {
                // With no listener set, either button dismisses rather than cancels, so no cancel
                // listener is notified.
                dismissWithAnimation(false);
            }
        } else if (v.getId() == R.id.cancel_button) {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(SweetAlertDialog.this);
            } else {
                dismissWithAnimation(false);
            }
        }
    }
}
