/*
 * Shows a form for creating a coupon or, when the starting Intent carries a Coupon under "obj",
 * for editing or deleting that coupon. onCreate wires the widgets, seeds the product spinner with
 * an all-products entry and starts a background product fetch whose result comes back through
 * productListHandler on the main thread. saveCoupon validates the fields, builds a Coupon and
 * hands it to SaveCouponTask, which calls the add or edit API according to isEditMode, while
 * CouponDelTask calls the delete API. Both tasks end in showResult, which on success broadcasts a
 * coupon-list refresh action and closes the screen.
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
import android.util.Log;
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
import galdetec.crm.app.bean.Coupon;
import galdetec.crm.app.bean.CouponTypeEnum;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.bean.ProductsList;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.widget.DateTimePicKDialog;
import galdetec.crm.wetobao.R;

public class CouponAddActivity extends Activity {

	/************** 页面控件 ************/
	private TextView title_coupon,// 顶部标题
			add_coupon_value_title;// 优惠券力度标题
	private EditText add_coupon_name,// 优惠券名称
			add_coupon_value,// 优惠券力度
			add_coupon_start_time,// 开始时间
			add_coupon_end_time,// 结束时间
			add_coupon_pw,// 优惠密码
			add_coupon_minprice,// 最少消费金额
			add_coupon_maxnum;// 优惠券数量
	private Spinner add_coupon_type,// 优惠券类型（优惠券，现金券）
			add_coupon_productid;// 优惠券产品
	private TableLayout add_coupon_advanced;// 高级设置
	private Button add_coupon_del;// 删除优惠券（仅编辑模式中显示）

	private AppContext ctx;// 上下文环境
	private ProgressDialog mProgressDialog;// 进度
	private Calendar cal;// 日期
	private List<Product> productListData = new ArrayList<Product>();// 产品数据
	private Handler productListHandler;// 产品数据处理
	private Coupon curCoupon;// 当前优惠券数据，当该对象不为空时，表示该页面是编辑模式
	/**
	 * Set true only after fillEditData has run in onCreate; SaveCouponTask reads it to choose
	 * editCoupon over addCoupon.
	 */
	private boolean isEditMode = false;
	// 高级模式开关
	private boolean simpleMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon_add);
		// The Application object serves as the context for toasts, adapters and API calls
		// throughout this screen.
		ctx = (AppContext) getApplication();
		mProgressDialog = new ProgressDialog(this);
		cal = Calendar.getInstance();
		cal.setTime(new Date());
		/*************** 返回按钮事件 ***************/
		ImageView common_back_img = (ImageView) this
				.findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSelf();
			}// end onClick(View v)
		});// end common_back_img.setOnClickListener()

		title_coupon = (TextView) findViewById(R.id.title_coupon);

		/******************** 初始化界面表单元素 Begin ********************/
		add_coupon_value_title = (TextView) findViewById(R.id.add_coupon_value_title);
		add_coupon_del = (Button) findViewById(R.id.add_coupon_del);
		add_coupon_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCouponDel();
			}// end onClick(View v)
		});// end add_coupon_del.setOnClickListener()
		// START 初始化优惠券名称表单
		add_coupon_name = (EditText) findViewById(R.id.add_coupon_name);
		// END 初始化优惠券名称表单
		// START 初始化优惠券类型表单
		add_coupon_type = (Spinner) findViewById(R.id.add_coupon_type);
		// Spinner positions follow this array order, which fillEditData relies on: stored type "1"
		// maps to position 0 (YHQ) and "2" to position 1 (XJQ).
		CouponTypeEnum couponTypeArr[] = { CouponTypeEnum.YHQ,
				CouponTypeEnum.XJQ };
		ArrayAdapter<CouponTypeEnum> couponAdapter = new ArrayAdapter<CouponTypeEnum>(
				ctx, android.R.layout.simple_spinner_item, couponTypeArr);
		couponAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		add_coupon_type.setAdapter(couponAdapter);
		// The listener field is initialized while the activity is constructed, so it is already
		// non-null here; selecting a type retitles the value field.
		add_coupon_type.setOnItemSelectedListener(spinnerItemSelectedListener);
		// END 初始化优惠券类型表单
		// START 初始化优惠券力度表单
		add_coupon_value = (EditText) findViewById(R.id.add_coupon_value);
		// END 初始化优惠券力度表单
		// START 初始化开始、结束时间表单
		add_coupon_start_time = (EditText) findViewById(R.id.add_coupon_start_time);
		add_coupon_end_time = (EditText) findViewById(R.id.add_coupon_end_time);

		// Both pickers start at the current time; in edit mode fillEditData replaces these
		// listeners with ones seeded from the stored times.
		add_coupon_start_time.setOnClickListener(new timeOnClickListener(
				add_coupon_start_time, new Date()));
		add_coupon_end_time.setOnClickListener(new timeOnClickListener(
				add_coupon_end_time, new Date()));
		// END 初始化开始、结束时间表单
		// START 初始化优惠券产品ID表单
		add_coupon_productid = (Spinner) findViewById(R.id.add_coupon_productid);
		// 填充默认选项“所有产品”，表示不针对某个特定产品，对所有产品有效
		Product pDefault = new Product();
		pDefault.setName("全部产品");
		// Product id 0 is the marker saveCoupon treats as an all-products coupon (range "1"); any
		// other id gives range "2".
		pDefault.setProductId(0);
		// The adapter wraps this same list, so the handler's later addAll shows up in the spinner
		// after notifyDataSetChanged.
		productListData.add(pDefault);
		ArrayAdapter<Product> couponProductidAdapter = new ArrayAdapter<Product>(
				ctx, android.R.layout.simple_spinner_item, productListData);
		couponProductidAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		add_coupon_productid.setAdapter(couponProductidAdapter);
		// END 初始化优惠券产品ID表单
		// START 初始化优惠券密码表单
		add_coupon_pw = (EditText) findViewById(R.id.add_coupon_pw);
		// END 初始化优惠券密码表单
		// START 初始化最少消费金额表单
		add_coupon_minprice = (EditText) findViewById(R.id.add_coupon_minprice);
		// END 初始化最少消费金额表单
		// START 初始化优惠券数量表单
		add_coupon_maxnum = (EditText) findViewById(R.id.add_coupon_maxnum);
		// END 初始化优惠券数量表单
		// START 初始化优惠券高级设置表单
		RelativeLayout add_coupon_switch = (RelativeLayout) findViewById(R.id.add_coupon_switch);
		add_coupon_advanced = (TableLayout) findViewById(R.id.add_coupon_advanced);
		add_coupon_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (simpleMode) { // 如果现为简约模式，点击后展开！
					add_coupon_advanced.setVisibility(View.VISIBLE);
					simpleMode = false;
				} else { // 如果现为展开，则点击后收起！
					add_coupon_advanced.setVisibility(View.GONE);
					simpleMode = true;
				}
			}// end onClick(View v)
		});// end add_coupon_switch.setOnClickListener()
		// END 初始化优惠券高级设置表单
		// --------------------------------------------END 初始化界面表单元素
		Button add_coupon_sure = (Button) findViewById(R.id.add_coupon_sure);
		add_coupon_sure.setOnClickListener(new View.OnClickListener() {
			// 点击保存按钮事件
			@Override
			public void onClick(View v) {
				saveCoupon();
			}
		});

		// 初始化产品数据处理回调
		productListHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only a non-empty, successful fetch is appended. Items land behind the default
				// "全部产品" entry, so that entry stays at position 0 and the spinner's default means
				// "all products". A failure (what == -1) is shown to the user.
				if (msg.what > 0 && msg.obj != null) {
					productListData.addAll((List<Product>) msg.obj);// 获取到产品数据时，填充到产品列表中
					((ArrayAdapter<?>) add_coupon_productid.getAdapter()).notifyDataSetChanged();
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ctx);
				}
				// 编辑模式下选中该优惠券的产品
				if (curCoupon != null)
					for (int i = 0; i < productListData.size(); i++)
						if (String.valueOf(productListData.get(i).getproductId()).equals(curCoupon.getProductId()))
							add_coupon_productid.setSelection(i);
			}
		};
		// Runs before the edit-mode setup below; the comment in handleMessage explains why
		// selecting the coupon's product still works.
		getProductList(); // 获取产品数据

		/***** 如果是编辑模式，从传参中接收Coupon对象 ********/
		curCoupon = (Coupon) getIntent().getSerializableExtra("obj");
		if (curCoupon != null) { // 编辑模式的话，初始化表单数据
			fillEditData();
			isEditMode = true; // 开启“编辑模式”开关
			// The name cannot take focus in edit mode, so it stays as loaded.
			add_coupon_name.setFocusable(false); // 关闭优惠券名称表单写模式
			title_coupon.setText(getResources().getString(
					R.string.title_activity_coupon_edit));
			add_coupon_del.setVisibility(View.VISIBLE);// 显示删除按钮
		}

	}// ---------------------------------------end onCreate(Bundle
		// savedInstanceState)

	/**
	 * 填充表单数据 (编辑模式的时候，需要先将优惠券的数据填入到表单中)
	 */
	private void fillEditData() {
		add_coupon_name.setText(this.curCoupon.getCouponName()); // 优惠券名称
		// Example: stored type "2" selects position 1; a non-numeric type makes parseInt throw.
		add_coupon_type.setSelection(Integer.parseInt(this.curCoupon
				.getCouponType()) - 1);// 优惠券类型（优惠券、现金券）
		// The shown text is the stored value followed by "0", e.g. a value of "8.5" is shown as
		// "8.50".
		add_coupon_value.setText(this.curCoupon.getCouponValue() + "0"); // 优惠动力度
		// 时间以秒级timestamp字符串存储
		String startTime = curCoupon.getStartTime();
		String endTime = curCoupon.getEndTime();
		add_coupon_start_time
				.setText(TimeUtil.formatTimeSimple2(startTime)); // 开始时间-View
		add_coupon_end_time.setText(TimeUtil.formatTimeSimple2(endTime)); // 结束时间-View
		add_coupon_start_time.setOnClickListener(new timeOnClickListener(
				add_coupon_start_time,
				new Date(Long.parseLong(startTime) * 1000))); // 开始时间-Event
		add_coupon_end_time.setOnClickListener(new timeOnClickListener(
				add_coupon_end_time, new Date(Long.parseLong(endTime) * 1000))); // 结束时间-Event
		add_coupon_pw.setText(this.curCoupon.getPassword()); // 密码
		add_coupon_minprice.setText(this.curCoupon.getMinPrice() + "0");// 最低消费价格
		add_coupon_maxnum.setText(this.curCoupon.getMaxNum());// 最大优惠券数

	}

	/**
	 * 获取产品数据
	 */
	public void getProductList() {
		// Network work runs on a plain thread and touches no views; the outcome is posted as a
		// Message whose what is the list size and obj the list, or what is -1 and obj the
		// AppException.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					ProductsList list = ctx.getProductsList(0, false,
							"add_time desc", "-1");
					// A size of 0 makes handleMessage skip the append, leaving only the default
					// entry.
					msg.what = list.getProductsList().size();
					msg.obj = list.getProductsList();// 产品数据封装在obj中
				} catch (AppException e) {// 获取失败的情况
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				productListHandler.sendMessage(msg);
			}// end run()
		}.start();
	}

	/**
	 * 保存优惠券
	 */
	private void saveCoupon() {
		// Each check sits in the previous one's else branch, so only the first empty or invalid
		// field is reported and nothing is saved until all pass.
		String couponName = add_coupon_name.getText().toString().trim();
		if (couponName.equals("")) {
			UIHelper.ToastMessage(ctx, "请输入优惠券名称");
		} else {
			String couponValue = add_coupon_value.getText().toString().trim();
			if (couponValue.equals("")) {
				UIHelper.ToastMessage(ctx, "请输入优惠券力度");
			} else {
				String startTime = add_coupon_start_time.getText().toString()
						.trim();
				if (startTime.equals("")) {
					UIHelper.ToastMessage(ctx, "请输入正确的开始时间");
				} else {
					String endTime = add_coupon_end_time.getText().toString()
							.trim();
					if (endTime.equals("")) {
						UIHelper.ToastMessage(ctx, "请输入正确的结束时间");
					} else if (TimeUtil.parseDateSimple(endTime) < TimeUtil
							.parseDateSimple(startTime)) {
						UIHelper.ToastMessage(ctx, "结束时间不能早于开始时间");
					} else {
						String couponTypeV = ((CouponTypeEnum) add_coupon_type
								.getSelectedItem()).getValue();
						Log.i("*********couponTypeV*********", couponTypeV);
						// Range "1" means the coupon is not tied to one product; it becomes "2"
						// when a real product (id not 0) is selected.
						String couponRange = "1";
						int couponProductid = ((Product) add_coupon_productid
								.getSelectedItem()).getproductId();
						String couponProductName = ((Product) add_coupon_productid
								.getSelectedItem()).getName();
						if (couponProductid != 0)
							couponRange = "2";
						String couponPW = add_coupon_pw.getText().toString()
								.trim(); // 优惠密码
						String couponMinPrice = add_coupon_minprice.getText()
								.toString().trim(); // 最少消费金额
						String couponMaxNum = add_coupon_maxnum.getText()
								.toString().trim(); // 优惠券数量
						// A new Coupon is built even in edit mode, not curCoupon, so the edit call
						// receives only the fields set below.
						Coupon coupon = new Coupon();
						coupon.setCouponName(couponName);
						coupon.setCouponType(couponTypeV);
						coupon.setCouponValue(couponValue);
						// Times go into the Coupon as the string form of what
						// TimeUtil.parseTimeSimple2 returns for the text shown in the field.
						coupon.setStartTime(String
								.valueOf(TimeUtil.parseTimeSimple2(startTime)));
						coupon.setEndTime(String.valueOf(TimeUtil
								.parseTimeSimple2(endTime)));
						coupon.setCouponRange(couponRange);
						coupon.setProductId(String.valueOf(couponProductid));
						coupon.setProductName(couponProductName);
						coupon.setPassword(couponPW);
						coupon.setMinPrice(couponMinPrice);
						coupon.setMaxNum(couponMaxNum);
						// 开始保存
						SaveCouponTask saveCouponTask = new SaveCouponTask();
						// The API call runs off the main thread, so this method returns at once.
						saveCouponTask.execute(coupon);
					}
				}
			}

		}
	}

	/**
	 * 监听日期点击事件
	 */
	class timeOnClickListener implements View.OnClickListener {
		/**
		 * Each listener owns one dialog built at construction from its starting date, and every
		 * tap on its field reuses that dialog.
		 */
		EditText target; // 控件
		Date curDate;
		DateTimePicKDialog dateTimePicKDialog;

		timeOnClickListener(EditText target, Date d) {
			this.target = target;
			this.curDate = d;
			dateTimePicKDialog = new DateTimePicKDialog(CouponAddActivity.this,
					curDate);
		}

		@Override
		public void onClick(View v) {
			// Hands this listener's EditText to its dialog each time the field is tapped.
			dateTimePicKDialog.dateTimePicKDialog(target, 0);
		}
	}// end timeOnClickListener

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}// end onCreateOptionsMenu(Menu menu)

	/**
	 * 结束自身
	 */
	public void finishSelf() {
		this.finish();
	}// end finishSelf

	/**
	 * 显示保存或删除的结果
	 */
	private void showResult(Result rs, AppException err) {
		// 接口调用失败时没有结果，提示失败原因
		if (rs == null) {
			err.makeToast(ctx);
			return;
		}
		UIHelper.ToastMessage(ctx, rs.getErrorMessage()); // 显示操作结果
		// Error code 0 counts as success: the list screen is told to refresh through a broadcast
		// and this screen closes. Any other code leaves the form open with the server message
		// shown, so the user can retry.
		if (rs.getErrorCode() == 0) {
			// 发送广播，告知优惠券列表刷新数据
			Intent intent = new Intent(
					"galdetec.crm.app.action.coupon.list.refresh");
			// Goes out through the application context; any receiver registered for this action
			// string picks it up.
			ctx.sendBroadcast(intent);
			// 关闭自身
			finishSelf();
		}
	}// end showResult

	/**
	 * 任务：保存优惠券
	 */
	class SaveCouponTask extends AsyncTask<Coupon, Integer, String> {

		/**
		 * Written on the background thread and read in onPostExecute; AsyncTask guarantees the
		 * write is visible there.
		 */
		private Result rs = null;
		private AppException err = null;// 接口调用失败的异常

		@Override
		protected String doInBackground(Coupon... params) {
			// 开始保存
			try {
				if (isEditMode)
					rs = ApiClient.editCoupon(ctx, params[0]); // 编辑模式,操作接口，编辑优惠券
				else
					rs = ApiClient.addCoupon(ctx, params[0]); // 新增模式,操作接口：添加优惠券
			} catch (AppException e) {
				e.printStackTrace();
				err = e;
			}
			// The result travels through the rs field, not the return value, so onPostExecute
			// reads rs. The field stays null when the API call throws, and err holds the exception.
			return null;
		}// end doInBackground(Coupon... params)

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog is up for the whole
			// call; onPostExecute dismisses it.
			mProgressDialog.setMessage("保存操作中...");
			mProgressDialog.show();
		}
		

		@Override
		protected void onPostExecute(String result) {
			// The isShowing check avoids dismissing a dialog that is no longer shown.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			showResult(rs, err);
		}// end onPostExecute(String result)

	}// end SaveCouponTask

	/**
	 * 确认是否删除当前优惠券（删除按钮仅在编辑模式中显示）
	 */
	public void isCouponDel() {
		// Only a confirmation: deletion starts from the positive button, while the negative
		// button, with a null listener, just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除该优惠券吗？删除后不能恢复");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CouponDelTask couponDelTask = new CouponDelTask();
				// No progress dialog is shown for deletion, unlike saving.
				couponDelTask.execute();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 任务：删除优惠券
	 */
	class CouponDelTask extends AsyncTask<String, Integer, String> {

		/**
		 * Same hand-off as in SaveCouponTask: filled in the background, read in onPostExecute.
		 */
		private Result rs = null;
		private AppException err = null;// 接口调用失败的异常

		@Override
		protected String doInBackground(String... params) {
			// 开始删除
			try {
				// Deletes curCoupon, which is set only in edit mode, the only mode in which
				// onCreate makes the delete button visible.
				rs = ApiClient.delCoupon(ctx, curCoupon); // 操作接口：删除优惠券
			} catch (AppException e) {
				e.printStackTrace();
				err = e;
			}
			return null;
		}// end doInBackground(String... params)

		@Override
		protected void onPostExecute(String result) {
			// Like save, delete shows the failure and keeps the screen open.
			showResult(rs, err);
		}// end onPostExecute(String result)

	}// end CouponDelTask

	/** 当优惠券类型发生变化的时候 */
	private AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The label becomes the selected type's toString plus a full-width colon, so switching
			// type retitles the value field.
			add_coupon_value_title.setText(add_coupon_type.getSelectedItem()
					.toString() + "：");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

}// end CouponAddActivity
