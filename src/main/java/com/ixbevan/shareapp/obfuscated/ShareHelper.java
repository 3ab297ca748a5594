/*
 * Sets up app sharing over a local hotspot. startShare turns client Wi-Fi off, asks for an open
 * hotspot through the reflected setWifiApEnabled method, and lets an ApStartChecker poll until the
 * hotspot is confirmed. On success a ShareServer is started. When the server reports its bound
 * port, a background thread builds a download link from the hotspot host address and that port,
 * and renders it as a QR code for the listener. Each status, result and server-exit call is posted
 * through mainHandler, so listener callbacks run on the main thread; stopShare only calls
 * stopWifiAp.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public final class ShareHelper {
    /**
     * Bound to the main looper, so callbacks posted here run on the UI thread whichever worker
     * thread produced them.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns as soon as the hotspot request is issued; progress arrives later through listener as
     * STARTING, SERVER_READY and QR_READY, each sent as its stage is reached, followed by one
     * onResult. A failed stage skips the later ones. A null listener is allowed because every
     * notify path checks for it.
     */
    public static void startShare(Context context, ShareListener listener) {
        Logger.log("TShareHelper", "startShare entry!");

        final String ssid = AppInfo.generateWifiApName(context);

        Logger.log("TShareHelper", "genssid: " + ssid);

        notifyStatus(ShareListener.ShareStatus.STATUS_STARTING, listener);

        WifiApManager wifiApManager = new WifiApManager(context);
        // Invoked with the checker's outcome. A failed hotspot never starts the server and is
        // reported as an unsuccessful ShareResult carrying the hotspot error text.
        WifiApManager.WifiApListener wifiApListener = new WifiApManager.WifiApListener() {
            @Override
            public void onWifiApResult(final WifiApManager.WifiApResult wifiApResult) {
                if (wifiApResult.success) {
                    ShareServer.ServerListener svrListener = new ShareServer.ServerListener() {
                        @Override
                        public void onServerCreated(final ShareServer.ServerStartResult result) {
                            if (result.success) {
                                // generate qr code in background
                                notifyStatus(ShareListener.ShareStatus.STATUS_QR_READY, listener);
                                // QR encoding and bitmap creation run on a separate thread so this
                                // callback returns at once; the finished result is posted back
                                // through notifyResult.
                                Thread t = new Thread(new Runnable() {
                                    public void run() {
                                        // The port becomes text by concatenation with an empty
                                        // string; for example 18342 becomes "18342".
                                        String apkLink = AppInfo.genSharedApkLink(context, wifiApResult.hostAddress, "" + result.port);
                                        Bitmap b = AppInfo.createQrCode(apkLink);
                                        ShareResult shareResult = new ShareResult();
                                        shareResult.success = true;
                                        shareResult.errorMessage = "";
                                        shareResult.qrCode = b;
                                        shareResult.ssid = wifiApResult.ssid;
                                        notifyResult(listener, shareResult);
                                    }
                                });
                                t.start();
                            } else {
                                ShareResult shareResult = new ShareResult();
                                shareResult.success = false;
                                // Prefixing with "" turns a null message into the text "null"
                                // instead of passing null on.
                                shareResult.errorMessage = "" + result.errorMessage;
                                notifyResult(listener, shareResult);
                            }
                        }

                        @Override
                        public void onServerExit(final ShareServer.ServerExitInfo exitInfo) {
                            if (listener != null) {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        listener.onServerExit(exitInfo);
                                    }
                                });
                            }
                        }
                    };

                    // Posted before the server thread starts, so it signals only that the hotspot
                    // is up; binding success arrives later through onServerCreated.
                    notifyStatus(ShareListener.ShareStatus.STATUS_SERVER_READY, listener);

                    // Constructed on the current thread, so the server's Handler binds to this
                    // thread's looper and its callbacks are delivered there.
                    ShareServer server = new ShareServer(context, svrListener);
                    server.start();
                } else {
                    ShareResult shareResult = new ShareResult();
                    shareResult.success = false;
                    shareResult.errorMessage = "" + wifiApResult.errorMessage;
                    notifyResult(listener, shareResult);
                }
            }
        };

        Logger.log("TWifiApAdmin", "startWifiAp: " + ssid + " ");
        // Any running hotspot is stopped first, so the new configuration below is the one applied.
        WifiApManager.stopWifiAp(wifiApManager.wifiManager);
        // apResult carries the generated ssid and an empty password to the checker; if the request
        // fails, its errorMessage holds the full stack trace.
        WifiApManager.WifiApResult apResult = new WifiApManager.WifiApResult();
        apResult.ssid = ssid;
        apResult.password = "";

        try {
            if (wifiApManager.wifiManager.isWifiEnabled()) {
                wifiApManager.wifiManager.setWifiEnabled(false);
            }
            // The method is looked up by reflection; if it is absent, getMethod throws and the
            // catch below reports failure without starting the checker.
            Method method = wifiApManager.wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = ssid;
            config.preSharedKey = "";
            // Each BitSet marks allowed algorithms, protocols and ciphers by index.
            config.allowedAuthAlgorithms.set(0);
            config.allowedProtocols.set(1);
            config.allowedProtocols.set(0);
            // open hotspot when there is no key
            if (TextUtils.isEmpty("")) {
                config.allowedKeyManagement.set(0);
            } else {
                config.allowedKeyManagement.set(1);
            }
            config.allowedPairwiseCiphers.set(2);
            config.allowedPairwiseCiphers.set(1);
            config.allowedGroupCiphers.set(3);
            config.allowedGroupCiphers.set(2);
            // This only requests the change; whether the hotspot actually came up is decided
            // afterwards by ApStartChecker.
            method.invoke(wifiApManager.wifiManager, config, true);
        } catch (Throwable e) {
            e.printStackTrace();
            apResult.errorMessage = "" + Log.getStackTraceString(e);
            wifiApManager.notifyResult(wifiApListener, apResult);
            return;
        }

        // The checker runs on its own thread, configured for 15 repeats at 1000 ms, about 15
        // seconds of polling; it receives apResult and wifiApListener to report the outcome.
        RepeatTask apChecker = new WifiApManager.ApStartChecker(wifiApManager, apResult, wifiApListener);
        apChecker.repeatCount = 15;
        apChecker.intervalMs = 1000;
        apChecker.thread.start();
    }

    /**
     * A fresh WifiApManager is created only to reach its wifiManager; nothing kept from startShare
     * is needed.
     */
    public static void stopShare(Context context) {
        WifiApManager wifiApManager = new WifiApManager(context);
        WifiApManager.stopWifiAp(wifiApManager.wifiManager);
    }

    /**
     * Both notify helpers post even when called on the main thread, so a listener method never
     * runs synchronously inside startShare.
     */
    private static void notifyStatus(final int status, final ShareListener listener) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onStatusChanged(status);
                }
            });
        }
    }

    private static void notifyResult(final ShareListener listener, final ShareResult result) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onResult(result);
                }
            });
        }
    }

    /**
     * On success qrCode and ssid are filled and errorMessage is empty; on failure only
     * errorMessage is set and qrCode and ssid stay null.
     */
    public static final class ShareResult {
        public boolean success;
        public String errorMessage;
        public Bitmap qrCode;
        public String ssid;
    }

    public interface ShareListener {
        /**
         * Plain int constants; the protected constructor limits who can instantiate the holder.
         */
        public static final class ShareStatus {
            public static final int STATUS_STARTING = 1;
            public static final int STATUS_SERVER_READY = 2;
            public static final int STATUS_QR_READY = 3;

            private static final int[] STATUS_VALUES = new int[]{
                    STATUS_STARTING,
                    STATUS_SERVER_READY,
                    STATUS_QR_READY
            };

            protected ShareStatus() {
            }
        }

        void onStatusChanged(int status);

        void onResult(ShareResult result);

        void onServerExit(ShareServer.ServerExitInfo exitInfo);
    }
}
