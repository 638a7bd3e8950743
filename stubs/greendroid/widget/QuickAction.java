package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stands in for the GreenDroid library's QuickAction (GreenDroid is not on Maven Central): one
 * action of a quick-action popup, an icon with a label.
 */
public class QuickAction {

	public Drawable mDrawable;
	public CharSequence mTitle;

	public QuickAction(Context ctx, int drawableId, int titleId) {
		mDrawable = ctx.getDrawable(drawableId);
		mTitle = ctx.getString(titleId);
	}
}
