/*
 * Runs a two-step password reset inside a ViewSwitcher. Page 0 takes a mobile number, and Next
 * sends a verification code through SendMobileCodeTask and moves to page 1. On page 1 the user
 * enters the code and a new password twice. saveRetrievePW checks these fields and runs
 * RetrievePWTask, and the activity closes when the server returns error code 0. After each
 * code-send attempt, a 60-second Timer counts down on a background thread. Each tick goes through
 * timeHandler on the main thread, which relabels the resend button and makes it clickable only
 * once canSend is true.
 */
package galdetec.crm.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Timer;
import java.util.TimerTask;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

public class ForgetPWActivity extends Activity{
	private AppContext ctx;

    ViewSwitcher forgetpw_view_switcher;
	private EditText forgetpw_mobile;
	private EditText forgetpw_yzm;
	private EditText forgetpw_new_pw;
	private EditText forgetpw_new_repeat_pw;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * The number captured when Next is pressed. Both the resend button and the final reset use
	 * this value, not whatever the field holds later.
	 */
	private String mobile;
	private String yzm;
	private String new_pw;
	private String new_repeat_pw;
	
	
	private Button forgetpw_yzm_go;
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	/**
	 * Seconds left before a resend is allowed. stopTimer puts it back to 60.
	 */
	private int second = 60;
	/**
	 * Becomes true only in stopTimer and false in startTimer. The button's look follows it only
	 * after the first timer tick reaches timeHandler.
	 */
	private boolean canSend = false;
	private Handler timeHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		//Activity去title
		setContentView(R.layout.activity_forget_pw);
		
		this.ctx = (AppContext) this.getApplication();
		mProgressDialog = new ProgressDialog(this);
		
        ImageView common_back_img = (ImageView) this.findViewById(R.id.common_back_img);
        common_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelf();
            }
        });
        forgetpw_view_switcher = (ViewSwitcher) findViewById(R.id.forgetpw_view_switcher);
        
        Button forgetpw_1_next = (Button) findViewById(R.id.forgetpw_1_next);
		Button forgetpw_2_done = (Button) findViewById(R.id.forgetpw_2_done);
		
		forgetpw_mobile = (EditText) findViewById(R.id.forgetpw_mobile);
		forgetpw_yzm = (EditText) findViewById(R.id.forgetpw_yzm);
		forgetpw_new_pw = (EditText) findViewById(R.id.forgetpw_new_pw);
		forgetpw_new_repeat_pw = (EditText) findViewById(R.id.forgetpw_new_repeat_pw);
		forgetpw_yzm_go = (Button) findViewById(R.id.forgetpw_yzm_go);
		
		// Always start on the mobile-number page.
		forgetpw_view_switcher.setDisplayedChild(0);
		timeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread once per tick. Example: one second after start, second
				// is 59, so the button is disabled and shows "59秒后可重发". On the 60th tick second
				// reaches 0, stopTimer sets canSend, and the button reads "重新获取" and can be
				// clicked again.
				if(canSend){
					forgetpw_yzm_go.setClickable(true);
					forgetpw_yzm_go.setText("重新获取");
				}else{
					forgetpw_yzm_go.setClickable(false);
					forgetpw_yzm_go.setText(second + "秒后可重发");
				}
			}
		};
		
		forgetpw_1_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = forgetpw_mobile.getText().toString().trim();
				// Only an empty number (after trimming) is rejected here; the number's format is
				// not checked.
				if(mobile.equals("")){
					UIHelper.ToastMessage(ctx, "请输入正确的手机号码");
				}else{
					SendMobileCodeTask task = new SendMobileCodeTask();
					// The page switches right away, without waiting for the send result.
					task.execute(mobile);
					//go next
					forgetpw_view_switcher.showNext();
				}
			}
		});
		
		forgetpw_yzm_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMobileCodeTask task = new SendMobileCodeTask();
				task.execute(mobile);
			}
		});
		
        forgetpw_2_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRetrievePW();
			}
		});
        // Done, Go or an Enter key-down on the repeat field submits the same way as the done
        // button. Returning true consumes the event.
        forgetpw_new_repeat_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO)
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)))
				{
					saveRetrievePW();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Called from the timer's own thread when the count hits 0. Clearing both fields lets a later
	 * startTimer create fresh ones; it also resets the counter and enables resend.
	 */
	private void stopTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		second = 60;
		canSend = true;
	}
	
	/**
	 * The first tick comes after 1000 ms, then one every 1000 ms. Ticks run on the Timer's thread,
	 * so UI changes go through timeHandler.
	 */
	private void startTimer(){		
		canSend = false;
		mTimer = new Timer();
		mTimerTask = new TimerTask(){
			@Override
			public void run() {
				second--;
				if(second <= 0){
					//stop task
					stopTimer();
				}
				//先停表再通知界面，界面读到的是停表后的状态
				timeHandler.sendEmptyMessage(0);
			}
		};
		mTimer.schedule(mTimerTask,1000, 1000);//开启定时器
	}
	private void saveRetrievePW(){
		yzm = forgetpw_yzm.getText().toString().trim();
		new_pw = forgetpw_new_pw.getText().toString().trim();
		new_repeat_pw = forgetpw_new_repeat_pw.getText().toString().trim();
		
		// Checks run in order: code, then new password, then the match, and only the first failure
		// is shown. A blank repeat with a filled new password counts as a mismatch.
		if(yzm.equals("")){
			UIHelper.ToastMessage(ctx, "请输入正确的验证码");
		}else if(new_pw.equals("")){
			UIHelper.ToastMessage(ctx, "请输入新密码");
		}else if(!new_pw.equals(new_repeat_pw)){
			UIHelper.ToastMessage(ctx, "新密码两次输入不一致");
		}else{
			RetrievePWTask task = new RetrievePWTask();
			// The argument order (new password, code, mobile) matches params[0..2] as they are
			// passed to ApiClient.retrievePW.
			task.execute(new_pw, yzm, mobile);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	private void finishSelf() {
		finish();
	}
	
	class RetrievePWTask extends AsyncTask<String, Integer, String>{
		/**
		 * Both fields are written in doInBackground and read in onPostExecute, which AsyncTask
		 * runs on the main thread after the background work returns.
		 */
		private Result rs = null;
		private AppException err = null;
		@Override
		protected String doInBackground(String... params) {
			try {
				rs = ApiClient.retrievePW(ctx, params[0], params[1], params[2]);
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
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			// A null rs is treated as failure and reported through the caught exception's own
			// toast.
			if(rs == null){
				err.makeToast(ctx);
				return;
			}
			// The server's message is shown whatever the result; only error code 0 closes the
			// screen.
			UIHelper.ToastMessage(ctx, rs.getErrorMessage());
			if(rs.getErrorCode() == 0)
				finishSelf();
		}
	}
	
	class SendMobileCodeTask extends AsyncTask<String, Integer, String>{
		private Result rs = null;
		private AppException err = null;
		@Override
		protected String doInBackground(String... params) {
			try {
				rs = ApiClient.sendMobileCode(ctx, params[0]);
			} catch (AppException e) {
				e.printStackTrace();
				err = e;
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("发送验证码中");
			mProgressDialog.show();
		}
		@Override
		protected void onPostExecute(String result) {
			// Shows the server's reply, or the exception's toast when the call threw.
			if(rs != null)
				UIHelper.ToastMessage(ctx, rs.getErrorMessage());
			else
				err.makeToast(ctx);
			// The countdown starts after every attempt, successful or not, so resend is locked for
			// 60 seconds either way.
			startTimer();
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	}
}
