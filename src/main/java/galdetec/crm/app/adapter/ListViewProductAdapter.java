/*
 * Backs a product list in which each row shows one Product's thumbnail, name, price, sales and
 * stock, click count and add time, taken from the list given to the constructor. Rows are recycled
 * through convertView. Each inflated row caches its child views in a ListItemView stored as its
 * tag, so findViewById runs only once per inflated row. Thumbnails load through a BitmapManager
 * built with a loading drawable, and each row's Product is carried as the tag of its image and
 * title views.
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

import galdetec.crm.app.bean.Product;
import galdetec.crm.app.common.BitmapManager;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

public class ListViewProductAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<Product> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	/**
	 * Shared by every row and created once in the constructor from the decoded loading drawable.
	 */
	private BitmapManager bmpManager;

	/**
	 * Holds one row's child views so a recycled row can skip the findViewById lookups; it is
	 * attached to the row with setTag.
	 */
	static class ListItemView { // 自定义控件集合
		public ImageView face;
		public TextView title;
		public TextView price;
		public TextView sale;
		public TextView click;
		public TextView addtime;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewProductAdapter(Context context, List<Product> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;

		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.widget_dface_loading));
	}

	public int getCount() {
		// Reads the size of the list passed in on each call, so that list must be non-null.
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;

		// A null convertView means there is no row to reuse, so one is inflated and its views
		// cached; otherwise the holder set earlier is read back from the row's tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.face = (ImageView) convertView
					.findViewById(R.id.product_listitem_userface);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.product_listitem_title);
			listItemView.price = (TextView) convertView
					.findViewById(R.id.product_listitem_price);
			listItemView.sale = (TextView) convertView
					.findViewById(R.id.product_listitem_sale);
			listItemView.click = (TextView) convertView
					.findViewById(R.id.product_listitem_click);
			listItemView.addtime = (TextView) convertView
					.findViewById(R.id.product_listitem_addtime);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Product post = listItems.get(position);

		// A URL ending in portrait.gif or an empty URL shows the bundled default face instead of
		// starting a download.
		String faceURL = UIHelper.GetImageUrl(null, post.getThunbnail());
		if (faceURL.endsWith("portrait.gif")
				|| StringUtils.isEmpty(faceURL))
			listItemView.face
					.setImageResource(R.drawable.widget_dface);
		else
			bmpManager.loadBitmap(faceURL, listItemView.face);
		// The image and the title both carry this row's Product, so a listener on either can
		// recover it from the view's tag.
		listItemView.face.setTag(post);

		listItemView.title.setText(post.getName());
		listItemView.title.setTag(post);

		// 价格为空时显示占位符
		Double price = post.getPrice();
		// A null price shows a dash; otherwise Double's own text is used, so 12.5 shows as 12.5
		// and 10 as 10.0.
		if (price == null) {
			listItemView.price.setText("—");
		}else {
			listItemView.price.setText(String.valueOf(price));
		}
		
		// With 3 sales and 20 in stock this reads 销量:3 库存:20.
		listItemView.sale.setText("销量:" + post.getSalesNum()+" "+
				"库存:" + post.getStock());
		listItemView.click.setText(" 点击" + post.getViewAll());

		// The add time is narrowed with intValue before formatting, so a null add time throws
		// here.
		listItemView.addtime.setText(TimeUtil.formatDateSimple(post
				.getAddTime().intValue()));

		return convertView;
	}

}
