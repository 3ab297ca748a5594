/*
 * Verifies a login token with the server off the main thread, and also hosts the form-POST helper
 * that OrderTask reuses. doInBackground sends the token, user id and device id to /pay/user/verify
 * and copies the JSON reply into a UserInfo, which the callback receives on the main thread. post
 * joins alternating key/value arguments into a URL-encoded body and sends it to the base URL taken
 * from the IXBEVAN_SERVER meta-data. It parses only a 200 reply as JSON.
 */
package com.ixbevan.pay.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixbevan.pay.model.UserInfo;
import com.ixbevan.wxpay.sdk.SdkUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** 向服务器验证登录用户：参数为 token, userId, deviceId */
public class UserVerifyTask extends AsyncTask<String, Void, UserInfo> {

	public interface Callback {
		void onCancel();

		void onVerified(UserInfo info);
	}

	private final Context context;
	private final Callback callback;

	public UserVerifyTask(Context context, Callback callback) {
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	@Override
	protected UserInfo doInBackground(String... params) {
		// The result is never null. When the request fails, the UserInfo keeps its defaults: valid
		// is false and the strings are null.
		UserInfo info = new UserInfo();
		JSONObject reply = post(context, "/pay/user/verify", "token", params[0],
				"userId", params[1], "deviceId", params[2]);
		if (reply != null) {
			info.valid = reply.optBoolean("valid");
			info.userId = reply.optString("userId");
			info.userName = reply.optString("userName");
			info.token = reply.optString("token");
			info.sessionKey = reply.optString("sessionKey");
		}
		return info;
	}

	@Override
	protected void onPostExecute(UserInfo info) {
		callback.onVerified(info);
	}

	@Override
	protected void onCancelled() {
		callback.onCancel();
	}

	/**
	 * 以表单 POST 到 IXBEVAN_SERVER 指定的服务器（OrderTask 同用），返回 JSON 应答；请求失败或被拒绝时为 null
	 */
	static JSONObject post(Context context, String path, String... pairs) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// pairs alternates key and value; an odd count makes pairs[i + 1] throw, and the catch
			// turns that into null. Only the values are encoded, and a null value is sent as
			// empty. For example, ("a", "x y", "b", null) becomes a=x+y&b=.
			for (int i = 0; i < pairs.length; i += 2) {
				if (i > 0) {
					form.append('&');
				}
				form.append(pairs[i]).append('=').append(
						URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
			URL url = new URL(SdkUtils.getMetaData(context, "IXBEVAN_SERVER") + path);
			conn = (HttpURLConnection) url.openConnection();
			// Allows 10 seconds each to connect and to read. A timeout throws, so the method
			// returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// disconnect runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
