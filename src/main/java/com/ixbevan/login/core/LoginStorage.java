/*
 * Persists login data in the private SharedPreferences file ixbevan_login_user_info, optionally
 * mirrored to a file in the app's files directory. saveValueWithBackup encrypts before writing,
 * and loadValue decrypts whichever copy it finds. The saved-name list is a single comma-separated
 * entry kept by saveLoginName and removeLoginName, newest name first.
 */
package com.ixbevan.login.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class LoginStorage {
	
	private static String logTag = "IXData";
	
	/**
	 * 加载存储在SharedPreference中的内部数据
	 */
	public static String loadUserInfo(Context aContext){
		String tmpLoginInfo = "";
		try{
			SharedPreferences sp = aContext.getSharedPreferences("ixbevan_login_user_info", Context.MODE_PRIVATE);
			tmpLoginInfo = sp.getString("", "");
			// A missing entry is returned as empty without going through decryption; any exception
			// also leaves the result empty.
			if (TextUtils.isEmpty(tmpLoginInfo)) {
				tmpLoginInfo = "";
			} else {
				tmpLoginInfo = CommonUtils.decryptWithKey("", tmpLoginInfo);
			}
			
		}catch(Exception e){
			Logger.logException(logTag, e);
		}
		
		return tmpLoginInfo;
	}
	
	/**
	 * Falls back to the mirror file only when the preference is empty and external storage reports
	 * mounted. The file is read from the files directory as "<package>_<key>", the same name
	 * saveValueWithBackup writes. Whichever value is found is passed through decryptDefault, so
	 * both copies must hold encrypted text.
	 */
	public static String loadValue(Context aContext, String key){
		String tmpValue = getStoredValue(aContext, key, "");
		try{
			if(TextUtils.isEmpty(tmpValue)){
				String state = Environment.getExternalStorageState();
				if(Environment.MEDIA_MOUNTED.equals(state)){
					File filesDir = aContext.getFilesDir();
					String backupPath = filesDir.getPath() + "" + "" + "/";
					tmpValue = CommonUtils.readFile(backupPath + aContext.getPackageName() + "_" + key);
				}
			}
		}
		catch (Exception e) {
			Logger.logException(logTag, e);
		}
		
		
		return CommonUtils.decryptDefault(tmpValue);
		
	}
	
	public static void saveValue(Context aContext, String key, String value){
		try{
			SharedPreferences sp = aContext.getSharedPreferences("ixbevan_login_user_info", Context.MODE_PRIVATE);
			// commit writes synchronously before returning; its boolean result is not checked.
			sp.edit().putString(key, value).commit();
		}catch(Exception e){
			Logger.logException(logTag, e);
		}
	}
	
	/**
	 * 获取本地数据中key字段下的值，如果没有则返回defValue
	 */
	public static String getStoredValue(Context aContext, String key, String defValue){
		String tmpValue = "";
		try{
			SharedPreferences sp = aContext.getSharedPreferences("ixbevan_login_user_info", Context.MODE_PRIVATE);
			tmpValue = sp.getString(key, defValue);
		}catch(Exception e){
			Logger.logException(logTag, e);
		}
		
		return tmpValue;
	}
	
	public static void saveLoginName(Context context, String loginName){
		try{
			if(!TextUtils.isEmpty(loginName)){
				String loginNames = CommonUtils.decryptDefault(getStoredValue(context, "", ""));
				// Trace with stored ",a,b" and loginName "b": appending a comma gives ",a,b,", and
				// removing ",b," gives ",a,". The next line drops the last comma and prefixes
				// ",b", giving ",b,a". From an empty list the result is ",b".
				loginNames = (loginNames + ",").replace("," + loginName + ",", ",");
				loginNames = "," + loginName + loginNames.substring(0, loginNames.length() - 1);
				saveValue(context, "", CommonUtils.encryptDefault(loginNames));

			}

		}catch(Exception e){
			Logger.logException(logTag, e);
		}
		
	}
	
	public static void removeLoginName(Context context, String loginName){
		try{
			if(!TextUtils.isEmpty(loginName)){
				String loginNames = CommonUtils.decryptDefault(getStoredValue(context, "", ""));
				// Same removal step as saveLoginName, without re-adding: removing "a" from ",b,a"
				// gives ",b,a," then ",b," then ",b". A name that is not present leaves the list
				// unchanged.
				loginNames = (loginNames + ",").replace("," + loginName + ",", ",");
				loginNames = loginNames.substring(0, loginNames.length() - 1);
				saveValue(context, "", CommonUtils.encryptDefault(loginNames));
			}

		}catch(Exception e){
			Logger.logException(logTag, e);
		}
		
	}
	
	/**
	 * Empty values are ignored entirely. The value is encrypted once, and the same ciphertext goes
	 * to both the preference and the mirror file, which lets loadValue decrypt either copy the
	 * same way.
	 */
	public static void saveValueWithBackup(Context aContext, String key, String value){
		try{
			if (!TextUtils.isEmpty(value)) {
				String encryption = CommonUtils.encryptDefault(value);
				saveValue(aContext, key, encryption);
				
				String state = Environment.getExternalStorageState();
				if(Environment.MEDIA_MOUNTED.equals(state)){
					File filesDir = aContext.getFilesDir();
					String backupPath = filesDir.getPath() + "" + "" + "/";
					File backupDir = new File(backupPath);
					if (!backupDir.exists()) {
						backupDir.mkdirs();
					}
					CommonUtils.writeFile(backupPath + aContext.getPackageName() + "_" + key, encryption);
				}
			}
			
		}catch(Exception e){
			Logger.logException(logTag, e);
		}
	}
	
	/**
	 * Removes only the preference entry, not the mirror file written by saveValueWithBackup.
	 */
	public static void removeValue(Context aContext, String key){
		try{
			SharedPreferences sp = aContext.getSharedPreferences("ixbevan_login_user_info", Context.MODE_PRIVATE);
			sp.edit().remove(key).commit();
		}catch(Exception e){
			Logger.logException(logTag, e);
		}
	}
	
}
