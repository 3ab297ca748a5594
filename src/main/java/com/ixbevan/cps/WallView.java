/*
 * Builds a white full-size vertical page with a BackBar on top and an OnlineWebView below it,
 * which starts loading the wall URL as soon as the view is constructed. setBackListener passes the
 * listener through to the bar. release frees the web view and clears the field, so a second call
 * does nothing to it.
 */
package com.ixbevan.cps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixbevan.cps.ui.OnlineWebView;

@SuppressLint("NewApi")
public class WallView extends LinearLayout {
	private LinearLayout rootLayout;
	private BackBar backBar;
	private OnlineWebView webView = null;
	private Context context;
	
	public WallView(Context context) {
		super(context);
		// With a null context the view stays empty, and backBar and webView stay null, which
		// setBackListener and release both allow.
		if (null == context) {
			return;
		}
		this.context = context;
		
		rootLayout = createRootLayout();
		backBar = new BackBar(context);
		rootLayout.addView(backBar);
		initWebView();
		rootLayout.addView(webView);
		addView(rootLayout);
	}

	/**
	 * Fills any format specifiers in the URL with the package name and the version code. The wall
	 * URL has none, so it comes back unchanged because String.format ignores extra arguments. If
	 * the package lookup throws, the exception is dropped and null is returned.
	 */
	private String formatWithVersion(String oriUrl) {
		String formatedUrl = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			formatedUrl = String.format(oriUrl, context.getPackageName(),
					packageInfo.versionCode);
		} catch (Exception e) {
		}
		return formatedUrl;
	}
	
	public LinearLayout createRootLayout() {
		LinearLayout layout = new LinearLayout(context);
		// A newly made layout has no params yet, so the null branch builds them here.
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		if (null == params) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#ffffffff"));
		return layout;
	}
	
	public void setBackListener(BackBar.OnBackClickListener listener) {
		if (null != backBar) {
			backBar.setBackListener(listener);
		}
	}
	
	public void release() {
		if (null != backBar) {
			backBar.release();
		}
		if (null != webView) {
			webView.release();
			webView = null;
		}
	}
	
	public void initWebView() {
		webView = new OnlineWebView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);
		webView.setMinimumWidth(AppUtils.dip2px(context, 100));
		webView.setMinimumHeight(AppUtils.dip2px(context, 200));
		String wallUrl = "https://www.cps-wall.example/wall/index";
		// Loading starts before setCallback runs, so the handlers below are attached after the
		// request is made.
		webView.loadPage(formatWithVersion(wallUrl));
		webView.setCallback(new OnlineWebView.Callback() {

			@Override
			public void onPageStarted(String url) {
			}

			@Override
			public void onReady() {
			}

			@Override
			public void onPageFinished(String url) {
			}

			@Override
			public void onReceivedError(String message) {
			}
		});
	}
	
	public OnlineWebView getWebView() {
		return webView;
	}
	
}
