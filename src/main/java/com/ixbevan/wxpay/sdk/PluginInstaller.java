/*
 * Installs a bundled helper APK in three stages. An AsyncTask copies it from assets to storage
 * behind a progress dialog, and the system package installer is then opened on the copy. A polling
 * thread waits until the app is back in the foreground and checks the installed package's version
 * and signature. Results reach the caller's InstallCallback on the main thread through a Handler,
 * using code 0 for success, 1 for invalid and 2 for failure. Starting a copy or a check first
 * cancels the previous one, so at most one of each runs.
 */
package com.ixbevan.wxpay.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

/** 微信支付插件安装辅助类 */
public class PluginInstaller {
	public interface InstallCallback {
		void onSuccess();
		void onInvalid();
		void onFailure();
	}
	
	private Dialog dialog = null;
	/** 将插件APK拷贝到存储上的异步任务 */
	private ApkCopyTask copyTask = null;
	/** 安装APK后，持续检测插件是否已安装的线程 */
	private PluginCheckThread checkThread = null;
	private InstallCallback callback;
	/** 切回UI主线程，通知安装结果 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// A null callback, as left by cancelCopy until install assigns a new one, drops the
			// result silently.
			if(callback == null) return;
			switch (msg.what) {
			case 0:	//安装成功
				callback.onSuccess();
				break;
			case 1:	//安装的版本或签名不符
				callback.onInvalid();
				break;
			case 2:	//安装失败
				callback.onFailure();
				break;
			}
		}
	};
	
	/** 取消正在进行的复制操作 */
	private void cancelCopy() {
		if(copyTask != null) {
			callback = null;
			copyTask.cancel(true);
			copyTask = null;
		}
	}
	
	/** 安装APK后，开始启动检测线程 */
	private void startCheck(Activity activity) {
		// Any earlier check thread is stopped and cleared first, so the null test passes and a
		// single new thread polls.
		cancelCheck();
		if(checkThread == null) {
			checkThread = new PluginCheckThread(activity);
			checkThread.start();
		}
	}
	
	/** 从指定路径安装微信支付插件 */
	private void installApk(Activity activity, String path) {
		// An empty or null path means the copy failed or was cancelled. The user sees a message,
		// and both the button and the back key report failure code 2.
		if(TextUtils.isEmpty(path)) {//复制失败，无插件安装文件，提示用户稍后再试
			dialog = IXDialogUtil.show(activity, "安装微信支付插件", "微信安全支付插件安装失败，请稍后再试...", new IXDialogUtil.ConfirmCallback() {
				public void onConfirm() {
					IXDialogUtil.dismiss(dialog);
					handler.sendEmptyMessage(2);
				}
				public void onCancel() {
					IXDialogUtil.dismiss(dialog);
					handler.sendEmptyMessage(2);
				}
			});
		}else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The APK is opened by file URI with the package-archive MIME type so the system
			// installer handles it. startActivity returns at once, so the check thread starts
			// right away and waits for the installer to finish.
			intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
			activity.startActivity(intent);
			//启动线程检测微信支付插件是否已安装
			startCheck(activity);
		}
	}
	
	/** 取消正在进行的检测操作 */
	private void cancelCheck() {
		if(checkThread != null) {
			checkThread.stopCheck();
			checkThread = null;
		}
	}
	
	/**
	 * 安装插件
	 * @param activity 当前Activity
	 * @param callback 插件安装结果回调，在主线程中执行
	 */
	public void install(Activity activity, InstallCallback callback) {
		// cancelCopy always leaves copyTask null, so the test passes and each install call starts
		// a fresh task with the new callback.
		cancelCopy();
		if(copyTask == null) {
			this.callback = callback;
			copyTask = new ApkCopyTask(activity);
			copyTask.execute();
		}
	}
	
	/** 将插件APK拷贝到存储上的异步任务 */
	private class ApkCopyTask extends AsyncTask<String, Integer, String> {
		/** 操作是否未被取消 */
		private boolean notCancelled = false;
		/** 读取插件Apk时显示的进度条对话框 */
		private Dialog progressDialog = null;
		public Activity activity;
		
		public ApkCopyTask(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Backing out of the progress dialog cancels this task, which leads to onCancelled.
			progressDialog = IXProgressUtil.show(activity, "正在安装微信支付插件，请稍候...", new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		
		/** 
		 * 将APK从assets目录中拷贝到存储上<br>
		 * 优先放在外部存储的data目录中，外部存储不可用时放在内部存储的apks目录中
		 */
		protected String copyPlugin(String... params) {
			// Set when background work starts; onCancelled clears it, and onCopyFinished only
			// installs while it is still true.
			notCancelled = true;
			String filepath = null;
			//优先存放在外部存储上
			if(SdkUtils.isExternalStorageMounted() && SdkUtils.getAvailableExternalStorage() > 1024 * 1024) {
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "data");
				if(!file.exists()) file.mkdirs();
				filepath = file.getPath();
			}
			//外部存储不可用，存放在内部存储上
			if(TextUtils.isEmpty(filepath)) {
				// Falls back to the app's own apks directory, opened world-readable, with mode 705
				// applied so other users get read and execute access to the directory.
				filepath = activity.getDir("apks", Context.MODE_WORLD_READABLE).getAbsolutePath();
				SdkUtils.setFilePermission("705", filepath);
			}
			//在指定目录中创建APK文件路径
			filepath += File.separator + "WXSafePlugin.apk";
			File destfile = new File(filepath);
			//删除同名旧文件
			if(destfile.exists()) destfile.delete();
			if(SdkUtils.copyAssetToFile(activity, "WXSafePlugin.apk", filepath)) {
				// Files in internal storage get mode 604 (owner read/write, others read); files
				// under external storage keep their default permissions.
				if(!TextUtils.isEmpty(filepath) && !filepath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
					//修改内部存储上文件的权限
					SdkUtils.setFilePermission("604", filepath);
				}
			}else {
				// On copy failure the method returns null and removes any partial file, which
				// makes installApk show the failure prompt.
				filepath = null;
				if(destfile.exists()) destfile.delete();//复制失败时删除残留文件
			}
			return filepath;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			notCancelled = false;
			// After a cancel, the progress dialog is closed and installApk receives null, so the
			// user sees the failure prompt and code 2 is reported.
			IXProgressUtil.dismiss(progressDialog);
			installApk(activity, null);
		}
		protected void onCopyFinished(String apkpath) {
			// After a normal finish, the progress dialog is closed and the path is handed to
			// installApk; a null path here also shows the failure prompt.
			IXDialogUtil.dismiss(progressDialog);
			if(notCancelled) installApk(activity, apkpath);
		}
		@Override
		protected String doInBackground(String... params) {
			return copyPlugin(params);
		}
		@Override
		protected void onPostExecute(String result) {
			onCopyFinished(result);
		}
	}
	
	/** 检测是否已安装微信支付插件的线程 */
	private class PluginCheckThread extends Thread {
		private volatile boolean running = true;
		private Activity activity = null;
		
		public PluginCheckThread(Activity activity) {
			this.activity = activity;
		}
		
		public void stopCheck() {
			running = false;
		}
		
		@Override
		public void run() {
			// Polls every 500 ms while not stopped and while the activity is not finishing. Once
			// the app is in the foreground again, it makes one check and the thread ends.
			while(running && activity != null && !activity.isFinishing()) {
				try {Thread.sleep(500);}catch (InterruptedException e) {e.printStackTrace();}
				if(SdkUtils.isAppInForeground(activity)) {
					//检查插件的版本号和签名
					if(SdkUtils.isPackageInstalledWithVersion(activity, "com.ixbevan.wxpay.plugin", 2) &&
							SdkUtils.getSignatureMd5(activity, "com.ixbevan.wxpay.plugin").equals("2ff0b78d1e84d9eab34e8d64d8065cd3"))
						handler.sendEmptyMessage(0);
					else handler.sendEmptyMessage(1);
					return;
				}
			}
		}
	}
}
