/*
 * Builds a centered loading card: a transparent full-size RelativeLayout holds a 200dp wide
 * vertical box with a packaged image above a single-line white caption, on a rounded translucent
 * gray background. The constructor creates the container, then the content, then nests them. Every
 * builder reads the context field, so it must be set before any of them runs.
 */
package com.ixbevan.cps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.shareapp.obfuscated.DrawableLoader;

public class LoadingPanel extends LinearLayout {
	private RelativeLayout container;
	private LinearLayout contentLayout;
	private Context context;
	
	public LoadingPanel(Context context) {
		super(context);
		
		// With a null context the panel stays empty and context stays null.
		if (null == context) {
			return;
		}
		this.context = context;
		
		container = createContainer();
		contentLayout = createContent();
		container.addView(contentLayout);
		
		addView(container);
	}
	
	public RelativeLayout createContainer() {
		RelativeLayout container = new RelativeLayout(context);
		container.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT));
		container.setGravity(Gravity.CENTER);
		// The fully transparent color leaves whatever lies behind the panel visible around the
		// card.
		container.setBackgroundColor(Color.parseColor("#00000000"));
		return container;
	}
	
	@SuppressLint("NewApi")
	public LinearLayout createContent() {
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				AppUtils.dip2px(context, 200), 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayout.setPadding(0, AppUtils.dip2px(context, 30), 0, AppUtils.dip2px(context, 30));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundDrawable(createBackground());
		
		ImageView loadingImageView = new ImageView(context);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		imgParams.gravity = Gravity.CENTER_HORIZONTAL;
		loadingImageView.setLayoutParams(imgParams);
		loadingImageView.setImageDrawable(DrawableLoader.loadDrawable(context,
				"ixbevan_res/res_cps_1.0.dat", (1 << 30)));
		// The fixed ids 0x8011 and 0x8012 let other code find the image and the caption with
		// findViewById.
		loadingImageView.setId(0x8011);
		contentLayout.addView(loadingImageView);
		
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_HORIZONTAL;
		textParams.setMargins(0, AppUtils.dip2px(context, 10), 0, 0);
		textView.setLayoutParams(textParams);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine();
		textView.setTextColor(Color.parseColor("#ffffffff"));
		// The size is in sp, so the caption follows the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.6f);
		textView.setText("正在努力加载中......");
		textView.setId(0x8012);
		contentLayout.addView(textView);
		
		return contentLayout;
	}
	
	/**
	 * Corner radius 20 and stroke width 5 are raw pixels, not dp, so on denser screens they look
	 * smaller. The fill has alpha 0x80, about half opacity.
	 */
	public GradientDrawable createBackground() {
		int strokeColor = Color.parseColor("#CCCCCC");
		int fillColor = Color.parseColor("#80c1c1c1");
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(fillColor);
		bgDrawable.setCornerRadius(20f);
		bgDrawable.setStroke(5, strokeColor);
		return bgDrawable;
	}
	
	public void release() {
		
	}
}
