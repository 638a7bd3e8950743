/*
 * Lists customers with a checkbox each, shows a letter header above the first customer of each
 * sort letter, and records which customers are checked. Checked customers are kept in two maps,
 * one keyed and valued by mobile number and one by email; each checkbox's listener updates them
 * and the getters expose them. Section lookups use the numeric char code of each customer's sort
 * letters, so a header appears once per letter only when the list is ordered by them.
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

import galdetec.crm.app.bean.Customer;
import galdetec.crm.wetobao.R;

public class mycustomerListAdapter extends BaseAdapter implements SectionIndexer{
	private Context context;
	private List<Customer> list;
	private int itemViewResource;
	private LayoutInflater listContainer;
	
	//手机 email列表
	private HashMap<String, String> mobileMap = new HashMap<String, String>();
	/**
	 * Holds the emails of checked customers that have one, because a null email is never added.
	 */
	private HashMap<String, String> emailMap = new HashMap<String, String>();

	public mycustomerListAdapter(Context context, List<Customer> list,
			int itemViewResource) {
		super();
		this.context = context;
		this.list = list;
		this.itemViewResource = itemViewResource;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so setChecked below runs before any listener is
		// attached and leaves the maps unchanged.
		View view = listContainer.inflate(this.itemViewResource, null);
		TextView mycustomer_list_item_name = (TextView) view.findViewById(R.id.mycustomer_list_item_name);
		CheckBox mycustomer_list_item_sel = (CheckBox) view.findViewById(R.id.mycustomer_list_item_sel);
		
		Customer customer = list.get(position);
		mycustomer_list_item_name.setText("姓名:  " + customer.getRealname());
		customer.getMobile();
		mycustomer_list_item_sel.setTag(customer);
		// The checked state is read back from the mobile map, so it survives scrolling, and two
		// customers with the same mobile share one entry and show the same state.
		mycustomer_list_item_sel.setChecked(mobileMap.containsKey(customer.getMobile()));
		mycustomer_list_item_sel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Customer c = (Customer) buttonView.getTag();
				String mobile = c.getMobile();
				String email = c.getEmail();
				// Checking adds the mobile, and the email when present; unchecking removes both
				// keys, which does nothing for keys that are absent.
				if (isChecked) {
					mobileMap.put(mobile, mobile);
					if (email != null)
						emailMap.put(email, email);
				}else {
					mobileMap.remove(mobile);
					emailMap.remove(email);
				}
			}
		});
		// 根据position获取分类的首字母的Char ascii值
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		// With sort letters Bob the section is 66, the code of B, and the header shows only if
		// this row is the first whose uppercased first char is B.
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			catalog.setVisibility(View.VISIBLE);
			// 显示首字母
			catalog.setText(customer.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		
		view.setTag(mycustomer_list_item_sel);
		return view;
	}
	
	public HashMap<String, String> getMobileMap() {
		return mobileMap;
	}

	public HashMap<String, String> getEmailMap() {
		return emailMap;
	}
	
	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the item id.
		return arg0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Uses the raw first char of the sort letters, so an empty sort string throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Scans linearly from the top and returns the first match or -1. Sections from
		// getSectionForPosition are not uppercased, so a lowercase first letter never matches its
		// own section and yields -1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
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
	
	/**
	 * Returns the trimmed string's first char in upper case if it is A to Z, else #, so alice
	 * gives A and 3com gives #; an empty trimmed string throws in substring.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

}
