/*
 * Holds app-wide settings and codes: broadcast action names, request timeouts, the server address
 * and search path, and a shared cookie string. It also holds numeric codes for filters, statuses,
 * grid positions, contact request codes and image sources.
 */
package galdetec.crm.app.api;

public class ConstantS {

	//SendCallBackAction
	public static final String broadcast_update_userinfo = "galdetec.crm.app.action.updateuserinfo";
	/**
	 * Broadcast senders and receivers must use these exact strings, so changing one on one side
	 * only breaks the match.
	 */
	public static final String broadcast_refresh_promotionlist = "galdetec.crm.app.action.promotion.list.refresh";
	public static final String broadcast_refresh_couponlist = "galdetec.crm.app.action.coupon.list.refresh";

	//RequestTimeOut
	public static final int RequestTimeOut = 30000;
	//ReadTimeOut
	public static final int ReadTimeOut = 30000;

	public static final String CURVER = "1.0";
	public static final String SURL = "http://crm2.example/";
	public static final String SEARCH_URL = "/webservice/2.1/apisearch?";


	/**
	 * Not final, so any code may replace it, and every reader in the process sees the latest
	 * value.
	 */
	public static String cookie = "";

	/**
	 * These codes are non-final statics, so they can be reassigned at run time; each name ending
	 * in an underscore holds -1.
	 */
	public static String orderTYpe_ = "-1";
	public static String orderType_1 = "1";
	public static String orderType_2 = "2";

	public static String isWeixinBind_ = "-1";
	public static String isWeixinBind_0 = "0";
	public static String isWeixinBind_1 = "1";

	/**
	 * ContentHelp passes source_1 and verified_1 through Integer.parseInt, so these strings must
	 * stay numeric.
	 */
	public static String verified_0 = "0";
	public static String verified_1 = "1";

	public static String source_ = "-1";
	public static String source_0 = "0";
	public static String source_1 = "1";

	public static int orderStatus_1 = 1;
	public static int orderStatus_2 = 2;
	public static int orderStatus_3 = 3;
	public static int orderStatus_4 = 4;
	public static int orderStatus_ = -1;

	/**
	 * customer_grid has the same value as customer_grid_phone, and a single switch cannot list
	 * both as case labels.
	 */
	public static final int customer_grid = 1;
	public static final int customer_grid_sms = 0;
	public static final int customer_grid_phone = 1;
	public static final int customer_grid_email = 2;
	public static final int customer_grid_wx = 3;
	public static final int customer_grid_edit = 4;
	public static final int customer_grid_del = 5;
	public static final int customer_grid_contact = 6;
	public static final int customer_grid_log = 7;
	public static final int customer_grid_copy = 8;

	public static final String contact_method_1 = "1";
	public static final String contact_method_2 = "2";
	public static final String contact_method_3 = "3";

	public static final int shop_grid_wx = 0;
	public static final int shop_grid_friend = 1;
	public static final int shop_grid_weibo = 2;
	public static final int shop_grid_qqzone = 3;
	public static final int shop_grid_mycustomer = 4;
	public static final int shop_grid_copy = 5;
	public static final int shop_grid_edit = 6;



	public static final int customer_contacts_pick = 1;
	public static final int customer_contacts_add = 2;
	public static final int customer_contacts_edit = 3;
	public static final int customer_contacts_add_multiple = 4;

	public static final int PRODUCT_EDIT = 0;
	public static final int PRODUCT_SEELOG = 1;
	public static final int PRODUCT_SHOW = 2;
	public static final int PRODUCT_WX = 3;
	public static final int PRODUCT_FRIEND = 4;
	public static final int PRODUCT_WEIBO = 5;
	public static final int PRODUCT_QQ = 6;
	public static final int PRODUCT_MYCUSTOMER = 7;
	public static final int PRODUCT_COPY = 8;

	public static final int album = 1;
	public static final int camera = 2;
}
