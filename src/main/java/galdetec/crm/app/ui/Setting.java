package galdetec.crm.app.ui;

/**
 * 设置
 */
public class Setting extends BaseActivity {
}
