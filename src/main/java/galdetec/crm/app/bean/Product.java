/*
 * Holds one product's catalogue data: name, thumbnail, content, sale and recommend flags, view and
 * click counters, price, stock and sales, plus lists of its types, images and tags. Fields stored
 * as primitive int (productId, userId, isSale, isRecommend, stock, addTime, salesNum) are read
 * back as boxed Integer and are never null. The view, click and cart counters are Integer fields
 * that stay null until set. getProductImageEntityStr derives image ids from the image list, while
 * the tag string list is stored separately from the tag entities.
 */
package galdetec.crm.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品实体类
 *
 */
public class Product extends Entity {
	/**
	 * Primitive, so reads return 0 before any set; passing null to the Integer setter of this or
	 * any other int field throws NullPointerException when unboxing.
	 */
	private int productId;
	private int userId;
	private String name; // 名称
	private String thunbnail; // 缩略图
	private String content; // 内容
	private int isSale; // 是否在售
	private int isRecommend; // 是否推荐
	private String productUrl;
	/**
	 * Boxed, unlike the int fields, so these counters, clickCounts and countInCart read as null
	 * until set.
	 */
	private Integer viewDay; // 日浏览量
	private Integer viewWeek; // 周浏览量
	private Integer viewMonth; // 月浏览量
	private Integer viewAll; // 总浏览量

	private Integer clickCounts; // 总点击次数
	private Integer countInCart; // 放入购物车次数
	/**
	 * Boxed Double, so getPrice returns null until setPrice is called.
	 */
	private Double price; // 价格
	private int stock; // 库存
	private int addTime; // 产品的增加时间
	private int salesNum; // 累计销量

	private List<ProductTypeEntity> productTypeList;
	private List<ProductImageEntity> productImageEntityList;
	private List<ProductTagEntity> productTagEntityList;
	/**
	 * Set and read only through the tag string accessors; changing productTagEntityList does not
	 * update it.
	 */
	private List<String> productTagEntitysStr;

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getCountInCart() {
		return countInCart;
	}

	public Integer getStock() {
		return stock;
	}

	public void setStock(Integer stock) {
		this.stock = stock;
	}

	public Integer getAddTime() {
		return addTime;
	}

	public void setAddTime(Integer addTime) {
		this.addTime = addTime;
	}

	public Integer getSalesNum() {
		return salesNum;
	}

	public void setSalesNum(Integer salesNum) {
		this.salesNum = salesNum;
	}

	public void setCountInCart(Integer countInCart) {
		this.countInCart = countInCart;
	}

	public Integer getClickCounts() {
		return clickCounts;
	}

	public void setClickCounts(Integer clickCounts) {
		this.clickCounts = clickCounts;
	}

	/**
	 * Returns 0 until setProductId is called, since productId is a primitive.
	 */
	public Integer getproductId() {
		return productId;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThunbnail() {
		return thunbnail;
	}

	public void setThunbnail(String thunbnail) {
		this.thunbnail = thunbnail;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getIsSale() {
		return isSale;
	}

	public void setIsSale(Integer isSale) {
		this.isSale = isSale;
	}

	public Integer getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(Integer isRecommend) {
		this.isRecommend = isRecommend;
	}

	public Integer getViewDay() {
		return viewDay;
	}

	public void setViewDay(Integer viewDay) {
		this.viewDay = viewDay;
	}

	public Integer getViewWeek() {
		return viewWeek;
	}

	public void setViewWeek(Integer viewWeek) {
		this.viewWeek = viewWeek;
	}

	public Integer getViewMonth() {
		return viewMonth;
	}

	public void setViewMonth(Integer viewMonth) {
		this.viewMonth = viewMonth;
	}

	public Integer getViewAll() {
		return viewAll;
	}

	public void setViewAll(Integer viewAll) {
		this.viewAll = viewAll;
	}

	public List<ProductTypeEntity> getProductTypeList() {
		return this.productTypeList;
	}

	public String getProductTypeStr() {
		return null;
	}

	public void setProductTypeList(List<ProductTypeEntity> productTypeList) {
		this.productTypeList = productTypeList;
	}

	public List<ProductImageEntity> getProductImageEntityList() {
		return this.productImageEntityList;
	}

	/**
	 * Builds a new list on each call, holding one image id per entry of productImageEntityList in
	 * the same order; an empty list gives an empty result, and the list must be set first because
	 * a null list throws NullPointerException.
	 */
	public List<String> getProductImageEntityStr() {
		List<String> productImageStrlist = new ArrayList<>();
		for (ProductImageEntity imageEntity : productImageEntityList) {
			productImageStrlist.add(imageEntity.getImageId());
		}
		return productImageStrlist;
	}

	public void setProductImageEntityList(
			List<ProductImageEntity> productImageEntityList) {
		this.productImageEntityList = productImageEntityList;
	}

	public List<ProductTagEntity> getProductTagEntityList() {
		return productTagEntityList;
	}

	public void setProductTagEntityList(
			List<ProductTagEntity> productTagEntityList) {
		this.productTagEntityList = productTagEntityList;
	}

	public List<String> getProductTagEntityStr() {
		return this.productTagEntitysStr;
	}

	public void setProductTagEntityStr(List<String> productTagEntityStr) {
		this.productTagEntitysStr = productTagEntityStr;
	}

	@Override
	public String toString() {
		// Returns only the name, so a product with no name set gives null.
		return this.name;
	}
}
