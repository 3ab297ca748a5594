/*
 * Manages a device hotspot through WifiManager methods called by reflection. stopWifiAp turns the
 * hotspot off. ApStartChecker polls on its own thread until the hotspot reports enabled, fills in
 * a host address, and hands the shared WifiApResult to the listener on the main thread. Reflection
 * failures are logged and treated as not enabled or as nothing done.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本地热点管理：持有 WifiManager，关闭热点，检查热点是否已开启，并在主线程上通知结果。
 */
public final class WifiApManager {
    private static final String TAG = "TWifiApAdmin";

    public WifiManager wifiManager;

    public WifiApManager(Context context) {
        // The application context is used, so the service is not tied to an activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public interface WifiApListener {
        void onWifiApResult(WifiApResult result);
    }

    public static final class WifiApResult {
        public boolean success;
        public String errorMessage;
        public String ssid;
        public String password;
        public String hostAddress;
    }

    /** 关闭热点；没有热点接口的系统上什么也不做。 */
    public static void stopWifiAp(WifiManager wifiManager) {
        try {
            // Passes a null configuration with false. A missing method or an invocation error is
            // caught and logged.
            wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, null, false);
        } catch (Throwable e) {
            Logger.log(TAG, e);
        }
    }

    /** 在主线程上通知监听者（它会创建带 Handler 的 ShareServer）。 */
    public void notifyResult(final WifiApListener listener, final WifiApResult result) {
        // Creates a new main-looper Handler on each call, so this method can be called from the
        // polling thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onWifiApResult(result);
            }
        });
    }

    /** 热点所在网口的 IPv4 地址，找不到时为系统热点的默认网关地址。 */
    static String getApHostAddress() {
        try {
            // Returns the first IPv4 address on an interface named wlan*, ap* or swlan*. If none
            // matches, or the enumeration fails (a null enumeration throws inside
            // Collections.list), it returns the fixed fallback.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (name.startsWith("wlan") || name.startsWith("ap") || name.startsWith("swlan")) {
                    for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                        if (addr instanceof Inet4Address) {
                            return addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.log(TAG, e);
        }
        return "192.168.43.1";
    }

    /** 轮询热点是否已开启：开启后带上主机地址通知成功，超时则通知失败。 */
    public static final class ApStartChecker extends RepeatTask {
        private final WifiApManager manager;
        private final WifiApResult result;
        private final WifiApListener listener;

        public ApStartChecker(WifiApManager manager, WifiApResult result, WifiApListener listener) {
            this.manager = manager;
            this.result = result;
            this.listener = listener;
        }

        @Override
        protected boolean check() {
            try {
                WifiManager wm = manager.wifiManager;
                // A reflection error counts as not yet enabled, so polling goes on until timeout
                // instead of failing early.
                if (!(Boolean) wm.getClass().getMethod("isWifiApEnabled").invoke(wm)) {
                    return false;
                }
            } catch (Throwable e) {
                Logger.log(TAG, e);
                return false;
            }
            // The same result instance is filled in and passed to the listener; ssid and password
            // are left as they were.
            result.success = true;
            result.hostAddress = getApHostAddress();
            manager.notifyResult(listener, result);
            return true;
        }

        @Override
        protected void onTimeout() {
            result.success = false;
            result.errorMessage = "wifi ap start timeout";
            manager.notifyResult(listener, result);
        }
    }
}
