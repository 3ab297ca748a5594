/*
 * UserVerifyTask fills this; valid stays false when the request fails.
 */
package com.ixbevan.pay.model;

/** 服务器的用户验证结果 */
public class UserInfo {
	public boolean valid;
	public String userId;
	public String userName;
	public String token;
	public String sessionKey;
}
