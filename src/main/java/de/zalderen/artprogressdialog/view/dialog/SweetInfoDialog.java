/*
 * Shows a modal dialog with a title, up to six label/value text pairs and one confirm button,
 * animating in when started and out when closed. Each setter stores its value in a field and
 * pushes it to the view only if the view already exists. onCreate inflates the layout, looks up
 * the views, then replays every stored value through the same setters, so they work both before
 * and after the dialog is shown. A null text hides its view. Closing runs a window fade and the
 * modal-out animation together, and only when modal-out ends is the real Dialog cancel or dismiss
 * posted, with mCloseFromCancel choosing which.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;

public class SweetInfoDialog extends Dialog implements View.OnClickListener {

    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    private Button mConfirmButton;
    private OnClickListener mOnClickListener;
    /**
     * Written by dismissWithAnimation(boolean) and read once the out animation ends, to pick
     * between the base class cancel() and dismiss().
     */
    private boolean mCloseFromCancel;

    /**
     * Written into a view when it is hidden for a null text, so the hidden view does not keep an
     * older string.
     */
    private static final String EMPTY_TEXT = "";

    /**
     * Starts as the resource default from the constructor and is reapplied in onCreate, so a color
     * set before show is not lost.
     */
    private int mColorOneValueText;

    /**
     * Latest text passed to each setter, kept whether or not the views exist yet; onCreate reads
     * them back. For the title and the pairs, null means the view is hidden; for the button text,
     * null keeps the layout's text.
     */
    private String mOneValueText,
            mOneLableText,
            mTwoValueText,
            mTwoLableText,
            mThreeValueText,
            mThreeLableText,
            mFourValueText,
            mFourLableText,
            mFiveValueText,
            mFiveLableText,
            mSixValueText,
            mSixLableText,
            mTitleText,
            mConfirmButtonText;

    /**
     * Null until onCreate; the setters check for null, so calls made before show only update the
     * fields. mFoureLableTextView pairs with mFourLableText.
     */
    private TextView mOneValueTextView,
            mOneLableTextView,
            mTwoValueTextView,
            mTwoLableTextView,
            mThreeValueTextView,
            mThreeLableTextView,
            mFourValueTextView,
            mFoureLableTextView,
            mFiveValueTextView,
            mFiveLableTextView,
            mSixValueTextView,
            mSixLableTextView,
            mTitleTextView;

    public SweetInfoDialog(Context context) {
        super(context, R.style.alert_dialog);

        // Cancelable means the back key reaches the overridden cancel(), which animates before
        // closing; touches outside the dialog do not close it.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // The casts require both animation resources to load as AnimationSet instances, or
        // construction throws ClassCastException.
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
                // Hides the content so the view does not reappear between the last animation frame
                // and the window closing.
                mDialogView.setVisibility(View.GONE);
                // Posting runs the real close on a later message of the view's thread, not inside
                // the animation callback.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            // Calls the base class directly, because this class's cancel() would
                            // start the out animation again instead of closing.
                            SweetInfoDialog.super.cancel();
                        } else {
                            SweetInfoDialog.super.dismiss();
                        }
                    }
                });
            }
        });

        // Fades the whole window rather than transforming any view: alpha is 1 minus progress, so
        // 60 ms into the 120 ms run the alpha is 0.5 and at the end it is 0. It only needs some
        // view to drive it, which is the confirm button.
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

        // getContext() is usable here because the super constructor has already run.
        mColorOneValueText = getDefaultTextColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_dialog);

        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mTitleTextView =  (TextView) findViewById(R.id.title_text);
        mOneLableTextView = (TextView) findViewById(R.id.tv_dialog_info_one_lable);
        mOneValueTextView = (TextView) findViewById(R.id.tv_dialog_info_one);
        mTwoLableTextView = (TextView) findViewById(R.id.tv_dialog_info_two_lable);
        mTwoValueTextView = (TextView) findViewById(R.id.tv_dialog_info_two);
        mThreeLableTextView = (TextView) findViewById(R.id.tv_dialog_info_three_lable);
        mThreeValueTextView = (TextView) findViewById(R.id.tv_dialog_info_three);
        mFoureLableTextView = (TextView) findViewById(R.id.tv_dialog_info_four_lable);
        mFourValueTextView = (TextView) findViewById(R.id.tv_dialog_info_four);
        mFiveLableTextView = (TextView) findViewById(R.id.tv_dialog_info_five_lable);
        mFiveValueTextView = (TextView) findViewById(R.id.tv_dialog_info_five);
        mSixLableTextView = (TextView) findViewById(R.id.tv_dialog_info_six_lable);
        mSixValueTextView = (TextView) findViewById(R.id.tv_dialog_info_six);

        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        // The confirm button is dereferenced without a null check, so the layout has to contain
        // confirm_button.
        mConfirmButton.setOnClickListener(this);

        // Replays the stored values: pairs never set are still null and end up hidden. For
        // example, with only pair one set, everything else in the body collapses.
        setTitleText(mTitleText);
        setOneLableTextView(mOneLableText);
        setOneValueTextView(mOneValueText);
        setTwoLableTextView(mTwoLableText);
        setTwoValueTextView(mTwoValueText);
        setThreeLableTextView(mThreeLableText);
        setThreeValueTextView(mThreeValueText);
        setFoureLableTextView(mFourLableText);
        setFourValueTextView(mFourValueText);
        setFiveLableTextView(mFiveLableText);
        setFiveValueTextView(mFiveValueText);
        setSixLableTextView(mSixLableText);
        setSixValueTextView(mSixValueText);
        setConfirmButtonText(mConfirmButtonText);
        setOneValueTextViewColor(mColorOneValueText);
    }

    /**
     * Null text sets GONE, which frees the space, and clears the text; any non-null text,
     * including "", makes the view visible. A null view leaves only the field updated. Returns
     * this so setter calls can be chained.
     */
    private SweetInfoDialog setTextToGui(TextView textView, String text){
        if (textView != null) {
            if (text != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else {
                textView.setVisibility(View.GONE);
                textView.setText(EMPTY_TEXT);
            }
        }
        return this;
    }

    private SweetInfoDialog setColorAtTextView(TextView textView, int color){
        if (textView != null) {
            textView.setTextColor(color);
        }
        return this;
    }

    /**
     * Stored first, so a color given before show is applied by onCreate.
     */
    public SweetInfoDialog setOneValueTextViewColor(int color){
        mColorOneValueText = color;
        return setColorAtTextView(mOneValueTextView, mColorOneValueText);
    }

    public SweetInfoDialog setOneValueTextView(String text){
        mOneValueText = text;
        return setTextToGui(mOneValueTextView, mOneValueText);
    }

    public SweetInfoDialog setOneLableTextView(String text){
        mOneLableText = text;
        return setTextToGui(mOneLableTextView, mOneLableText);
    }

    public SweetInfoDialog setTwoValueTextView(String text){
        mTwoValueText = text;
        return setTextToGui(mTwoValueTextView, mTwoValueText);
    }

    public SweetInfoDialog setTwoLableTextView(String text){
        mTwoLableText = text;
        return setTextToGui(mTwoLableTextView, mTwoLableText);
    }

    public SweetInfoDialog setThreeValueTextView(String text){
        mThreeValueText = text;
        return setTextToGui(mThreeValueTextView, mThreeValueText);
    }

    public SweetInfoDialog setThreeLableTextView(String text){
        mThreeLableText = text;
        return setTextToGui(mThreeLableTextView, mThreeLableText);
    }

    public SweetInfoDialog setFourValueTextView(String text){
        mFourValueText = text;
        return setTextToGui(mFourValueTextView, mFourValueText);
    }

    public SweetInfoDialog setFoureLableTextView(String text){
        mFourLableText = text;
        return setTextToGui(mFoureLableTextView, mFourLableText);
    }

    public SweetInfoDialog setFiveValueTextView(String text){
        mFiveValueText = text;
        return setTextToGui(mFiveValueTextView, mFiveValueText);
    }

    public SweetInfoDialog setFiveLableTextView(String text){
        mFiveLableText = text;
        return setTextToGui(mFiveLableTextView, mFiveLableText);
    }

    public SweetInfoDialog setSixValueTextView(String text){
        mSixValueText = text;
        return setTextToGui(mSixValueTextView, mSixValueText);
    }

    public SweetInfoDialog setSixLableTextView(String text){
        mSixLableText = text;
        return setTextToGui(mSixLableTextView, mSixLableText);
    }

    /**
     * Applies the same null-hides rule as setTextToGui, written inline.
     */
    public SweetInfoDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(mTitleText);
        }else{
            if (mTitleTextView != null && mTitleText == null) {
                mTitleTextView.setVisibility(View.GONE);
                mTitleTextView.setText(EMPTY_TEXT);
            }
        }
        return this;
    }

    /**
     * Null text leaves whatever the button shows, so the layout's label stays as the default.
     */
    public SweetInfoDialog setConfirmButtonText(String text) {
        mConfirmButtonText = text;
        if (mConfirmButton != null && mConfirmButtonText != null) {
            mConfirmButton.setText(mConfirmButtonText);
        }
        return this;
    }

    /**
     * The listener runs before the close animation starts, and the dialog closes whether or not a
     * listener is set.
     */
    public SweetInfoDialog setClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        // mDialogView is set in onCreate, which runs before onStart.
        // A previous animated close may have hidden the content and faded the window.
        mDialogView.setVisibility(View.VISIBLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.alpha = 1;
            getWindow().setAttributes(wlp);
        }
        // Runs on every start, so each showing animates in.
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * The real Dialog.cancel() will be invoked async-ly after the animation finishes.
     */
    @Override
    public void cancel() {
        // Both the back key and outside callers land here; the base cancel() runs only after the
        // out animation.
        dismissWithAnimation(true);
    }

    /**
     * The real Dialog.dismiss() will be invoked async-ly after the animation finishes.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * Both animations start at once; the close timing follows modal_out only, and the 120 ms fade
     * just sets the window alpha.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this class as its listener.
        if (v.getId() == R.id.confirm_button) {
            if (mOnClickListener != null) {
                // The listener sees the dialog still showing, because the close animation starts
                // afterwards.
                mOnClickListener.onClick(SweetInfoDialog.this);
                dismissWithAnimation();
            } else {
                dismissWithAnimation();
            }
        }
    }

    /**
     * Reads the color resource each time it is called.
     */
    public int getDefaultTextColor(){
        return ContextCompat.getColor(getContext(), R.color.context_text_color);
    }

    /**
     * Callback for the confirm button; it receives the dialog itself.
     */
    public interface OnClickListener {
        void onClick(SweetInfoDialog sweetAlertDialog);
    }
}
