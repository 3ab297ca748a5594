package com.ixbevan.login.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The client of the vendor's account server. Each call posts the RSA-encrypted JSON of a fresh key,
 * the device's fields and the call's own fields to IXBEVAN_SERVER + "/account/" + the action, and
 * reads the reply with that key. It runs on a worker thread and never returns null.
 */
public class LoginApi {

	private static String logTag = "IXLoginApi";

	/**
	 * Sends one request; a success of a call made under a name is saved under that name, first in
	 * the name list.
	 */
	private static LoginBean request(Context context, String action, String saveAs, String... fields) {
		LoginBean bean = new LoginBean();
		try {
			String key = CommonUtils.generateRandomId();
			JSONObject json = new JSONObject();
			json.put("key", key);
			json.put("appid", CommonUtils.getMetaData(context, "IXBEVAN_APPID"));
			json.put("deviceId", CommonUtils.getDeviceId(context));
			json.put("uniqueId", CommonUtils.getUniqueId(context));
			json.put("mac", CommonUtils.getMacAddress(context));
			json.put("model", CommonUtils.getModel());
			json.put("os", CommonUtils.getOsVersion());
			json.put("lang", CommonUtils.getLanguage());
			json.put("versionCode", CommonUtils.getVersionCode(context));
			json.put("versionName", CommonUtils.getVersionName(context));
			json.put("appName", CommonUtils.getAppName(context));
			json.put("time", CommonUtils.getTimestamp());
			for (int i = 0; i + 1 < fields.length; i += 2) {
				json.put(fields[i], fields[i + 1]);
			}
			// RsaHelper cuts the text into blocks by characters, so it must be ASCII.
			StringBuilder ascii = new StringBuilder();
			for (char c : json.toString().toCharArray()) {
				ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
			}
			String url = CommonUtils.getMetaData(context, "IXBEVAN_SERVER") + "/account/" + action;
			String reply = HttpHelper.requestWithFallback(context, url, null, null, RsaHelper.encrypt(ascii.toString()));
			bean.parseLoginInfo(context, key, reply);
			save(context, saveAs, bean);
		} catch (Exception e) {
			Logger.logException(logTag, e);
		}
		return bean;
	}

	/** Saves a success as AccountAssist reads it, the name first in the list. */
	private static void save(Context context, String name, LoginBean bean) {
		if (1 == bean.code && !TextUtils.isEmpty(name)) {
			LoginStorage.saveValue(context, name, CommonUtils.encryptDefault(bean.toJson()));
			LoginStorage.saveLoginName(context, name);
		}
	}

	/** Logs the first saved account in again with the credentials the server gave it; the flag is unused. */
	public static LoginBean autoLogin(Context context, boolean unused) {
		LoginBean last = AccountAssist.getLastLoginInfo(context);
		if (TextUtils.isEmpty(last.username)) {
			return last;
		}
		return request(context, "auto", AccountAssist.getLoginNameList(context).get(0),
				"username", last.username, "token", last.token, "voucher", last.voucher);
	}

	/** A guest account, saved under the account name the server gives it. */
	public static LoginBean quickLogin(Context context) {
		LoginBean bean = request(context, "quick", null);
		save(context, bean.account, bean);
		return bean;
	}

	public static LoginBean login(Context context, String account, String password) {
		return request(context, "login", account, "account", account, "password", password);
	}

	public static LoginBean register(Context context, String account, String password) {
		return request(context, "register", account, "account", account, "password", password);
	}

	/** The password is "" for an account that keeps its password and binds only a mail. */
	public static LoginBean bindMail(Context context, String name, String mail, String password) {
		return request(context, "bindmail", null, "name", name, "mail", mail, "password", password);
	}

	public static LoginBean modifyPassword(Context context, String name, String oldPassword, String newPassword) {
		return request(context, "modifypwd", name, "name", name, "oldPassword", oldPassword, "newPassword", newPassword);
	}

	/** The server mails a code to the account's bound mail. */
	public static LoginBean findPwdByMail(Context context, String name, String mail) {
		return request(context, "findpwd", null, "name", name, "mail", mail);
	}

	public static LoginBean resetPwd(Context context, String name, String vcode, String newPassword) {
		return request(context, "resetpwd", name, "name", name, "vcode", vcode, "newPassword", newPassword);
	}
}
