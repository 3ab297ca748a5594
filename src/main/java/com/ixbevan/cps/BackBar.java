/*
 * Builds a 45dp bar whose only child is a pressable button made of a packaged image and a text
 * label. A click goes to the listener set through setBackListener and is ignored while none is
 * set. The bar and pressed colors are read from ThemeColors when the bar is constructed, so colors
 * changed later through IXCPSProxy only affect bars built afterwards.
 */
package com.ixbevan.cps;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevan.shareapp.obfuscated.DrawableLoader;

public class BackBar extends LinearLayout {
	/**
	 * Stored before createButton runs, because createButton builds its views from this field.
	 */
	private Context context;
	private LinearLayout button;
	private OnBackClickListener backListener;

	public interface OnBackClickListener {
		public void onBack();
	}
	
	public void setBackListener(OnBackClickListener backListener) {
		this.backListener = backListener;
	}
	
	public BackBar(Context context) {
		super(context);
		this.context = context;
		
		LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				AppUtils.dip2px(context, 45));
		setLayoutParams(rootParams);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		setBackgroundColor(ThemeColors.actionBarColor);
		
		button = createButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked on every click, so a listener can be set or replaced after the bar is
				// built.
				if (null != backListener) {
					backListener.onBack();
				}
			}
		});
		addView(button);
	}
	
	public LinearLayout createButton() {
		LinearLayout itemLayout = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		itemLayout.setLayoutParams(layoutParams);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		itemLayout.setBackgroundDrawable(createBackground());
		
		ImageView backImage = new ImageView(context);
		backImage.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The image is read from a bundled data file through DrawableLoader with a numeric
		// argument; LoadingPanel reads the same file with a different argument.
		backImage.setImageDrawable(DrawableLoader.loadDrawable(context,
				"ixbevan_res/res_cps_1.0.dat", (1 << 30) | 4));
		backImage.setPadding(AppUtils.dip2px(context, 10), 0,
				AppUtils.dip2px(context, 10), 0);
		itemLayout.addView(backImage);
		
		TextView backText = new TextView(context);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = AppUtils.dip2px(context, 5);
		backText.setLayoutParams(textParams);
		// A right padding of twice 10dp widens the pressable area past the end of the label.
		backText.setPadding(0, 0, AppUtils.dip2px(context, 10) * 2, 0);
		backText.setTextAppearance(context, 
				android.R.style.TextAppearance_Medium);
		backText.setText("返回");
		backText.setTextColor(getResources().getColor(android.R.color.white));
		itemLayout.addView(backText);
		return itemLayout;
	}
	
	/**
	 * The pressed state is added first because a StateListDrawable uses the first state set that
	 * matches, and in the other order the plain enabled entry would also win while pressed. Any
	 * exception returns null, which leaves the button with no background.
	 */
	public StateListDrawable createBackground() {
		StateListDrawable result = null;
		try {
			GradientDrawable unselectDrawable = new GradientDrawable();
			unselectDrawable.setColor(android.graphics.Color.TRANSPARENT);
			unselectDrawable.setShape(GradientDrawable.RECTANGLE);
			
			GradientDrawable selectDrawable = new GradientDrawable();
			selectDrawable.setColor(ThemeColors.actionBarPressedColor);
			selectDrawable.setShape(GradientDrawable.RECTANGLE);
			
			result = new StateListDrawable();
			result.addState(new int[]{android.R.attr.state_enabled, 
					android.R.attr.state_pressed}, selectDrawable);
			result.addState(new int[]{android.R.attr.state_enabled}, 
					unselectDrawable);
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public void release() {
		
	}
}
