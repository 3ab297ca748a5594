/*
 * Reports whether the active network is connected. It returns false when the context, the
 * ConnectivityManager or the active network info is null.
 */
package com.ixbevan.crm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo netInfo = null;
		if (context != null) {
			ConnectivityManager mgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mgr != null)
				netInfo = mgr.getActiveNetworkInfo();
		}
		return netInfo != null && netInfo.isConnected();
	}
}
