/*
 * Borderless loading dialog: the constructor inflates the loading layout, keeps its text view for
 * setLoadText, and centres the window without dimming what lies behind it.
 */
package galdetec.crm.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import galdetec.crm.wetobao.R;

/**
 * 提示 dialog
 */
public class LoadingDialog extends Dialog{
	private Context mContext;
	private WindowManager.LayoutParams lp;

	private LayoutInflater inflater;
	private TextView loadtext;
	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View boxView = inflater.inflate(R.layout.loadingdialog, null);

		// Kept so setLoadText can change the message after construction, including while the
		// dialog is showing.
		loadtext = (TextView) boxView.findViewById(R.id.loading_text);
		setContentView(boxView);

		/** 得到加载view的布局参数 */
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.0f;// 背景屏蔽黑暗程度
		lp.alpha = 1.0f;

		// Changes to the attributes take effect only once they are written back to the window.
		getWindow().setAttributes(lp);
	}

	public void setLoadText(String content) {
		loadtext.setText(content);
	}


}
