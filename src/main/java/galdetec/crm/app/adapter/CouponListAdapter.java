/*
 * Shows coupons as rows with the coupon name and its validity period. getView inflates a fresh row
 * for every position, fills the name and time fields of a ViewHolder, and keeps the Coupon as the
 * name view's tag and the holder as the row's tag. Count comes from the list passed in; item
 * lookup returns null and ids are 0.
 */
package galdetec.crm.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import galdetec.crm.app.bean.Coupon;
import galdetec.crm.app.common.TimeUtil;
import galdetec.crm.wetobao.R;

/**
 * 优惠券获取列表
 */
public class CouponListAdapter extends BaseAdapter {

	private Context context;						//运行上下文
	private List<Coupon> list;					//优惠券信息集合
	private LayoutInflater listContainer;
	private int itemViewResource;

	public CouponListAdapter(Context context, List<Coupon> data, int resource) {
		this.context = context;
		this.list = data;
		itemViewResource = resource;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = new ViewHolder();
		// The passed-in view is overwritten, so rows are never recycled and each call pays for a
		// full inflate.
		view = listContainer.inflate(itemViewResource, null);
		holder.coupon_listitem_couponname = (TextView) view.findViewById(R.id.coupon_listitem_couponname);
		holder.coupon_listitem_time = (TextView) view.findViewById(R.id.coupon_listitem_time);
		
		final Coupon coupon = list.get(position);
		holder.coupon_listitem_couponname.setText(coupon.getCouponName());									//优惠券名称
		// The period shows as start -- end, each part formatted by TimeUtil.formatMDHMSimple.
		holder.coupon_listitem_time.setText(TimeUtil.formatMDHMSimple(coupon.getStartTime()) + " -- " + 
												TimeUtil.formatMDHMSimple(coupon.getEndTime()));	//优惠券使用时间
		// Keeps the Coupon on the name view so a click handler can get it back from the view.
		holder.coupon_listitem_couponname.setTag(coupon);

		view.setTag(holder);
		return view;
	}
	
	static class ViewHolder {
		TextView coupon_listitem_couponname;		// 优惠券名称
		TextView coupon_listitem_time;				// 优惠券使用时间
		TextView coupon_listitem_minprice;			// 优惠券最小使用额度
		TextView coupon_listitem_couponvalue;		// 优惠券面值
		TextView coupon_listitem_coupontype;		// 优惠券类型$现金券
		TextView coupon_listitem_maxnum;			// 优惠券总额
		TextView coupon_listitem_couponrange;		// 优惠券分享范围
		TextView coupon_listitem_starttime;			// 优惠券开始时间
		TextView coupon_listitem_endtime;			// 优惠券结束时间
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Position lookups return null; coupons must be read from the list given to the
		// constructor.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	
}
