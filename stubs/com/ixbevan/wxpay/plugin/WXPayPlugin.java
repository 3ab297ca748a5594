package com.ixbevan.wxpay.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the WeChat plug-in app com.ixbevan.wxpay.plugin (outside code: a billing and sign-in
 * service, not rebuilt). Under Robolectric no foreign activity runs, so a test installs the packages
 * com.tencent.mm (and com.tencent.mobileqq) and com.ixbevan.wxpay.plugin with Robolectric's
 * ShadowPackageManager, calls the SDK, then hands the started intent to the plug-in:
 *
 *   WXPayPlugin.answer(activity, shadowOf(activity).getNextStartedActivity());
 *   shadowOf(Looper.getMainLooper()).idle();
 *
 * For PayActivity and LoginActivity it sends the result broadcast that the manifest's
 * com.ixbevan.wxpay.sdk.IXWXPayResultReceiver reads (action, CALL_PACKAGE, pay_result_code; for
 * login also LOGIN_TYPE and its ids); ShareActivity gets no answer. The answer is CANCEL (1, unpaid)
 * unless the test's own setResult call chose another result for the next answer.
 */
public final class WXPayPlugin {
	public static final String PACKAGE = "com.ixbevan.wxpay.plugin";
	public static final String ACTION = "com.ixbevan.wxpay.plugin.action.WXPAY";

	private static int resultCode = 1;
	private static String[] loginIds = {};

	private WXPayPlugin() {
	}

	/**
	 * Sets the next answer only: code 0 FAIL, 1 CANCEL, 2 SUCCESS; ids for a login answer, in order
	 * open id and auth code (WeChat) or open id, access token and expiry (QQ).
	 */
	public static void setResult(int code, String... ids) {
		resultCode = code;
		loginIds = ids;
	}

	/** Answers the intent that the SDK started; returns whether a broadcast was sent. */
	public static boolean answer(Context context, Intent started) {
		ComponentName component = started == null ? null : started.getComponent();
		if (component == null || !PACKAGE.equals(component.getPackageName())
				|| component.getClassName().endsWith(".ShareActivity")) {
			return false;
		}
		String caller = started.getStringExtra("CALL_PACKAGE");
		Intent answer = new Intent(ACTION).setPackage(caller)
				.putExtra("CALL_PACKAGE", caller)
				.putExtra("pay_result_code", resultCode);
		if (component.getClassName().endsWith(".LoginActivity")) {
			int type = started.getIntExtra("LOGIN_TYPE", 0);
			String[] keys = type == 1
					? new String[] {"login_open_id", "login_wx_auth_code"}
					: new String[] {"login_open_id", "login_qq_access_token", "login_qq_expires_in"};
			answer.putExtra("LOGIN_TYPE", type);
			for (int i = 0; i < keys.length && i < loginIds.length; i++) {
				answer.putExtra(keys[i], loginIds[i]);
			}
		}
		setResult(1);
		context.sendBroadcast(answer);
		return true;
	}
}
