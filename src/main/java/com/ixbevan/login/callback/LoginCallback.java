package com.ixbevan.login.callback;

/**
 * Receives the outcome of a login started through LoginApi.login.
 */
public interface LoginCallback {
	/**
	 * 当游戏登录成功之后，传递LoginResult
	 */
	public void onSuccess(LoginResult loginResult);
	/**
	 * 当游戏登录失败之后
	 */
	public void onFailure();
}
