/*
 * Checks that the Api*Help parsers turn a reply envelope into order items, customer visit logs
 * with nested click logs, contact logs, coupons and promotions. Each test wraps a 'ret' payload
 * with ok, calls one parser and compares the getters, gathered into a list, with expected values.
 * Some beans give numeric JSON values back as Integer and others as String, so the expected lists
 * follow each getter's type.
 */
package galdetec.crm.app.api;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galdetec.crm.app.bean.ContactLog;
import galdetec.crm.app.bean.Coupon;
import galdetec.crm.app.bean.CustomerClickLog;
import galdetec.crm.app.bean.CustomerLog;
import galdetec.crm.app.bean.OrderDetailItem;
import galdetec.crm.app.bean.Promotion;

@RunWith(RobolectricTestRunner.class)
public class ApiHelpTest {
	/**
	 * The given text is spliced into 'ret' unquoted, so it can be an object or an array literal.
	 * org.json also accepts the single quotes used here.
	 */
	static JSONObject ok(String ret) throws Exception {
		return new JSONObject("{'errorcode':0,'msg':'ok','ret':" + ret + "}");
	}

	@Test
	public void orderItemsAndCustomerVisitLogs() throws Exception {
		// Order items sit under the orderItemEntityList key. productTypeId 11 comes back as the
		// string "11" while id, productId, qty and orderId come back as Integer.
		List<OrderDetailItem> items = ApiOrderHelp.parseOrderItem(ok("{'orderItemEntityList':[{'id':1,'productId':7,'qty':2,'orderId':21,"
				+ "'productName':'Tea','thunbnail':'img7','productTypeId':11,'productTypeName':'big','payPrice':'14.00'}]}"));
		OrderDetailItem i = items.get(0);
		assertEquals(Arrays.asList(1, 7, 2, 21), Arrays.asList(i.getId(), i.getProductId(), i.getQty(), i.getOrderId()));
		assertEquals(Arrays.asList("Tea", "img7", "11", "big", "14.00"), Arrays.asList(i.getProductName(), i.getThunbnail(),
				i.getProductTypeId(), i.getProductTypeName(), i.getPayPrice()));

		// For customer logs, 'ret' is the array itself, not an object holding a list.
		List<CustomerLog> logs = ApiCustomerHelp.parseCustomerLog(ok("[{'addtime':1400000000,'productId':7,'times':2,"
				+ "'productEntity':{'thunbnail':'img7','name':'Tea'},'clickLogs':[{'addtime':1400000000,'customerId':5,'id':1,'productId':7,'userId':3}]}]"));
		CustomerLog l = logs.get(0);
		assertEquals(Arrays.asList("1400000000", "7", "2", "img7", "Tea"), Arrays.asList(l.getAddtime(), l.getProductId(), l.getTimes(),
				l.getProduct().getThunbnail(), l.getProduct().getName()));
		// Click logs nested in each visit log are parsed too, and every one of their fields reads
		// back as a string.
		CustomerClickLog c = l.getClickLogs().get(0);
		assertEquals(Arrays.asList("1400000000", "5", "1", "7", "3"), Arrays.asList(c.getAddtime(), c.getCustomerId(), c.getId(),
				c.getProductId(), c.getUserId()));
	}

	@Test
	public void contactLogsAsBeansAndAsMaps() throws Exception {
		// 1399982400 = 2014-05-13 12:00 UTC
		JSONObject json = ok("{'list':[{'userId':3,'customerId':5,'method':'1','addtime':1399982400,'memo':'called'}]}");
		// The bean keeps addtime as raw seconds.
		ContactLog l = ApiCustomerHelp.parseContactLog(json).get(0);
		assertEquals(Arrays.asList("3", "5", "1", "1399982400", "called"), Arrays.asList(l.getUserId(), l.getCustomerId(), l.getMethod(),
				l.getAddtime(), l.getMemo()));
		// The same JSON, parsed as maps, turns addtime into a date-only string. The other fields
		// match the bean.
		Map<String, ?> m = ApiCustomerHelp.parseContactLogForMap(json).get(0);
		assertEquals(Arrays.asList("3", "5", "1", "2014-05-13", "called"), Arrays.asList(m.get("userId"), m.get("customerId"), m.get("method"),
				m.get("addtime"), m.get("memo")));
	}

	@Test
	public void couponsAndPromotions() throws Exception {
		// Every coupon field reads back as a string, even numeric ones, and getCouponId comes from
		// the 'id' key.
		Coupon c = ApiCouponHelp.parseCouponList(ok("[{'userId':3,'id':4,'couponRange':'2','productId':7,'password':'pw','couponType':'1',"
				+ "'couponValue':'9.5','couponName':'Spring','minPrice':'100','maxNum':'50','startTime':1400000000,'endTime':1400086400,"
				+ "'entranceCode':'E1','url':'u1','productName':'Tea'}]")).get(0);
		assertEquals(Arrays.asList("3", "4", "2", "7", "pw", "1", "9.5", "Spring", "100", "50", "1400000000", "1400086400", "E1", "u1", "Tea"),
				Arrays.asList(c.getUserId(), c.getCouponId(), c.getCouponRange(), c.getProductId(), c.getPassword(), c.getCouponType(),
						c.getCouponValue(), c.getCouponName(), c.getMinPrice(), c.getMaxNum(), c.getStartTime(), c.getEndTime(),
						c.getEntranceCode(), c.getUrl(), c.getProductName()));
		// An empty array yields an empty list, not null.
		assertTrue(ApiCouponHelp.parseCouponList(ok("[]")).isEmpty());

		// As with coupons, getPromotionId is read from 'id' and all values come back as strings.
		Promotion p = ApiPromotionHelp.parsePromotionList(ok("[{'id':6,'userId':3,'startTime':1400000000,'endTime':1400086400,'status':'1',"
				+ "'productId':7,'discount':'8','entranceCode':'E2','minPrice':'50','maxNum':'10','promotionName':'May','promotionType':'2',"
				+ "'url':'u2','productName':'Tea'}]")).get(0);
		assertEquals(Arrays.asList("6", "3", "1400000000", "1400086400", "1", "7", "8", "E2", "50", "10", "May", "2", "u2", "Tea"),
				Arrays.asList(p.getPromotionId(), p.getUserId(), p.getStartTime(), p.getEndTime(), p.getStatus(), p.getProductId(),
						p.getDiscount(), p.getEntranceCode(), p.getMinPrice(), p.getMaxNum(), p.getPromotionName(), p.getPromotionType(),
						p.getUrl(), p.getProductName()));
		assertTrue(ApiPromotionHelp.parsePromotionList(ok("[]")).isEmpty());
	}
}
