package com.ixbevan.shareapp.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 显示工具类。
 * <p>
 * 提供 UI 中用到的屏幕尺寸缩放计算、DP/PX 转换、软键盘隐藏等工具方法。
 */
public final class DisplayUtil {
    /** 屏幕缩放系数的缓存值。 */
    private static float scale = 0.0f;

    /**
     * 计算屏幕尺寸相关的缩放系数，用于 dpToPx/scaleDp。
     * <p>
     * 计算逻辑：
     * <ol>
     *   <li>获取屏幕像素尺寸</li>
     *   <li>以密度将像素转为 dp</li>
     *   <li>若宽度大于高度（横屏），宽度按 2/3 计算</li>
     *   <li>根据 dp 宽度确定基础系数：
     *     <ul>
     *       <li>dp <= 480: 1.0</li>
     *       <li>dp < 600: 1.5</li>
     *       <li>dp < 720: 1.875（15/8）</li>
     *       <li>dp >= 720: 2.25</li>
     *     </ul>
     *   </li>
     *   <li>密度不小于 1.0 且基础系数大于密度时，结果为基础系数除以密度，否则为 1.0</li>
     * </ol>
     * <p>
     * 结果缓存到 static scale，后续调用直接返回。
     *
     * @param context 上下文对象
     * @return 屏幕缩放系数
     */
    private static float computeScale(Context context) {
        // Once computed, the result is always greater than 0, so it is cached for the life of the
        // process. Later rotations or display changes do not update it.
        if (scale <= 0.0f) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int widthPx = dm.widthPixels;
            int heightPx = dm.heightPixels;
            float density = dm.density;
            int dpWidth = (int) ((float) widthPx / density);
            // 横屏时宽度按 2/3 计算
            if (dpWidth > (int) ((float) heightPx / density)) {
                // Integer division truncates. For example, 1280 dp becomes 853.
                dpWidth = ((dpWidth * 2) / 3);
            }
            float baseScale;
            if (dpWidth <= 480) {
                baseScale = 1.0f;
            } else if (dpWidth < 600) {
                baseScale = 1.5f;
            } else if (dpWidth < 720) {
                baseScale = 15.0f / 8; // 1.875f
            } else {
                baseScale = 2.25f;
            }
            // The result is never below 1.0. For example, density 1.5 with a 640 dp width gives
            // 1.875 / 1.5 = 1.25. Density 3.0 gives 1.0, because 2.25 is not greater than 3.0.
            if (density >= 1.0f && baseScale > density) {
                baseScale = baseScale / density;
            } else {
                baseScale = 1.0f;
            }
            scale = baseScale;
        }
        return scale;
    }

    /**
     * 将 DP 值转换为像素值。
     * @param context 上下文对象
     * @param dip 以 dp 为单位的大小
     * @return 像素值
     */
    public static int dpToPx(Context context, float dip) {
        // applyDimension applies the density again. For example, 10 dp × 1.25 × 1.5 = 18.75, which
        // truncates to 18 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleDp(context, dip), context.getResources().getDisplayMetrics());
    }

    /**
     * 隐藏 Activity 中的软键盘。
     * @param activity 所属 Activity
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // With no focused view there is no window token, and nothing is hidden.
        if (currentFocus != null && imm != null) {
            IBinder windowToken = currentFocus.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 按当前屏幕缩放系数缩放 DP 值。
     * @param context 上下文对象
     * @param dip 原始 DP 值
     * @return 缩放后的 DP 值
     */
    public static float scaleDp(Context context, float dip) {
        return computeScale(context) * dip;
    }
}
