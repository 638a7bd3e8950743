/*
 * Lists shop templates in a two-column grid, filtered by one of three catalogs (index, list,
 * detail) chosen with buttons, and lets the user pick one template as active. Loading and
 * selecting each run an AppContext call on a new Thread. Each posts a Message to a Handler created
 * on the UI thread, which hides the progress bar and updates lvShoppingTemplateData, the list
 * shared with ShoppingTemplateAdapter. Message.what carries the outcome: a positive value means
 * success, and -1 means failure with the AppException in obj.
 */
package galdetec.crm.app.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.ShoppingTemplateAdapter;
import galdetec.crm.app.bean.Result;
import galdetec.crm.app.bean.ShoppingTemplate;
import galdetec.crm.app.bean.ShoppingTemplatesList;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

/**
 * 更多》店铺模板
 */
public class MoreShoppingTemplate extends BaseActivity {

	private AppContext appContext;
	private ImageView mBack;
	private Button index_Btu;
	private Button list_Btu;
	private Button detail_Btu;
	private ProgressBar templateProgress;
	/**
	 * Catalog sent with each load; it starts as CATALOG_INDEX and is replaced when a catalog
	 * button is pressed.
	 */
	private int curType;
	/**
	 * Set to 1 in initView and not changed afterwards, so each load requests page 1.
	 */
	private int pageIndex;

	private GridView gridview;
	private ShoppingTemplateAdapter mGridAdapter;

	/**
	 * Template whose selection is being sent. It is set on the UI thread before the worker thread
	 * that reads it is started.
	 */
	ShoppingTemplate template;
	private File cache;
	String shoppingURL = "http://crm.shop.example/p/119.html";

	private List<ShoppingTemplate> lvShoppingTemplateData = new ArrayList<ShoppingTemplate>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_shopping_template);

		// Makes sure a cache folder exists at the root of external storage.
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();// 创建文件夹
		}
		appContext = (AppContext) getApplication();

		initView();

	}

	private void initView() {
		curType = ShoppingTemplatesList.CATALOG_INDEX;
		pageIndex = 1;
		index_Btu = (Button) this
				.findViewById(R.id.more_shoppingtemplate_index_btn);
		list_Btu = (Button) this
				.findViewById(R.id.more_shoppingtemplate_list_btn);
		detail_Btu = (Button) this
				.findViewById(R.id.more_shoppingtemplate_detais_btn);
		templateProgress = (ProgressBar) findViewById(R.id.more_shoppingtemplate_progress);
		mBack = (ImageView) this.findViewById(R.id.more_shoppingtemplate_back);
		mBack.setOnClickListener(UIHelper.finish(this));
		index_Btu.setOnClickListener(shoppingtemplateBtnClick(index_Btu, ShoppingTemplatesList.CATALOG_INDEX));
		list_Btu.setOnClickListener(shoppingtemplateBtnClick(list_Btu, ShoppingTemplatesList.CATALOG_LIST));
		detail_Btu.setOnClickListener(shoppingtemplateBtnClick(detail_Btu, ShoppingTemplatesList.CATALOG_DETAIL));

		mGridAdapter = new ShoppingTemplateAdapter(this,
				lvShoppingTemplateData, R.layout.shoppingtemplate_listitem);
		gridview = (GridView) this.findViewById(R.id.shoppingtemplategrid);
		gridview.setAdapter(mGridAdapter);

		gridview.setNumColumns(2); // 设置每行列数
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// Taps on a plain TextView cell are ignored. Other cells are read for the checkbox
				// whose tag holds the row's ShoppingTemplate.
				if (!(view instanceof TextView)) {
					final CheckBox cb = (CheckBox) view
							.findViewById(R.id.tempate_listitem_checkBox);
					// Tapping the template that is already checked does nothing, so the server is
					// only asked to switch to a different one.
					if (!cb.isChecked()) {
						templateProgress.setVisibility(View.VISIBLE);
						template = (ShoppingTemplate) cb.getTag();
						appContext.getLoginUid();
						final Handler handler = new Handler() {
							public void handleMessage(Message msg) {

								templateProgress.setVisibility(View.GONE);
								if (msg.what == 1) {
									Result res = (Result) msg.obj;
									if (res.OK()) {
										int selectTemplateid = msg.arg1;
										// On success, the template whose id came back in arg1 is
										// marked checked and all others are unchecked, so at most
										// one stays selected.
										for (ShoppingTemplate template : lvShoppingTemplateData) {
											if (template.getTemplateid() == selectTemplateid) {
												template.setIsCheck(true);
											} else {
												template.setIsCheck(false);
											}
										}
										mGridAdapter.notifyDataSetChanged();
									}
									// The server's message is toasted both for a successful change
									// and for a refused one.
									UIHelper.ToastMessage(
											MoreShoppingTemplate.this,
											res.getErrorMessage());
								} else {
									((AppException) msg.obj)
											.makeToast(MoreShoppingTemplate.this);
								}
							}
						};
						new Thread() {
							public void run() {
								Message msg = new Message();
								Result res = null;
								try {
									// updateShoppingTemplates takes the template's homeType and
									// id. The same id is passed back in arg1 so the handler knows
									// which template to mark.
									if (!template.getIsCheck()) {
										res = appContext
												.updateShoppingTemplates(
														template.gethomeType(),
														template.getTemplateid());
									}
									msg.what = 1;
									msg.obj = res;
									msg.arg1 = template.getTemplateid();
								} catch (AppException e) {
									e.printStackTrace();
									msg.what = -1;
									msg.obj = e;
								}
								handler.sendMessage(msg);
							}
						}.start();
					}
				}
			}
		});
		getShoppingTemplates();
	}

	private View.OnClickListener shoppingtemplateBtnClick(final Button btn,
			final int catalog) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The pressed button is disabled and the other two are enabled, which marks the
				// current catalog and blocks a repeat load of it.
				if (btn == index_Btu)
					index_Btu.setEnabled(false);
				else
					index_Btu.setEnabled(true);

				if (btn == list_Btu)
					list_Btu.setEnabled(false);
				else
					list_Btu.setEnabled(true);

				if (btn == detail_Btu)
					detail_Btu.setEnabled(false);
				else
					detail_Btu.setEnabled(true);
				curType = catalog;
				getShoppingTemplates();
			}
		};
	}

	private void getShoppingTemplates() {
		templateProgress.setVisibility(View.VISIBLE);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				templateProgress.setVisibility(View.GONE);
				// what holds the list's page size; a positive size with a non-null list replaces
				// the grid contents.
				if (msg.what > 0 && msg.obj != null) {// 列表数据处理
					ShoppingTemplatesList templateList = (ShoppingTemplatesList) msg.obj;
					lvShoppingTemplateData.clear();
					lvShoppingTemplateData.addAll(templateList
							.getShoppingTemplatesList());
					mGridAdapter.notifyDataSetChanged();
				} else {
					// Any other result empties the grid first. A value of -1 toasts the exception,
					// while 0, or a positive value with a null list, shows a no-records toast.
					lvShoppingTemplateData.clear();
					mGridAdapter.notifyDataSetChanged();
					if (msg.what == -1)
						((AppException) msg.obj).makeToast(MoreShoppingTemplate.this);
					else
						UIHelper.ToastMessage(MoreShoppingTemplate.this, "暂无记录");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Runs on the worker thread and reads curType and pageIndex as they are when
					// the thread starts.
					ShoppingTemplatesList templateList_ = appContext
							.getShoppingTemplateList(pageIndex, curType);
					msg.what = templateList_.getPageSize();
					msg.obj = templateList_;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

}
