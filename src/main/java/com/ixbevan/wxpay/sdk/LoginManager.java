/*
 * Runs a login through a separate plugin app and reports the outcome to one stored listener. A
 * call to login or loginWithType stores the caller's activity, listener and channel, either taken
 * from a selection dialog or passed in. checkLoginPrerequisites then checks that the channel's app
 * is installed and that the plugin is at version code 3 or higher, and starts the plugin's
 * LoginActivity. The result comes back as an intent handed to handleLoginResult, which matches it
 * to this app by package name. All state sits in one shared instance, so each accepted call
 * replaces the previous call's listener, activity and channel.
 */
package com.ixbevan.wxpay.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixbevan.wxpay.sdk.IXWXPayProxy.IXWXPayStatus;
import com.ixbevan.wxpay.sdk.IXWXPayProxy.OnLoginListener;

public class LoginManager {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static LoginManager instance = new LoginManager();

    /**
     * Listener from the most recent accepted call; every success, failure and cancel for the
     * current attempt is reported here.
     */
    private IXWXPayProxy.OnLoginListener loginListener;
    /**
     * Channel of the current attempt, kept so the plugin can be launched again with it after a
     * successful install.
     */
    private PayChannelDialog.PayChannel loginType;

    /**
     * Kept in fields so the dialog's own callbacks can dismiss it.
     */
    private Dialog installDialog = null;
    private Dialog pluginDialog = null;

    /**
     * Activity from the most recent accepted call; checkLoginPrerequisites and the install-success
     * path read this field, not a parameter.
     */
    private Activity activity = null;
    /**
     * Compared with the CALL_PACKAGE extra of incoming results, so results meant for other apps
     * are ignored.
     */
    private String packageName = null;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Maps install outcomes: success launches the plugin with the stored activity and channel,
     * onInvalid reports FAIL, and onFailure reports CANCEL.
     */
    private void installPlugin(Activity activity) {
        new PluginInstaller().install(activity, new PluginInstaller.InstallCallback() {

            @Override
            public void onSuccess() {
                if (LoginManager.this.activity != null) {
                    launchLoginActivity(LoginManager.this.activity, loginType);
                }
            }

            @Override
            public void onInvalid() {
                onLoginFailed();
            }

            @Override
            public void onFailure() {
                onLoginCancelled();
            }
        });
    }

    /**
     * LOGIN_TYPE is 1 for WEIXIN and 2 for any other channel; handleLoginResult reads the same
     * codes back to decide which credentials to expect.
     */
    private void launchLoginActivity(Activity activity, PayChannelDialog.PayChannel loginType) {
        Intent intent = new Intent();
        intent.setClassName("com.ixbevan.wxpay.plugin", "com.ixbevan.wxpay.plugin.LoginActivity");
        // The caller's package travels with the request so the returned intent can be matched
        // against packageName.
        intent.putExtra("LOGIN_TYPE", loginType == PayChannelDialog.PayChannel.WEIXIN ? 1 : 2);
        intent.putExtra("CALL_PACKAGE", activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Steps run in a fixed order: the channel's app, then the plugin, then launch. It relies on
     * the activity field having been set by login or loginWithType. A missing channel app reports
     * FAIL from either button and offers no install.
     */
    private void checkLoginPrerequisites(PayChannelDialog.PayChannel loginType) {
        if (loginType == PayChannelDialog.PayChannel.WEIXIN &&
                !SdkUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            installDialog = IXDialogUtil.show(activity, "安装微信", "需要安装微信后才能使用此登录方式.",
                                              new IXDialogUtil.ConfirmCallback() {
                @Override
                public void onCancel() {
                    IXDialogUtil.dismiss(installDialog);
                    onLoginFailed();
                }

                @Override
                public void onConfirm() {
                    IXDialogUtil.dismiss(installDialog);
                    onLoginFailed();
                }
            });
        } else if (loginType == PayChannelDialog.PayChannel.QQ &&
                   !SdkUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            installDialog = IXDialogUtil.show(activity, "安装QQ", "需要安装QQ后才能使用此登录方式.",
                                              new IXDialogUtil.ConfirmCallback() {
                @Override
                public void onCancel() {
                    IXDialogUtil.dismiss(installDialog);
                    onLoginFailed();
                }

                @Override
                public void onConfirm() {
                    IXDialogUtil.dismiss(installDialog);
                    onLoginFailed();
                }
            });
        } else {
            // Shared by both channels. A plugin below version code 3 is treated as missing: for
            // versionCode 2, the check 3 <= 2 is false, so the dialog is shown.
            if (!SdkUtils.isPackageInstalledWithVersion(activity, "com.ixbevan.wxpay.plugin", 3)) {
                pluginDialog = IXDialogUtil
                        .show(activity, "安装安全登录插件", "需要先安装安全登录插件，才能正常登录.",
                              new IXDialogUtil.ConfirmCallback() {
                              @Override
                              public void onCancel() {
                                  IXDialogUtil.dismiss(pluginDialog);
                                  // Declining the plugin counts as CANCEL, not FAIL.
                                  onLoginCancelled();
                              }

                              @Override
                              public void onConfirm() {
                                  IXDialogUtil.dismiss(pluginDialog);
                                  installPlugin(activity);
                              }
                          });
            } else {
                launchLoginActivity(activity, loginType);
            }
        }
    }

    /**
     * Does nothing when no listener is stored; openId and credential fields are reported as empty
     * strings.
     */
    private void onLoginFailed() {
        if (loginListener != null) {
            loginListener.onFinish(IXWXPayStatus.FAIL, 0, "", "");
        }
    }

    private void onLoginCancelled() {
        if (loginListener != null) {
            loginListener.onFinish(IXWXPayStatus.CANCEL, 0, "", "");
        }
    }

    /**
     * Time of the last accepted call, shared by login and loginWithType, so they debounce each
     * other.
     */
    private long lastClickTime = 0;

    public void login(final Activity activity, final OnLoginListener loginListener) {
        long currentTime = System.currentTimeMillis();
        // Drops calls within 1000 ms of the last accepted one, with no callback. For example,
        // after a call accepted at t=5000, a call at 5800 gives 800, which is not over 1000, so it
        // returns; a call at 6001 proceeds. The timestamp is updated before the listener is
        // checked.
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
        } else {
            return;
        }
        // Without a listener there is nowhere to report, so only a toast is shown and no state
        // changes.
        if (loginListener == null) {
            Toast.makeText(activity, "登录回调不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        this.loginListener = loginListener;
        this.activity = activity;
        packageName = activity.getPackageName();
        new PayChannelDialog(activity, new PayChannelDialog.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(PayChannelDialog.PayChannel payChannel) {
                // Stored before the checks so the install-success path can relaunch with this
                // channel.
                loginType = payChannel;
                switch (payChannel) {
                case WEIXIN:
                case QQ:
                    checkLoginPrerequisites(payChannel);
                    break;
                // NULL means the dialog ended without a choice and is reported as CANCEL; other
                // values do nothing.
                case NULL:
                    onLoginCancelled();
                    break;
                default:
                }
            }
        }).show();
    }

    /**
     * A NULL channel falls back to the selection dialog via login. Any other channel skips the
     * dialog but uses the same debounce, listener check and state setup.
     */
    public void loginWithType(Activity activity, PayChannelDialog.PayChannel payChannel, OnLoginListener loginListener) {
        if (payChannel == PayChannelDialog.PayChannel.NULL) {
            login(activity, loginListener);
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > 1000) {
                lastClickTime = currentTime;
            } else {
                return;
            }
            if (loginListener == null) {
                Toast.makeText(activity, "登录回调不能为空!", Toast.LENGTH_SHORT).show();
                return;
            }
            this.loginListener = loginListener;
            this.activity = activity;
            packageName = activity.getPackageName();
            loginType = payChannel;
            checkLoginPrerequisites(payChannel);
        }
    }


    /**
     * Acts only on intents with the plugin's result action and this app's CALL_PACKAGE. The result
     * code is read as an IXWXPayStatus ordinal. A LOGIN_TYPE of 1 carries openId and an auth code,
     * 2 carries openId, an access token and an expiry through the five-argument onFinish, and
     * anything else reports mode 0 with empty strings.
     */
    public void handleLoginResult(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.ixbevan.wxpay.plugin.action.WXPAY")) {
                    String callPackage = intent.getStringExtra("CALL_PACKAGE");
                    if (!callPackage.equals(packageName)) {
                        return;
                    }
                    if (loginListener != null) {
                        // Used as an index into IXWXPayStatus.values(), so the plugin must send a
                        // valid ordinal; when the extra is absent, 0 selects the first constant.
                        int resultCode = intent.getIntExtra("pay_result_code", 0);
                        String openId = "";
                        int loginMode = intent.getIntExtra("LOGIN_TYPE", 0);
                        Log.i("login", "loginType: " + loginMode);
                        // openId is read only for a positive mode and normalised from null to "".
                        if (loginMode >0) {
                            openId = intent.getStringExtra("login_open_id");
                            if (openId == null) {
                                openId = "";
                            }
                            Log.i("login", "openId: " + openId);
                        }
                        if (loginMode == 1) {
                            String authCode = intent.getStringExtra("login_wx_auth_code");
                            Log.i("login", "authCode received: " + !TextUtils.isEmpty(authCode));
                            // Without an auth code, the status is still reported, but openId is
                            // blanked as well, so the listener never gets an openId without its
                            // credential.
                            if (TextUtils.isEmpty(authCode)) {
                                loginListener.onFinish(IXWXPayStatus.values()[resultCode], 1, "", "");
                            } else {
                                loginListener.onFinish(IXWXPayStatus.values()[resultCode], 1, openId, authCode);
                            }
                        } else if (loginMode == 2) {
                            String accessToken = intent.getStringExtra("login_qq_access_token");
                            String expires = intent.getStringExtra("login_qq_expires_in");
                            Log.i("login", "accessToken received: " + !TextUtils.isEmpty(accessToken));
                            Log.i("login", "expires: " + expires);
                            // Both token and expiry must be present; if either is empty, all three
                            // strings are reported as empty.
                            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expires)) {
                                loginListener.onFinish(IXWXPayStatus.values()[resultCode], 2, "", "", "");
                            } else {
                                loginListener.onFinish(IXWXPayStatus.values()[resultCode], 2, openId, accessToken, expires);
                            }
                        } else {
                            loginListener.onFinish(IXWXPayStatus.values()[resultCode], 0, "", "");
                        }
                    }
                }
            }
        }
    }
}
