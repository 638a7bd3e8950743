/*
 * Static lookup of a grid by type; it returns null for every input.
 */
package greendroid.widget;

import android.content.Context;

/**
 * 产品快捷动作辅助类
 * 
 * 
 */
public class QuickActionGridHelp {

	public static QuickActionGrid getQuickActionGrid(Context ctx, int type) {
		return null;
	}

}
