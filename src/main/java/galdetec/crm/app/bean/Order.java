/*
 * Plain data holder for one order, filled field by field through its setters by OrdersList.parse
 * and read back through matching getters. It keeps no logic or validation, so values are stored
 * exactly as given, null included. The parser fills every field except orderType and customer,
 * which stay at 0 and null unless a caller sets them.
 */
package galdetec.crm.app.bean;

/**
 * 订单数据
 */
public class Order extends Entity {

    private int ordersid;//订单id
    private int userId; //用户id
    private int customerId; //客户id
    private int itemQty;    //商品总数
    private String memo;    //订单备注
    private String recipientAddress;//收货地址
    private String recipientCity;   //收货城市
    private String recipientCountry;    //收件人国家
    private String recipientDistrict;   //收件人地区
    private String recipientMobile; //收件人的手机号
    /**
     * createTime and opreateTime are read with getInt, so they hold whatever integer the response
     * sends; no unit conversion happens here.
     */
    private int createTime; //订单创建时间
    private String userMobile;  //员工手机号
    private int orderStatus;    //订单状态
    /**
     * The spelling opreateTime is also the JSON key that OrdersList.parse reads; the key, not this
     * field name, decides what gets filled.
     */
    private int opreateTime;    //操作时间
    /**
     * Both prices stay as the text read from the response, so no rounding or currency arithmetic
     * happens in this class; callers that compare or add them must convert them first.
     */
    private String orderPrice;  //订单金额
    private String payPrice;    //支付价格
    private String firstItemThumbnail;  //商品缩略图
    private String customerMobile;  //客户手机
    private String recipientUsername; //收货人姓名
    private String recipientProvince;   //收货省份
    private String recipientPostcode;   //收件人邮编
    /**
     * OrdersList.parse never sets this, so parsed orders report 0 here.
     */
    private int orderType;  //订单类型
    
    /**
     * OrdersList.parse does not fill this, so for parsed orders it stays null until setCustomer is
     * called; nothing keeps it consistent with customerId.
     */
    private Customer customer;

    
    
    /**
     * Returns the stored reference itself, so edits made through it change the shared Customer.
     */
    public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getFirstItemThumbnail() {
		return firstItemThumbnail;
	}

	public void setFirstItemThumbnail(String firstItemThumbnail) {
		this.firstItemThumbnail = firstItemThumbnail;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public void setCustomerMobile(String customerMobile) {
		this.customerMobile = customerMobile;
	}

	public int getOrdersid() {
		return ordersid;
	}

	/**
	 * Filled from the JSON key id, not a key named ordersid.
	 */
	public void setOrdersid(int ordersid) {
		this.ordersid = ordersid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getRecipientAddress() {
		return recipientAddress;
	}

	public void setRecipientAddress(String recipientAddress) {
		this.recipientAddress = recipientAddress;
	}

	public String getRecipientCity() {
		return recipientCity;
	}

	public void setRecipientCity(String recipientCity) {
		this.recipientCity = recipientCity;
	}

	public String getRecipientCountry() {
		return recipientCountry;
	}

	public void setRecipientCountry(String recipientCountry) {
		this.recipientCountry = recipientCountry;
	}

	public String getRecipientDistrict() {
		return recipientDistrict;
	}

	public void setRecipientDistrict(String recipientDistrict) {
		this.recipientDistrict = recipientDistrict;
	}

	public int getItemQty() {
		return itemQty;
	}

	public void setItemQty(int itemQty) {
		this.itemQty = itemQty;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public String getRecipientMobile() {
		return recipientMobile;
	}

	public void setRecipientMobile(String recipientMobile) {
		this.recipientMobile = recipientMobile;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public int getOpreateTime() {
		return opreateTime;
	}

	public void setOpreateTime(int opreateTime) {
		this.opreateTime = opreateTime;
	}

	public String getRecipientUsername() {
		return recipientUsername;
	}

	public void setRecipientUsername(String recipientUsername) {
		this.recipientUsername = recipientUsername;
	}

	public String getRecipientProvince() {
		return recipientProvince;
	}

	public void setRecipientProvince(String recipientProvince) {
		this.recipientProvince = recipientProvince;
	}

	public String getRecipientPostcode() {
		return recipientPostcode;
	}

	public void setRecipientPostcode(String recipientPostcode) {
		this.recipientPostcode = recipientPostcode;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
    
}
