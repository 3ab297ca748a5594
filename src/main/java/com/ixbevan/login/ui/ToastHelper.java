/*
 * Shows a short toast with the given text through Toast.makeText.
 */
package com.ixbevan.login.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
