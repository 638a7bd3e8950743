package galdetec.crm.app.ui;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galdetec.crm.wetobao.R;

/** 更多》卡券管理：CouponActivity 与 CouponAddActivity */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends OfferScreens {
	public CouponTest() {
		super("优惠券", "coupon", "请输入优惠券力度", 4, CouponActivity.class, CouponAddActivity.class, R.id.coupon_list,
				R.id.coupon_add, R.id.promotion_cg_0, R.id.promotion_cg_1, R.id.add_coupon_name, R.id.add_coupon_value,
				R.id.add_coupon_start_time, R.id.add_coupon_end_time, R.id.add_coupon_productid, R.id.add_coupon_sure,
				R.id.add_coupon_del, R.id.title_coupon, R.string.title_activity_coupon_edit);
	}
}
