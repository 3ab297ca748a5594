/*
 * Hosts a ShareContentView full screen and runs one share session. Closing requests from the back
 * key and from the content view go to onClose. It shows a toast while a share is being created,
 * and shows a confirmation popup, answered by TransferCloseListener, while transfers are active.
 * Otherwise it calls finishShare, which stops sharing, optionally clears the cache, dismisses the
 * dialog and reports "finished" to shareCallback. startShare, called at start and on retry, hands
 * ShareHelper a listener that updates contentView with progress, errors or the QR code.
 */
package com.ixbevan.shareapp.obfuscated;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixbevan.shareapp.api.IXShareCallback;
import com.ixbevan.shareapp.api.IXShareResult;

/**
 * 共享对话框。
 * <p>
 * 应用共享功能的全屏 Dialog 容器，承载共享 UI 并管理整个共享生命周期。
 */
public final class ShareDialog extends Dialog {

    /**
     * 内容视图的操作回调。
     * <p>
     * 监听内容视图中重试和关闭操作：
     * <ul>
     *   <li>{@link ShareContentView.ShareContentListener#onRetry()} — 重试启动共享流程</li>
     *   <li>{@link ShareContentView.ShareContentListener#onClose()} — 关闭对话框</li>
     * </ul>
     */
    private ShareContentView.ShareContentListener callback = new ShareContentView.ShareContentListener() {
        /** 重试启动共享流程。 */
        @Override
        public final void onRetry() {
            // A retry goes through the same startShare path as the first start, using the owner
            // Activity set in the constructor.
            startShare(getOwnerActivity());
        }

        /** 处理关闭请求。 */
        @Override
        public final void onClose() {
            // This is a qualified call to the dialog's private onClose, because this listener
            // declares its own onClose.
            ShareDialog.this.onClose();
        }
    };

    /** 共享内容视图 */
    public ShareContentView contentView;
    /** 为 true 时，结束共享时清理本地缓存 */
    public boolean localCacheEnabled = false;
    /** 共享结果回调 */
    private IXShareCallback shareCallback = null;

    /**
     * 构造共享对话框。
     * <p>
     * 设置无标题样式和全屏模式，创建 ShareContentView 作为内容，
     * 注册按键监听（按返回键时处理对话框关闭逻辑），
     * 记录回调引用以便后续关闭时通知。
     *
     * @param activity           所属 Activity
     * @param shareCallback      共享结果回调
     */
    public ShareDialog(Activity activity, IXShareCallback shareCallback) {
        super(activity, android.R.style.Theme);

        // 设置无标题样式和全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Stored so that onRetry and FeatureCallback can get the Activity back through
        // getOwnerActivity.
        setOwnerActivity(activity);
        // Field initializers run before this body, so callback is already non-null when it is
        // passed here.
        contentView = new ShareContentView(activity, callback);
        // Content is set only after requestWindowFeature, which Android requires to come before
        // any content is added.
        setContentView(contentView);
        // The window background is fully transparent, so only the content view is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 设置返回键处理：如果内容视图有弹窗则关闭弹窗，否则触发对话框关闭
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    // Acting only on ACTION_UP, or on a null event, keeps one back press from
                    // running this twice.
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        ShareContentView view = contentView;
                        boolean handled;
                        // An open popup takes the back key. Its listener's onDismiss runs and
                        // closing is skipped, even when that listener is null.
                        if (view.dialogView != null) {
                            DialogView dialogView = view.dialogView;
                            if (dialogView.listener != null) {
                                dialogView.listener.onDismiss();
                            }
                            handled = true;
                        } else {
                            handled = false;
                        }
                        if (!handled) {
                            onClose();
                        }
                    }
                }
                // Returning true for every key stops the dialog's own back-key cancel, so closing
                // only goes through onClose.
                return true;
            }
        });
        // finishShare reads this to report the result.
        this.shareCallback = shareCallback;
    }

    /**
     * 结束共享并清理资源。
     * <p>
     * 执行链路：
     *   1. 停止共享
     *   2. 若 localCacheEnabled 为 true，清理本地缓存
     *   3. {@link #dismiss()} — 关闭 Dialog
     *   4. 如果 shareCallback 已设置，通过 {@link IXShareResult} 通知上层"finished"状态
     */
    final void finishShare() {
        // 停止共享
        ShareHelper.stopShare(getContext());

        // 清理本地缓存
        if (localCacheEnabled) {
            // Runs only when a caller has set localCacheEnabled, after sharing is stopped and
            // before the dialog is dismissed.
            AppInfo.clearCache(getContext());
        }
        // 关闭对话框
        dismiss();
        // The callback hears "finished" after dismiss, whether the close came through onClose or
        // through TransferCloseListener.onCancel.
        if (shareCallback != null) {
            // 通知共享已结束
            IXShareResult result = new IXShareResult();
            result.message = "finished";
            shareCallback.onShareFinished(result);
        }
    }

    /**
     * 处理关闭请求。
     * <p>
     * 判断逻辑：
     * <ol>
     *   <li>{@link ShareContentView#isBusy()} 为 true — 正在创建共享，提示等待</li>
     *   <li>传输数大于 0 — 文件正在传输，弹窗确认中断</li>
     *   <li>其他情况 — 直接调用 {@link #finishShare()}</li>
     * </ol>
     */
    private void onClose() {
        Logger.log("IXShareDialog", "onClose called!");
        // The checks run in this order: a share still being created blocks closing, active
        // transactions ask for confirmation, and only otherwise does the share end at once.
        if (contentView.isBusy()) {
            ToastUtil.showToast(getContext(), "正在创建分享，请稍后~");
        } else if (ServerState.getInstance().getTransactionCount() > 0) {
            ShareContentView view = contentView;
            TransferCloseListener listener = new TransferCloseListener(this);
            // The cast relies on the content view having been built with an Activity, as the
            // constructor does.
            DisplayUtil.hideKeyboard((Activity) view.getContext());
            // 已有弹窗时先关闭
            if (view.dialogView != null) {
                view.dismissDialog();
            }
            view.dialogView = new DialogView(view.getContext(), "提示",
                    "文件正在传送中，关闭后会中断，确定中断吗？",
                    "中断", "继续传输", listener);
            // The popup fills the content view, and its buttons report to TransferCloseListener.
            view.addView(view.dialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        } else {
            finishShare();
        }
    }

    /**
     * 启动共享流程。
     * <p>
     * 创建 ShareHelper.ShareListener 监听共享状态、服务退出和共享结果，
     * 并据此更新内容视图，然后调用 ShareHelper.startShare 启动共享。
     *
     * @param activity          所属 Activity
     */
    public final void startShare(Activity activity) {
        Logger.log("IXShareDialog", "startShare called!");
        // A new listener is built on each call, and every one writes into the same contentView.
        ShareHelper.ShareListener shareListener = new ShareHelper.ShareListener() {
            /**
             * 共享状态变更时更新 UI 文字。
             *   1. STATUS_STARTING — "正在创建本地热点..."
             *   2. STATUS_SERVER_READY — "正在创建本地服务..."
             *   3. STATUS_QR_READY — "正在生成分享码..."
             */
            @Override
            public final void onStatusChanged(int status) {
                if (ShareStatus.STATUS_STARTING == status) {
                    contentView.showMessage("正在创建本地热点...");
                } else if (ShareStatus.STATUS_SERVER_READY == status) {
                    contentView.showMessage("正在创建本地服务...");
                } else if (ShareStatus.STATUS_QR_READY == status) {
                    contentView.showMessage("正在生成分享码...");
                }
            }

            /**
             * 服务退出时显示错误信息。
             *   - 提示"本地服务退出，点击刷新重试"
             */
            @Override
            public final void onServerExit(ShareServer.ServerExitInfo exitInfo) {
                // The server's exit message is passed along as the error detail.
                contentView.showError("本地服务退出，点击刷新重试", exitInfo.message);
            }

            /**
             * 共享结果回调。
             * 成功时展示二维码和热点名称，失败时显示错误。
             */
            @Override
            public final void onResult(ShareHelper.ShareResult shareResult) {
                if (shareResult.success) {
                    ShareContentView view = contentView;
                    Bitmap qrCode = shareResult.qrCode;
                    String ssid = shareResult.ssid;
                    // 首次展示时创建二维码视图
                    if (view.qrCodeView == null) {
                        view.qrCodeView = new QrCodeView(view.getContext());
                        view.contentLayout.addView(view.qrCodeView);
                    }
                    QrCodeView qrCodeView = view.qrCodeView;
                    qrCodeView.recycleBitmap();
                    qrCodeView.qrBitmap = qrCode;
                    qrCodeView.qrView.setImageBitmap(qrCodeView.qrBitmap);
                    qrCodeView.tipView.setText("热点名称：" + ssid);
                    qrCodeView.setVisibility(View.VISIBLE);
                    view.showView(view.qrCodeView);
                } else {
                    contentView.showError("分享创建失败，点击刷新重试", shareResult.errorMessage);
                }
            }
        };
        // ShareHelper gets the application context rather than the Activity.
        ShareHelper.startShare(activity.getApplicationContext(), shareListener);
    }
}
