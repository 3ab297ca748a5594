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

	public static void log(String str, Throwable localThrowable)
	{
		if (DEBUG) {
			localThrowable.printStackTrace();
			Log.e(str, "err: " + localThrowable.toString());
		}
	}

	public static void log(String str, Error localError)
	{
		if (DEBUG) {
			localError.printStackTrace();
			Log.e(str, "err: " + localError.toString());
		}
	}

	public static void log(String str1, String str2)
	{
		if (DEBUG)
			Log.d(str1, str2);
	}
}
