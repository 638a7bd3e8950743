package com.umeng.update;

import android.content.Context;

/**
 * Stands in for the Umeng update SDK's UmengUpdateAgent: the call the app makes, doing nothing.
 */
public class UmengUpdateAgent {

	/**
	 * Does nothing here; the Umeng SDK checks online for a newer version.
	 */
	public static void update(Context context) {
	}
}
