/*
 * Shows the name of the Product passed in the intent extra "obj" and lists share options taken
 * from a string array. Tapping an option opens either the email share screen or the shortcut share
 * screen, and the back control finishes this activity.
 */
package galdetec.crm.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import galdetec.crm.app.bean.Product;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

/**
 * 产品展示：显示产品名称，选择邮件分享或快捷方式分享
 */
public class ProductShare extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_share);
		findViewById(R.id.product_share_back).setOnClickListener(UIHelper.finish(this));
		// Precondition: the caller puts a Product under "obj". The next line reads its name for
		// the title.
		Product product = (Product) getIntent().getSerializableExtra("obj");
		((TextView) findViewById(R.id.product_share_title)).setText(product.getName());
		ListView options = (ListView) findViewById(android.R.id.list);
		options.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.product_share_options)));
		options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Only position 0 opens the email screen. Every other position opens the shortcut
			// screen, including any entry added to the array later.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 0 邮件分享，1 快捷方式分享
				UIHelper.toActivityCommon(ProductShare.this, position == 0
						? ProductShareByEmail.class : ProductShareByShortcut.class);
			}
		});
	}
}
