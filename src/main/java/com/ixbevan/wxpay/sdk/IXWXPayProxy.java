/*
 * A single shared object that forwards login, pay and share requests to the LoginManager,
 * PayManager and ShareManager singletons. It also defines the listener interfaces and the
 * three-value status those flows report back.
 */
package com.ixbevan.wxpay.sdk;

import android.app.Activity;

/** 微信支付、登录与分享代理接口 */
public class IXWXPayProxy {
	/** 微信支付结果状态回调接口 */
	public interface OnWXPayListener {
		/** 支付结束 */
		void onFinish(IXWXPayStatus status);
	}
	
	/** 登录结果状态回调接口 */
	public interface OnLoginListener {
		/** 登录结束 */
		void onFinish(IXWXPayStatus status, int loginType, String... unionId);
	}
	
	/** 客户端接受的回调状态类型 */
	public enum IXWXPayStatus {
		FAIL,	//失败
		CANCEL,	//用户取消
		SUCCESS	//成功
	}
	
	/** 单例 */
	private static IXWXPayProxy instance = null;
	
	/** 私有化构造方法，以静态方式提供唯一实例 */
	private IXWXPayProxy() {}
	/**
	 * Creates the instance on the first call, with the construction itself inside a lock on the
	 * class; later calls return the stored object.
	 */
	public static IXWXPayProxy getInstance() {
		if(instance == null) {
			synchronized (IXWXPayProxy.class) {
				instance = new IXWXPayProxy();
			}
		}
		return instance;
	}
	
	/** 登录 */
	public void login(Activity activity, OnLoginListener listener) {
		LoginManager.getInstance().login(activity, listener);
	}
	
	/** 按类型登录（1为微信，其他为QQ） */
	public void login(Activity activity, int type, OnLoginListener listener) {
		// Type 1 maps to the WEIXIN channel; any other value, including 0 or negatives, maps to
		// QQ.
		LoginManager.getInstance().loginWithType(activity, type == 1 ? PayChannelDialog.PayChannel.WEIXIN : PayChannelDialog.PayChannel.QQ, listener);
	}
	
	/** 
	 * 进行微信支付
	 * @param orderInfo 订单信息
	 */
	public void pay(Activity activity, String orderInfo, OnWXPayListener listener) {
		PayManager.getInstance().pay(activity, orderInfo, listener);
	}
	
	/** 分享 */
	public void share(Activity activity) {
		ShareManager.getInstance().share(activity);
	}
}
