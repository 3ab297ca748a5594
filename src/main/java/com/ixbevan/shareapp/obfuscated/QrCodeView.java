package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class QrCodeView extends BaseView
{
	public ImageView qrView;
    public Bitmap qrBitmap;
    public TextView tipView;
    
    public QrCodeView(Context context)
    {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        setOrientation(LinearLayout.VERTICAL);
        
        this.tipView = new TextView(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams1.leftMargin = DisplayUtil.dpToPx(context, 15.0F);
        layoutParams1.rightMargin = DisplayUtil.dpToPx(context, 73.0F);
        layoutParams1.topMargin = DisplayUtil.dpToPx(context, 20.0F);
        this.tipView.setLayoutParams(layoutParams1);
        this.tipView.setPadding(0, 0, 0, 0);
        this.tipView.setIncludeFontPadding(false);
        this.tipView.setTextColor(-13668404);
        this.tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 15.0F));
        addView(this.tipView);

        TextView stepView = new TextView(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.leftMargin = DisplayUtil.dpToPx(context, 15.0F);
        layoutParams2.topMargin = DisplayUtil.dpToPx(context, 5.0F);
        stepView.setLayoutParams(layoutParams2);
        stepView.setPadding(0, 0, 0, 0);
        stepView.setIncludeFontPadding(false);
        stepView.setLineSpacing(DisplayUtil.dpToPx(context, 3.0F), 1.0F);
        stepView.setTextColor(-10921639);
        stepView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 12.0F));
        stepView.setText("步骤：\n1 请使用您的手机连接上面的热点\n2 使用Android手机的浏览器扫描下面的二维码");
        addView(stepView);

        this.qrView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 130.0F),
        		DisplayUtil.dpToPx(context, 130.0F));
        layoutParams3.gravity = 1;
        layoutParams3.topMargin = DisplayUtil.dpToPx(context, 10.0F);
        this.qrView.setLayoutParams(layoutParams3);
        this.qrView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(this.qrView);
        
        LinearLayout weixinLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams4.gravity = 1;
        layoutParams4.bottomMargin = DisplayUtil.dpToPx(context, 10.0F);
        layoutParams4.topMargin = DisplayUtil.dpToPx(context, 10.0F);
        weixinLayout.setLayoutParams(layoutParams4);
        weixinLayout.setGravity(Gravity.CENTER_VERTICAL);
        weixinLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 20.0F),
        		DisplayUtil.dpToPx(context, 20.0F)));
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        ShareResources.getInstance(context);
        ShareResources.applyImage(icon, 67108871);
        weixinLayout.addView(icon);

        TextView weixinTipView = new TextView(context);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams5.leftMargin = DisplayUtil.dpToPx(context, 2.0F);
        weixinTipView.setLayoutParams(layoutParams5);
        weixinTipView.setPadding(0, 0, 0, 0);
        weixinTipView.setIncludeFontPadding(false);
        weixinTipView.setTextColor(-3384576);
        weixinTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 12.0F));
        weixinTipView.setText("不支持微信扫码，请使用浏览器扫码");
        weixinLayout.addView(weixinTipView);
        addView(weixinLayout);

        ImageView imgIdca = new ImageView(context);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 146.0F),
        		DisplayUtil.dpToPx(context, 13.3F));
        layoutParams6.gravity = Gravity.RIGHT;
        layoutParams6.topMargin = DisplayUtil.dpToPx(context, 5.0F);
        layoutParams6.rightMargin = DisplayUtil.dpToPx(context, 10.0F);
        imgIdca.setLayoutParams(layoutParams6);
        imgIdca.setScaleType(ImageView.ScaleType.FIT_XY);
        ShareResources.getInstance(context);
        ShareResources.applyImage(imgIdca, 4194312);
        addView(imgIdca);
    }
    
    @Override
    public final void hide()
    {
        setVisibility(View.GONE);
        recycleBitmap();
    }
    
    public final void recycleBitmap()
    {
        try {
        	if (this.qrBitmap != null && !this.qrBitmap.isRecycled()) {
        		this.qrView.setImageBitmap(null);
        		this.qrBitmap.recycle();
        		this.qrBitmap = null;
        	}
        }
        catch (Throwable throwable) {
        	Logger.log("IXShareQRCodeView", throwable);
        }
    }
}
