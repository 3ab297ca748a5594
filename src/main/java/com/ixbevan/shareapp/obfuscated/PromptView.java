package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PromptView extends BaseView
{
    private Button actionButton;
    public TextView subtitleView;
    public TextView titleView;
    private ActionListener listener;
    
    public PromptView(Context context, ActionListener listener)
    {
        super(context);
        this.listener = listener;
        
        setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        setOrientation(1);
        titleView = new TextView(context);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-2, -2);
        lp1.leftMargin = DisplayUtil.dpToPx(context, 15.0F);
        lp1.rightMargin = DisplayUtil.dpToPx(context, 73.0F);
        lp1.topMargin = DisplayUtil.dpToPx(context, 20.0F);
        titleView.setLayoutParams(lp1);
        titleView.setPadding(0, 0, 0, 0);
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(-3384576);
        titleView.setTextSize(1, DisplayUtil.scaleDp(context, 14.0F));
        addView(titleView);
        
        subtitleView = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2);
        lp2.leftMargin = DisplayUtil.dpToPx(context, 15.0F);
        lp2.topMargin = DisplayUtil.dpToPx(context, 10.0F);
        subtitleView.setLayoutParams(lp2);
        subtitleView.setPadding(0, 0, 0, 0);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setTextColor(-3384576);
        subtitleView.setTextSize(1, DisplayUtil.scaleDp(context, 12.0F));
        subtitleView.setVisibility(GONE);
        addView(subtitleView);
        
        ImageView imv1 = new ImageView(context);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 130.0F), DisplayUtil.dpToPx(context, 130.0F));
        lp4.gravity = 1;
        lp4.topMargin = DisplayUtil.dpToPx(context, 5.0F);
        imv1.setLayoutParams(lp4);
        imv1.setScaleType(ImageView.ScaleType.FIT_XY);
        ShareResources.getInstance(context);
        ShareResources.applyImage(imv1, 67108867);
        addView(imv1);
        
        
        actionButton = new Button(context);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 153.0F), DisplayUtil.dpToPx(context, 62.0F));
        lp5.gravity = 1;
        lp5.bottomMargin = DisplayUtil.dpToPx(context, 10.0F);
        lp5.topMargin = DisplayUtil.dpToPx(context, 15.0F);
        actionButton.setLayoutParams(lp5);
        ShareResources.getInstance(context);
        ShareResources.applyStateBackground(actionButton, 67108869, 67108870, 67108870);
        addView(actionButton);
        
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (actionButton == v && listener != null)
                {
                    listener.onActionClick();
                }
                
            }
        });
    }
    
    @Override
    public final void hide()
    {
        subtitleView.setText("");
        subtitleView.setVisibility(View.GONE);
        setVisibility(GONE);
    }
    
    public static abstract interface ActionListener
    {
        public abstract void onActionClick();
    }
}
