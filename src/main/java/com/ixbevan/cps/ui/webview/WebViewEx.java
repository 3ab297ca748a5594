/*
 * A WebView subclass that adds only a context constructor.
 */
package com.ixbevan.cps.ui.webview;

import android.content.Context;
import android.webkit.WebView;

public class WebViewEx extends WebView {
	public WebViewEx(Context context) {
		super(context);
	}
}
