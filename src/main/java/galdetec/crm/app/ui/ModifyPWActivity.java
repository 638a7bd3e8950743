/*
 * Lets the user change their password: three fields are read and checked on the UI thread, and a
 * valid old/new pair is sent by an AsyncTask to ApiClient.modifyPW. The task shows a progress
 * dialog while it runs. It keeps the server Result or the AppException in its own fields, and on
 * completion toasts the outcome, closing the screen when the returned error code is 0. Saving can
 * start from the button or from the keyboard action of the repeat field.
 */
package galdetec.crm.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

public class ModifyPWActivity extends Activity {
	private ProgressDialog mProgressDialog;
	private AppContext ctx;
	private String old_pw;
	private String new_pw;
	private String new_repeat_pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_pw);
		ctx = (AppContext) getApplication();
		mProgressDialog = new ProgressDialog(this);
		ImageView common_back_img = (ImageView) findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});
		modifypw_old_pw = (TextView) findViewById(R.id.modifypw_old_pw);
		modify_new_pw = (TextView) findViewById(R.id.modify_new_pw);
		modify_new_repeat_pw = (TextView) findViewById(R.id.modify_new_repeat_pw);
		Button modifypw_save_btn = (Button) findViewById(R.id.modifypw_save_btn);
		modifypw_save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveModify();
			}
		});
		modify_new_repeat_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done, Go, or a hardware Enter key-down all submit; event is null for plain IME
				// actions, hence the null check. Returning true consumes the action, while false
				// leaves other actions to their normal handling.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					saveModify();
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * 保存修改信息
	 */
	private void saveModify() {
		// Values are trimmed, so input of only spaces counts as empty. Checks run in order: old
		// empty, new empty, then mismatch. An empty repeat with a non-empty new password falls
		// into the mismatch case.
		old_pw		= modifypw_old_pw.getText().toString().trim();
		new_pw		= modify_new_pw.getText().toString().trim();
		new_repeat_pw		= modify_new_repeat_pw.getText().toString().trim();
		if (old_pw.equals(""))	{
			UIHelper.ToastMessage(ctx, "请输入旧密码");
		} else if(new_pw.equals("")) {
			UIHelper.ToastMessage(ctx, "请输入新密码");
		} else if (!new_pw.equals(new_repeat_pw)) {
			UIHelper.ToastMessage(ctx, "新密码两次输入不一致");
		} else {
			ModifyPWSaveTask modifyPWSaveTask = new ModifyPWSaveTask();
			// old_pw is passed as params[0] and new_pw as params[1]. A new task is made for each
			// save because an AsyncTask instance can execute only once.
			modifyPWSaveTask.execute(old_pw,new_pw);
		}
	}
	/**
	 * 信息保存异步任务
	 * 
	 */
	class ModifyPWSaveTask extends AsyncTask<String, Integer, String> {
		/**
		 * doInBackground returns null, so the outcome reaches onPostExecute through rs and err,
		 * which are written on the worker thread and read on the UI thread after it finishes.
		 */
		private Result rs = null;
		private AppException err = null;// 接口调用失败的异常
		
		@Override
		protected String doInBackground(String... params) {
			try {
				rs = ApiClient.modifyPW(ctx, params[0], params[1]); // 修改密码并取得返回码
			} catch (AppException e) {
				e.printStackTrace();
				err = e;
			}
			return null;

		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("保存操作中...");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// rs stays null when the call threw, so the stored exception supplies the toast.
			if (rs == null) {
				err.makeToast(ctx);
				return;
			}
			// The server's message is shown whether or not the change succeeded; only error code 0
			// closes the screen.
			UIHelper.ToastMessage(ctx, rs.getErrorMessage());
			if (rs.getErrorCode() == 0) { // 保存成功
				finishSelf();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	private TextView modifypw_old_pw;
	private TextView modify_new_pw;
	private TextView modify_new_repeat_pw;
	
	private void finishSelf() {
		this.finish();
	}

}
