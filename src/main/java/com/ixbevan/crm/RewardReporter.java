/*
 * Tracks each player's online minutes in SharedPreferences and reports level, payment and playtime
 * to a server. An OnlineTimer thread adds a minute to the stored count and, from ten minutes on,
 * queues a report; sendData queues one too. A Handler puts reports into an eight-slot ring of URL
 * templates and sends them one at a time as ReportTask requests, each of which zeroes the stored
 * minutes when done. init must run first to set the application and the player id.
 */
package com.ixbevan.crm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

public class RewardReporter {
	private static String TAG = "IXData";

	private static RewardReporter instance = null;
	private RewardReporter() {

	}
	public static RewardReporter getInstance() {
		if (instance == null) {
			synchronized (RewardReporter.class) {
				instance = new RewardReporter();
			}
		}
		return instance;
	}

	/**
	 * Commits one int; does nothing until init sets application, and logs any failure.
	 */
	private void saveInt(String key, int value){
		if (null == application)
			return;

		SharedPreferences prefs;
		try {
			prefs = application.getSharedPreferences("ixbevan_crm_data", Activity.MODE_PRIVATE);
			prefs.edit().putInt(key, value).commit();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	
	/**
	 * Gives 0, not defaultValue, while application is unset, and 0 if reading throws.
	 */
	private int loadInt(String key, int defaultValue){
		int retVal = 0;
		if (null == application)
			return retVal;
		SharedPreferences prefs;
		try {
			prefs = application.getSharedPreferences("ixbevan_crm_data", Activity.MODE_PRIVATE);
			retVal = prefs.getInt(key, defaultValue);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return retVal;
	}
	
	private Application application = null;
	private String playerId = "";
	private String channel = "";
	private String level = "1";

	private OnlineTimer timer = null;
	private String appId = "";

	public void init(Activity activity, String channel, String playerid){
		application = activity.getApplication();
		this.channel = channel;
		this.playerId = playerid;

		this.appId = AppUtils.getMetaData(application, "IXBEVAN_APPID");
		
		// A login again, maybe as another player, replaces the timer of the last one.
		stopTimer();
		startTimer();
	}

	public void sendData(String level, int amount){
		this.level = level;
		enqueue(level, amount);
	}

	/**
	 * True only when a reminder toast was shown: no appId and no IXBEVAN_APPID meta-data, or
	 * meta-data present but playerId or channel empty.
	 */
	public boolean checkConfig(Activity activity){
		boolean retVal = true;
		if (!TextUtils.isEmpty(appId)) { //初始化函数已正确配置，不需提醒
			retVal = false;
		} else if (TextUtils.isEmpty(AppUtils.getMetaData(application, "IXBEVAN_APPID"))){
			Toast.makeText(activity, "还没有填写IXSDK_APPID", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(playerId) || TextUtils.isEmpty(channel)){
			Toast.makeText(activity, "需要先调用初始化接口", Toast.LENGTH_SHORT).show();
		} else {
			retVal = false;
		}
		return retVal;
	}

	public String getAppId(){
		return appId;
	}

	public String getChannel(){
		return channel;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getLevel() {
		return level;
	}

	public int getOnlineTime(){
		int onlineTime = 0;
		if (!TextUtils.isEmpty(playerId)) {
			onlineTime = loadInt(playerId + "_time",0);
		}
		return onlineTime;
	}

	/**
	 * Needs a non-empty playerId; does nothing while a timer exists, so repeated resumes keep one
	 * thread.
	 */
	public void startTimer(){
		if (!TextUtils.isEmpty(playerId)) {
			if (timer == null) {
				timer = new OnlineTimer(playerId);
				timer.start();
			}
		}
	}

	public synchronized void stopTimer(){
		if(timer!=null&&timer.isRunning()){
			timer.stopRunning();
			timer=null;
		}
	}

	/**
	 * Stopping first keeps the old thread from writing its count over the zero; the new timer then
	 * loads 0.
	 */
	public void resetOnlineTime(){
		stopTimer();
		saveInt(playerId + "_time", 0);
		startTimer();
	}

	//待上报URL的环形队列
	private String[] urlQueue = new String[8];
	/**
	 * Head is the next URL to send and tail the next free slot; one slot stays empty, so head ==
	 * tail means empty and at most seven URLs wait.
	 */
	private int queueHead = 0;
	private int queueTail = 0;

	/**
	 * Only hands level and amount to the handler, since the timer thread calls this too; the ring
	 * is changed only in handleMessage.
	 */
	private void enqueue(String level,int amount){
		Bundle data = new Bundle();
		data.putString("level", level);
		data.putInt("amount", amount);

		Message msg = new Message();
		msg.what = 0;
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Non-null while a request is in flight, which holds back message 1 until message 2 clears it.
	 */
	private ReportTask mCurrentTask = null;
	private class ReportTask extends AsyncTask<String, Integer, Integer> {
		private Context context = null;
		private String url = "";

		public ReportTask(Application application, String url) {
			super();
			this.context = application;
			this.url = url;
		}

		@Override
		protected Integer doInBackground(String... params) {
			return requestUrl(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onResult(result);
		}

		/**
		 * Runs for any result, even -1: minutes are zeroed and message 2 lets the next URL go.
		 */
		protected void onResult(Integer result) {
			RewardReporter.getInstance().resetOnlineTime();
			handler.sendEmptyMessage(2);
		}

		/**
		 * Status code of the GET, or -1 if there is no status line or the request throws.
		 */
		protected Integer requestUrl(String... strUrl) {
			Logger.logWarning(TAG, "url:" + this.url);
			try {
				HttpGet httpRequest = new HttpGet(url);
				HttpResponse httpResponse = HttpClientProvider.createHttpClient(context).execute(httpRequest);
				if (httpResponse.getStatusLine() != null) {
					StatusLine statusLine = httpResponse.getStatusLine();
					return statusLine.getStatusCode();
				}
				return -1;
			} catch (Exception ex) {
				Logger.logWarning(TAG, "ex: " + ex.toString());
				return -1;
			}

		}
	}

	/**
	 * Runs on the looper of the thread that first called getInstance, so queue, send and release
	 * never overlap.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: { //enqueue
				Bundle data = msg.getData();
				if (data != null) {
					String level = data.getString("level");
					int amount = data.getInt("amount");
					// When full the new report is dropped; for example, head 0 and tail 7 give
					// nextTail 0. Message 1 is still sent.
					int nextTail = (queueTail + 1) % 8;
					if (nextTail != queueHead) {
						// The values are URL-encoded. playtime is left as a literal %d so the minutes
						// are filled in when the URL is sent. For example, 12 minutes gives playtime=12.
						urlQueue[queueTail] = String.format(Locale.CHINA,
								AppUtils.getMetaData(application, "IXBEVAN_SERVER") + "/lua/content.lua?aid=%s&channel=%s&player=%s&level=%s&pay=%s&playtime=%s",
								Uri.encode(getAppId()), Uri.encode(getChannel()), Uri.encode(getPlayerId()), Uri.encode(level), String.valueOf(amount), "%d");
						queueTail = nextTail;
						Logger.logInfo("xxxx", ">> add: " + urlQueue[(queueTail + 7) % 8]);
					}
				}
				sendEmptyMessage(1);
			} break;
			case 1: { //dequeue
				if (mCurrentTask == null) {
					if (queueHead != queueTail) {
						String queuedUrl = urlQueue[queueHead];
						if(!TextUtils.isEmpty(queuedUrl)){
							// Minutes are read when sending, not when queued.
							String reportUrl = queuedUrl.replace("%d", String.valueOf(getOnlineTime()));
							Logger.logWarning("xxxx", "----------------\n ++ new: " + reportUrl);
							mCurrentTask = new ReportTask(application, reportUrl);
							mCurrentTask.execute();
							queueHead = (queueHead + 1) % 8;
						}
					}
				}
			} break;
			case 2: { //release
				mCurrentTask = null;
				sendEmptyMessage(1);
			}break;
			}
		}
	};

	/**
	 * Counts one player's minutes on its own thread, waking every 3 seconds and adding a minute
	 * once 60 seconds have passed.
	 */
	private class OnlineTimer extends Thread{
		private volatile boolean running = true;
		private String playerKey = "";
		private int onlineMinutes = -1;
		private final int intervalMillis = 1 * 60 * 1000;

		public OnlineTimer(String playerKey){
			super();
			this.playerKey = playerKey;
		}

		public void stopRunning(){
			running = false;
		}

		public boolean isRunning(){
			return running;
		}

		@Override
		public void run(){
			if(!TextUtils.isEmpty(playerKey)){
				if(-1 == onlineMinutes)
					onlineMinutes = loadInt(playerKey + "_time", 0);
				long start = System.currentTimeMillis();
				while(running){
					if (System.currentTimeMillis() > intervalMillis + start) {
						start = System.currentTimeMillis();
						// Under the lock that stopTimer holds, so a stopped thread saves nothing
						// after a reset.
						synchronized (RewardReporter.this) {
							if (!running)
								break;
							onlineMinutes++;
							saveInt(playerKey + "_time", onlineMinutes);
						}
						// From ten minutes on, every further minute queues a report at the current
						// level with amount 0.
						if (onlineMinutes >= 10) {
							enqueue(RewardReporter.getInstance().getLevel(), 0);
						}
						Logger.logInfo(TAG, "onlineTime="+onlineMinutes);
					}

					try {
						// A stop takes up to about 3 seconds to end the loop; an interrupt is
						// printed and the loop goes on.
						sleep(3 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
