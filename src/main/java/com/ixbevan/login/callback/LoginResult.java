/*
 * Plain result object handed to LoginCallback.onSuccess and AccountCenterCallback.onResult.
 * Success is judged from resultCode, not from whether a token is present.
 */
package com.ixbevan.login.callback;

public class LoginResult {

	private String account;
	private String mail;
	private String userId;
	

	private String token;
	private String userData;
	/**
	 * Only written, and read solely by isSuccess. It starts at 0, so a result whose code was never
	 * set reports failure.
	 */
	private int resultCode;

	public String getToken() {
		return token;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public boolean isSuccess() {
		return (1 == resultCode);
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}
