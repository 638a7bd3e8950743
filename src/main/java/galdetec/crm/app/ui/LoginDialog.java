/*
 * Runs the login screen. It fills in the account and password from the stored user in AppContext.
 * On start it logs in offline when the network type is 0, or logs in online when both stored
 * fields are present. login calls appContext.loginVerify on a background thread. On success it
 * stores the user and login state, and on failure it clears them. The thread then posts code 1, 0
 * or -1 to a main-thread handler, which dismisses the progress dialog and decides where to go:
 * ShopActivity when the shop name is empty, otherwise Main or Setting according to curLoginType.
 * Links open registration (RegA) and ForgetPWActivity.
 */
package galdetec.crm.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.api.BaseReturnJsonObject;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.bean.User;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

public class LoginDialog extends BaseActivity{

	private EditText mAccount;
	private EditText mPwd;
	private ViewSwitcher mViewSwitcher;
	
	private Button btn_login;
	private InputMethodManager imm;
	private AppContext appContext;

	private AnimationDrawable loadingAnimation;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Values for the "LOGINTYPE" intent extra. A missing extra counts as LOGIN_OTHER.
	 */
	public final static int LOGIN_OTHER = 0;
	public final static int LOGIN_MAIN = 1;
	public final static int LOGIN_SETTING = 2;
	/**
	 * After a successful login, any type except LOGIN_SETTING is promoted to LOGIN_MAIN, so
	 * LOGIN_OTHER also leads to Main.
	 */
	private int curLoginType;
	
	private TextView txt_findpw;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		
		findViewById(R.id.txt_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginDialog.this, RegA.class);
				startActivity(intent);
			}
		});

		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);//用户在软键盘中做遮挡用的隐藏键盘的操作
		curLoginType = this.getIntent().getIntExtra("LOGINTYPE", LOGIN_OTHER);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.logindialog_view_switcher);
		mAccount = (EditText) findViewById(R.id.login_account);
		mPwd = (EditText) findViewById(R.id.login_password);
		mProgressDialog = new ProgressDialog(this);
		// The same message is used for every login attempt, including the automatic one at
		// startup.
		mProgressDialog.setMessage("刷新中");

		mPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
				if((actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_GO)
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))){
					loginWithInput(v);
					return true;
				}
				return false;
			}
		});
		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				loginWithInput(v);
			}
		});
		
		appContext = (AppContext) this.getApplication();
		// initLoginInfo runs before getCurUser is read; the fields below are filled from whatever
		// user it returns.
		appContext.initLoginInfo();
		User user = appContext.getCurUser();
		if(user != null){
			if(!StringUtils.isEmpty(user.getAccount())){
				this.mAccount.setText(user.getAccount());
				// Selecting the filled-in account lets new typing replace it.
				this.mAccount.selectAll();
			}
			if(!StringUtils.isEmpty(user.getPwd())){
				this.mPwd.setText(user.getPwd());
			}
		}
		
		int networkType = appContext.getNetworkType();
		if (user != null) {
			// Network type 0 logs in offline with the stored user and no server check. Otherwise
			// an automatic login happens only when both account and password are stored. With no
			// stored user, nothing happens until the user submits.
			if(networkType == 0){
				offlineLogin(user);
			}else{
				if(!StringUtils.isEmpty(user.getAccount()) && !StringUtils.isEmpty(user.getPwd())){
					login(user.getAccount(), user.getPwd(), true);
				}
			}
		}
		
		txt_findpw = (TextView) this.findViewById(R.id.txt_findpw);
		txt_findpw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(appContext, ForgetPWActivity.class);
				// The activity is started from the application context, which Android allows only
				// with FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * Marks the stored user as logged in and opens Main without contacting the server. This screen
	 * is not finished here.
	 */
	private void offlineLogin(User user) {
		appContext.setLogin(true);
		appContext.setCurUser(user);
		appContext.setLoginUid(user.getUid());
		toMainActivity();
		if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		UIHelper.ToastMessage(appContext, "离线登录模式");
	}
	
	private void toMainActivity() {
		Intent i = new Intent(LoginDialog.this,Main.class);
		i.putExtra("LOGIN", true);
		startActivity(i);
	}
	
	/**
	 * The account and password are sent exactly as typed, without trimming. Submitting this way
	 * always sets remember-me to true.
	 */
	private void loginWithInput(View v) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
		String account = mAccount.getText().toString();
		String pwd = mPwd.getText().toString();
		if(StringUtils.isEmpty(account)){
			UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_phone_null));
			return;
		}
		
		if(StringUtils.isEmpty(pwd)){
			UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
			return;
		}
		login(account, pwd, true);
	}
	
	/**
	 * Ignores all login state and calls the callback with null straight away.
	 */
	public void checklogin(final BaseReturnJsonObject callback) {
		callback.returnJsonObject(null);
	}
	/**
	 * 登录验证
	 */
	private void login(final String account,final String pwd,final boolean isRememberMe){
		// The handler is created on the thread that calls login (onCreate or a click), so
		// handleMessage runs on the main thread.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if (mProgressDialog.isShowing()) 
					mProgressDialog.dismiss();
				// Message codes: 1 means success with the User in obj; 0 means the server refused,
				// with its error message in obj; -1 means an AppException was thrown.
				if (msg.what == 1) {
					User user = (User) msg.obj;
					if(user != null){
						//验证通过,清除cookie
						ApiClient.cleanCookie();
						UIHelper.sendBroadCast(LoginDialog.this, user.getNotice());
						// Example: LOGIN_SETTING stays as it is and opens Setting, while
						// LOGIN_OTHER or LOGIN_MAIN becomes LOGIN_MAIN and opens Main.
						if(curLoginType != LOGIN_SETTING)
							curLoginType = LOGIN_MAIN;
						// An empty shop name sends the user to ShopActivity with the "isReg" extra
						// instead of Main or Setting. This screen finishes in both cases.
						if (StringUtils.isEmpty(user.getShopName())) {
							UIHelper.ToastMessage(LoginDialog.this, "你还没有完善店铺信息,请先完善后再作操作");
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("isReg", "isReg");
							intent.setClass(LoginDialog.this, ShopActivity.class);
							startActivity(intent);
						}else {
							UIHelper.ToastMessage(LoginDialog.this, R.string.msg_login_success);
							if(curLoginType == LOGIN_MAIN){
								toMainActivity();
							}
							
							//跳转设置
							if(curLoginType == LOGIN_SETTING){
								Intent intent = new Intent(LoginDialog.this, Setting.class);
								intent.putExtra("LOGIN", true);
								startActivity(intent);
							}
						}
						finish();
					}
				}
				else if (msg.what == 0) {
					// For code 0, obj holds the server's error message, which is appended to the
					// failure text.
					UIHelper.ToastMessage(LoginDialog.this, getString(R.string.msg_login_fail)+msg.obj);
				} 
				else if (msg.what == -1) {
					// For code -1, the toast always reports no network connection, whatever the
					// exception said.
					UIHelper.ToastMessage(LoginDialog.this, getString(R.string.msg_login_fail)+getString(R.string.network_not_connected));
				}	
				
			}
		};
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					User user = appContext.loginVerify(account, pwd);
					// Account, password and the remember flag are set on the user before it is
					// stored, so setCurUser and saveLoginInfo receive them.
					user.setAccount(account);
					user.setPwd(pwd);
					user.setRememberMe(isRememberMe);
					Result res = user.getValidate();
					// The login state is stored here on the worker thread, before the message is
					// sent, so it is already in place when the handler opens the next screen.
					if(res.OK()){
						//服务器验证成功
						appContext.setCurUser(user);
						appContext.saveLoginInfo();
						
						appContext.setLogin(true);
						appContext.setLoginUid(user.getUid());
						msg.what = 1;
						msg.obj = user;
					}else{
						//登录失败,清除登录和用户信息
						appContext.cleanLoginInfo();
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
		// The progress dialog shows while the thread runs. The handler dismisses it only if it is
		// showing when the result arrives.
		mProgressDialog.show();
	}
	
	/**
	 * 按返回键时销毁当前界面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back finishes the screen, and the key still goes on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){			
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
