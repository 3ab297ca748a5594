package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DialogView extends FrameLayout
{
    private Button firstButton;
    private Button secondButton;
    private int cornerRadius;
    public DialogListener listener;
    
    public DialogView(Context context, String title, String message, String btnTxt1, String btnTxt2, DialogListener listener)
    {
        super(context);
        this.listener = listener;
        this.cornerRadius = DisplayUtil.dpToPx(context, 7.5F);
        
        LinearLayout v1 = new LinearLayout(context);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 320.0F), -2);
        lp1.gravity = 17;
        v1.setLayoutParams(lp1);
        v1.setOrientation(1);
        GradientDrawable d1 = new GradientDrawable();
        d1.setShape(0);
        d1.setCornerRadius(this.cornerRadius);
        d1.setColor(-1);
        v1.setBackgroundDrawable(d1);
        addView(v1);
        
        TextView tv1 = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2);
        lp2.topMargin = DisplayUtil.dpToPx(context, 16.0F);
        lp2.gravity = 1;
        tv1.setLayoutParams(lp2);
        tv1.setTextSize(1, DisplayUtil.scaleDp(context, 20.0F));
        tv1.setTextColor(-13421773);
        tv1.setText(title);
        v1.addView(tv1);
        
        TextView tv2 = new TextView(context);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 290.0F), -2);
        lp3.topMargin = DisplayUtil.dpToPx(context, 15.0F);
        lp3.gravity = 1;
        tv2.setLayoutParams(lp3);
        tv2.setPadding(0, 0, 0, 0);
        tv2.setTextColor(-13421773);
        tv2.setTextSize(1, DisplayUtil.scaleDp(context, 15.0F));
        tv2.setText(message);
        v1.addView(tv2);
        
        View v2 = new View(context);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(-1, 1);
        lp4.topMargin = DisplayUtil.dpToPx(context, 16.0F);
        v2.setLayoutParams(lp4);
        v2.setBackgroundColor(-3355444);
        v1.addView(v2);
        
        LinearLayout llBtn = new LinearLayout(context);
        llBtn.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        llBtn.setOrientation(LinearLayout.HORIZONTAL);
        llBtn.setBackgroundColor(Color.TRANSPARENT);
        
        if (TextUtils.isEmpty(btnTxt2))
        {
            firstButton = new Button(context);
            firstButton.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 40.0F)));
            firstButton.setTextColor(-16149545);
            firstButton.setTextSize(1, DisplayUtil.scaleDp(context, 16.0F));
            firstButton.getPaint().setFakeBoldText(true);
            float[] arrayOfFloat1 = new float[8];
            arrayOfFloat1[0] = 0.0F;
            arrayOfFloat1[1] = 0.0F;
            arrayOfFloat1[2] = 0.0F;
            arrayOfFloat1[3] = 0.0F;
            arrayOfFloat1[4] = cornerRadius;
            arrayOfFloat1[5] = cornerRadius;
            arrayOfFloat1[6] = cornerRadius;
            arrayOfFloat1[7] = cornerRadius;
            firstButton.setBackgroundDrawable(DialogView.createButtonBackground(arrayOfFloat1));
            firstButton.setText(btnTxt1);
            firstButton.setGravity(17);
            firstButton.setOnClickListener(this.buttonClickListener);
            llBtn.addView(firstButton);
        }
        else
        {
            firstButton = new Button(context);
            LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(context, 40.0F));
            lp6.weight = 0.5F;
            firstButton.setLayoutParams(lp6);
            firstButton.setTextColor(-16149545);
            firstButton.setTextSize(1, DisplayUtil.scaleDp(context, 16.0F));
            float[] arrayOfFloat2 = new float[8];
            arrayOfFloat2[0] = 0.0F;
            arrayOfFloat2[1] = 0.0F;
            arrayOfFloat2[2] = 0.0F;
            arrayOfFloat2[3] = 0.0F;
            arrayOfFloat2[4] = 0.0F;
            arrayOfFloat2[5] = 0.0F;
            arrayOfFloat2[6] = cornerRadius;
            arrayOfFloat2[7] = cornerRadius;
            firstButton.setBackgroundDrawable(createButtonBackground(arrayOfFloat2));
            firstButton.setText(btnTxt1);
            firstButton.setGravity(17);
            firstButton.setPadding(0, 0, 0, 0);
            llBtn.addView(firstButton);
            
            View v4 = new View(context);
            v4.setLayoutParams(new LinearLayout.LayoutParams(1, -1));
            v4.setBackgroundColor(-3355444);
            llBtn.addView(v4);
            
            secondButton = new Button(context);
            LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(context, 40.0F));
            lp9.weight = 0.5F;
            secondButton.setLayoutParams(lp9);
            secondButton.setTextColor(-16149545);
            secondButton.setTextSize(1, DisplayUtil.scaleDp(context, 16.0F));
            float[] arrayOfFloat3 = new float[8];
            arrayOfFloat3[0] = 0.0F;
            arrayOfFloat3[1] = 0.0F;
            arrayOfFloat3[2] = 0.0F;
            arrayOfFloat3[3] = 0.0F;
            arrayOfFloat3[4] = cornerRadius;
            arrayOfFloat3[5] = cornerRadius;
            arrayOfFloat3[6] = 0.0F;
            arrayOfFloat3[7] = 0.0F;
            secondButton.setBackgroundDrawable(createButtonBackground(arrayOfFloat3));
            secondButton.setText(btnTxt2);
            secondButton.setGravity(17);
            secondButton.getPaint().setFakeBoldText(true);
            secondButton.setPadding(0, 0, 0, 0);
            llBtn.addView(secondButton);
            
            firstButton.setOnClickListener(buttonClickListener);
            secondButton.setOnClickListener(buttonClickListener);
        }
        
        v1.addView(llBtn);
        // Swallow clicks on the dialog area
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View paramView) {}
        });
    }
    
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
    
    private static Drawable createButtonBackground(float[] cornerRadii)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(0);
        gd.setCornerRadii(cornerRadii);
        gd.setColor(-3355444);
        
        StateListDrawable btnDrawable = new StateListDrawable();
        btnDrawable.addState(new int[] { 16842919, 16842910 }, gd);
        btnDrawable.addState(new int[] { 16842910, 16842908 }, gd);
        btnDrawable.addState(new int[] { 16842910 }, new ColorDrawable(0));
        btnDrawable.addState(new int[] { 16842908 }, gd);
        return btnDrawable;
    }
    
    public static abstract interface DialogListener
    {
        public abstract void onConfirm();
        public abstract void onCancel();
        public abstract void onDismiss();
    }
}
