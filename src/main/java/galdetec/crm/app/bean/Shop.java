/*
 * Holds a shop's name, address, logo address and public account name as Strings, plus a User
 * object that setUser stores.
 */
package galdetec.crm.app.bean;

/**
 * 店铺实体类
 */
public class Shop extends Base {
	private String shopName;
	private String shopUrl;
	private String shopLogoUrl;
	private String weixinPublicNumber;
	private User user;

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

	public String getWeixinPublicNumber() {
		return weixinPublicNumber;
	}

	public void setWeixinPublicNumber(String weixinPublicNumber) {
		this.weixinPublicNumber = weixinPublicNumber;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
