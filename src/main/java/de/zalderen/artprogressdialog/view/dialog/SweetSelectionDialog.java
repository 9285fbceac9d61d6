/*
 * Shows a modal list of choices, as radio buttons for one choice or as check boxes for several,
 * chosen by the type given at construction, with confirm and cancel buttons and, for check boxes,
 * select-all, deselect-all and invert controls. Title, items and button texts may be set before
 * the dialog is created; each setter stores its value, and onCreate replays them all once the
 * views are found. Showing plays a modal-in animation, while closing through cancel, the buttons
 * or dismissWithAnimation plays a modal-out animation plus a window fade and only then calls the
 * base dismiss or cancel. Callers read the checked positions with getSelectedIndexes, typically
 * from the yes/no listener, which runs before the close animation starts.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;

import java.util.ArrayList;

public class SweetSelectionDialog extends Dialog implements View.OnClickListener {
    /**
     * Selection types passed to the constructor; any value other than MULTI_SELECTION_TYPE builds
     * radio buttons, but only these two values make getSelectedIndexes look at the views.
     */
    public static final int SINGEL_SELECTION_TYPE = 0;
    public static final int MULTI_SELECTION_TYPE = 1;

    /**
     * Passed as selectedIndex it matches no child position, so no item starts checked.
     */
    public static final int NO_INDEX_SELECT = -1;
    /**
     * Fixed at construction; it decides which scroll view is shown and whether the bulk-selection
     * text views get click listeners.
     */
    private int mSelectionTyp;

    private TextView mTitleTextView;

    private RadioGroup mRadioGroup;
    private LinearLayout mCheckBoxGroup;
    private ScrollView mScrollViewRadioGroup;
    private ScrollView mScrollViewCheckBoxGroup;

    private Button mConfirmButton;
    private Button mCancelButton;

    private TextView mSelectAllTextView;
    private TextView mDeselectAllTextView;
    private TextView mInvertSelectionTextView;

    private String mTitleText;

    private CharSequence[] mSelectableItems;
    /**
     * Only the initial check position, reapplied whenever items are rebuilt; it is not updated as
     * the user changes the selection.
     */
    private int mSelectedIndex;

    private String mCancelText;
    private String mConfirmText;

    private OnYesNoClickListener mYesNoClickListener;
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    /**
     * Set by dismissWithAnimation and read once the modal-out animation ends, to choose between
     * the base class cancel and dismiss.
     */
    private boolean mCloseFromCancel;

    public SweetSelectionDialog(Context context) {
        this(context, SINGEL_SELECTION_TYPE);
    }

    public SweetSelectionDialog(Context context, int selectionTyp) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mSelectionTyp = selectionTyp;
        // Both animation sets are loaded once per dialog and reused each time it is shown or
        // closed.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the content keeps it from being drawn in its normal state after the
                // animation ends; the real close is posted so it runs after this animation
                // callback has returned.
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The base class methods are called through super so the overridden
                        // cancel, which would start the close animation again, is not re-entered.
                        if(mCloseFromCancel) {
                            SweetSelectionDialog.super.cancel();
                        } else {
                            SweetSelectionDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Fades the whole window through its alpha attribute: at interpolated time 0.25 alpha is
        // 0.75, reaching 0 after the 120 ms duration. It changes no view itself.
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (getWindow() != null) {
                    WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
                    mLayoutParams.alpha = 1 - interpolatedTime;
                    getWindow().setAttributes(mLayoutParams);
                }
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selection_dialog);
        if (getWindow() != null) {
            // mDialogView is the content frame holding the inflated layout; the show and close
            // animations run on it.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mTitleTextView = (TextView) findViewById(R.id.title_text);

        mScrollViewRadioGroup = (ScrollView) findViewById(R.id.scroll_view_radio_group_content);
        mScrollViewCheckBoxGroup = (ScrollView) findViewById(R.id.scroll_view_check_box_group_content);

        mRadioGroup = (RadioGroup) findViewById(R.id.selection_radio_button_group_content);
        mCheckBoxGroup = (LinearLayout) findViewById(R.id.selection_linear_layout_content);

        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);

        mSelectAllTextView = (TextView) findViewById(R.id.tv_selcet_all);
        mDeselectAllTextView = (TextView) findViewById(R.id.tv_deselect_all);
        mInvertSelectionTextView = (TextView) findViewById(R.id.tv_invert_selection);
        // In multi mode the three text views act as bulk-selection controls; in single mode they
        // are hidden and get no listener.
        if (mSelectionTyp == MULTI_SELECTION_TYPE) {
            //  --> set on click listener to the text views
            mSelectAllTextView.setOnClickListener(this);
            mDeselectAllTextView.setOnClickListener(this);
            mInvertSelectionTextView.setOnClickListener(this);
        } else {
            //  --> hide the text view when only single selection
            mSelectAllTextView.setVisibility(View.GONE);
            mDeselectAllTextView.setVisibility(View.GONE);
            mInvertSelectionTextView.setVisibility(View.GONE);
        }

        // Replays values set before creation, when every view field was still null and the setters
        // only stored them.
        setTitleText(mTitleText);
        setSelectableItems(mSelectableItems, mSelectedIndex);
        setCancelText(mCancelText);
        setConfirmText(mConfirmText);

    }

    public String getTitleText() {
        return mTitleText;
    }

    public SweetSelectionDialog setTitleText(String title) {
        mTitleText = title;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * Numbers become their decimal text, so {5, 10} shows "5" and "10". A null or empty array
     * returns without touching the stored items, whereas the CharSequence overload stores null.
     */
    public SweetSelectionDialog setSelectableItems(int[] selectableItems, int selectedIndex) {
        // --> change the items from int to string
        if (selectableItems != null && selectableItems.length > 0) {
            CharSequence[] items = new CharSequence[selectableItems.length];
            for (int i = 0; i < selectableItems.length; i++) {
                items[i] = Integer.toString(selectableItems[i]);
            }
            return setSelectableItems(items, selectedIndex);
        }
        return this;
    }

    public SweetSelectionDialog setSelectableItems(CharSequence[] selectableItems, int selectedIndex) {
        mSelectableItems = selectableItems;
        mSelectedIndex = selectedIndex;
        // Before onCreate the views are null, so only the fields are stored; with null items
        // nothing is rebuilt and any existing item views stay.
        if (mSelectableItems != null && mScrollViewCheckBoxGroup != null && mScrollViewRadioGroup != null && mRadioGroup != null && mCheckBoxGroup != null) {

            // These resource values are already in pixels, which is why setTextSize below uses
            // COMPLEX_UNIT_PX so the size is not scaled a second time.
            final int IM_PADDING_LEFT = getContext().getResources().getDimensionPixelSize(R.dimen.icon_padding_left);
            float mTextSize = getContext().getResources().getDimension(R.dimen.text_view_content_text_textSize);
            int mTextColor = getContext().getResources().getColor(R.color.headline_text_color);

            if (mSelectionTyp == MULTI_SELECTION_TYPE) {
                //  --> hide the Radio Button scroll view
                mScrollViewCheckBoxGroup.setVisibility(View.VISIBLE);
                mScrollViewRadioGroup.setVisibility(View.GONE);
                mRadioGroup.setVisibility(View.GONE);
                mCheckBoxGroup.setVisibility(View.VISIBLE);
                // Any boxes already in the group are removed before the new ones are added.
                mCheckBoxGroup.removeAllViews();
                for (CharSequence entry : mSelectableItems) {
                    CheckBox mCheckBox = new CheckBox(getContext());
                    mCheckBox.setGravity(Gravity.START | Gravity.FILL_VERTICAL);
                    mCheckBox.setPadding(IM_PADDING_LEFT, 0, 0, 0);
                    mCheckBox.setText(entry);
                    mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                    mCheckBox.setTextColor(mTextColor);
                    // Before addView the child count equals the position of the box being added,
                    // so a selectedIndex of 2 checks the third box; -1 or an index past the end
                    // checks none.
                    if (mCheckBoxGroup.getChildCount() == mSelectedIndex) {
                        mCheckBox.setChecked(true);
                    }
                    mCheckBoxGroup.addView(mCheckBox);
                }
            } else {
                //  --> hide the Checkbox scroll view
                mScrollViewCheckBoxGroup.setVisibility(View.GONE);
                mScrollViewRadioGroup.setVisibility(View.VISIBLE);
                mRadioGroup.setVisibility(View.VISIBLE);
                mCheckBoxGroup.setVisibility(View.GONE);
                // Old buttons are removed so repeated calls replace the list instead of appending
                // to it.
                mRadioGroup.removeAllViews();
                for (CharSequence entry : mSelectableItems) {
                    RadioButton mRadioButton = new RadioButton(getContext());
                    mRadioButton.setGravity(Gravity.START | Gravity.FILL_VERTICAL);
                    mRadioButton.setPadding(IM_PADDING_LEFT, 0, 0, 0);
                    mRadioButton.setText(entry);
                    mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                    mRadioButton.setTextColor(mTextColor);
                    mRadioGroup.addView(mRadioButton);
                }
                // Only the button at mSelectedIndex is checked; a negative or out-of-range index
                // leaves every button unchecked until the user picks one.
                for (int index = 0; index < mRadioGroup.getChildCount(); index++) {
                    if (index == mSelectedIndex) {
                        ((RadioButton) mRadioGroup.getChildAt(index)).setChecked(true);
                        break;
                    }
                }
            }
        }
        return this;
    }

    public SweetSelectionDialog setCancelText(String cancelText) {
        mCancelText = cancelText;
        if (mCancelButton != null && mCancelText != null) {
            mCancelButton.setText(mCancelText);
        }
        return this;
    }

    public SweetSelectionDialog setConfirmText(String confirmText) {
        mConfirmText = confirmText;
        if (mConfirmButton != null && mConfirmText != null) {
            mConfirmButton.setText(mConfirmText);
        }
        return this;
    }

    public SweetSelectionDialog setClickListener(OnYesNoClickListener listener) {
        mYesNoClickListener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        // A previous close left the content GONE and the window alpha at 0, so both are reset here
        // before the modal-in animation, letting the same dialog be shown again.
        mDialogView.setVisibility(View.VISIBLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
            mLayoutParams.alpha = 1;
            getWindow().setAttributes(mLayoutParams);
        }
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public void cancel() {
        // Back presses also end up here, since the dialog is cancelable, so they get the same
        // close animation before the base cancel runs.
        dismissWithAnimation(true);
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The fade is started on the confirm button only so that a view drives its transformation;
        // it changes the window alpha while the content plays modal-out.
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    /**
     * Checks or unchecks every box; it only touches the check box group, so it has an effect only
     * in multi mode.
     */
    private void setSelection(boolean checked) {
        for (int i = 0; i < mCheckBoxGroup.getChildCount(); i++) {
            ((CheckBox) mCheckBoxGroup.getChildAt(i)).setChecked(checked);
        }
    }

    /**
     * Flips each box on its own, so with boxes 0 and 2 of three checked only box 1 ends up
     * checked.
     */
    private void setInverteSelection() {
        for (int i = 0; i < mCheckBoxGroup.getChildCount(); i++) {
            CheckBox mCheckbox = (CheckBox) mCheckBoxGroup.getChildAt(i);
            if (mCheckbox.isChecked()) {
                mCheckbox.setChecked(false);
            } else {
                mCheckbox.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the close animation starts, so it can still read
        // getSelectedIndexes while the item views hold the user's choice; either button closes the
        // dialog whether or not a listener is set.
        if (v.getId() == mCancelButton.getId()) {
            if (mYesNoClickListener != null) {
                mYesNoClickListener.onClick(SweetSelectionDialog.this, OnYesNoClickListener.BUTTON_NEGATIVE);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
        if (v.getId() == mConfirmButton.getId()) {
            if (mYesNoClickListener != null) {
                mYesNoClickListener.onClick(SweetSelectionDialog.this, OnYesNoClickListener.BUTTON_POSITIVE);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }

        // These ids only arrive in multi mode, because only then are these views given this click
        // listener.
        if (v.getId() == mSelectAllTextView.getId()) {
            setSelection(true);
        }
        if (v.getId() == mDeselectAllTextView.getId()) {
            setSelection(false);
        }
        if (v.getId() == mInvertSelectionTextView.getId()) {
            setInverteSelection();
        }
    }

    @Nullable
    public int[] getSelectedIndexes() {
        // Reads the first child of the visible scroll view, which the layout must make the group
        // itself, and returns the first checked position as a one-element array; with nothing
        // checked control falls through to the final null.
        if (mSelectionTyp == SINGEL_SELECTION_TYPE) {
            // --> get the radio group
            RadioGroup mRadioBtnGroup = (RadioGroup) mScrollViewRadioGroup.getChildAt(0);
            int mCount = mRadioBtnGroup.getChildCount();
            //  --> checking radio button and return that  checked state
            for (int i = 0; i < mCount; i++) {
                if (((RadioButton) mRadioBtnGroup.getChildAt(i)).isChecked()) {
                    return new int[]{i};
                }
            }

        } else if (mSelectionTyp == MULTI_SELECTION_TYPE) {
            // Collects checked positions in order, so boxes 0 and 2 checked gives {0, 2}.
            ArrayList<Integer> mArrSelect = new ArrayList<>();
            int[] mRetArr = null;
            // --> get the checkbox group
            LinearLayout mCheckBoxLinearLayout = (LinearLayout) mScrollViewCheckBoxGroup.getChildAt(0);
            int mCount = mCheckBoxLinearLayout.getChildCount();
            //  --> collect the indexes of the checked check boxes
            for (int i = 0; i < mCount; i++) {
                if (((CheckBox) mCheckBoxLinearLayout.getChildAt(i)).isChecked()) {
                    mArrSelect.add(i);
                }
            }
            // With no box checked the result stays null rather than an empty array, so callers
            // must handle null in both modes.
            if (mArrSelect.size() > 0) {
                mRetArr = new int[mArrSelect.size()];
                for (int i = 0; i < mRetArr.length; i++) {
                    mRetArr[i] = mArrSelect.get(i).intValue();
                }
            }
            return mRetArr;
        }
        // Reached when a single-selection dialog has nothing checked or the type is neither
        // constant.
        return null;
    }

    /**
     * Receives the dialog and BUTTON_POSITIVE for confirm or BUTTON_NEGATIVE for cancel; the
     * values are taken from the framework's Dialog constants.
     */
    public interface OnYesNoClickListener {
        int BUTTON_NEGATIVE = Dialog.BUTTON_NEGATIVE;
        int BUTTON_POSITIVE = Dialog.BUTTON_POSITIVE;


        void onClick(SweetSelectionDialog sweetYesNoDialog, int which);
    }
}
