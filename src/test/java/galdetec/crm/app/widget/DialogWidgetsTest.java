/*
 * Builds a plain Activity as the host and opens both dialogs on it. It checks LoadingDialog's text
 * and centred window, and UserInfoDialog's top gravity with a y offset of 55.
 */
package galdetec.crm.app.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galdetec.crm.wetobao.R;

/**
 * LoadingDialog、UserInfoDialog 以其布局和样式 Dialog 打开（应用中尚无界面打开它们）
 */
@RunWith(RobolectricTestRunner.class)
public class DialogWidgetsTest {

	@Test
	public void loadingAndUserInfoDialogsOpen() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingDialog loading = new LoadingDialog(a);
		// The text is set before show, and it must still be in loading_text once the dialog is
		// showing.
		loading.setLoadText("正在保存");
		loading.show();
		assertTrue(loading.isShowing());
		assertEquals("正在保存", ((TextView) loading.findViewById(R.id.loading_text)).getText().toString());
		assertEquals(Gravity.CENTER, loading.getWindow().getAttributes().gravity);
		UserInfoDialog info = new UserInfoDialog(a);
		info.show();
		assertTrue(info.isShowing());
		assertEquals(Gravity.TOP, info.getWindow().getAttributes().gravity);
		assertEquals(55, info.getWindow().getAttributes().y);
	}
}
