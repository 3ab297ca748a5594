/*
 * Shows a dimmed full-screen panel with a spinner and a "sending" label over an activity, and
 * removes it again. show checks RewardReporter's config first, then stores the activity, builds
 * the view tree and adds it through the activity's WindowManager; dismiss removes it and clears
 * the state. shown stops the same panel from being added twice. buildView must run after activity
 * is set, because it creates every view from it.
 */
package com.ixbevan.crm.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevan.crm.AppUtils;
import com.ixbevan.crm.RewardReporter;

public class LoadingOverlay {

    public WindowManager windowManager;

    protected ViewGroup rootView;

    /**
     * Static, so all instances share it, and dismiss on any instance clears it.
     */
    public static Activity activity;

    private boolean shown = false;

    private ProgressBar progressBar;
    private TextView label;

    /**
     * Adds the root view only once; shown stays false if the window manager or the view is
     * missing.
     */
    private void attach() {
        if (!shown) {
            WindowManager.LayoutParams lp = createLayoutParams();
            if (windowManager != null && lp != null && rootView != null) {
                windowManager.addView(rootView, lp);
                shown = true;
            }
        }
    }

    /**
     * A screen-sized application panel; FLAG_NOT_FOCUSABLE leaves key input, including back, with
     * the activity underneath.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.alpha = 1.0f;
        lp.windowAnimations = 0;
        lp.layoutAnimationParameters = null;
        return lp;
    }

    public void show(Activity activity) {
        // When checkConfig returns true, show does nothing.
        if (RewardReporter.getInstance().checkConfig(activity)) {
            return;
        }

        if (activity != null && !isShown()) {
            this.activity = activity;
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            buildView();
            attach();
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void buildView() {
        rootView = new FrameLayout(activity);
        progressBar = new ProgressBar(activity);
        label = new TextView(activity);

        ViewGroup.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootLayoutParams);
        // 0x77 alpha over black, about 47% opaque.
        rootView.setBackgroundColor(Color.parseColor("#77000000"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(activity);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(progressParams);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margin and text size go through AppUtils.dpToPx, so both include its screen-size scale.
        // The size is passed in pixel units so it is not converted a second time.
        labelParams.setMargins(0, AppUtils.dpToPx(activity, 10), 0, 0);
        label.setLayoutParams(labelParams);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dpToPx(activity, 8));
        label.setText("发送中...");

        layout.addView(progressBar);
        layout.addView(label);
        rootView.addView(layout);
    }

    /**
     * Removal errors, such as a view that was never attached, are printed, and shown is reset
     * either way so a later show can add the panel again.
     */
    public void dismiss() {
        if (windowManager != null && rootView != null) {
            try {
                windowManager.removeViewImmediate(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        shown = false;

        if (activity != null)
            activity = null;
    }

}
