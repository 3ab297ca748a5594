package com.ixbevan.login.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixbevan.login.core.LoginBean;
import com.ixbevan.shareapp.obfuscated.DisplayUtil;

/**
 * Sizes scaled to the screen, the soft keyboard and error toasts of the login pages; the sizes and
 * hiding the keyboard are shareapp's DisplayUtil.
 */
public final class UiUtils {
    public static float scaleTextSize(Context context, float size) {
        return DisplayUtil.scaleDp(context, size);
    }

    public static int dpToPx(Context context, float dip) {
        return DisplayUtil.dpToPx(context, dip);
    }

    public static void hideSoftInput(Activity activity) {
        DisplayUtil.hideKeyboard(activity);
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /** Shows the server's message of a failed call; with none, the request failed on the way. */
    public static void showError(Context context, LoginBean bean) {
        String text = bean == null ? null : bean.text;
        ToastHelper.showToast(context, TextUtils.isEmpty(text) ? "网络错误，请稍后重试" : text);
    }
}
