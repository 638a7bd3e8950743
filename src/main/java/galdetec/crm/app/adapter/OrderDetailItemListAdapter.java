/*
 * Fills the product rows of an order's detail view, one row per OrderDetailItem with its name,
 * model, paid price, quantity and thumbnail. Every getView call inflates a fresh row from the
 * given layout and ignores convertView, so no text or colour carries over between rows. The
 * inflater is supplied by the caller; the context is used only for colours and the image URL.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import galdetec.crm.app.bean.OrderDetailItem;
import galdetec.crm.app.common.BitmapManager;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

/**
 * 订单详情中商品数据适配器
 */
public class OrderDetailItemListAdapter extends BaseAdapter {
	private final String TAG = "OrderDetailItemListAdapter";
	private Context ctx;
	private List<OrderDetailItem> listData;
	private BitmapManager bmpManager;
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	/**
	 * data arrives as a raw List and is stored as List<OrderDetailItem>, so any other element type
	 * fails with a cast error when its row is drawn.
	 */
	public OrderDetailItemListAdapter(Context ctx, List data,
			LayoutInflater listContainer, int itemViewResource) {
		super();
		this.ctx = ctx;
		this.listData = data;
		this.listContainer = listContainer;
		this.itemViewResource = itemViewResource;
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				ctx.getResources(), R.drawable.widget_dface_loading));
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取list_item布局文件的视图
		convertView = listContainer.inflate(this.itemViewResource, null);
		ImageView order_detail_item_face = (ImageView) convertView
				.findViewById(R.id.order_detail_item_face);
		TextView order_detail_item_productName = (TextView) convertView
				.findViewById(R.id.order_detail_item_productName);
		TextView order_detail_item_productTypeName = (TextView) convertView
				.findViewById(R.id.order_detail_item_productTypeName);
		TextView order_detail_item_payPrice = (TextView) convertView
				.findViewById(R.id.order_detail_item_payPrice);
		TextView order_detail_item_qty = (TextView) convertView
				.findViewById(R.id.order_detail_item_qty);
		// 处理数据
		OrderDetailItem orderDetailItem = listData.get(position);
		order_detail_item_productName.setText(orderDetailItem.getProductName());

		String productTypeName = orderDetailItem.getProductTypeName();
		// A missing model is either null or the literal text null, and both show a dash in red;
		// the red needs no reset because each row is freshly inflated.
		if (productTypeName != null && !productTypeName.equals("null")) {
			order_detail_item_productTypeName.setText("型号  " + productTypeName);
		} else {
			order_detail_item_productTypeName.setText("型号   —");
			order_detail_item_productTypeName.setTextColor(ctx.getResources()
					.getColor(R.color.red));
		}

		String payPrice = orderDetailItem.getPayPrice();
		// The paid price arrives as a string and follows the same rule, so 99.00 shows as 价格
		// 99.00.
		if (payPrice != null && !payPrice.equals("null")) {
			order_detail_item_payPrice.setText("价格   " + payPrice);
		} else {
			order_detail_item_payPrice.setText("价格   —");
			order_detail_item_payPrice.setTextColor(ctx.getResources().getColor(
					R.color.red));
		}

		// A quantity of 2 shows as *2.
		order_detail_item_qty.setText("*" + orderDetailItem.getQty());

		// Unlike the product list, this passes the context to GetImageUrl; the URL is logged at
		// verbose level before the default-face check.
		String faceURL = UIHelper.GetImageUrl(ctx,
				orderDetailItem.getThunbnail());
		Log.v(TAG, faceURL);
		if (faceURL.endsWith("portrait.gif") || StringUtils.isEmpty(faceURL))
			order_detail_item_face
					.setImageResource(R.drawable.widget_dface);
		else
			bmpManager.loadBitmap(faceURL, order_detail_item_face);
		return convertView;
	}

}
