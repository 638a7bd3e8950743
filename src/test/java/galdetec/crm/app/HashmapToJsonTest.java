/*
 * Robolectric tests that pin down the text HashmapToJson produces. hashMapToJson writes
 * single-quoted pairs that org.json can still parse. hashMapToJson1 writes standard JSON, with
 * lists as arrays and other values as strings, and hashMapToJson2 must match it exactly.
 * Insertion-ordered maps keep the expected strings fixed.
 */
package galdetec.crm.app;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashmapToJsonTest {
	@Test
	public void mapsBecomeJsonText() throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		assertEquals("{}", HashmapToJson.hashMapToJson(m));
		m.put("a", "1");
		m.put("b", "x y");
		// hashMapToJson quotes keys and values with single quotes and leaves the space as it is.
		// The next line checks that org.json still reads that form.
		assertEquals("{'a':'1','b':'x y'}", HashmapToJson.hashMapToJson(m));
		assertEquals("x y", new JSONObject(HashmapToJson.hashMapToJson(m)).getString("b"));

		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("ids", Arrays.asList("1", "2"));
		o.put("none", Collections.emptyList());
		o.put("n", 3);
		// The integer 3 comes out as the string "3", and the empty list comes out as [].
		assertEquals("{\"ids\":[\"1\",\"2\"],\"none\":[],\"n\":\"3\"}", HashmapToJson.hashMapToJson1(o));
		assertEquals(HashmapToJson.hashMapToJson1(o), HashmapToJson.hashMapToJson2(o));
	}

	/** 带引号、反斜杠的值照原样读回 */
	@Test
	public void quotesAndBackslashesReadBack() throws Exception {
		String v = "say \"hi\" it's C:\\new";
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("memo", v);
		assertEquals(v, new JSONObject(HashmapToJson.hashMapToJson(m)).getString("memo"));
		Map<String, Object> o = new LinkedHashMap<String, Object>(m);
		o.put("names", Arrays.asList(v));
		JSONObject j = new JSONObject(HashmapToJson.hashMapToJson1(o));
		assertEquals(v, j.getString("memo"));
		assertEquals(v, j.getJSONArray("names").getString(0));
		assertEquals(HashmapToJson.hashMapToJson1(o), HashmapToJson.hashMapToJson2(o));
	}

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HashmapToJson.MD5("abc"));
	}
}
