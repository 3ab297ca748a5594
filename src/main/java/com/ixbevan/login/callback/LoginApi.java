/*
 * Public entry points that open IXAccountActivity. The screen to show goes in the ix_function
 * extra (1 for login, 2 for the account center), and the caller's callback is registered with
 * CallbackHelper and passed as its id in ix_cb_id.
 */
package com.ixbevan.login.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixbevan.login.core.Logger;
import com.ixbevan.login.ui.IXAccountActivity;

public class LoginApi {
	
	private static void launchActivity(final Context context, final int function, final Object callback) {
		Logger.logInfo("IXLoginAPI", "startAccountActivity " + function);
		try {
			Intent intent = new Intent();
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK, or Android throws.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.setClassName(context, IXAccountActivity.class.getName());
			intent.putExtra("ix_function", function);
			if (null != callback) {
				// The callback is registered before startActivity, so if the launch throws it
				// stays in the map and is never called; the failure is only printed.
				String callbackId = CallbackHelper.addCallback(callback);
				if (!TextUtils.isEmpty(callbackId)) {
					intent.putExtra("ix_cb_id", callbackId);
				}
			}
			context.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void openAccountCenter(Context context, AccountCenterCallback callback) {
		Logger.logInfo("IXLoginAPI", "accountCenter!");
		launchActivity(context, 2, callback);
	}
	
	public static void login(Context context, LoginCallback callback) {
		Logger.logInfo("IXLoginAPI", "login!");
		launchActivity(context, 1, callback);
	}
	
}
