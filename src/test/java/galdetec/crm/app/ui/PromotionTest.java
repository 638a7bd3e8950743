/*
 * Runs the shared offer-screen checks of OfferScreens on the promotion list and edit screens. It
 * passes the title, kind name, discount prompt, the number 5, and the view and string ids those
 * screens use.
 */
package galdetec.crm.app.ui;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galdetec.crm.wetobao.R;

/** 更多》优惠管理：PromotionActivity 与 PromotionAddActivity */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest extends OfferScreens {
	public PromotionTest() {
		super("促销活动", "promotion", "请输入促销活动折扣", 5, PromotionActivity.class, PromotionAddActivity.class,
				R.id.promotion_list, R.id.promotion_add, R.id.coupon_cg_0, R.id.coupon_cg_1, R.id.promotion_add_name,
				R.id.promotion_add_discount, R.id.promotion_add_start_time, R.id.promotion_add_end_time,
				R.id.promotion_add_productid, R.id.promotion_add_sure, R.id.promotion_add_del, R.id.title_promotion,
				R.string.title_activity_promotion_edit);
	}
}
