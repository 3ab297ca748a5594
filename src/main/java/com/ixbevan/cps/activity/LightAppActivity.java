/*
 * Hosts a WallView screen and prepares the download machinery when it is created. The steps run in
 * a set order: create the APK and icon directories, bind the DownloadDao singleton to this
 * context, ask DownloadService to resume an interrupted download (op 1), register a receiver that
 * closes the activity on a package-finish broadcast, then build the view. DownloadDao.init runs
 * before the service is started, so the service's database queries find a helper in place. The
 * back key goes to the embedded web view first and closes the activity only when the web view does
 * not handle it.
 */
package com.ixbevan.cps.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.ixbevan.cps.BackBar;
import com.ixbevan.cps.WallView;
import com.ixbevan.cps.download.DownloadDao;
import com.ixbevan.cps.download.DownloadDatabaseHelper;
import com.ixbevan.cps.download.DownloadService;

import java.io.File;

public class LightAppActivity extends Activity {
	private WallView view = null;
	private BroadcastReceiver finishReceiver = null;
	
	/**
	 * 检查apk 和 icon 目录是否存在，若不存在，则创建
	 */
	public static void ensureDataDirs(){
		File apkDir = new File(DownloadDatabaseHelper.APK_DIR);
		if(!apkDir.exists()) {
			// mkdirs also creates any missing parent directories of the path.
			apkDir.mkdirs();
		}
		File iconDir = new File(DownloadDatabaseHelper.ICON_DIR);
		if(!iconDir.exists()) {
			iconDir.mkdirs();
		}
	}
	
	private void registerFinishReceiver() {
		// The receiver is built once and reused by later calls; unregisterFinishReceiver resets
		// the field, so the next registration builds a new one.
		if (finishReceiver == null) {
			finishReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null) {
						String action = intent.getAction();
						if (!TextUtils.isEmpty(action) && action.equals("cn.ixbevan.cps.PACKAGE_FINISH")) {
							LightAppActivity.this.finish();
						}
					}
				}
			};
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.ixbevan.cps.PACKAGE_FINISH");
		// This receiver stays registered until onDestroy, so the activity closes on this broadcast
		// even while it is in the background.
		registerReceiver(finishReceiver, intentFilter);
	}
	
	private void unregisterFinishReceiver() {
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
	}
	
	/**
	 * 启动下载服务，恢复中断的下载
	 */
	private void startDownloadService()
	{
		Intent intent = new Intent(this, DownloadService.class);
		// No appInfo extra is attached, so onStartCommand takes its second switch, where op 1
		// calls resumeInterruptedDownload.
		intent.putExtra("op", 1);
		startService(intent);
	}
	
	public void initView(Context context) {
		view = new WallView(this);
		view.setBackListener(new BackBar.OnBackClickListener() {
			
			@Override
			public void onBack() {
				// The isFinishing check keeps finish from being called a second time while the
				// activity is already closing.
				if (!isFinishing()) {
					finish();
				}
			}
		});
		setContentView(view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ensureDataDirs();
		DownloadDao.getInstance().init(this);
		startDownloadService();
		registerFinishReceiver();
		initView(this);
	}
	
	@Override
	protected void onDestroy() {
		unregisterFinishReceiver();
		if (view != null) {
			view.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the web view reports that it handled the key, the event is consumed here;
			// otherwise the activity finishes.
			if (view.getWebView() != null && view.getWebView().handleBackKey()) {
				return true;
			} else {
				finish();
			}
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The web view is given focus again each time the activity returns to the foreground.
		if (view.getWebView() != null) {
			view.getWebView().requestFocus();
		}
	}
}
