/*
 * Sends POST requests with Apache HttpClient and picks a WAP gateway proxy from the active
 * network's extra info. requestWithFallback calls postRequest against up to three URLs. Each
 * postRequest builds a fresh client through createHttpClient, which asks getNetworkExtraInfo and
 * getProxyHost whether a proxy is needed. Failures never reach the caller as exceptions; they show
 * up as an empty response string.
 */
package com.ixbevan.login.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	
	private static String logTag = "IXHttpUtils";
	
	/**
	 * Returns "" when postUrl is empty or when anything fails, from building the entity to
	 * executing. Otherwise the body is returned whatever the HTTP status, so error pages come back
	 * as text too.
	 */
	public static String postRequest(Context aContext, String postUrl, String params){
        String responseBody = "";
        
        if (!TextUtils.isEmpty(postUrl)) {
            try {
            	HttpPost httpPost = new HttpPost(postUrl);
                // The params string is sent as the raw request body, not form-encoded, using
                // StringEntity's default content type and charset.
                StringEntity entity = new StringEntity(params);
                httpPost.setEntity(entity);
                 
                HttpClient httpClient = createHttpClient(aContext);
                HttpResponse response = httpClient.execute(httpPost);
                
                // 有状态行时读取响应内容
                if (response.getStatusLine() != null) {
                	responseBody = EntityUtils.toString(response.getEntity());
                }
                 
            }catch (Exception e) {
            	Logger.logException(logTag, e);
            }
        }
        
        Logger.logInfo(logTag, "Post url: " + postUrl + ", response: " + responseBody);
        return responseBody;
    }
	
	public static String requestWithFallback(Context context, String mainUrl, String backupUrl1, String backupUrl2, String params){
        String responseBody = "";
        
        responseBody = postRequest(context, mainUrl, params);
        
        // A response counts as usable only if it is non-empty, starts with "{" and ends with "}".
        // Example: the main URL returns an HTML error page, backup 1 returns {"code":1}, so backup
        // 2 is never tried. If all three fail, the last response is returned as is, possibly
        // empty.
        if(TextUtils.isEmpty(responseBody) || !responseBody.startsWith("{") || !responseBody.endsWith("}")){
        	responseBody = postRequest(context, backupUrl1, params);
        }
        
        if(TextUtils.isEmpty(responseBody) || !responseBody.startsWith("{") || !responseBody.endsWith("}")){
        	responseBody = postRequest(context, backupUrl2, params);
        }
        
        return responseBody;
    }
	
	/**
	 * Matches the start of the access-point name, ignoring case. Only the listed WAP names get a
	 * gateway proxy on port 80; anything else, including null or empty, returns null and the
	 * client connects directly.
	 */
	private static HttpHost getProxyHost(String networkInfo) {
		if (!TextUtils.isEmpty(networkInfo)) {
			String lowercase = networkInfo.toLowerCase();
			if (lowercase.startsWith("uniwap") || lowercase.startsWith("3gwap")) {    //联通wap
				return new HttpHost("10.0.0.172", 80);
			} else if(lowercase.startsWith("cmwap")) {
				return new HttpHost("10.0.0.172", 80);
			} else if(lowercase.startsWith("ctwap")){    //电信wap
				return new HttpHost("10.0.0.200", 80);
			}
		}
		return null;
	}
	
	private static HttpClient createHttpClient(Context context) {
    	HttpParams params = new BasicHttpParams();
    	
    	// Connect and read timeouts are 60 000 ms each, and the socket buffer is 200 * 1024 = 204
    	// 800 bytes. Redirects are followed automatically.
    	HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
    	HttpConnectionParams.setSoTimeout(params, 60 * 1000);
    	HttpConnectionParams.setSocketBufferSize(params, 200 * 1024);
    	
    	HttpClientParams.setRedirecting(params, true);
    	
    	String networkInfo = getNetworkExtraInfo(context);
    	HttpHost proxy = getProxyHost(networkInfo);
    	if (null != proxy) {
    		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
    	}
    	
    	return new DefaultHttpClient(params);
    }
	
	/**
	 * Returns "" when no network is active or available. getExtraInfo itself may return null,
	 * which getProxyHost treats like empty.
	 */
	private static String getNetworkExtraInfo(Context context){
    	String networkInfo = "";
    	try{
    		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
    		if(activeNetwork != null && activeNetwork.isAvailable()){
    			networkInfo = activeNetwork.getExtraInfo();
    		}
    	}catch(Exception e){
    		Logger.logException(logTag, e);
    	}
    	
    	return networkInfo;
    }
	
}
