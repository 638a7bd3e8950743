/*
 * Links a product's int id to an image id held as a String; UIHelper.GetImageUrl turns such an id
 * into an address.
 */
package galdetec.crm.app.bean;

/**
 * 商品图片实体类
 */
public class ProductImageEntity extends Entity {
	private int productId;
	private String imageId;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

}
