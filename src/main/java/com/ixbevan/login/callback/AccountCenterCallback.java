/*
 * Receives account-center events: a login result, a logout and the center closing.
 */
package com.ixbevan.login.callback;

public interface AccountCenterCallback {
	/**
	 * 内部需要调用接口
	 */
	public void onResult(LoginResult loginResult);
	/**
	 * 退出登录接口
	 */
	public void onLogout();
	/**
	 * 关闭接口
	 */
	public void onClose();
}
