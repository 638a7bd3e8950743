/*
 * Tests the list beans' static parse methods over reply envelopes: products with images, tags and
 * types; customers and orders; product visit logs with nested customers and click logs; tags;
 * shopping templates; and Result. Another test fixes what each parser returns when errorcode is
 * non-zero, and the last one checks how URLs.parseURL classifies links. Some entries give ids as
 * strings, such as '8', to show they are still read as ints.
 */
package galdetec.crm.app.bean;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galdetec.crm.app.AppException;
import galdetec.crm.app.api.ApiCouponHelp;
import galdetec.crm.app.api.ApiCustomerHelp;
import galdetec.crm.app.api.ApiOrderHelp;
import galdetec.crm.app.api.ApiPromotionHelp;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * Shared customer JSON, used as list entries and nested in product logs. assertCustomer checks
	 * every field.
	 */
	static final String CUSTOMER = "{'id':5,'userId':3,'realname':'Li','mobile':'138','addTime':1400000000,'lastTouchTime':1400000100,"
			+ "'orderNum':2,'orderType':1,'isWeixinBind':1,'source':1,'verified':0}";

	static JSONObject ok(String ret) throws Exception {
		return new JSONObject("{'errorcode':0,'msg':'ok','selectedTemplateId':2,'ret':" + ret + "}");
	}

	@Test
	public void productsListReadsProductsWithImagesTagsAndTypes() throws Exception {
		String p = "{'id':7,'userId':3,'name':'Tea','thunbnail':'img7','content':'green tea','productUrl':'u7','isSale':1,'isRecommend':1,"
				+ "'viewDay':1,'viewWeek':2,'viewMonth':3,'viewAll':4,'addTime':1400000000,'salesNum':5,'stock':6,"
				+ "'productImageEntityList':[{'id':1,'imageId':'a'},{'id':2,'imageId':'b'}],'productTagEntityList':[{'id':9,'productId':7,'tag':'new'}],"
				+ "'productTypeList':[{'id':11,'productId':7,'isPriceVisible':1,'price':'12.5','typeName':'big','salesNum':2,'sku':'S1','stock':4}]}";
		// The second product is the first with 'Tea' swapped for 'Cup' and the product id given as
		// the string '8'. "'productId'" has a capital I, so only the top-level id changes.
		ProductsList l = ProductsList.parse(ok("{'list':[" + p + "," + p.replace("'Tea'", "'Cup'").replace("'id':7", "'id':'8'") + "]}"));
		// getNewsCount equals the number of entries in the list.
		assertEquals(2, l.getNewsCount());
		Product a = l.getProductsList().get(0), b = l.getProductsList().get(1);
		assertEquals("Cup", b.getName());
		assertEquals(8, (int) b.getproductId());
		assertEquals(Arrays.asList(7, 3, 1, 1, 1, 2, 3, 4, 1400000000, 5, 6), Arrays.asList(a.getproductId(), a.getUserId(), a.getIsSale(),
				a.getIsRecommend(), a.getViewDay(), a.getViewWeek(), a.getViewMonth(), a.getViewAll(), a.getAddTime(), a.getSalesNum(), a.getStock()));
		assertEquals(Arrays.asList("Tea", "img7", "green tea", "u7"), Arrays.asList(a.getName(), a.getThunbnail(), a.getContent(), a.getProductUrl()));
		// Images are exposed as their imageId strings, in order.
		assertEquals(Arrays.asList("a", "b"), a.getProductImageEntityStr());
		ProductTagEntity tag = a.getProductTagEntityList().get(0);
		assertEquals("new", tag.getTag());
		assertEquals(7, tag.getProductId());
		ProductTypeEntity t = a.getProductTypeList().get(0);
		assertEquals(Arrays.asList(11, 7, 1, 2, 4), Arrays.asList(t.getProductTypeId(), t.getProductId(), t.getIsPriceVisible(), t.getSalesNum(), t.getStock()));
		// The price string '12.5' is parsed to a double.
		assertEquals(12.5, t.getPrice(), 0);
		assertEquals("big/S1", t.getTypeName() + "/" + t.getSku());
	}

	/**
	 * JSON keys map to differently named getters: id to getCustomerid, userId to getUser_id,
	 * lastTouchTime to getLast_touch_time.
	 */
	static void assertCustomer(Customer c) {
		assertEquals(Arrays.asList(5, 3, 1400000000, 1400000100, 2, 1, 1, 1, 0), Arrays.asList(c.getCustomerid(), c.getUser_id(), c.getAddtime(),
				c.getLast_touch_time(), c.getOrderNum(), c.getOrderType(), c.getIsWeixinBind(), c.getSource(), c.getVerified()));
		assertEquals("Li/138", c.getRealname() + "/" + c.getMobile());
	}

	@Test
	public void customersAndOrdersListsReadEveryEntry() throws Exception {
		// Customers are read from customerEntityList, and getCount gives 2 for two entries.
		CustomersList cl = CustomersList.parse(ok("{'customerEntityList':[" + CUSTOMER + "," + CUSTOMER + "]}"));
		assertEquals(2, cl.getCount());
		assertCustomer(cl.getCustomersList().get(0));

		OrdersList ol = OrdersList.parse(ok("{'orderEntityList':[{'id':21,'userId':3,'customerId':5,'itemQty':2,'memo':'fast','createTime':1400000000,"
				+ "'userMobile':'139','orderStatus':1,'orderPrice':'30.00','payPrice':'28.00','opreateTime':1400000100,'customerMobile':'138',"
				+ "'recipientUsername':'Li','recipientAddress':'Road 1','recipientDistrict':'D','recipientCity':'C','recipientProvince':'P',"
				+ "'recipientCountry':'CN','recipientMobile':'137','recipientPostcode':'100000','firstItemThumbnail':'t1'}]}"));
		assertEquals(1, ol.getNewsCount());
		Order o = ol.getOrdersList().get(0);
		// The 'opreateTime' key is read by the getter of the same spelling.
		assertEquals(Arrays.asList(21, 3, 5, 2, 1400000000, 1, 1400000100), Arrays.asList(o.getOrdersid(), o.getUserId(), o.getCustomerId(),
				o.getItemQty(), o.getCreateTime(), o.getOrderStatus(), o.getOpreateTime()));
		assertEquals(Arrays.asList("fast", "139", "30.00", "28.00", "138", "Li", "Road 1", "D", "C", "P", "CN", "137", "100000", "t1"),
				Arrays.asList(o.getMemo(), o.getUserMobile(), o.getOrderPrice(), o.getPayPrice(), o.getCustomerMobile(), o.getRecipientUsername(),
						o.getRecipientAddress(), o.getRecipientDistrict(), o.getRecipientCity(), o.getRecipientProvince(),
						o.getRecipientCountry(), o.getRecipientMobile(), o.getRecipientPostcode(), o.getFirstItemThumbnail()));
	}

	@Test
	public void productLogsKeepGoodEntriesAndSkipBadOnes() throws Exception {
		String click = "{'id':1,'customerId':5,'addtime':1400000000,'productId':7,'userId':3}";
		// The array has three entries: a full log, a log with no customerEntity and an empty
		// clickLogs, and a bare string 'bad'.
		ProductLogsList l = ProductLogsList.parse(ok("[{'addtime':1400000000,'customerId':5,'times':2,'customerEntity':" + CUSTOMER
				+ ",'clickLogs':[" + click + "," + click + "]},{'addtime':1400000200,'customerId':6,'times':1,'clickLogs':[]},'bad']"));
		// The count is the array length, 3, while the bad entry is skipped, which leaves 2 logs.
		assertEquals(3, l.getNewsCount());
		assertEquals(2, l.getProductLogsList().size());
		ProductLog a = l.getProductLogsList().get(0), b = l.getProductLogsList().get(1);
		assertEquals(Arrays.asList(1400000000, 5, 2), Arrays.asList(a.getAddtime(), a.getCustomerId(), a.getTimes()));
		assertCustomer(a.getCustomer());
		assertEquals(2, a.getClickLogs().size());
		ProductClickLog c = a.getClickLogs().get(0);
		assertEquals(Arrays.asList(1, 5, 1400000000, 7, 3), Arrays.asList(c.getLogId(), c.getCustomerId(), c.getAddTime(), c.getProductId(), c.getUserId()));
		// 没有客户的日志照样保留
		assertNull(b.getCustomer());
		// customerId is read from the log itself even when there is no customerEntity.
		assertEquals(6, (int) b.getCustomerId());
		assertTrue(b.getClickLogs().isEmpty());
	}

	/** 点击日志缺失的访问日志照样留着已读出的客户 */
	@Test
	public void productLogWithoutClickLogsKeepsItsCustomer() throws Exception {
		// This log has no clickLogs key at all.
		ProductLog l = ProductLogsList.parse(ok("[{'addtime':1,'customerId':5,'times':1,'customerEntity':" + CUSTOMER + "}]"))
				.getProductLogsList().get(0);
		assertCustomer(l.getCustomer());
		assertNull(l.getClickLogs());
	}

	@Test
	public void tagsTemplatesAndResult() throws Exception {
		// The second tag's id is the string '2' but reads back as int 2.
		ProductTagsList tags = ProductTagsList.parse(ok("[{'id':1,'userId':3,'tag':'new'},{'id':'2','userId':3,'tag':'hot'}]"));
		assertEquals(2, tags.getNewsCount());
		ProductTag t = tags.getProductTagsList().get(1);
		assertEquals(Arrays.asList(2, 3), Arrays.asList(t.getTagId(), t.getUserId()));
		assertEquals("hot", t.getTagName());

		ShoppingTemplatesList st = ShoppingTemplatesList.parse(ok("[{'id':1,'thumbnail':'t1','homeType':1,'title':'A'},"
				+ "{'id':2,'thumbnail':'t2','homeType':2,'title':'B'}]"));
		// On success, getValidate is null.
		assertNull(st.getValidate());
		ShoppingTemplate t1 = st.getShoppingTemplatesList().get(0), t2 = st.getShoppingTemplatesList().get(1);
		assertEquals(Arrays.asList(false, true), Arrays.asList(t1.getIsCheck(), t2.getIsCheck()));
		assertEquals(Arrays.asList(2, 2), Arrays.asList(t2.getTemplateid(), t2.gethomeType()));
		assertEquals("t2/B", t2.getThumbnail() + "/" + t2.getTtitle());

		// With errorcode 0, OK is true even when 'ret' is empty, and the message is 'msg'.
		Result r = Result.parse(ok("{}"));
		assertTrue(r.OK());
		assertEquals("ok", r.getErrorMessage());
		r = Result.parse(new JSONObject("{'errorcode':2,'msg':'wrong password'}"));
		assertFalse(r.OK());
		assertEquals(2, r.getErrorCode());
		// errorMessage() and getErrorMessage() both return 'msg'.
		assertEquals("wrong password", r.errorMessage());
		try {
			// Without an errorcode key, parse throws an AppException of type TYPE_XML.
			Result.parse(new JSONObject("{'msg':'x'}"));
			fail();
		} catch (AppException e) {
			assertEquals(AppException.TYPE_XML, e.getType());
		}
	}

	@Test
	public void nonZeroErrorcodeGivesNoData() throws Exception {
		// Non-zero errorcode, with 'ret' a plain string that no parser could use.
		JSONObject err = new JSONObject("{'errorcode':1,'msg':'login expired','ret':'x'}");
		ProductsList p = ProductsList.parse(err);
		assertEquals(0, p.getNewsCount());
		assertTrue(p.getProductsList().isEmpty());
		CustomersList c = CustomersList.parse(err);
		assertEquals(0, c.getCount());
		assertTrue(c.getCustomersList().isEmpty());
		assertTrue(OrdersList.parse(err).getOrdersList().isEmpty());
		assertTrue(ProductLogsList.parse(err).getProductLogsList().isEmpty());
		assertTrue(ProductTagsList.parse(err).getProductTagsList().isEmpty());
		ShoppingTemplatesList st = ShoppingTemplatesList.parse(err);
		assertTrue(st.getShoppingTemplatesList().isEmpty());
		// Only ShoppingTemplatesList keeps the error code and message, in its validate Result.
		assertEquals(1, st.getValidate().getErrorCode());
		assertEquals("login expired", st.getValidate().getErrorMessage());
		// parseOrderItem returns an empty list, while the other Api*Help parsers below return
		// null.
		assertTrue(ApiOrderHelp.parseOrderItem(err).isEmpty());
		assertNull(ApiCustomerHelp.parseCustomerLog(err));
		assertNull(ApiCustomerHelp.parseContactLog(err));
		assertNull(ApiCustomerHelp.parseContactLogForMap(err));
		assertNull(ApiCouponHelp.parseCouponList(err));
		assertNull(ApiPromotionHelp.parsePromotionList(err));
	}

	@Test
	public void parseUrlClassifiesLinks() {
		// A news link's id is the path segment after /news/.
		URLs u = URLs.parseURL("http://www.oschina.net/news/123/x");
		assertEquals(URLs.URL_OBJ_TYPE_NEWS, u.getObjType());
		assertEquals(123, u.getObjId());
		// The query string is dropped from the software key.
		u = URLs.parseURL("http://www.oschina.net/p/abc?x=1");
		assertEquals(URLs.URL_OBJ_TYPE_SOFTWARE, u.getObjType());
		assertEquals("abc", u.getObjKey());
		assertEquals(URLs.URL_OBJ_TYPE_QUESTION_TAG, URLs.parseURL("http://www.oschina.net/question/tag/java").getObjType());
		// In a question link "100_200", the id is the part after the underscore.
		assertEquals(200, URLs.parseURL("http://www.oschina.net/question/100_200").getObjId());
		u = URLs.parseURL("http://my.oschina.net/u/12/blog/345");
		assertEquals(URLs.URL_OBJ_TYPE_BLOG, u.getObjType());
		assertEquals(345, u.getObjId());
		// On the my. host, a single path segment is a zone, and that segment is its key.
		u = URLs.parseURL("http://my.oschina.net/someone");
		assertEquals(URLs.URL_OBJ_TYPE_ZONE, u.getObjType());
		assertEquals("someone", u.getObjKey());
		assertEquals(URLs.URL_OBJ_TYPE_OTHER, URLs.parseURL("http://www.oschina.net/about").getObjType());
		// A host the parser does not recognise, or an empty string, gives null.
		assertNull(URLs.parseURL("http://shop.example/x"));
		assertNull(URLs.parseURL(""));
	}
}
