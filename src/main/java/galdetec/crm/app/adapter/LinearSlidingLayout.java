/*
 * Places its last child just past the row's right edge and reveals it by scrolling the row's
 * content left, driven from outside through smoothScrollTo and scrollWithoutDelay. A Scroller
 * animates the offset, and computeScroll, called while drawing, applies each step and asks for the
 * next frame until the animation ends. The row needs at least one child.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可左右滑动的列表行：最后一个子视图(删除按钮)排在行宽之外，行向左滑开时露出它
 */
public class LinearSlidingLayout extends LinearLayout {

	private Scroller mScroller;

	public LinearSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The super call measures every child first, so the row height is known before the last
		// child is measured again.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 最后一个子视图按自身宽度、行高度量
		getChildAt(getChildCount() - 1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View last = getChildAt(getChildCount() - 1);
		// Local coordinates start at 0, so r - l is the row width; e.g. a 720 px row with a 180 px
		// button places it at 720..900, fully shown at scrollX 180.
		last.layout(r - l, 0, r - l + last.getMeasuredWidth(), b - t);
	}

	/** 可滑开的宽度 */
	int getSlideWidth() {
		return getChildAt(getChildCount() - 1).getMeasuredWidth();
	}

	/** 平滑滚到 x(0 为收起) */
	void smoothScrollTo(int x) {
		// Scrolls by the difference from the current offset over 200 ms; invalidate starts the
		// draw that calls computeScroll.
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		invalidate();
	}

	/** 立即收起 */
	public void scrollWithoutDelay() {
		// Stops any running animation before jumping to 0, so computeScroll does not move the row
		// back afterwards.
		mScroller.abortAnimation();
		scrollTo(0, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
