/*
 * Full-screen activity that hosts an IXWebView on a fixed start page. The back key steps back
 * through web history and finishes the activity once goBack reports there is nothing to go back
 * to.
 */
package com.ixbevan.crm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixbevan.crm.ui.component.IXWebView;

public class IXCRMActivity extends Activity {
	private IXWebView webView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		webView = new IXWebView(this);
		String url = "http://gamecenter.example/";
		webView.loadUrl(url);
		setContentView(webView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.goBack()) {
				return true;
			} else {
				finish();
			}
		}

		return false;
	}
}
