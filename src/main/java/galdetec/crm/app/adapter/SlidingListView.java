/*
 * Tracks one gesture in shared fields across onInterceptTouchEvent and onTouchEvent. On down it
 * records the start point and the row under the finger, a mostly horizontal move past the touch
 * slop turns into a slide that scrolls that row, and up or cancel settles it open or shut. While a
 * row slides, the list's own handling of the touch is cancelled, and only one row is kept as open.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行可左右滑动的列表：行(LinearSlidingLayout)向左滑过一半松开即保持打开，露出删除按钮；按到别的行时收起已打开的行
 */
public class SlidingListView extends ListView {

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDownScrollX;
	private boolean mSliding;
	private LinearSlidingLayout mTouchRow; // 按下的行
	private LinearSlidingLayout mOpenRow; // 已打开的行

	public SlidingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once this returns true, the rest of the gesture arrives at onTouchEvent, which runs the
		// same handler, so the state fields carry over between the two entry points.
		return handleSlide(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSlide(ev) || super.onTouchEvent(ev);
	}

	/** 处理行的滑动，返回是否正在滑动行 */
	private boolean handleSlide(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			// pointToPosition gives an adapter position, so the first visible position is
			// subtracted to get a child index; an invalid position yields no child, and any view
			// that is not a LinearSlidingLayout counts as no row.
			View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			mTouchRow = child instanceof LinearSlidingLayout ? (LinearSlidingLayout) child : null;
			if (mTouchRow != null) {
				mDownScrollX = mTouchRow.getScrollX();
			}
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.smoothScrollTo(0);
				mOpenRow = null;
			}
			// Returns false so the down still reaches the list and its rows for normal clicks and
			// scrolling.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mTouchRow == null) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			// Example: with slop 16, dx -30 and dy 10 starts a slide, while dx -30 and dy 40 does
			// not and leaves vertical scrolling to the list.
			if (!mSliding && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSliding = true;
				// 取消列表自身对这次触摸的处理(按下状态、点击)
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSliding) {
				int x = mDownScrollX - (int) dx;
				// Moving left makes dx negative and the offset larger; it is clamped to 0..slide
				// width, e.g. start 0, dx -250 and width 180 give 180.
				mTouchRow.scrollTo(Math.max(0, Math.min(x, mTouchRow.getSlideWidth())), 0);
			}
			return mSliding;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSliding) {
				return false;
			}
			mSliding = false;
			// Example: with width 180, an offset of 100 is past 90, so the row animates to 180 and
			// stays open; an offset of 80 closes it.
			boolean open = mTouchRow.getScrollX() > mTouchRow.getSlideWidth() / 2;
			mTouchRow.smoothScrollTo(open ? mTouchRow.getSlideWidth() : 0);
			mOpenRow = open ? mTouchRow : null;
			return true;
		}
		return false;
	}
}
