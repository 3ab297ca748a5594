package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 共享 SDK 内置资源加载器。
 * <p>
 * 单例模式，负责管理 SDK 内置的二进制资源包（res_shareapp_1.3.dat）。
 * 通过资源 ID 直接定位并加载 UI 中用到的按钮背景和图片。
 * 委托 {@link DrawableLoader} 处理按分辨率自适应的 Drawable 加载。
 */
public final class ShareResources {
    /** 应用上下文。 */
    private static Context appContext = null;
    /** 单例实例，延迟初始化。 */
    private static ShareResources instance = null;

    private ShareResources() {}

    /**
     * 获取 ShareResources 单例实例。
     * @param context 上下文（非 null 时有效）
     * @return ShareResources 单例，context 为 null 时返回 null
     */
    public static ShareResources getInstance(Context context) {
        // A null context returns null without initialising anything, so callers must check the
        // result.
        if (context == null) {
            return null;
        }
        // Only the first caller's context is kept, and only its application context, so the
        // singleton does not hold on to an Activity.
        if (instance == null) {
            instance = new ShareResources();
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * 根据资源 ID 加载对应的 Drawable 对象。
     * @param resourceId 资源 ID
     * @return 加载好的 Drawable，失败返回 null
     */
    private static Drawable getDrawable(int resourceId) {
        // The static helpers read appContext, so getInstance must first have been called with a
        // non-null context.
        return resourceId == 0 ? null : DrawableLoader.loadDrawable(appContext, "ixbevan_res/res_shareapp_1.3.dat", resourceId);
    }

    /**
     * 为指定 View 应用默认背景资源。
     * @param view 要设置背景的 View
     */
    public static void applyDefaultBackground(View view) {
        // If loading throws, the view keeps its previous background. A null drawable clears it.
        try {
            Drawable drawable = getDrawable(201326592);
            view.setBackgroundDrawable(drawable);
        } catch (Exception e) {
            Logger.log("IXLoadResource", e);
        }
    }

    /**
     * 为指定 View 应用状态选择器背景。
     * <p>
     * 构建 StateListDrawable：
     * - 按下且启用状态：使用 pressedResId 背景
     * - 启用且聚焦状态：使用 pressedResId 背景
     * - 启用状态：使用 enabledResId 背景
     * - 聚焦状态：使用 pressedResId 背景
     * - 其他状态：使用 defaultResId 背景
     *
     * @param view        目标 View
     * @param enabledResId 启用时的背景资源 ID
     * @param pressedResId 按下时的背景资源 ID
     * @param defaultResId 默认背景资源 ID
     */
    public static void applyStateBackground(View view, int enabledResId, int pressedResId, int defaultResId) {
        try {
            Drawable enabledDrawable = getDrawable(enabledResId);
            Drawable pressedDrawable = getDrawable(pressedResId);
            Drawable defaultDrawable = getDrawable(defaultResId);

            // StateListDrawable uses the first state set that matches, in the order added.
            // Pressed+enabled must therefore come before enabled alone, and the empty set goes
            // last as the catch-all.
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            stateDrawable.addState(new int[]{}, defaultDrawable);

            view.setBackgroundDrawable(stateDrawable);
        } catch (Exception e) {
            Logger.log("IXLoadResource", e);
        }
    }

    /**
     * 将资源 ID 对应的 Drawable 设置为 ImageView 的内容。
     * @param imageView 目标 ImageView
     * @param resourceId 图片资源 ID
     */
    public static void applyImage(ImageView imageView, int resourceId) {
        try {
            Drawable drawable = getDrawable(resourceId);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            Logger.log("IXLoadResource", e);
        }
    }

    /**
     * 加载资源包中按当前屏幕密度选中的资源项的原始字节数据。
     *
     * @return 资源项的字节数组，加载失败返回 null
     */
    public static byte[] loadResourceBytes() {
        // This returns entry 3 or entry 0 of the resource file, depending on the density tables in
        // DrawableLoader.loadBytes.
        return DrawableLoader.loadBytes(appContext, "ixbevan_res/res_shareapp_1.3.dat");
    }
}
