/*
 * Main screen activity with four swipeable pages (products, customers, orders and a "more" page)
 * driven by a ScrollLayout and a row of footer radio buttons. Each list page follows one path: a
 * filter button, refresh gesture or scroll to the bottom calls a loadLv*Data method, which fetches
 * on a new thread and posts a Message whose what is the item count (-1 on failure), arg1 the
 * action (1 first load, 2 pull refresh, 3 next page, 4 filter change) and arg2 the list (1
 * products, 2 customers, 3 orders). The handler built by getLvHandler passes it to handleLvData,
 * which replaces or appends the shared data list, then sets the footer text and the list tag that
 * gates further paging. Cached products and customers fill their lists first if no network result
 * has arrived yet. Broadcast receivers refresh products after a publish and the shop details after
 * a profile update, and activity results add or edit customers chosen from contacts.
 */
package galdetec.crm.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.common.Log;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import greendroid.widget.CustomerActionGrid;
import greendroid.widget.ProductActionGrid;
import greendroid.widget.ShopActionGrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.ListViewCustomerAdapter;
import galdetec.crm.app.adapter.ListViewOrderAdapter;
import galdetec.crm.app.adapter.ListViewProductAdapter;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.api.ConstantS;
import galdetec.crm.app.api.ContentHelp;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.CustomersList;
import galdetec.crm.app.bean.Notice;
import galdetec.crm.app.bean.Order;
import galdetec.crm.app.bean.OrdersList;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.bean.ProductsList;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.bean.Shop;
import galdetec.crm.app.bean.User;
import galdetec.crm.app.common.BitmapManager;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.widget.PullToRefreshListView;
import galdetec.crm.app.widget.ScrollLayout;
import galdetec.crm.wetobao.R;

/**
 * The three list pages share one pattern, so each keeps a parallel group of fields: handler,
 * footer views, list view, adapter, data list, loaded count and current catalog.
 */
public class Main extends BaseActivity {

	private ProductActionGrid mGrid;

	private ShopActionGrid shopGrid;

	private CustomerActionGrid customerGrid;

	private ImageButton mHead_product_add;
	private ImageButton mHead_product_share;

	private ImageButton mHead_shop_share;
	private ImageButton main_head_customer_add;

	private ImageButton mFoot_customer_add;
	private ImageButton mFoot_product_add;

	// 页码控制
	private ScrollLayout mScrollLayout;
	/**
	 * Footer radio buttons indexed by page; each carries its own page index as its view tag, which
	 * the click listener reads back.
	 */
	private RadioButton[] mButtons;

	/**
	 * Header titles indexed by page; setCurPoint reads the entry for the new page, so the array
	 * needs at least as many entries as there are pages.
	 */
	private String[] mHeadTitles;

	private ProductReceiver productReceiver;
	private UpdateUserInfoReceiver userInfoUpdateReceiver;
	/**
	 * Page count taken from the ScrollLayout's children; setCurPoint rejects any index outside 0
	 * to mViewCount - 1.
	 */
	private int mViewCount;
	/**
	 * Index of the page shown now; starts at 0 (products) and changes only in setCurPoint.
	 */
	private int mCurSel;

	private ImageView frameb_more_shoppinlogo;
	private TextView frameb_more_shoppingname;
	private TextView frameb_more_shoppingcontact;
	private TextView frameb_more_shoppingurl;

	/***************************** ListView Products (pull down && up refresh) *******************************************/
	private Handler lvProductsHandler;
	/**
	 * Footer row holding the "more" text, progress bar and add button; the scroll listener
	 * compares its position to the last visible one to detect the bottom.
	 */
	private View lvProducts_footer;
	private TextView lvProducts_foot_more;
	private ProgressBar lvProducts_foot_progress;
	private PullToRefreshListView lvProducts;

	private ListViewProductAdapter lvProductsAdapter;
	/**
	 * The list is handed to the adapter once and is only ever changed in place (clear, addAll,
	 * add) in this class.
	 */
	private List<Product> lvProductsData = new ArrayList<Product>();

	/**
	 * Number of products loaded so far; the scroll listener divides it by 20 to choose the next
	 * page to fetch.
	 */
	private int lvProductSumData;
	/**
	 * Active product filter; background loads compare their catalog against it before posting a
	 * result.
	 */
	private int curProductCatalog = ProductsList.CATALOG_ADDTIME;
	// 产品筛选按钮
	private Button framebtn_Products_addtime;
	private Button framebtn_Products_stock;
	private Button framebtn_Products_click;
	private Button framebtn_Products_sale;
	private Button framebtn_Products_nosale;

	/**************************** ListView Customers (pull down && up refresh) ***************************************/
	private Handler lvCustomerHandler;
	private View lvCustomer_footer;
	private TextView lvCustomer_foot_more;
	private ProgressBar lvCustomer_foot_progress;
	private PullToRefreshListView lvCustomer;

	private ListViewCustomerAdapter lvCustomerAdapter;
	private List<Customer> lvCustomerData = new ArrayList<Customer>();

	private int lvCustomerSumData;
	/**
	 * Catalog 1 leaves every customer filter at its default value in loadLvCustomerData.
	 */
	private int curCustomerCatalog = 1;
	// 客户筛选按钮
	private Button framebtn_Customer1;
	private Button framebtn_Customer2;
	private Button framebtn_Customer3;
	private Button framebtn_Customer4;
	private Button framebtn_Customer5;
	private Button framebtn_Customer6;

	/*********************************** ListView Order (pull down && up refresh) **********************************/
	private Handler lvOrderHandler;
	private View lvOrder_footer;
	private TextView lvOrder_foot_more;
	private ProgressBar lvOrder_foot_progress;
	private PullToRefreshListView lvOrder;

	private ListViewOrderAdapter lvOrderAdapter;
	private List<Order> lvOrderData = new ArrayList<Order>();

	private int lvOrderSumData;
	/**
	 * Catalog 1 maps to ConstantS.orderStatus_1 in loadLvOrderData.
	 */
	private int curOrderCatalog = 1;
	// 订单筛选按钮
	private Button framebtn_Order1;
	private Button framebtn_Order2;
	private Button framebtn_Order3;
	private Button framebtn_Order4;
	private Button framebtn_Order5;

	// head
	private TextView mHeadTitle;
	/**
	 * Shown whenever any list load starts and hidden by the list handler when its result arrives.
	 */
	private ProgressBar mHeadProgress;

	// Footbar
	private RadioButton fbProducts;
	private RadioButton fbCustomer;
	private RadioButton fbOrder;
	private RadioButton fbMore;

	private AppContext appContext; // 全局Context
	/**
	 * Created in initMoreView with a loading image; UpdateUserInfoReceiver reuses it to reload the
	 * logo.
	 */
	private BitmapManager bmpManager;

	private boolean isClearNotice = false;// 是否清除通知(true:清除完成)
	private int curClearNoticeType = 0;// 清除通知条目

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main); // 设置显示的视图

		// Both receivers are registered here and unregistered in onDestroy; the two must stay
		// paired, since unregisterReceiver throws for a receiver that was never registered.
		userInfoUpdateReceiver = new UpdateUserInfoReceiver();
		IntentFilter updateUserInfoFilter = new IntentFilter();
		updateUserInfoFilter.addAction("galdetec.crm.app.action.updateuserinfo");
		registerReceiver(userInfoUpdateReceiver, updateUserInfoFilter);

		// 注册动态广播
		productReceiver = new ProductReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("galdetec.crm.app.action.APP_PRODUTPUB");
		registerReceiver(productReceiver, filter);

		// Everything below, including the receivers' onReceive, works through this application
		// object.
		appContext = (AppContext) getApplication();

		// 判断网络
		if(!appContext.isNetworkConnected()){UIHelper.ToastMessage(this, R.string.network_not_connected);}

		// Must come before the init calls, because initShopGrid and initMoreView read the
		// logged-in user's shop name, URL and logo.
		appContext.initLoginInfo(); // 初始化登录信息

		// 初始化控件
		initHeadView();// 头部
		// Order matters: initHeadView sets mHeadProgress, which every list load started from
		// initFrameListView shows; initPageScroll's listeners use the lists only later, on user
		// action.
		initFootBar();// 底部
		initPageScroll();// 页面
		initFrameButton();// 轮播页面
		initFrameListView();// 轮播内容

		// 如果之前设置了推送关, 现在打开
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Starts the push agent and turns pushing back on even if it was switched off before.
		mPushAgent.onAppStart();
		mPushAgent.enable();

		// 调试友盟消息推送SDK
		Log.LOG = true;
		// Starts the update check for the app.
		UmengUpdateAgent.update(this);

		// 初始化grid
		initMoreGridView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Falls back to four pages (products, customers, orders, more) when no page count was
		// recorded.
		if (mViewCount == 0) {
			mViewCount = 4;
		}

		// When page 0 is current but its footer button is unchecked, re-checks products and clears
		// the other three so the footer matches the page.
		if (mCurSel == 0 && !fbProducts.isChecked()) {
			fbProducts.setChecked(true);
			fbOrder.setChecked(false);
			fbCustomer.setChecked(false);
			fbMore.setChecked(false);
		}

		// Re-read on every resume, so a change to the swipe setting made on another screen applies
		// when the user returns.
		mScrollLayout.setIsScroll(this.appContext.isScroll());
	}

	@Override
	protected void onDestroy() {
		// 注销动态广播
		unregisterReceiver(userInfoUpdateReceiver);
		unregisterReceiver(productReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@SuppressWarnings("unused")
	private void checkBackGround() {
		if (this.appContext.isNetworkConnected()) {
			new Thread() {
				public void run() {
					try {
						ApiClient.checkBackGround(appContext);
					} catch (AppException e) {
					}
				}
			}.start();
		}
	}

	/**
	 * 初始化轮播框控件
	 */
	private void initFrameListView() {
		// 产品
		initProductListView();
		// 订单
		initOrderListView();
		// 客户
		initCustomerListView();
		// 更多
		moreview = findViewById(R.id.main_more);
		// moreview must be found before initMoreView, which looks up the shop widgets inside it.
		initMoreView();
		// Each action grid is built once here and re-pointed at the tapped item on every row
		// click.
		mGrid = new ProductActionGrid(this.appContext);
		// 我的店铺
		initShopGrid();

		customerGrid = new CustomerActionGrid(this.appContext);

		// Must run after the three list set-ups, because the handlers it builds capture their
		// adapters, footers and progress bars.
		initFrameListViewData();

	}

	// 商铺分享
	private void initShopGrid() {
		// Builds a Shop from the logged-in user's fields; UpdateUserInfoReceiver calls this again
		// so a fresh grid shows saved changes.
		shopGrid = new ShopActionGrid(this.appContext);
		User user = this.appContext.getLoginInfo();
		Shop shop = new Shop();
		shop.setUser(user);
		shop.setShopUrl(user.getShopUrl());
		shop.setShopName(user.getShopName());
		shop.setShopLogoUrl(user.getShopLogoUrl());
		shop.setWeixinPublicNumber(user.getWeixinPublicName());
		shopGrid.setShop(shop);
		shopGrid.setTarget(this);
	}

	private void initFrameListViewData() {
		// Each handler is bound to one list with a page size of 20, the count that marks a full
		// page; orders pass no add button.
		lvProductsHandler = this.getLvHandler(this.lvProducts, this.lvProductsAdapter, this.lvProducts_foot_more, mFoot_product_add,
				this.lvProducts_foot_progress, 20);

		lvCustomerHandler = this.getLvHandler(this.lvCustomer, this.lvCustomerAdapter, this.lvCustomer_foot_more, mFoot_customer_add,
				this.lvCustomer_foot_progress, 20);

		lvOrderHandler = this.getLvHandler(this.lvOrder, this.lvOrderAdapter, this.lvOrder_foot_more, null, this.lvOrder_foot_progress,
				20);

		// 如果缓存中存在缓存的动态数据, 则先加载这些内容
		if (lvProductsData.isEmpty()) {
			// 加载产品缓存
			this.firstProductsCache();
			// 加载客户缓存
			this.firstCustomersCache();

			// A network type of 0 is treated as offline, so only cached data is shown.
			if (appContext.getNetworkType() == 0) {
				UIHelper.ToastMessage(appContext,appContext.getString(R.string.network_not_connected));
			} else {
				// 加载产品数据
				loadLvProductsData(curProductCatalog, 0, lvProductsHandler, 1);
				// 加载客户数据
				loadLvCustomerData(this.curCustomerCatalog, 0, lvCustomerHandler, 1);
			}
		}
	}

	/**
	 * 加载产品缓存
	 */
	private void firstProductsCache() {
		// Created on the main thread, so handleMessage runs there and may notify the adapter.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// 网络的数据已先到时不再加入缓存
				if (msg.what > 0 && msg.obj != null && lvProductsData.isEmpty()) {
					lvProductsData.addAll(((ProductsList) msg.obj).getProductsList());
					lvProductsAdapter.notifyDataSetChanged();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Reads page 0 of cached products with the same sort string and sale flag as the
				// default catalog; what carries the page size, so an empty cache (0) leaves the
				// list alone.
				ProductsList list = appContext.getProductsCache(0, "add_time desc", "-1");
				msg.what = list.getPageSize();
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载客户缓存
	 */
	private void firstCustomersCache() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what > 0 && msg.obj != null && lvCustomerData.isEmpty()) {
					lvCustomerData.addAll(((CustomersList) msg.obj).getCustomersList());
					lvCustomerAdapter.notifyDataSetChanged();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Reads cached customers with all three filters at -1; here what is taken from
				// getCount rather than getPageSize.
				CustomersList list = appContext.getCustomersCache(0, "-1", "-1", "-1");
				msg.what = list.getCount();
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 产品
	private void initProductListView() {
		lvProductsAdapter = new ListViewProductAdapter(this, lvProductsData, R.layout.products_listitem);

		lvProducts_footer = getLayoutInflater().inflate(R.layout.product_listview_footer, null);
		lvProducts_foot_more = (TextView) lvProducts_footer.findViewById(R.id.listview_foot_more);

		// 添加产品按钮
		mFoot_product_add = (ImageButton) lvProducts_footer.findViewById(R.id.main_foot_addproduct);
		// The footer add button opens the product add screen with no network check, unlike the
		// header add button.
		mFoot_product_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.showProductAdd(Main.this);
			}
		});

		lvProducts_foot_progress = (ProgressBar) lvProducts_footer.findViewById(R.id.listview_foot_progress);
		lvProducts = (PullToRefreshListView) findViewById(R.id.frame_listview_products);
		lvProducts.addFooterView(lvProducts_footer);// 添加底部视图 必须在setAdapter前
		lvProducts.setAdapter(lvProductsAdapter);
		lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 and the footer row carry no product and are ignored.
				if (position == 0 || view == lvProducts_footer)
					return;
				Product product = null;
				// A row that is itself a TextView holds the Product as its own tag; otherwise the
				// tag sits on the title view inside the row.
				if (view instanceof TextView) {
					product = (Product) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.product_listitem_title);
					product = (Product) tv.getTag();
				}
				if (product == null)
					return;

				// The shared product grid is pointed at the tapped product, targeted at this
				// activity and shown anchored to the row.
				mGrid.setProduct(product);
				mGrid.setTarget(Main.this);
				mGrid.show(view);
			}
		});
		// Object type 1 makes a scroll to the bottom fetch the next product page.
		lvProducts.setOnScrollListener(getLvScrollListener(lvProducts, lvProducts_footer, lvProductsData, lvProducts_foot_more,
				lvProducts_foot_progress, 1));
		lvProducts.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull refresh reloads page 0 of the current catalog with action 2, which replaces
				// the list and stamps the refresh time.
				loadLvProductsData(curProductCatalog, 0, lvProductsHandler, 2);
			}
		});
	}

	// 客户
	private void initCustomerListView() {
		lvCustomerAdapter = new ListViewCustomerAdapter(this, lvCustomerData, R.layout.customer_listitem);

		lvCustomer_footer = getLayoutInflater().inflate(R.layout.customer_listview_footer, null);
		lvCustomer_foot_more = (TextView) lvCustomer_footer.findViewById(R.id.listview_foot_more);
		mFoot_customer_add = (ImageButton) lvCustomer_footer.findViewById(R.id.main_foot_customer_add);
		// Footer add button opens the choice of ways to add a customer, again without a network
		// check.
		mFoot_customer_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 弹出选项
				UIHelper.showCustomerAddSel(Main.this);
			}
		});

		lvCustomer_foot_progress = (ProgressBar) lvCustomer_footer.findViewById(R.id.listview_foot_progress);
		lvCustomer = (PullToRefreshListView) findViewById(R.id.frame_listview_customers);
		lvCustomer.addFooterView(lvCustomer_footer);// 添加底部视图 必须在setAdapter前
		lvCustomer.setAdapter(lvCustomerAdapter);
		lvCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0 || view == lvCustomer_footer)
					return;

				Customer customer = null;
				if (view instanceof TextView) {
					customer = (Customer) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.customer_listitem_name);
					customer = (Customer) tv.getTag();
				}
				if (customer == null)
					return;
				customerGrid.setCustomer(customer);
				// The customer grid is targeted at the list view, not at this activity as the
				// product grid is.
				customerGrid.setTarget(lvCustomer);
				customerGrid.show(view);
			}
		});
		// Object type 2 makes a scroll to the bottom fetch the next customer page.
		lvCustomer.setOnScrollListener(getLvScrollListener(lvCustomer, lvCustomer_footer, lvCustomerData, lvCustomer_foot_more,
				lvCustomer_foot_progress, 2));
		lvCustomer.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvCustomerData(curCustomerCatalog, 0, lvCustomerHandler, 2);
			}
		});
	}

	View moreview;

	// 更多视图
	private void initMoreView() {
		LinearLayout more_shop_info = (LinearLayout) moreview.findViewById(R.id.more_shop_info);
		// Tapping the shop info panel opens the shop action grid built in initShopGrid.
		more_shop_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shopGrid.show(v);
			}
		});

		frameb_more_shoppinlogo = (ImageView) moreview.findViewById(R.id.frame_more_shoppinglogo);
		frameb_more_shoppingname = (TextView) moreview.findViewById(R.id.frame_more_shoppingname);
		frameb_more_shoppingcontact = (TextView) moreview.findViewById(R.id.frame_more_shoppingcontact);
		frameb_more_shoppingurl = (TextView) moreview.findViewById(R.id.frame_more_url);

		// The contact line shows the user's name; name, URL and logo come from the login info
		// initialised in onCreate.
		User user = appContext.getLoginInfo();

		frameb_more_shoppingname.setText(user.getShopName());
		frameb_more_shoppingcontact.setText(user.getName());
		frameb_more_shoppingurl.setText(user.getShopUrl());

		// 加载头像
		String rawLogoUrl = user.getShopLogoUrl();
		String shoppingLogUrl = rawLogoUrl;
		if (!StringUtils.isEmpty(rawLogoUrl)) {
			// A logo value containing "http" is used as is; any other non-empty value is resolved
			// through UIHelper.GetImageUrl, and an empty one stays empty.
			if (rawLogoUrl.indexOf("http") != -1) {
				shoppingLogUrl = rawLogoUrl;
			} else {
				shoppingLogUrl = UIHelper.GetImageUrl(this, rawLogoUrl);
			}
		}

		// Empty URLs and URLs ending in portrait.gif show the default face image instead of being
		// fetched.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.widget_dface_loading));
		if (!StringUtils.isEmpty(shoppingLogUrl) && !shoppingLogUrl.endsWith("portrait.gif")) {
			bmpManager.loadBitmap(shoppingLogUrl, frameb_more_shoppinlogo);

		} else {
			frameb_more_shoppinlogo.setImageResource(R.drawable.widget_dface);
		}

	}

	// 订单
	private void initOrderListView() {
		lvOrderAdapter = new ListViewOrderAdapter(this, lvOrderData, R.layout.order_listitem);

		// Uses the plain footer layout, which has no add button, so getLvHandler receives null for
		// orders.
		lvOrder_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvOrder_foot_more = (TextView) lvOrder_footer.findViewById(R.id.listview_foot_more);
		lvOrder_foot_progress = (ProgressBar) lvOrder_footer.findViewById(R.id.listview_foot_progress);
		lvOrder = (PullToRefreshListView) findViewById(R.id.frame_listview_orders);
		lvOrder.addFooterView(lvOrder_footer);// 添加底部视图 必须在setAdapter前
		lvOrder.setAdapter(lvOrderAdapter);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0 || view == lvOrder_footer)
					return;
				Order order = null;
				if (view instanceof TextView) {
					order = (Order) view.getTag();
				} else {
					// For orders the tag is read from the face image rather than a text view.
					ImageView iv = (ImageView) view.findViewById(R.id.order_listitem_face);
					order = (Order) iv.getTag();
				}
				if (order == null)
					return;
				// Opening the order detail needs a network; offline only shows a toast.
				if (appContext.getNetworkType() == 0) {
					UIHelper.ToastMessage(appContext, getString(R.string.network_not_connected));
				} else {
					UIHelper.toActivitySerialCommon(view.getContext(), OrderDetailActivity.class, order);
				}
			}
		});

		lvOrder.setOnScrollListener(getLvScrollListener(lvOrder, lvOrder_footer, lvOrderData, lvOrder_foot_more, lvOrder_foot_progress, 3));
		lvOrder.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvOrderData(curOrderCatalog, 0, lvOrderHandler, 2);
			}
		});
	}

	/**
	 * 初始化头部视图
	 */
	private void initHeadView() {
		mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		// mHead_shop_share uses the main_head_product_share id and opens UIHelper.showShopShare,
		// while mHead_product_share uses main_head_share and opens the shop action grid.
		mHead_shop_share = (ImageButton) findViewById(R.id.main_head_product_share);
		mHeadProgress = (ProgressBar) findViewById(R.id.main_head_progress);
		mHead_product_share = (ImageButton) findViewById(R.id.main_head_share);
		// 前者 添加产品按钮 后者 添加会员按钮
		mHead_product_add = (ImageButton) findViewById(R.id.main_head_addproduct);
		main_head_customer_add = (ImageButton) findViewById(R.id.main_head_customer_add);
		mHead_shop_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.showShopShare(Main.this);
			}
		});
		mHead_product_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Adding a product from the header needs a network; offline only shows a toast.
				if (appContext.getNetworkType() == 0) {
					UIHelper.ToastMessage(appContext, getString(R.string.network_not_connected));
				} else {
					UIHelper.showProductAdd(Main.this);
				}
			}
		});
		mHead_product_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shopGrid.show(v);
			}
		});
		main_head_customer_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (appContext.getNetworkType() == 0) {
					UIHelper.ToastMessage(appContext, getString(R.string.network_not_connected));
				} else {
					UIHelper.showCustomerAddSel(Main.this);
				}
			}
		});
	}

	/**
	 * 初始化底部按钮
	 */
	private void initFootBar() {
		// fbProducts is also re-checked in onResume and is the anchor for the shop grid opened by
		// the menu key.
		fbProducts = (RadioButton) findViewById(R.id.main_footbar_Products);
		fbCustomer = (RadioButton) findViewById(R.id.main_footbar_customer);
		fbOrder = (RadioButton) findViewById(R.id.main_footbar_order);
		fbMore = (RadioButton) findViewById(R.id.main_footbar_more);
	}

	/**
	 * 初始化滚动条
	 */
	private void initPageScroll() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.main_scrolllayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.main_linearlayout_footer);

		mHeadTitles = getResources().getStringArray(R.array.head_titles);

		mViewCount = mScrollLayout.getChildCount();
		mButtons = new RadioButton[mViewCount];

		for (int i = 0; i < mViewCount; i++) {
			// 与图片布局顺序匹配
			mButtons[i] = (RadioButton) linearLayout.getChildAt(i * 2);
			mButtons[i].setTag(i);
			mButtons[i].setChecked(false);
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer) (v.getTag());
					// Tapping the button of the page already shown starts that list's refresh; the
					// more page (3) has nothing to refresh. The layout snaps to the page in every
					// case.
					if (mCurSel == pos) {
						// 刷新
						switch (pos) {
						case 0:
							lvProducts.clickRefresh();
							break;
						case 1:
							lvCustomer.clickRefresh();
							break;
						case 2:
							lvOrder.clickRefresh();
							break;
						}
					}
					mScrollLayout.snapToScreen(pos);
				}
			});
		}

		// Page 0 (products) is selected at start, matching mCurSel's initial value.
		mCurSel = 0;
		mButtons[mCurSel].setChecked(true);

		mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			// When a page settles, its list loads with action 1 only if still empty, which is when
			// orders are first fetched; then the footer and header follow the page.
			public void OnViewChange(int viewIndex) {
				switch (viewIndex) {
				case 0:
					if (lvProductsData.isEmpty())
						loadLvProductsData(curProductCatalog, 0, lvProductsHandler, 1);
					break;
				case 1:
					if (lvCustomerData.isEmpty())
						loadLvCustomerData(curCustomerCatalog, 0, lvCustomerHandler, 1);
					break;
				case 2:
					if (lvOrderData.isEmpty())
						loadLvOrderData(curOrderCatalog, 0, lvOrderHandler, 1);
					break;
				}
				setCurPoint(viewIndex);
			}
		});
	}

	/**
	 * 设置当前滑动页面的指示点
	 * 
	 * @param index
	 */
	private void setCurPoint(int index) {
		// Ignores out-of-range and unchanged indices, so repeated callbacks for the same page do
		// nothing.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index)
			return;

		mButtons[mCurSel].setChecked(false);
		mButtons[index].setChecked(true);
		mCurSel = index;
		mHeadTitle.setText(mHeadTitles[index]);
		
		// Header buttons per page: products shows both share buttons and product add; customers
		// shows only customer add; orders and more show none. Moving from page 0 to 1, for
		// example, hides three buttons and shows main_head_customer_add.
		switch (index) {
		case 0:
			mHead_product_share.setVisibility(Button.VISIBLE);
			mHead_shop_share.setVisibility(Button.VISIBLE);
			mHead_product_add.setVisibility(Button.VISIBLE);
			main_head_customer_add.setVisibility(Button.GONE);
			break;
		case 1:
			mHead_product_share.setVisibility(Button.GONE);
			mHead_shop_share.setVisibility(Button.GONE);
			mHead_product_add.setVisibility(Button.GONE);
			main_head_customer_add.setVisibility(Button.VISIBLE);
			break;
		case 2:
			mHead_product_share.setVisibility(Button.GONE);
			mHead_shop_share.setVisibility(Button.GONE);
			mHead_product_add.setVisibility(Button.GONE);
			main_head_customer_add.setVisibility(Button.GONE);
			break;
		case 3:
			mHead_product_share.setVisibility(Button.GONE);
			mHead_shop_share.setVisibility(Button.GONE);
			mHead_product_add.setVisibility(Button.GONE);
			main_head_customer_add.setVisibility(Button.GONE);
			break;
		}

	}

	/**
	 * 初始化轮播条
	 */
	private void initFrameButton() {
		framebtn_Products_addtime = (Button) findViewById(R.id.frame_btn_Products_addtime);
		framebtn_Products_stock = (Button) findViewById(R.id.frame_btn_Products_stock);
		framebtn_Products_click = (Button) findViewById(R.id.frame_btn_Products_click);
		framebtn_Products_sale = (Button) findViewById(R.id.frame_btn_Products_sale);
		framebtn_Products_nosale = (Button) findViewById(R.id.frame_btn_Products_nosale);
		framebtn_Customer1 = (Button) findViewById(R.id.frame_btn_customer1);
		framebtn_Customer2 = (Button) findViewById(R.id.frame_btn_customer2);
		framebtn_Customer3 = (Button) findViewById(R.id.frame_btn_customer3);
		framebtn_Customer4 = (Button) findViewById(R.id.frame_btn_customer4);
		framebtn_Customer5 = (Button) findViewById(R.id.frame_btn_customer5);
		framebtn_Customer6 = (Button) findViewById(R.id.frame_btn_customer6);
		framebtn_Order1 = (Button) findViewById(R.id.frame_btn_order1);
		framebtn_Order2 = (Button) findViewById(R.id.frame_btn_order2);
		framebtn_Order3 = (Button) findViewById(R.id.frame_btn_order3);
		framebtn_Order4 = (Button) findViewById(R.id.frame_btn_order4);
		framebtn_Order5 = (Button) findViewById(R.id.frame_btn_order5);

		// The first button of each group starts disabled, matching the default catalogs
		// (CATALOG_ADDTIME, 1 and 1); a disabled button marks the active filter.
		framebtn_Products_addtime.setEnabled(false);
		framebtn_Customer1.setEnabled(false);
		framebtn_Order1.setEnabled(false);

		framebtn_Products_addtime.setOnClickListener(frameProductsBtnClick(framebtn_Products_addtime, ProductsList.CATALOG_ADDTIME));
		framebtn_Products_stock.setOnClickListener(frameProductsBtnClick(framebtn_Products_stock, ProductsList.CATALOG_STOCK));
		framebtn_Products_click.setOnClickListener(frameProductsBtnClick(framebtn_Products_click, ProductsList.CATALOG_CLICK));
		framebtn_Products_sale.setOnClickListener(frameProductsBtnClick(framebtn_Products_sale, ProductsList.CATALOG_SALE));
		framebtn_Products_nosale.setOnClickListener(frameProductsBtnClick(framebtn_Products_nosale, ProductsList.CATALOG_NOSALE));

		// Customer catalogs 1 to 6 are turned into filter values in loadLvCustomerData.
		framebtn_Customer1.setOnClickListener(frameCustomerBtnClick(framebtn_Customer1, 1));
		framebtn_Customer2.setOnClickListener(frameCustomerBtnClick(framebtn_Customer2, 2));
		framebtn_Customer3.setOnClickListener(frameCustomerBtnClick(framebtn_Customer3, 3));
		framebtn_Customer4.setOnClickListener(frameCustomerBtnClick(framebtn_Customer4, 4));
		framebtn_Customer5.setOnClickListener(frameCustomerBtnClick(framebtn_Customer5, 5));
		framebtn_Customer6.setOnClickListener(frameCustomerBtnClick(framebtn_Customer6, 6));

		// Order catalogs 1 to 5 are turned into status values in loadLvOrderData.
		framebtn_Order1.setOnClickListener(frameOrderBtnClick(framebtn_Order1, 1));
		framebtn_Order2.setOnClickListener(frameOrderBtnClick(framebtn_Order2, 2));
		framebtn_Order3.setOnClickListener(frameOrderBtnClick(framebtn_Order3, 3));
		framebtn_Order4.setOnClickListener(frameOrderBtnClick(framebtn_Order4, 4));
		framebtn_Order5.setOnClickListener(frameOrderBtnClick(framebtn_Order5, 5));
		// more

		Button more_account_safe = (Button) findViewById(R.id.more_account_safe);
		// Opens the account settings dialog from the more page.
		more_account_safe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.selAccountsSafeDialog(appContext, Main.this);
			}
		});

	}

	/**
	 * 产品频道按钮点击
	 * 
	 * @param btn
	 * @param catalog
	 * @return
	 */
	private View.OnClickListener frameProductsBtnClick(final Button btn, final int catalog) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Disables only the tapped button and enables the other four, so exactly one
				// product filter appears active.
				if (btn == framebtn_Products_addtime)
					framebtn_Products_addtime.setEnabled(false);
				else
					framebtn_Products_addtime.setEnabled(true);
				if (btn == framebtn_Products_stock)
					framebtn_Products_stock.setEnabled(false);
				else
					framebtn_Products_stock.setEnabled(true);
				if (btn == framebtn_Products_click)
					framebtn_Products_click.setEnabled(false);
				else
					framebtn_Products_click.setEnabled(true);
				if (btn == framebtn_Products_sale)
					framebtn_Products_sale.setEnabled(false);
				else
					framebtn_Products_sale.setEnabled(true);
				if (btn == framebtn_Products_nosale)
					framebtn_Products_nosale.setEnabled(false);
				else
					framebtn_Products_nosale.setEnabled(true);
				// Stored before loading, so any load still running for the previous catalog fails
				// the catalog check and is dropped; action 4 replaces the list and scrolls to the
				// top.
				curProductCatalog = catalog;
				loadLvProductsData(curProductCatalog, 0, lvProductsHandler, 4);
			}
		};
	}

	/**
	 * 客户频道按钮点击
	 * 
	 * @param btn
	 * @param catalog
	 * @return
	 */
	private View.OnClickListener frameCustomerBtnClick(final Button btn, final int catalog) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (btn == framebtn_Customer1)
					framebtn_Customer1.setEnabled(false);
				else
					framebtn_Customer1.setEnabled(true);
				if (btn == framebtn_Customer2)
					framebtn_Customer2.setEnabled(false);
				else
					framebtn_Customer2.setEnabled(true);
				if (btn == framebtn_Customer3)
					framebtn_Customer3.setEnabled(false);
				else
					framebtn_Customer3.setEnabled(true);
				if (btn == framebtn_Customer4)
					framebtn_Customer4.setEnabled(false);
				else
					framebtn_Customer4.setEnabled(true);
				if (btn == framebtn_Customer5)
					framebtn_Customer5.setEnabled(false);
				else
					framebtn_Customer5.setEnabled(true);
				if (btn == framebtn_Customer6)
					framebtn_Customer6.setEnabled(false);
				else
					framebtn_Customer6.setEnabled(true);
				// As for products: the catalog is stored first, then page 0 is reloaded with
				// action 4.
				curCustomerCatalog = catalog;
				loadLvCustomerData(curCustomerCatalog, 0, lvCustomerHandler, 4);
			}
		};
	}

	/**
	 * 订单频道按钮点击
	 * 
	 * @param btn
	 * @param catalog
	 * @return
	 */
	private View.OnClickListener frameOrderBtnClick(final Button btn, final int catalog) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (btn == framebtn_Order1)
					framebtn_Order1.setEnabled(false);
				else
					framebtn_Order1.setEnabled(true);
				if (btn == framebtn_Order2)
					framebtn_Order2.setEnabled(false);
				else
					framebtn_Order2.setEnabled(true);
				if (btn == framebtn_Order3)
					framebtn_Order3.setEnabled(false);
				else
					framebtn_Order3.setEnabled(true);
				if (btn == framebtn_Order4)
					framebtn_Order4.setEnabled(false);
				else
					framebtn_Order4.setEnabled(true);
				if (btn == framebtn_Order5)
					framebtn_Order5.setEnabled(false);
				else
					framebtn_Order5.setEnabled(true);
				// As for products: the catalog is stored first, then page 0 is reloaded with
				// action 4.
				curOrderCatalog = catalog;
				loadLvOrderData(curOrderCatalog, 0, lvOrderHandler, 4);
			}
		};
	}

	/**
	 * 产品、客户、订单列表滚动到底部时加载下一页
	 * 
	 * @param objtype 1 产品，2 客户，3 订单
	 */
	private AbsListView.OnScrollListener getLvScrollListener(final PullToRefreshListView lv, final View footer, final List<?> data,
			final TextView more, final ProgressBar progress, final int objtype) {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the list still receives the scroll events it handles itself;
				// this runs even when there is no data.
				lv.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (data.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The bottom is reached when the footer's position is the last visible one;
					// any exception leaves scrollEnd false and skips loading.
					if (view.getPositionForView(footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// Tag 1 means another page may be fetched; setting 2 blocks repeat loads from
				// further scroll events until the handler sets 1, 3 or 4.
				if (scrollEnd && StringUtils.toInt(lv.getTag()) == 1) {
					lv.setTag(2);
					more.setText(R.string.load_ing);
					progress.setVisibility(View.VISIBLE);
					// The next page index is loaded count / 20 + 1: with 20 products loaded it
					// requests page 2, with 40 page 3; action 3 appends the result.
					if (objtype == 1)
						loadLvProductsData(curProductCatalog, lvProductSumData / 20 + 1, lvProductsHandler, 3);
					else if (objtype == 2)
						loadLvCustomerData(curCustomerCatalog, lvCustomerSumData / 20 + 1, lvCustomerHandler, 3);
					else
						loadLvOrderData(curOrderCatalog, lvOrderSumData / 20 + 1, lvOrderHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		};
	}

	/**
	 * 获取listview的初始化Handler
	 * 
	 * @param lv
	 * @param adapter
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more, final ImageButton addBtu,
			final ProgressBar progress, final int pageSize) {
		// Shared by all three lists. List tag values: 1 more pages available, 2 loading, 3 last
		// page reached, 4 empty.
		return new Handler() {
			public void handleMessage(Message msg) {
				if (addBtu != null) {
					// The add button is hidden for each result and shown again only when the list
					// ends up empty.
					addBtu.setVisibility(View.GONE);
				}
				// what is the item count. Below pageSize marks the last page; equal to pageSize
				// leaves paging open. With pageSize 20, 12 items give tag 3 and load_full, 20
				// items give tag 1 and load_more.
				if (msg.what >= 0) {
					// Note the argument order: arg2 is the object type and arg1 the action.
					Notice notice = handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}

					// 发送通知广播
					if (notice != null) {
						UIHelper.sendBroadCast(lv.getContext(), notice);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(Main.this);
				}

				// An empty list gets tag 4, which stops paging. Products and customers (arg2 1 or
				// 2) clear the footer text and show their add button; orders show load_empty, so
				// the null order button is never touched here.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					if (msg.arg2 == 1 || msg.arg2 == 2) {
						more.setText("");
						addBtu.setVisibility(View.VISIBLE);
					} else {
						more.setText(R.string.load_empty);
					}
				}
				// Both spinners are hidden for every result, success or failure.
				progress.setVisibility(ProgressBar.GONE);
				mHeadProgress.setVisibility(ProgressBar.GONE);
				// Pull refresh (2) ends the refresh with the current time appended; filter change
				// (4) ends it without text; both jump to the top. Actions 1 and 3 keep the scroll
				// position.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * listview数据处理
	 * 
	 * @param what 数量
	 * @param obj 数据
	 * @param objtype 数据类型
	 * @param actiontype 操作类型
	 * @return notice 通知信息
	 */
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		System.out.print("handleLvData===>" + what + ":actiontype==>" + actiontype);
		Notice notice = null;
		// Actions 1, 2 and 4 replace the list and reset its loaded count to what; action 3 goes on
		// to the append block; any other action returns null without touching data.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新增数据个数
			switch (objtype) {
			case 1:
				ProductsList productList = (ProductsList) obj;
				notice = productList.getNotice();
				// The loaded count restarts at this page's size, so the next page index starts
				// again from the first page.
				lvProductSumData = what;
				if (actiontype == 2 && lvProductsData.size() > 0) {
					for (Product product1 : productList.getProductsList()) {
						boolean b = false;
						for (Product product2 : lvProductsData) {
							if (product1.getId() == product2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							newdata++;
					}
				}
				// Cleared and refilled in place, so the list stays the same object the adapter was
				// built with.
				lvProductsData.clear();// 先清除原有数据
				lvProductsData.addAll(productList.getProductsList());
				break;
			case 3:
				OrdersList orderList = (OrdersList) obj;
				notice = orderList.getNotice();
				lvOrderSumData = what;
				if (actiontype == 2 && lvOrderData.size() > 0) {
					for (Order order1 : orderList.getOrdersList()) {
						boolean b = false;
						for (Order order2 : lvOrderData) {
							if (order1.getId() == order2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							newdata++;
					}
				}
				lvOrderData.clear();// 先清除原有数据
				lvOrderData.addAll(orderList.getOrdersList());
				break;
			case 2:
				CustomersList customerList = (CustomersList) obj;
				notice = customerList.getNotice();
				lvCustomerSumData = what;
				if (actiontype == 2 && lvCustomerData.size() > 0) {
					for (Customer customer1 : customerList.getCustomersList()) {
						boolean b = false;
						for (Customer customer2 : lvCustomerData) {
							if (customer1.getId() == customer2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							newdata++;
					}
				}
				lvCustomerData.clear();// 先清除原有数据
				lvCustomerData.addAll(customerList.getCustomersList());
				break;
			}
			// Returning here keeps the replace actions out of the append block below.
			return notice;
		case 3:
			break;
		default:
			return notice;
		}
		// 追加数据(去重)
		switch (objtype) {
		case 1:
			ProductsList list = (ProductsList) obj;
			notice = list.getNotice();
			// The count grows by what even when items are skipped as duplicates, so the next page
			// index depends only on what each page returned: 20 then 20 gives 40 and page 3.
			lvProductSumData += what;
			// Each incoming product is compared by productId against every product already listed
			// and added only if none matches; an empty list takes the whole page directly.
			if (lvProductsData.size() > 0) {
				for (Product product1 : list.getProductsList()) {
					boolean b = false;
					for (Product product2 : lvProductsData) {
						if (product1.getproductId().intValue() == product2.getproductId().intValue()) {
							b = true;
							break;
						}
					}
					if (!b)
						lvProductsData.add(product1);
				}
			} else {
				lvProductsData.addAll(list.getProductsList());
			}
			break;
		case 3:
			OrdersList orderList = (OrdersList) obj;
			notice = orderList.getNotice();
			// Orders are appended the same way, matched on getOrdersid.
			lvOrderSumData += what;
			if (lvOrderData.size() > 0) {
				for (Order order1 : orderList.getOrdersList()) {
					boolean b = false;
					for (Order order2 : lvOrderData) {
						if (order1.getOrdersid() == order2.getOrdersid()) {
							b = true;
							break;
						}
					}
					if (!b)
						lvOrderData.add(order1);
				}
			} else {
				lvOrderData.addAll(orderList.getOrdersList());
			}
			break;
		case 2:
			CustomersList customerList = (CustomersList) obj;
			notice = customerList.getNotice();
			// Customers are appended the same way, matched on getCustomerid.
			lvCustomerSumData += what;
			if (lvCustomerData.size() > 0) {
				for (Customer customer1 : customerList.getCustomersList()) {
					boolean b = false;
					for (Customer customer2 : lvCustomerData) {
						if (customer1.getCustomerid() == customer2.getCustomerid()) {
							b = true;
							break;
						}
					}
					if (!b)
						lvCustomerData.add(customer1);
				}
			} else {
				lvCustomerData.addAll(customerList.getCustomersList());
			}
			break;
		}
		return notice;
	}

	/**
	 * 线程加载产品数据
	 * 
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvProductsData(final int catalog, final int pageIndex, final Handler handler, final int action) {

		// Shows the header spinner before the thread starts; the list handler hides it again.
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);

		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					String orderStr = "add_time desc";
					String IS_SALE_ = "-1";
					// The catalog picks the sort string and sale flag passed to getProductsList;
					// CATALOG_ADDTIME and any unknown catalog keep add_time desc and -1, and
					// CATALOG_NOSALE also sets the flag to 0.
					switch (catalog) {
					case ProductsList.CATALOG_STOCK:
						orderStr = "stock desc";
						break;
					case ProductsList.CATALOG_CLICK:
						orderStr = "v_a desc";
						break;
					case ProductsList.CATALOG_SALE:
						orderStr = "sales_num desc";
						break;
					case ProductsList.CATALOG_NOSALE:
						orderStr = "CATALOG_SALE desc";
						IS_SALE_ = "0";
						break;
					}
					ProductsList list = appContext.getProductsList(pageIndex, isRefresh, orderStr, IS_SALE_);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				msg.arg2 = 1;// 告知handler当前Listview使用哪个数据对象
				// The result is dropped if the user switched catalogs meanwhile, so a slow earlier
				// load cannot overwrite the newer filter's list.
				if (curProductCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 线程加载操作
	 * 
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvCustomerData(final int catalog, final int pageIndex, final Handler handler, final int action) {
		// Offline only shows a toast; the fetch still starts and any failure arrives as what -1.
		if (appContext.getNetworkType() == 0) {
			UIHelper.ToastMessage(appContext, getString(R.string.network_not_connected));
		}

		mHeadProgress.setVisibility(ProgressBar.VISIBLE);

		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					String isWeixinBind_ = ConstantS.isWeixinBind_;
					String orderTYpe_ = ConstantS.orderTYpe_;
					String source_ = ConstantS.source_;
					// Catalog 1 keeps all three filter defaults; 2 changes the bind filter, 3 and
					// 4 the order-type filter, 5 and 6 the source filter, so at most one filter
					// differs from its default.
					switch (catalog) {
					case 2:
						isWeixinBind_ = ConstantS.isWeixinBind_1;
						break;
					case 3:
						orderTYpe_ = ConstantS.orderType_1;
						break;
					case 4:
						orderTYpe_ = ConstantS.orderType_2;
						break;
					case 5:
						source_ = ConstantS.source_0;
						break;
					case 6:
						source_ = ConstantS.source_1;
						break;
					}
					// Customers are always sorted by add_time desc, whatever the catalog.
					CustomersList list = appContext.getCustomersList(pageIndex, isRefresh, "add_time desc", isWeixinBind_, orderTYpe_,
							source_);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				msg.arg2 = 2;// 告知handler当前Listview使用哪个数据对象
				// As with products, a result for a catalog that is no longer current is not
				// posted.
				if (curCustomerCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 线程加载订单
	 * 
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvOrderData(final int catalog, final int pageIndex, final Handler handler, final int action) {
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		if (appContext.getNetworkType() == 0) {
			UIHelper.ToastMessage(appContext, getString(R.string.network_not_connected));
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					// The status starts at 66 and is replaced for catalogs 1 to 5; any other
					// catalog sends 66 unchanged.
					int ORDER_STATUS_ = 66;
					switch (catalog) {
					case 1:
						ORDER_STATUS_ = ConstantS.orderStatus_1;
						break;
					case 2:
						ORDER_STATUS_ = ConstantS.orderStatus_2;
						break;
					case 3:
						ORDER_STATUS_ = ConstantS.orderStatus_3;
						break;
					case 4:
						ORDER_STATUS_ = ConstantS.orderStatus_4;
						break;
					case 5:
						ORDER_STATUS_ = ConstantS.orderStatus_;
						break;
					}
					OrdersList list = appContext.getOrdersList(pageIndex, isRefresh, "add_time desc", ORDER_STATUS_);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				msg.arg2 = 3;// 告知handler当前Listview使用哪个数据对象
				// As with products, a result for a catalog that is no longer current is not
				// posted.
				if (curOrderCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing; the menu key opens the shop grid in
		// onKeyDown instead.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu are consumed (flag stays true); every other key goes to the default
		// handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.Exit(this); // 退出
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			shopGrid.show(fbProducts, true);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(final int reqCode, int resultCode, final Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Any result other than OK, including a cancelled pick, only shows a toast.
		if (resultCode == RESULT_OK) {
			// Multi-select returns a map of customers in the "obj" extra; every other request code
			// carries a contact URI in getData.
			if (reqCode == ConstantS.customer_contacts_add_multiple) {
				@SuppressWarnings("unchecked")
				Map<String, Customer> mCustomers = (Map<String, Customer>) data.getSerializableExtra("obj");
				addMultipleCustomer(mCustomers);
			} else {
				final Customer customer = ContentHelp.getCustomerFromContacts(data.getData(), this.getContentResolver());
				if (customer != null) {
					// Pick and add create a new customer on the server; edit copies name, mobile
					// and email onto the customer from the last grid row tap and saves it.
					if (reqCode == ConstantS.customer_contacts_pick || reqCode == ConstantS.customer_contacts_add) {
						// 添加客户任务
						CustomerContactAddTask customerContactAddTask = new CustomerContactAddTask();
						customerContactAddTask.execute(customer);
					} else if (reqCode == ConstantS.customer_contacts_edit) {
						// customerGrid still holds the customer from the last row tap, so the
						// edited fields land on that row's object.
						Customer curCustomer = this.customerGrid.getCustomer();
						curCustomer.setRealname(customer.getRealname());
						curCustomer.setMobile(customer.getMobile());
						curCustomer.setEmail(customer.getEmail());
						final CustomerContactEditTask customerContactEditTask = new CustomerContactEditTask();
						customerContactEditTask.execute(curCustomer);
					}
				} else {
					UIHelper.ToastMessage(appContext, "添加客户失败");
				}
			}
		} else {
			UIHelper.ToastMessage(appContext, "没有选择客户");
		}
	}

	private void addMultipleCustomer(Map<String, Customer> mCustomers) {
		// Adds customers one at a time on a background thread; a failing add is logged and the
		// loop moves on. After the last one the main-thread handler reloads page 0 of customers
		// with action 2.
		final Collection<Customer> col_c = mCustomers.values();
		new Thread() {
			@Override
			public void run() {
				for (Iterator<Customer> iterator = col_c.iterator(); iterator.hasNext();) {
					Customer c = iterator.next();
					try {
						ApiClient.addCustomer(appContext, c);
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
				multipleCustomerHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Created during field initialisation on the activity's thread, so the customer reload runs on
	 * the UI thread.
	 */
	private Handler multipleCustomerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadLvCustomerData(curCustomerCatalog, 0, lvCustomerHandler, 2);
		}
	};

	// 添加客户任务
	class CustomerContactAddTask extends AsyncTask<Customer, Integer, String> {

		/**
		 * Server message from addCustomer, kept in a field because doInBackground returns null;
		 * stays null if the call threw.
		 */
		private String msg = null;

		protected String doInBackground(Customer... params) {
			try {
				this.msg = ApiClient.addCustomer(appContext, params[0]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread: shows the message, then refreshes customers with action 2 so the
		 * new entry appears.
		 */
		protected void onPostExecute(String result) {
			UIHelper.ToastMessage(appContext, this.msg);
			loadLvCustomerData(curCustomerCatalog, 0, lvCustomerHandler, 2);
		}
	}

	// 编辑客户任务
	class CustomerContactEditTask extends AsyncTask<Customer, Integer, String> {

		/**
		 * Server message from editCustomer; stays null if the call threw.
		 */
		private String msg = null;

		@Override
		protected String doInBackground(Customer... params) {
			try {
				this.msg = appContext.editCustomer(params[0]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Shows the message and refreshes customers with action 2 so the edited fields appear.
			UIHelper.ToastMessage(appContext, this.msg);
			loadLvCustomerData(curCustomerCatalog, 0, lvCustomerHandler, 2);
		}

	}

	// 产品发布结果广播

	public class ProductReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only MSG_WHAT 1 carries a Result; other values, or a missing extra (default 0), are
			// ignored.
			int what = intent.getIntExtra("MSG_WHAT", 0);
			if (what == 1) {
				Result res = (Result) intent.getSerializableExtra("RESULT");
				UIHelper.ToastMessage(context, res.getErrorMessage(), 1000);
				// The message is shown whatever the outcome; only a successful publish forwards
				// its notice and refreshes products with action 2.
				if (res.OK()) {
					// 发送通知广播
					if (res.getNotice() != null) {
						UIHelper.sendBroadCast(context, res.getNotice());
					}
					loadLvProductsData(curProductCatalog, 0, lvProductsHandler, 2);
				}
			}
		}
	}

	// more grid
	private int[] moreGridImages = null;
	private int[] moreGridTexts = null;

	/**
	 * 初始化更多
	 */
	private void initMoreGridView() {
		// Images and texts are parallel arrays: cell i pairs moreGridImages[i] with
		// moreGridTexts[i], and clicks dispatch on the image id, so both must keep the same order
		// and length.
		moreGridImages = new int[] { R.drawable.more_my_selector, R.drawable.more_template_selector, R.drawable.more_look_selector,
				R.drawable.more_userinfo_selector, R.drawable.more_coupon_selector, R.drawable.more_promotion_selector };

		moreGridTexts = new int[] { R.string.more_grid_item_text_my, R.string.more_grid_item_text_template, R.string.more_grid_item_text_look,
				R.string.more_grid_item_text_userinfo, R.string.more_grid_item_text_coupon, R.string.more_grid_item_text_promotion };

		GridView moregridview = (GridView) findViewById(R.id.more_gridview);

		// 生成动态数组，并且转入数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < moreGridImages.length; i++) {
			// Each map is one grid cell; its keys match the from-array given to the SimpleAdapter
			// below.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", moreGridImages[i]);
			map.put("itemText", getResources().getString(moreGridTexts[i]));
			lstImageItem.add(map);
		}

		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem, // 数据来源
				R.layout.more_grid_item,// more_grid_item的XML实现

				// 动态数组与ImageItem对应的子项
				new String[] { "itemImage", "itemText" },

				// ImageItem的XML文件里面的一个ImageView,一个TextView ID
				new int[] { R.id.itemImage, R.id.itemText });

		// 添加并且显示
		moregridview.setAdapter(saImageItems);
		// 添加消息处理
		moregridview.setOnItemClickListener(new MoreGridItemClickListener());
	}

	class MoreGridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {

			// Every more-grid entry needs a network; offline only shows a toast.
			if (appContext.getNetworkType() == 0) {
				UIHelper.ToastMessage(appContext, getString(R.string.network_not_connected));
			} else {
				// Dispatches on the image resource of the tapped cell rather than its position; an
				// image that matches no case does nothing.
				switch (moreGridImages[position]) {
				case R.drawable.more_my_selector:
					// 我的二维码
					UIHelper.more_showMytwodimension(Main.this);
					break;
				case R.drawable.more_template_selector:
					// 购物模板
					UIHelper.more_showShoppingTemplate(Main.this);
					break;
				case R.drawable.more_look_selector:
					// 我要看
					UIHelper.more_showLookShopping(Main.this);
					break;
				case R.drawable.more_userinfo_selector:
					// 个人设置
					UIHelper.more_showInfo(Main.this);
					break;
				case R.drawable.more_coupon_selector:
					// 卡券管理
					UIHelper.toActivityCommon(Main.this, CouponActivity.class);
					break;
				case R.drawable.more_promotion_selector:
					// 优惠管理
					UIHelper.toActivityCommon(Main.this, PromotionActivity.class);
					break;
				}
			}

		}

	}

	class UpdateUserInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the shop grid and refreshes the shop name from getCurUser; relies on
			// bmpManager and the more-page views set up in initMoreView.
			initShopGrid(); // 店铺菜单也用保存后的店铺信息
			frameb_more_shoppingname.setText(appContext.getCurUser().getShopName());
			String imgStr = appContext.getCurUser().getShopLogoUrl();
			// The logo is always resolved through GetImageUrl here; an empty value leaves the
			// image already shown.
			if (!StringUtils.isEmpty(imgStr)) {
				String imageUrl = UIHelper.GetImageUrl(appContext, imgStr);
				bmpManager.loadBitmap(imageUrl, frameb_more_shoppinlogo);
			}

		}

	}

}
