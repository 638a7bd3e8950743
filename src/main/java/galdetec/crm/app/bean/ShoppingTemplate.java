/*
 * Holds one shop template parsed from the template list reply: its id, home type, thumbnail, title
 * and whether it is the currently selected one.
 */
package galdetec.crm.app.bean;

public class ShoppingTemplate extends Entity {
    /**
     * Stored as int but set through Integer parameters, so passing null to setTemplateid or
     * setHomeType throws NullPointerException on unboxing.
     */
    private int templateid;
    private int homeType;
    private String thumbnail;
    private String title;
    private Boolean isCheck;
    public Integer getTemplateid() {
		return templateid;
	}

	public void setTemplateid(Integer templateid) {
		this.templateid = templateid;
	}

	public Integer gethomeType() {
		return homeType;
	}

	public void setHomeType(Integer homeType) {
		this.homeType = homeType;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getTtitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(Boolean isCheck) {
		this.isCheck = isCheck;
	}

    
}
