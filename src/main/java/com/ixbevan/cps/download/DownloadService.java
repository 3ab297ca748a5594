/*
 * Runs a one-at-a-time APK download queue whose state is stored through DownloadDao. Commands
 * arrive in onStartCommand as an op code plus an optional AppInfo extra. Queueing or scheduling
 * saves the row and starts a DownloadTask only when none is running; otherwise the item waits as
 * queued. DownloadTask is given the handler, which handles its messages on the main thread.
 * Completion, and a failure, pause or cancel of the running task, lead to startNextTaskOrStop,
 * which starts the oldest queued row or stops the service. Progress shows in one ongoing
 * notification with a fixed id; each state change is broadcast with the package name and a status
 * code.
 */
package com.ixbevan.cps.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.ixbevan.cps.AppInfo;
import com.ixbevan.cps.AppUtils;
import com.ixbevan.cps.activity.LightAppActivity;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class DownloadService extends Service {
	/**
	 * Static counter added to 11000 to give each completion notification its own id; it only
	 * grows, so ids stay distinct within the process.
	 */
	private static int notificationSeq = 1;
	/**
	 * Maps a package name to its completion notification id so op 20 can cancel it; a later
	 * completion of the same package overwrites the entry.
	 */
	private static HashMap<String, Integer> notificationIds = new HashMap<String, Integer>();
	
	private NotificationManager notificationManager;
	/**
	 * Non-null only while a download runs. It is the one-task guard checked by startDownloadTask,
	 * and clearProgressNotification resets it.
	 */
	private DownloadTask downloadTask;
	/**
	 * Messages whose obj has an unexpected type are dropped without effect, and any unlisted what
	 * code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1: // 下载出错
				if (msg.obj instanceof String) {
					broadcastError((String) msg.obj);
				}
				break;
			case 4: // 进度更新
				updateProgress(msg.arg1);
				break;
			case 8: // 下载失败，arg1 非0 时提示用户
				if (msg.obj instanceof AppInfo) {
					if(msg.arg1 == 0)
						handleDownloadFailure((AppInfo) msg.obj,false);
					else
						handleDownloadFailure((AppInfo) msg.obj,true);
				}
				break;
			case 9: // 下载完成
				if (msg.obj instanceof AppInfo) {
					onDownloadFinished((AppInfo) msg.obj);
				}
				break;
			}
			
		}
	};
	/**
	 * Set by showProgressNotification and cleared by clearProgressNotification; updateProgress
	 * skips the notification while it is null.
	 */
	private Notification.Builder progressBuilder;

	/***
	 * 程序加载完成后，自动判断是否有未完成的下载，若有，则进行开始新的下载任务
	 */
	private void resumeInterruptedDownload() {
		// Only the oldest row left in status 4 is resumed. Example trace: it is set back to 1,
		// then saveOrUpdate in queueDownload sees the same version and size with status 1 and
		// keeps the row, and startDownloadTask moves it to 4 and starts the task.
		if (downloadTask == null) {
			// 4: 下载中
			AppInfo appInfo = DownloadDao.getInstance().findByStatus(4);
			if (appInfo != null) {
				// 1: 排队中
				appInfo.setStatus(1);
				DownloadDao.getInstance().updateStatus(appInfo.getPackageName(), 1, appInfo.getProgress());
				queueDownload(appInfo);
			}
		}
	}

	/**
	 *  更新下载的进度
	 */
	@SuppressLint("NewApi")
	private void updateProgress(int progress) {
		if (progressBuilder != null) {
			// The progress bar is set only on API 14 and later; older devices show only the
			// percentage text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				progressBuilder.setProgress(100, progress, false);
			}
			progressBuilder.setContentText(progress+"%");
			Notification notification = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				notification = progressBuilder.build();
			}else{
				notification = progressBuilder.getNotification();
			}
			// This uses the same id 10001 as showProgressNotification, so it replaces the existing
			// notification instead of adding a second one.
			notificationManager.notify(10001, notification);
		}
		if (downloadTask != null) {
			Intent intent = new Intent("cn.ixbevan.cps.DOWNLOAD_STATUS_CHANAGED");
			intent.putExtra("downloadProgress", progress);
			intent.putExtra("packageName", downloadTask.getPackageName());
			intent.putExtra("downloadStatus", 4);
			sendBroadcast(intent);
		}
	}

	/**
	 * 将下载任务加入队列
	 */
	private void queueDownload(AppInfo appInfo) {
		// Items without a positive size or a package name are dropped with no broadcast.
		if(appInfo == null || appInfo.getApkSize() <= 0 || TextUtils.isEmpty(appInfo.getPackageName()))
		{
			return;
		}
		// The insert/keep result is ignored; either way startDownloadTask then starts the item or
		// reports it as queued.
		if (DownloadDao.getInstance().saveOrUpdate(appInfo)) {
		}
		startDownloadTask(appInfo);
	}

	/**
	 * 下载失败，进行处理
	 */
	private void handleDownloadFailure(AppInfo appInfo,final boolean notifyUser) {
		if (appInfo != null) {
			if(notifyUser){
				AppUtils.showToast(this, String.format("\"%s\"下载失败，请稍后重试",appInfo.getSoftName()));
			}
			// 5: 下载失败
			DownloadDao.getInstance().updateStatus(appInfo.getPackageName(),
					5, appInfo.getProgress());
			// The queue advances only when the failed item is the running one or nothing is
			// running; a failure report for another package just marks its row.
			if (downloadTask == null || appInfo.getPackageName().equals(downloadTask.getPackageName())) {
				startNextTaskOrStop();
			}
			
			Intent intent = new Intent("cn.ixbevan.cps.DOWNLOAD_STATUS_CHANAGED");
			intent.putExtra("packageName",appInfo.getPackageName());
			intent.putExtra("downloadStatus", 5);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * 取消下载完成的apk的通知
	 */
	private void cancelNotification(String packageName) {
		if (!TextUtils.isEmpty(packageName) && notificationIds != null && notificationIds.size() > 0) {
			if (notificationIds.containsKey(packageName)) {
				if (notificationManager != null) {
					notificationManager.cancel(notificationIds.get(packageName));
				}
				notificationIds.remove(packageName);
			}
		}
	}

	/**
	 * 显示下载进度条通知
	 */
	@SuppressLint("NewApi")
	private void showProgressNotification(String title, long size, int progress) {
		Intent intent = new Intent(this,LightAppActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent that opens
		// LightAppActivity.
		PendingIntent pi = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		progressBuilder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载 " + title)
				.setContentText(progress+"%")
				.setWhen(System.currentTimeMillis()).setAutoCancel(false)
				.setOngoing(true).setContentIntent(pi);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			progressBuilder.setProgress(100, progress,false);
		}
		Notification notification = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			notification = progressBuilder.build();
		}else{
			notification = progressBuilder.getNotification();
		}
		notificationManager.notify(10001, notification);
	}

	/**
	 * 验证已下载的apk是否有效
	 */
	public static boolean isDownloadedApkValid(Context context,AppInfo appInfo) {
		// A missing file has length 0 and is judged by matchesSize like any other length. A file
		// that passes the size check is valid only if its archive parses and its package name,
		// version name and version code all equal the AppInfo's.
		String apkPath = appInfo.getApkPath();
		File apkFile = new File(apkPath);
		boolean valid = appInfo.matchesSize(apkFile.length());
		if (valid) {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
					apkFile.getPath(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				String apkPackageName = packageInfo.packageName;
				String apkVersionName = packageInfo.versionName;
				int apkVersionCode = packageInfo.versionCode;
				valid = appInfo.getPackageName().equals(apkPackageName)&& appInfo.getVersionName().equals(apkVersionName)
						&& appInfo.getVersionCode() == apkVersionCode;
			} else {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * 开始下载下一个任务，或者停止
	 */
	private void startNextTaskOrStop() {
		// Clearing first sets downloadTask to null, so the startDownloadTask call below sees no
		// running task and actually starts the next item.
		clearProgressNotification();
		
		// 1: 排队中
		AppInfo appInfo = DownloadDao.getInstance().findByStatus(1);
		if (appInfo != null) {
			startDownloadTask(appInfo);
		} else {
			// With nothing queued, the service leaves the foreground and stops itself.
			stopForeground(true);
			stopSelf();
		}
	}

	/***
	 * 开始下载指定appInfo的服务
	 */
	private void startDownloadTask(AppInfo appInfo) {
		if (appInfo != null) {
			Intent intent = new Intent("cn.ixbevan.cps.DOWNLOAD_STATUS_CHANAGED");
			intent.putExtra("packageName", appInfo.getPackageName());
			// When a task is already running, the row's status is not changed here; only a queued
			// broadcast goes out.
			if (downloadTask == null) {
				DownloadDao.getInstance().updateStatus(
						appInfo.getPackageName(), 4,
						appInfo.getProgress());
				downloadTask = new DownloadTask(this, appInfo, handler);
				downloadTask.execute();
				showProgressNotification(appInfo.getSoftName(),appInfo.getApkSize(), appInfo.getProgress());
				// 2: 开始下载
				intent.putExtra("downloadStatus", 2);
			} else {
				// 1: 排队中
				intent.putExtra("downloadStatus", 1);
			}
			sendBroadcast(intent);
		}
	}

	/**
	 * 发送下载错误广播
	 */
	private void broadcastError(String packageName) {
		Intent intent = new Intent("cn.ixbevan.cps.DOWNLOAD_STATUS_CHANAGED");
		intent.putExtra("packageName", packageName);
		intent.putExtra("downloadStatus", -1);
		sendBroadcast(intent);
	}

	/**
	 * 清空下载进度条通知
	 */
	private void clearProgressNotification() {
		notificationManager.cancel(10001);
		progressBuilder = null;
		downloadTask = null;
	}
	
	/**
	 * 下载完毕的Apk通知的点击事件，即安装该Apk
	 */
	@SuppressLint("NewApi")
	private void showCompleteNotification(AppInfo appInfo) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type marks the file URI as an Android package archive, so the view intent is
		// resolved by an installer.
		intent.setDataAndType(Uri.parse("file:///" + appInfo.getApkPath()),"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = null;
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(appInfo.getSoftName()).setContentText("下载成功，点此安装")
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentIntent(pendingIntent);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			notification = builder.build();
		}else{
			notification = builder.getNotification();
		}
		// Example: the first completion in a process uses id 11001 and the next uses 11002,
		// because the counter is static and outlives a service instance.
		final int notifyId = notificationSeq + 11000;
		notificationManager.notify(notifyId, notification);
		notificationIds.put(appInfo.getPackageName(), notifyId);
		notificationSeq ++;
	}

	/***
	 * 将appInfo加入队列
	 */
	private void scheduleDownload(AppInfo appInfo) {
		if (appInfo != null) {
			if (DownloadDao.getInstance().saveOrUpdate(appInfo)) {
			}
			// The decision uses the database, not downloadTask: any row in status 4 makes this
			// item report queued. When it does start, two broadcasts go out, 2 from
			// startDownloadTask and then 3 here.
			AppInfo downloading = DownloadDao.getInstance().findByStatus(4);
			Intent intent = new Intent("cn.ixbevan.cps.DOWNLOAD_STATUS_CHANAGED");
			intent.putExtra("packageName", appInfo.getPackageName());
			if (downloading == null) {
				startDownloadTask(appInfo);
				// 3: 已调度
				intent.putExtra("downloadStatus", 3);
			} else {
				intent.putExtra("downloadStatus", 1);
			}
			sendBroadcast(intent);
		}
	}
	
	/**
	 * 下载完成，安装APK
	 */
	private void onDownloadFinished(AppInfo appInfo) {
		if (appInfo != null) {
			// The row is deleted before moving on, so the findByStatus call inside
			// startNextTaskOrStop cannot pick the finished package again.
			DownloadDao.getInstance().deleteByPackageName(appInfo.getPackageName());
			startNextTaskOrStop();

			Intent intent = new Intent("cn.ixbevan.cps.DOWNLOAD_STATUS_CHANAGED");
			intent.putExtra("packageName", appInfo.getPackageName());
			// 9: 下载完成
			intent.putExtra("downloadStatus", 9);
			sendBroadcast(intent);
			
			AppUtils.showToast(this, String.format("\"%s\"下载完成", appInfo.getSoftName()));
			// 判断下载完成后是否安装
			if (appInfo.getToInstall() == 1) {
				AppUtils.installApk(this, appInfo.getApkPath());
			} 
			// 发出下载完成Notification
			showCompleteNotification(appInfo);
		}
	}

	/***
	 * 暂停下载
	 */
	private void pauseDownload(AppInfo appInfo) {
		if(appInfo == null)
		{
			return;
		}
		// Pausing deletes the row the same way cancelDownload does, but it keeps the temporary
		// file that cancelDownload removes.
		DownloadDao.getInstance().deleteByPackageName(appInfo.getPackageName());
		if (downloadTask != null && appInfo.getPackageName().equals(downloadTask.getPackageName())) {
			downloadTask.stopDownload();
			startNextTaskOrStop();
		}
		Intent intent = new Intent("cn.ixbevan.cps.DOWNLOAD_STATUS_CHANAGED");
		intent.putExtra("packageName", appInfo.getPackageName());
		// 6: 暂停
		intent.putExtra("downloadStatus", 6);
		sendBroadcast(intent);
	}

	/**
	 * 取消下载（需删除临时文件，以便下次重新下载）
	 */
	private void cancelDownload(AppInfo appInfo) {
		if(appInfo == null)
		{
			return;
		}
		DownloadDao.getInstance().deleteByPackageName(appInfo.getPackageName());
		if (downloadTask != null && appInfo.getPackageName().equals(downloadTask.getPackageName())) {
			downloadTask.stopDownload();
			startNextTaskOrStop();
		}
		// 清空临时文件
		String tmpPath = appInfo.getTmpPath();
		// The temporary file is removed even when this package was not the running download.
		File tmpFile = new File(tmpPath);
		if(tmpFile.exists()){
			tmpFile.delete();
		}
		Intent intent = new Intent("cn.ixbevan.cps.DOWNLOAD_STATUS_CHANAGED");
		intent.putExtra("packageName", appInfo.getPackageName());
		// 7: 取消
		intent.putExtra("downloadStatus", 7);
		sendBroadcast(intent);
	}

	/***
	 * 停止下载（因下载失败而停止）
	 */
	private void stopDownloadTask(AppInfo appInfo) {
		if(appInfo != null)
		{
			if (downloadTask != null && appInfo.getPackageName().equals(downloadTask.getPackageName())) {
				downloadTask.stopDownload();
			}
			// Stopping is reported as a failure without a toast: the row is marked 5 and the queue
			// may advance.
			handleDownloadFailure(appInfo, false);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Ops -1 and 11 to 15 act only when an AppInfo extra is attached; ops 1 and 20 act
			// only when it is absent. Unknown ops do nothing.
			int op = intent.getIntExtra("op", 0);
			Serializable extra = intent.getSerializableExtra("appInfo");
			if (extra != null && extra instanceof AppInfo) {
				AppInfo appInfo = (AppInfo) extra;
				switch (op) {
				case -1: // 关闭服务
					// Closing stops the running task and the service, but queued rows stay in the
					// database for a later resume.
					if (downloadTask != null) {
						downloadTask.stopDownload();
					}
					clearProgressNotification();
					stopSelf();
					break;
				case 11: // 加入下载队列
					queueDownload(appInfo);
					break;
				case 12: // 调度下载
					scheduleDownload(appInfo);
					break;
				case 13: // 停止下载
					stopDownloadTask(appInfo);
					break;
				case 14: // 暂停下载
					pauseDownload(appInfo);
					break;
				case 15: // 取消下载
					cancelDownload(appInfo);
					break;
				}
			} else {
				switch (op) {
				case 1: // 恢复中断的下载
					resumeInterruptedDownload();
					break;
				case 20: // 取消下载完成通知
					String packageName = intent.getStringExtra("packageName");
					cancelNotification(packageName);
					break;
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent, which the null check above handles.
		return Service.START_STICKY;
	}

}
