/*
 * Shows one order passed under the intent extra "obj": its times, memo, customer and recipient,
 * plus its line items, which a background thread fetches and hands to a main-thread Handler that
 * fills and resizes the product list. The status is edited through a spinner or the operatorOrder
 * dialog, both mapping index 4 to ConstantS.orderStatus_ and any other index i to status i + 1.
 * Every change goes through changeOrderStatus, which updates curOrderStatus and the shared Order
 * before an AsyncTask sends it. If the request fails, the task puts the previous status back in
 * the field, the Order and the spinner.
 */
package galdetec.crm.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import greendroid.widget.CustomerActionGrid;

import java.util.List;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.adapter.OrderDetailItemListAdapter;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.api.ConstantS;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.Order;
import galdetec.crm.app.bean.OrderDetailItem;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

public class OrderDetailActivity extends BaseActivity {
	private AppContext appContext;
	private ProgressDialog mProgressDialog;
	
	private int orderId;
	private final String TAG = "OrderDetailActivity";
	private TextView order_detail_head_title;
	private TextView order_detail_createTime;
	private TextView order_detail_opreateTime;
	private TextView order_detail_memo;
	private ListView order_detail_products_list;
	private TextView order_detail_customerMobile;
	private TextView order_detail_recipientUsername;
	private TextView order_detail_recipientMobile;
	private TextView order_detail_recipientAddress;
	private Spinner order_detail_operator;
	private ImageView common_back_img;
	private CustomerActionGrid customerGrid;
	
	/**
	 * Kept in a field so the recipient phone listener can dial this number.
	 */
	private String recipientMobile;
	/**
	 * Status currently in effect on screen; changeOrderStatus compares against it and it decides
	 * which spinner or dialog entry is preselected.
	 */
	private int curOrderStatus;
	
	private Order order;
	private SeekBar order_detail_process;
	/**
	 * Assigned in onCreate before getOrderItemList starts its thread, so the worker finds it set
	 * and its messages are handled on the main thread.
	 */
	private Handler handler;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_detail); 
        appContext = (AppContext) getApplication();
        mProgressDialog = new ProgressDialog(this);
       
		order_detail_head_title = (TextView) findViewById(R.id.order_detail_head_title);
		order_detail_createTime = (TextView) findViewById(R.id.order_detail_createTime);
		order_detail_opreateTime = (TextView) findViewById(R.id.order_detail_opreateTime);
		order_detail_memo = (TextView) findViewById(R.id.order_detail_memo);
		order_detail_customerMobile = (TextView) findViewById(R.id.order_detail_customerMobile);
		order_detail_recipientUsername = (TextView) findViewById(R.id.order_detail_recipientUsername);
		order_detail_recipientMobile = (TextView) findViewById(R.id.order_detail_recipientMobile);
		order_detail_recipientAddress = (TextView) findViewById(R.id.order_detail_recipientAddress);
		order_detail_products_list = (ListView) findViewById(R.id.order_detail_products_list);
		order_detail_operator = (Spinner) findViewById(R.id.order_detail_operator);
		
		common_back_img = (ImageView) findViewById(R.id.common_back_img);
		common_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishSelf();
			}
		});
		
		customerGrid = new CustomerActionGrid(appContext);
		// The order must be present under "obj"; every field shown below is read from it.
		order = (Order) getIntent().getSerializableExtra("obj");
		this.orderId = order.getOrdersid();
		int createTime = order.getCreateTime();
		int opreateTime = order.getOpreateTime();
		String memo = order.getMemo();
		String customerMobile = order.getCustomerMobile();
		String recipientUsername = order.getRecipientUsername();
		recipientMobile = order.getRecipientMobile();
		String recipientAddress = order.getRecipientAddress();
		
		order_detail_createTime.setText("下单时间: " + TimeUtil.formatMDHMSimple(createTime));
		order_detail_opreateTime.setText("处理时间: " + TimeUtil.formatMDHMSimple(opreateTime));
		order_detail_memo.setText("备注：  " + memo);
		order_detail_head_title.setText("(" + customerMobile + ")下的订单");
		order_detail_customerMobile.setText("下单客户:  " + customerMobile);
		order_detail_recipientUsername.setText("姓名:  " + recipientUsername);
		order_detail_recipientMobile.setText("电话:  " + recipientMobile);
		order_detail_recipientAddress.setText("地址:  " + recipientAddress);
		
		// The status shown, so changeOrderStatus only sends a request when the chosen status
		// differs from it.
		curOrderStatus = order.getOrderStatus();

		// The view's tag carries the Customer to the click listener; a null customer shows a toast
		// instead of the action grid.
		order_detail_customerMobile.setTag(order.getCustomer());
		order_detail_customerMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Customer customer = (Customer) v.getTag();
				if( customer == null){
					UIHelper.ToastMessage(appContext, "当前客户不存在");
				} else {
					customerGrid.setCustomer(customer);
					customerGrid.setTarget(v);
					customerGrid.show(v);
				}
			}
		});
		order_detail_recipientMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.toActivityCall(v.getContext(), recipientMobile);
			}
		});
		handler =  new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what holds the item count, or -1 after an AppException, so an error or an empty
				// result leaves the list as it was.
				if (msg.what > 0  && msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<OrderDetailItem> orderItemListData = (List<OrderDetailItem>) msg.obj;
					OrderDetailItemListAdapter orderDetailItemListAdapter = new OrderDetailItemListAdapter(appContext, orderItemListData, getLayoutInflater() , R.layout.order_detail_item);
					order_detail_products_list.setAdapter(orderDetailItemListAdapter);
					// Runs after setAdapter because the helper measures rows through the list's
					// current adapter.
					setListViewHeightBasedOnChildren(order_detail_products_list);
				}
			}
		};
		getOrderItemList(); 
		initOrderOperator();
    }
    
    /**
     * Maps the current status onto the spinner: status 3 selects index 2, and
     * ConstantS.orderStatus_ selects index 4, "无效订单".
     */
    public void initOrderOperator(){
    	String[] orderStatusNames = new String[] {"已提交", "已付款", "已发货", "已经收货", "无效订单"};
		int toIndex = 0;
		if (curOrderStatus == ConstantS.orderStatus_) {
			toIndex = 4;
		} else {
			toIndex = curOrderStatus - 1;
		}
		
		ArrayAdapter<String> adapter = new  ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, orderStatusNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		order_detail_operator.setAdapter(adapter);
		// The listener is attached before setSelection; if that selection fires onItemSelected, it
		// passes the status just shown, which equals curOrderStatus, so no request is sent.
		order_detail_operator.setOnItemSelectedListener(new SpinnerSelectedListener());
		order_detail_operator.setSelection(toIndex, true);
    }
    
    /**
     * Fetches the order's items through ApiClient on a new thread and posts the list, or the
     * AppException with what set to -1, to handler.
     */
    public void getOrderItemList(){
    	//网络接口
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
                try {
	        		List<OrderDetailItem> orderItemList = ApiClient.getOrderItemList(appContext, String.valueOf(OrderDetailActivity.this.orderId));
	        		msg.what= orderItemList.size();
	        		msg.obj = orderItemList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();	   	
    }
    
    /**
     * Inverse of the mapping in initOrderOperator: index 4 gives ConstantS.orderStatus_, any other
     * index gives index + 1, so index 0 gives status 1.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int index, long id){
        	int orderStatus;
        	if (index == 4) {
        		orderStatus = ConstantS.orderStatus_;
			} else {
				orderStatus = index + 1;
			}
        	changeOrderStatus(orderStatus); 
        }

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		} 
    }
    
    
	/**
	 * The status is written into the shared order object before the request; the task keeps the
	 * status before it and puts it back if the request fails.
	 */
	private void changeOrderStatus(int orderStatus){
    	if (orderStatus != curOrderStatus) {
    		// The task is built before curOrderStatus changes, so its oldStatus initializer
    		// captures the status that was in force before this change.
    		OrderDetailTask orderDetailTask = new OrderDetailTask();
    		curOrderStatus = orderStatus;
    		order.setOrderStatus(orderStatus);
    		orderDetailTask.execute(order);
		}
    }
    
	/**
	 * doInBackground stores an AppException in error instead of throwing; onPostExecute, on the
	 * main thread, then chooses between rolling back and showing the server's message.
	 */
	class OrderDetailTask extends AsyncTask<Order, Integer, String>{  
		String msg = "";
		// 请求前的状态，请求失败时恢复
		int oldStatus = curOrderStatus;
		AppException error;
		@Override  
	    protected String doInBackground(Order ... orders){  
			Order order = orders[0];
	    	try {
				msg = appContext.changeOrderStatus(order);
			} catch (AppException e) {
				e.printStackTrace();
				error = e;
			} 
	        // After a failure msg stays "", and onPostExecute reads this.msg rather than result;
	        // both hold the same value.
	        return msg; 
	    }  
	   
	    @Override  
	    protected void onPreExecute() {  
	    	mProgressDialog.setMessage("保存操作中...");  
	    	mProgressDialog.show(); 
	    }  
	  
	    @Override  
	    protected void onPostExecute(String result) {  
	    	if (mProgressDialog.isShowing()){
	    		mProgressDialog.dismiss();
	        }
	    	// 请求失败：提示错误，订单与下拉框回到原状态
	    	if (error != null) {
	    		error.makeToast(appContext);
	    		// curOrderStatus is restored before setSelection, so the onItemSelected raised by
	    		// moving the spinner back sees no difference and starts no new request.
	    		curOrderStatus = oldStatus;
	    		order.setOrderStatus(oldStatus);
	    		order_detail_operator.setSelection(oldStatus == ConstantS.orderStatus_ ? 4 : oldStatus - 1);
	    		return;
	    	}
	    	UIHelper.ToastMessage(appContext, this.msg);
	    }   
	}; 
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return false;
    }
    private void  finishSelf(){
    	this.finish();;
    }
    
    
    /**
     * Fixes the list's height to the sum of its measured rows plus the dividers between them. For
     * example, three rows of 60 px with 2 px dividers give 180 + 2 × 2 = 184 px.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
         
        int totalHeight = 0;
        // getView gets a null convertView, so a new row is built for every position and measured
        // with measure(0, 0), an unspecified spec, giving its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { 
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
             listItem.measure(0, 0);
            // 统计所有子项的总高度
             totalHeight += listItem.getMeasuredHeight();
        }
         
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
         // listView.getDividerHeight()获取子项间分隔符占用的高度
         // params.height最后得到整个ListView完整显示需要的高度
         listView.setLayoutParams(params);
    }
    
    
    /**
     * Offers the same five statuses in a single-choice dialog preselected at the current status's
     * index; one listener serves both the item taps and the OK button.
     */
    public void operatorOrder(Context context){
    	String[] orderStatusArr = new String[] {"已提交", "已付款", "已发货", "已经收货", "无效订单"};
		operatorOrderClickListener operatorOrderClickListener = null;
		int toIndex = 0;
		if (curOrderStatus == ConstantS.orderStatus_) {
			toIndex = 4;
		} else {
			toIndex = curOrderStatus - 1;
		}
		operatorOrderClickListener = new operatorOrderClickListener(toIndex);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("订单操作");
		builder.setSingleChoiceItems(orderStatusArr, toIndex, operatorOrderClickListener);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", operatorOrderClickListener  );
		builder.show();
    }
    
    /**
     * Holds the chosen index between taps; it starts at the preselected position, so pressing OK
     * without a tap reproduces curOrderStatus and changeOrderStatus sends nothing.
     */
    class operatorOrderClickListener implements DialogInterface.OnClickListener{
    	private int index;
    	
		public  operatorOrderClickListener(int index){
			this.index = index;
		}
		
		public void onClick(DialogInterface dialog, int which) {
				
			// which of 0 or more is an item position, so a tap only records it; the OK button
			// arrives as the negative BUTTON_POSITIVE constant and applies the recorded choice.
			if (which >= 0) {
				this.index = which;
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				Log.i("*****index******", String.valueOf(index));
				int orderStatus;
				if (this.index == 4) {
					orderStatus = ConstantS.orderStatus_;
				} else {
					orderStatus = this.index + 1;
				}
				changeOrderStatus(orderStatus);
				// The activity is finished right after the change is handed to the task.
				finishSelf();
			}
		}
    }
}
