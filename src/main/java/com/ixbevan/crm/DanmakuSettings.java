/*
 * Persists user overlay settings in the private preferences file "ixcrm_settings": the danmu-open
 * flag, whether the floating box sits on the left, and its saved x and y position. Each accessor
 * first gets the file through getPreferences. When that gives null, setters write nothing and
 * getters return fixed defaults.
 */
package com.ixbevan.crm;

import android.content.Context;
import android.content.SharedPreferences;

public class DanmakuSettings {
	
	/**
	 * Returns null when context is null, and every other method checks for that.
	 */
	public static SharedPreferences getPreferences(Context context){
		SharedPreferences preferences = null;
		if(context != null){
			preferences = context.getSharedPreferences("ixcrm_settings",Context.MODE_PRIVATE);
		}
		return preferences;
	}
	
	/**用户设置 是否打开弹幕的设置**/
	public static void setDanmuOpen(Context context, int isOpenDanmu) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			// Any non-zero argument is stored as 1, so the key only ever holds 0 or 1.
			if (isOpenDanmu == 0) {
				// 关闭弹幕
				editor.putInt("isOpenDanmu", 0);
			} else {
				// 打开弹幕
				editor.putInt("isOpenDanmu", 1);
			}
			// commit writes synchronously on the calling thread before returning.
			editor.commit();
		}
	}

	// 用户设置 悬浮框位置是否在左侧的设置
	public static void setInLeft(Context context, int isInLeft) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (isInLeft == 0) {
				editor.putInt("isInLeft", 0);

			} else {
				editor.putInt("isInLeft", 1);
			}
			editor.commit();
		}
	}

	/** 是否打开弹幕 */
	public static boolean isDanmuOpen(Context context) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences == null) {
			return true;
		}

		// An unset key defaults to 1, so the display counts as open until the user turns it off.
		if (preferences.getInt("isOpenDanmu", 1) == 0) {
			return false;
		} else {
			return true;
		}
	}

	/** 是否悬浮框靠左 */
	public static boolean isInLeft(Context context) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences == null) {
			return true;
		}

		// Only a stored 0 gives false; an unset key (-1) or a stored 1 both mean left.
		if (preferences.getInt("isInLeft", -1) == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	// 保存X轴和Y轴的位置
	public static void savePosition(Context context, int x, int y) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("position_x", x);
			editor.putInt("position_y", y);
			editor.commit();
		}
	}

	/** x轴的位置 */
	public static int getPositionX(Context context) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences == null) {
			// -1 marks no saved position, both here and when the key is unset.
			return -1;
		}
		return preferences.getInt("position_x", -1);
	}

	/** y轴的位置 */
	public static int getPositionY(Context context) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences == null) {
			return -1;
		}
		return preferences.getInt("position_y", -1);
	}
}
