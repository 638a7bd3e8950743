/*
 * Dialog pinned to the top of the screen, shifted 55 down through the window's y offset, with no
 * background dimming; touching outside closes it.
 */
package galdetec.crm.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import galdetec.crm.wetobao.R;

/**
 * 用户信息Dialog
 */
public class UserInfoDialog extends Dialog  {
	private WindowManager.LayoutParams lp;
	public UserInfoDialog(Context context) {
		super(context, R.style.Dialog);

		setCanceledOnTouchOutside(true);
		/** 得到加载view的布局参数 */
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP;
		lp.dimAmount = 0.0f;// 背景屏蔽黑暗程度
		lp.alpha = 1.0f;

	      lp.y = 55;
		getWindow().setAttributes(lp);
	}

}
