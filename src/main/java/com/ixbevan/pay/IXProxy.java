/*
 * A process-wide entry point that forwards the game's lifecycle events, login, logout, payment,
 * role data and numbered extension calls to IXDjswProxy, PayManager, LoginManager and
 * PurchaseManager. Most methods delegate directly. extFunc switches on a numeric code to choose
 * its targets, convertPlayerData turns intent extras into an IXUserGameData, and pay uses the
 * intent's flag to choose between the SMS path through IXDjswProxy and the PurchaseManager dialog
 * path. getOperatorCode reads the SIM operator code by itself, without any of the managers.
 */
package com.ixbevan.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.app.IXExitListener;
import com.ixbevan.pay.app.IXExtFuncListener;
import com.ixbevan.pay.core.LoginManager;
import com.ixbevan.pay.core.PayManager;
import com.ixbevan.pay.core.PurchaseManager;
import com.ixbevan.pay.djsw.IXDjswProxy;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;

/**
 * 实现动作分发： 1. 应用启动 2. 登录 3. 注销 4. 付费 5. 扩展功能 6. 游戏角色信息上报
 */
public class IXProxy {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static IXProxy instance = null;

	public static IXProxy getInstance() {
		if (instance == null) {
			synchronized (IXProxy.class) {
				instance = new IXProxy();
			}
		}
		return instance;
	}

	private IXProxy() {

	}

	/**
	 * 应用创建
	 * 
	 * @param application
	 */
	public void applicationCreate(Application application) {
		// 初始化电浆传奇
		IXDjswProxy.getInstance().applicationCreate(application);
		// IXDjswProxy is set up before PayManager, the same order the lifecycle codes in extFunc
		// keep.
		PayManager.getInstance().init(application);
	}

	/**
	 * Always returns an object; with no intent or no extras, every field keeps its default.
	 */
	public IXUserGameData convertPlayerData(Intent intent) {
		IXUserGameData data = new IXUserGameData();

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String roleName = bundle.getString("ixbevan_roleName");
				// A non-empty "ixbevan_roleName" selects the prefixed key set, read with typed
				// getters. Level, balance, VIP level and server id are ints turned into strings,
				// so a missing value reads as "0"; the two times are longs.
				if (!TextUtils.isEmpty(roleName)) {// IXBEVAN SUBMITTED

					data.setUserRoleId(bundle
							.getString("ixbevan_roleId"));
					data.setUserRoleName(roleName);
					data.setUserRoleLevel("" + bundle.getInt("ixbevan_roleLevel"));
					data.setUserRoleCreateTime(bundle.getLong("ixbevan_roleCreateTime"));
					data.setUserRoleLevelUpTime(bundle.getLong("ixbevan_roleLevelUpTime"));
					data.setUserBalance("" + bundle.getInt("ixbevan_balance"));

					data.setUserVipLevel("" + bundle.getInt("ixbevan_vipLevel"));
					data.setUserZoneId("" + bundle.getInt("ixbevan_serverId"));
					data.setUserZoneName(bundle
							.getString("ixbevan_serverName"));
					data.setUserPartyName(bundle
							.getString("ixbevan_partyName"));
				} else {// CODE SUBMIT
					// Otherwise the plain keys are read as strings, and "rolename" is used when
					// "roleName" is empty.
					String name = bundle
							.getString("roleName");
					if (TextUtils.isEmpty(name)) {
						name = bundle
								.getString("rolename");
					}
					data.setUserRoleId(bundle.getString("roleId"));
					data.setUserRoleName(name);
					data.setUserRoleLevel(bundle.getString("roleLevel"));
					data.setUserBalance(bundle.getString("balance"));
					data.setUserVipLevel(bundle.getString("vipLevel"));
					data.setUserPartyName(bundle.getString("partyName"));
					data.setUserZoneId(bundle.getString("zoneId"));
					data.setUserZoneName(bundle.getString("zoneName"));
					// The two times are read as ints here, and getInt returns 0 for a key that is
					// missing or holds another type.
					data.setUserRoleCreateTime(bundle.getInt("roleCTime"));
					data.setUserRoleLevelUpTime(bundle.getInt("roleLevelMTime"));
				}
				Log.d("", data.toString());
			}
		}

		return data;
	}

	/**
	 * 应用销毁
	 * 
	 * @param activity
	 */
	public void destroy(Activity activity) {
		// Makes the same two calls as extFunc code 13.
		IXDjswProxy.getInstance().applicationDestroy(activity);
		PayManager.getInstance().onDestroy(activity);
	}

	public void exit(Activity activity, IXExitListener exitListener) {
		PayManager.getInstance().exit(activity, exitListener);
	}

	/**
	 * 扩展功能分发
	 * 
	 * @param activity
	 * @param extensionFunctionListener
	 * @param extFuncCode
	 * @param intent
	 */
	public void extFunc(Activity activity,
			IXExtFuncListener extensionFunctionListener, int extFuncCode,
			Intent intent) {
		// Codes 10 to 13 forward create, resume, pause and destroy to IXDjswProxy and then
		// PayManager; 14 forwards an activity result; 1002 and 1003 go to PayManager or
		// LoginManager; any other code goes to both IXDjswProxy and PayManager.
		switch (extFuncCode) {
		case 10:// 应用程序启动
			IXDjswProxy.getInstance().launchActivityCreate(activity);
			PayManager.getInstance().initSdk(activity);
			break;
		case 11:// Activity显示
			IXDjswProxy.getInstance().activityResume(activity);
			PayManager.getInstance().onResume(activity);
			break;
		case 12:// Activity隐藏
			IXDjswProxy.getInstance().activityPause(activity);
			PayManager.getInstance().onPause(activity);
			break;
		case 13:
			IXDjswProxy.getInstance().activityDestroy(activity);
			PayManager.getInstance().onDestroy(activity);
			break;
		case 14:
			// 特殊处理电浆传奇
			if (intent != null) {
				// The request and result codes come from the intent's extras, defaulting to 0, and
				// the same intent is passed on as the result data; a null intent skips the
				// forwarding entirely.
				int requestCode = intent.getIntExtra(
						"ixbevan_requestCode", 0);
				int resultCode = intent.getIntExtra(
						"ixbevan_resultCode", 0);
				IXDjswProxy.getInstance().activityResult(activity, requestCode,
						resultCode, intent);
				PayManager.getInstance().onActivityResult(activity,
						requestCode, resultCode, intent);
			}
			break;
		case 1002:
		case 1003: {
			IXUserGameData userGameData = convertPlayerData(intent);
			// Only 1003 submits the converted role data to LoginManager; 1002 passes the raw
			// intent to PayManager.
			if (extFuncCode == 1003) {
				LoginManager.getInstance().submitGameData(activity,
						userGameData);
			} else {
				PayManager.getInstance().onExtFuncResult(activity,
						extensionFunctionListener, extFuncCode, intent);
			}
		}
			// 上报角色信息
			break;
		default:
			IXDjswProxy.getInstance().extFunc(activity,
					extensionFunctionListener, extFuncCode, intent);
			PayManager.getInstance().onExtFuncResult(activity,
					extensionFunctionListener, extFuncCode, intent);
			break;
		}
	}

	/**
	 * 判断运营商
	 * 
	 * @param context
	 * @return 返回0-移动、1-联通、2-电信、-1-未知
	 */
	public int getOperatorCode(Context context) {
		// The operator code of a ready SIM is compared against fixed lists, so for example "46001"
		// yields 1. An empty or unlisted code logs a message and falls through to -1, as does a
		// SIM that is not ready.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String imsi = tm.getSimOperator();
			if (!TextUtils.isEmpty(imsi)) {
				if (imsi.equals("46000") || imsi.equals("46002")
						|| imsi.equals("46007") || imsi.equals("46020")) {
					return 0;
				} else if (imsi.equals("46001") || imsi.equals("46006")) {
					return 1;
				} else if (imsi.equals("46003") || imsi.equals("46005")
						|| imsi.equals("46011")) {
					return 2;
				}
			}
			Log.d("GetOperaterCode", "Operater unknown!");
		} else {
			Log.d("GetOperaterCode", "No sim card!");
		}
		return -1;
	}

	/**
	 * 获取支付渠道
	 * 
	 * @param activity
	 * @return
	 */
	public String getPayChannel(Activity activity) {
		// The activity argument is not used; the channel comes from IXAppConfigs.
		return IXAppConfigs.getIxbevanPayChannel();
	}

	/**
	 * 登录
	 * 
	 * @param activity
	 */
	public void login(final Activity activity) {
		LoginManager.getInstance().login(activity);
	}

	/**
	 * 注销
	 * 
	 * @param activity
	 */
	public void logout(Activity activity) {
		LoginManager.getInstance().logout(activity);
	}

	/**
	 * 支付
	 * 
	 * @param activity
	 * @param goodsId
	 * @param goodsName
	 * @param goodsCount
	 * @param priceFen
	 * @param gameOrderId
	 * @param intent
	 * @param listener
	 */
	public void pay(final Activity activity, final String goodsId,
			final String goodsName, final int goodsCount, final int priceFen,
			final String gameOrderId, Intent intent, final IXPayListener listener) {
		if (intent != null) {
			boolean isSmsPay = intent.getBooleanExtra(
					"", false);
			Log.e("IXLogger", "isSmsPay:" + isSmsPay);
			// The SMS path needs both the flag and a non-empty goodsId. With an empty goodsId it
			// logs a message and falls back to PurchaseManager below.
			if (isSmsPay) {
				// 短信支付
				if (!TextUtils.isEmpty(goodsId)) {
					Log.e("IXLogger", "goodsId:" + goodsId);
					// 电浆传奇支付分发
					IXDjswProxy.getInstance().pay(activity, new IXPayListener() {
						@Override
						public void onFail(String message) {
							if (listener != null) {
								listener.onFail(message);
							}
						}

						@Override
						public void onPending(IXPayResult result) {
							if (listener != null) {
								listener.onPending(result);
							}
						}

						@Override
						public void onSuccess(IXPayResult result) {
							if (listener != null) {
								listener.onSuccess(result);
							}
						}
					}, gameOrderId, goodsId, goodsCount + goodsName, priceFen);
					// Returning here keeps the PurchaseManager path below from starting a second
					// payment.
					return;
				} else {
					Log.d("", "smscode(goodId) is empty!");
				}
			}
		}

		// A count of 0 becomes an empty string, so a count of 3 with name "金币" gives the order
		// title "3金币", while a count of 0 gives just "金币".
		PurchaseManager.getInstance().pay(activity, goodsId, goodsName,
				goodsCount == 0 ? "" : String.valueOf(goodsCount), priceFen, gameOrderId,
				intent, listener);
	}

	public void procPayData(IXPayResult payResult, int state) {

	}

	public void procLoginData(IXUser userInfo) {

	}

	public void setUserActionListener(IXUserActionListener listener) {
		LoginManager.getInstance().setUserActionListener(listener);
	}

	/**
	 * 设置游戏数据
	 * 
	 * @param data
	 */
	public void setUserGameData(Activity activity, IXUserGameData data) {
		LoginManager.getInstance().submitGameData(activity, data);
	}
}
