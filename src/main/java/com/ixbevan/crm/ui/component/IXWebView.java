/*
 * Hosts a web page inside a frame that stacks a loading overlay over the WebView. loadUrl checks
 * connectivity, writes a fixed set of identity cookies for the URL, then loads it; reloadUrl
 * repeats the load without touching cookies. The view client lets navigation stay in the view only
 * for http or https links to one portal host. It turns any other navigation, and any load error,
 * into failure state 1 on the overlay, while a missing network shows state 2. Pages call back
 * through a JavaScript object named scjs, whose share and open calls are forwarded to a Handler.
 */
package com.ixbevan.crm.ui.component;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixbevan.cps.IXCPSProxy;
import com.ixbevan.crm.AppUtils;
import com.ixbevan.crm.RewardReporter;
import com.ixbevan.crm.ui.webview.ExtWebChromeClient;
import com.ixbevan.crm.ui.webview.ExtWebViewClient;
import com.ixbevan.crm.ui.webview.IXWebViewEx;
import com.ixbevan.push.APushAgent;

public class IXWebView extends FrameLayout {
    /**
     * Cookie names, paired by index with the values array built in setCookies; both must keep the
     * same order and length.
     */
    private static final String COOKIE_KEYS[] = {"_sdk_aid", "_sdk_channel", "_sdk_player", "_sdk_level", "_sdk_registerId"};
    private Context context;
    private IXWebViewEx webView;
    private String url;
    /**
     * Set when a navigation is refused or a load fails; onPageFinished reads it to keep the
     * failure state shown, and loadPage uses it to choose an immediate progress display.
     */
    private boolean loadFailed = false;
    protected IXLoadingView loadingView = null;
    private ExtWebChromeClient chromeClient = new ExtWebChromeClient() {
        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants a 5 MB (5,242,880 byte) quota whenever a page's web database outgrows its
            // current one.
            quotaUpdater.updateQuota(1024 * 1024 * 5);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(1024 * 1024 * 5);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The overlay is hidden once progress reaches 90, without waiting for onPageFinished.
            if (newProgress >= 90 && isLoading()) {
                hideAll();
            }
        }
    };

    private ExtWebViewClient webViewClient = new ExtWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Portal links load normally; returning true cancels any other link, which is then
            // marked as a failed load.
            if (isPortalUrl(url)) {
                return false;
            }
            showState(1);
            loadFailed = true;
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadFailed = true;
            showState(1);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("xxx", "onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hiding first and then re-showing state 1 keeps the failure view up when an error or
            // a refused navigation came before the finish.
            if (isLoading()) {
                hideAll();
            }
            if (loadFailed) {
                showState(1);
            }
        }
    };

    public class SCJavaScriptInterface {

        @JavascriptInterface
        @SuppressLint("NewApi")
        public void setGiftCode(String code) {
            Log.e("setGiftCode", "code :" + code);
            // Writes the code straight to the system clipboard; the other two methods hand their
            // work to messageHandler instead.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(code);
        }

        @JavascriptInterface
        public void shareLink(String text) {
            Log.e("shareLink", "url :" + text);
            // Message 0 carries the text to share, so the Activity start happens on the Handler's
            // thread rather than the JavaScript bridge thread.
            android.os.Message msg = messageHandler.obtainMessage(0);
            msg.obj = text;
            messageHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openGameCenter(String url) {
            Log.e("openGameCenter", "url :" + url);
            // Message 1 makes messageHandler call IXCPSProxy.load with the view's context.
            android.os.Message msg = messageHandler.obtainMessage(1);
            msg.obj = url;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this view.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {//处理接收到的消息
            switch (msg.what) {
                case 0://分享
                    Intent intent = new Intent();
                    intent.setType("text/html");
                    intent.setAction(Intent.ACTION_SEND);
                    // Shares the text as an ACTION_SEND intent inside a system chooser, started
                    // from the view's context.
                    intent.putExtra(Intent.EXTRA_TEXT, (String) msg.obj);
                    getContext().startActivity(Intent.createChooser(intent,
                            "分享给好友"));
                    break;
                case 1:
                    IXCPSProxy.getInstance().load(getContext());
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        this.context = context;
        webView = new IXWebViewEx(context);
        // Both clients are attached before any page loads, so every navigation passes through the
        // host check.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // 8 MB application cache kept in a private app directory; the database path below is
        // private to the app as well.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = this.context.getDir("webAppCache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String databasePath = this.context.getDir("webDatabases", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);

        webView.addJavascriptInterface(new SCJavaScriptInterface(), "scjs");

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, layoutParams);

        loadingView = new IXLoadingView(context);
        FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the WebView, so the overlay draws on top of the page.
        addView(loadingView, loadingLayoutParams);

        loadingView.setRetryListener(new IXLoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Marking the failure first makes loadPage show progress immediately; loadPage
                // then clears the flag for the new attempt.
                loadFailed = true;
                reloadUrl(url);
            }
        });
    }

    public IXWebView(Context context) {
        super(context);
        init(context);
    }

    private static boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // URLs without a scheme or a host, such as relative links or about:blank, are never
        // treated as portal links.
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(java.util.Locale.US);
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.US);
        // Letter case is ignored, so the portal host and its subdomains match in any case; a host
        // that only ends with the same text, without the dot, does not match.
        return host.equals("gamecenter.example") || host.endsWith(".gamecenter.example");
    }

    private void loadPage(final String url) {
        // With no WebView (after destroy) or an empty URL, the overlay is hidden and nothing
        // loads.
        if (webView == null || TextUtils.isEmpty(url)) {
            hideAll();
            return;
        }
        // Passes whether the last attempt failed, then clears the flag so this attempt starts
        // clean.
        showProgress(loadFailed);
        loadFailed = false;
        // Posting puts the load on the WebView's message queue, so it runs on its UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    private void setCookies(String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // The level is made into text with + ""; a null from any of the other sources becomes the
        // text null in the cookie.
        String values[] = {AppUtils.getMetaData(context, "IXBEVAN_APPID"), RewardReporter.getInstance().getChannel(), RewardReporter.getInstance().getPlayerId(), RewardReporter.getInstance().getLevel() + "", APushAgent.getRegisterId(context)};

        for (int i = 0; i < COOKIE_KEYS.length; i++) {
            // Each name and value pair is set as its own cookie for the page URL.
            cookieManager.setCookie(url, COOKIE_KEYS[i] + "=" + values[i] + "; ");
        }
        CookieSyncManager.getInstance().sync();
    }

    public void destroy() {
        if (webView != null) {
            // Detaches the WebView from this frame before destroying it; afterwards loads only
            // hide the overlay and goBack returns false.
            ViewGroup view = (ViewGroup) webView.getParent();
            if (view != null)
                view.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    protected void showState(int state) {
        if (loadingView != null) {
            loadingView.showState(state);
        }
    }

    public void loadUrl(String url) {
        this.url = url;
        if (AppUtils.isNetworkAvailable(context)) {
            setCookies(this.url);
            loadPage(this.url);
        } else {
            // With no network, state 2 is shown, no cookies are written and nothing loads.
            showState(2);
        }
    }

    protected void showProgress(boolean immediate) {
        if (loadingView != null) {
            loadingView.showProgress(immediate);
        }
    }

    /**
     * Unlike loadUrl, this leaves cookies as they are.
     */
    public void reloadUrl(String url) {
        this.url = url;
        if (AppUtils.isNetworkAvailable(context)) {
            loadPage(this.url);
        } else {
            showState(2);
        }
    }

    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            // url is refreshed from the WebView, so a later retry reloads from it.
            url = webView.getUrl();
            return true;
        }
        return false;
    }

    protected void hideAll() {
        if (loadingView != null) {
            loadingView.hideAll();
        }
    }

    protected boolean isLoading() {
        // Without an overlay, loading is reported as false.
        return loadingView != null ? loadingView.isLoading() : false;
    }
}
