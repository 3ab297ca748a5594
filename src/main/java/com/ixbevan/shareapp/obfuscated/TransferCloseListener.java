/*
 * Handles the three actions of the confirmation popup that onClose shows during a transfer.
 * onConfirm and onDismiss only remove the popup so the transfer goes on, while onCancel removes it
 * and then ends the share through finishShare.
 */
package com.ixbevan.shareapp.obfuscated;

/**
 * 传输期间关闭分享对话框时确认弹窗的回调。
 * <p>
 * 当分享对话框在文件正在传输时触发关闭，会弹出确认框，
 * 本监听器处理该确认框的各项操作。
 */
final class TransferCloseListener implements DialogView.DialogListener {
    /** 所属的 ShareDialog 引用。 */
    final ShareDialog dialog;

    TransferCloseListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 关闭确认弹窗，继续等待传输。
     */
    @Override
    public final void onConfirm() {
        // 关闭确认弹窗，继续等待传输完成
        dialog.contentView.dismissDialog();
    }

    /**
     * 关闭确认弹窗并强制结束分享。
     */
    @Override
    public final void onCancel() {
        // 先关闭确认弹窗，然后强制结束分享
        dialog.contentView.dismissDialog();
        dialog.finishShare();
    }

    /**
     * 弹窗被取消（如按返回键），关闭弹窗。
     */
    @Override
    public final void onDismiss() {
        dialog.contentView.dismissDialog();
    }
}
