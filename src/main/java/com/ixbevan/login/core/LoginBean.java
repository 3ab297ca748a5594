/*
 * Mutable holder for one account's login data. parseLoginInfo fills it from a server response,
 * parseAccountInfo fills it from locally stored JSON, and toJson writes it back to JSON for
 * storage. Every field is public and starts as "" or 0, so a fresh bean holds no nulls. Parsing
 * only overwrites fields whose keys are present and non-null, so a bean can be filled in layers.
 */
package com.ixbevan.login.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class LoginBean {

	private static String logTag = "IXLoginBean";

	/**
	 * Status from the server envelope; only the value 1 makes parseLoginInfo read the data block.
	 */
	public int code = 0;
	public String text = "";

	/**
	 * Account and mail are the fields AccountAssist blanks when username, token or voucher is
	 * missing.
	 */
	public String account = "";
	public String mail = "";
	public String type = "";
	public String username = "";
	public String vcode = "";
	public String valid = "";
	public String token = "";
	public String voucher = "";
	public long time = 0;
	public String extraInfo = "";

	public String qq = "";
	public String kefu = "";
	public String nick = "";
	public String extraData = "";
	public String imgUrl = "";
	public String imgFile = "";

	public void logAll() {

		Logger.logInfo(logTag, "code: " + code);
		Logger.logInfo(logTag, "text: " + text);

		Logger.logInfo(logTag, "account: " + account);
		Logger.logInfo(logTag, "mail: " + mail);
		Logger.logInfo(logTag, "type: " + type);
		Logger.logInfo(logTag, "" + username);
		Logger.logInfo(logTag, "vcode: " + vcode);
		Logger.logInfo(logTag, "valid: " + valid);
		Logger.logInfo(logTag, "token: " + token);
		Logger.logInfo(logTag, "voucher: " + voucher);
		Logger.logInfo(logTag, "time: " + time);

		Logger.logInfo(logTag, "" + qq);
		Logger.logInfo(logTag, "kefu: " + kefu);
		Logger.logInfo(logTag, "nick: " + nick);
		Logger.logInfo(logTag, "" + extraData);
		Logger.logInfo(logTag, "imgUrl: " + imgUrl);
		Logger.logInfo(logTag, "imgFile: " + imgFile);

	}

	/**
	 * Returns false only for an empty response or a parse, decrypt or other failure. Any
	 * well-formed envelope returns true even when code is not 1, so callers must check code
	 * themselves. Example: {"code":0,"text":"x"} sets code and text, leaves the account fields
	 * untouched and returns true.
	 */
	public boolean parseLoginInfo(Context aContext, String key, String response) {
		try{
			if(!TextUtils.isEmpty(response)){
				JSONObject j = new JSONObject(response);
				if ((!j.isNull("code"))) {
					code = j.getInt("code");
				}
				if ((!j.isNull("text"))){
					text = j.getString("text");
				}
                
				if (1 == code) {
					if ((!j.isNull("data"))) {
						// The data value is decrypted with the caller's key and must itself be a
						// JSON object. If it is not, the constructor throws and the method returns
						// false, keeping the code and text already set.
						String data = CommonUtils.decryptWithKey(key, j.getString("data"));
						Logger.logInfo(logTag, "info: " + data);
                        
						j = new JSONObject(data);
						if ((!j.isNull("account"))) {
							account = j.getString("account");
						}
						if ((!j.isNull("mail"))) {
							mail = j
									.getString("mail");
						}
						if ((!j.isNull("type"))) {
							type = j
									.getString("type");
						}
						if ((!j.isNull("username"))) {
							username = j
									.getString("username");
						}
						if ((!j.isNull("vcode"))){
							vcode = j.getString("vcode");
						}
						if ((!j.isNull("valid"))) {
							valid = j
									.getString("valid");
						}
						if ((!j.isNull("token"))){
							token = j.getString("token");
						}
						if ((!j.isNull("voucher"))){
							voucher = j
									.getString("voucher");
						}
						if  ((!j.isNull("time"))) {
							time = j
									.getLong("time");
						}
						// extraInfo is read here but not by parseAccountInfo, and toJson does not
						// write it; imgFile is the reverse.
						if ((!j.isNull("extraInfo")))  {
							extraInfo = j
									.getString("extraInfo");
						}

						if ((!j.isNull("qq")))  {
							qq = j.getString("qq");
						}
						if ((!j.isNull("kefu"))) {
							kefu = j.getString("kefu");
						}
						if ((!j.isNull("nick"))) {
							nick = j.getString("nick");
						}
						if ((!j.isNull("extraData")))  {
							extraData = j
									.getString("extraData");
						}
						if ((!j.isNull("imgUrl"))) {
							imgUrl = j.getString("imgUrl");
						}

						return true;
					}
				}

				return true;
			}
		}catch(Exception aE){
			Logger.logException(logTag, aE);
		} catch (Error e) {
			Logger.logError(logTag, e);
		}
		
		return false;
	}

	/**
	 * Reads the flat JSON form written by toJson, with no envelope or decryption. Returns true
	 * once the text parses and false for empty input or any error. After an error, fields read
	 * before the failure keep their new values.
	 */
	public boolean parseAccountInfo(String info) {

		boolean result = false;
		try{
			if(!TextUtils.isEmpty(info)){
				JSONObject j = new JSONObject(info);
				
				if ((!j.isNull("account"))) {
					account = j.getString("account");
				}
				if ((!j.isNull("mail"))) {
					mail = j.getString("mail");
				}
				if ((!j.isNull("type"))) {
					type = j.getString("type");
				}
				if ((!j.isNull("username"))) {
					username = j.getString("username");
				}
				if ((!j.isNull("vcode"))) {
					vcode = j.getString("vcode");
				}
				if ((!j.isNull("valid"))) {
					valid = j.getString("valid");
				}
				if ((!j.isNull("token"))) {
					token = j.getString("token");
				}
				if ((!j.isNull("voucher"))) {
					voucher = j.getString("voucher");
				}
				if ((!j.isNull("time"))) {
					time = j.getLong("time");
				}
				
				if ((!j.isNull("qq"))) {
					qq = j.getString("qq");
				}
				if ((!j.isNull("kefu"))) {
					kefu = j.getString("kefu");
				}
				if ((!j.isNull("nick"))) {
					nick = j.getString("nick");
				}
				if ((!j.isNull("extraData"))) {
					extraData = j.getString("extraData");
				}
				if ((!j.isNull("imgUrl"))) {
					imgUrl = j.getString("imgUrl");
				}
				if ((!j.isNull("imgFile"))) {
					imgFile = j.getString("imgFile");
				}
				
				result = true;
			}
		}catch(Exception aE){
			Logger.logException(logTag, aE);
		} catch (Error e) {
			Logger.logError(logTag, e);
		}
		
		return result;
	}
	
	/**
	 * Writes exactly the keys parseAccountInfo reads, so toJson followed by parseAccountInfo
	 * restores every field except code, text and extraInfo. Returns "" if building the object
	 * fails.
	 */
	public String toJson(){
		String result = "";
		try{
			JSONObject root = new JSONObject();
			
			root.put("account", account);
			root.put("mail", mail);
			root.put("type", type);
			root.put("username", username);
			root.put("vcode", vcode);
			root.put("valid", valid);
			root.put("token", token);
			root.put("voucher", voucher);
			root.put("time", time);
			root.put("qq", qq);
			root.put("kefu", kefu);
			root.put("nick", nick);
			root.put("extraData", extraData);
			root.put("imgUrl", imgUrl);
			root.put("imgFile", imgFile);
			
			
			result = root.toString();
		}catch(Exception aE){
			Logger.logException(logTag, aE);
		}
		
		return result;
	}
}
