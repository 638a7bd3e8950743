package galdetec.crm.app.bean;

import java.io.Serializable;

/**
 * 通知信息实体类
 */
public class Notice implements Serializable {
}
