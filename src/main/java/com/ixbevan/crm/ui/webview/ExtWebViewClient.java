package com.ixbevan.crm.ui.webview;

import android.webkit.WebViewClient;

/** Base of IXWebView's page client. */
public class ExtWebViewClient extends WebViewClient {
}
