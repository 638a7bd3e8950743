/*
 * Checks one edit-screen case for coupons: deleting a coupon that has already been removed
 * elsewhere. The constructor hands OfferScreens the coupon labels, the list and edit activities
 * and their view ids. The test then uses the inherited add, item, edit and delete helpers to build
 * that situation.
 */
package galdetec.crm.app.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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

	/** 删除失败（该优惠券已在另一个编辑界面删掉）：提示原因，编辑界面不关闭 */
	@Test
	public void aFailedDeleteSaysWhyAndKeepsTheEditOpen() throws Exception {
		// The nanoTime suffix gives a name no earlier run has used, so item(name) can only match
		// the coupon this test adds.
		String name = "优惠券" + System.nanoTime();
		add(name, "2020-01-01 10:00", "2030-01-01 10:00");
		Screens.waitFor(() -> item(name) != null);
		Activity edit = edit(name);
		// The coupon is deleted while the edit screen from the line above is still open, so the
		// delete button below acts on a coupon that no longer exists.
		delete(name);
		edit.findViewById(R.id.add_coupon_del).performClick();
		// Confirming the dialog's positive button is what actually sends the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> ShadowToast.showedToast("优惠券不存在"));
		assertFalse(edit.isFinishing());
	}
}
