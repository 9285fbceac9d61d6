/*
 * Shows a dialog that asks for either one serial number or a from/to range of serial numbers,
 * animates itself in on start and out on close, and reports the parsed numbers to a listener. Each
 * setter stores its value in a field and writes it to a view only once that view exists, and
 * onCreate replays every stored value after inflating the layout, so callers may configure the
 * dialog before or after it is shown. Confirm, cancel and back-press all go through
 * dismissWithAnimation, and only the end of the out-animation performs the real cancel or dismiss.
 * When switching is allowed, two selection buttons flip the content between the single and range
 * pages.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;

public class SweetSerialNumberDialog extends Dialog implements View.OnClickListener {

    /**
     * Mode values; setViewMode shows flipper page 1 only for the multi value and page 0 for
     * anything else.
     */
    public static final int VIEW_MODE_SINGEL_SERIAL_NUMBER = 0;
    public static final int VIEW_MODE_MULTI_SERIAL_NUMBER = 1;
    private Button mCancelButton;
    private Button mConfirmButton;
    private OnYesNoClickListener mYesNoClickListener;
    private int mSerialNumberViewMode = VIEW_MODE_SINGEL_SERIAL_NUMBER;
    /**
     * When false, the selection buttons are hidden and get no listener, so the mode stays whatever
     * the constructor or setViewMode set.
     */
    private boolean mSwitshable = false;
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    /**
     * Set by dismissWithAnimation and read when the out-animation ends, to choose between the
     * framework cancel and dismiss.
     */
    private boolean mCloseFromCancel;
    private TextView mTitleTextView;
    private String mTitleText;
    private ViewFlipper mContetntViewFlipper;
    private TextView mSerialLableOneTextView;
    private String mSerialLableText;
    private EditText mSingelSerialNumberEditText;
    private TextView mSerialLableTwoTextView;
    private TextView mFromLableTextView;
    private String mFromLableText;
    private EditText mMultiSerialNumberOneEditText;
    private TextView mToLableTextView;
    private String mToLableText;
    private EditText mMultiSerialNumberTwoEditText;
    private Button mSelectionOneButton;
    private String mSelectionButtonOneText;
    private Button mSelectionTwoButton;
    private String mSelectionButtonTwoText;
    private String mCancelButtonText;
    private String mConfirmButtonText;

    public SweetSerialNumberDialog(Context context, boolean mSwitshable) {
        // Starts in single-number mode.
        this(context, VIEW_MODE_SINGEL_SERIAL_NUMBER, mSwitshable);
    }

    public SweetSerialNumberDialog(Context context, int mSerialNumberViewMode, boolean mSwitshable) {
        super(context, R.style.alert_dialog);
        // Back press reaches the overridden cancel(), so it closes with the animation too.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.mSerialNumberViewMode = mSerialNumberViewMode;
        this.mSwitshable = mSwitshable;
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        // The real close happens here rather than in cancel or dismissWithAnimation, so the
        // out-animation can finish first.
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
                // Posting defers the close until after the current animation callback returns.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            // The super calls skip the overridden cancel(), which would otherwise
                            // start the out-animation again instead of closing.
                            SweetSerialNumberDialog.super.cancel();
                        } else {
                            SweetSerialNumberDialog.super.dismiss();
                        }
                    }
                });
            }
        });
        // Changes no view; it only fades the whole window alpha from 1 to 0, e.g. alpha 0.75 at
        // interpolated time 0.25, over 120 ms.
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
        setContentView(R.layout.device_number_input_dialog);
        if (getWindow() != null) {
            // This content root is the view that the in and out animations move and that the
            // out-animation hides.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        //Title
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        //Content ViewFlipper
        mContetntViewFlipper = (ViewFlipper) findViewById(R.id.vf_content_flipper);
        //Singel Serial Number View Dialog
        mSerialLableOneTextView = (TextView) findViewById(R.id.tv_device_single_number_lable);
        mSingelSerialNumberEditText = (EditText) findViewById(R.id.et_device_single_number);
        //Multi Serial Number View Dialog
        mSerialLableTwoTextView = (TextView) findViewById(R.id.tv_device_doubly_number_lable);
        //From Serial Number
        mFromLableTextView = (TextView) findViewById(R.id.tv_device_doubly_from_lable);
        mMultiSerialNumberOneEditText = (EditText) findViewById(R.id.et_device_doubly_number_one);
        //To Serial Number
        mToLableTextView = (TextView) findViewById(R.id.tv_device_doubly_to_lable);
        mMultiSerialNumberTwoEditText = (EditText) findViewById(R.id.et_device_doubly_number_two);
        //Selection Buttons
        mSelectionOneButton = (Button) findViewById(R.id.selection_button_one);
        mSelectionTwoButton = (Button) findViewById(R.id.selection_button_two);
        if (mSwitshable) {
            mSelectionOneButton.setOnClickListener(this);
            mSelectionTwoButton.setOnClickListener(this);
        } else {
            mSelectionOneButton.setVisibility(View.GONE);
            mSelectionTwoButton.setVisibility(View.GONE);
        }
        //Footer Buttons
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        if (mConfirmButton != null) {
            mConfirmButton.setOnClickListener(this);
        }
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(this);
        }
        //Apply values set before the views existed
        setViewMode(mSerialNumberViewMode);
        setTitleText(mTitleText);
        setSerialNumberLableText(mSerialLableText);
        setFromLableText(mFromLableText);
        setToLableText(mToLableText);
        setSelectionButtonOneText(mSelectionButtonOneText);
        setSelectionButtonTwoText(mSelectionButtonTwoText);
        setCancelButtonText(mCancelButtonText);
        setConfirmButtonText(mConfirmButtonText);
    }

    /**
     * Stores the mode even before onCreate; a value other than the two constants still shows page
     * 0, but getSerialnumbers then returns null for it.
     */
    public SweetSerialNumberDialog setViewMode(int mSerialNumberViewMode) {
        this.mSerialNumberViewMode = mSerialNumberViewMode;
        if (mContetntViewFlipper != null) {
            if (this.mSerialNumberViewMode == VIEW_MODE_MULTI_SERIAL_NUMBER) {
                mContetntViewFlipper.setDisplayedChild(1);
                toggelSelectionButtons(VIEW_MODE_MULTI_SERIAL_NUMBER);
            } else {
                mContetntViewFlipper.setDisplayedChild(0);
                toggelSelectionButtons(VIEW_MODE_SINGEL_SERIAL_NUMBER);
            }
        }
        return this;
    }

    /**
     * Passing null stores null but leaves the view's current text as it is; the other text setters
     * behave the same way.
     */
    public SweetSerialNumberDialog setToLableText(String mToLableText) {
        this.mToLableText = mToLableText;
        if (mToLableTextView != null) {
            if (mToLableText != null) {
                mToLableTextView.setText(this.mToLableText);
            }
        }
        return this;
    }

    public SweetSerialNumberDialog setFromLableText(String mFromLableText) {
        this.mFromLableText = mFromLableText;
        if (mFromLableTextView != null) {
            if (mFromLableText != null) {
                mFromLableTextView.setText(this.mFromLableText);
            }
        }
        return this;
    }

    public SweetSerialNumberDialog setSerialNumberLableText(String mSerialLableText) {
        this.mSerialLableText = mSerialLableText;
        // The single and range pages share one label text, written to both views only when both
        // were found.
        if (mSerialLableOneTextView != null && mSerialLableTwoTextView != null) {
            if (mSerialLableText != null) {
                mSerialLableOneTextView.setText(this.mSerialLableText);
                mSerialLableTwoTextView.setText(this.mSerialLableText);
            }
        }
        return this;
    }

    public SweetSerialNumberDialog setSelectionButtonTwoText(String mSelectionButtonTwoText) {
        this.mSelectionButtonTwoText = mSelectionButtonTwoText;
        if (mSelectionTwoButton != null) {
            if (mSelectionButtonTwoText != null) {
                mSelectionTwoButton.setText(this.mSelectionButtonTwoText);
            }
        }
        return this;
    }

    public SweetSerialNumberDialog setSelectionButtonOneText(String mSelectionButtonOneText) {
        this.mSelectionButtonOneText = mSelectionButtonOneText;
        if (mSelectionOneButton != null) {
            if (mSelectionButtonOneText != null) {
                mSelectionOneButton.setText(this.mSelectionButtonOneText);
            }
        }
        return this;
    }

    public SweetSerialNumberDialog setTitleText(String mTitleText) {
        this.mTitleText = mTitleText;
        if (mTitleTextView != null) {
            if (mTitleText != null) {
                mTitleTextView.setText(this.mTitleText);
            }
        }
        return this;
    }

    public SweetSerialNumberDialog setCancelButtonText(String mCancelButtonText) {
        this.mCancelButtonText = mCancelButtonText;
        if (mCancelButton != null) {
            if (mCancelButtonText != null) {
                mCancelButton.setText(this.mCancelButtonText);
            }
        }
        return this;
    }

    public SweetSerialNumberDialog setConfirmButtonText(String mConfirmButtonText) {
        this.mConfirmButtonText = mConfirmButtonText;
        if (mConfirmButton != null) {
            if (mConfirmButtonText != null) {
                mConfirmButton.setText(this.mConfirmButtonText);
            }
        }
        return this;
    }

    /**
     * With no listener, confirm and cancel just close the dialog.
     */
    public SweetSerialNumberDialog setClickListener(OnYesNoClickListener clickListener) {
        mYesNoClickListener = clickListener;
        return this;
    }

    @Override
    protected void onStart() {
        // The out-animation leaves the content GONE and the window alpha near 0, so both are reset
        // here for a dialog that is shown again.
        mDialogView.setVisibility(View.VISIBLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.alpha = 1;
            getWindow().setAttributes(wlp);
        }
        mDialogView.startAnimation(mModalInAnim);
    }


    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        this.mCloseFromCancel = fromCancel;
        // The fade animation is attached to the confirm button only to get it driven; both views
        // come from onCreate, so this needs the dialog to have been created.
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (mYesNoClickListener != null) {
                // The listener runs before the close animation starts, and the negative button
                // passes no numbers.
                mYesNoClickListener.onClick(SweetSerialNumberDialog.this, OnYesNoClickListener.BUTTON_NEGATIVE, null);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
        if (v.getId() == R.id.confirm_button) {
            if (mYesNoClickListener != null) {
                // The array comes from getSerialnumbers and is null when the entered text does not
                // parse.
                mYesNoClickListener.onClick(SweetSerialNumberDialog.this, OnYesNoClickListener.BUTTON_POSITIVE, getSerialnumbers());
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
        // These two ids reach onClick only when the dialog is switchable.
        if (v.getId() == R.id.selection_button_one) {
            setViewMode(VIEW_MODE_SINGEL_SERIAL_NUMBER);
        }
        if (v.getId() == R.id.selection_button_two) {
            setViewMode(VIEW_MODE_MULTI_SERIAL_NUMBER);
        }
    }

    /**
     * Keeps exactly one selection button in the selected state for the two known modes; other
     * values change nothing.
     */
    private void toggelSelectionButtons(int mode) {
        switch (mode) {
            case VIEW_MODE_MULTI_SERIAL_NUMBER:
                if (mSelectionOneButton != null) {
                    mSelectionOneButton.setSelected(false);
                }
                if (mSelectionTwoButton != null) {
                    mSelectionTwoButton.setSelected(true);
                }
                break;
            case VIEW_MODE_SINGEL_SERIAL_NUMBER:
                if (mSelectionOneButton != null) {
                    mSelectionOneButton.setSelected(true);
                }
                if (mSelectionTwoButton != null) {
                    mSelectionTwoButton.setSelected(false);
                }
                break;
        }
    }

    @Nullable
    private int[] getSerialnumbers() {
        // For example, "42" gives {42}; empty, non-numeric or out-of-int-range text throws inside
        // parseInt and yields null.
        if (mSerialNumberViewMode == VIEW_MODE_SINGEL_SERIAL_NUMBER) {
            try {
                return new int[]{Integer.parseInt(mSingelSerialNumberEditText.getText().toString())};
            } catch (Exception e) {
                return null;
            }
        } else if (mSerialNumberViewMode == VIEW_MODE_MULTI_SERIAL_NUMBER) {
            try {
                int fromNumber = Integer.parseInt(mMultiSerialNumberOneEditText.getText().toString());
                int toNumber = Integer.parseInt(mMultiSerialNumberTwoEditText.getText().toString());
                // The pair is returned low-to-high with a flag for the typed order: "3" and "7"
                // give {3, 7, 0}, "7" and "3" give {3, 7, 1}, and equal values count as ascending.
                if (fromNumber <= toNumber) {
                    return new int[]{fromNumber, toNumber, 0 /* entered ascending */};
                } else {
                    return new int[]{toNumber, fromNumber, 1 /* entered descending */};
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Callback for the footer buttons; which is BUTTON_POSITIVE (-1) for confirm or
     * BUTTON_NEGATIVE (-2) for cancel.
     */
    public interface OnYesNoClickListener {
        int BUTTON_POSITIVE = -1;
        int BUTTON_NEGATIVE = -2;

        /**
         * The array is null for cancel or failed parsing, otherwise one number in single mode or
         * low, high and order flag in range mode.
         */
        void onClick(SweetSerialNumberDialog sweetAlertDialog, int which, @Nullable int[] selectedSerialnumbers);
    }
}
