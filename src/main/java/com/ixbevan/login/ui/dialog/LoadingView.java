/*
 * Covers its parent with a tinted, clickable layer that holds a 40dp spinner image in the centre;
 * show starts an endless rotation of the spinner and hide stops it.
 */
package com.ixbevan.login.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixbevan.login.ui.UiUtils;
import com.ixbevan.login.ui.style.ViewStyler;

/**
 * The busy overlay a page shows while a request runs: a dimmed cover that takes the taps, with the
 * spinner turning in the middle.
 */
public class LoadingView extends FrameLayout {
    private final ImageView spinner;

    public LoadingView(Context context) {
        super(context);
        setBackgroundColor(0x50282828);
        // Being clickable, the cover takes the taps itself, so the page underneath cannot be
        // pressed while the cover is up.
        setClickable(true);
        spinner = new ImageView(context);
        spinner.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewStyler.getInstance(context).setImage(spinner, 67108876);
        int size = UiUtils.dpToPx(context, 40);
        addView(spinner, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    public void show() {
        // The pivot is at half the spinner's width and height, so it turns about its own centre:
        // one full turn per 1000 ms, repeated without end, at a steady speed because of the linear
        // interpolator.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(rotate);
    }

    public void hide() {
        // Only the animation stops; the cover stays in place, so removing or hiding it is left to
        // the caller.
        spinner.clearAnimation();
    }
}
