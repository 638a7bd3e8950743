/*
 * Edits a shop's name, WeChat public account and logo, then saves them. onCreate fills the form
 * from the Shop in the "obj" extra, or starts a new Shop. Tapping the logo opens an album or
 * camera picker. onActivityResult compresses the picture into a temp PNG and posts TO_UPLOAD_FILE
 * to handler, which starts UploadUtil with this activity as listener. The listener callbacks post
 * back to handler, where UPLOAD_FILE_DONE stores the returned path in imgStr. Saving runs
 * shopSaveTask, which on success copies the values into the current user and then either finishes
 * or opens Main, depending on the isReg extra.
 */
package galdetec.crm.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.bean.Shop;
import galdetec.crm.app.common.BitmapManager;
import galdetec.crm.app.common.ImageUtils;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.common.UploadUtil;
import galdetec.crm.wetobao.R;

public class ShopActivity extends BaseActivity implements
		UploadUtil.OnUploadProcessListener {

	/**
	 * initUpload and onUploadProcess post this code and UPLOAD_IN_PROCESS, which handler passes to
	 * its default branch.
	 */
	private static final int UPLOAD_INIT_PROCESS = 4; // 上传初始化

	private static final int UPLOAD_IN_PROCESS = 5; // 上传中

	private ImageView common_back_img;// 标题返回按钮

	private TextView img_tip;// 图片提示

	private ProgressBar img_progress;// 图片加载进度

	private RelativeLayout shop_logo;// 店铺logo

	private ImageView shop_logo_img;// 店铺logo图片

	private TextView shop_name;// 店铺名称

	private TextView shop_publicwxnumber;// 微信公众号

	private Button shop_save_btn;// 保存按钮

	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * This value is both the request code for the album pick and the message that starts an
	 * upload; the camera uses request code 2, and request codes and message codes never mix.
	 */
	protected static final int TO_UPLOAD_FILE = 1;// 上传文件
	protected static final int UPLOAD_FILE_DONE = 2; // 上传完成
	
	protected static final int UPLOAD_FILE_ERROR = 6;

	private BitmapManager bmpManager;// 加载图片

	private ProgressDialog mProgressDialog;// 加载

	private AppContext appContext;

	private Shop shop;

	/**
	 * If it is null or empty, saving finishes this screen; if it has a value, such as the "isReg"
	 * that RegA1 sends, saving opens Main.
	 */
	private String isReg;// 判断是否是注册完成后的店铺修改操作

	private String shopName; // 店铺名称

	private String weixinPublicNumber; // 微信公众号

	private Bitmap photo = null;// 头像图片

	/**
	 * Path of the compressed temp PNG, written in onActivityResult and read when TO_UPLOAD_FILE is
	 * handled.
	 */
	private String picPath = null;// 头像图片路径

	private Uri imguri;// 图片uri地址

	/**
	 * Logo path: set from the Shop, replaced by "ret" after a successful upload, and copied into
	 * the shop and current user on save.
	 */
	private String imgStr = null;// 店铺logo图片地址

	private View.OnClickListener addimageClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// Index 0 is the album and index 1 the camera, matching the checks in imageChooseItem.
			CharSequence[] items = {
					appContext.getString(R.string.img_from_album),
					appContext.getString(R.string.img_from_camera) };
			imageChooseItem(items);
		}
	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);

		appContext = (AppContext) getApplication();
		mProgressDialog = new ProgressDialog(this);

		common_back_img = (ImageView) findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finishSelf();
			}
		});

		img_tip = (TextView) findViewById(R.id.img_tip);
		img_progress = (ProgressBar) findViewById(R.id.img_progress);
		shop_logo = (RelativeLayout) findViewById(R.id.shop_logo);
		shop_logo_img = (ImageView) findViewById(R.id.shop_logo_img);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_publicwxnumber = (TextView) findViewById(R.id.shop_publicwxnumber);
		shop_publicwxnumber
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_GO
								|| (event != null
										&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
										.getAction() == KeyEvent.ACTION_DOWN)) {
							saveShopInfo();
							return true;
						}

						return false;
					}
				});
		shop_save_btn = (Button) findViewById(R.id.shop_save_btn);
		bmpManager = new BitmapManager(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.widget_dface_loading));
		// RegA1 sends only isReg, so shop can be null here; the else branch below then makes an
		// empty Shop for saving.
		shop = (Shop) getIntent().getSerializableExtra("obj");
		isReg = (String) getIntent().getSerializableExtra("isReg");

		// 判断店铺信息是否为空
		if (shop != null) {
			shopName = shop.getShopName();
			shop_name.setText(shopName);
			weixinPublicNumber = shop.getWeixinPublicNumber();
			shop_publicwxnumber.setText(weixinPublicNumber);

			imgStr = shop.getShopLogoUrl();
			if (!StringUtils.isEmpty(imgStr)) {
				String imgUrl=imgStr;
				// A value with "http" anywhere in it is used as is; any other value, such as a
				// relative path, is resolved by GetImageUrl.
				if(imgStr.indexOf("http")==-1){
					imgUrl= UIHelper.GetImageUrl(this, imgStr);
				}
				bmpManager.loadBitmap(imgUrl, shop_logo_img);
				
				
			}

		} else {
			shop = new Shop();
		}

		shop_logo.setOnClickListener(addimageClickListener);// 加载照片

		shop_save_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				saveShopInfo();
			}
		});// 保存店铺基本信息

	}

	/**
	 * 保存店铺基本信息
	 */

	private void saveShopInfo() {

		shopName = shop_name.getText().toString();
		weixinPublicNumber = shop_publicwxnumber.getText().toString();

		// Only the name is required, and it is checked after trimming; both values are stored
		// untrimmed.
		if (shopName.trim().equals("")) {
			UIHelper.ToastMessage(appContext, "店铺名不能为空");
			return;
		}

		// imgStr stays null when no logo was loaded or uploaded.
		shop.setShopLogoUrl(imgStr);// 图片信息
		shop.setShopName(shopName);
		shop.setWeixinPublicNumber(weixinPublicNumber);

		shopSaveTask shopSaveTask = new shopSaveTask();
			shopSaveTask.execute(shop);

	}

	/**
	 * 店铺保存后的修改
	 */
	private void updateUserInfo() {

		UIHelper.sendBroadCastUpdateUserinfo(this, appContext.getCurUser());
		finish();
	}

	/**
	 * 选择图片来源
	 * 
	 * @param items
	 *            字符串参数
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.ui_insert_image)
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						// The type set here is only used by the album branch; the camera uses its
						// own intent.
						Intent intent = new Intent();
						intent.setType("image/*");

						if (item == 0) {// 判断是否从相册加载图片
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							/* 取得相片后返回本画面 */
							startActivityForResult(intent, TO_UPLOAD_FILE);

						} else if (item == 1) {// 判断是否从相机加载图片
							Intent i_camera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							/* 取得相片后返回本画面 */
							startActivityForResult(i_camera, 2);
						}

					}
				}).create();

		imageDialog.show();

	}

	/**
	 * 销毁图片资源
	 */
	private void destoryBimap() {
		// A recycled bitmap cannot be drawn again, so the field is cleared.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}

	}

	/**
	 * 显示图片
	 */
	private void showImageListView() {
		Log.i("*************img str******", imgStr + "");
		// This is called after every upload reply, so when an upload fails the previous imgStr is
		// shown again; it also closes the dialog opened in onActivityResult.
		String imageUrl = UIHelper.GetImageUrl(this, imgStr);
		bmpManager.loadBitmap(imageUrl, shop_logo_img);
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * 创建并传递照片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing intent returns before the dialog is shown, so nothing has
		// to be dismissed.
		if (data == null ||resultCode != Activity.RESULT_OK) {
			return;
		}
		mProgressDialog.setMessage("图片加载中...");
		mProgressDialog.show();

		if (TO_UPLOAD_FILE == requestCode) {
			Uri uri = data.getData();

			Log.i("*************uri******", uri + "");
			try {
				ContentResolver cr = getContentResolver();
				
				// The album returns a content Uri, so it is read through the ContentResolver and
				// decoded in full before being compressed to a temp file.
				InputStream in = cr.openInputStream(uri);
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				
				picPath = ImageUtils.tmpAndCompressSave(bmp, "crm_shop_album_tmp.png");
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
			} catch (Exception e) {
				// Any failure while reading, decoding or saving closes the dialog and shows a
				// toast, and no upload starts.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(ShopActivity.this, "图片加载失败", Toast.LENGTH_LONG)
						.show();
			}
		} else if (2 == requestCode) {
			
			// The camera thumbnail gets a temp file of its own, so it never overwrites the album
			// file.
			picPath = ImageUtils.tmpAndCompressSave((Bitmap) data.getExtras()
					.get("data"), "crm_shop_camera_tmp.png");
			
			
			
			handler.sendEmptyMessage(TO_UPLOAD_FILE);
		}
	}

	/**
	 * Upload callbacks can arrive off the UI thread, so they come here as messages and all view
	 * updates run on the thread that made this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				UploadUtil uploadUtil = UploadUtil.getInstance();
				uploadUtil.setOnUploadProcessListener(ShopActivity.this); // 设置监听器监听上传状态

				// The file goes in a part named "data", and an "id" field holds the login uid.
				String fileKey = "data";
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", String.valueOf(appContext.getLoginUid()));
				uploadUtil.uploadFile(picPath, fileKey,
						galdetec.crm.app.bean.URLs.UPDATETEIMAGE,
						params);
				break;
			case UPLOAD_FILE_ERROR:
				Toast.makeText(ShopActivity.this, (String)msg.obj,
						Toast.LENGTH_LONG).show();
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case UPLOAD_FILE_DONE:
				try {
					// The reply is JSON: errorcode 0 puts the new path in "ret", and any other
					// value comes with "msg". For example, {"errorcode":0,"ret":"a.png"} sets
					// imgStr to "a.png".
					JSONObject jo=new JSONObject((String)msg.obj);
					int errorcode=jo.getInt("errorcode");
					if(errorcode==0){
						imgStr=jo.getString("ret");
					}else{
						Toast.makeText(ShopActivity.this,  jo.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopActivity.this, "上传失败", Toast.LENGTH_LONG).show();
				}
				
				showImageListView();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	private void finishSelf() {
		finish();
	}

	class shopSaveTask extends AsyncTask<Shop, Integer, String> {

		/**
		 * doInBackground writes rs and onPostExecute reads it on the UI thread; it stays null when
		 * shopInfoSave threw.
		 */
		private Result rs = null; // 返回结果

		@Override
		protected String doInBackground(Shop... shop) {
			try {
				rs = ApiClient.shopInfoSave(appContext, shop[0]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			// The return value is not used; the outcome travels in rs.
			return null;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("保存操作中...");
			mProgressDialog.show();

		}

		@Override
		protected void onPostExecute(String result) {

			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			if (rs == null) {
				UIHelper.ToastMessage(appContext, getString(R.string.network_not_connected));
				return;
			}

			UIHelper.ToastMessage(appContext, rs.getErrorMessage());

			// Error code 0 means saved, so the form values are copied into the current user and
			// written to storage.
			if (rs.getErrorCode() == 0) {
				appContext.getCurUser().setShopLogoUrl(imgStr);
				appContext.getCurUser().setShopName(shopName);
				appContext.getCurUser().setWeixinPublicName(weixinPublicNumber);

				appContext.saveLoginInfo();

				// An ordinary edit broadcasts the updated user and finishes; after registration
				// Main is started instead.
				if (StringUtils.isEmpty(isReg)) {

					updateUserInfo();
					finishSelf();

				} else {

					Intent intent = new Intent();
					intent.setClass(ShopActivity.this, Main.class);
					startActivity(intent);

				}

			}

		}

	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Each listener callback packs its values into a pooled Message, with arg1 holding the
		// response code or byte size and obj the text.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		this.handler.sendMessage(msg);

	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		this.handler.sendMessage(msg);

	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		this.handler.sendMessage(msg);

	}

	@Override
	public void onUploadError(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_ERROR;
		msg.arg1 = responseCode;
		msg.obj= message;
		this.handler.sendMessage(msg);
		
	}

}
