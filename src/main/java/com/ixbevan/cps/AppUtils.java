/*
 * Static helpers for the wall code: dp-to-pixel conversion, string storage in the private
 * "ixbevan_cps" preferences, and pass-throughs for network checks, toasts and free external space.
 * installApk hands an apk path to the system installer through a view intent.
 */
package com.ixbevan.cps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

import com.ixbevan.shareapp.obfuscated.ToastUtil;
import com.ixbevan.wxpay.sdk.SdkUtils;

public class AppUtils {

	public static int dip2px(Context context, float dip) {
		// The density-scaled float is truncated by the cast, so 10.5dp at density 1.5 gives 15.75
		// and then 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	public static String getPackageName(Context context) {
		// A null context yields null instead of throwing.
		return context != null ? context.getPackageName() : null;
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so a getString right after sees the value; the file name
		// must match getString's.
		context.getSharedPreferences("ixbevan_cps", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// A missing key reads as "", not null, so callers test for emptiness.
		return context.getSharedPreferences("ixbevan_cps", Context.MODE_PRIVATE).getString(key, "");
	}

	public static boolean isNetworkAvailable(Context context) {
		return com.ixbevan.crm.AppUtils.isNetworkAvailable(context);
	}

	public static void showToast(Context context, String text) {
		ToastUtil.showToast(context, text);
	}

	/**
	 * Opens the package installer on the apk; the context may be a Service, hence the new task.
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file:///" + apkPath), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Free bytes on external storage, where the downloads are written.
	 */
	public static long getAvailableSpace() {
		return SdkUtils.getAvailableExternalStorage();
	}
}
