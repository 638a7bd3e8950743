/*
 * Passes a drawable resource id and a string resource id straight to the QuickAction constructor.
 */
package greendroid.widget;

import android.content.Context;

/**
 * 本应用的快捷动作项：图标和文字取自资源
 */
public class MyQuickAction extends QuickAction {

	public MyQuickAction(Context ctx, int drawableId, int stringId) {
		super(ctx, drawableId, stringId);
	}
}
