/*
 * Static helpers used by the managers: package presence and version checks, signature and metadata
 * lookup, asset copying, storage queries and dp conversion. Most catch their exceptions and return
 * a fallback (false, "", null or 0) instead of throwing.
 */
package com.ixbevan.wxpay.sdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

public class SdkUtils {

    /**
     * The cast truncates toward zero: 10 dp at density 1.5 gives 15, and 3 dp at density 1.33
     * gives 3.99, which becomes 3.
     */
    public static int dpToPx(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                                               context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, high nibble first, or null if hashing
     * throws.
     */
    public static final String toMd5Hex(byte[] signatureBytes) {
        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String md5Hex = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(signatureBytes);
            byte[] digest = messagedigest.digest();

            char hexDigest[] = new char[2 * digest.length];
            int index = 0;
            for (byte b : digest) {
                // The byte is promoted to a sign-extended int, and masking with 0xF keeps only the
                // nibble; byte 0xA7 yields 'a' then '7'.
                hexDigest[index++] = HEX_DIGITS[(b >>> 4) & 0xF];
                hexDigest[index++] = HEX_DIGITS[b & 0xF];
            }
            md5Hex = new String(hexDigest);
        } catch (Exception e) {
        }
        return md5Hex;
    }

    /**
     * Change file permissions
     */
    public static void setFilePermission(String permission, String path) {
        try {
            // The command is split on whitespace, so a path with spaces breaks into separate
            // arguments. The process is started but not waited for, so the method can return
            // before chmod finishes.
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the external storage exists as well as read and write
     */
    public static boolean isExternalStorageMounted() {
        // True only for a read-write mount; a read-only mount reports a different state and gives
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Determine if the current app is in the foreground
     */
    public static boolean isAppInForeground(Context context) {
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is requested; the app counts as foreground when that task's top
            // activity belongs to the caller's package.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos.isEmpty()) {
                return false;
            }
            ComponentName componentName = runningTaskInfos.get(0).topActivity;
            String packageName = componentName.getPackageName();
            if (context.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Determine if a package is installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // An absent package throws NameNotFoundException and leaves installed false.
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packInfo != null) {
                if (packageName.equalsIgnoreCase(packInfo.packageName)) {
                    installed = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Check if the package is installed and meets the requirements for the version
     */
    public static boolean isPackageInstalledWithVersion(Context context, String packageName, int minVersionCode) {
        boolean installed = false;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packInfo != null) {
                // The installed versionCode must be at least the minimum: with a minimum of 3,
                // versionCode 3 passes and 2 fails.
                if (packageName.equalsIgnoreCase(packInfo.packageName) &&
                        minVersionCode <= packInfo.versionCode) {
                    installed = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Copy assets file to target path
     */
    public static boolean copyAssetToFile(Context context, String name, String destPath) {
        AssetManager assetMgr = null;
        InputStream is = null;
        FileOutputStream fos = null;
        boolean result = false;
        try {
            assetMgr = context.getAssets();
            is = assetMgr.open(name);
            File file = new File(destPath);
            // Any existing file is removed first so the copy never appends to old content.
            file.delete();
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[2048];
            int bytesRead = 0;
            // Copies in 2048-byte chunks until read returns no bytes; result becomes true only
            // after the full copy and flush, and both streams are closed either way.
            while ((bytesRead = is.read(buffer)) > 0) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Get external available memory size
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalStorage() {
        long result = 0;
        String path = Environment.getExternalStorageDirectory().getPath();
        if (!TextUtils.isEmpty(path)) {
            StatFs statfs = new StatFs(path);
            long blockSize = statfs.getBlockSize();
            long avlBlocks = statfs.getAvailableBlocks();
            // Free bytes are available blocks times block size, computed in long: 1000 blocks of
            // 4096 bytes gives 4,096,000.
            result = avlBlocks * blockSize;
        }
        return result;
    }

    /**
     * Hashes only the first signature; returns "" on any exception and null if toMd5Hex itself
     * fails.
     */
    public static String getSignatureMd5(Context context, String packageName) {
        String result = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                byte[] signBytes = packageInfo.signatures[0].toByteArray();
                if (signBytes != null) {
                    return SdkUtils.toMd5Hex(signBytes);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads the calling app's own manifest metadata. toString turns non-string values such as
     * integers or booleans into text, and an absent key gives "".
     */
    public static String getMetaData(Context context, String key) {
        String result = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if ((applicationInfo != null) && (applicationInfo.metaData != null)) {
                Object value = applicationInfo.metaData.get(key);
                if (value != null) {
                    result = result + value.toString();
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
