/*
 * Covers the activity with a snow view whose picture is chosen by a numeric snow type. The view
 * starts while createViews builds it, and removeFromWindow stops it after the base class detaches.
 * onFinished, the IXPropSnowView.SnowCallback method, also detaches the overlay.
 */
package com.ixbevan.crm.ui;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixbevan.crm.ui.component.IXPropSnowView;

public class SnowOverlay extends BaseOverlay implements IXPropSnowView.SnowCallback {
    private IXPropSnowView snowView = null;
    /**
     * Defaults to 1, which snowPicIdFor maps to its fallback id; the constructor always overwrites
     * it.
     */
    private int snowType = 1;

    public SnowOverlay(int snowType) {
        this.snowType = snowType;
    }

    @Override
    public void onFinished() {
        removeFromWindow();
    }

    @Override
    public void createViews() {
        rootView = new FrameLayout(currentActivity);

        snowView = new IXPropSnowView(currentActivity);

        FrameLayout.LayoutParams rootLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootLP);

        FrameLayout.LayoutParams snowLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        snowView.setLayoutParams(snowLP);
        snowView.setSnowPicId(snowPicIdFor(snowType));

        rootView.addView(snowView);
        // The view starts before the overlay is on screen, because the base class adds rootView to
        // the window only after createViews returns.
        snowView.start();
    }

    @Override
    public void removeFromWindow() {
        super.removeFromWindow();
        snowView.stop();
    }

    /**
     * Types 2 to 12 map to consecutive ids, each equal to 1073741854 plus the type: 2 gives
     * 1073741856, 5 gives 1073741859 and 12 gives 1073741866. Any other value, 0 and 1 included,
     * falls back to 1073741848.
     */
    private int snowPicIdFor(int snowType) {
        int id;
        switch (snowType) {
            case 2:
                id = 1073741856;
                break;
            case 3:
                id = 1073741857;
                break;
            case 4:
                id = 1073741858;
                break;
            case 5:
                id = 1073741859;
                break;
            case 6:
                id = 1073741860;
                break;
            case 7:
                id = 1073741861;
                break;
            case 8:
                id = 1073741862;
                break;
            case 9:
                id = 1073741863;
                break;
            case 10:
                id = 1073741864;
                break;
            case 11:
                id = 1073741865;
                break;
            case 12:
                id = 1073741866;
                break;
            default:
                id = 1073741848;
                break;
        }
        return id;
    }
}
