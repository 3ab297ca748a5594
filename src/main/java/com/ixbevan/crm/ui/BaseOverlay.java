package com.ixbevan.crm.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.ixbevan.crm.RewardReporter;

/**
 * Base for overlays added as a panel window over an activity. Subclasses build rootView in
 * createViews; attach creates the views and adds them to the window.
 */
public abstract class BaseOverlay {
    protected ViewGroup rootView;
    public WindowManager windowManager;
    private boolean attached = false;
    /**
     * This overlay's own activity: attach sets it, and this overlay's removeFromWindow clears it.
     */
    public Activity currentActivity;

    /**
     * Nothing is added unless windowManager, the params and rootView are all present.
     */
    private void addToWindow() {
        if (!attached) {
            LayoutParams lp = createLayoutParams();
            if (windowManager != null && lp != null && rootView != null) {
                windowManager.addView(rootView, lp);
                attached = true;
            }
        }
    }

    private LayoutParams createLayoutParams() {
        LayoutParams lp = new LayoutParams();

        lp.type = LayoutParams.TYPE_APPLICATION_PANEL;
        lp.format = PixelFormat.RGBA_8888;
        // not focusable, not touch modal, laid out in screen
        lp.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.alpha = 1.0F;
        lp.windowAnimations = 0;
        lp.layoutAnimationParameters = null;

        return lp;
    }

    /**
     * Does nothing when checkConfig reports an error (returns true), activity is null or the overlay
     * is already attached. The views are rebuilt on every call that passes these checks.
     */
    public void attach(Activity activity) {
        boolean configError = RewardReporter.getInstance().checkConfig(activity);
        if (!configError && activity != null && !isAttached()) {
            currentActivity = activity;
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            createViews();
            addToWindow();
        }
    }

    public abstract void createViews();

    public void removeFromWindow() {
        if (windowManager != null && rootView != null) {
            // removeViewImmediate throws if the view is not in the window; the catch lets removal
            // be called more than once.
            try {
                windowManager.removeViewImmediate(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        attached = false;
        if (currentActivity != null) {
            currentActivity = null;
        }
    }

    public boolean isAttached() {
        return attached;
    }
}
