/*
 * Places a 150dp-wide text label, with a background from the resource file, at a position given as
 * fractions of the screen size.
 */
package com.ixbevan.crm.ui;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.crm.AppUtils;
import com.ixbevan.crm.DrawableLoader;

public class TextOverlay extends BaseOverlay {
    private static TextOverlay instance = null;

    /**
     * These fields are static, so each new instance replaces the text and ratios for all
     * instances. createViews reads them when attach runs.
     */
    private static String text;
    private static double xRatio;
    private static double yRatio;

    public TextOverlay(String text, double xRatio, double yRatio) {
        TextOverlay.text = text;
        TextOverlay.xRatio = xRatio;
        TextOverlay.yRatio = yRatio;
    }

    @Override
    public void createViews() {
        RelativeLayout.LayoutParams rpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootView = new RelativeLayout(currentActivity);
        rootView.setLayoutParams(rpl);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(currentActivity, 150.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = currentActivity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Each margin is a ratio times a screen size, cut toward zero by the cast, with 60 px
        // taken off the height first. Example: on a 1080x1920 screen with both ratios at 0.5, left
        // is 540 and top is (1920 - 60) * 0.5 = 930.
        int marginLeft = (int) (screenWidth * xRatio);
        int marginTop = (int) (yRatio * (screenHeight - 60));
        params.setMargins(marginLeft, marginTop, 0, 0);

        TextView textView = new TextView(currentActivity);
        textView.setText(text);
        textView.setLayoutParams(params);
        textView.setBackground(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", -1073741777));

        rootView.addView(textView);
    }
}
