package com.ixbevan.cps.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixbevan.cps.AppInfo;
import com.ixbevan.cps.AppUtils;
import com.ixbevan.cps.TextHolder;
import com.ixbevan.cps.WebPanelView;
import com.ixbevan.cps.download.DownloadService;

import org.json.JSONObject;

/**
 * The wall page in a WebPanelView, with its loading and error overlays. The page drives
 * DownloadService through the JavaScript interface "cps" and is told each status change by a call
 * to its function onDownloadStatus(packageName, status, progress).
 */
public class OnlineWebView extends FrameLayout {
	private WebPanelView panel;
	private WebView webView;
	private OnlineLoadingView loadingView;
	private Callback callback;
	private String url;
	private boolean loadFailed = false;
	/** The JSON of the app that the detail button downloads. */
	private final TextHolder detailApp = new TextHolder();

	public interface Callback {
		void onPageStarted(String url);
		void onReady();
		void onPageFinished(String url);
		void onReceivedError(String message);
	}

	/**
	 * Exposed to the page as "cps". Each download call takes the app as JSON in AppInfo's keys and
	 * sends the matching command to DownloadService. These run off the main thread.
	 */
	public class DownloadJavaScriptInterface {
		@JavascriptInterface
		public void download(String appJson) {
			sendCommand(11, appJson);
		}

		@JavascriptInterface
		public void schedule(String appJson) {
			sendCommand(12, appJson);
		}

		@JavascriptInterface
		public void stop(String appJson) {
			sendCommand(13, appJson);
		}

		@JavascriptInterface
		public void pause(String appJson) {
			sendCommand(14, appJson);
		}

		@JavascriptInterface
		public void cancel(String appJson) {
			sendCommand(15, appJson);
		}

		/**
		 * Shows the bottom bar, its button labelled text; a tap on it downloads the app as download
		 * does.
		 */
		@JavascriptInterface
		public void showDetailButton(final String text, final String appJson) {
			post(new Runnable() {
				@Override
				public void run() {
					detailApp.text = appJson;
					((Button) panel.findViewById(0x8021)).setText(text);
					panel.showBottomBar();
				}
			});
		}

		@JavascriptInterface
		public void hideDetailButton() {
			post(new Runnable() {
				@Override
				public void run() {
					panel.hideBottomBar();
				}
			});
		}

		@JavascriptInterface
		public void ready() {
			post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onReady();
					}
				}
			});
		}

		@JavascriptInterface
		public void close() {
			getContext().sendBroadcast(new Intent("cn.ixbevan.cps.PACKAGE_FINISH"));
		}
	}

	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (webView != null) {
				webView.loadUrl("javascript:onDownloadStatus("
						+ JSONObject.quote(intent.getStringExtra("packageName")) + ","
						+ intent.getIntExtra("downloadStatus", 0) + ","
						+ intent.getIntExtra("downloadProgress", 0) + ")");
			}
		}
	};

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public OnlineWebView(Context context) {
		super(context);
		panel = new WebPanelView(context);
		addView(panel);
		webView = (WebView) panel.findViewById(0x8022);
		loadingView = (OnlineLoadingView) panel.findViewById(0x8023);
		loadingView.setRetryListener(new OnlineLoadingView.RetryListener() {
			@Override
			public void onRetry() {
				loadPage(url);
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (callback != null) {
					callback.onPageStarted(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A failed load keeps its error overlay.
				if (!loadFailed) {
					loadingView.hide();
				}
				if (callback != null) {
					callback.onPageFinished(url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadFailed = true;
				loadingView.showError();
				if (callback != null) {
					callback.onReceivedError(description);
				}
			}
		});
		panel.findViewById(0x8021).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCommand(11, detailApp.text);
			}
		});
		webView.addJavascriptInterface(new DownloadJavaScriptInterface(), "cps");
		getContext().registerReceiver(statusReceiver, new IntentFilter("cn.ixbevan.cps.DOWNLOAD_STATUS_CHANAGED"));
	}

	private void sendCommand(int op, String appJson) {
		Intent intent = new Intent(getContext(), DownloadService.class);
		intent.putExtra("op", op);
		intent.putExtra("appInfo", AppInfo.fromJsonString(appJson));
		getContext().startService(intent);
	}

	/**
	 * Loads url under the loading overlay; a null url, or no network, shows the error overlay,
	 * whose retry loads it again.
	 */
	public void loadPage(String url) {
		this.url = url;
		if (webView == null) {
			return;
		}
		if (url == null || !AppUtils.isNetworkAvailable(getContext())) {
			loadingView.showError();
			return;
		}
		loadFailed = false;
		loadingView.showLoading(true);
		webView.loadUrl(url);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public boolean handleBackKey() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public void release() {
		if (webView != null) {
			getContext().unregisterReceiver(statusReceiver);
			panel.stopLoading();
			webView.destroy();
			webView = null;
		}
	}
}
