/*
 * Runs app sharing from a target-selection dialog. FRIEND and MOMENTS go through
 * checkShareEnvironment, which requires an app package and the plugin at version code 2 or higher,
 * then starts the plugin's ShareActivity. FTF is handed straight to IXShareApi.shareApp. Nothing
 * is reported back to the caller: the dialogs only dismiss, and install outcomes other than
 * success are ignored.
 */
package com.ixbevan.wxpay.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.ixbevan.shareapp.api.IXShareApi;
import com.ixbevan.shareapp.api.IXShareCallback;
import com.ixbevan.shareapp.api.IXShareResult;

public class ShareManager {

    /**
     * Created eagerly; getInstance always returns this object.
     */
    private static ShareManager instance = new ShareManager();

    /**
     * Target of the current share, kept so a successful plugin install can start it.
     */
    private ShareDialog.ShareTarget shareType;

    private Activity activity = null;
    private Dialog installDialog = null;
    private Dialog pluginDialog = null;

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * Stores the activity before showing the dialog because the environment checks read the field.
     * Unlike pay and login, there is no debounce.
     */
    public void share(Activity activity){
        this.activity = activity;
        new ShareDialog(activity, new ShareDialog.OnShareSelectedListener() {
            @Override
            public void onShareSelected(ShareDialog.ShareTarget shareTarget) {
                switch (shareTarget) {
                case FRIEND:
                case MOMENTS:
                    shareType = shareTarget;
                    checkShareEnvironment();
                    break;
                case FTF:
                    shareType = shareTarget;
                    // The share result is received but not passed on.
                    IXShareApi.shareApp(activity, new IXShareCallback() {
                        @Override
                        public void onShareFinished(IXShareResult ixShareResult) {
                        }
                    });
                    break;
                default:
                    break;
                }
            }
        }).show();
    }

    
    private void launchShareActivity(Activity activity, ShareDialog.ShareTarget shareType) {
        Log.e("xxx", "startShare");
        Intent intent = new Intent();
        intent.setClassName("com.ixbevan.wxpay.plugin", "com.ixbevan.wxpay.plugin.ShareActivity");
        // SHARE_TYPE is 1 for FRIEND and 2 otherwise, which for the targets routed here means
        // MOMENTS.
        intent.putExtra("SHARE_TYPE", shareType == ShareDialog.ShareTarget.FRIEND ? 1 : 2);
        // Taken from the calling app's manifest metadata; "" if the key is not declared.
        intent.putExtra("IXBEVAN_APPID", SdkUtils.getMetaData(activity, "IXBEVAN_APPID"));
        intent.putExtra("CALL_PACKAGE", activity.getPackageName());
        activity.startActivity(intent);
    }
    
    private void checkShareEnvironment(){
        if (!SdkUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            installDialog = IXDialogUtil.show(activity, "安装微信", "需要安装微信后才能使用此支付方式.",
                                              new IXDialogUtil.ConfirmCallback() {
                @Override
                public void onCancel() {
                    IXDialogUtil.dismiss(installDialog);
                }

                @Override
                public void onConfirm() {
                    IXDialogUtil.dismiss(installDialog);
                }
            });
        } else if (!SdkUtils.isPackageInstalledWithVersion(activity, "com.ixbevan.wxpay.plugin", 2)) {
            pluginDialog = IXDialogUtil
                    .show(activity, "安装微信支付插件", "需要先安装微信安全支付插件，才能使用微信支付.",
                          new IXDialogUtil.ConfirmCallback() {
                          @Override
                          public void onCancel() {
                              IXDialogUtil.dismiss(pluginDialog);
                          }

                          @Override
                          public void onConfirm() {
                              IXDialogUtil.dismiss(pluginDialog);
                              installPlugin(activity);
                          }
                      });
        } else {
            launchShareActivity(activity, shareType);
        }
    }

    /**
     * On success, the share restarts with the stored activity and target; onInvalid and onFailure
     * do nothing.
     */
    private void installPlugin(Activity activity) {
        new PluginInstaller().install(activity, new PluginInstaller.InstallCallback() {

            @Override
            public void onSuccess() {
                if (ShareManager.this.activity != null) {
                    launchShareActivity(ShareManager.this.activity, shareType);
                }
            }

            @Override
            public void onInvalid() {

            }

            @Override
            public void onFailure() {

            }
        });
    }
}
