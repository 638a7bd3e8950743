/*
 * First registration step: the user enters a phone number, which is checked for length and stored
 * in the application properties under "user.name" before the reg1 API call is made on a background
 * thread. Pressing done, go or Enter in the field, or the get-code button, starts this same flow.
 * A handler on the main thread closes the progress dialog, opens RegA1 when the call succeeds or
 * returns error code 17, and shows the server's or the exception's message.
 */
package galdetec.crm.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

public class RegA extends BaseActivity {
	private ImageView mBack;
	EditText ettel;
	Button btncancel, btnnext;
	private Button btngetcode;
	String getcode = "";
	JSONObject jsonobject1;
	private ProgressDialog mProgressDialog;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_reg);

		appContext = (AppContext) getApplication();

		this.mBack = ((ImageView) findViewById(R.id.product_pub_back));
		this.mBack.setOnClickListener(UIHelper.finish(this));

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("发送验证码中");

		this.ettel = ((EditText) findViewById(R.id.et_tel));

		this.ettel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Done, Go or an Enter key-down all submit; other actions return false so the
				// system handles them.
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_GO)
						|| (event != null
								&& event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					reg(v);
					handled = true;
				}
				return handled;
			}
		});
		this.btngetcode = ((Button) findViewById(R.id.reg_btngetcode));
		this.btngetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reg(view);
			}
		});
	}

	private void reg(View view) {
		String tel = this.ettel.getText().toString().trim();
		// Only the length is checked, so any 11 characters pass, digits or not.
		if (tel.length() != 11) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
			return;
		}
		// A new handler is created on each call, bound to the main thread's looper.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					// Error code 17 also moves on to the next step; the server message is shown in
					// every case, after the next screen is started.
					if (res.OK() || res.getErrorCode() == 17) {
						Intent intent = new Intent(RegA.this, RegA1.class);
						startActivity(intent);
					}
					UIHelper.ToastMessage(RegA.this, res.getErrorMessage());
				} else {
					// what is -1 only on this path, where obj holds the caught AppException.
					AppException e = (AppException) msg.obj;
					e.makeToast(RegA.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// reg1 receives only appContext, so the number is passed to it through this
					// property.
					appContext.setProperty("user.name", ettel
							.getText().toString().trim());
					Result res = ApiClient.reg1(appContext);
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
		// Shown after the thread starts; its reply is handled on the main thread only after reg
		// returns, so the handler finds the dialog already showing.
		mProgressDialog.show();
	}

}
