package com.ixbevan.login.ui;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixbevan.login.core.LoginBean;

/**
 * Sizes scaled to the screen, the soft keyboard and error toasts of the login pages; the sizes
 * follow shareapp's DisplayUtil.
 */
public final class UiUtils {
    /** Cached screen scale, computed once per process. */
    private static float scale = 0.0f;

    private static float computeScale(Context context) {
        if (scale <= 0.0f) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density;
            int dpWidth = (int) ((float) dm.widthPixels / density);
            // In landscape two thirds of the width count.
            if (dpWidth > (int) ((float) dm.heightPixels / density)) {
                dpWidth = ((dpWidth * 2) / 3);
            }
            float baseScale;
            if (dpWidth <= 480) {
                baseScale = 1.0f;
            } else if (dpWidth < 600) {
                baseScale = 1.5f;
            } else if (dpWidth < 720) {
                baseScale = 15.0f / 8;
            } else {
                baseScale = 2.25f;
            }
            scale = (density >= 1.0f && baseScale > density) ? baseScale / density : 1.0f;
        }
        return scale;
    }

    public static float scaleTextSize(Context context, float size) {
        return computeScale(context) * size;
    }

    public static int dpToPx(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                scaleTextSize(context, dip), context.getResources().getDisplayMetrics());
    }

    public static int dip2px(Context context, float dip) {
        return dpToPx(context, dip);
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null && imm != null) {
            IBinder windowToken = currentFocus.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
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
