/*
 * Records one customer's visits to a product: the customer and product objects, user and customer
 * ids, a time, a visit count and the individual click logs. ProductLogsList.parse fills the time,
 * customer id, count, customer and click logs from JSON.
 */
package galdetec.crm.app.bean;

import java.util.List;

/**
 * 商品访问日志实体类
 *
 */
public class ProductLog extends Entity {

	private Customer customer;
	private Product productEntity;
	private int userId; // 用户id
	private int customerId; // 顾客id
	private int productId; // 商品id
	private int addtime; // 时间
	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly.
	 */
	int times; // 访问次数
	private List<ProductClickLog> clickLogs; // 访问日志

	public Integer getAddtime() {
		return addtime;
	}

	public void setAddtime(Integer addtime) {
		this.addtime = addtime;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	public Integer getTimes() {
		return times;
	}

	public List<ProductClickLog> getClickLogs() {
		return clickLogs;
	}

	/**
	 * ProductLogsList.parse passes null here when the clickLogs array cannot be read in full.
	 */
	public void setClickLogst(List<ProductClickLog> clickLogs) {
		this.clickLogs = clickLogs;
	}

	public Product getProductEntity() {
		return productEntity;
	}

	public void setProductEntity(Product productEntity) {
		this.productEntity = productEntity;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
