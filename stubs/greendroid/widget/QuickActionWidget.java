package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the GreenDroid library's QuickActionWidget (GreenDroid is not on Maven Central):
 * a popup holding quick actions that tells its listener which position was clicked.
 */
public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	protected final Context mContext;
	protected final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private final LinearLayout mRoot;
	// 头部：指向锚点的箭头
	private final ImageView mHead;
	private boolean mShowHead;
	private OnQuickActionClickListener mListener;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mHead = new ImageView(context);
		mHead.setImageResource(android.R.drawable.arrow_up_float);
		mHead.setVisibility(View.GONE);
		mRoot.addView(mHead);
		setContentView(mRoot);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 放入显示动作的视图 */
	protected void setActionsView(View view) {
		mRoot.addView(view);
	}

	protected abstract void onQuickActionsChanged();

	public void addQuickAction(QuickAction action) {
		mQuickActions.add(action);
		onQuickActionsChanged();
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	/** 显示头部(指向锚点的箭头) */
	public void showHead() {
		mShowHead = true;
	}

	public void show(View anchor) {
		show(anchor, false);
	}

	/**
	 * atBottom 为 true 时贴屏幕底部显示；否则显示在锚点下方，下方放不下时显示在锚点上方
	 */
	public void show(View anchor, boolean atBottom) {
		if (atBottom) {
			mHead.setVisibility(View.GONE);
			showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			return;
		}
		DisplayMetrics dm = anchor.getResources().getDisplayMetrics();
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		mHead.setPadding(Math.max(0, loc[0] + anchor.getWidth() / 2 - mHead.getDrawable().getIntrinsicWidth() / 2), 0, 0, 0);
		mHead.setVisibility(mShowHead ? View.VISIBLE : View.GONE);
		int y = loc[1] + anchor.getHeight();
		if (y + measureHeight(dm) > dm.heightPixels) {
			mHead.setVisibility(View.GONE);
			y = Math.max(0, loc[1] - measureHeight(dm));
		}
		showAtLocation(anchor, Gravity.NO_GRAVITY, 0, y);
	}

	private int measureHeight(DisplayMetrics dm) {
		mRoot.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.AT_MOST));
		return mRoot.getMeasuredHeight();
	}

	/** 点击了第 position 个动作：关闭弹窗并通知监听器 */
	protected void onQuickActionClicked(int position) {
		// This stub always dismisses the popup on a click, with no way to keep it open;
		// GreenDroid's widget dismisses only while its dismiss-on-click setting, which is on by
		// default, is set.
		dismiss();
		if (mListener != null) {
			mListener.onQuickActionClicked(this, position);
		}
	}
}
