/*
 * Screen that creates a product tag from a typed name. The publish button rejects an empty name,
 * then addTag sends the trimmed name to the server on a worker thread while a progress dialog
 * shows. The reply returns through a Handler on the UI thread, which closes the dialog, toasts the
 * server message and finishes the screen on success. A successful reply is also broadcast with
 * what set to 1 so other screens can react.
 */
package galdetec.crm.app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

public class TagsAdd extends BaseActivity {
	private EditText mtitle;
	private Button pubBtu;
	private ImageView mBack;
	private ProgressDialog mProgressDialog;
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tags_add);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("刷新中");
		appContext = (AppContext)getApplication();
		
		mBack = (ImageView)findViewById(R.id.product_tag_ad_back);
		mBack.setOnClickListener(UIHelper.finish(this));
		
		mtitle = (EditText)findViewById(R.id.product_tag_ad_title);
		pubBtu = (Button)findViewById(R.id.product_tag_ad_publish);
		pubBtu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					String title = mtitle.getText().toString();

					if(StringUtils.isEmpty(title)){
						UIHelper.ToastMessage(v.getContext(), "请输入标签名称");
					}else{
						addTag();
					}
			}
		});
	}

	private void addTag() {
		
		// Created inside addTag, which runs from a click on the UI thread, so the Handler binds to
		// the main looper and handleMessage may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ( mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res.OK()) {
						// finish does not return, so the toast below shows the server message on
						// success as well as on failure.
						finish();
					}
					UIHelper.ToastMessage(TagsAdd.this, res.getErrorMessage());  				
				} else { 
					((AppException) msg.obj).makeToast(TagsAdd.this);
				}
				
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					
					Result res = ApiClient.addProductTag(
							appContext,mtitle.getText().toString().trim());
					msg.what = 1;
					msg.obj = res;
					// Sent from the worker thread and only after a reply; a thrown AppException
					// skips the broadcast.
					UIHelper.sendBroadCastAddProductTag(TagsAdd.this, 1, res);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
		
		// This call and handleMessage both run on the UI thread, so the dialog is showing before
		// any reply is handled.
		mProgressDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tags_add, menu);
		return true;
	}
}
