/*
 * Shows the "my customers" list: name, membership verification icon, WeChat binding icon, order
 * count and last contact time. getView uses the holder pattern: the first inflate of a row caches
 * its views in a ListItemView kept as the row's tag, and recycled rows reuse it. The count comes
 * from the list passed in; item lookup returns null and ids are 0.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import galdetec.crm.app.api.ConstantS;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.common.BitmapManager;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.wetobao.R;

/**
 * 我的客户列表适配器
 */
public class ListViewCustomerAdapter extends BaseAdapter {
	/** 运行上下文 */
	private Context context;
	/** 列表容器 */
	private LayoutInflater listContainer;
	/** 列表每一项的布局 */
	private int itemViewResource;
	/** 客户信息集合 */
	private List<Customer> listItems;
	/** bitmap管理器 */
	private BitmapManager bmpManager;
	
	public ListViewCustomerAdapter(Context context, List<Customer> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
		// The BitmapManager is given a placeholder bitmap decoded from the app's resources.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_dface_loading));
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * 数据对象
	 */
	static class ListItemView { // 自定义控件集合
		public TextView name; 
		public ImageView verified;			// 会员认证
		public ImageView weixinbind;		// 微信绑定
		public TextView orderNum;			// 该用户总订单量
		public TextView lastTouchTime;	// 上次接触时间
	}
	
	/**
	 * 得到Item的视图
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.name = (TextView) convertView.findViewById(R.id.customer_listitem_name);
			listItemView.verified = (ImageView) convertView.findViewById(R.id.customer_listitem_verified);
			listItemView.weixinbind = (ImageView) convertView.findViewById(R.id.customer_listitem_weixinbind);
			listItemView.orderNum = (TextView) convertView.findViewById(R.id.customer_listitem_ordernum);
			listItemView.lastTouchTime = (TextView) convertView.findViewById(R.id.customer_listitem_lastTouchTime);
			convertView.setTag(listItemView);
		} else {
			// A recycled row already carries its holder, set when it was inflated.
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置认证以及微信绑定状态
		Customer customer = listItems.get(position);
		int verified = customer.getVerified();
		int isWeixinBind = customer.getIsWeixinBind();
		// ConstantS.verified_1 is a string parsed on every call. A match shows the verified icon
		// and any other value shows the not-verified one; both branches set the background so a
		// recycled row never keeps the previous customer's icon.
		if(Integer.parseInt(ConstantS.verified_1) == verified) {
			listItemView.verified.setBackgroundResource(R.drawable.verified);
		} else {
			listItemView.verified.setBackgroundResource(R.drawable.verified_not);
		}
		// The same rule applies to the WeChat binding flag against ConstantS.isWeixinBind_1.
		if(Integer.parseInt(ConstantS.isWeixinBind_1) == isWeixinBind) {
			listItemView.weixinbind.setBackgroundResource(R.drawable.weixinbind);
		} else {
			listItemView.weixinbind.setBackgroundResource(R.drawable.weixinbind_not);
		}
		
		//设置客户名称
		listItemView.name.setText(customer.getRealname());
		// Keeps the Customer on the name view so a click handler can get it from the view.
		listItemView.name.setTag(customer);
		//设置客户订单数
		listItemView.orderNum.setText("订单数:  " + String.valueOf(customer.getOrderNum()));
		//上次接触时间
		listItemView.lastTouchTime.setText(TimeUtil.formatDateSimple(customer.getLast_touch_time()));
		return convertView;
	}
	
	
	
	
	
	
	
}
