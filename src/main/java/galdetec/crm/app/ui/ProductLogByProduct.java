/*
 * Shows one product, passed under the intent extra "obj", as a header with its thumbnail, name,
 * price, sales, stock and add time, and below it that product's log entries. The entries come from
 * appContext.getLogByProduct on a background thread, which posts the result to a Handler created
 * on the main thread. The Handler builds a ProductLogExpandableListAdapter from them, opens the
 * first group and strips the default group arrow and row highlight.
 */
package galdetec.crm.app.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.ProductLogExpandableListAdapter;
import galdetec.crm.app.bean.Product;
import galdetec.crm.app.bean.ProductLog;
import galdetec.crm.app.bean.ProductLogsList;
import galdetec.crm.app.common.BitmapManager;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

public class ProductLogByProduct extends BaseActivity{
	private AppContext appContext;	
	private BitmapManager bmpManager;	
	private Product product;
	ExpandableListView expandableListView;
	private ImageView face;
	private TextView title;
	private TextView price;
	private TextView sale;
	private TextView click;
	private TextView addtime;
	private ImageView btu_back_img;
	ProductLogExpandableListAdapter mAdapter;
	  @Override
	    protected void onCreate(Bundle savedInstanceState){
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_product_log); 
	        bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.widget_dface_loading));
	        appContext = (AppContext) getApplication(); //获取应用程序Context 
	        initView();
	    }
	  
	  private void initView(){
		  this.product = (Product) getIntent().getSerializableExtra("obj");
		  face = (ImageView)this.findViewById(R.id.product_listitem_userface);
		  title = (TextView)this.findViewById(R.id.product_listitem_title);
		  price = (TextView)this.findViewById(R.id.product_listitem_price);
		  sale = (TextView)this.findViewById(R.id.product_listitem_sale);
		  click = (TextView)this.findViewById(R.id.product_listitem_click);
		  addtime = (TextView)this.findViewById(R.id.product_listitem_addtime);
		  
		  btu_back_img = (ImageView) this.findViewById(R.id.common_back_img);
			btu_back_img.setOnClickListener(UIHelper.finish(this));
		  expandableListView = (ExpandableListView) this.findViewById(R.id.product_log_list);
		  
	    	String faceURL = UIHelper.GetImageUrl(this, this.product.getThunbnail()); 
	    	
			// A URL ending in portrait.gif, or an empty one, shows the bundled widget_dface image
			// instead of loading from the network.
			if(!faceURL.endsWith("portrait.gif") && !StringUtils.isEmpty(faceURL)){ 
				bmpManager.loadBitmap(faceURL, face);
			}else{ 
				face.setImageResource(R.drawable.widget_dface);
			}
	
			title.setText(this.product.getName());
			title.setTag(this.product);
			Double priceV = this.product.getPrice();
			// getPrice returns a boxed Double, so a missing price shows a dash instead of the text
			// "null" that String.valueOf would give.
			if(priceV == null ){
				price.setText("—");  
			} else{
				price.setText(String.valueOf(priceV));
			}
			sale.setText("销量:" + this.product.getSalesNum() + "库存:" + this.product.getStock());
			addtime.setText(TimeUtil.formatMDHMSimple(String.valueOf(this.product.getAddTime())));
			
			// what is the page size from getLogByProduct, or -1 after an AppException; any value
			// not above zero, errors included, shows the "暂无记录" toast.
			final Handler handler =  new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what > 0  && msg.obj != null) {
						if (msg.obj != null) {
							ProductLogsList productLogsList = (ProductLogsList) msg.obj;
							if(productLogsList.getPageSize() > 0){
								List<ProductLog> productLogData = productLogsList.getProductLogsList();
								ProductLogExpandableListAdapter productLogAdapter = new ProductLogExpandableListAdapter(ProductLogByProduct.this, productLogData, R.layout.product_log_list_group, R.layout.product_log_list_child);
								expandableListView.setAdapter(productLogAdapter);
								// The first group is opened only when the list has at least one
								// entry.
								if (expandableListView.getCount() > 0 ) {
									expandableListView.expandGroup(0); 
								} 
								// A null group indicator removes the default expand arrow, and
								// ColorDrawable(0) is fully transparent, so pressed rows show no
								// highlight.
								expandableListView.setGroupIndicator(null);	
								expandableListView.setSelector(new ColorDrawable(0));
							}
						}
					}else{
						UIHelper.ToastMessage(ProductLogByProduct.this, "暂无记录");
					}
					
				}
			};
			
			 // The worker reads the product field and posts to the final local handler, which runs
			 // its messages on the main thread.
			 new Thread(){
				public void run() {
					Message msg = new Message();
					try {
						ProductLogsList logList = appContext.getLogByProduct(0, product.getproductId());
						msg.what = logList.getPageSize();
						msg.obj = logList;
						
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				};
			}.start();
	  }
	  
}
