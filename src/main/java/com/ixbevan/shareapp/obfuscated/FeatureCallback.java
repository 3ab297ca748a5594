package com.ixbevan.shareapp.obfuscated;

/**
 * 功能检查回调。
 * <p>
 * 根据 {@link ServerApi.CheckResult#valid}
 * 决定继续执行共享流程或显示"功能暂不可用"提示。
 */
public final class FeatureCallback implements ServerApi.Callback {
    /** 所属的 ShareDialog 引用，用于调用 startShare 或 dismiss。 */
    final ShareDialog dialog;

    /**
     * 构造回调，绑定到指定 ShareDialog 实例。
     * @param dialog 所属的 ShareDialog
     */
    public FeatureCallback(ShareDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 检查结果回调。
     *   - valid 为 true 时：启动共享流程
     *   - 否则：显示"功能暂不可用！"提示，并关闭对话框
     *
     * @param result 检查结果，非 null 且 valid 为 true 时继续执行共享流程
     */
    @Override
    public final void onResult(ServerApi.CheckResult result) {
        // A null result is treated the same as an invalid one.
        if (result != null && result.valid) {
            // 验证通过，启动共享流程
            dialog.startShare(dialog.getOwnerActivity());
        } else {
            // 功能不可用，提示并关闭对话框
            ToastUtil.showToast(dialog.getOwnerActivity(), "功能暂不可用！");
            // Only dismiss is called here, not finishShare. stopShare is not run and shareCallback
            // is not notified.
            dialog.dismiss();
        }
    }
}
