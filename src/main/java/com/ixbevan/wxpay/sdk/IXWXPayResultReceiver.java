/*
 * Routes each received broadcast: intents with a LOGIN_TYPE extra go to LoginManager's login
 * handling, and all others to PayManager's pay handling.
 */
package com.ixbevan.wxpay.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 接收登录或支付结果的广播接收器 */
public class IXWXPayResultReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.hasExtra("LOGIN_TYPE"))
			LoginManager.getInstance().handleLoginResult(context, intent);
		else PayManager.getInstance().handlePayResult(context, intent);
	}
}
