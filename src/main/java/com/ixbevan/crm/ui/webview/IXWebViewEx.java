package com.ixbevan.crm.ui.webview;

import android.content.Context;
import android.webkit.WebView;

/** The web view that IXWebView wraps. */
public class IXWebViewEx extends WebView {

	public IXWebViewEx(Context context) {
		super(context);
	}
}
