/*
 * Runs the registration step that sends an SMS verification code, counts down before a resend is
 * allowed, and submits the code with a chosen password. The countdown works through shared fields:
 * startTimer schedules a TimerTask that lowers second once a second and posts to the field
 * handler, which calls finishsentMobileCode on the UI thread to relabel and lock or unlock the
 * code button. getcodeChooseItem and reg each run one ApiClient call on a worker thread and post a
 * single Message to a Handler made on the UI thread. A successful reg stores the user and opens
 * ShopActivity with the isReg extra.
 */
package galdetec.crm.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import java.util.Timer;
import java.util.TimerTask;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.bean.User;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

/**
 * 注册第1步，发送短信验证码，终结短信验证码时间
 */
public class RegA1 extends BaseActivity  {

	private AppContext appContext;

	/**
	 * The timer and its task are created together in startTimer and cleared together in stopTimer,
	 * so null means no countdown is running.
	 */
	private TimerTask mTimerTask;
	private Timer mTimer;
	/**
	 * Seconds left before a resend: 60 after startTimer, minus one per tick, and 0 after
	 * stopTimer.
	 */
	private int second = 0;
	private EditText etcode;
	private EditText pw1;
	private EditText pw2;
	/**
	 * The register and send-code flows share this dialog, and each of their handlers dismisses it
	 * only if it is showing.
	 */
	private ProgressDialog mProgressDialog;//加载

	@Override
	protected void onStart() {
		System.out.print("startTimer");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		System.out.println("SecondActivity ---> onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		System.out.println("SecondActivity ---> onResume");
		// The countdown restarts from 60 every time the screen resumes, on top of the call made in
		// onCreate.
		startTimer();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 界面结束时停下倒计时，不再向已结束的界面发消息
		stopTimer();
		super.onDestroy();
	}

	private ImageView mBack;// 返回按钮
	private Button btnNext;// 下一步
	private Button btngetcode;// 获取验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("SecondActivity ---> onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_reg1);

		etcode = (EditText) findViewById(R.id.et_code);
		pw1 = (EditText) findViewById(R.id.et_pw);
		pw2 = (EditText) findViewById(R.id.et_repw);

		mBack = (ImageView) findViewById(R.id.product_pub_back);
		mBack.setOnClickListener(UIHelper.finish(this));

		btnNext = (Button) findViewById(R.id.reg2_next);
		btngetcode = (Button) findViewById(R.id.btn_getcode);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("注册中");

		appContext = (AppContext) getApplication();

		pw2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done or Go from the keyboard, or a hardware Enter key-down, submits like the
				// next button; event can be null for keyboard actions, so it is checked before its
				// key code is read.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
								.getAction() == KeyEvent.ACTION_DOWN)) {
					reg(v);
					return true;
				}
				return false;
			}
		});

		btngetcode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The order matters: getcodeChooseItem treats index 0 as send and index 1 as
				// closing the screen.
				CharSequence[] items = {
						getString(R.string.reg2_getcode_ok),
						getString(R.string.reg2_getcode_canel) };
				getcodeChooseItem(items);// 发送验证码
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				reg(v);// 注册 逻辑
			}
		});

		startTimer();

	}

	/**
	 * 注册 逻辑
	 */
	private void reg(View v){
	String code = etcode.getText().toString().trim();
	String pw = pw1.getText().toString().trim();
	String repw = pw2.getText().toString().trim();

	// Fields are trimmed first, so a field holding only spaces counts as empty.
	if (pw.length() == 0 || code.length() == 0 || repw.length() == 0) {
		Toast.makeText(this, "请完成所有输入项！", Toast.LENGTH_LONG)
				.show();
		return;
	}

	if (!pw.equals(repw)) {
		Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_LONG)
				.show();
		return;
	}

	// Message codes: 1 carries a validated User, 0 the server's error text, and -1 an
	// AppException.
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if (msg.what == 1) {
				User user = (User) msg.obj;
				Result res = user.getValidate();
				if (res.OK()) {
					Intent intent = new Intent();
					// Code 1 is posted only after res.OK() has passed on the worker, so this
					// branch always navigates and then toasts the server message.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isReg", "isReg");
					intent.setClass(RegA1.this,
							ShopActivity.class);
					startActivity(intent);

				}
				UIHelper.ToastMessage(RegA1.this,
						res.getErrorMessage());
			} else if (msg.what == 0) {
				UIHelper.ToastMessage(RegA1.this,
						(String) msg.obj);
			} else if (msg.what == -1) {
				UIHelper.ToastMessage(RegA1.this,
						getString(R.string.network_not_connected));
			}
		}
	};

	new Thread() {
		public void run() {
			Message msg = new Message();
			try {
				// The password property is written before the request, whatever the request
				// returns.
				appContext
						.setProperty("user.pwd", pw1.getText()
								.toString().trim());
				User user = ApiClient.reg2(appContext, etcode
						.getText().toString().trim());
				// The password is set on the returned user locally, since reg2 is given only the
				// code.
				user.setPwd(pw1.getText().toString().trim());
				Result res = user.getValidate();
				if (res.OK()) {
					// The user is stored and persisted before the UI is told, so ShopActivity
					// finds the current user already set.
					appContext.setCurUser(user);
					appContext.saveLoginInfo();

					msg.what = 1;
					msg.obj = user;
				} else {
					msg.what = 0;
					msg.obj = res.getErrorMessage();
				}
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			}
			// Each run posts exactly one message, whichever branch ran.
			handler.sendMessage(msg);
		}
	}.start();

	mProgressDialog.setMessage("注册中");
	mProgressDialog.show();
}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		second = 0;
	}

	/**
	 * 开始定时器
	 */
	private void startTimer() {
		// Stopping first keeps at most one timer running when this is called again.
		stopTimer();
		second = 60;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// This runs on the timer thread, so it only posts a message. For example, after 3
				// ticks second is 57 and the button reads "57秒后可重发"; at 0 the timer is cancelled
				// and the button reads "重新获取".
				second--;
				handler.sendEmptyMessage(0);
				if (second <= 0) {
					stopTimer();
				}
			}
		};
		if (mTimer != null && mTimerTask != null) {
			// The first tick comes after 1000 ms, then one every 1000 ms.
			mTimer.schedule(mTimerTask, 1000, 1000);
		}

	}

	/**
	 * 完成发送短信验证码
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message, whatever its what value, only refreshes the button.
			finishsentMobileCode();
			super.handleMessage(msg);
		}
	};

	/**
	 * 完成发送短信验证码
	 */
	private void finishsentMobileCode() {
		// This runs on every tick, so a progress dialog that is showing is also closed at the next
		// tick.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if (second > 0){
			btngetcode.setText(new StringBuilder().append(second)
					.append("秒后可重发").toString());
			btngetcode.setClickable(false);
		}
		else {
			btngetcode.setText("重新获取");
			btngetcode.setClickable(true);
		}
	}

	/**
	 * 调出发送短信验证码窗口
	 * 
	 * @param items
	 *            字符串参数
	 */
	public void getcodeChooseItem(CharSequence[] items) {

		// The title ends with the stored user.name property.
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle(
						"我们将发送验证码短信到这个号码:"
								+ appContext.getProperty("user.name"))
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (item == 0) {
							// 发送短信验证码
							final Handler handler = new Handler() {
								public void handleMessage(Message msg) {

									if (mProgressDialog.isShowing())
										mProgressDialog.dismiss();
									// Code 1 carries a Result; any other code carries an
									// AppException, which shows its own toast.
									if (msg.what == 1) {
										Result res = (Result) msg.obj;
										if (res.OK()) {
											// On success the countdown restarts, which locks the
											// button again for 60 seconds.
											second = 60;
											startTimer();
										}
										// 提示信息
										UIHelper.ToastMessage(RegA1.this,
												res.getErrorMessage());
									}
									else {
										((AppException) msg.obj)
												.makeToast(RegA1.this);
									}
								}
							};

							new Thread() {
								public void run() {
									Message msg = new Message();
									try {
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

							mProgressDialog.setMessage("发送验证码中");
							mProgressDialog.show();

						} else if (item == 1) {
							finish();
						}
					}
				}).create();
		imageDialog.show();
	}


}
