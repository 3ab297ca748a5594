package com.ixbevan.cps;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

public class AppUtils {

	public static int dip2px(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	public static String getPackageName(Context context) {
		return context != null ? context.getPackageName() : null;
	}

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences("ixbevan_cps", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager conm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conm == null) {
				return false;
			} else {
				NetworkInfo[] info = conm.getAllNetworkInfo();
				if (info != null) {
					for (NetworkInfo ni : info) {
						if (ni.isConnectedOrConnecting()) {
							return true;
						}
					}
					return false;
				} else {
					return false;
				}
			}
		} catch (Throwable t) {
			return false;
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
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
	@SuppressWarnings("deprecation")
	public static long getAvailableSpace() {
		long result = 0;
		String path = Environment.getExternalStorageDirectory().getPath();
		if (!TextUtils.isEmpty(path)) {
			StatFs statfs = new StatFs(path);
			long blockSize = statfs.getBlockSize();
			long avlBlocks = statfs.getAvailableBlocks();
			result = avlBlocks * blockSize;
		}
		return result;
	}
}
