/*
 * Links one tag string to a product's int id, so each tag is a separate object with its own Entity
 * id.
 */
package galdetec.crm.app.bean;

/**
 * 商品标签实体类
 */
public class ProductTagEntity extends Entity {
	private int productId;
	private String tag;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
