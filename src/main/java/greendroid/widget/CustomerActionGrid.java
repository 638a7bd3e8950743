/*
 * Presents a nine-entry quick action grid for one customer and carries out the chosen entry. The
 * entries message, call or mail the customer; open the order, contact log and activity log
 * screens; edit or delete the customer; or copy a promotional text. The customer comes from the
 * constructor or from setCustomer, and the view from setTarget, and both are read only when an
 * entry is clicked or a task runs. SMS, phone and email entries also start a ContactAddTask that
 * records the contact with the server. Delete goes through a confirmation dialog and then
 * CustomerDelTask, which reloads target when it is a PullToRefreshListView.
 */
package greendroid.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiClient;
import galdetec.crm.app.api.ConstantS;
import galdetec.crm.app.bean.Customer;
import galdetec.crm.app.bean.User;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.app.ui.ContactLogActivity;
import galdetec.crm.app.ui.CustomerLogActivity;
import galdetec.crm.app.ui.CustomerOrderListActivity;
import galdetec.crm.app.widget.PullToRefreshListView;
import galdetec.crm.wetobao.R;

public class CustomerActionGrid extends QuickActionGrid{
	
	/**
	 * Cast from the constructor's context, so that context must be the application's AppContext.
	 */
	private AppContext ctx;
	/**
	 * The customer every entry acts on. While it is null, clicks are ignored.
	 */
	private Customer customer;
	/**
	 * Edit opens the contact editor and delete builds its dialog from target's context, and delete
	 * refreshes target. Call setTarget before those actions, otherwise positions 4 and 5 throw
	 * NullPointerException.
	 */
	private View target;
	
	public CustomerActionGrid(Context context) {
		super(context);
		ctx = (AppContext) context;
		initCustomerGrid();
	}
	
	public View getTarget() {
		return target;
	}
	public void setTarget(View target) {
		this.target = target;
	}
	
	public CustomerActionGrid(Context context,Customer _customer) {
		super(context);
		ctx = (AppContext) context;
		customer = _customer;
		initCustomerGrid();
	}

	/**
	 * 初始化客户OPTION
	 */
	private void initCustomerGrid(){
		// The listener matches positions against ConstantS values and one literal 3, so each
		// constant has to equal the index at which its entry is added here. The order-list entry
		// is the fourth, so its index is 3.
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_sms,R.string.title_grid_sms));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_tel,R.string.title_grid_phone));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_mail,R.string.title_grid_email));
		addQuickAction(new MyQuickAction(ctx,R.drawable.order_action,R.string.title_grid_customerorder));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_edit,R.string.title_grid_edit));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_delete,R.string.title_grid_del));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_contact,R.string.title_grid_contact));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_showlog,R.string.title_grid_log));
		addQuickAction(new MyQuickAction(ctx,R.drawable.share_copy_customer,R.string.title_grid_copy));
		setOnQuickActionClickListener(customerClickListener);
	}
	
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	/** 快捷显示列表点击事件处理 */
	@SuppressLint("NewApi")
	private QuickActionWidget.OnQuickActionClickListener customerClickListener = new OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			if(customer != null){
				User user = ctx.getCurUser();
				// Shared text for SMS, email and copy, rebuilt on every click from the current
				// user's shop URL and name.
				String text = String.format("我开新店了，详情请点击%s，有事可联系%s",user.getShopUrl(),user.getName());
				switch (position) {
					case ConstantS.customer_grid_sms:
						// The contact log task starts right after the SMS screen is opened,
						// without waiting for a message to be sent. The phone and email entries do
						// the same.
						UIHelper.toActivitySms(ctx,customer.getMobile(),text);
						ContactAddTask contactAddTaskSms = new ContactAddTask();
						contactAddTaskSms.execute(ConstantS.contact_method_2);//短信
						break;
					case ConstantS.customer_grid_phone:
						UIHelper.toActivityCall(ctx, customer.getMobile());
						ContactAddTask contactAddTaskPhone = new ContactAddTask();
						contactAddTaskPhone.execute(ConstantS.contact_method_1);//电话
						break;
					case ConstantS.customer_grid_email:
						// A missing or empty address shows a toast and records no contact.
						if(customer.getEmail() == null || customer.getEmail().isEmpty()){
							UIHelper.ToastMessage(ctx,"此客户没有邮箱");
						}else{
							UIHelper.toActivityEmail(ctx, customer.getEmail(), text);
							ContactAddTask contactAddTaskEmail = new ContactAddTask();
							contactAddTaskEmail.execute(ConstantS.contact_method_3);
						}
						break;
					case 3:
						// A network type of 0 is treated as offline. Each entry that needs the
						// server checks it and shows a toast instead of opening.
						if (ctx.getNetworkType() == 0) {
							UIHelper.ToastMessage(ctx,ctx.getString(R.string.network_not_connected));
						} else {
							UIHelper.toActivitySerialCommon(ctx, CustomerOrderListActivity.class, customer);
						}
						break;
					case ConstantS.customer_grid_edit:
						if (ctx.getNetworkType() == 0) {
							UIHelper.ToastMessage(ctx,ctx.getString(R.string.network_not_connected));
						} else {
							UIHelper.toContactEdit(target.getContext(), customer);
						}
						break;
					case ConstantS.customer_grid_del:
						if (ctx.getNetworkType() == 0) {
							UIHelper.ToastMessage(ctx,ctx.getString(R.string.network_not_connected));
						} else {
							isCustomerDel(target.getContext());
						}
						
						break;
					case ConstantS.customer_grid_contact:
						if (ctx.getNetworkType() == 0) {
							UIHelper.ToastMessage(ctx,ctx.getString(R.string.network_not_connected));
						} else {
							UIHelper.toActivitySerialCommon(ctx, ContactLogActivity.class, customer);
						}
						break;
					case ConstantS.customer_grid_log:
						if (ctx.getNetworkType() == 0) {
							UIHelper.ToastMessage(ctx,ctx.getString(R.string.network_not_connected));
						} else {
							UIHelper.toActivitySerialCommon(ctx, CustomerLogActivity.class, customer);
						}
						break;
					case ConstantS.customer_grid_copy:
						// Copies the same promotional text, not the customer's details.
						ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(text);
						UIHelper.ToastMessage(ctx, "复制成功");
						break;
					default:
						break;
				}
			}
			
		}
	};
	
	/**
	 * 删除客户
	 * @param context
	 */
	public void isCustomerDel(Context context) {
		// Built on the caller's context, which here is target's context, so the dialog attaches to
		// that view's window.
		final AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("提示");
		b.setMessage("确定要删除该客户吗？删除后不能恢复");
		b.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A new task is created for each confirmation, since an AsyncTask can run only
				// once.
				CustomerDelTask customerDelTask = new CustomerDelTask();
				customerDelTask.execute();
			}
		});
		b.setNegativeButton("取消", null);
		b.show();
	}
	
	/**
	 * Records one contact, of the kind given in params[0], for the current customer. Failures are
	 * only printed, so the user sees no feedback.
	 */
	class ContactAddTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// customer is read on the background thread, so a setCustomer call made before the
				// task runs changes which customer is logged.
				ApiClient.contactLogAdd(ctx, customer.getCustomerid(), params[0]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * 删除数据
	 */
	class CustomerDelTask extends AsyncTask<String, Integer, String> {

		/**
		 * Server message toasted after the call returns. On an exception it stays empty and err is
		 * shown instead.
		 */
		String msg = "";
		AppException err = null;

		@Override
		protected String doInBackground(String... params) {
			try {
				// If the call throws, the AppException is kept and onPostExecute shows it instead of
				// msg.
				msg = ApiClient.delCustomer(ctx, customer);
			} catch (AppException e) {
				e.printStackTrace();
				err = e;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// An exception ends the task here with its own toast and no refresh.
			if (err != null) {
				err.makeToast(ctx);
				return;
			}
			UIHelper.ToastMessage(ctx, msg);
			//删除后刷新列表
			if(target != null){
				if(target instanceof PullToRefreshListView){
					PullToRefreshListView targetView = (PullToRefreshListView) target;
					targetView.onRefresh(); 
				}
			}
			
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
}
