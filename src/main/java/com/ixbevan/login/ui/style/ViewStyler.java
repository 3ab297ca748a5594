/*
 * Loads drawables by numeric id from one fixed asset pack through DrawableLoader and applies them
 * to views, either as a single image or background or as a state list for pressed, enabled and
 * disabled. One lazily created instance holds the application context, and each setter logs and
 * swallows any exception, leaving the view as it was.
 */
package com.ixbevan.login.ui.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixbevan.login.core.Logger;
import com.ixbevan.shareapp.obfuscated.DrawableLoader;

/**
 * The images and state backgrounds of the login screens, loaded by id from the login asset pack.
 */
public final class ViewStyler {
    private static final String PACK = "ixbevan_res/res_login_1.3.dat";
    private static ViewStyler instance = null;
    /**
     * The application context taken in getInstance outlives any one screen, so the shared instance
     * never holds on to an activity.
     */
    private final Context appContext;

    private ViewStyler(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized ViewStyler getInstance(Context context) {
        if (instance == null) {
            instance = new ViewStyler(context.getApplicationContext());
        }
        return instance;
    }

    private Drawable load(int resourceId) {
        return DrawableLoader.loadDrawable(appContext, PACK, resourceId);
    }

    /** Normal, pressed and disabled backgrounds, in the order of shareapp's state backgrounds. */
    public void setStateBackground(View view, int normalId, int pressedId, int disabledId) {
        try {
            // The pressed image is loaded once and shared by three of the state sets.
            Drawable pressed = load(pressedId);
            StateListDrawable states = new StateListDrawable();
            // StateListDrawable uses the first entry whose states all match, so order matters:
            // pressed or focused while enabled shows the pressed image, plain enabled shows the
            // normal one, a focused disabled view shows pressed, and the empty set at the end
            // catches every other case, meaning the disabled one.
            states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
            states.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressed);
            states.addState(new int[]{android.R.attr.state_enabled}, load(normalId));
            states.addState(new int[]{android.R.attr.state_focused}, pressed);
            states.addState(new int[]{}, load(disabledId));
            view.setBackgroundDrawable(states);
        } catch (Exception e) {
            Logger.logException("IXViewStyler", e);
        }
    }

    public void setImage(ImageView view, int resourceId) {
        try {
            view.setImageDrawable(load(resourceId));
        } catch (Exception e) {
            Logger.logException("IXViewStyler", e);
        }
    }

    /** The image of an ImageView, the background of any other view. */
    public void setBackground(View view, int resourceId) {
        // An ImageView goes through setImage, so the drawable replaces its content rather than its
        // background.
        if (view instanceof ImageView) {
            setImage((ImageView) view, resourceId);
            return;
        }
        try {
            view.setBackgroundDrawable(load(resourceId));
        } catch (Exception e) {
            Logger.logException("IXViewStyler", e);
        }
    }
}
