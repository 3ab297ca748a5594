/*
 * Reads and writes string values in private SharedPreferences files, with shortcuts for one fixed
 * default file. A null context makes reads return the default and makes writes do nothing.
 */
package com.ixbevan.login.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static SharedPreferences getPrefs(Context context, String spName) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static String getStringFromPrefs(Context context, String key,
                                            String defaultVal, String spName) {
        if (context == null) {
            return defaultVal;
        }
        SharedPreferences sp = getPrefs(context, spName);
        return sp.getString(key, defaultVal);

    }

    public static void putDefault(Context act, String key, String value) {
        putStringToPrefs(act, key, value, "ixbevan_login_default_pre");
    }

    public static String getDefault(Context act, String key, String defaultVal) {
        return getStringFromPrefs(act, key, defaultVal, "ixbevan_login_default_pre");
    }

    public static void putStringToPrefs(Context context, String key, String value,
                                        String spName) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context, spName).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }
}
