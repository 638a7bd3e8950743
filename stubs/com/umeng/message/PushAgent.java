package com.umeng.message;

import android.content.Context;

/**
 * Stands in for the Umeng push SDK's PushAgent: the calls the app makes, doing nothing.
 */
public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void onAppStart() {
	}

	/**
	 * Does nothing here; in the Umeng SDK, enable turns on push registration.
	 */
	public void enable() {
	}
}
