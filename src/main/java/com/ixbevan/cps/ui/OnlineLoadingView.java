/*
 * A RelativeLayout that switches between a loading state and a network-error state, both built
 * from a NetworkErrorView that init adds to it. showLoading shows the spinner and shadow and hides
 * the error panel; showError does the reverse, sets an icon and message, and wires the retry
 * button. A retry click shows loading at once and calls RetryListener.onRetry 500 ms later.
 * release frees the container.
 */
package com.ixbevan.cps.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.cps.NetworkErrorView;
import com.ixbevan.shareapp.obfuscated.DrawableLoader;

public class OnlineLoadingView extends RelativeLayout {
	
	
	private OnlineLoadingProgressView progressView = null;
	private String loadingText = null;
	
	private View errorPanel = null;
	private View retryButton = null;
	private ImageView errorIcon = null;
	private TextView errorMessage = null;
	private View shadowView = null;	
	
	private RetryListener retryListener = null;
	
	public Context context = null;
	
	NetworkErrorView loadingContainer;

	public OnlineLoadingView(Context context) {
		this(context, null);
	}

	public OnlineLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OnlineLoadingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// In edit mode init is skipped, and the null checks below guard the child views.
		if (isInEditMode())
			return;

		init(context);
	}
	
	
	/**
	 * Children are looked up by fixed ids inside the container, so they exist only after it has
	 * been added.
	 */
	public void init(Context context){
		
		this.context = context;
				
		
		loadingContainer = new NetworkErrorView(this.context);
		this.addView(loadingContainer);		
		
		progressView = (OnlineLoadingProgressView) loadingContainer.findViewById(0x00008013);
		loadingText = "正在努力加载中......";		
		
		errorPanel = loadingContainer.findViewById(0x00008014);
		retryButton = loadingContainer.findViewById(0x00008015);
		shadowView = loadingContainer.findViewById(0x00008019);
		
		
		errorIcon = (ImageView) loadingContainer.findViewById(0x00008016);
		
		errorMessage = (TextView) loadingContainer.findViewById(0x00008017);
		
	}
	
	public void setRetryListener(RetryListener l) {
		this.retryListener = l;
	}
	
	/**
	 * isShade picks an opaque white or a fully transparent background for the spinner area.
	 */
	public void showLoading(boolean isShade) {		
		setVisibility(View.VISIBLE);
		
		if (progressView != null) {
			if (isShade) {
				progressView.setBackgroundColor(Color.parseColor("#ffffffff"));
			} else {
				progressView.setBackgroundColor(Color.parseColor("#00000000"));
			}
			progressView.setVisibility(View.VISIBLE);
			progressView.showLoading(loadingText);
		}
		
		if (errorPanel != null) {
			errorPanel.setVisibility(View.GONE);
			shadowView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Only the spinner's visibility decides this, not the visibility of this view.
	 */
	public boolean isLoading() {
		if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}
	
	public void showError() {
		setVisibility(View.VISIBLE);
		
		if (progressView != null) {
			// Hiding also stops the rotation so the spinner does not keep animating while gone.
			progressView.setVisibility(View.GONE);
			progressView.hideLoading();
		}
		
		if (errorPanel != null) {
			// The icon is loaded again on every call.
			errorIcon.setBackgroundDrawable(
					DrawableLoader.loadDrawable(context, "ixbevan_res/res_cps_1.0.dat", (1 << 30) | 2));
			errorMessage.setText("网络不给力，请稍后再试！");
			errorPanel.setVisibility(View.VISIBLE);
			shadowView.setVisibility(View.GONE);
			
			
			// The retry button responds only after showError has attached this listener.
			retryButton.setOnClickListener(retryClickListener);			
		}
		
	}
	
	/**
	 * Without a listener a click does nothing; with one, loading is shown with the shade, and
	 * onRetry is posted on this view's queue 500 ms later.
	 */
	private OnClickListener retryClickListener = new OnClickListener() {

		
		@Override
		public void onClick(View v) {
			if (retryListener != null) {
				postDelayed(new Runnable() {					
					@Override
					public void run() {
						retryListener.onRetry();
					}
				}, 500);
				
				showLoading(true);
			}			
		}
	};
	
	/**
	 * Hides the whole view and stops the spinner's animation.
	 */
	public void hide() {
		setVisibility(View.GONE);
		if (progressView != null) {
			progressView.hideLoading();
		}
	}
	
	
	public static interface RetryListener {
		void onRetry();
	}

	 
	/**
	 * Setting the field to null makes later calls do nothing.
	 */
	public void release() {
		if (loadingContainer != null) {
			loadingContainer.release();
			loadingContainer = null;
		}		
	}
}
