/*
 * Builds an alert entirely in code: a FrameLayout that centres a white, rounded, 320dp-wide card
 * holding a title, a message, a divider and a row of one or two buttons. One shared click listener
 * routes presses to the DialogListener: the first button reports onCancel and the second reports
 * onConfirm. With one button, that button therefore reports onCancel. The corner radius is
 * computed once and reused so the bottom corners of the buttons follow the card's rounded edge.
 * The outer frame consumes its own clicks so they do not fall through to views beneath it.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DialogView extends FrameLayout
{
    private Button firstButton;
    private Button secondButton;
    /**
     * Corner radius in pixels, shared by the card background and the rounded bottom corners of the
     * buttons.
     */
    private int cornerRadius;
    /**
     * May be null; button clicks are then ignored.
     */
    public DialogListener listener;
    
    public DialogView(Context context, String title, String message, String btnTxt1, String btnTxt2, DialogListener listener)
    {
        super(context);
        this.listener = listener;
        // Converts 7.5dp to pixels once so that every rounded shape in the dialog uses the same
        // radius.
        this.cornerRadius = DisplayUtil.dpToPx(context, 7.5F);
        
        LinearLayout card = new LinearLayout(context);
        // The card has a fixed width of 320dp, wraps its content in height and is centred inside
        // the frame.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 320.0F), LayoutParams.WRAP_CONTENT);
        cardParams.gravity = Gravity.CENTER;
        card.setLayoutParams(cardParams);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setShape(GradientDrawable.RECTANGLE);
        cardBackground.setCornerRadius(this.cornerRadius);
        cardBackground.setColor(Color.WHITE);
        card.setBackgroundDrawable(cardBackground);
        addView(card);
        
        TextView titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = DisplayUtil.dpToPx(context, 16.0F);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(titleParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 20.0F));
        titleView.setTextColor(-13421773);
        titleView.setText(title);
        card.addView(titleView);
        
        TextView messageView = new TextView(context);
        // At 290dp, the message is 30dp narrower than the 320dp card, so centring it leaves a 15dp
        // gap on each side.
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 290.0F), LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = DisplayUtil.dpToPx(context, 15.0F);
        messageParams.gravity = Gravity.CENTER_HORIZONTAL;
        messageView.setLayoutParams(messageParams);
        messageView.setPadding(0, 0, 0, 0);
        messageView.setTextColor(-13421773);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 15.0F));
        messageView.setText(message);
        card.addView(messageView);
        
        View divider = new View(context);
        // The divider is one raw pixel tall, not 1dp, so it stays a hairline on every screen
        // density.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.topMargin = DisplayUtil.dpToPx(context, 16.0F);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(-3355444);
        card.addView(divider);
        
        LinearLayout llBtn = new LinearLayout(context);
        llBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        llBtn.setOrientation(LinearLayout.HORIZONTAL);
        llBtn.setBackgroundColor(Color.TRANSPARENT);
        
        // TextUtils.isEmpty is true for both null and "", so either value gives a single
        // full-width button.
        if (TextUtils.isEmpty(btnTxt2))
        {
            firstButton = new Button(context);
            firstButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 40.0F)));
            firstButton.setTextColor(-16149545);
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 16.0F));
            firstButton.getPaint().setFakeBoldText(true);
            // GradientDrawable reads eight values as (x, y) radius pairs for the top-left,
            // top-right, bottom-right and bottom-left corners. Only the last two pairs are rounded
            // here, matching the card's bottom corners.
            float[] singleRadii = new float[8];
            singleRadii[0] = 0.0F;
            singleRadii[1] = 0.0F;
            singleRadii[2] = 0.0F;
            singleRadii[3] = 0.0F;
            singleRadii[4] = cornerRadius;
            singleRadii[5] = cornerRadius;
            singleRadii[6] = cornerRadius;
            singleRadii[7] = cornerRadius;
            firstButton.setBackgroundDrawable(DialogView.createButtonBackground(singleRadii));
            firstButton.setText(btnTxt1);
            firstButton.setGravity(Gravity.CENTER);
            // Instance field initialisers run before the rest of the constructor body, so
            // buttonClickListener is already non-null at this point.
            firstButton.setOnClickListener(this.buttonClickListener);
            llBtn.addView(firstButton);
        }
        else
        {
            firstButton = new Button(context);
            // A width of 0 with weight 0.5 on each button splits the space left after the 1px
            // divider evenly between them.
            LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(context, 40.0F));
            firstParams.weight = 0.5F;
            firstButton.setLayoutParams(firstParams);
            firstButton.setTextColor(-16149545);
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 16.0F));
            float[] firstRadii = new float[8];
            firstRadii[0] = 0.0F;
            firstRadii[1] = 0.0F;
            firstRadii[2] = 0.0F;
            firstRadii[3] = 0.0F;
            firstRadii[4] = 0.0F;
            firstRadii[5] = 0.0F;
            // Only indices 6 and 7, the bottom-left corner, are rounded, because this button sits
            // at the card's left edge.
            firstRadii[6] = cornerRadius;
            firstRadii[7] = cornerRadius;
            firstButton.setBackgroundDrawable(createButtonBackground(firstRadii));
            firstButton.setText(btnTxt1);
            firstButton.setGravity(Gravity.CENTER);
            firstButton.setPadding(0, 0, 0, 0);
            llBtn.addView(firstButton);
            
            View buttonDivider = new View(context);
            buttonDivider.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
            buttonDivider.setBackgroundColor(-3355444);
            llBtn.addView(buttonDivider);
            
            secondButton = new Button(context);
            LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(context, 40.0F));
            secondParams.weight = 0.5F;
            secondButton.setLayoutParams(secondParams);
            secondButton.setTextColor(-16149545);
            secondButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 16.0F));
            float[] secondRadii = new float[8];
            secondRadii[0] = 0.0F;
            secondRadii[1] = 0.0F;
            secondRadii[2] = 0.0F;
            secondRadii[3] = 0.0F;
            // Only indices 4 and 5, the bottom-right corner, are rounded, which mirrors the first
            // button.
            secondRadii[4] = cornerRadius;
            secondRadii[5] = cornerRadius;
            secondRadii[6] = 0.0F;
            secondRadii[7] = 0.0F;
            secondButton.setBackgroundDrawable(createButtonBackground(secondRadii));
            secondButton.setText(btnTxt2);
            secondButton.setGravity(Gravity.CENTER);
            // In the two-button layout only the second button is bold, which marks it as the
            // confirm action.
            secondButton.getPaint().setFakeBoldText(true);
            secondButton.setPadding(0, 0, 0, 0);
            llBtn.addView(secondButton);
            
            // The listeners are attached only after both buttons exist, because the shared
            // listener compares the clicked view against both fields.
            firstButton.setOnClickListener(buttonClickListener);
            secondButton.setOnClickListener(buttonClickListener);
        }
        
        card.addView(llBtn);
        // Swallow clicks on the dialog area
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v) {}
        });
    }
    
    /**
     * Chooses the callback by the identity of the clicked view. In the single-button layout
     * secondButton stays null and the clicked view is never null, so only the onCancel branch can
     * fire.
     */
    private OnClickListener buttonClickListener = new OnClickListener()
    {
        @Override
        public final void onClick(View target)
        {
            if (target == firstButton)
            {
                if (listener != null)
                {
                    listener.onCancel();
                }
                
            }
            else if ((target == secondButton) && (listener != null))
            {
                listener.onConfirm();
            }
        }
    };
    
    /**
     * StateListDrawable uses the first entry whose states all match. Pressed or focused enabled
     * buttons get the grey rounded shape. Other enabled buttons are transparent. A disabled but
     * focused button is grey. The plain "enabled" entry must stay after the pressed and focused
     * entries, or it would match first and the grey would never show.
     */
    private static Drawable createButtonBackground(float[] cornerRadii)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(cornerRadii);
        gd.setColor(-3355444);
        
        StateListDrawable btnDrawable = new StateListDrawable();
        btnDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, gd);
        btnDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, gd);
        btnDrawable.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(Color.TRANSPARENT));
        btnDrawable.addState(new int[] { android.R.attr.state_focused }, gd);
        return btnDrawable;
    }
    
    /**
     * onDismiss is part of the contract but is never called from this view.
     */
    public static abstract interface DialogListener
    {
        public abstract void onConfirm();
        public abstract void onCancel();
        public abstract void onDismiss();
    }
}
