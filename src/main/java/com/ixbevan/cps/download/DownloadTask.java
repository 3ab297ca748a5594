/*
 * Downloads an APK on a background thread into a temporary file, resumes a partial file with an
 * HTTP Range request, and renames the temporary file to the final apk path once its size matches.
 * Progress and the outcome go to the Handler from the UI-thread callbacks: what 4 for progress, 8
 * for failure and 9 for success. stopDownload sets a flag that the read loop and both callbacks
 * check. noSpaceError is set in the background and read and cleared in onPostExecute.
 */
package com.ixbevan.cps.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixbevan.cps.AppInfo;
import com.ixbevan.cps.AppUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

	private Handler handler;
	private Context context;
	private AppInfo downloadInfo;
	/**
	 * Last percentage sent to the handler; it is set on the UI thread in handleProgress, and the
	 * read loop compares against it to limit how often it publishes.
	 */
	private int progress;
	private boolean cancelled = false;
	/**
	 * Set when free space is too low, then read and cleared by handleResult so the toast appears
	 * once.
	 */
	private boolean noSpaceError = false;
	
	public DownloadTask(Context context, AppInfo downloadInfo, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		this.downloadInfo = downloadInfo;
		this.cancelled = false;		
		progress = 0;
	}
	
	@Override
	protected String doInBackground(String... param) {
		return downloadFile(param);
	}
	
	/**
	 * The urls argument is not read, because the URL comes from downloadInfo; the result is the
	 * apk path, or null on failure, cancellation or missing input.
	 */
	protected String downloadFile(String... urls) {
		String apkPath = null;
		long maxLength = this.downloadInfo.getApkSize();
		// An empty URL or a zero expected size leaves apkPath null, so null is returned.
		if(!TextUtils.isEmpty(downloadInfo.getDownloadUrl())&& maxLength != 0) {
			File dir = new File("sdcard/data/com/ixbevan_cps/apk/");
		    if (!dir.exists()) {
		        dir.mkdirs();
		    }
		    apkPath=downloadInfo.getApkPath();
		    File targetFile = new File(apkPath);
		    
		    // An apk already on disk that passes this check is returned at once without any
		    // network access.
		    if(!DownloadService.isDownloadedApkValid(this.context, downloadInfo)){
				// require 5 MB of free space beyond the apk size
				long spaceLimit = maxLength + 5242880L;
				// For example, a 20,000,000-byte apk needs more than 25,242,880 bytes free.
				if (AppUtils.getAvailableSpace() > spaceLimit) {
					String tmpApkPath = downloadInfo.getTmpPath();
					File tmpApkFile= new File(tmpApkPath);
					
					int tryTimes = 0;
					// Each pass opens one connection; finally returns once a file of the matching
					// size exists, otherwise tryTimes becomes 1 and the loop ends.
					while(!cancelled && tryTimes < 1){
						try{
							long downloadedLength = tmpApkFile.length();
							byte[] buf = new byte[30 * 1024];					
							int progress = 0;
							boolean resume = false;
							// Example: 3,000,000 bytes already saved of 10,000,000 gives 30; the
							// value is clamped to 0..100 in case the temp file outgrew the
							// expected size.
							if(tmpApkFile.exists() && downloadedLength > 0){
								resume = true;
								progress = (int) (100 * downloadedLength / maxLength);
								if(progress < 0) {
									progress = 0;
								} else if(progress > 100) {
									progress = 100;
								}
							}
							this.publishProgress(progress);				
							
							HttpURLConnection conn = (HttpURLConnection) new URL(downloadInfo.getDownloadUrl()).openConnection();
							conn.setConnectTimeout(5000);
							// Identity encoding keeps lengths and Range offsets in raw file bytes.
							conn.setRequestProperty("Accept-Encoding", "identity");
							conn.setRequestMethod("GET");
							conn.setDoInput(true);
							if(resume) {
								conn.setRequestProperty("Range", "bytes="+downloadedLength+"-");
							}
							DataInputStream in = new DataInputStream(conn.getInputStream());
							// When the server ignores Range, the counter restarts at zero and the
							// stream below overwrites the temp file instead of appending.
							if(resume && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {//服务器忽略了Range，返回整个文件
								resume = false;
								downloadedLength = 0;
							}
							
							// The second argument appends only when resuming.
							FileOutputStream fos =  new FileOutputStream(tmpApkFile, resume);
							//write the rest data by url
							int len;
							
							long responseContentLength = conn.getContentLength();
							// the total size after the "/" of Content-Range wins over a smaller content length
							long lenReal = responseContentLength; //该字段为修正后的contentLength
							// Three header spellings are tried. For "bytes 100-999/1000" the total
							// 1000 replaces a content length of 900, and it also replaces -1 when
							// the length is unknown.
							String rangeTip = conn.getHeaderField("Content-range");
							if(TextUtils.isEmpty(rangeTip))
								rangeTip = conn.getHeaderField("Content-Range");
							if(TextUtils.isEmpty(rangeTip))
								rangeTip = conn.getHeaderField("content-range");
							if(!TextUtils.isEmpty(rangeTip)) {
								int slashIndex = rangeTip.indexOf("/");
								if(slashIndex > -1) {
									String fileTotalSize = rangeTip.substring(slashIndex + 1);
									if(!TextUtils.isEmpty(fileTotalSize)) {
										long realFileSize = Integer.parseInt(fileTotalSize);
										if(realFileSize > lenReal)
											lenReal = realFileSize;
									}
								}
							}
							// The server total is recorded in downloadInfo before the size checks
							// in finally.
							if(downloadInfo.getApkSize() != lenReal)
								downloadInfo.setApkSize(lenReal);
							boolean isDownNecessary = true;
							if(targetFile.exists() && targetFile.length() == lenReal)//目标apk已存在-不必下载
								isDownNecessary = false;
							else if(downloadedLength >= lenReal)//临时apk已下载完-不必下载
								isDownNecessary = false;
							if(isDownNecessary) {
								// The loop stops on cancel or end of stream; progress is measured
								// against maxLength, and it is published only past the last value
								// plus 3, so after 30 the next message is at 34 or more.
								while (!cancelled && (len = in.read(buf, 0, 30 * 1024)) != -1) {
									fos.write(buf, 0, len);
									downloadedLength += len;
									int newProgress = (int) (100 * downloadedLength / maxLength);
									if(newProgress > this.progress + 3) {
										this.publishProgress(newProgress);
									}
								}
							}
							in.close();
							fos.close();
							System.gc();
						}catch(Exception e) {
							e.printStackTrace();
						}finally{
							// finally runs after success and after exceptions alike, and a return
							// here ends the method; a complete target wins, else a complete temp
							// file is renamed onto it.
							if((targetFile.exists() && downloadInfo.matchesSize(targetFile.length()))){
								return apkPath;
							}else if(tmpApkFile.exists() && downloadInfo.matchesSize(tmpApkFile.length())){
								if(tmpApkFile.renameTo(targetFile)){
									return apkPath;
								}
							}else{
								tryTimes++;
								// Backoff grows as tryTimes squared, so the first failure sleeps
								// 1000 ms.
								long sleeptime = tryTimes*tryTimes*1000;
								try{
									Thread.sleep(sleeptime);
								}catch(Exception e){}
							}
						}
					}
					// Reached after a cancel or once the retry count is used up.
					return null;
				} else {
					noSpaceError = true;
					apkPath = null;
				}
			}
		    
		}
		
		return apkPath;
	}
	
	/**
	 * The read loop stops at its next chunk, and progress and result messages stop too, except the
	 * no-space failure.
	 */
	public void stopDownload() {
		cancelled = true;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		handleProgress(values);
		
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
		
	}
	
	/**
	 * Runs on the UI thread and sends what 4 with the percent in arg1, then stores the percent in
	 * the field and in downloadInfo.
	 */
	protected void handleProgress(Integer... values) {
		if(!cancelled){
			Message msg = handler.obtainMessage(4);
			progress = values[0];
			msg.arg1 = progress;
			handler.sendMessage(msg);
			downloadInfo.setProgress(progress);
		}
	}
	
	/**
	 * A space failure sends what 8 with arg1 0 and shows a toast; otherwise, unless cancelled, it
	 * sends 9 if the result file exists, or else 8 with arg1 1. A cancelled task sends nothing.
	 */
	protected void handleResult(String result) {
		if(noSpaceError) {
			AppUtils.showToast(context, "下载失败，SD卡存储空间不足");
			noSpaceError = false;
			Message msg = handler.obtainMessage(8);
			msg.obj = downloadInfo;
			msg.arg1 = 0;			
			handler.sendMessage(msg);
		}else if(!cancelled){
			if (!TextUtils.isEmpty(result) && new File(result).exists()) {
				Message msg = handler.obtainMessage(9);
				msg.obj = downloadInfo;
				handler.sendMessage(msg);
			}else{
				Message msg = handler.obtainMessage(8);
				msg.obj = downloadInfo;
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}			
		}
	}
	
	public String getPackageName() {
		return this.downloadInfo.getPackageName();
	}
	
}
