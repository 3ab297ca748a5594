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
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(-1, -2);
        layoutParams1.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams1);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        
        this.iconView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 54.0F),
                DisplayUtil.dpToPx(context, 54.0F));
        this.iconView.setLayoutParams(layoutParams2);
        this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        ShareResources.getInstance(context);
        ShareResources.applyImage(this.iconView, 67108868);
        addView(this.iconView);

        this.labelView = new TextView(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams3.topMargin = DisplayUtil.dpToPx(context, 20.0F);
        this.labelView.setLayoutParams(layoutParams3);
        this.labelView.setTextColor(-10921639);
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 12.0F));
        this.labelView.setPadding(0, 0, 0, 0);
        this.labelView.setIncludeFontPadding(false);
        addView(this.labelView);
    }
    
    @Override
    public final void hide()
    {
        setVisibility(View.GONE);
        this.iconView.clearAnimation();
    }
}
