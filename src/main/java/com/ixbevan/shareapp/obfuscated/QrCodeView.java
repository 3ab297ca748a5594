/*
 * A panel that shows a QR code with instructions. It contains a coloured tip line, fixed step text
 * asking the user to join the hotspot and scan the code with an Android phone's browser, and a
 * 130dp square image for the code. Below that are a note that the code must be scanned with a
 * browser rather than an in-app scanner, and a small right-aligned image strip. The displayed
 * bitmap is kept in qrBitmap so the view can recycle it. hide() collapses the panel and frees the
 * bitmap.
 */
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
	/**
	 * Has no image after construction; a caller sets the code image on it.
	 */
	public ImageView qrView;
    /**
     * Must refer to the bitmap shown in qrView, or recycleBitmap will free nothing. The field
     * becomes null once the bitmap is recycled.
     */
    public Bitmap qrBitmap;
    public TextView tipView;
    
    public QrCodeView(Context context)
    {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        
        this.tipView = new TextView(context);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.leftMargin = DisplayUtil.dpToPx(context, 15.0F);
        // The margins match PromptView's title, so the two panels' headings line up when swapped.
        tipParams.rightMargin = DisplayUtil.dpToPx(context, 73.0F);
        tipParams.topMargin = DisplayUtil.dpToPx(context, 20.0F);
        this.tipView.setLayoutParams(tipParams);
        this.tipView.setPadding(0, 0, 0, 0);
        this.tipView.setIncludeFontPadding(false);
        this.tipView.setTextColor(-13668404);
        this.tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 15.0F));
        addView(this.tipView);

        TextView stepView = new TextView(context);
        LinearLayout.LayoutParams stepParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        stepParams.leftMargin = DisplayUtil.dpToPx(context, 15.0F);
        stepParams.topMargin = DisplayUtil.dpToPx(context, 5.0F);
        stepView.setLayoutParams(stepParams);
        stepView.setPadding(0, 0, 0, 0);
        stepView.setIncludeFontPadding(false);
        // Adds 3dp of extra space between lines with a multiplier of 1.0, so the two numbered
        // steps are easier to read.
        stepView.setLineSpacing(DisplayUtil.dpToPx(context, 3.0F), 1.0F);
        stepView.setTextColor(-10921639);
        stepView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 12.0F));
        // The step text reads: "Steps: 1 Connect your phone to the hotspot above 2 Scan the QR
        // code below with an Android phone's browser".
        stepView.setText("步骤：\n1 请使用您的手机连接上面的热点\n2 使用Android手机的浏览器扫描下面的二维码");
        addView(stepView);

        this.qrView = new ImageView(context);
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 130.0F),
        		DisplayUtil.dpToPx(context, 130.0F));
        qrParams.gravity = Gravity.CENTER_HORIZONTAL;
        qrParams.topMargin = DisplayUtil.dpToPx(context, 10.0F);
        this.qrView.setLayoutParams(qrParams);
        this.qrView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(this.qrView);
        
        LinearLayout weixinLayout = new LinearLayout(context);
        LinearLayout.LayoutParams weixinParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        weixinParams.gravity = Gravity.CENTER_HORIZONTAL;
        weixinParams.bottomMargin = DisplayUtil.dpToPx(context, 10.0F);
        weixinParams.topMargin = DisplayUtil.dpToPx(context, 10.0F);
        weixinLayout.setLayoutParams(weixinParams);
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
        LinearLayout.LayoutParams weixinTipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        weixinTipParams.leftMargin = DisplayUtil.dpToPx(context, 2.0F);
        weixinTipView.setLayoutParams(weixinTipParams);
        weixinTipView.setPadding(0, 0, 0, 0);
        weixinTipView.setIncludeFontPadding(false);
        weixinTipView.setTextColor(-3384576);
        weixinTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDp(context, 12.0F));
        // The note says scanning with the chat app is not supported and a browser must be used
        // instead.
        weixinTipView.setText("不支持微信扫码，请使用浏览器扫码");
        weixinLayout.addView(weixinTipView);
        addView(weixinLayout);

        ImageView imgIdca = new ImageView(context);
        LinearLayout.LayoutParams imgIdcaParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 146.0F),
        		DisplayUtil.dpToPx(context, 13.3F));
        // In a vertical LinearLayout, gravity RIGHT places this 146x13.3dp strip against the right
        // edge, 10dp in from it.
        imgIdcaParams.gravity = Gravity.RIGHT;
        imgIdcaParams.topMargin = DisplayUtil.dpToPx(context, 5.0F);
        imgIdcaParams.rightMargin = DisplayUtil.dpToPx(context, 10.0F);
        imgIdca.setLayoutParams(imgIdcaParams);
        imgIdca.setScaleType(ImageView.ScaleType.FIT_XY);
        ShareResources.getInstance(context);
        ShareResources.applyImage(imgIdca, 4194312);
        addView(imgIdca);
    }
    
    @Override
    public final void hide()
    {
        setVisibility(View.GONE);
        // Hiding also frees the QR bitmap, so showing the panel again requires a new bitmap in
        // both qrBitmap and qrView.
        recycleBitmap();
    }
    
    /**
     * First detaches the bitmap from qrView so the view can never draw a recycled bitmap, then
     * recycles it and clears the field. The null and isRecycled checks make repeat calls no-ops.
     * Any Throwable is caught and only logged.
     */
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
