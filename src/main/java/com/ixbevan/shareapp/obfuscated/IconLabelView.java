/*
 * A vertical, horizontally centred panel with a 54dp square icon above a small grey label. The
 * icon starts with an image from ShareResources, and the label's text is left for holders of the
 * public fields to set. hide() collapses the panel and stops any animation running on the icon.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IconLabelView extends BaseView
{
    public ImageView iconView;
    public TextView labelView;
    
    public IconLabelView(Context context)
    {
        super(context);
        // These are FrameLayout parameters, so the panel fills its frame parent's width and is
        // centred in it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        
        this.iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 54.0F),
                DisplayUtil.dpToPx(context, 54.0F));
        this.iconView.setLayoutParams(iconParams);
        // FIT_XY stretches the image to exactly 54x54dp, ignoring its aspect ratio.
        this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        ShareResources.getInstance(context);
        ShareResources.applyImage(this.iconView, 67108868);
        addView(this.iconView);

        this.labelView = new TextView(context);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = DisplayUtil.dpToPx(context, 20.0F);
        this.labelView.setLayoutParams(labelParams);
        this.labelView.setTextColor(-10921639);
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 12.0F));
        this.labelView.setPadding(0, 0, 0, 0);
        // With font padding removed, the 20dp top margin is the true gap between the icon and the
        // label text.
        this.labelView.setIncludeFontPadding(false);
        addView(this.labelView);
    }
    
    @Override
    public final void hide()
    {
        setVisibility(View.GONE);
        // Clearing the animation stops it from running on a view that is no longer visible.
        this.iconView.clearAnimation();
    }
}
