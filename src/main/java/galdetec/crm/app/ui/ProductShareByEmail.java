/*
 * Shows the email-sharing layout and inflates the product_share_email menu into the options menu,
 * returning true so that menu is displayed.
 */
package galdetec.crm.app.ui;

import android.os.Bundle;
import android.view.Menu;

import galdetec.crm.wetobao.R;

public class ProductShareByEmail extends BaseActivity{
  @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_share_email); 
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	getMenuInflater().inflate(R.menu.product_share_email, menu);
        return true;
    }
    
}
