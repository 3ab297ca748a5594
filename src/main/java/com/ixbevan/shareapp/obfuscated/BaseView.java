/*
 * LinearLayout base for the share panels; each subclass must define hide() to take itself off
 * screen.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BaseView extends LinearLayout
{
    public BaseView(Context context)
    {
        super(context);
    }
    
    public abstract void hide();
}
