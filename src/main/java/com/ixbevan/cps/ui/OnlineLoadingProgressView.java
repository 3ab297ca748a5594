/*
 * A RelativeLayout that hosts a LoadingPanel and spins one of its child views without end while
 * loading. showLoading sets an optional message, restarts the spin and shows the view; hideLoading
 * stops the spin and hides it; stopLoading releases the panel. The children are found by fixed ids
 * in initViews, which edit mode skips, and then the fields stay null.
 */
package com.ixbevan.cps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.cps.LoadingPanel;

public class OnlineLoadingProgressView extends RelativeLayout {

	private Context context;

	private View spinnerView;
	private TextView messageText;
	
	private Animation rotateAnimation;
	LoadingPanel loadingLayout;

	public OnlineLoadingProgressView(Context context) {
		this(context, null);
	}

	public OnlineLoadingProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OnlineLoadingProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode())
			return;

		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		
		loadingLayout = new LoadingPanel(this.context);
		this.addView(loadingLayout);
		
		spinnerView = loadingLayout.findViewById(0x00008011);
		messageText = (TextView) loadingLayout.findViewById(0x00008012);
		

		// motion animation
		rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn about its centre every 800 ms at constant speed, repeated forever.
		rotateAnimation.setDuration(800);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
	}
	
	public void stopLoading() {
		if (loadingLayout != null) {
			loadingLayout.release();
		}
	}

	public void showLoading(String msg) {
		// A null message keeps the text shown before.
		if (msg != null) {
			messageText.setText(msg);
		}

		// Resetting and clearing first makes a repeated call restart from 0 degrees.
		rotateAnimation.reset();
		spinnerView.clearAnimation();
		spinnerView.startAnimation(rotateAnimation);
		setVisibility(View.VISIBLE);

	}

	public void hideLoading() {
		rotateAnimation.reset();
		spinnerView.clearAnimation();
		setVisibility(View.GONE);
	}
}
