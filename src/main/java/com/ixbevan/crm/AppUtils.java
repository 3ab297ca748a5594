/*
 * Static Android helpers that convert dp sizes to pixels with an extra screen-size scale, read a
 * manifest meta-data value as text, and check whether any network is up. getScale computes the
 * scale once from the display metrics and caches it in a static field. dpToPx and scaleValue share
 * that value for the life of the process, so a later rotation does not recompute it.
 */
package com.ixbevan.crm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AppUtils {
    private static String logTag = "IXUtils";

    /**
     * The dp value is multiplied by the cached scale before the platform converts it, and the
     * result is truncated. For example, 10 dp with scale 1.125 at density 2.0 becomes 11.25 dp,
     * which is 22.5 px, returned as 22.
     */
    public static int dpToPx(Context context, float floatDp) {
        float scale = getScale(context);
        floatDp *= scale;
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, floatDp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the entry's toString() text, so numbers and booleans come back as strings. An absent
     * key, a missing bundle or any exception yields the empty string, and the exception is logged.
     */
    public static String getMetaData(Context context, String key) {
        String ret = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    Object tmp = metaData.get(key);
                    if (tmp != null) {
                        ret += tmp.toString();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(logTag, ex);
        }

        return ret;
    }

    /**
     * True as soon as any reported network is connected or connecting; a missing service, a null
     * array or any thrown error gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager conm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conm == null) {
                return false;
            } else {
                NetworkInfo[] info = conm.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo ni : info) {
                        if (ni.isConnectedOrConnecting()) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            }
        } catch (Throwable t) {
            return false;
        }
    }

    private static String cachedFirst = null;
    private static String cachedSecond = null;
    private static String cachedThird = null;
    private static String cachedFourth = null;
    private static final char[] keyChars = {'P','L','A','C','E','H','O','L','D','E','R','_'};
    private static final int keyLength = keyChars.length;
    private static String extraInfo = "";

    private static float scaleFactor = 0.0F;

    /**
     * Maps the screen width in dp to a bucket factor, divides that by density, and falls back to
     * 1.0 unless density is at least 1 and the factor exceeds it. For example, 1600x2560 px at
     * density 2.0 is 800 dp wide, bucket 2.25, result 1.125; 1080x1920 at density 3.0 is 360 dp,
     * bucket 1.0, not above 3.0, so 1.0.
     */
    private static float getScale(Context context) {
        if (scaleFactor <= 0.0F) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            float density = dm.density;
            int sw = (int) (w / density);
            int sh = (int) (h / density);
            // For example, 2560x1600 at density 2.0 gives 1280 dp, which is cut to 853 and stays
            // in the 2.25 bucket.
            if (sw > sh) sw = 2 * sw / 3; // 确保不因横竖屏状态变化而影响缩放率
            float scale = 0.0f;
            if (sw <= 480) {
                scale = 1.0f;
            } else if (sw < 600) {
                scale = 1.5f;
            } else if (sw < 720) {
                scale = 1.875f;
            } else {
                scale = 2.25f;
            }
            if (density >= 1.0f && scale > density) {
                scale = scale / density;
            } else {
                scale = 1.0f;
            }
            scaleFactor = scale;
        }
        return scaleFactor;
    }

    /**
     * Applies the same cached factor to a plain value, with no dp-to-pixel conversion.
     */
    public static float scaleValue(Context context, float value) {
        return getScale(context) * value;
    }
}
