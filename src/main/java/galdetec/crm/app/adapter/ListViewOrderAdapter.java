/*
 * Shows a customer's orders with the first item's thumbnail, creation time, item count, recipient
 * name, address and paid price. getView uses the holder pattern: views are found once per inflated
 * row, kept in a ListItemView tag, and reused when the row is recycled. A thumbnail path is turned
 * into a URL by UIHelper.GetImageUrl and handed to a BitmapManager; an empty path shows a default
 * face image. The count comes from the list passed in; item lookup returns null and ids are 0.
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

import galdetec.crm.app.bean.Order;
import galdetec.crm.app.common.BitmapManager;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

/**
 * 我的客户订单列表适配器
 */
public class ListViewOrderAdapter extends BaseAdapter {
	/** 运行上下文 */
	private Context context;
	/** 列表容器 */
	private LayoutInflater listContainer;
	/** 列表每一项的布局 */
	private int itemViewResource;
	/** 订单信息集合 */
	private List<Order> listItems;
	/** bitmap管理器 */
	private BitmapManager bmpManager;
	
	public ListViewOrderAdapter(Context context, List<Order> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
		// The placeholder bitmap is decoded once per adapter and given to the BitmapManager used
		// for thumbnails.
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
	static class ListItemView { 
		public ImageView face;							// 商品头像
		public TextView createTime;						// 订单生成时间
		public TextView itemQty;						// 订单商品数量
		public TextView recipientUsername;				// 收货人姓名
		public TextView address;						// 收货地址
		public TextView orderPrice;						// 订单支付金额
	}

	/**
	 * 得到Item的视图
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A new row is inflated and its views cached; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.face = (ImageView)convertView.findViewById(R.id.order_listitem_face);
			listItemView.createTime = (TextView) convertView.findViewById(R.id.order_listitem_createTime);
			listItemView.itemQty = (TextView) convertView.findViewById(R.id.order_listitem_itemQty);
			listItemView.recipientUsername = (TextView) convertView.findViewById(R.id.order_listitem_recipientUsername);
			listItemView.address = (TextView) convertView.findViewById(R.id.order_listitem_address);
			listItemView.orderPrice = (TextView) convertView.findViewById(R.id.order_listitem_orderPrice);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		//设置头像
		Order order = listItems.get(position);
		String firstItemThumbnail = order.getFirstItemThumbnail();
		// Both branches set the image, so a recycled ImageView never keeps the previous order's
		// thumbnail.
		if (!StringUtils.isEmpty(firstItemThumbnail)) {
			// The stored thumbnail is a path that UIHelper.GetImageUrl turns into a full URL using
			// the context.
			String faceURL = UIHelper.GetImageUrl(context, firstItemThumbnail);
			bmpManager.loadBitmap(faceURL, listItemView.face);
		} else {
			listItemView.face.setImageResource(R.drawable.widget_dface);
		}
		// Keeps the Order on the image view so a click handler can get it from the view.
		listItemView.face.setTag(order);
		
		//订单生成时间
		listItemView.createTime.setText("下单时间:" + TimeUtil.formatMDHMSimple(order.getCreateTime()));
		//订单商品数
		listItemView.itemQty.setText("供" + String.valueOf(order.getItemQty()) + "件商品");
		//收货人姓名
		listItemView.recipientUsername.setText(order.getRecipientUsername());				
		//收货地址
		listItemView.address.setText(order.getRecipientAddress());							
		//订单支付金额
		listItemView.orderPrice.setText("¥" + order.getPayPrice());
		return convertView;
	}

}
