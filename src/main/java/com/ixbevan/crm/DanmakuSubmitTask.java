/*
 * Sends one danmu message to a server as a multipart/form-data POST on a background thread and
 * reports the JSON reply through SubmitCallback. doInBackground hands the parameters to upload.
 * upload opens the connection, writes the caller's form fields and then the type-specific fields,
 * and turns the reply into a SendError. onPostExecute passes that result to handleResult on the
 * main thread. The connection and both streams are instance fields shared by upload,
 * writeFormField and the finally cleanup, so writeFormField only works after upload has opened
 * outputStream.
 */
package com.ixbevan.crm;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONException;

public class DanmakuSubmitTask extends AsyncTask<Object, Void, SendError>{
	
	private String url;
	private InputStream inputStream;
	private DataOutputStream outputStream;
	private HttpURLConnection connection;
	private String contentType = "multipart/form-data";
	private String boundaryPrefix = "--";
	/**
	 * The same boundary goes into the Content-Type header and in front of every part; the two must
	 * match or the body cannot be split into parts.
	 */
	private String boundary = "****************";
	private String lineEnd = "\r\n";

	public interface SubmitCallback{
		public void onSuccess();
		public void onError(SendError error);
	}
	
	private SubmitCallback listener;
	
	public DanmakuSubmitTask(SubmitCallback listener){
		this.listener = listener;
	}
	
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and decodes the bytes with the given
	 * encoding. It returns null for a null stream or a read failure. The stream is closed in
	 * finally, even after the successful return.
	 */
	private static String readStream(InputStream inputStream,String encoding){

		ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int readLen = 0;
		
			String result = null;
			if (inputStream != null) {
				try {
					while ((readLen = inputStream.read(buf)) != -1) {
						outPutStream.write(buf, 0, readLen);
					}
					result = new String(outPutStream.toByteArray(), encoding);
					return result;
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
	} 
	
	private void writeFilePart(File file,DataOutputStream outputStream) throws IOException{
		StringBuffer builder = new StringBuffer();
		// The part is named "graffiti" and is always declared image/jpeg, whatever the file holds.
		builder.append(boundaryPrefix + boundary + lineEnd)
		.append("Content-Disposition: form-data; name=\"" + "graffiti" + "\";"
		+ "filename=\""+" " + file.getName() + " \" " + lineEnd)
		.append("Content-Type: image/jpeg" + lineEnd)
				.append(lineEnd);
		try {
			outputStream.writeBytes(builder.toString());
			byte[] fileBytes = this.readFileBytes(file);
			outputStream.write(fileBytes, 0, (int) file.length());
			outputStream.writeBytes(lineEnd);
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		}
	}	
	
	/**
	 * Writes one text part to the shared outputStream. Header lines go through writeBytes, which
	 * keeps only the low byte of each char, while the value is UTF-8 encoded. Write errors are
	 * printed and swallowed, so upload carries on.
	 */
	private void writeFormField(String name,String value){
		try {
			outputStream.writeBytes(boundaryPrefix + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.write(value.getBytes("UTF-8"));
			outputStream.writeBytes(lineEnd);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * The buffer is sized to file.length() and read in full. If opening or reading fails, the
	 * exception is thrown on, so the upload fails.
	 */
	private byte[] readFileBytes(File file) throws IOException{
		byte[] buffer = new byte[(int) file.length()];
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			new DataInputStream(inputStream).readFully(buffer);
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return buffer;
	}
	
	
	
	/**
	 * param[0]-url
	 * param[1]-表单
	 * param[2]-type
	 * param[3]-words / graffiti文件 / propnum
	 */
	protected SendError upload(Object... param) {
		// errno starts at -1, so every early return and every caught exception reports failure;
		// only a server data errno of 0 turns it to 0.
		SendError errMsg = new SendError();
		errMsg.setErrno(-1);

		url = (String) param[0];

		if (url == null) {
			errMsg.setErrmsg("发送路径为空！");
			return errMsg;
		}

		final Map<String, String> sendMap = (Map<String, String>) param[1];

		if (sendMap == null) {
			errMsg.setErrmsg("表单为空！");
			return errMsg;
		}

		int type = 1;
		try {
			// A missing or non-Integer param[2] throws here, for example a NullPointerException on
			// unboxing or a ClassCastException, and ends as this error.
			type = (Integer) param[2];
		} catch (Exception e) {
			errMsg.setErrmsg("发送弹幕消息类型不存在！");
			return errMsg;
		}

		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(8 * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Accept",
					"image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/msword, application/vnd.ms-excel, application/vnd.ms-powerpoint, */*");

			connection.setRequestProperty("Content-Type", contentType + ";boundary=" + boundary);
			connection.connect();
			outputStream = new DataOutputStream(connection.getOutputStream());
			
			// Caller fields are written first. A null value stops the upload with the request
			// half-written, and finally still disconnects.
			for (String key : sendMap.keySet()) {
				String value = sendMap.get(key);
				if (value == null) {
					errMsg.setErrmsg("key:" + "为空！");
					return errMsg;
				}

				this.writeFormField(key, value);
			}

			// param[3] must match type: a String of words for 1, a File for 2 (its file part goes
			// before the type field), and a String prop number for 3.
			if(type == 1) {
				String word = (String) param[3];
				this.writeFormField("type",String.valueOf(type));
				this.writeFormField("words", word);
			}else if(type == 2){
				File file = (File) param[3];
				this.writeFilePart(file,outputStream);
				this.writeFormField("type",String.valueOf(type));
			}else if(type == 3){
				String propNum = (String) param[3];
				this.writeFormField("type",String.valueOf(type));
				this.writeFormField("propnum", propNum);
			}else{
				errMsg.setErrmsg("发送弹幕消息类型不存在！");
				return errMsg;
			}
			//两个-表示分界线结束
			outputStream.writeBytes(boundaryPrefix + boundary + boundaryPrefix + lineEnd);
			
			outputStream.flush();
				
			// getResponseCode completes the request and blocks until the server answers.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				String result = readStream(inputStream,"UTF-8");

				if (result != null) {
					try {
						org.json.JSONObject object = new org.json.JSONObject(
								result);
						// For example, {"errno":0,"data":{"errno":0}} gives errno 0 and "发送成功！". A
						// non-zero outer errno keeps errno -1 with a generic message. A non-zero
						// inner errno is copied along with data's errmsg.
						int errno = object.optInt("errno");
						if (errno != 0) {
							errMsg.setErrmsg("网络数据返回解析错误！");
						} else {
							org.json.JSONObject data = object
									.optJSONObject("data");
							errno = data.optInt("errno");
							errMsg.setErrno(errno);
							if (errno == 0) {
								errMsg.setErrmsg("发送成功！");
							} else {
								String errmsg = data.optString("errmsg");
								if (errmsg != null) {
									errMsg.setErrmsg(errmsg);
								} else {
									errMsg.setErrmsg("errmsg为空");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				inputStream.close();
			} else {
				errMsg.setErrmsg("code:" + responseCode);
			}
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (final ParseException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if(connection!=null){
				connection.disconnect();
			}
			
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return errMsg;
	}

	/**
	 * Runs on the main thread after doInBackground. errno 0 calls onSuccess, and any other value
	 * calls onError with the full SendError.
	 */
	protected void handleResult(SendError errMsg) {
		super.onPostExecute(errMsg);
		if(errMsg.getErrno()==0){
			listener.onSuccess();
		}else{
			listener.onError(errMsg);
		}
		
	}
	
	@Override
	protected SendError doInBackground(Object[] param) {
		return this.upload(param);
	}
	
	@Override
	protected void onPostExecute(SendError result) {
		handleResult(result);
	}
}
