/*
 * Holds one product tag: its name, id, owning user id and a row-selection flag. tagid defaults to
 * 0 and rowSelected to false until set, and ProductTagsList.parse sets the id, user id and name.
 */
package galdetec.crm.app.bean;

/**
 * 商品标签实体类
 *
 */
public class ProductTag extends Entity {
	private String tag;
	private int userId;
	private int tagid = 0;
	private Boolean rowSelected = false;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Boolean getRowSelected() {
		return rowSelected;
	}

	public void setRowSelected(Boolean rowSelected) {
		this.rowSelected = rowSelected;
	}

	public Integer getTagId() {
		return tagid;
	}

	public void setTagId(Integer tagid) {
		this.tagid = tagid;
	}

	public String getTagName() {
		return tag;
	}

	public void setTagName(String tag) {
		this.tag = tag;
	}
}
