/*
 * Holds the signed-in account: a numeric uid, account and password text, shop details, a
 * remember-me flag and a Result in validate. UIHelper reads getShopUrl and getShopName from the
 * instance that AppContext.getLoginInfo returns, using them to open and share the shop.
 */
package galdetec.crm.app.bean;

/**
 * 登录用户实体类
 */
public class User extends Base {
	private int uid;
	private String account;
	private String pwd;
	private String name;
	private String shopName;
	private String shopUrl;
	private String shopLogoUrl;
	private String weixinPublicName;
	private String twoDimensionImageId;
	/**
	 * Defaults to false until setRememberMe is called.
	 */
	private boolean rememberMe;
	/**
	 * Holds a Result object as given; this class neither creates nor inspects it.
	 */
	private Result validate;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}

	public String getShopLogoUrl() {
		return shopLogoUrl;
	}

	public void setShopLogoUrl(String shopLogoUrl) {
		this.shopLogoUrl = shopLogoUrl;
	}

	public String getWeixinPublicName() {
		return weixinPublicName;
	}

	public void setWeixinPublicName(String weixinPublicName) {
		this.weixinPublicName = weixinPublicName;
	}

	public String getTwoDimensionImageId() {
		return twoDimensionImageId;
	}

	public void setTwoDimensionImageId(String twoDimensionImageId) {
		this.twoDimensionImageId = twoDimensionImageId;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

}
