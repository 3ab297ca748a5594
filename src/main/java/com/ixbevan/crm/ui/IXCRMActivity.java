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
		webView.openUrl(url);
		setContentView(webView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.navigateBack()) {
				return true;
			} else {
				finish();
			}
		}

		return false;
	}
}
