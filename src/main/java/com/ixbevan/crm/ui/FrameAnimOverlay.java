/*
 * Plays a frame animation in a full-screen overlay. createViews puts one IXFrameAnimView in a
 * FrameLayout, attach starts it once the base class has built and added the views, and
 * removeFromWindow stops it after detaching.
 */
package com.ixbevan.crm.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixbevan.crm.ui.component.IXFrameAnimView;

public class FrameAnimOverlay extends BaseOverlay {
    private IXFrameAnimView animView;
    private int frameInterval = 200;

    @Override
    public void attach(Activity a) {
        super.attach(a);
        // Runs whether or not super.attach did anything, so start is also called again on an
        // already attached view.
        animView.start();
    }

    @Override
    public void createViews() {
        rootView = new FrameLayout(currentActivity);
        animView = new IXFrameAnimView(currentActivity);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);

        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        animView.setLayoutParams(vlp);

        rootView.addView(animView);
    }

    @Override
    public void removeFromWindow() {
        super.removeFromWindow();
        animView.stop();
    }
}
