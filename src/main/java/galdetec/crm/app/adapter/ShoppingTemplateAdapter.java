/*
 * Shows shopping templates as rows of an image and a titled checkbox whose checked state mirrors
 * each template's getIsCheck. Rows are recycled through convertView, with a ListItemView holder
 * cached in the row's tag, and images load through a BitmapManager created with the loading
 * drawable. Each ShoppingTemplate is stored on its checkbox's tag. No listener is set here, so the
 * checked flag only flows from the data to the view.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.List;

import galdetec.crm.app.bean.ShoppingTemplate;
import galdetec.crm.app.common.BitmapManager;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.wetobao.R;

/**
 * 购物模板列表适配器
 * 
 */
public class ShoppingTemplateAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<ShoppingTemplate> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	private BitmapManager bmpManager;

	static class ListItemView { // 自定义控件集合
		public ImageView face;
		public CheckBox isCheckBox;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ShoppingTemplateAdapter(Context context,
			List<ShoppingTemplate> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;

		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.widget_dface_loading));
	}

	public int getCount() {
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

		// New rows are inflated and their image and checkbox looked up once; recycled rows reuse
		// the holder from their tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.face = (ImageView) convertView
					.findViewById(R.id.tempate_listitem_image);
			listItemView.isCheckBox = (CheckBox) convertView
					.findViewById(R.id.tempate_listitem_checkBox);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 设置文字和图片
		ShoppingTemplate post = listItems.get(position);

		// The raw thumbnail is used without GetImageUrl; an empty or null one shows the default face.
		String faceURL = post.getThumbnail();
		// A URL ending in portrait.gif also falls back to the default face.
		if (StringUtils.isEmpty(faceURL) || faceURL.endsWith("portrait.gif"))
			listItemView.face.setImageResource(R.drawable.widget_dface);
		else
			bmpManager.loadBitmap(faceURL, listItemView.face);

		// Ties the checkbox to this row's template through its tag.
		listItemView.isCheckBox.setTag(post);
		listItemView.isCheckBox.setText(post.getTtitle());
		// Both branches are needed because a recycled checkbox keeps the previous row's state, so
		// an unchecked template must clear it explicitly.
		if (post.getIsCheck()) {
			listItemView.isCheckBox.setChecked(true);
		}else{
			listItemView.isCheckBox.setChecked(false);
		}
		
		return convertView;
	}

}
