/*
 * Lists promotions, one row per Promotion, showing its name and a start -- end time range under
 * fixed Chinese labels. Each getView call inflates a new row and ignores convertView, so the
 * ViewHolder stored as the row's tag is rebuilt every time. The Promotion itself is tagged on the
 * name view.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import galdetec.crm.app.bean.Promotion;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.wetobao.R;

/**
 * 促销列表适配器
 * 
 * 
 */
public class PromotionListAdapter extends BaseAdapter {

	private Context context;
	private List<Promotion> list;
	private int itemViewResource;
	private LayoutInflater listContainer;

	public PromotionListAdapter(Context context, List<Promotion> data,
			int resource) {
		super();
		this.context = context;
		this.list = data;
		this.itemViewResource = resource;

		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Counts the list passed to the constructor, which is kept by reference.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();

		// Because the row is always new, the labels and texts are set from scratch on every call.
		convertView = listContainer.inflate(this.itemViewResource, null);
		viewHolder.coupon_listitem_couponname = (TextView) convertView
				.findViewById(R.id.coupon_listitem_couponname);
		viewHolder.coupon_listitem_time = (TextView) convertView
				.findViewById(R.id.coupon_listitem_time);

		Promotion promotion = list.get(position);
		viewHolder.coupon_listitem_couponname
				.setText(promotion.getPromotionName());
		// Start and end are formatted separately and joined with " -- ".
		viewHolder.coupon_listitem_time
				.setText(new StringBuilder(String.valueOf(TimeUtil.formatMDHMSimple(promotion
						.getStartTime()))).append(" -- ").append(
						TimeUtil.formatMDHMSimple(promotion.getEndTime()))
						.toString());
		TextView coupon_listitem_couponname_title = (TextView) convertView
				.findViewById(R.id.coupon_listitem_couponname_title);
		coupon_listitem_couponname_title.setText("促销名称:");

		TextView coupon_listitem_time_title = (TextView) convertView
				.findViewById(R.id.coupon_listitem_time_title);
		coupon_listitem_time_title.setText("促销时间:");

		viewHolder.coupon_listitem_couponname.setTag(promotion);
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Holds the row's looked-up views; getView fills only the name and time fields.
	 */
	static class ViewHolder {
		TextView coupon_listitem_couponname;
		TextView coupon_listitem_starttime;
		TextView coupon_listitem_endtime;
		TextView coupon_listitem_time;
	}

}
