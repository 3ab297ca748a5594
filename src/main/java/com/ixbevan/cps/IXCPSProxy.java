/*
 * Single entry point that stores the CPS channel id and gates the float and page actions on it
 * being non-empty, showing a toast instead when it is empty. init must come first: it records the
 * id and only then starts FloatRegistry. The float methods write icon settings through
 * AppUtils.putString and call FloatRegistry.refresh to apply them, while the color setters write
 * ThemeColors directly with no check.
 */
package com.ixbevan.cps;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixbevan.cps.activity.LightAppActivity;

public class IXCPSProxy {
	private static IXCPSProxy instance = null;
	private static String TAG = "IXSDKCPSProxy";

	private String cpsChannelId = "";
	private IXCPSProxy() { }
	
	/**
	 * Lazily creates the instance under the class lock, so concurrent first calls share one
	 * object.
	 */
	public static IXCPSProxy getInstance() {
		synchronized(IXCPSProxy.class) {
			if (instance == null) {
				instance = new IXCPSProxy();
			}
			return instance;
		}
	}
	private boolean isCPSChannelIdValid(Context context) {
		boolean bValid = true;
		if (TextUtils.isEmpty(cpsChannelId)) {
			bValid = false;
			Toast.makeText(context, "请到示例平台CPS中获取您的渠道ID",
					Toast.LENGTH_LONG).show();
		}
		return bValid;
	}
	
	public void disableFloat(Context context) {
		if (isCPSChannelIdValid(context)) {
			String packageName = AppUtils.getPackageName(context);
			if (!TextUtils.isEmpty(packageName)) {
				FloatRegistry.enabledPackages.remove(packageName);
			}
			
			AppUtils.putString(context, "float_icon_path", "");
			AppUtils.putString(context, "float_icon_local_id", "");
			AppUtils.putString(context, "float_icon_local_path", "");
			FloatRegistry.refresh(context);
		}
	}
	
	public void enableFloat(Context context) {
		if (isCPSChannelIdValid(context)) {
			String packageName = AppUtils.getPackageName(context);
			if (!TextUtils.isEmpty(packageName)) {
				FloatRegistry.enabledPackages.add(packageName);
			}
			FloatRegistry.refresh(context);
		}
	}
	
	public void init(Context context, String cpsChannelId) {
		// The id is stored before it is checked, so an empty id stays stored and later gated calls
		// keep showing the toast.
		this.cpsChannelId = cpsChannelId;
		if (isCPSChannelIdValid(context)) {
			FloatRegistry.init(context.getApplicationContext());
		}
	}
	
	public void load(Context context) {
		// Network is checked first, so when offline the channel id toast is never shown.
		if (!AppUtils.isNetworkAvailable(context)) {
			Toast.makeText(context,
					"当前网络环境不可用，请检查您的网络设置!",
					Toast.LENGTH_LONG).show();
		} else if (isCPSChannelIdValid(context)) {
			Intent intent = new Intent(context, LightAppActivity.class);
			// NEW_TASK lets the activity start from a context that is not an Activity, such as the
			// application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	public void setFloatIconId(Context context, int resId) {
		if (isCPSChannelIdValid(context)) {
			// Setting a resource id clears the external path, and setFloatIconExternalPath does
			// the reverse, so only one icon source is stored at a time.
			AppUtils.putString(context, "float_icon_local_id", String.valueOf(resId));
			AppUtils.putString(context, "float_icon_local_path", "");
			FloatRegistry.refresh(context);
		}
	}
	
	public void setFloatIconExternalPath(Context context, String iconPath) {
		if (isCPSChannelIdValid(context)) {
			AppUtils.putString(context, "float_icon_local_id", "");
			AppUtils.putString(context, "float_icon_local_path", iconPath);
			FloatRegistry.refresh(context);
		}
	}
	
	public void setActionBarColors(int backgroundColor, int activeBackgroundColor) {
		ThemeColors.actionBarColor = backgroundColor;
		ThemeColors.actionBarPressedColor = activeBackgroundColor;
	}
	
	public void setDetailButtonColors(int backgroundColor, int activeBackgroundColor) {
		ThemeColors.detailButtonColor = backgroundColor;
		ThemeColors.detailButtonPressedColor = activeBackgroundColor;
	}

	public String getCPSChannelId() {
		return cpsChannelId;
	}

	public String getSdkVersion() {
		return "1.0";
	}
	
}
