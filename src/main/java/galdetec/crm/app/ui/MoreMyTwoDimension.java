/*
 * Shows the user's two-dimension code image, whose URL is built from the user.twoDimensionImageId
 * property via UIHelper.GetImageUrl. The image is loaded through a BitmapManager that uses the
 * loading face drawable as its placeholder. Tapping the image opens a
 * MyTwoDimensionImageActionGrid, created on the first tap and reused after that.
 */
package galdetec.crm.app.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import greendroid.widget.MyTwoDimensionImageActionGrid;

import galdetec.crm.app.AppContext;
import galdetec.crm.app.common.BitmapManager;
import galdetec.crm.app.common.StringUtils;
import galdetec.crm.app.common.UIHelper;
import galdetec.crm.wetobao.R;

/**
 * 更多》我的二维码
 */
public class MoreMyTwoDimension extends BaseActivity{

	private BitmapManager bmpManager;
	private ImageView mBack;
	private ImageView headImage;
	private String faceURL;
	private MyTwoDimensionImageActionGrid myTwoGrid;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_mytwodimension);

		mBack = (ImageView) findViewById(R.id.more_shoppingtemplate_back);
		mBack.setOnClickListener(UIHelper.finish(this));

		appContext = (AppContext) getApplication();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.widget_dface_loading));
		String twoDimensionImageIdUrl = appContext.getProperty("user.twoDimensionImageId");
		// When the property is empty, faceURL stays null and initView falls back to the default
		// drawable.
		if(!StringUtils.isEmpty(twoDimensionImageIdUrl) ){
			faceURL = UIHelper.GetImageUrl(this, twoDimensionImageIdUrl);
		}
		
		headImage = (ImageView) findViewById(R.id.mytwodimensionimage);
		headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built lazily on the first tap, then reused for each later tap.
				if (myTwoGrid == null) {
					myTwoGrid = new MyTwoDimensionImageActionGrid(appContext);
					myTwoGrid.setTarget(MoreMyTwoDimension.this);

				}
				myTwoGrid.show(v);
			}
		});

		initView();
	}
	
	private void initView(){
		// An empty URL, or one ending in portrait.gif, shows the bundled widget_dface image
		// instead of downloading anything.
		if (!StringUtils.isEmpty(faceURL) && !faceURL.endsWith("portrait.gif")) {
			//下载二维码图片
			bmpManager.loadBitmap(faceURL, headImage);
		}else{
			headImage.setImageResource(R.drawable.widget_dface);
		}
		
	}
	
	
	
}
