/*
 * Shows a modal dialog that asks for one entry, with a title, optional prefix and suffix labels,
 * an optional checkbox, and cancel and confirm buttons. The setters keep the same store-then-apply
 * pattern: values go into fields, reach the views once they exist, and are replayed by onCreate.
 * The view mode and an optional maximum length constrain the entry field. Either button reports to
 * OnYesNoClickListener with the button id, the typed text (confirm only) and the checkbox state,
 * then closes through the same animated sequence, where the real cancel or dismiss is posted once
 * modal-out ends.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;

public class SweetInputDialog extends Dialog implements View.OnClickListener {

    /**
     * Values accepted by setViewMode; any other value leaves the entry field's input type
     * unchanged.
     */
    public static final int VIEW_MODE_TEXT = 0;
    public static final int VIEW_MODE_NUMBER = 1;

    private int mViewMode;
    private String mTitleText,
            mPrefixLabelText,
            mInputText,
            mSuffixLabelText,
            mOptionCheckBoxText,
            mCancelButtonText,
            mConfirmButtonText;

    /**
     * mIsOptionCheckedBoolean is only the requested initial state; clicks report the checkbox's
     * live state through isOptionChecked().
     */
    private boolean mIsOptionCheckedBoolean,
            mCloseFromCancel;

    /**
     * The default of 0 means no length limit.
     */
    private int mInputLength;

    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    private TextView mTitleTextView,
            mPrefixLabelTextView,
            mSuffixLabelTextView;

    private EditText mInputEditText;

    private CheckBox mOptionCheckBox;

    private Button mCancelButton,
            mConfirmButton;
    private OnYesNoClickListener mOnYesNoClickListener;

    /**
     * Defaults to free text entry.
     */
    public SweetInputDialog(Context context) {
        this(context, VIEW_MODE_TEXT);
    }

    public SweetInputDialog(Context context, int viewMode) {
        super(context, R.style.alert_dialog);

        // Not cancelable, so the back key and outside touches do nothing; the dialog closes only
        // through its buttons or explicit cancel()/dismissWithAnimation() calls.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mViewMode = viewMode;

        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new AnimationSet.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the content, then posts the real close outside the animation callback.
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            // The base class is called directly, since this class's cancel() would
                            // only restart the out animation.
                            SweetInputDialog.super.cancel();
                        } else {
                            SweetInputDialog.super.dismiss();
                        }
                    }
                });
            }
        });

        // Fades the window alpha from 1 to 0 over 120 ms; at 30 ms it is 0.75.
        mOverlayOutAnim = new Animation() {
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
        setContentView(R.layout.input_dialog);

        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mPrefixLabelTextView = (TextView) findViewById(R.id.tv_prefix_label);
        mInputEditText = (EditText) findViewById(R.id.et_input_text);
        mSuffixLabelTextView = (TextView) findViewById(R.id.tv_suffix_label);

        mOptionCheckBox = (CheckBox) findViewById(R.id.cb_option);

        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        // Each button is optional in the layout; a missing one simply gets no listener.
        if (mConfirmButton != null) {
            mConfirmButton.setOnClickListener(this);
        }

        mCancelButton = (Button) findViewById(R.id.cancel_button);
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(this);
        }

        // The length filter is installed before setInputText, and TextView.setText runs the
        // installed filters, so an initial text longer than the limit is cut: limit 3 with "12345"
        // shows "123".
        setViewMode(mViewMode);
        setInputLength(mInputLength);
        setTitleText(mTitleText);
        setPrefixLabelText(mPrefixLabelText);
        setInputText(mInputText);
        setSuffixLabelText(mSuffixLabelText);
        setOptionCheckBoxText(mOptionCheckBoxText);
        setOptionCheckBoxChecked(mIsOptionCheckedBoolean);
        setCancelButtonText(mCancelButtonText);
        setConfirmButtonText(mConfirmButtonText);
    }

    public SweetInputDialog setConfirmButtonText(String text) {
        mConfirmButtonText = text;
        if (mConfirmButton != null && mConfirmButtonText != null) {
            mConfirmButton.setText(mConfirmButtonText);
        }
        return this;
    }

    public SweetInputDialog setCancelButtonText(String text) {
        mCancelButtonText = text;
        if (mCancelButton != null && mCancelButtonText != null) {
            mCancelButton.setText(mCancelButtonText);
        }
        return this;
    }

    /**
     * Unlike the prefix and title, the suffix and checkbox setters hide their view on null.
     */
    public SweetInputDialog setSuffixLabelText(String text) {
        mSuffixLabelText = text;
        if (mSuffixLabelTextView != null) {
            if (mSuffixLabelText == null) {
                mSuffixLabelTextView.setText("");
                mSuffixLabelTextView.setVisibility(View.GONE);
            } else {
                mSuffixLabelTextView.setText(mSuffixLabelText);
                mSuffixLabelTextView.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    public SweetInputDialog setOptionCheckBoxText(String text) {
        mOptionCheckBoxText = text;
        if (mOptionCheckBox != null) {
            if (mOptionCheckBoxText == null) {
                mOptionCheckBox.setText("");
                mOptionCheckBox.setVisibility(View.GONE);
            } else {
                mOptionCheckBox.setText(mOptionCheckBoxText);
                mOptionCheckBox.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    public SweetInputDialog setOptionCheckBoxChecked(boolean isChecked) {
        mIsOptionCheckedBoolean = isChecked;
        if (mOptionCheckBox != null) {
            mOptionCheckBox.setChecked(mIsOptionCheckedBoolean);
        }
        return this;
    }

    /**
     * Null keeps what the field already holds rather than clearing it.
     */
    public SweetInputDialog setInputText(String text) {
        mInputText = text;
        if (mInputEditText != null && mInputText != null) {
            mInputEditText.setText(mInputText);
        }
        return this;
    }

    public SweetInputDialog setPrefixLabelText(String text) {
        mPrefixLabelText = text;
        // Null keeps the layout's prefix text and leaves the view visible.
        if (mPrefixLabelTextView != null && mPrefixLabelText != null) {
            mPrefixLabelTextView.setText(mPrefixLabelText);
        }
        return this;
    }

    public SweetInputDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * A value of 0 or less replaces all filters with none, which also drops any filters from the
     * layout. A positive value installs a single LengthFilter, e.g. 4 stops typing after four
     * characters.
     */
    public SweetInputDialog setInputLength(int inputLength) {
        mInputLength = inputLength;
        if (mInputEditText != null) {
            if (mInputLength <= 0) {
                mInputEditText.setFilters(new InputFilter[]{});
            } else {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(mInputLength);
                mInputEditText.setFilters(filterArray);
            }
        }
        return this;
    }

    public SweetInputDialog setViewMode(int viewMode) {
        mViewMode = viewMode;
        if (mInputEditText != null) {
            switch (mViewMode) {
                case VIEW_MODE_NUMBER:
                    // TYPE_CLASS_NUMBER without flags allows plain digits only, with no sign or
                    // decimal point.
                    mInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case VIEW_MODE_TEXT:
                    mInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }
        }
        return this;
    }

    public SweetInputDialog setClickListener(OnYesNoClickListener inputDialogClickListener) {
        mOnYesNoClickListener = inputDialogClickListener;
        return this;
    }

    @Override
    protected void onStart() {
        // Resets the hidden content and the faded window left over from an earlier animated close
        // before animating in again.
        mDialogView.setVisibility(View.VISIBLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.alpha = 1;
            getWindow().setAttributes(wlp);
        }
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * The real Dialog.cancel() will be invoked async-ly after the animation finishes.
     */
    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    /**
     * The real Dialog.dismiss() will be invoked async-ly after the animation finishes.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * Both animations start together; the dialog closes when modal_out ends.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (mOnYesNoClickListener != null) {
                // Cancel always reports a null text, whatever the user typed.
                mOnYesNoClickListener.onClick(SweetInputDialog.this, OnYesNoClickListener.BUTTON_NEGATIVE, null, isOptionChecked());
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
        if (v.getId() == R.id.confirm_button) {
            if (mOnYesNoClickListener != null) {
                // Confirm reports the field's current text, which may be empty.
                mOnYesNoClickListener.onClick(SweetInputDialog.this, OnYesNoClickListener.BUTTON_POSITIVE, getInputText(), isOptionChecked());
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
    }

    @Nullable
    private String getInputText() {
        if (mInputEditText != null) {
            return mInputEditText.getText().toString();
        }
        return null;
    }

    /**
     * Reports false when the layout has no checkbox.
     */
    private boolean isOptionChecked() {
        if (mOptionCheckBox != null) {
            return mOptionCheckBox.isChecked();
        }
        return false;
    }

    public interface OnYesNoClickListener {
        /**
         * These constants equal DialogInterface's, so callers can compare the button against
         * either.
         */
        int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
        int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

        void onClick(SweetInputDialog dialog, int button, @Nullable String inputText, boolean isOptionChecked);
    }
}
