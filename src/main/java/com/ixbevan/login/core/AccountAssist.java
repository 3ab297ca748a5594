/*
 * Helpers for the login screens: reading saved accounts back from LoginStorage, checking input
 * fields and checking connectivity. A stored account is looked up by name, decrypted with
 * CommonUtils.decryptDefault and parsed by LoginBean.parseAccountInfo. The list of saved names is
 * the comma-separated entry that LoginStorage.saveLoginName keeps, newest first.
 */
package com.ixbevan.login.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.List;
import java.util.Vector;

public class AccountAssist {

	private static String logTag = "IXAssist";

	/**
	 * An empty name skips storage and yields a blank bean. When username, token or voucher is
	 * missing, only account and mail are blanked; the other parsed fields stay as read.
	 */
	public static LoginBean loadLoginInfo(Context aContext, String name) {
		LoginBean login = new LoginBean();
		if(!TextUtils.isEmpty(name)) {
			String tmpStr = CommonUtils.decryptDefault(LoginStorage.getStoredValue(aContext, name, ""));
			login.parseAccountInfo(tmpStr);
		}
		if (TextUtils.isEmpty(login.username) || TextUtils.isEmpty(login.token) || TextUtils.isEmpty(login.voucher)) {
			login.account = "";
			login.mail = "";
			Logger.logInfo(logTag, "There's no valid last login user info");
		}
		return login;
	}
	
	public static boolean isNetworkAvailable(Context aContext) {
		boolean result = false;
		// Any exception or error, such as one from a missing permission, is logged and reported as
		// no network.
		try {
			ConnectivityManager mgr = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != mgr) {
				NetworkInfo info = mgr.getActiveNetworkInfo();
				if (null != info) {
					if (info.isAvailable()) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Logger.logWarning(logTag, "" + e.toString());
		} catch (Error e) {
			Logger.logWarning(logTag, "err:" + e.toString());
		}
		return result;
	}
	
	/**
	 * 验证账号通过：长度小于等于100
	 */
	public static boolean isValidAccount(String account) {
		if (TextUtils.isEmpty(account) || account.length() > 100) {
			return false;
		}
		// Besides the length check, ".+" rejects any account containing a line break, since "."
		// does not match line terminators.
		return account.matches(".+");
	}
	
	/**
	 * Reads the list kept by LoginStorage.saveLoginName, which writes it with a leading comma. So
	 * ",b,a" splits into "", "b", "a", the empty piece is dropped, and the result is [b, a]. The
	 * result is never null.
	 */
	public static List<String> getLoginNameList(Context context){
		List<String> loginNames = new Vector<String>();
		String storedLoginNames = CommonUtils.decryptDefault(LoginStorage.getStoredValue(context, "", ""));
		if(!TextUtils.isEmpty(storedLoginNames)){
			String[] names = storedLoginNames.split(",");
			for(int i = 0; i < names.length; i++){
				if(!TextUtils.isEmpty(names[i])){
					loginNames.add(names[i]);
				}
			}
			
			return loginNames;
		}
		else {
			return loginNames;
		}
	}
	
	/**
	 * 验证昵称通过：长度大于等于2    小于等于30
	 */
	public static boolean isValidNickname(String nickname) {
		if (TextUtils.isEmpty(nickname) || nickname.length() < 2 || nickname.length() > 30) {
			return false;
		}
		return nickname.matches("");
	}
	
	/**
	 * Takes the first saved name, which saveLoginName puts at the front, so this is the most
	 * recent login. With no saved names the bean stays blank. Account and mail are then blanked in
	 * the same way as in loadLoginInfo.
	 */
	public static LoginBean getLastLoginInfo(Context aContext){
		LoginBean login = new LoginBean();
		
		List<String> loginNames = getLoginNameList(aContext);
		if(loginNames.size() > 0){
			String lastName = loginNames.get(0);
			String storedInfo = CommonUtils.decryptDefault(LoginStorage.getStoredValue(aContext, lastName, ""));
			login.parseAccountInfo(storedInfo);
			
			login.logAll();
			Logger.logInfo(logTag, "lastName: " + lastName);
			Logger.logInfo(logTag, "" + login.username);
			Logger.logInfo(logTag, "lastValid: " + login.valid);
			Logger.logInfo(logTag, "lastToken: " + login.token);
			Logger.logInfo(logTag, "lastVoucher: " + login.voucher);
		}
		
		if (TextUtils.isEmpty(login.username) || TextUtils.isEmpty(login.token) || TextUtils.isEmpty(login.voucher)) {
			login.account = "";
			login.mail = "";
			Logger.logInfo(logTag, "There's no valid last login user info");
		}
		
		return login;
		
	}
	
	/**
	 * 验证密码通过：长度大于等于6   小于等于20
	 */
	public static boolean isValidPassword(String password) {
		// TextUtils.isEmpty also covers null, so a null password is rejected rather than throwing.
		if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
			return false;
		}
		return true;
	}
	
}
