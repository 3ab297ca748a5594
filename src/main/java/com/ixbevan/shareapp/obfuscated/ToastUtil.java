package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示工具类。
 * 提供简洁的 Toast 消息显示接口。
 */
public final class ToastUtil {
    /**
     * 显示短 Toast 提示信息。
     * @param context 上下文对象
     * @param message 提示文本
     */
    public static void showToast(Context context, String message) {
        // Every message uses LENGTH_SHORT; there is no long-duration variant.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
