/*
 * Shows a customer's browsing history as an expandable list. Each CustomerLog is a group row
 * showing when it was added and the product name, and the entries from its getClickLogs are child
 * rows showing their own times. Counts and lookups read straight from listData and the click-log
 * lists, so those lists must not change while the list view is showing them. Rows are recycled
 * through convertView.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import galdetec.crm.app.bean.CustomerClickLog;
import galdetec.crm.app.bean.CustomerLog;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.wetobao.R;

/**
 * 客户浏览记录ExpandableListAdapter
 */
public class CustomerLogExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<CustomerLog> listData;
	private int childViewResource;
	private int groupViewResource;
	private LayoutInflater layoutInflater;
	
	public CustomerLogExpandableListAdapter(Context ctx, List<CustomerLog> data, int groupViewResource, int childViewResource) {
		this.context = ctx;
		this.listData = data;
		this.groupViewResource = groupViewResource;
		this.childViewResource = childViewResource;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose click-log list is empty has no children and expands to nothing.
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
		// Every group and child id is 0, which matches hasStableIds returning false.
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

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected, so tapping a child row does not report a child click.
		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled row is reused as-is; both texts are rewritten below, so no stale text from
		// another group remains.
		if(null == convertView) {
			convertView = layoutInflater.inflate(groupViewResource, null);
		}
		TextView customer_log_list_group_time = (TextView) convertView.findViewById(R.id.customer_log_list_group_time);
		TextView customer_log_list_group_name = (TextView) convertView.findViewById(R.id.customer_log_list_group_name);
		CustomerLog customerLog = listData.get(groupPosition);
		// addtime is held as a string and parsed to int before formatting; text that is not a
		// whole number throws NumberFormatException.
		customer_log_list_group_time.setText(TimeUtil.formatDateSimple(Integer.parseInt(customerLog.getAddtime())) + " 光顾过  ");
		customer_log_list_group_name.setText(customerLog.getProduct().getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(null == convertView) {
			convertView = layoutInflater.inflate(childViewResource, null);
		}
		TextView customer_log_list_child_time = (TextView) convertView.findViewById(R.id.customer_log_list_child_time);
		CustomerLog customerLog = listData.get(groupPosition);
		List<CustomerClickLog> customerClickLogList = customerLog.getClickLogs();
		CustomerClickLog CustomerClickLog = customerClickLogList.get(childPosition);
		// Same format as the group row: the parsed addtime is formatted and followed by the
		// visited label.
		customer_log_list_child_time.setText(TimeUtil.formatDateSimple(Integer.parseInt(CustomerClickLog.getAddtime())) + " 光顾过");
		return convertView;
	}

}
