/*
 * An ImageView showing a fixed drawable that spins around its center once per second at constant
 * speed, repeating until the animation is cleared.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.ixbevan.crm.CrmDrawableProvider;

public class IXLoadingProgressView extends ImageView {

    private RotateAnimation spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

    public IXLoadingProgressView(Context context) {
        super(context);
        spinAnimation.setRepeatCount(Animation.INFINITE);//执行次数，无限次
        spinAnimation.setDuration(1000);//一秒一圈
        LinearInterpolator lir = new LinearInterpolator();
        spinAnimation.setInterpolator(lir);//当执行多次时，匀速运转
        setImageDrawable(CrmDrawableProvider.getInstance(context).getDrawable(1073741828));
        setScaleType(ImageView.ScaleType.FIT_XY);
        startAnimation(spinAnimation);
    }

    /**
     * Ties the spin to visibility: becoming visible restarts the animation, while invisible or
     * gone clears it so a hidden view does not keep animating.
     */
    @Override
    public void setVisibility(int visibility) {

        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startAnimation(spinAnimation);
        } else {
            clearAnimation();
        }
    }
}
