/*
 * Assembles a full-size page as sibling children of one RelativeLayout: a web view filling the
 * space above a 50dp bottom bar with one themed button, a 6dp shadow at each edge of the web view,
 * and a loading overlay. Positions are tied together through fixed ids: the web view sits above id
 * 0x8020, the bar, and the shadows align to id 0x8022, the web view, so those ids must stay unique
 * within this view. The bar and the bottom shadow start hidden and are shown or hidden together by
 * showBottomBar and hideBottomBar. The overlay also starts hidden, and stopLoading releases it.
 */
package com.ixbevan.cps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixbevan.cps.ui.OnlineLoadingView;
import com.ixbevan.cps.ui.webview.WebViewEx;

public class WebPanelView extends RelativeLayout {
	private Context context;
	private OnlineLoadingView loadingView;
	private WebViewEx webView;
	private LinearLayout bottomBar;
	private View bottomShadow;
	private View topShadow;
	
	public WebPanelView(Context context) {
		super(context);
		if (null == context) {
			return;
		}
		this.context = context;
		
		LayoutParams rootParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(rootParams);
		
		// All children are created before any is added, and the layout rules only name ids, so
		// creation order has no effect. Add order sets drawing order, which puts the shadows over
		// the web view and the loading overlay over everything.
		bottomBar = createBottomBar();
		webView = createWebView();
		bottomShadow = createShadow(false);
		topShadow = createShadow(true);
		loadingView = createLoadingView();
		
		addView(bottomBar);
		addView(webView);
		addView(topShadow);
		addView(bottomShadow);
		addView(loadingView);
	}
	
	public OnlineLoadingView createLoadingView() {
		OnlineLoadingView result = new OnlineLoadingView(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		result.setLayoutParams(params);
		result.setId(0x8023);
		// Hidden until a caller shows it; as the last child, it covers the whole panel when
		// visible.
		result.setVisibility(View.GONE);
		return result;
	}
	
	/**
	 * top picks a gradient that fades downward from translucent grey, for the web view's top edge;
	 * otherwise the gradient darkens toward the bottom edge. The top shadow starts visible, and
	 * the bottom one starts GONE like the bar.
	 */
	public View createShadow(boolean top) {
		int[] colors = null;
		
		if (top) {
			colors = new int[] { 0xc0c0c0c0, 0x0 };
		} else {
			colors = new int[] { 0x0, 0xc0c0c0c0 };
		}
		
		GradientDrawable shadowDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		shadowDrawable.setShape(GradientDrawable.RECTANGLE);

		View shadowView = new View(context);
		shadowView.setBackgroundDrawable(shadowDrawable);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				AppUtils.dip2px(context, 6));
		// shadows are pinned to the top or bottom edge of the web view
		if (top) {
			shadowView.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.ALIGN_TOP, 0x8022);
		} else {
			shadowView.setVisibility(View.GONE);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, 0x8022);
		}
		shadowView.setLayoutParams(params);
		return shadowView;
	}
	
	@SuppressLint("NewApi")
	public LinearLayout createBottomBar() {
		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				AppUtils.dip2px(context, 50));
		// Pinned to the parent's bottom, so the web view, laid out above it, ends where the bar
		// begins.
		rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(rootParams);
		bottomLayout.setVisibility(View.GONE);
		bottomLayout.setId(0x8020);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		bottomLayout.addView(createButton());
		return bottomLayout;
	}

	/**
	 * The button gets no text or click handler here; callers reach it through id 0x8021. Its
	 * colors are read from ThemeColors when it is built, and the pressed state is added first
	 * because the first matching state wins.
	 */
	public Button createButton() {
		Button button = new Button(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Margins of 6dp at the sides and 4dp at the top and bottom inset the button inside the
		// 50dp bar.
		params.setMargins(AppUtils.dip2px(context, 6),
				AppUtils.dip2px(context, 4), AppUtils.dip2px(context, 6),
				AppUtils.dip2px(context, 4));
		button.setLayoutParams(params);
		button.setTextColor(getResources().getColor(android.R.color.white));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.6f);
		button.setGravity(Gravity.CENTER);
		button.setId(0x8021);
		
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setColor(ThemeColors.detailButtonColor);
		normalDrawable.setShape(GradientDrawable.RECTANGLE);
		
		GradientDrawable pressedDrawable = new GradientDrawable();
		pressedDrawable.setColor(ThemeColors.detailButtonPressedColor);
		pressedDrawable.setShape(GradientDrawable.RECTANGLE);

		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_enabled, 
				android.R.attr.state_pressed }, pressedDrawable);
		background.addState(new int[] { android.R.attr.state_enabled }, 
				normalDrawable);
		button.setBackgroundDrawable(background);
		return button;
	}
	
	public WebViewEx createWebView() {
		WebViewEx webView = new WebViewEx(context);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ABOVE, 0x8020);
		webView.setLayoutParams(layoutParams);
		webView.setId(0x8022);
		return webView;
	}
	
	/**
	 * Delegates to the overlay's release and changes no visibility here.
	 */
	public void stopLoading() {
		if (null != loadingView) {
			loadingView.release();
		}
	}
	
	public boolean isBottomBarVisible() {
		return bottomBar.getVisibility() == View.VISIBLE;
	}
	
	public void hideBottomBar() {
		// The bottom shadow is toggled together with the bar, so the two stay in step;
		// showBottomBar does the same in reverse.
		bottomShadow.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
	}
	
	public void showBottomBar() {
		bottomShadow.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
	}

}
