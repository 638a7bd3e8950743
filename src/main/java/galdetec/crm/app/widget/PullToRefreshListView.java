/*
 * Extends ListView with a header row that is hidden by a negative top padding equal to its own
 * measured height, and revealed as the user drags down while the first row is showing.
 * onTouchEvent drives a four-state machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH,
 * REFRESHING). changeHeaderView turns each state into the arrow, spinner, tip text and padding.
 * Entering REFRESHING calls the listener and then notifies the adapter. The caller ends the
 * refresh with onRefreshComplete, which returns to DONE and hides the header again.
 */
package galdetec.crm.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import galdetec.crm.wetobao.R;

/**
 * 下拉刷新列表：列表头部(箭头、进度条、提示、最近更新时间)平时隐藏，在列表顶端下拉超过头部高度后松开即刷新
 */
public class PullToRefreshListView extends ListView {

	// 头部状态
	private final static int DONE = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 2;
	private final static int REFRESHING = 3;
	// 手指移动距离与头部下移距离之比
	private final static int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in the constructor. It serves both as the hiding padding and as the pull
	 * distance needed to arm a refresh.
	 */
	private int headHeight;
	private int state = DONE;
	// 是否已记下下拉起点
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// 头部不可点击，位置 0 留给它
		addHeaderView(headView, null, false);
		// The state is still DONE here, so this call hides the header with padding -headHeight
		// before the first layout.
		changeHeaderView();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 从下方滑到顶端时从这里开始算
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// Dividing by RATIO makes the header move half as far as the finger. Example with
				// headHeight 60: a 100 px drag gives offset 50, which stays PULL_TO_REFRESH with
				// top padding -10. A 130 px drag gives offset 65, which becomes RELEASE_TO_REFRESH
				// with top padding 5.
				int offset = (y - startY) / RATIO;
				if (offset > 0) {
					setSelection(0);
					state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeaderView();
					headView.setPadding(0, offset - headHeight, 0, 0);
				} else if (state != DONE) {
					state = DONE;
					changeHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting the finger in PULL_TO_REFRESH cancels the pull. Lifting it in REFRESHING
			// changes nothing, so a running refresh stays shown until onRefreshComplete.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			isRecored = false;
			break;
		}
		// The event still reaches ListView, so normal scrolling and item clicks keep working
		// alongside the pull.
		return super.onTouchEvent(event);
	}

	/** 按状态更新头部 */
	private void changeHeaderView() {
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		if (state == RELEASE_TO_REFRESH) {
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
		} else if (state == REFRESHING) {
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			// Zero padding shows the whole header while loading. PULL_TO_REFRESH keeps the padding
			// that onTouchEvent set.
			headView.setPadding(0, 0, 0, 0);
		} else {
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			if (state == DONE)
				headView.setPadding(0, -headHeight, 0, 0);
		}
	}

	/** 点击刷新：回到顶端，显示刷新中并刷新 */
	public void clickRefresh() {
		setSelection(0);
		state = REFRESHING;
		changeHeaderView();
		onRefresh();
	}

	public void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
		// 监听器可能已清空数据
		notifyDataChanged();
	}

	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedTextView.setText(lastUpdated);
		onRefreshComplete();
	}

	/** 刷新完成：收起头部，列表按当前数据重绘(调用方只改了数据集合) */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
		notifyDataChanged();
	}

	private void notifyDataChanged() {
		ListAdapter adapter = getAdapter();
		// addHeaderView makes ListView wrap the adapter, so the notification must go to the
		// wrapped adapter. An adapter that is not a BaseAdapter is not notified.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	/** 下拉只看 getFirstVisiblePosition，转发来的滚动事件无需处理 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
