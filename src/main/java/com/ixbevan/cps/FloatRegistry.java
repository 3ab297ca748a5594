package com.ixbevan.cps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixbevan.cps.activity.LightAppActivity;
import com.ixbevan.shareapp.obfuscated.DrawableLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * Packages that turned the floating icon on, and the application context given at init. While
 * the app's package is enabled, the icon shows over the activity in front, and a tap opens the
 * wall.
 */
public class FloatRegistry {
	public static final Set<String> enabledPackages = new HashSet<String>();
	private static Context appContext;
	private static Activity front;
	private static ImageView icon;

	private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity activity) {
			front = activity;
			refresh();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (front == activity) {
				front = null;
			}
			refresh();
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

		@Override
		public void onActivityStarted(Activity activity) { }

		@Override
		public void onActivityStopped(Activity activity) { }

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

		@Override
		public void onActivityDestroyed(Activity activity) { }
	};

	public static void init(Context context) {
		if (context != appContext && context instanceof Application) {
			((Application) context).registerActivityLifecycleCallbacks(callbacks);
		}
		appContext = context;
	}

	/**
	 * Shows, changes or takes away the icon after a float setting changed. A caller's activity is
	 * taken as the one in front, which also covers one resumed before init.
	 */
	public static void refresh(Context context) {
		if (context instanceof Activity) {
			front = (Activity) context;
		}
		refresh();
	}

	private static void refresh() {
		// The game's setContentView may already have cleared the content view, and the icon with it.
		if (icon != null && icon.getParent() != null) {
			((ViewGroup) icon.getParent()).removeView(icon);
		}
		icon = null;
		if (front != null && !(front instanceof LightAppActivity)
				&& enabledPackages.contains(front.getPackageName())) {
			icon = new ImageView(front);
			icon.setImageDrawable(loadIcon(front));
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IXCPSProxy.getInstance().load(v.getContext());
				}
			});
			int size = AppUtils.dip2px(front, 48);
			ViewGroup content = (ViewGroup) front.findViewById(android.R.id.content);
			content.addView(icon, new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		}
	}

	/**
	 * The drawable of float_icon_local_id, else the image file at float_icon_local_path, else the
	 * placeholder in the asset pack.
	 */
	private static Drawable loadIcon(Context context) {
		String resId = AppUtils.getString(context, "float_icon_local_id");
		String path = AppUtils.getString(context, "float_icon_local_path");
		if (!TextUtils.isEmpty(resId)) {
			return context.getResources().getDrawable(Integer.parseInt(resId));
		}
		if (!TextUtils.isEmpty(path)) {
			return Drawable.createFromPath(path);
		}
		return DrawableLoader.loadDrawable(context, "ixbevan_res/res_cps_1.0.dat", (1 << 30) | 5);
	}
}
