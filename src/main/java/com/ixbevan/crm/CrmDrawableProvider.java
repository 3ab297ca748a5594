/*
 * Singleton that returns drawables from one fixed asset bundle via DrawableLoader, keeping only
 * the application context.
 */
package com.ixbevan.crm;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CrmDrawableProvider {
    private static CrmDrawableProvider instance = null;
    private static Context appContext;

    private CrmDrawableProvider() {}
    public static CrmDrawableProvider getInstance(Context context) {
        // A null context gives null even once an instance exists; the first non-null context fixes
        // the stored one.
        if (context == null)
            return null;
        if (instance == null) {
            instance = new CrmDrawableProvider();
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    public Drawable getDrawable(int resId) {
        if (0 == resId)
            return null;
        return DrawableLoader.loadDrawable(appContext, "ixbevan_res/res_crm_1.3.dat", resId);
    }
}
