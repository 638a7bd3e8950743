/*
 * Serializable base for beans, holding a notice that subclasses may set.
 */
package galdetec.crm.app.bean;

import java.io.Serializable;

/**
 * 实体基类
 */
public abstract class Base implements Serializable {

	protected Notice notice;

	public Notice getNotice() {
		return notice;
	}
}
