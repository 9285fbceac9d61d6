package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;

/**
 * Dialog around a NumberPicker, with optional prefix and suffix labels. Setters may be called
 * before show(); values are stored and applied in onCreate.
 */
public class SweetNumberPickerDialog extends Dialog implements View.OnClickListener {
    private NumberPicker mNumberPicker;
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    private OnYesNoClickListener mOnYesNoClickListener;
    private boolean mCloseFromCancel;
    private String mTitleText;
    private TextView mTitleTextView;
    private String mPrefixLabelText;
    private TextView mPrefixLabelTextView;
    private String mSuffixLabelText;
    private TextView mSuffixLabelTextView;
    private String mCancelButtonText;
    private Button mCancelButton;
    private String mConfirmButtonText;
    private Button mConfirmButton;
    private int numberPickerMinValue;
    private int numberPickerMaxValue;
    private int numberPickerSelectedValue;

    /**
     * Interface to get the selection from the NumberPicker.
     * @see #setClickListener(OnYesNoClickListener)
     */
    public interface OnYesNoClickListener {
        public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
        public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

        /**
         * Click listener to get the selection from the {@link NumberPicker}.
         * @param dialog reference to this dialog instance
         * @param which on witch button was clicked (Negative or Positive)
         * @param value selected value, -1 if the dialog was canceled
         * @see #BUTTON_POSITIVE
         * @see #BUTTON_NEGATIVE
         * @see #setClickListener(OnYesNoClickListener)
         */
        abstract void onClick(SweetNumberPickerDialog dialog, int which, int value);
    }

    /**
     * Back key cancels the dialog but touching outside does not. The animations do not depend on
     * any view, so they are built here.
     */
    public SweetNumberPickerDialog(Context context) {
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
                // Posted so the window is dismissed after this animation callback has returned.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses super so that the overridden cancel() is not re-entered. Only the
                        // cancel path fires a cancel listener.
                        if (mCloseFromCancel) {
                            SweetNumberPickerDialog.super.cancel();
                        } else {
                            SweetNumberPickerDialog.super.dismiss();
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
                    // Fades the whole window over 120 ms: at interpolatedTime 0.5, alpha is 0.5.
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
        setContentView(R.layout.number_picker_dialog);

        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

            // keep the soft keyboard hidden on creation
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mPrefixLabelTextView = (TextView) findViewById(R.id.tv_prefix_label);
        mNumberPicker = (NumberPicker) findViewById(R.id.nt_number_picker);
        if (mNumberPicker != null) {
            mNumberPicker.setWrapSelectorWheel(true);
        }
        mSuffixLabelTextView = (TextView) findViewById(R.id.tv_suffix_label);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        if (mConfirmButton != null) {
            mConfirmButton.setOnClickListener(this);
        }
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(this);
        }

        setTitleText(mTitleText);
        setPrefixLabelText(mPrefixLabelText);
        setSuffixLabelText(mSuffixLabelText);
        setCancelButtonText(mCancelButtonText);
        setConfirmButtonText(mConfirmButtonText);
        // Bounds are set before the selected value so the value is applied against the final
        // range. With the default fields, min and max are both 0 and only 0 can be chosen.
        setNumberPickerMinValue(numberPickerMinValue);
        setNumberPickerMaxValue(numberPickerMaxValue);
        setNumberPickerSelectedValue(numberPickerSelectedValue);
    }

    /**
     * Set the text of the button to the right side.
     *
     * @param text text which will be shown
     * @return {@link SweetNumberPickerDialog} to give the opportunity for cascading methods
     */
    public SweetNumberPickerDialog setConfirmButtonText(String text) {
        mConfirmButtonText = text;
        if (mConfirmButton != null && mConfirmButtonText != null) {
            mConfirmButton.setText(mConfirmButtonText);
        }
        return this;
    }

    /**
     * Set the text of the button on the left side.
     *
     * @param text text which will be shown
     * @return {@link SweetNumberPickerDialog} to give the opportunity for cascading methods
     */
    public SweetNumberPickerDialog setCancelButtonText(String text) {
        mCancelButtonText = text;
        if (mCancelButton != null && mCancelButtonText != null) {
            mCancelButton.setText(mCancelButtonText);
        }
        return this;
    }

    /**
     * Set the suffix text of the {@link NumberPicker}.
     *
     * @param suffix text which will be shown next to the {@link NumberPicker}
     * @return {@link SweetNumberPickerDialog} to give the opportunity for cascading methods
     */
    public SweetNumberPickerDialog setSuffixLabelText(String suffix) {
        mSuffixLabelText = suffix;
        // A null suffix clears and hides the label, so the picker is shown without a suffix.
        if (mSuffixLabelTextView != null) {
            if (mSuffixLabelText != null) {
                mSuffixLabelTextView.setText(mSuffixLabelText);
                mSuffixLabelTextView.setVisibility(View.VISIBLE);
            } else {
                mSuffixLabelTextView.setText("");
                mSuffixLabelTextView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Set the prefix text of the {@link NumberPicker}.
     *
     * @param prefix text which will be shown
     * @return {@link SweetNumberPickerDialog} to give the opportunity for cascading methods
     */
    public SweetNumberPickerDialog setPrefixLabelText(String prefix) {
        mPrefixLabelText = prefix;
        // Unlike the suffix, a null prefix leaves the previous text and keeps the label visible.
        if (mPrefixLabelTextView != null && mPrefixLabelText != null) {
            mPrefixLabelTextView.setText(mPrefixLabelText);
        }
        return this;
    }

    /**
     * Set the title of this Dialog.
     *
     * @param title text which will be shown
     * @return {@link SweetNumberPickerDialog} to give the opportunity for cascading methods
     */
    public SweetNumberPickerDialog setTitleText(String title) {
        mTitleText = title;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * Set the MIN value of the {@link NumberPicker}.
     *
     * @param value minimum number
     * @return {@link SweetNumberPickerDialog} to give the opportunity for cascading methods
     */
    public SweetNumberPickerDialog setNumberPickerMinValue(int value) {
        numberPickerMinValue = value;
        if (mNumberPicker != null) {
            // NumberPicker rejects negative bounds with an IllegalArgumentException.
            mNumberPicker.setMinValue(numberPickerMinValue);
        }
        return this;
    }

    /**
     * Set the MAX value of the {@link NumberPicker}.
     *
     * @param value maximum number
     * @return {@link SweetNumberPickerDialog} to give the opportunity for cascading methods
     */
    public SweetNumberPickerDialog setNumberPickerMaxValue(int value) {
        numberPickerMaxValue = value;
        if (mNumberPicker != null) {
            mNumberPicker.setMaxValue(numberPickerMaxValue);
        }
        return this;
    }

    /**
     * Set the selected value of the {@link NumberPicker}.
     *
     * @param value selected number
     * @return {@link SweetNumberPickerDialog} to give the opportunity for cascading methods
     */
    public SweetNumberPickerDialog setNumberPickerSelectedValue(int value) {
        numberPickerSelectedValue = value;
        if (mNumberPicker != null) {
            // Out-of-range values are adjusted by NumberPicker, so the value read back can differ
            // from numberPickerSelectedValue.
            mNumberPicker.setValue(numberPickerSelectedValue);
        }
        return this;
    }

    /**
     * Set a {@link OnYesNoClickListener} listener for all buttons in this Dialog.
     *
     * @param clickListener the listener
     * @return {@link SweetNumberPickerDialog} to give the opportunity for cascading methods
     */
    public SweetNumberPickerDialog setClickListener(OnYesNoClickListener clickListener) {
        mOnYesNoClickListener = clickListener;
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

    /**
     * Start the animation to close the Dialog.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The button only hosts the animation, which changes the window alpha rather than the
        // button.
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_button) {
            if (mOnYesNoClickListener != null) {
                // The listener runs before the close animation starts, while the dialog is still
                // showing.
                mOnYesNoClickListener.onClick(SweetNumberPickerDialog.this,
                        OnYesNoClickListener.BUTTON_NEGATIVE ,
                        -1);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }

        if (view.getId() == R.id.confirm_button) {
            if (mOnYesNoClickListener != null) {
                // Reads the live picker value at click time, not numberPickerSelectedValue.
                mOnYesNoClickListener.onClick(SweetNumberPickerDialog.this,
                        OnYesNoClickListener.BUTTON_POSITIVE,
                        getNumberPickerValue());
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
    }

    private int getNumberPickerValue() {
        // -1 is returned when the layout has no picker. It is the same value that cancel reports.
        int val = -1;
        if (mNumberPicker != null) {
            val = mNumberPicker.getValue();
        }
        return val;
    }
}
