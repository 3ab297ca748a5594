/*
 * Runs the login flow for an Android activity. login checks the listener and network and hands off
 * to LoginApi. A successful LoginResult passes through handleLoginResult to verifyUser, which runs
 * a UserVerifyTask behind a cancellable progress dialog. A valid verification stores an IXUser,
 * notifies the listener and starts the CRM float. Failures after the initial checks show a toast
 * and go through reportLoginFail. setUserActionListener must be called before login or logout, and
 * submitGameData needs a logged-in user.
 */
package com.ixbevan.pay.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixbevan.crm.IXCRMProxy;
import com.ixbevan.login.callback.AccountCenterCallback;
import com.ixbevan.login.callback.LoginApi;
import com.ixbevan.login.callback.LoginCallback;
import com.ixbevan.login.callback.LoginResult;
import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.model.UserInfo;
import com.ixbevan.pay.storage.StringDecoder;
import com.ixbevan.pay.task.UserVerifyTask;
import com.ixbevan.stat.AStatAgent;
import com.ixbevan.stat.data.StatInfo;
import com.ixbevan.wxpay.sdk.IXProgressUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
	private static LoginManager instance;

	/**
	 * Creates the shared instance on first call and returns it afterwards, so the listener, user
	 * and game data are shared by all callers.
	 */
	public static LoginManager getInstance() {
		if (instance == null) {
			synchronized (LoginManager.class) {
				instance = new LoginManager();
			}
		}

		return instance;
	}

	private IXUserActionListener userActionListener;

	private LoginManager() {
	}

	private Dialog loadingDialog;
	/**
	 * A null or unsuccessful result counts as failure; only a successful one goes on to server
	 * verification. Both login and the account center in logout feed results here.
	 */
	private void handleLoginResult(final Activity activity, LoginResult result) {
		if (result != null && result.isSuccess()) {
			verifyUser(activity, result);
		} else {
			Toast.makeText(activity, "登录失败.", Toast.LENGTH_SHORT).show();
			reportLoginFail(activity, "登录失败.");
		}
	}

	/**
	 * Logs a "login" stat event with status "fail" and the reason, then passes the same reason to
	 * the listener if one is set.
	 */
	private void reportLoginFail(Activity activity, String reason) {
		Map<String, String> ext = new HashMap<String, String>();
		ext.put("status", "fail");
		ext.put("reason", reason);
		
		AStatAgent.event(activity.getApplicationContext(), "login", ext);
		if (this.userActionListener != null) {
			this.userActionListener.onLoginFail(reason);
		}
	}
	
	private IXUser user = null;

	/**
	 * Only empty fields are filled, so values already in StatInfo.current are kept. For example,
	 * an existing roleName stays while an empty zoneName takes the game data's zone. Nothing
	 * happens when there is no current StatInfo.
	 */
	private void syncRoleInfo(IXUserGameData gameData) {
		if (gameData == null) {
			return;
		}

		if (StatInfo.current != null) {
			if (TextUtils.isEmpty(StatInfo.current.roleName)) {
				StatInfo.current.roleName = gameData.getUserRoleName();
			}

			if (TextUtils.isEmpty(StatInfo.current.roleLevel)) {
				StatInfo.current.roleLevel = gameData.getUserRoleLevel();
			}

			if (TextUtils.isEmpty(StatInfo.current.zoneName)) {
				StatInfo.current.zoneName = gameData.getUserZoneName();
			}

			if (TextUtils.isEmpty(StatInfo.current.partyName)) {
				StatInfo.current.partyName = gameData.getUserPartyName();
			}
		}
	}

	/**
	 * The task is built before the dialog because the dialog's cancel listener cancels it. The
	 * task callbacks then dismiss that dialog through the loadingDialog field.
	 */
	private void verifyUser(final Activity activity, LoginResult result) {
		final UserVerifyTask verifyTask = new UserVerifyTask(activity,
				new UserVerifyTask.Callback() {
					@Override
					public void onCancel() {
						IXProgressUtil.dismiss(loadingDialog);
						Toast.makeText(activity, "用户信息验证被取消，请重新登录",
								Toast.LENGTH_SHORT).show();
						reportLoginFail(activity, "用户信息验证被取消，请重新登录");
					}

					@Override
					public void onVerified(UserInfo info) {
						IXProgressUtil.dismiss(loadingDialog);

						if (info != null && info.valid) {
							// The user combines the configured pay channel and the server's id,
							// name, token and session key with the user data from the original
							// login result.
							user = new IXUser(
									IXAppConfigs.getIxbevanPayChannel(),
									info.userId,
									result.getUserData(),
									info.userName, info.token, info.sessionKey);
							userActionListener.onLoginSuccess(user);
							
							IXCRMProxy.getInstance().init(activity,
									IXAppConfigs.getIxbevanPayChannel(), info.userId);
							IXCRMProxy.getInstance().showCRMFloat(activity);
						} else {
							Toast.makeText(activity, "验证用户信息失败，请重新登录",
									Toast.LENGTH_SHORT).show();
							reportLoginFail(activity, "验证用户信息失败，请重新登录");
						}
					}
				});
		loadingDialog = IXProgressUtil.show(activity, "验证用户信息中，\n请稍候...",
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						verifyTask.cancel(true);
					}
				});
		// Arguments are passed in a fixed order: login token, login user id, then device id.
		verifyTask.execute(result.getToken(), result.getUserId(),
				StringDecoder.getDeviceId(activity));
	}

	public void login(final Activity activity) {
		if (activity == null) {
			Toast.makeText(activity, "上下文不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (this.userActionListener == null) {
			Toast.makeText(activity, "登录接口回调不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// Without a network no login UI opens, and the failure is reported at once.
		boolean hasNetwork = StringDecoder.checkNetwork(activity.getApplicationContext());
		if (hasNetwork) {
			LoginApi.login(activity, new LoginCallback() {
				@Override
				public void onFailure() {
					Toast.makeText(activity, "登录取消.", Toast.LENGTH_SHORT).show();
					reportLoginFail(activity, "登录取消.");
				}
				
				@Override
				public void onSuccess(LoginResult result) {
					handleLoginResult(activity, result);
				}
			});
		} else {
			Toast.makeText(activity, "当前无网络连接，请检查你的网络！", Toast.LENGTH_SHORT).show();
			reportLoginFail(activity, "当前无网络连接，请检查你的网络！");
		}
	}

	private IXUserGameData gameData = null;
	
	public void submitGameData(Activity activity, IXUserGameData data) {
		if (data == null) {
			Toast.makeText(activity, "玩家数据不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (this.user == null) {
			Toast.makeText(activity, "您需要先登录！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Game data is stored only after a login has produced a user.
		this.gameData = data;
		syncRoleInfo(data);
	}

	public void setUserActionListener(IXUserActionListener userActionListener) {
		this.userActionListener = userActionListener;
	}

	public IXUser getUser() {
		return this.user;
	}

	public void logout(final Activity activity) {
		if (activity == null) {
			Toast.makeText(activity, "上下文不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (this.userActionListener == null) {
			Toast.makeText(activity, "登出接口回调不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A result from the account center goes through the same verification path as a fresh
		// login.
		LoginApi.openAccountCenter(activity, new AccountCenterCallback() {
			@Override
			public void onResult(LoginResult result) {
				handleLoginResult(activity, result);
			}
			
			@Override
			public void onLogout() {
				//Do nothing
			}
			
			@Override
			public void onClose() {
				// Closing the account center clears the session user and game data before the
				// listener's onLogout runs.
				user = null;
				gameData = null;
				userActionListener.onLogout();
			}
		});
	}
	
	/**
	 * Returns the last data accepted by submitGameData, or null before any submission or after the
	 * account center closes.
	 */
	public IXUserGameData getGameData() {
		return this.gameData;
	}
}
