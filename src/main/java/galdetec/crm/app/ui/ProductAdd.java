/*
 * Activity screen for creating a new product or editing one passed in as the "obj" extra. It fills
 * a form with name, content, tags, flags, a row of image thumbnails and a list of type rows, each
 * holding a name, price and stock. An image picked from the album or taken with the camera is
 * compressed to a temp file and uploaded through UploadUtil. The upload callbacks reach the UI
 * thread through the shared handler, which appends the returned image id to productImageList and
 * redraws the thumbnails. Saving builds the Product from the form, marking each type row as
 * insert, update or delete, and sends it with ApiClient.editProduct on a worker thread, finishing
 * on success. A broadcast receiver registered in onCreate and unregistered in onDestroy fills the
 * tag field from the TagsList screen.
 */
package galdetec.crm.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.bean.ProductImageEntity;
import galdetec.crm.app.bean.ProductTagEntity;
import galdetec.crm.app.bean.ProductTypeEntity;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.common.BitmapManager;
import galdetec.crm.app.common.ImageUtils;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.common.UploadUtil;
import galdetec.crm.app.widget.LoadingDialog;
import galdetec.crm.wetobao.R;

public class ProductAdd extends BaseActivity implements UploadUtil.OnUploadProcessListener {
	/**
	 * 上传产品图片
	 */
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * Message codes that the shared handler switches on; only TO_UPLOAD_FILE, UPLOAD_FILE_DONE and
	 * UPLOAD_FILE_ERROR have cases there, so init and progress messages posted by the upload
	 * callbacks reach no branch.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件响应
	protected static final int UPLOAD_FILE_ERROR = 6; // 上传文件失败
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;

	private Button product_pub_baocun = null;
	private ImageView mBack;
	private ImageView mAddType;
	private Button mPublish;
	private ImageView mImage;
	private EditText mTitle;
	private EditText mContent;
	private EditText mCatalog;
	private CheckBox isRecommend;
	private CheckBox isSale;
	private TextView head_title;
	private ProgressDialog mProgress;
	private ImageButton btuSelectTag;
	private LinearLayout mTypeContainerLayout = null;
	private AppContext appContext;
	private Product product;
	private BitmapManager bmpManager;
	private RelativeLayout limg;
	private Button btndelete;
	private String theLarge;
	private String theThumbnail;
	private ImageView addimageBtu;
	private InputMethodManager imm;
	private LoadingDialog loading;
	Bitmap photo = null;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 2 for the
	 * camera, 1 for the album picker.
	 */
	private int cameraCode = 2;
	private int selectCode = 1;

	private String picPath = null;
	private File imgFile;
	private ProgressDialog mProgressDialog;
	/**
	 * Counter raised before each type row is inflated; the row gets view id typeOrder and its
	 * delete button 1000 + typeOrder, which deleteType uses to find the row again.
	 */
	private int typeOrder;
	/**
	 * Re-read from the product in showImageListView, so uploads and removals made through this
	 * list change the product's own image list.
	 */
	private List<ProductImageEntity> productImageList;
	private ProductImageEntity curSelectImage;// 当前点击选择的图片
	/**
	 * Image id compared with each thumbnail's id to decide where the cover marker is drawn; it is
	 * copied into the product only on save.
	 */
	private String thunbnailPhoto;// 当前选择设置为封面的图片
	/**
	 * Server ids of loaded type rows the user removed; publishing turns each one into a "d" entry.
	 */
	private List<Integer> deletedTypeIds = new ArrayList<Integer>();// 删去的已保存型号的编号

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
		// activity.
		this.unregisterReceiver(selectTagsReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_add);
		// Registered before initView so tags chosen in TagsList land in mCatalog while this screen
		// is open.
		selectTagsReceiver = new SelectTagsReceiver();
		IntentFilter selectCategorysFilter = new IntentFilter();
		selectCategorysFilter
				.addAction("galdetec.crm.app.action.APP_SELECT_PRODUCT_TAG");
		this.registerReceiver(selectTagsReceiver, selectCategorysFilter);
		appContext = (AppContext) getApplication();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("刷新中");
		// The decoded loading drawable is handed to BitmapManager as the picture shown while
		// remote thumbnails load.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.widget_dface_loading));
		initView();
		mTitle.requestFocus();
	}

	private void initView() {
		// A null extra means a new product; a non-null one switches the form to edit mode below.
		product = (Product) getIntent().getSerializableExtra("obj");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mBack = (ImageView) findViewById(R.id.product_pub_back);
		mPublish = (Button) findViewById(R.id.product_pub_publish);
		mAddType = (ImageView) findViewById(R.id.product_pub_addbtu);
		mTitle = (EditText) findViewById(R.id.product_pub_title);
		mContent = (EditText) findViewById(R.id.product_pub_content);
		mCatalog = (EditText) findViewById(R.id.product_pub_tag);
		isRecommend = (CheckBox) findViewById(R.id.product_pub_isRecommend);
		isSale = (CheckBox) findViewById(R.id.product_pub_isSale);
		head_title = (TextView) findViewById(R.id.product_pub_head_title);
		btuSelectTag = (ImageButton) findViewById(R.id.product_pub_tag_select);

		product_pub_baocun = (Button) findViewById(R.id.product_pub_baocun);

		// 保存按钮
		product_pub_baocun.setOnClickListener(publishClickListener);

		btuSelectTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductAdd.this, TagsList.class);
				ProductAdd.this.startActivity(intent);

			}
		});

		mBack.setOnClickListener(UIHelper.finish(this));
		mPublish.setOnClickListener(publishClickListener);
		mAddType.setOnClickListener(addTypeClickListener);
		mTypeContainerLayout = (LinearLayout) findViewById(R.id.type_picker_layout);
		typeOrder = 1;
		// 图片插入
		limg = (RelativeLayout) findViewById(R.id.img_list);
		btndelete = (Button) findViewById(R.id.product_pub_delete);
		btndelete.setOnClickListener(deleteProductClickListener);
		if (product != null) {
			// 缩略图
			thunbnailPhoto = product.getThunbnail();

			mTitle.setText(product.getName());
			mContent.setText(product.getContent());
			isRecommend.setChecked(product.getIsRecommend() == 1);
			isSale.setChecked(product.getIsSale() == 1);
			List<ProductTagEntity> productTagList = product
					.getProductTagEntityList();
			// Joins the tags with commas and cuts at the last comma; for tags "a" and "b" the loop
			// builds "a,b," and the substring leaves "a,b".
			if (productTagList != null && productTagList.size() > 0) {
				String tagString = "";
				for (int j = 0; j < productTagList.size(); j++) {
					ProductTagEntity productTagObj = productTagList.get(j);
					tagString += productTagObj.getTag() + ",";
				}
				tagString = tagString.substring(0, tagString.lastIndexOf(","));
				mCatalog.setText(tagString);
			}

			List<ProductTypeEntity> productTypeList = product
					.getProductTypeList();
			// Each loaded type becomes a row whose tag holds its server type id, which later
			// decides between update and insert.
			if (productTypeList != null) {
				for (int j = 0; j < productTypeList.size(); j++) {
					ProductTypeEntity productTypeObj = productTypeList.get(j);
					addProductType(productTypeObj);
				}
			}
			head_title.setText("编辑产品");
			// The delete button shows only when an existing product was passed in.
			btndelete.setVisibility(View.VISIBLE);
		} else {
			// 初始化
			product = new Product();
			// A new product gets an empty list so uploads can append to it and the image-count
			// check on save sees size 0 instead of null.
			productImageList = new ArrayList<ProductImageEntity>();
			product.setProductImageEntityList(productImageList);
			head_title.setText("新增产品");
			// A new product cannot be deleted.
			btndelete.setVisibility(View.GONE);
		}
		// Draws the thumbnails and the add button for both the edit and the new case.
		showImageListView();
	}

	private void showImageListView() {
		// The strip is rebuilt from scratch on every call, so it always mirrors productImageList
		// and thunbnailPhoto.
		limg.removeAllViews();
		productImageList = product.getProductImageEntityList();
		// 显示产品图片
		int margin_left = 10;
		if (productImageList != null) {
			for (int j = 0; j < productImageList.size(); j++) {
				ProductImageEntity productImageObj = productImageList.get(j);
				String itemStr = productImageObj.getImageId();
				ImageView iv = new ImageView(getBaseContext());
				RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
						100, 100);
				para.setMargins(margin_left, 18, 0, 0);
				iv.setLayoutParams(para);
				iv.setTag(productImageObj);
				String imageStr = UIHelper.GetImageUrl(this, itemStr);
				// The default face drawable is used when the resolved URL is empty or ends with
				// "portrait.gif".
				if (imageStr.endsWith("portrait.gif")
						|| StringUtils.isEmpty(imageStr)) {
					iv.setImageResource(R.drawable.widget_dface);
				} else {
					bmpManager.loadBitmap(imageStr, iv);
				}

				limg.addView(iv);
				iv.setOnClickListener(editimageClickListener);
				// 显示图片删除按钮
				ImageView ivEdit = new ImageView(getBaseContext());
				RelativeLayout.LayoutParams paraEdit = new RelativeLayout.LayoutParams(
						18, 18);
				paraEdit.setMargins(margin_left, 18, 0, 0);
				ivEdit.setLayoutParams(paraEdit);
				ivEdit.setImageResource(R.drawable.deletebtu);
				limg.addView(ivEdit);
				// 显示图片缩略图标示
				if (itemStr != null && itemStr.equals(thunbnailPhoto)) {
					ImageView ivfm = new ImageView(getBaseContext());
					RelativeLayout.LayoutParams parafm = new RelativeLayout.LayoutParams(
							18, 18);
					parafm.setMargins(margin_left, 90, 0, 0);
					parafm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ivfm.setLayoutParams(parafm);
					ivfm.setImageResource(R.drawable.thunbnailbtu);
					limg.addView(ivfm);
				}
				margin_left += 110;
			}
		}
		// 新增图片按钮
		ImageView ivAdd = new ImageView(getBaseContext());
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(100,
				100);
		para.setMargins(margin_left, 18, 0, 0);
		ivAdd.setLayoutParams(para);
		ivAdd.setImageResource(R.drawable.add_pic);
		ivAdd.setOnClickListener(addimageClickListener);
		limg.addView(ivAdd);
		// After an upload the list is redrawn through this method, so this closes the loading
		// dialog opened in onActivityResult.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private OnClickListener editimageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 获取图片信息
			curSelectImage = (ProductImageEntity) v.getTag();
			CharSequence[] items = {
					getString(R.string.productimg_option_delete),
					getString(R.string.productimg_option_setthunbnail), };
			productImageChooseItem(items);
		}
	};

	private OnClickListener addimageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 显示选择对话框
			CharSequence[] items = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			imageChooseItem(items);
		}
	};

	/**
	 * Created during construction on the main thread, so every message, including those posted by
	 * the upload callbacks, is handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				// Sends the temp file at picPath under form field "data" with the logged-in user
				// id as "id"; results come back through the listener methods below.
				UploadUtil uploadUtil = UploadUtil.getInstance();
				uploadUtil.setOnUploadProcessListener(ProductAdd.this); //设置监听器监听上传状态  
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", String.valueOf(appContext.getLoginUid()));
				String fileKey = "data";
				String imgUrl = galdetec.crm.app.bean.URLs.UPDATETEIMAGE;
				uploadUtil.uploadFile(picPath, fileKey, imgUrl, params);
				break;
			case UPLOAD_FILE_DONE: // 上传文件成功后返回的结果
				try {
					
					// The server reply is JSON; errorcode 0 puts the new image id in "ret", while
					// any other code carries a text in "msg". In both cases and on a parse error
					// the strip is redrawn, which also closes the loading dialog.
					JSONObject jo = new JSONObject((String) msg.obj);
					int errorcode = jo.getInt("errorcode");
					if (errorcode == 0) {
						String imageId = jo.getString("ret");
						ProductImageEntity productEntity = new ProductImageEntity();
						productEntity.setImageId(imageId);
						productEntity.setProductId(0);
						productImageList.add(productEntity);
					} else {
						Toast.makeText(ProductAdd.this, jo.getString("msg"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProductAdd.this, "上传失败", Toast.LENGTH_LONG).show();
				}
				showImageListView();
				break;
			case UPLOAD_FILE_ERROR: // 上傳失敗
				Toast.makeText(ProductAdd.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	private OnClickListener addTypeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			addProductType(null);
		}
	};

	private OnClickListener deleteType = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row id is recovered from the button id; for example button 1003 belongs to row 3.
			int id = v.getId();// 删除按钮Id减去1000即为条目Id
			if (mTypeContainerLayout.getChildCount() > 0) {
				View view = mTypeContainerLayout.findViewById(id - 1000);
				// 已保存的型号记下编号，保存时发送删除("d")
				if ((Integer) view.getTag() > 0) {
					deletedTypeIds.add((Integer) view.getTag());
				}
				mTypeContainerLayout.removeView(view);
			}
		}
	};

	private OnClickListener deleteProductClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 获取图片信息
			curSelectImage = (ProductImageEntity) v.getTag();
			CharSequence[] items = { "确认", "取消" };
			deleteProductChooseItem(items);
		}
	};

	private OnClickListener publishClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// At least one uploaded image is required before anything else is checked.
			if (productImageList.size() <= 0) {
				UIHelper.ToastMessage(v.getContext(), "必须上传一张图片");
				return;
			}
			String title = mTitle.getText().toString();
			if (StringUtils.isEmpty(title)) {
				UIHelper.ToastMessage(v.getContext(), "请输入产品名称");
				return;
			}
			if (title.length() > 48) {
				UIHelper.ToastMessage(v.getContext(), "产品名不得长于48个字符");
				return;
			}
			List<ProductTypeEntity> productTypeEntityList = new ArrayList<ProductTypeEntity>();
			LinearLayout addItem;
			// 产品类型
			for (int i = 0; i < mTypeContainerLayout.getChildCount(); i++) {
				addItem = (LinearLayout) mTypeContainerLayout.getChildAt(i);
				// 添加其他的详细信息
				LinearLayout rowLayout = (LinearLayout) addItem.getChildAt(1);
				LinearLayout name_container = (LinearLayout) rowLayout
						.getChildAt(1);
				LinearLayout price_container = (LinearLayout) rowLayout
						.getChildAt(2);
				LinearLayout stock_container = (LinearLayout) rowLayout
						.getChildAt(3);
				EditText nameEdit = (EditText) name_container.getChildAt(1);
				EditText priceEdit = (EditText) price_container.getChildAt(1);
				EditText stockEdit = (EditText) stock_container.getChildAt(1);
				// Any exception while reading a row leaves that row out of the list without a
				// message.
				try {
					ProductTypeEntity typeEntity = new ProductTypeEntity();
					/* 商品价格 */
					typeEntity.setPrice(StringUtils.toDouble(priceEdit.getText()
							.toString()));
					/* 类型名称 */
					typeEntity.setTypeName(nameEdit.getText().toString());
					/* 商品库存 */
					typeEntity
							.setStock(StringUtils.toInt(stockEdit.getText()
									.toString()));
					typeEntity.setProductId(product.getproductId());
					// The tag is the server type id for rows loaded from the product and 0 for new
					// rows, so a positive tag sends an update ("u") and 0 sends an insert ("i");
					// removed loaded rows follow as deletes ("d").
					int addTag = (Integer) addItem.getTag();
					if (addTag > 0) {
						typeEntity.setProductTypeId(addTag);
						typeEntity.setOperate("u");
					} else {
						typeEntity.setProductTypeId(0);
						typeEntity.setOperate("i");
					}
					productTypeEntityList.add(typeEntity);
				} catch (Exception e) {
				}
			}
			// Deletes are appended after all inserts and updates and carry only the type id and
			// the "d" mark.
			for (Integer typeId : deletedTypeIds) {
				ProductTypeEntity typeEntity = new ProductTypeEntity();
				typeEntity.setProductTypeId(typeId);
				typeEntity.setOperate("d");
				productTypeEntityList.add(typeEntity);
			}
			if (product == null) {
				product = new Product();
				product.setProductId(0);
			}
			// 产品分类
			String[] text = mCatalog.getText().toString().split(",");
			List<String> list = new ArrayList<String>();
			for (String tag : text) {
				// 空标签框或多余的逗号不生成空标签
				if (!StringUtils.isEmpty(tag)) {
					list.add(tag);
				}
			}
			product.setUserId(appContext.getLoginUid());
			product.setName(title);
			product.setContent(mContent.getText().toString());
			product.setIsSale(isSale.isChecked() ? 1 : 0);
			product.setIsRecommend(isRecommend.isChecked() ? 1 : 0);
			product.setProductTagEntityStr(list);
			product.setProductTypeList(productTypeEntityList);

			product.setProductImageEntityList(productImageList);
			// With no cover chosen, or when the chosen image was removed from the list, the first
			// image becomes the cover.
			if (productImageList.size() > 0
					&& !product.getProductImageEntityStr().contains(thunbnailPhoto)) {
				product.setThunbnail(productImageList.get(0).getImageId());
			} else {
				product.setThunbnail(thunbnailPhoto);
			}
			// The progress dialog is indeterminate and cancelable; the local handler dismisses it
			// when the result arrives.
			mProgress = ProgressDialog.show(v.getContext(), null, "发布中···",
					true, true);
			// Created on the UI thread inside the click, so the worker thread's result is handled
			// there.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (mProgress != null)
						mProgress.dismiss();
					if (msg.what == 1) {
						Result res = (Result) msg.obj;
						// 提示信息
						UIHelper.ToastMessage(ProductAdd.this,
								res.getErrorMessage());
						// Only a successful result broadcasts the notice, clears the temp post
						// properties and closes the screen; a failure leaves the form as it is
						// after the toast.
						if (res.OK()) {
							if (res.getNotice() != null) {
								UIHelper.sendBroadCast(ProductAdd.this,
										res.getNotice());
							}
							// 清除暂存的数据
							appContext.removeProperty("temp_post_title",
									"temp_post_catalog", "temp_post_content");
							// 发布成功后结束Activivy
							ProductAdd.this.finish();
						}
					} else {
						((AppException) msg.obj).makeToast(ProductAdd.this);
					}
				}
			};

			// Network call off the UI thread; what = 1 carries a Result and -1 carries the
			// AppException.
			new Thread() {
				public void run() {
					Message msg = new Message();
					Result res = new Result();
					try {
						res = ApiClient.editProduct(appContext, product);
						msg.what = 1;
						msg.obj = res;
						// 发送通知广播
						UIHelper.sendBroadCastProduct(ProductAdd.this, 1, res,
								product);
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	};

	// 产品图片点击选项
	public void productImageChooseItem(CharSequence[] items) {
		// Option 0 removes the tapped image and option 1 makes it the cover; both redraw the strip
		// so the markers move.
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle(
				"默认第一张图片为产品封面").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// Removal runs only if the image is still in the list, so a stale
							// selection changes nothing.
							if (productImageList.contains(curSelectImage)) {
								productImageList.remove(curSelectImage);
								showImageListView();
							}

						} else if (item == 1) {
							thunbnailPhoto = curSelectImage.getImageId();
							showImageListView();
						}
					}
				}).create();
		imageDialog.show();
	}

	// 插入图片选项：相册或拍照
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.ui_insert_image)
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Intent intent;
						intent = new Intent();
						intent.setType("image/*");
						// Album choice opens any app that can return an image through
						// ACTION_GET_CONTENT, and the result arrives with selectCode.
						if (item == 0) {
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, selectCode);
						} else if (item == 1) {
							// Without EXTRA_OUTPUT the camera app returns a small bitmap in the
							// "data" extra, which onActivityResult reads.
							Intent i_camera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(i_camera, cameraCode);
						}
					}
				}).create();
		imageDialog.show();
	}

	private void destoryBimap() {
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture has no data or a non-OK code and is ignored, so no loading
		// dialog appears.
		if (data != null && resultCode == RESULT_OK) {
			// 图片加载中
			mProgressDialog.setMessage("图片加载中...");
			mProgressDialog.show();
			if (selectCode == requestCode) {
				// Decodes the picked content URI, saves it compressed as a temp PNG and posts
				// TO_UPLOAD_FILE; any failure closes the dialog and shows a toast instead of
				// uploading.
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					InputStream in = cr.openInputStream(uri);
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					picPath = ImageUtils.tmpAndCompressSave(bmp,
							"crm_shop_album_tmp.png");
					// 上传图片
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
				} catch (Exception e) {
					Log.e("***********onActivityResult************",
							e.toString());
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(ProductAdd.this, "图片加载失败", Toast.LENGTH_LONG)
							.show();
				}
			} else if (cameraCode == requestCode) {
				// The camera bitmap goes through the same temp-file save and upload as the album
				// image, under its own file name.
				Bundle bundle = data.getExtras();
				Bitmap bitmap = (Bitmap) bundle.get("data");
				picPath = ImageUtils.tmpAndCompressSave(bitmap,
						"crm_shop_camera_tmp.png");
				// 上传图片
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
			}
		}
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Hands the server reply to the handler so the list change and redraw happen on the UI
		// thread.
		mProgressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);

	}

	@Override
	public void initUpload(int fileSize) {
		// Forwarded as UPLOAD_INIT_PROCESS with the file size in arg1.
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadError(int responseCode, String message) {
		// The handler shows the error text from obj and closes the loading dialog.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_ERROR;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private SelectTagsReceiver selectTagsReceiver;

	/**
	 * Replaces the whole tag field with the "PRODUCTTAG" extra; an empty or missing extra leaves
	 * the field unchanged.
	 */
	public class SelectTagsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String tag = intent.getStringExtra("PRODUCTTAG");
			if (!StringUtils.isEmpty(tag)) {
				mCatalog.setText(tag);
			}
		}
	}

	// 从New类型点击时传入空值
	private void addProductType(ProductTypeEntity typeEntity) {
		// Raised first, so after the reset to 1 in initView the first row gets id 2 and its delete
		// button 1002, and ids never repeat on this screen.
		++typeOrder;
		LinearLayout addItem = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.activity_product_type, null);
		// 添加到容器
		mTypeContainerLayout.addView(addItem);
		LinearLayout nameRowLayout = (LinearLayout) addItem.getChildAt(0);
		ImageView delete = (ImageView) nameRowLayout.getChildAt(0);
		// Name, price and stock fields get ids 2000, 3000 and 4000 above the row id, which keeps
		// them distinct across rows.
		delete.setId(1000 + typeOrder);
		delete.setOnClickListener(deleteType);
		// 添加其他的详细信息
		LinearLayout rowLayout = (LinearLayout) addItem.getChildAt(1);
		LinearLayout name_container = (LinearLayout) rowLayout.getChildAt(1);
		LinearLayout price_container = (LinearLayout) rowLayout.getChildAt(2);
		LinearLayout stock_container = (LinearLayout) rowLayout.getChildAt(3);
		EditText nameEdit = (EditText) name_container.getChildAt(1);
		nameEdit.setId(2000 + typeOrder);
		EditText priceEdit = (EditText) price_container.getChildAt(1);
		priceEdit.setId(3000 + typeOrder);
		EditText stockEdit = (EditText) stock_container.getChildAt(1);
		stockEdit.setId(4000 + typeOrder);
		// Id
		addItem.setId(typeOrder);
		if (typeEntity != null) {
			// A loaded type keeps its server id as the tag and shows its saved values; a new row
			// gets tag 0 so saving sends it as an insert.
			addItem.setTag(Integer.valueOf(typeEntity.getProductTypeId()));
			nameEdit.setText(typeEntity.getTypeName());
			priceEdit.setText(typeEntity.getPrice().toString());
			stockEdit.setText(typeEntity.getStock().toString());
		} else {
			addItem.setTag(Integer.valueOf(0));
		}
	}

	/**
	 * Confirmation dialog for deleting the product being edited; only item 0 deletes.
	 */
	public void deleteProductChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("确认要删除该产品吗？")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							final Handler handler = new Handler() {
								public void handleMessage(Message msg) {
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									if (msg.what == 1) {
										Result res = (Result) msg.obj;
										if (res.OK()) {
											ProductAdd.this.finish();
										}
										UIHelper.ToastMessage(ProductAdd.this,
												res.getErrorMessage());
									} else {
										((AppException) msg.obj)
												.makeToast(ProductAdd.this);
									}
								}
							};
							// Deletes by the product's server id on a worker thread and broadcasts
							// the result before posting it to the local handler.
							new Thread() {
								public void run() {
									Message msg = new Message();
									try {
										Result res = ApiClient.deleteProduct(
												appContext,
												product.getproductId());
										msg.what = 1;
										msg.obj = res;
										// 发送通知广播
										UIHelper.sendBroadCastProduct(
												ProductAdd.this, 1, res,
												product);
									} catch (AppException e) {
										e.printStackTrace();
										msg.what = -1;
										msg.obj = e;
									}
									handler.sendMessage(msg);
								}
							}.start();
							// 显示进度条
							mProgressDialog.show();
						}
					}
				}).create();
		imageDialog.show();
	}

}
