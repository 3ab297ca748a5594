/*
 * Static device and network helpers. Most of them delegate to the login module's AccountAssist and
 * CommonUtils. getIxid instead keeps its own id in the app's private shared preferences.
 */
package com.ixbevan.pay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.core.CommonUtils;

import java.util.UUID;

/** 设备与网络信息，与登录模块共用同一套实现 */
public class StringDecoder {

	public static boolean checkNetwork(Context context) {
		return AccountAssist.isNetworkAvailable(context);
	}

	public static String getDeviceId(Context context) {
		return CommonUtils.getDeviceId(context);
	}

	public static String getDeviceCode(Context context) {
		return CommonUtils.getUniqueId(context);
	}

	/** 本次安装的统计标识：首次生成后保存 */
	public static synchronized String getIxid(Context context) {
		// The method is synchronized, so two first callers cannot each generate and save a
		// different id. commit writes synchronously, so the id is stored before it is returned.
		SharedPreferences prefs = context.getSharedPreferences("ixbevan_pay", Context.MODE_PRIVATE);
		String ixid = prefs.getString("ixid", null);
		if (ixid == null) {
			// A random UUID has 36 characters; removing its four hyphens leaves 32 hex digits.
			ixid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("ixid", ixid).commit();
		}
		return ixid;
	}

	/** 隐藏的数据不解码：这里不是解码器（唯一的调用者 InfoPrefs 没有调用者） */
	public static String decode(String key, String data) {
		return "";
	}
}
