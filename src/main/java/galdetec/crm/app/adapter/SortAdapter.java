/*
 * Shows customers in list order, with a letter header on the first row of each letter group and a
 * checkbox on every row. The selection lives in selectedList, keyed by real name plus mobile
 * rather than stored in the customers, so it survives view recycling and is read through
 * getSelectedList. Section lookups use the character code of sortLetters as the section index, and
 * getSections returns null.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galdetec.crm.app.bean.Customer;
import galdetec.crm.wetobao.R;

/**
 * 通讯录多选列表：按首字母分组(每组第一行显示字母)，每行一个复选框；选中的联系人以姓名加手机为键收集
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<Customer> list;
	private LayoutInflater listContainer;
	private Map<String, Customer> selectedList = new HashMap<String, Customer>(); // 所有被选中的联系人

	public SortAdapter(Context context, List<Customer> list) {
		this.list = list;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the item's root layout parameters are not applied.
			convertView = listContainer.inflate(R.layout.sortlist_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.cb = (CheckBox) convertView.findViewById(R.id.sort_list_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Customer customer = list.get(position);
		// Customers with the same name and mobile share one entry, so checking one checks both.
		final String key = customer.getRealname() + customer.getMobile();

		// 该字母第一次出现的行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			// Example: with letters A, A, B, the first A row and the B row show their letter and
			// the second A row hides it.
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(customer.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(customer.getRealname());

		// 复用的行按本行联系人重设勾选
		holder.cb.setOnCheckedChangeListener(null);
		// The listener is detached first so that restoring the box on a recycled view does not
		// fire the previous row's listener and change that row's selection.
		holder.cb.setChecked(selectedList.containsKey(key));
		holder.cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener captures this row's key and customer, so a later toggle updates the
				// right entry even after the view is reused.
				if (isChecked) {
					selectedList.put(key, customer);
				} else {
					selectedList.remove(key);
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns the live map, so later checkbox toggles show up in it.
	 */
	public Map<String, Customer> getSelectedList() {
		return selectedList;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw first character code of sortLetters without changing its case, e.g. 'B'
		// gives 66; a null or empty sortLetters throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Scans linearly and returns the first row whose upper-cased first letter equals the
		// section code, or -1 when there is none.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public static class ViewHolder {
		public TextView catalog; // 首字母
		public TextView title; // 姓名
		public CheckBox cb; // 选择
	}
}
