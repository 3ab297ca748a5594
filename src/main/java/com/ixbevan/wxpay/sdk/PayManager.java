/*
 * Runs a payment through the same plugin app. pay debounces, checks the listener and order string,
 * stores the activity and order, then checks for the required app and the plugin before starting
 * the plugin's PayActivity with ORDER_INFO and the caller's package. The result intent goes to
 * handlePayResult, which filters it by package and maps its code to an IXWXPayStatus for the
 * stored listener. A single instance holds the state, created on the first getInstance call.
 */
package com.ixbevan.wxpay.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixbevan.wxpay.sdk.IXWXPayProxy.IXWXPayStatus;

public class PayManager {

    /**
     * Created on the first getInstance call; the private constructor means getInstance is the only
     * way to get one.
     */
    private static PayManager instance = null;

    private IXWXPayProxy.OnWXPayListener payListener = null;

    private Dialog installDialog = null;
    private Dialog pluginDialog = null;

    /**
     * Kept so a successful plugin install can start payment without the caller calling pay again.
     */
    private String orderInfo = null;
    private Activity activity = null;
    /**
     * Matched against the CALL_PACKAGE extra in handlePayResult.
     */
    private String callPackage = null;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                instance = new PayManager();
            }
        }
        return instance;
    }

    private PayManager() {
    }

    /**
     * Success launches payment only if an activity and a non-empty order are stored; onInvalid
     * reports FAIL and onFailure reports CANCEL.
     */
    private void installPlugin(Activity activity) {
        new PluginInstaller().install(activity, new PluginInstaller.InstallCallback() {
            @Override
            public void onSuccess() {
                if (PayManager.this.activity != null) {
                    if (!TextUtils.isEmpty(orderInfo)) {
                        launchPayActivity(PayManager.this.activity, orderInfo);
                    }
                }
            }

            @Override
            public void onInvalid() {
                if (payListener != null) {
                    payListener.onFinish(IXWXPayStatus.FAIL);
                }
            }

            @Override
            public void onFailure() {
                if (payListener != null) {
                    payListener.onFinish(IXWXPayStatus.CANCEL);
                }
            }
        });
    }

    private void launchPayActivity(Activity activity, String orderInfo) {
        Intent intent = new Intent();
        intent.setClassName("com.ixbevan.wxpay.plugin", "com.ixbevan.wxpay.plugin.PayActivity");
        intent.putExtra("ORDER_INFO", orderInfo);
        intent.putExtra("CALL_PACKAGE", activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Shared 1000 ms debounce: calls closer than that to the last accepted one return with no
     * callback.
     */
    private long lastClickTime = 0;

    public void pay(final Activity activity, final String orderInfo,
                    final IXWXPayProxy.OnWXPayListener payListener) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
        } else {
            return;
        }
        if (payListener == null) {
            Toast.makeText(activity, "支付回调不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the order check so the FAIL for an empty order reaches this call's listener.
        this.payListener = payListener;
        if (TextUtils.isEmpty(orderInfo)) {
            Toast.makeText(activity, "支付订单不能为空!", Toast.LENGTH_SHORT).show();
            payListener.onFinish(IXWXPayProxy.IXWXPayStatus.FAIL);
            return;
        }
        this.orderInfo = orderInfo;
        this.activity = activity;
        callPackage = activity.getPackageName();
        // Without the required app, both dialog buttons report FAIL; no install is offered.
        if (!SdkUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            installDialog = IXDialogUtil
                    .show(activity, "安装微信", "需要安装微信后才能使用此支付方式.", new IXDialogUtil.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                        IXDialogUtil.dismiss(installDialog);
                        if (PayManager.this.payListener != null) {
                            PayManager.this.payListener.onFinish(IXWXPayStatus.FAIL);
                        }
                    }

                    @Override
                    public void onConfirm() {
                        IXDialogUtil.dismiss(installDialog);
                        if (PayManager.this.payListener != null) {
                            PayManager.this.payListener.onFinish(IXWXPayStatus.FAIL);
                        }
                    }
                });

        } else {
            // Unlike the login and share flows, any installed plugin version is accepted here, and
            // declining the plugin reports FAIL rather than CANCEL.
            if (!SdkUtils.isPackageInstalled(activity, "com.ixbevan.wxpay.plugin")) {
                pluginDialog = IXDialogUtil
                        .show(activity, "安装微信支付插件", "需要先安装微信安全支付插件，才能使用微信支付.",
                              new IXDialogUtil.ConfirmCallback() {
                              @Override
                              public void onCancel() {
                                  IXDialogUtil.dismiss(pluginDialog);
                                  if (PayManager.this.payListener != null) {
                                      PayManager.this.payListener.onFinish(IXWXPayStatus.FAIL);
                                  }
                              }

                              @Override
                              public void onConfirm() {
                                  IXDialogUtil.dismiss(pluginDialog);
                                  installPlugin(activity);
                              }
                          });
            } else {
                launchPayActivity(activity, orderInfo);
            }
        }

    }


    /**
     * Login results use the same action, so the package filter and listener are what separate
     * payment results. The result code is used as an index into IXWXPayStatus.values() and must be
     * a valid ordinal; an absent code selects the first constant.
     */
    public void handlePayResult(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.ixbevan.wxpay.plugin.action.WXPAY")) {
                    String callPackage = intent.getStringExtra("CALL_PACKAGE");
                    if (!callPackage.equals(this.callPackage)) {
                        return;
                    }
                    if (payListener != null) {
                        int resultCode = intent.getIntExtra("pay_result_code", 0);
                        payListener.onFinish(IXWXPayStatus.values()[resultCode]);
                    }
                }
            }
        }
    }
}
