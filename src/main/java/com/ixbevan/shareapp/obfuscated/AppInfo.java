/*
 * Static helpers for sharing the installed APK through a local link. They name a hotspot, build
 * the download URL (copying the APK into a private cache when needed), render that URL as a QR
 * bitmap, classify browsers by User-Agent, and read the app version and manifest meta-data.
 * Failures are logged and turned into false, null or an empty string instead of being thrown.
 */
package com.ixbevan.shareapp.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * 应用信息与共享辅助方法：热点名、APK 下载链接、二维码、本地缓存和元数据。
 */
public final class AppInfo {
    private static final String TAG = "IXShareAppInfo";

    /**
     * Returns false for a null activity as well as for one that is finishing.
     */
    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /** 安装包文件名不是 "&lt;x&gt;.apk"（或是通用的 base.apk）时，分享其在缓存中以包名命名的副本。 */
    public static boolean shouldUseLocalCache(Context context) {
        // For example, base.apk gives true, game.apk gives false, and a name not ending in .apk
        // gives true.
        String name = new File(context.getApplicationInfo().sourceDir).getName();
        return !name.endsWith(".apk") || "base.apk".equals(name);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager conm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or any thrown exception counts as no network. A single
            // entry that is connected or connecting is enough to return true.
            NetworkInfo[] infos = conm == null ? null : conm.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo info : infos) {
                    if (info.isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
        return false;
    }

    static File cacheDir(Context context) {
        return new File(context.getCacheDir(), "ixshare");
    }

    public static void clearCache(Context context) {
        // Deletes only the direct children. listFiles returns null when the directory is missing,
        // and then nothing happens.
        File[] files = cacheDir(context).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static String generateWifiApName(Context context) {
        // nextInt(9000) returns 0 to 8999, so the suffix is always a four-digit number from 1000
        // to 9999; for example, 234 gives IXShare-1234.
        return "IXShare-" + (1000 + new Random().nextInt(9000));
    }

    /** 生成 "http://host:port/ixshare" + APK 绝对路径，ShareHttpThread 由此找回文件。 */
    public static String genSharedApkLink(Context context, String host, String port) {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (shouldUseLocalCache(context)) {
            File copy = new File(cacheDir(context), context.getPackageName() + ".apk");
            // The copy is redone only when its length differs from the installed APK's. A missing
            // copy has length 0, so a first call copies the file.
            if (copy.length() != new File(apkPath).length()) {
                copy.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(apkPath); OutputStream out = new FileOutputStream(copy)) {
                    byte[] buf = new byte[64 * 1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e);
                }
            }
            apkPath = copy.getAbsolutePath();
        }
        return "http://" + host + ":" + port + "/ixshare" + apkPath;
    }

    public static Bitmap createQrCode(String text) {
        try {
            // Uses the lowest QR error-correction level, which fits the most data per symbol size.
            // Throwable is caught, so any encoder or bitmap allocation failure returns null.
            ModuleCanvas canvas = MatrixRenderer.render(Encoder.encode(text, ErrorCorrectionLevel.L));
            // pixels is package-private in ModuleCanvas and readable here because both classes
            // share a package.
            return Bitmap.createBitmap(canvas.pixels, canvas.width, canvas.height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            Logger.log(TAG, e);
            return null;
        }
    }

    /** 由 "User-Agent: ..." 行得出设备类型；"android" 和 "windows" 的浏览器得到 APK。 */
    public static String getDeviceOfUserAgent(String userAgent) {
        // userAgent must be non-null. Matching ignores case, and the first match wins, so a WeChat
        // browser on Android gives weixin.
        String ua = userAgent.toLowerCase();
        if (ua.contains("micromessenger")) {
            return "weixin";
        } else if (ua.contains("android")) {
            return "android";
        } else if (ua.contains("windows")) {
            return "windows";
        }
        return "other";
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.log(TAG, e);
            return "";
        }
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "IXBEVAN_APPKEY");
    }

    public static String getAppId(Context context) {
        return getMetaData(context, "IXBEVAN_APPID");
    }

    /**
     * Values of any type are read through toString, so a number in the manifest comes back as its
     * text. A missing bundle, a missing key or a failed lookup gives an empty string.
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return metaData.get(key).toString();
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
        return "";
    }
}
