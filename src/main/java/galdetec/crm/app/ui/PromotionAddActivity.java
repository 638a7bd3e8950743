/*
 * Lets the user create a new promotion or edit one passed in the intent extra "obj", and delete an
 * existing one. onCreate wires the form and starts a background thread that loads products into
 * the product spinner through productListHandler; when a promotion was passed in, the form is
 * filled and the screen switches to edit mode. save() validates the fields, builds a Promotion and
 * hands it to SavePromotionTask, which calls the add or edit API depending on isEditMode. Both the
 * save and delete tasks broadcast the promotion list refresh action and close the screen only when
 * the server returns error code 0.
 */
package galdetec.crm.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.bean.CouponTypeEnum;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.bean.ProductsList;
import galdetec.crm.app.bean.Promotion;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.widget.DateTimePicKDialog;
import galdetec.crm.wetobao.R;

public class PromotionAddActivity extends Activity {

	private AppContext ctx;
	private ProgressDialog mProgressDialog;
	/**
	 * Starts false, so the first click on the switch row takes the hide branch and collapses the
	 * advanced table.
	 */
	private boolean simpleMode;

	/**
	 * Set in onCreate only when a promotion arrives in the intent; SavePromotionTask reads it to
	 * choose between the edit and add API calls.
	 */
	private boolean isEditMode = false;
	private Button promotion_add_del;
	private EditText promotion_add_discount;
	private EditText promotion_add_end_time;
	private EditText promotion_add_maxnum;
	private EditText promotion_add_minprice;
	private EditText promotion_add_name;
	private Spinner promotion_add_productid;
	private EditText promotion_add_start_time;
	private TextView promotion_add_discount_title;
	TableLayout promotion_add_advanced;
	private TextView title_promotion;
	private Spinner promotion_add_type;

	/**
	 * Null for a new promotion; in edit mode it is the promotion being changed and is also what
	 * PromotionDelTask deletes.
	 */
	private Promotion curPromotion;
	private Calendar cal;

	/**
	 * Shared by the product spinner's adapter and productListHandler, so products appended here
	 * appear once notifyDataSetChanged is called; index 0 is always the default entry added in
	 * onCreate.
	 */
	private List<Product> productListData = new ArrayList<Product>();
	private Handler productListHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_promotion_add);
		this.ctx = ((AppContext) getApplication());

		mProgressDialog = new ProgressDialog(this);

		cal = Calendar.getInstance();
		cal.setTime(new java.util.Date());

		title_promotion = (TextView) findViewById(R.id.title_promotion);
		promotion_add_discount_title = (TextView) findViewById(R.id.promotion_add_discount_title);

		ImageView common_back_img = (ImageView) findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});
		Button promotion_add_sure = (Button) findViewById(R.id.promotion_add_sure);
		promotion_add_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		promotion_add_del = (Button) findViewById(R.id.promotion_add_del);
		promotion_add_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPromotionDel();
			}
		});

		this.promotion_add_name = ((EditText) findViewById(R.id.promotion_add_name));
		this.promotion_add_discount = ((EditText) findViewById(R.id.promotion_add_discount));

		this.promotion_add_type = ((Spinner) findViewById(R.id.promotion_add_type));
		// The array order fixes the spinner positions: DISCOUNT at 0 and REDUCE_PRICE at 1, which
		// fillEditData relies on when it subtracts 1 from the stored type.
		CouponTypeEnum[] couponTypeArr = { CouponTypeEnum.DISCOUNT,
				CouponTypeEnum.REDUCE_PRICE };
		ArrayAdapter<CouponTypeEnum> couponTypeAdapter = new ArrayAdapter<CouponTypeEnum>(
				this.ctx, android.R.layout.simple_spinner_item, couponTypeArr);
		couponTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.promotion_add_type.setAdapter(couponTypeAdapter);
		this.promotion_add_type
				.setOnItemSelectedListener(this.spinnerItemSelectedListener);

		this.promotion_add_start_time = ((EditText) findViewById(R.id.promotion_add_start_time));
		this.promotion_add_end_time = ((EditText) findViewById(R.id.promotion_add_end_time));

		// Both pickers open at the current time for a new promotion; fillEditData replaces these
		// listeners with ones starting at the stored times.
		this.promotion_add_start_time
				.setOnClickListener(new timeOnClickListener(
						promotion_add_start_time, new java.util.Date()));
		this.promotion_add_end_time.setOnClickListener(new timeOnClickListener(
				promotion_add_end_time, new java.util.Date()));

		this.promotion_add_minprice = ((EditText) findViewById(R.id.promotion_add_minprice));
		this.promotion_add_maxnum = ((EditText) findViewById(R.id.promotion_add_maxnum));
		this.promotion_add_productid = ((Spinner) findViewById(R.id.promotion_add_productid));
		// Product id 0 stands for every product; it stays selected unless the user picks one or
		// edit mode selects the promotion's own product.
		Product pDefault = new Product();
		pDefault.setName("全部产品");
		pDefault.setProductId(0);
		productListData.add(pDefault);
		ArrayAdapter<Product> couponProductidAdapter = new ArrayAdapter<Product>(
				this.ctx, android.R.layout.simple_spinner_item, productListData);
		couponProductidAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.promotion_add_productid.setAdapter(couponProductidAdapter);

		RelativeLayout promotion_add_switch = (RelativeLayout) findViewById(R.id.promotion_add_switch);
		promotion_add_advanced = (TableLayout) findViewById(R.id.promotion_add_advanced);
		// Toggles the advanced table between visible and gone, keeping simpleMode in step with
		// what is shown.
		promotion_add_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (simpleMode) {
					promotion_add_advanced.setVisibility(View.VISIBLE);
					simpleMode = false;
				} else {
					promotion_add_advanced.setVisibility(View.GONE);
					simpleMode = true;
				}
			}
		});

		// Runs on the main thread; msg.what carries the product count, so an empty list (0) or a
		// failed load (-1) adds nothing. The selection loop still runs, matching the string form
		// of each product id with the promotion's product id; if none matches, the default entry
		// stays selected.
		productListHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what > 0 && msg.obj != null) {
					productListData.addAll((List<Product>) msg.obj);
					((ArrayAdapter<?>) promotion_add_productid.getAdapter()).notifyDataSetChanged();
				}
				// 编辑模式下选中该促销的产品
				if (curPromotion != null)
					for (int i = 0; i < productListData.size(); i++)
						if (String.valueOf(productListData.get(i).getproductId()).equals(curPromotion.getProductId()))
							promotion_add_productid.setSelection(i);
			};
		};
		// The thread is started before curPromotion is read, yet the handler still sees it: the
		// reply is handled on the main looper only after onCreate returns.
		getProductList();

		this.curPromotion = ((Promotion) getIntent().getSerializableExtra("obj"));
		if (curPromotion != null) {
			fillEditData();
			this.isEditMode = true;
			// In edit mode the name can no longer be typed into.
			promotion_add_name.setFocusable(false);
			title_promotion.setText(getResources().getString(
					R.string.title_activity_promotion_edit));
			promotion_add_del.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stored type values start at 1, so type "1" selects spinner position 0 (DISCOUNT) and "2"
	 * selects position 1.
	 */
	private void fillEditData() {
		this.promotion_add_name.setText(curPromotion.getPromotionName());
		this.promotion_add_type.setSelection(Integer.parseInt(curPromotion
				.getPromotionType()) - 1);
		this.promotion_add_discount.setText(curPromotion.getDiscount() + "0");
		this.promotion_add_start_time.setText(TimeUtil
				.formatTimeSimple2(curPromotion.getStartTime()));
		this.promotion_add_end_time.setText(TimeUtil
				.formatTimeSimple2(curPromotion.getEndTime()));
		// Stored times are in seconds and Date takes milliseconds, so a value of "60" becomes
		// 60000 ms.
		this.promotion_add_start_time
				.setOnClickListener(new timeOnClickListener(
						promotion_add_start_time, new java.util.Date(Long
								.parseLong(curPromotion.getStartTime()) * 1000)));
		this.promotion_add_end_time.setOnClickListener(new timeOnClickListener(
				promotion_add_end_time, new java.util.Date(Long
						.parseLong(curPromotion.getEndTime()) * 1000)));

		this.promotion_add_minprice.setText(curPromotion.getMinPrice() + "0");
		this.promotion_add_maxnum.setText(curPromotion.getMaxNum());
	}

	/**
	 * Loads the product list off the main thread and always posts exactly one message to
	 * productListHandler, with either the list or the caught exception.
	 */
	public void getProductList() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ProductsList list = ctx.getProductsList(0, false,
							"add_time desc", "-1");
					// The size doubles as the success flag that the handler tests with what > 0.
					msg.what = list.getProductsList().size();
					msg.obj = list.getProductsList();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				productListHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 保存促销活动
	 */
	private void save() {
		// Name, discount, start and end time are required and are checked in this order; the first
		// empty one shows its toast and stops the save.
		String name = this.promotion_add_name.getText().toString().trim();
		if (name.equals("")) {
			UIHelper.ToastMessage(ctx, "请输入促销活动名称");
			return;
		}
		String discount = this.promotion_add_discount.getText().toString()
				.trim();
		if (discount.equals("")) {
			UIHelper.ToastMessage(ctx, "请输入促销活动折扣");
			return;
		}
		String startTime = this.promotion_add_start_time.getText().toString()
				.trim();
		if (startTime.equals("")) {
			UIHelper.ToastMessage(ctx, "请输入正确的开始时间");
			return;
		}
		String endTime = this.promotion_add_end_time.getText().toString().trim();
		if (endTime.equals("")) {
			UIHelper.ToastMessage(ctx, "请输入正确的结束时间");
			return;
		}
		// Only an end strictly before the start is rejected; equal start and end times pass.
		if (TimeUtil.parseDateSimple(endTime) < TimeUtil
				.parseDateSimple(startTime)) {
			UIHelper.ToastMessage(ctx, "结束时间不能早于开始时间");
			return;
		}

		// Type, product, minimum price and maximum count are not validated; minimum price and
		// maximum count may be sent as empty strings.
		String typeV = ((CouponTypeEnum) this.promotion_add_type
				.getSelectedItem()).getValue();
		int productid = ((Product) this.promotion_add_productid
				.getSelectedItem()).getproductId();
		String productName = ((Product) this.promotion_add_productid
				.getSelectedItem()).getName();
		String minPrice = this.promotion_add_minprice.getText().toString()
				.trim();
		String maxNum = this.promotion_add_maxnum.getText().toString().trim();

		Promotion promotion = new Promotion();
		promotion.setPromotionName(name);
		promotion.setPromotionType(typeV);
		promotion.setDiscount(discount);
		promotion.setStartTime(String.valueOf(TimeUtil
				.parseTimeSimple2(startTime)));
		promotion
				.setEndTime(String.valueOf(TimeUtil.parseTimeSimple2(endTime)));
		promotion.setProductId(String.valueOf(productid));
		promotion.setProductName(productName);
		promotion.setMinPrice(minPrice);
		promotion.setMaxNum(maxNum);
		// The request runs in SavePromotionTask; the screen stays open until its result arrives.
		SavePromotionTask savePromotionTask = new SavePromotionTask();
		savePromotionTask.execute(promotion);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	public void finishSelf() {
		finish();
	}

	/**
	 * Initialized with the activity instance, so it already exists when onCreate attaches it to
	 * the type spinner. Each selection relabels the discount field with the chosen type's text and
	 * a full-width colon.
	 */
	private AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			promotion_add_discount_title.setText(promotion_add_type
					.getSelectedItem().toString() + "：");
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * 是否删除促销活动
	 */
	public void isPromotionDel() {

		// Deletion starts only from the positive button; the negative button has no listener and
		// just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除该促销活动吗？删除后不能恢复");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PromotionDelTask promotionDelTask = new PromotionDelTask();
				promotionDelTask.execute();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 删除促销活动
	 */
	class PromotionDelTask extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null if the request throws, so onPostExecute then shows the network error.
		 */
		private galdetec.crm.app.bean.Result rs = null;

		/**
		 * Any AppException is swallowed here and leaves rs null for onPostExecute; the returned
		 * value is never used.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				// Uses curPromotion, which is set only in edit mode, the only mode in which
				// onCreate makes the delete button visible.
				rs = ApiClient.delPromotion(ctx, curPromotion);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// rs stays null when the request failed
			if (rs == null) {
				UIHelper.ToastMessage(ctx, getString(R.string.network_not_connected));
				return;
			}
			// The message is shown in both cases; only error code 0 refreshes the list and closes
			// the screen.
			UIHelper.ToastMessage(ctx, rs.getErrorMessage());
			if (rs.getErrorCode() == 0) {
				Intent intent = new Intent("galdetec.crm.app.action.promotion.list.refresh");
				ctx.sendBroadcast(intent);
				finishSelf();
			}
		}
	}

	/**
	 * 保存促销活动
	 */
	class SavePromotionTask extends AsyncTask<Promotion, Integer, String> {
		/**
		 * Stays null when the request throws, which onPostExecute reports as a network error.
		 */
		private galdetec.crm.app.bean.Result rs = null;

		@Override
		protected String doInBackground(Promotion... params) {
			try {
				// The same Promotion built by save() goes to either call; only isEditMode decides
				// which.
				if (isEditMode) { // 修改
					rs = ApiClient.editPromotion(ctx, params[0]);
				} else { // 新增
					rs = ApiClient.addPromotion(ctx, params[0]);
				}
			} catch (AppException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Shown on the main thread before doInBackground runs and dismissed first thing in
			// onPostExecute, whatever the outcome.
			mProgressDialog.setMessage("保存操作中...");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// rs stays null when the request failed
			if (rs == null) {
				UIHelper.ToastMessage(ctx, getString(R.string.network_not_connected));
				return;
			}
			UIHelper.ToastMessage(ctx, rs.getErrorMessage());
			if (rs.getErrorCode() == 0) {
				Intent intent = new Intent("galdetec.crm.app.action.promotion.list.refresh");
				ctx.sendBroadcast(intent);
				finishSelf();
			}

		}
	}

	/**
	 * Each time field gets its own listener and its own picker dialog.
	 */
	class timeOnClickListener implements View.OnClickListener {

		EditText target;
		java.util.Date curDate;
		DateTimePicKDialog dateTimePicKDialog;

		timeOnClickListener(EditText target, java.util.Date d) {
			this.target = target;
			this.curDate = d;
			// The dialog is built once here with its starting date, so each click reopens the same
			// dialog rather than a new one.
			dateTimePicKDialog = new DateTimePicKDialog(PromotionAddActivity.this,curDate);
		}

		@Override
		public void onClick(View v) {
			dateTimePicKDialog.dateTimePicKDialog(target,0);
		}

	}

}
