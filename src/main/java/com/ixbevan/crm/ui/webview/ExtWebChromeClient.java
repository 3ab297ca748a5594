package com.ixbevan.crm.ui.webview;

import android.webkit.WebChromeClient;

/** Base of IXWebView's chrome client. */
public class ExtWebChromeClient extends WebChromeClient {
}
