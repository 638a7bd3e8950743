/*
 * Groups one product visit: the product id, a count and a time as text, a Product object and the
 * list of individual clicks. product starts as an empty Product and clickLogs as an empty list, so
 * neither getter returns null unless setProduct(null) is called.
 */
package galdetec.crm.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户光顾某商品的记录及其每次点击
 */
public class CustomerLog extends Base {
	private String productId;
	private String times;
	private String addtime;
	private Product product = new Product();
	private List<CustomerClickLog> clickLogs = new ArrayList<CustomerClickLog>();

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * There is no setter, so clicks are added to this returned live list.
	 */
	public List<CustomerClickLog> getClickLogs() {
		return clickLogs;
	}

}
