package com.umeng.common;

/**
 * Stands in for the Umeng SDK's debug-log switch: the field the app sets, read by nothing.
 */
public class Log {

	public static boolean LOG = false;
}
