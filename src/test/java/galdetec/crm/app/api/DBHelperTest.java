/*
 * Runs DBHelper over the bundled data: the database exists only after CreateDatabase, then the
 * area and dictionary lookups answer from it. Methods that return a Cursor are drained through
 * column, and those that return a map or string are compared directly.
 */
package galdetec.crm.app.api;

import static org.junit.Assert.*;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DBHelper 在随应用发布的 res/raw/basedata 上：建库、省市区查询、字典查询
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/**
	 * Starts before the first row so every row is read, then closes the cursor so no query leaves
	 * one open.
	 */
	private static List<String> column(Cursor c, int column) {
		List<String> values = new ArrayList<String>();
		for (c.moveToPosition(-1); c.moveToNext();)
			values.add(c.getString(column));
		c.close();
		return values;
	}

	@Test
	public void bundledDataAnswersTheAreaAndDictionaryLookups() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		assertFalse(db.IsExistsDB());
		assertNotNull(db.CreateDatabase());
		assertTrue(db.IsExistsDB());
		assertEquals(List.of("北京市", "广东省", "浙江省"), column(db.GetProvinceList(), 1));
		assertEquals(List.of("广州市", "深圳市"), column(db.GetCityList("2"), 1));
		// The property name, padded with spaces, still finds the three colours.
		assertEquals(List.of("红色", "黑色", "白色"), column(db.GetPropertyList(" 颜色 "), 1));
		// 以下各查询用后关闭数据库，下一个查询重新打开
		assertEquals(Collections.singletonMap("21", "天河区"), db.GetDistrictList("21"));
		assertEquals("西湖区", db.GetDistrictNameByID("311"));
		// The string "null" gives an empty name, not null.
		assertEquals("", db.GetDistrictNameByID("null"));
		assertEquals("2,22", db.GetIDfromDistrict("深圳", 0));
		// Mode 1 matches a dictionary name and returns only its id.
		assertEquals("3", db.GetIDfromDistrict("黑色", 1));
		assertEquals("5", db.GetDictionaryByID("7").get("parentid"));
		assertEquals("M", db.GetDictionaryByID("7").get("name"));
		// An unknown id gives an empty map, not null.
		assertTrue(db.GetDictionaryByID("99").isEmpty());
	}
}
