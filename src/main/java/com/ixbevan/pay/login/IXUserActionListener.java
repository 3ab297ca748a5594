/*
 * These callbacks report the login outcome: a user on success, a reason on failure, and a logout.
 */
package com.ixbevan.pay.login;

public interface IXUserActionListener {
	void onLoginSuccess(IXUser user);

	void onLoginFail(String reason);

	void onLogout();
}
