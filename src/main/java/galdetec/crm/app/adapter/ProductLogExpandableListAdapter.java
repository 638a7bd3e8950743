/*
 * Shows product visit logs as an expandable list. Each group is one ProductLog with its time and
 * visitor, and its children are that log's click records, each with a time and a day or night
 * image. Counts and items come straight from the constructor's list and from each log's
 * getClickLogs list, which must be non-null. Tapping a known customer's name opens a shared
 * CustomerActionGrid for that customer, while anonymous groups show 匿名 with no listener.
 * getGroupView also resizes the parent list from the group's click count.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import greendroid.widget.CustomerActionGrid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.ProductClickLog;
import galdetec.crm.app.bean.ProductLog;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.wetobao.R;

/**
 * 商品日志Adapter
 * 
 */
public class ProductLogExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<ProductLog> listData;
	private int groupViewResource;
	private int childViewResource;
	/**
	 * One popup built on the application context and reused for every tapped name; each tap sets
	 * its customer and target before showing it.
	 */
	private CustomerActionGrid customerGrid;

	public ProductLogExpandableListAdapter(Context ctx, List<ProductLog> data,
			int groupResource, int childResource) {
		this.context = ctx;
		this.listData = data;
		this.groupViewResource = groupResource;
		this.childViewResource = childResource;
		this.customerGrid = new CustomerActionGrid(ctx.getApplicationContext());
		layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listData.get(groupPosition).getClickLogs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listData.get(groupPosition).getClickLogs().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * All group and child ids are 0, so stable ids are reported as absent.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Only the inflate is guarded by this if; the lookups and binding below run for both new
		// and recycled views.
		if (convertView == null)
			convertView = layoutInflater.inflate(groupViewResource, null);
			TextView product_log_list_group_time = (TextView) convertView
					.findViewById(R.id.product_log_list_group_time);
			TextView product_log_list_group_name = (TextView) convertView
					.findViewById(R.id.product_log_list_group_name);

			ProductLog productLog = listData.get(groupPosition);
			// The log's add time is converted to a string before it is handed to
			// TimeUtil.formatMDHMSimple.
			product_log_list_group_time.setText(new StringBuilder(
					String.valueOf(TimeUtil.formatMDHMSimple(String.valueOf(productLog
							.getAddtime())))).toString());
			// A recycled group view may still hold another log's listener and colour, so the
			// anonymous branch clears the listener and resets the colour to black.
			if (productLog.getCustomer() == null) {
				product_log_list_group_name.setText("匿名");
				product_log_list_group_name.setTextColor(Color.BLACK);
				product_log_list_group_name.setOnClickListener(null);
			} else {
				product_log_list_group_name.setText(productLog.getCustomer()
						.getRealname());
				product_log_list_group_name.setTextColor(Color.BLUE);
				// The customer rides on the view's tag, and the listener reads it back from the
				// clicked view at click time.
				product_log_list_group_name.setTag(productLog.getCustomer());							
				product_log_list_group_name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Customer customer  =(Customer)v.getTag();
						customerGrid.setCustomer(customer);
						customerGrid.setTarget(v);
						customerGrid.show(v);
					}
				});
			}
			
			ViewGroup.LayoutParams params = parent.getLayoutParams();
			// Sets the parent height to 130 pixels per click log, because 130*(n-1)+130 equals
			// 130*n, so 3 logs give 390 and 0 logs give 0. Each group drawn overwrites it, so the
			// last group drawn decides.
			params.height = (130 * (productLog.getClickLogs().size()-1) + 130);

			parent.setLayoutParams(params);

		// The background is set on every call because a recycled view may carry the other state's
		// drawable.
		if (isExpanded) {
			convertView.setBackgroundResource(R.drawable.group_e);
		} else {
			convertView.setBackgroundResource(R.drawable.group);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// As in getGroupView, only the inflate is conditional and all binding below runs on every
		// call.
		if (convertView == null)
			convertView = layoutInflater.inflate(childViewResource, null);
			TextView product_log_list_child_time = (TextView) convertView
					.findViewById(R.id.product_log_list_child_time);
			ImageView product_log_list_child_img = (ImageView) convertView
					.findViewById(R.id.product_log_list_child_img);

			ProductLog productLog = listData.get(groupPosition);
			List<ProductClickLog> productClickLogList = productLog
					.getClickLogs();
			ProductClickLog productClickLog = productClickLogList
					.get(childPosition);
			product_log_list_child_time
					.setText(new StringBuilder(
							String.valueOf(TimeUtil.formatMDHMSimple(String
									.valueOf(productClickLog.getAddTime()))))
							.append("光顾过").toString());

			// 根据时间设置背景图片
			int mdate = productClickLog.getAddTime();
			Date date = new Date(mdate * 1000L); // *1000是精确到毫秒，而时间戳一般是精确到秒
			// The hour is read with the 24-hour HH pattern in the device's default time zone.
			SimpleDateFormat sfd = new SimpleDateFormat("HH");
			int hour = StringUtils.toInt(sfd.format(date), 0);
			// Hours 19 to 23 and 0 to 7 show yewan, and 8 to 18 show yewan1, so 18:59 counts as
			// day and 19:00 as night.
			if (hour > 18 || hour < 8)
				product_log_list_child_img.setImageResource(R.drawable.yewan);
			else
				product_log_list_child_img.setImageResource(R.drawable.yewan1);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
