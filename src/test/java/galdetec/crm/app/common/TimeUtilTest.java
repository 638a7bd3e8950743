/*
 * Checks how TimeUtil formats epoch seconds for the lists and parses picker text back to seconds.
 * The default time zone is pinned to UTC around each test, so the expected strings are fixed.
 */
package galdetec.crm.app.common;

import static org.junit.Assert.*;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
	TimeZone zone;

	@Before
	public void utc() {
		// The zone is saved so restore can put it back. The default zone is JVM-wide, so other
		// tests would otherwise run in UTC.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void formatsSecondsAsTheListsShowThem() {
		// 1400000000 = 2014-05-13 16:53:20 UTC
		assertEquals("05-13 16:53", TimeUtil.formatMDHMSimple(1400000000));
		assertEquals("05-13 16:53", TimeUtil.formatMDHMSimple("1400000000"));
		// The cast selects the String overload, and null input gives null.
		assertNull(TimeUtil.formatMDHMSimple((String) null));
		assertEquals("2014-05-13", TimeUtil.formatDateSimple(1400000000));
		assertEquals("2014-05-13 16:53", TimeUtil.formatTimeSimple2("1400000000"));
	}

	@Test
	public void parsesPickerTextBackToSeconds() {
		// 保存优惠券、促销时把选择器的文字转成秒
		assertEquals(1399999980L, TimeUtil.parseTimeSimple2("2014-05-13 16:53"));
		assertEquals(1399999980L, TimeUtil.parseTimeSimple2(TimeUtil.formatTimeSimple2("1400000000")));
		// 结束不早于开始的检查只比较日期
		assertEquals(1399939200L, TimeUtil.parseDateSimple("2014-05-13 16:53"));
		assertEquals(TimeUtil.parseDateSimple("2014-05-13 08:00"), TimeUtil.parseDateSimple("2014-05-13 23:59"));
		// Text that cannot be parsed gives 0.
		assertEquals(0L, TimeUtil.parseDateSimple("bad"));
	}
}
