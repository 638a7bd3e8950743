/*
 * Lists customers with a checkbox each, for choosing phone contacts to import as new customers.
 * Ticked customers are kept in a map keyed by real name followed by mobile number, and
 * getSelectedList hands that same map to the caller. getView builds each row and attaches a
 * listener that adds or removes the row's customer as its box changes. Rows that produce the same
 * key share one map entry, so they show and change the same ticked state.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galdetec.crm.app.bean.Customer;
import galdetec.crm.wetobao.R;

/**
 * 新建客户导入手机通讯录客户list
 */
public class ContactListAdapter extends BaseAdapter {
	/**
	 * Keys join name and mobile with no separator, so name A1 with mobile 23 and name A with
	 * mobile 123 both give key A123.
	 */
	private  Map<String,Customer>selectedList = new HashMap<String,Customer>();  // 所有被选中的customer
	private Context context;		//运行上下文
	private List<Customer> list;	//客户信息集合
	private LayoutInflater listContainer;
	private int itemViewResource;

	public ContactListAdapter(Context context, List<Customer> data, int resource) {
		this.context = context;
		this.list = data;
		itemViewResource = resource;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView; the checkbox is set from the
		// selected map, so a row that scrolls away and back keeps its tick.
		View popuwindow_customer_list_item = listContainer.inflate(itemViewResource, null);
		TextView mycustomer_list_item_name = (TextView)popuwindow_customer_list_item.findViewById(R.id.mycustomer_list_item_name);
		CheckBox mycustomer_list_item_sel = (CheckBox)popuwindow_customer_list_item.findViewById(R.id.mycustomer_list_item_sel);
		
		final Customer customer = list.get(position);
		mycustomer_list_item_name.setText("姓名:  " + customer.getRealname());
		mycustomer_list_item_sel.setTag(customer);
		// The checked state is set before the listener is attached, so restoring the tick on a
		// freshly inflated row does not fire a put or remove.
		mycustomer_list_item_sel.setChecked(selectedList.containsKey(customer.getRealname() + customer.getMobile()));
		mycustomer_list_item_sel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The customer comes from the checkbox tag set above, which holds the same object
				// as the captured one.
				Customer c = (Customer) buttonView.getTag();
				if(isChecked) {
					selectedList.put(c.getRealname() + c.getMobile(), c);
				} else {
					selectedList.remove(c.getRealname() + c.getMobile());
				}
			}
		});
		
		popuwindow_customer_list_item.setTag(mycustomer_list_item_sel);
		return popuwindow_customer_list_item;
		
	}
	
	/**
	 * Returns the live map, so the caller sees later ticks and unticks, and changes made by the
	 * caller show up on rows drawn afterwards.
	 */
	public Map<String, Customer> getSelectedList() {
		return selectedList;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Lookup by position returns null and every id is 0; callers must read customers from the
		// list passed to the constructor.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	
}
