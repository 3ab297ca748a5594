/*
 * A vertical prompt panel with a title, a subtitle that starts hidden, a fixed 130dp image from
 * ShareResources and a 153x62dp button with state-dependent backgrounds. A click on the button is
 * forwarded to the ActionListener given at construction, if there is one. hide() clears and
 * collapses the subtitle as well as the panel, so a panel shown again does not carry a stale
 * subtitle.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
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
    /**
     * May be null; button clicks then do nothing.
     */
    private ActionListener listener;
    
    public PromptView(Context context, ActionListener listener)
    {
        super(context);
        this.listener = listener;
        
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = DisplayUtil.dpToPx(context, 15.0F);
        // The 73dp right margin stops a long title from running to the panel's right edge.
        titleParams.rightMargin = DisplayUtil.dpToPx(context, 73.0F);
        titleParams.topMargin = DisplayUtil.dpToPx(context, 20.0F);
        titleView.setLayoutParams(titleParams);
        titleView.setPadding(0, 0, 0, 0);
        // Without font padding, the top margins give the actual spacing above the text.
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(-3384576);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 14.0F));
        addView(titleView);
        
        subtitleView = new TextView(context);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.leftMargin = DisplayUtil.dpToPx(context, 15.0F);
        subtitleParams.topMargin = DisplayUtil.dpToPx(context, 10.0F);
        subtitleView.setLayoutParams(subtitleParams);
        subtitleView.setPadding(0, 0, 0, 0);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setTextColor(-3384576);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 12.0F));
        // Starts as GONE, so a caller must set the text and make it visible for it to appear.
        subtitleView.setVisibility(GONE);
        addView(subtitleView);
        
        ImageView errorImageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 130.0F), DisplayUtil.dpToPx(context, 130.0F));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageParams.topMargin = DisplayUtil.dpToPx(context, 5.0F);
        errorImageView.setLayoutParams(imageParams);
        errorImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ShareResources.getInstance(context);
        ShareResources.applyImage(errorImageView, 67108867);
        addView(errorImageView);
        
        
        actionButton = new Button(context);
        // The button size is fixed at 153x62dp, so its backgrounds are scaled to that box.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 153.0F), DisplayUtil.dpToPx(context, 62.0F));
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.bottomMargin = DisplayUtil.dpToPx(context, 10.0F);
        buttonParams.topMargin = DisplayUtil.dpToPx(context, 15.0F);
        actionButton.setLayoutParams(buttonParams);
        ShareResources.getInstance(context);
        ShareResources.applyStateBackground(actionButton, 67108869, 67108870, 67108870);
        addView(actionButton);
        
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The identity check ties the callback to this button only, and a null listener
                // makes the click a no-op.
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
        // The text is cleared, not just hidden, so a later setVisibility(VISIBLE) cannot reveal an
        // old message.
        subtitleView.setText("");
        subtitleView.setVisibility(View.GONE);
        setVisibility(GONE);
    }
    
    /**
     * Receives clicks on the panel's only button.
     */
    public static abstract interface ActionListener
    {
        public abstract void onActionClick();
    }
}
