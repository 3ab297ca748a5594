/*
 * Builds an Apache DefaultHttpClient with 60-second connect and read timeouts, a 200 KB socket
 * buffer and redirects followed. When the active network's extra info names a WAP access point,
 * the client gets a fixed proxy as its default route. Otherwise it connects directly.
 */
package com.ixbevan.crm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 这里是httpClient的封装
 * 处理了2G/3G下wap接入点的proxy设置
 */
public class HttpClientProvider {

    private static String TAG = "IXHttpUtils";   
    
    private static HttpHost getProxyHost(String apn){
    	if(TextUtils.isEmpty(apn))
    		return null;
    	String lowerApn = apn.toLowerCase();
    	if(lowerApn.startsWith("uniwap") || lowerApn.startsWith("3gwap"))
    		return new HttpHost("10.0.0.172", 80);
    	else if(lowerApn.startsWith("cmwap"))
    		return new HttpHost("10.0.0.172", 80);
    	else if(lowerApn.startsWith("ctwap"))
    		return new HttpHost("10.0.0.200", 80);
    	return null;
    }
    
    public static HttpClient createHttpClient(Context context){
    	HttpParams httpParams = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
    	HttpConnectionParams.setSoTimeout(httpParams, 60000);
    	// 200 * 1024 = 204800 bytes.
    	HttpConnectionParams.setSocketBufferSize(httpParams, 200 * 1024);
    	HttpClientParams.setRedirecting(httpParams, true);
    	
        //设置代理
        HttpHost proxyHost = getProxyHost(getApnName(context));
        if (proxyHost != null) {  
            // Apache HttpClient reads this key as the default proxy for every route.
            httpParams.setParameter("http.route.default-proxy", proxyHost);  
        }
        return new DefaultHttpClient(httpParams);
    }
    
    /**
     * Returns "" when there is no available active network or a lookup throws. Otherwise it
     * returns whatever getExtraInfo gives, which may be null, and getProxyHost accepts both.
     * Exceptions go to Logger.logException, whose body is empty.
     */
    private static String getApnName(Context context) {  
        String apn = "";  
        try {  
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
            if (networkInfo != null && networkInfo.isAvailable()) {  
                apn = networkInfo.getExtraInfo();  
            }  
        } catch (Exception e) {  
        	Logger.logException(TAG, e); 
        }  
        return apn;  
    }
}
