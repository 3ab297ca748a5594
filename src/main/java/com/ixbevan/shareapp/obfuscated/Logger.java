/*
 * Debug logging helpers; every overload does nothing unless the mutable static DEBUG flag is true,
 * and it starts false.
 */
package com.ixbevan.shareapp.obfuscated;

import android.util.Log;

public final class Logger
{
	public static boolean DEBUG = false;

	public static void log(String tag, Exception ex)
	{
		if (DEBUG) {
			ex.printStackTrace();
			Log.w(tag, "" + ex.toString());
		}
	}

	/**
	 * Overload resolution picks the most specific type: an Exception goes to the first overload,
	 * an Error to the third, and any other Throwable to this one.
	 */
	public static void log(String tag, Throwable throwable)
	{
		if (DEBUG) {
			throwable.printStackTrace();
			Log.e(tag, "err: " + throwable.toString());
		}
	}

	public static void log(String tag, Error error)
	{
		if (DEBUG) {
			error.printStackTrace();
			Log.e(tag, "err: " + error.toString());
		}
	}

	public static void log(String tag, String msg)
	{
		if (DEBUG)
			Log.d(tag, msg);
	}
}
