/*
 * Abstract base that gives subclasses an int id; the field is protected so Customer can alias it.
 */
package galdetec.crm.app.bean;

/**
 * 带编号的实体基类
 */
public abstract class Entity extends Base {

	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
