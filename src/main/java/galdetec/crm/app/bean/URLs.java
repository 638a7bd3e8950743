package galdetec.crm.app.bean;

import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;

import galdetec.crm.app.common.StringUtils;

/**
 * 应用URL类
 */
public class URLs implements Serializable {

    private final static String URL_API_HOST = System.getProperty("crm.server", "http://shop.example/");
    /**
     * Reads the same crm.server property as URL_API_HOST, so when the property is set both bases
     * are equal; the https default applies only when it is unset.
     */
    private final static String URL_API_HTTPS_HOST = System.getProperty("crm.server", "https://shop.example/");

    public final static String HOST = "shop.example";
    public final static String HTTP = "http://";
    public final static String HTTPS = "https://";
    private final static String URL_SPLITTER = "/";
    private final static String URL_UNDERLINE = "_";

    /**
     * Link parsing matches hosts against this name; the www and my hosts and the news, software,
     * zone and question paths are derived from it.
     */
    private final static String URL_HOST = "oschina.net";


    private final static String URL_WWW_HOST = "www." + URL_HOST;
    private final static String URL_MY_HOST = "my." + URL_HOST;

    private final static String URL_TYPE_NEWS = URL_WWW_HOST + "/news/";
    private final static String URL_TYPE_SOFTWARE = URL_WWW_HOST + "/p/";
    private final static String URL_TYPE_ZONE = URL_MY_HOST + "/u/";
    private final static String URL_TYPE_QUESTION = URL_WWW_HOST + "/question/";
    private final static String URL_TYPE_QUESTION_TAG = URL_TYPE_QUESTION + "tag/";
    /**
     * Unlike the paths above, the blog and tweet paths carry no host, so they match anywhere in a
     * link; parseURL tests them only after the my host has matched.
     */
    private final static String URL_TYPE_BLOG = "/blog/";
    private final static String URL_TYPE_TWEET = "/tweet/";


    /**
     * Built on URL_API_HTTPS_HOST, so it uses https unless crm.server supplies another base.
     */
    public final static String LOGIN_VALIDATE_HTTP = URL_API_HTTPS_HOST + "API/user/userLogin.do";
    /**
     * Assembled from fixed parts with its own leading slash, so it does not follow crm.server.
     */
    public final static String LOGIN_VALIDATE_HTTPS = "https://"
            + "shop.example" + "/API/user/userLogin.do";
    public final static String USER_CHANGEPW = URL_API_HTTPS_HOST + "API/user/changePassword.do";
    public final static String USER_RETRIEVE_PW = URL_API_HTTPS_HOST + "API/user/retrievePassword.do";

    public final static String REGISTAPI1 = URL_API_HTTPS_HOST + "API/userRegist/regist.do";
    public final static String REGISTAPI2 = URL_API_HTTPS_HOST + "API/userRegist/verifyMobileCodeAndRegist.do";
    /**
     * Same endpoint as SHOP_INFO_SAVE.
     */
    public final static String REGISTAPI3 = URL_API_HOST + "API/userExtend/createShop.do";

    /**
     * Codes 0 to 7 that parseURL stores in objType; 0 marks a link it could not classify, and
     * objKey then holds the whole formatted URL.
     */
    public static final int URL_OBJ_TYPE_OTHER = 0x000;
    public static final int URL_OBJ_TYPE_NEWS = 0x001;
    public static final int URL_OBJ_TYPE_SOFTWARE = 0x002;
    public static final int URL_OBJ_TYPE_QUESTION = 0x003;
    public static final int URL_OBJ_TYPE_ZONE = 0x004;
    public static final int URL_OBJ_TYPE_BLOG = 0x005;
    public static final int URL_OBJ_TYPE_TWEET = 0x006;
    public static final int URL_OBJ_TYPE_QUESTION_TAG = 0x007;

    public static final String UPDATE_VERSION = URL_API_HOST + "MobileAppVersion.xml";


    //mobileCode
    public final static String YZM_SEND_MOBILECODE = URL_API_HOST + "API/mobileCode/mobileCode.do";

    //product
    public final static String PRODUCT_LIST = URL_API_HOST + "API/product/findProductsList.do";
    public final static String PRODUCT_MODIFY = URL_API_HOST + "API/product/modify.do";

    //addproduct
    public final static String PRODUCT_ADD = URL_API_HOST + "API/product/add.do";
    public final static String PRODUCT_DELETE = URL_API_HOST + "API/product/delete.do";
    
    public final static String TEMPLATE_LIST = URL_API_HOST + "API/userExtend/findTemplates.do";
    public final  static  String UPDATETEMPLATE_LIST = URL_API_HOST + "API/userExtend/add.do";
    public final static String UPDATETEIMAGE = URL_API_HOST + "API/image/add.do";
    /**
     * Template for String.format: %s takes an image id, and the size parameter is fixed at
     * 200x200.
     */
    public final static String IMAGE_URL = URL_API_HOST + "API/image/get.do?imageId=%s&size=200x200";
    /**
     * %d takes a numeric user id; formatting it with a String argument throws
     * IllegalFormatConversionException.
     */
    public final static String UPDATEINFOMATION_URL= URL_API_HOST + "showInfoForImprove.html?userId=%d";
    //shopInfo
    public final static String SHOP_INFO_SAVE = URL_API_HOST + "API/userExtend/createShop.do";
    
    //product tag
    public final static String PRODUCTTAG_LIST = URL_API_HOST + "API/product/findTags.do";
    public final static String PRODUCTTAG_ADD= URL_API_HOST + "API/product/addTag.do";
    public final static String PRODUCTTAG_DELETE = URL_API_HOST + "API/product/deteteTag.do";
    
    //customer
    public final static String CUSTOMER_LIST = URL_API_HOST + "API/customer/findCustomer.do";
    public final static String CUSTOMER_ADD_ONE = URL_API_HOST + "API/customer/add.do";
    public final static String CUSTOMER_EDIT_ONE = URL_API_HOST + "API/customer/modify.do";
    public final static String CUSTOMER_DEL_ONE = URL_API_HOST + "API/customer/delete.do";
    
    //customer contact log
    public final static String CONTACTLOG_LIST = URL_API_HOST + "API/customerContactLog/find.do";
    public static final String CONTACTLOG_ADD = URL_API_HOST + "API/customerContactLog/add.do";
    
    //customer order
    public final static String CUSTOMER_ORDER_LIST = URL_API_HOST + "API/order/findOneCustomerOrders.do";
   
    public final static String LOGBYCUSTOMER_LIST = URL_API_HOST + "API/CustomerProductClickLog/getByCustomer.do";
    
    public final static String LOGBYPRODUCT_LIST = URL_API_HOST + "API/CustomerProductClickLog/getByProduct.do";
    
    public final static String ORDER_LIST = URL_API_HOST + "API/order/findOrders.do";
    
    public final static String ORDER_ITEM_LIST = URL_API_HOST + "API/order/getOneOrder.do";
    
    public final static String CHANGE_ORDER_STATUS = URL_API_HOST + "API/order/modifyOrderStatus.do";
    
    //coupon
    public final static String COUPON_LIST = URL_API_HOST + "API/coupon/findCouponList.do";
    public final static String COUPON_ADD_ONE = URL_API_HOST + "API/coupon/createCoupon.do";
    public final static String COUPON_DEL_ONE = URL_API_HOST + "API/coupon/deleteCoupon.do";
    public final static String COUPON_EDIT_ONE = URL_API_HOST + "API/coupon/modifyCoupon.do";
    
    //promotion
    public final static String PROMOTION_LIST = URL_API_HOST + "API/promotion/findPromotionList.do";
    public final static String PROMOTION_ADD_ONE = URL_API_HOST + "API/promotion/createPromotion.do";
    public final static String PROMOTION_DEL_ONE = URL_API_HOST + "API/promotion/deletePromotion.do";
    public final static String PROMOTION_EDIT_ONE = URL_API_HOST + "API/promotion/modifyPromotion.do";
    
    /**
     * 今日热点
     */
    public final static String NEWS_LIST = URL_API_HOST + "action/api/news_list";
    public final static String NEWS_DETAIL = URL_API_HOST + "action/api/news_detail";

    /**
     * 博客
     */
    public final static String BLOG_LIST = URL_API_HOST + "action/api/blog_list";
    public final static String BLOG_DETAIL = URL_API_HOST + "action/api/blog_detail";

    /**
     * 推荐更多开源软件
     */
    public final static String SOFTWARE_LIST = URL_API_HOST + "action/api/software_list";
    public final static String SOFTWARE_DETAIL = URL_API_HOST + "action/api/software_detail";
    public final static String SOFTWARETAG_LIST = URL_API_HOST + "action/api/softwaretag_list";

    /**
     * 软件分类
     */
    public final static String SOFTWARECATALOG_LIST = URL_API_HOST + "action/api/softwarecatalog_list";

    /**
     * 问答
     */
    public final static String POST_LIST = URL_API_HOST + "action/api/post_list";
    public final static String POST_DETAIL = URL_API_HOST + "action/api/post_detail";
    public final static String POST_PUB = URL_API_HOST + "action/api/post_pub";

    /**
     * 动弹
     */
    public final static String TWEET_LIST = URL_API_HOST + "action/api/tweet_list";
    public final static String TWEET_DETAIL = URL_API_HOST + "action/api/tweet_detail";
    public final static String TWEET_DELETE = URL_API_HOST + "action/api/tweet_delete";
    public final static String TWEET_PUB = URL_API_HOST + "action/api/tweet_pub";
    /**
     * 留言
     */
    public final static String MESSAGE_LIST = URL_API_HOST + "action/api/message_list";
    public final static String MESSAGE_DELETE = URL_API_HOST + "action/api/message_delete";
    public final static String MESSAGE_PUB = URL_API_HOST + "action/api/message_pub";
    /**
     * 个人中心礼我的动弹，评论，博客
     */
    public final static String MY_INFORMATION = URL_API_HOST + "action/api/my_information";
    public final static String USERBLOG_LIST = URL_API_HOST + "action/api/userblog_list";
    public final static String USERBLOG_DELETE = URL_API_HOST + "action/api/userblog_delete";
    public final static String BLOGCOMMENT_LIST = URL_API_HOST + "action/api/blogcomment_list";
    public final static String BLOGCOMMENT_DELETE = URL_API_HOST + "action/api/blogcomment_delete";
    public final static String USER_UPDATERELATION = URL_API_HOST + "action/api/user_updaterelation";
    public final static String BLOGCOMMENT_PUB = URL_API_HOST + "action/api/blogcomment_pub";
    /**
     * 评论
     */
    public final static String COMMENT_LIST = URL_API_HOST + "action/api/comment_list";
    public final static String COMMENT_REPLY = URL_API_HOST + "action/api/comment_reply";
    public final static String COMMENT_PUB = URL_API_HOST + "action/api/comment_pub";
    public final static String COMMENT_DELETE = URL_API_HOST + "action/api/comment_delete";

    /**
     * 用户
     */
    public final static String FRIENDS_LIST = URL_API_HOST + "action/api/friends_list";
    public final static String USER_NOTICE = URL_API_HOST + "action/api/user_notice";
    public final static String USER_INFORMATION = URL_API_HOST + "action/api/user_information";
    public final static String NOTICE_CLEAR = URL_API_HOST + "action/api/notice_clear";
    public final static String PORTRAIT_UPDATE = URL_API_HOST + "action/api/portrait_update";

    /**
     * 收藏
     */
    public final static String FAVORITE_LIST = URL_API_HOST + "action/api/favorite_list";
    public final static String FAVORITE_DELETE = URL_API_HOST + "action/api/favorite_delete";
    public final static String FAVORITE_ADD = URL_API_HOST + "action/api/favorite_add";

    /**
     * 其他
     */
    public final static String SEARCH_LIST = URL_API_HOST + "action/api/search_list";
    public final static String REPORT = URL_API_HOST + "action/communityManage/report";
    public final static String ACTIVE_LIST = URL_API_HOST + "action/api/active_list";

    private int objId;
    /**
     * Starts empty so that getObjKey does not return null for link types that set only objId.
     */
    private String objKey = "";
    private int objType;

    public int getObjId() {
        return objId;
    }

    public void setObjId(int objId) {
        this.objId = objId;
    }

    public String getObjKey() {
        return objKey;
    }

    public void setObjKey(String objKey) {
        this.objKey = objKey;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public final static URLs parseURL(String path) {

        // Input that StringUtils.isEmpty rejects returns null without building a URL.
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        String s = formatURL(path);
        URL url;
        try {
            url = new URL(s);

            URLs urls = null;
            // Only the host is tested here; the branches below search the whole string s. A host
            // that does not contain URL_HOST leaves urls null.
            if (url.getHost().contains(URL_HOST)) {
                urls = new URLs();

                if (s.contains(URL_WWW_HOST)) {

                    if (s.contains(URL_TYPE_NEWS)) {//新闻资讯

                        urls.setObjId(StringUtils.toInt(parseObjId(s, URL_TYPE_NEWS)));
                        urls.setObjType(URL_OBJ_TYPE_NEWS);

                    } else if (s.contains(URL_TYPE_SOFTWARE)) {//开源软件

                        urls.setObjKey(parseObjKey(s, URL_TYPE_SOFTWARE));
                        urls.setObjType(URL_OBJ_TYPE_SOFTWARE);

                    } else if (s.contains(URL_TYPE_QUESTION)) {//问答
                        // The tag prefix extends the question prefix, so it must be tested first;
                        // otherwise every tag link would be read as a question.
                        if (s.contains(URL_TYPE_QUESTION_TAG)) {
                            urls.setObjKey(parseObjKey(s, URL_TYPE_QUESTION_TAG));
                            urls.setObjType(URL_OBJ_TYPE_QUESTION_TAG);
                        } else {
                            // Question links carry two values joined by an underscore, and the
                            // second becomes objId: 5_42 gives 42. With no underscore, os has one
                            // element, os[1] throws, and the catch returns null for the whole
                            // link.
                            String[] os = parseObjId(s, URL_TYPE_QUESTION).split(URL_UNDERLINE);
                            urls.setObjId(StringUtils.toInt(os[1]));
                            urls.setObjType(URL_OBJ_TYPE_QUESTION);
                        }
                    } else {//其他
                        urls.setObjKey(s);
                        urls.setObjType(URL_OBJ_TYPE_OTHER);
                    }

                } else if (s.contains(URL_MY_HOST)) {//个人空间

                    if (s.contains(URL_TYPE_BLOG)) {//博客
                        urls.setObjId(StringUtils.toInt(parseObjId(s, URL_TYPE_BLOG)));
                        urls.setObjType(URL_OBJ_TYPE_BLOG);
                    } else if (s.contains(URL_TYPE_TWEET)) {//动弹
                        urls.setObjId(StringUtils.toInt(parseObjId(s, URL_TYPE_TWEET)));
                        urls.setObjType(URL_OBJ_TYPE_TWEET);
                    } else if (s.contains(URL_TYPE_ZONE)) {//个人空间
                        urls.setObjId(StringUtils.toInt(parseObjId(s, URL_TYPE_ZONE)));
                        urls.setObjType(URL_OBJ_TYPE_ZONE);
                    } else {
                        // 主机名后没有 "/"（如裸主机名）时按其他处理
                        int p = s.indexOf(URL_MY_HOST + URL_SPLITTER);
                        String str = s.substring(p < 0 ? s.length() : p + URL_MY_HOST.length() + URL_SPLITTER.length());
                        if (p >= 0 && !str.contains(URL_SPLITTER)) {
                            urls.setObjKey(str);
                            urls.setObjType(URL_OBJ_TYPE_ZONE);
                        } else {
                            urls.setObjKey(s);
                            urls.setObjType(URL_OBJ_TYPE_OTHER);
                        }
                    }

                } else {//其他
                    urls.setObjKey(s);
                    urls.setObjType(URL_OBJ_TYPE_OTHER);
                }

            }
            // Still null here when the host test failed.
            return urls;

        } catch (Exception e) {
            // Malformed URLs and out-of-range splits end up here and are only printed; the method
            // then returns null, just as it does for a foreign host.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes the text after the first occurrence of url_type, up to the next slash. A query string
     * is kept: /news/123?a=1 gives 123?a=1. If url_type were absent, indexOf would give -1 and the
     * cut would start at url_type.length() - 1, so callers pass only prefixes they have already
     * found.
     */
    private final static String parseObjId(String path, String url_type) {
        String objId;
        int p = path.indexOf(url_type) + url_type.length();
        String str = path.substring(p);
        if (str.contains(URL_SPLITTER)) {
            objId = str.split(URL_SPLITTER)[0];
        } else {
            objId = str;
        }
        return objId;
    }

    /**
     * Decodes first with the single-argument URLDecoder.decode, which uses the platform default
     * charset and turns plus signs into spaces. It then takes the text after url_type and drops
     * everything from the first question mark. Example: .../p/my%20lib?from=x gives my lib.
     */
    private final static String parseObjKey(String path, String url_type) {
        String objKey;
        String s = URLDecoder.decode(path);
        int p = s.indexOf(url_type) + url_type.length();
        String str = s.substring(p);
        if (str.contains("?")) {
            objKey = str.split("\\?")[0];
        } else {
            objKey = str;
        }
        return objKey;
    }

    private final static String formatURL(String path) {
        if (path.startsWith(HTTP)
                || path.startsWith("https://"))
            return path;
        return HTTP + path;
    }
}
