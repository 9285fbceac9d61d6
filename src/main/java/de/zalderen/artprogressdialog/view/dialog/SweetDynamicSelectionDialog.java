/*
 * Shows a list dialog whose rows are picked singly or several at once, with cancel and confirm
 * buttons and, in multi mode only, select-all, deselect-all and invert buttons. Rows arrive
 * through setAddItem: the text is queued in an ItemLoadingHandler under a lock, and a message to
 * that handler moves every queued row into the SelectionListAdapter on the handler's thread.
 * Opening plays an in animation. Cancel and dismiss instead start a window fade and an out
 * animation, and the real Dialog cancel or dismiss runs only when the out animation ends, chosen
 * by mCloseFromCancel. Text setters store their value so that onCreate can apply any set before
 * the views exist.
 */
package de.zalderen.artprogressdialog.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.zalderen.artprogressdialog.R;
import de.zalderen.artprogressdialog.model.OptAnimationLoader;
import de.zalderen.artprogressdialog.model.SelectionListAdapter;

import java.util.ArrayList;

/**
 * The dialog serves as the click listener for all five buttons and as the list's scroll listener,
 * forwarding scroll events to an optional OnScrollListener.
 */
public class SweetDynamicSelectionDialog extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener {
	public static final int SINGEL_SELECTION_TYPE = 0;
	public static final int MULTI_SELECTION_TYPE = 1;

	/**
	 * List Item 用于显示Item标题及选中状态
	 */
	private ListView itemsListView;

	private TextView
			mSelectAllTextView,	// 全选按钮
			mDeselectAllTextView, // 取消全选按钮
			mInvertSelectionTextView, // 反选按钮
			mTitleTextView;

	private SelectionListAdapter mSelectionListAdapter;

	private Button
			mCancelButton,	// 取消按钮
			mConfirmButton;	// 确定按钮

	private String
			mTitleText,
			mConfirmText,
			mCancelText;

	/**
	 * setSelectionType builds the adapter with true for SINGEL_SELECTION_TYPE and with false for
	 * any other value, while onCreate shows the three bulk buttons only for MULTI_SELECTION_TYPE.
	 */
	private int mSelectionTyp;

	private OnYesNoClickListener mYesNoClickListener;
	private OnScrollListener mOnScrollListener;

	/**
	 * mModalInAnim / mModalOutAnim and mOverlayOutAnim 动画效果对象
	 */
	private AnimationSet
			mModalInAnim,	// Dialog窗口弹出动画
			mModalOutAnim;	// Dialog窗口退出动画
	private Animation mOverlayOutAnim;

	/**
	 * mDialogView 主体视图
	 */
	private View mDialogView;

	/**
	 * Created by the first setSelectionType call that finds the list view and kept afterwards;
	 * later calls only swap its adapter, so rows still queued survive a type change.
	 */
	private ItemLoadingHandler mItemLoadingHandler;

	private boolean mCloseFromCancel; // 是否 通过 cancel() 关闭

	public SweetDynamicSelectionDialog(Context context) {
		this(context, SINGEL_SELECTION_TYPE);
	}

	public SweetDynamicSelectionDialog(Context context, int selectionTyp) {
		super(context, R.style.alert_dialog);
		// The back key therefore closes the dialog through the overridden cancel and its
		// animation, while touches outside the dialog do nothing.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		this.mSelectionTyp = selectionTyp;
		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
		mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Calling super here avoids the overridden cancel, which would start the out
				// animation again instead of closing. Posting makes the close run after this
				// animation callback has returned.
				mDialogView.setVisibility(View.GONE);
				mDialogView.post(new Runnable() {
					@Override
					public void run() {
						if (mCloseFromCancel) {
							SweetDynamicSelectionDialog.super.cancel();
						} else {
							SweetDynamicSelectionDialog.super.dismiss();
						}
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// Fades the whole window rather than a view: each frame sets the window alpha to 1 -
		// interpolatedTime, so at a quarter of the way through alpha is 0.75, and it reaches 0 at
		// the end of the 120 ms set below.
		mOverlayOutAnim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (getWindow() != null) {
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1 - interpolatedTime;
					getWindow().setAttributes(params);
				}
			}
		};
		mOverlayOutAnim.setDuration(120);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_selection_dialog);
		if (getWindow() != null) {
			// The animations run on the window's content frame, which is the parent of the
			// inflated layout.
			mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
		}

		itemsListView = (ListView) findViewById(R.id.lv_dialog_selection_list);
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mConfirmButton.setOnClickListener(this);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(this);

		mSelectAllTextView = (TextView) findViewById(R.id.tv_selcet_all);
		mDeselectAllTextView = (TextView) findViewById(R.id.tv_deselect_all);
		mInvertSelectionTextView = (TextView) findViewById(R.id.tv_invert_selection);
		// In single mode the bulk buttons are hidden and never get a listener, so their branches
		// in onClick cannot fire.
		if (mSelectionTyp == MULTI_SELECTION_TYPE) {
			mSelectAllTextView.setOnClickListener(this);
			mDeselectAllTextView.setOnClickListener(this);
			mInvertSelectionTextView.setOnClickListener(this);
		} else {
			mSelectAllTextView.setVisibility(View.GONE);
			mDeselectAllTextView.setVisibility(View.GONE);
			mInvertSelectionTextView.setVisibility(View.GONE);
		}


		// Re-applies texts stored by setters called before onCreate, when the views were still
		// null; the following setSelectionType call creates the adapter and the handler for the
		// stored type.
		setTitleText(mTitleText);
		setCancelButtonText(mCancelText);
		setConfirmButtonText(mConfirmText);

		// 设置选择列表类型
		setSelectionType(mSelectionTyp);
	}

	/**
	 * Like the other text setters, it stores the value even while the view is missing; a null text
	 * is stored but never applied.
	 */
	public SweetDynamicSelectionDialog setTitleText(String text) {
		mTitleText = text;
		if (mTitleTextView != null && mTitleText != null) {
			mTitleTextView.setText(mTitleText);
		}
		return this;
	}

	/**
	 * The row is queued under the handler's lock, then a message is sent to the handler. The empty
	 * Bundle only marks the message, since flushQueuedItems ignores an obj of any other type. The
	 * handler exists only after onCreate has run setSelectionType, so rows can be added only once
	 * the dialog has been created. A null row is dropped by addItem, but a message is still sent.
	 */
	public void setAddItem(String itemStr) {
		mItemLoadingHandler.addItem(itemStr);
		Bundle bundleMsg = new Bundle();
		Message msg = mItemLoadingHandler.obtainMessage(ItemLoadingHandler.ADD_ITEM, bundleMsg);
		mItemLoadingHandler.sendMessage(msg);
	}

	public SweetDynamicSelectionDialog setCancelButtonText(String text) {
		mCancelText = text;
		if (mCancelButton != null && mCancelText != null) {
			mCancelButton.setText(mCancelText);
		}
		return this;
	}

	public SweetDynamicSelectionDialog setConfirmButtonText(String text) {
		mConfirmText = text;
		if (mConfirmButton != null && mConfirmText != null) {
			mConfirmButton.setText(mConfirmText);
		}
		return this;
	}

	public SweetDynamicSelectionDialog setClickListener(OnYesNoClickListener yesNoClickListener) {
		mYesNoClickListener = yesNoClickListener;
		return this;
	}

	public SweetDynamicSelectionDialog setScrollListener(OnScrollListener scrollListener) {
		mOnScrollListener = scrollListener;
		return this;
	}

	/**
	 *  设置选择类型，即选择的Item类型为单选或多选
	 * @param selectionTyp 设为 SINGEL_SELECTION_TYPE 或 MULTI_SELECTION_TYPE
	 *
	 */
	public SweetDynamicSelectionDialog setSelectionType(int selectionTyp) {
		mSelectionTyp = selectionTyp;
		// Before onCreate only the type is stored; onCreate calls this again with the stored
		// value.
		if (null != itemsListView) {
			if (mSelectionListAdapter != null) {
				// The old adapter is cleared and replaced, so switching type starts from an empty
				// list, while rows queued but not yet flushed go to the new adapter.
				mSelectionListAdapter.Clear();
			}
			// 设置Adapter
			if (mSelectionTyp == SINGEL_SELECTION_TYPE) {
				mSelectionListAdapter = new SelectionListAdapter(getContext(), true);
			} else {
				mSelectionListAdapter = new SelectionListAdapter(getContext(), false);
			}

			// 初始化或修改数据加载handler的适配器
			if (mItemLoadingHandler == null) {
				mItemLoadingHandler = new ItemLoadingHandler(mSelectionListAdapter);
			} else {
				mItemLoadingHandler.setSelectionListAdapter(mSelectionListAdapter);
			}
			itemsListView.setAdapter(mSelectionListAdapter);
			itemsListView.setOnScrollListener(this);
		}
		return this;
	}

	@Override
	protected void onStart() {
		// A previous dismiss left the content GONE and the window alpha at 0, so both are restored
		// before the in animation; this lets a dismissed dialog be shown again.
		mDialogView.setVisibility(View.VISIBLE);
		if (getWindow() != null) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1;
			getWindow().setAttributes(params);
		}
		mDialogView.startAnimation(mModalInAnim);
	}

	@Override
	public void cancel() {
		// Routes every cancel, including the back key, through the animated close; the flag makes
		// the end of the animation call Dialog.cancel rather than dismiss.
		dismissWithAnimation(true);
	}

	public void dismissWithAnimation() {
		dismissWithAnimation(false);
	}

	private void dismissWithAnimation(boolean fromCancel) {
		this.mCloseFromCancel = fromCancel;
		// mOverlayOutAnim changes only the window's alpha, so the confirm button merely serves as
		// the view that runs it. Both animations start together.
		mConfirmButton.startAnimation(mOverlayOutAnim);
		mDialogView.startAnimation(mModalOutAnim);
	}

	/**
	 * Created with no Looper, it is bound to the looper of the thread that runs setSelectionType,
	 * and handleMessage runs there. Being a static nested class, it holds no reference to the
	 * dialog.
	 */
	private static class ItemLoadingHandler extends Handler {
		static final int ADD_ITEM = 0; // 添加数据

		SelectionListAdapter selectionListAdapter;
		private ArrayList<String> itemStringArrayList;
		private final Object mutex = new Object();

		ItemLoadingHandler(@NonNull SelectionListAdapter selectionListAdapter) {
			this.selectionListAdapter = selectionListAdapter;
			itemStringArrayList = new ArrayList<>();
		}

		public void setSelectionListAdapter(@NonNull SelectionListAdapter selectionListAdapter) {
			this.selectionListAdapter = selectionListAdapter;
		}

		public void addItem(String item) {
			if (item != null) {
				synchronized (mutex) {
					itemStringArrayList.add(item);
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ADD_ITEM: {
					Object obj = msg.obj;
					flushQueuedItems(obj);
					break;
				}
				default:
					super.handleMessage(msg);
			}
		}

		/**
		 * Copies every queued row into the adapter and empties the queue while holding mutex, so
		 * an addItem on another thread waits until the copy ends. One message may flush rows from
		 * several addItem calls, and a message that finds the queue empty does nothing. For
		 * example, three quick addItem calls send three messages; if all three rows are queued
		 * before the first message is handled, that message adds all three and the other two do
		 * nothing.
		 */
		private synchronized void flushQueuedItems(Object obj) {
			if ((obj instanceof Bundle) && selectionListAdapter != null) {
				if (itemStringArrayList.size() > 0) {
					synchronized (mutex) {
						for (int i = 0; i < itemStringArrayList.size(); ++i) {
							selectionListAdapter.addItem(itemStringArrayList.get(i));
						}
						if (itemStringArrayList.size() > 0) {
							itemStringArrayList.clear();
						}
					}
				}
			}
		}
	}

	/**
	 * The listener, if set, is told which button was pressed before the close animation starts, so
	 * its callback runs while the dialog is still showing. The id checks are independent ifs, not
	 * an else chain.
	 */
	@Override
	public void onClick(View view) {
		// 取消按钮
		if (view.getId() == mCancelButton.getId()) {
			if (mYesNoClickListener != null) {
				mYesNoClickListener.onClick(this, OnYesNoClickListener.BUTTON_NEGATIVE);
				dismissWithAnimation();
			} else {
				dismissWithAnimation();
			}
		}
		// 确定按钮
		if (view.getId() == mConfirmButton.getId()) {
			if (mYesNoClickListener != null) {
				mYesNoClickListener.onClick(this, OnYesNoClickListener.BUTTON_POSITIVE);
				dismissWithAnimation();
			} else {
				dismissWithAnimation();
			}
		}
		// 全选
		if(view.getId() == mSelectAllTextView.getId()) {
			if (mSelectionListAdapter != null) {
				mSelectionListAdapter.selectAllItem();
			}
		}
		// 取消全选
		if(view.getId() == mDeselectAllTextView.getId()) {
			if (mSelectionListAdapter != null) {
				mSelectionListAdapter.unSelectAllItem();
			}
		}
		// 反选
		if(view.getId() == mInvertSelectionTextView.getId()) {
			if (mSelectionListAdapter != null) {
				mSelectionListAdapter.invertSelection();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Returns whatever the adapter reports as selected, or null before onCreate has created an
	 * adapter.
	 */
	@Nullable
	public int[] getSelectedIndexes() {
		if (mSelectionListAdapter != null) {
			return mSelectionListAdapter.getSelectedItems();
		}
		return null;
	}

	/**
	 * 窗口按钮事件接口（如：“取消”按钮、“确定”按钮）。
	 */
	public interface OnYesNoClickListener {
		/**
		 * These are the same values as Android's DialogInterface.BUTTON_POSITIVE and
		 * BUTTON_NEGATIVE.
		 */
		int BUTTON_POSITIVE = -1;
		int BUTTON_NEGATIVE = -2;
		void onClick(SweetDynamicSelectionDialog sweetAlertDialog, int which);
	}

	/**
	 * Receives the list's scroll events without the AbsListView argument; scrollState is passed on
	 * unchanged from AbsListView.
	 */
	public interface OnScrollListener {
		void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);

		// 滚动状态改变时调用
		void onScrollStateChanged(int scrollState);
	}
}
