/*
 * Full-size overlay that stacks three children in add order: a loading progress view, a white
 * retry panel that starts hidden, and a 6dp shadow strip across the top. The retry panel holds an
 * empty icon slot and two grey text lines. Callers can switch between progress and retry by
 * finding views through the fixed ids 0x8013 to 0x8019 and changing their visibility. release
 * stops the progress view's loading.
 */
package com.ixbevan.cps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.cps.ui.OnlineLoadingProgressView;

public class NetworkErrorView extends RelativeLayout {
	private Context context;
	private OnlineLoadingProgressView progressView;
	private RelativeLayout retryLayout;
	private View shadowView;
	
	public NetworkErrorView(Context context) {
		super(context);
		
		// A null context leaves the view empty, and release then does nothing because progressView
		// stays null.
		if (null == context) {
			return;
		}
		this.context = context;
		
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		
		progressView = createProgressView();
		retryLayout = createRetryLayout();
		shadowView = createShadow();
		
		// RelativeLayout draws later children on top, so a visible retry panel covers the progress
		// view, and the shadow stays above both.
		addView(progressView);
		addView(retryLayout);
		addView(shadowView);
	}
	
	public OnlineLoadingProgressView createProgressView() {
		OnlineLoadingProgressView result = 
				new OnlineLoadingProgressView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		result.setLayoutParams(params);
		result.setGravity(Gravity.CENTER);
		result.setId(0x8013);
		return result;
	}
	
	public RelativeLayout createRetryLayout() {
		RelativeLayout container = new RelativeLayout(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.setBackgroundColor(Color.WHITE);
		container.setLayoutParams(params);
		container.setGravity(Gravity.CENTER);
		// Starts GONE, so only the progress view shows until a caller makes the panel visible.
		container.setVisibility(View.GONE);
		container.setId(0x8014);
		
		LinearLayout layout = createContent();
		container.addView(layout);
		return container;
	}
	
	public LinearLayout createContent() {
		LinearLayout contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.setLayoutParams(params);
		contentLayout.setId(0x8015);
		contentLayout.setPadding(0, 0, 0, AppUtils.dip2px(context, 30));
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Being clickable, the panel takes touch events itself instead of passing them to the
		// views below it.
		contentLayout.setClickable(true);
		
		ImageView errorIconView = new ImageView(context);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgParams.gravity = Gravity.CENTER_HORIZONTAL;
		errorIconView.setLayoutParams(imgParams);
		// No drawable is set here, so the icon stays blank unless one is supplied through id
		// 0x8016.
		errorIconView.setId(0x8016);
		contentLayout.addView(errorIconView);
		
		TextView errorMessageView = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(0, AppUtils.dip2px(context, 10), 0, 0);
		errorMessageView.setLayoutParams(textParams);
		errorMessageView.setTextColor(Color.parseColor("#666664"));
		errorMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.6f);
		errorMessageView.setText("网络不给力，请稍后再试！");
		errorMessageView.setId(0x8017);
		contentLayout.addView(errorMessageView);
		
		TextView refreshView = new TextView(context);
		// Reuses textParams, so both text lines share one params object with the same 10dp top
		// margin, and changing it changes both.
		refreshView.setLayoutParams(textParams);
		refreshView.setTextColor(Color.parseColor("#666664"));
		refreshView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.6f);
		refreshView.setText("轻触刷新");
		refreshView.setId(0x8018);
		contentLayout.addView(refreshView);
		
		return contentLayout;
	}
	
	public View createShadow() {
		// The gradient runs top to bottom from translucent grey to fully transparent, fading
		// downward from the top edge.
		int[] colors = new int[] {0xc0c0c0c0, 0x0};
		GradientDrawable shadowDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		shadowDrawable.setShape(GradientDrawable.RECTANGLE);
		
		View shadowView = new View(context);
		shadowView.setBackgroundDrawable(shadowDrawable);
		
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, AppUtils.dip2px(context, 6));
		shadowView.setVisibility(View.VISIBLE);
		shadowView.setId(0x8019);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		shadowView.setLayoutParams(params);
		return shadowView;
	}
	
	public void release() {
		// Only the progress view needs stopping; the other children have nothing to stop.
		if (null != progressView) {
			progressView.stopLoading();
		}
	}
	
}
