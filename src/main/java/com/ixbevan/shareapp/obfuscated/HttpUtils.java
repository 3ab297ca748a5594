/*
 * Sends a string body by HTTP POST with the Apache client and returns the response body. The
 * result is an empty string when the URL is empty or any step throws. Before connecting, it reads
 * the active network's extra info and, for a few known prefixes, routes the request through a
 * fixed proxy on port 80. Every outcome, including failures, is logged through Logger.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtils
{
	  private static String TAG = "IXHttpUtils";

	  /**
	   * Returns the extra info of the active network when one exists and is available, and
	   * otherwise "". getExtraInfo itself may return null, which the TextUtils.isEmpty check in
	   * post also treats as empty.
	   */
	  private static String getProxyInfo(Context context)
	  {
		try {
			NetworkInfo networkInfo = ((ConnectivityManager)context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if ((networkInfo != null) && (networkInfo.isAvailable())) {
				return networkInfo.getExtraInfo();
			}
		} catch (Exception e) {
			Logger.log(TAG, e);
		}
		return "";
	  }

	  public static String post(Context context, String url, String message)
	  {
		  // Stays "" unless a response body is read, so callers get "" for an empty URL, a missing
		  // status line or any exception.
		  String response = "";
		  if (!TextUtils.isEmpty(url)) {
			  try {
					HttpPost httpRequest = new HttpPost(url);
					StringEntity se = new StringEntity(message, "UTF-8");
					httpRequest.setEntity(se);
					BasicHttpParams params = new BasicHttpParams();
					// Both the connect and read timeouts are 60 seconds, so one call can block for
					// a long time. Android also forbids network access on the main thread, so
					// callers must run post on a worker thread.
					int TIMEOUT_MILLIS = 60000;
					HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
					HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
					int BUF_SIZE = 204800;
					HttpConnectionParams.setSocketBufferSize(params, BUF_SIZE);

					HttpClientParams.setRedirecting(params, true);

					// Pick a carrier proxy from the active network's extra info
					HttpHost proxy = null;
					String proxyInfo = getProxyInfo(context);
					if (!TextUtils.isEmpty(proxyInfo)) {
						// Lower-casing first makes the prefix checks case-insensitive.
						proxyInfo = proxyInfo.toLowerCase();
						if ((proxyInfo.startsWith("uniwap")) || (proxyInfo.startsWith("3gwap"))) {
							proxy = new HttpHost("10.0.0.172", 80);
						} else {
							if (proxyInfo.startsWith("cmwap")) {
								proxy = new HttpHost("10.0.0.172", 80);
							}
							else {
								if (proxyInfo.startsWith("ctwap")) {
									proxy = new HttpHost("10.0.0.200", 80);
								}
								else {
									proxy = null;
								}
							}
						}
					}
					// The default-route proxy is set only when one of the prefixes matched;
					// otherwise the client connects directly.
					if (proxy != null) {
						params.setParameter("http.route.default-proxy", proxy);
					}
					HttpClient client = new DefaultHttpClient(params);
					HttpResponse httpResponse = client.execute(httpRequest);
					// The body is read whatever the status code, so an error page comes back the
					// same way as a successful reply.
					if (httpResponse.getStatusLine() != null){
						httpResponse.getStatusLine().getStatusCode();
						response = EntityUtils.toString(httpResponse.getEntity());
					}
					client.getConnectionManager().shutdown();
				} catch (Exception ex) {
					Logger.log(TAG, ex);
				}
		  }
		  
		  Logger.log(TAG, "Post url: " + url + ", response: " + response);
		  return response;
	  }
}
