/*
 * Downloads one URL to a local file on a background thread and reports the outcome on the main
 * thread through ImageDownloadCallback. doInBackground calls download, which returns 0 on success
 * or 1 on failure. onPostExecute then maps that code to onSuccess or onFailure.
 */
package com.ixbevan.crm;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String,Void, Integer>{

	/*
	 * 下载文件到本地
	 */
	
	private ImageDownloadCallback listener;
	
	public ImageDownloadTask(ImageDownloadCallback listener){
		this.listener = listener;
	}
	
	public interface ImageDownloadCallback{
		public void onSuccess();
		public void onFailure();
	}
	
	protected Integer download(String... param) {
		//params : param[0]-下载路径 param[1]-保存在本地的路径
		URL url; 
        HttpURLConnection urlConnection;
        FileOutputStream out = null;
        InputStream in = null;
        // 0 means saved and 1 means failed; download returns no other value.
        int code = 0;
        
		try {
			url = new URL(param[0]);
			urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setDoInput(true);
	        urlConnection.setConnectTimeout(6000);
	        urlConnection.setRequestMethod("GET");
	        // getResponseCode sends the GET. Any status other than 200 fails without creating the
	        // file.
	        if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
	        	in = urlConnection.getInputStream();
	        	
	        	File file = new File(param[1]);
	        	// Opening the stream creates the file at param[1] or overwrites it.
	        	out = new FileOutputStream(file);
	        	
	        	byte[] buf = new byte[1024];
	        	int readNum = 0;
	        	while( (readNum = in.read(buf)) != -1){
	        		out.write(buf,0,readNum);
	        	}
	        	out.flush();
	        }else{
	        	code = 1;//下载失败
	        }
		} catch (MalformedURLException e) {
			e.printStackTrace();
			code = 1;
		} catch (IOException e) {
			e.printStackTrace();
			// A failure during the copy leaves the bytes already written in the file.
			code = 1;
		}finally{
			try {
				if (out != null)
					out.close();
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return code;
	}
	
	protected void handleResult(Integer result){
		super.onPostExecute(result);
		// Unboxing needs a non-null result; codes other than 0 and 1 call neither method.
		if (result == 0) {
			listener.onSuccess();
		} else if (result == 1) {
			listener.onFailure();
		} 
	}

	@Override
	protected Integer doInBackground(String... params) {
		return download(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}
}
