/*
 * Provides one shared factory that turns integer image ids into drawables and builds
 * state-dependent text colours and backgrounds for buttons. The first call to getInstance with a
 * non-null context captures the application context. getDrawable later passes that context to
 * DrawableLoader. setButtonBackground loads three images through getDrawable and combines them
 * into one StateListDrawable.
 */
package com.ixbevan.wxpay.sdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;

public class ButtonStyleFactory {
	private static ButtonStyleFactory instance = null;
	private static Context appContext;
	private ButtonStyleFactory() {
	}

	public static ButtonStyleFactory getInstance(Context ctx) {
		if(ctx == null) {
			return null;
		}
		// Only the first non-null context is kept. Later calls return the same instance and ignore
		// the context they pass.
		if(instance == null) {
			instance = new ButtonStyleFactory();
			appContext = ctx.getApplicationContext();
		}
		return instance;
	}

	public ColorStateList createColorStateList(int normal, int pressed, int disabled) {
	    // ColorStateList uses the first row whose states all match. An enabled view that is
	    // pressed or focused gets the pressed colour, any other enabled view gets the normal
	    // colour, and a disabled view gets the disabled colour.
	    int[][] states = new int[][] {
	            new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed}, // pressed
	            new int[] { android.R.attr.state_enabled, android.R.attr.state_focused}, // focused
	            new int[] { android.R.attr.state_enabled},
	            new int[] { -android.R.attr.state_enabled }
	    };
	    int[] colors = new int[] {
	            pressed,
	            pressed,
	            normal,
	            disabled
	    };
		return new ColorStateList(states, colors);
	}

	public Drawable getDrawable(int id) {
		Drawable ret = null;
		// Id 0 means no image, so null is returned without opening the asset.
		if(id != 0) {
			ret = DrawableLoader.loadDrawable(appContext, "ixbevan_res/res_wxpay_1.3.dat", id);
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
	public void setButtonBackground(View target,
			int normalRes, 
			int pressedRes,
			int disabledRes) {
		try{
			// construct button image
			Drawable normalBg = getDrawable(normalRes);
			Drawable pressedBg = getDrawable(pressedRes);
			Drawable disabledBg = getDrawable(disabledRes);
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(   
					new int[]{   
							android.R.attr.state_pressed,
							android.R.attr.state_enabled 
					}, pressedBg);
			stateListDrawable.addState(new int[]{   
					android.R.attr.state_enabled,
					android.R.attr.state_focused 
			}, pressedBg);
			stateListDrawable.addState(   
					new int[]{   
							android.R.attr.state_enabled    
					}, normalBg); 
			stateListDrawable.addState(   
					new int[]{   
							android.R.attr.state_focused,
					}, pressedBg);
			// An empty state set matches every view, so it must stay last. It catches disabled
			// views that are not focused; a disabled but focused view matches the focused row
			// above and shows the pressed image.
			stateListDrawable.addState(   
					new int[]{   
					}, disabledBg);
			setViewBackground(target, stateListDrawable);
		}
		catch(Exception e) {
			// Any failure is only logged, and the view keeps its previous background.
			Log.w("IXLoadResource", e.toString());
		}
	}

	@SuppressWarnings("deprecation")
	public void setViewBackground(View target, Drawable background) {
		target.setBackgroundDrawable(background);
	}
}
