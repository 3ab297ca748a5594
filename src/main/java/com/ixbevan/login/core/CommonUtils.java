/*
 * Gathers app and device details (version, name, meta-data, model, OS, language, IMEI, serial,
 * Android ID, Wi-Fi MAC) and derives hashed device identifiers from them. It also copies, reads,
 * writes and downloads local files, and converts strings to and from a repeating-key XOR plus
 * Base64 form. Most helpers catch failures, log them through Logger under logTag, and return
 * placeholder or a default value instead of throwing. getDeviceId, getUniqueId, getSerialNumber
 * and getAndroidId keep their first result in static fields for the life of the process.
 * cacheImage builds on copyFile, and the identifier hashes build on md5, getImei, getSerialNumber
 * and getAndroidId.
 */
package com.ixbevan.login.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CommonUtils {
   private static String logTag = "IXUtils";
   /**
    * These cache fields are filled on first use and never cleared. getSerialNumber and getUniqueId
    * also store placeholder on failure, which keeps them from retrying.
    */
   private static String cachedDeviceId = null;
   private static String serialNumber = null;
   private static String androidId = null;
   private static String uniqueId = null;
   /**
    * Seven-character key shared by encryptDefault and decryptDefault. Changing it makes strings
    * encrypted earlier unreadable.
    */
   private static final char[] xorKey = {'i', 'x', 'b', 'e', 'v', 'a', 'n'};
   private static final int xorKeyLength = xorKey.length;
   /**
    * Returned by almost every helper on missing data or failure, and used as the starting value of
    * string concatenations.
    */
   private static String placeholder = "";

   /**
    * Returns 0 when the package lookup throws or yields no info.
    */
   protected static int getVersionCode(Context context) {
       int versionCode = 0;
       try {
           // Flag 0 asks for no optional PackageInfo fields; versionCode is always filled.
           PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
           if (info != null) {
               versionCode = info.versionCode;
           }
       } catch (Exception e) {
           Logger.logException(logTag, e);
       }
       return versionCode;
   }

   /**
    * Returns versionName as the manifest gives it, or placeholder when the lookup throws.
    */
   protected static String getVersionName(Context context) {
       try {
           PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
           if (info != null) {
               return info.versionName;
           }
       } catch (Exception e) {
           Logger.logException(logTag, e);
       }
       return placeholder;
   }

   /**
    * Reads the ro.serialno system property by reflection on android.os.SystemProperties, which the
    * public SDK does not expose. Error is caught as well, so linkage failures from the reflective
    * lookup also fall back to placeholder.
    */
   private static String getSerialNumber() {
       if (serialNumber == null) {
           try {
               Class systemPropClass = Class.forName("android.os.SystemProperties");
               // The class object is passed as the receiver; for a static method, invoke ignores
               // it.
               serialNumber = (String) systemPropClass.getMethod("get", new Class[]{String.class}).invoke(systemPropClass, new Object[]{"ro.serialno"});
           } catch (Exception e) {
               Logger.logException(logTag, e);
               serialNumber = placeholder;
           } catch (Error e) {
               Logger.logError(logTag, e);
               serialNumber = placeholder;
           }
       }
       return serialNumber;
   }

   /**
    * A null RELEASE is mapped to placeholder so callers can concatenate the result directly.
    */
   protected static String getOsVersion() {
       String rlt = placeholder;
       try {
           rlt = Build.VERSION.RELEASE;
           if (rlt != null) {
               return rlt;
           }
           return placeholder;
       } catch (Exception e) {
           Logger.logException(logTag, e);
           return rlt;
       }
   }

   /**
    * Hashes the default-charset bytes of s and renders the 16-byte digest as 32 lowercase hex
    * characters. It returns null if hashing throws, including when s is null.
    */
   protected static String md5(String s) {
       String ret = null;
       char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
       try {
           byte[] bytes = s.getBytes();
           MessageDigest messageDigest = MessageDigest.getInstance("MD5");
           messageDigest.update(bytes);
           bytes = messageDigest.digest();
           int k = 0;
           char str[] = new char[(bytes.length * 2)];
           for (byte b : bytes) {
               // The byte is sign-extended, but the mask keeps only the high nibble. For example,
               // (byte)0xA3 becomes 0xFFFFFFA3, which shifts to 0x0FFFFFFA and masks to 10, giving
               // 'a'; then b & 15 gives 3, giving '3'.
               str[k++] = hexDigits[(b >>> 4) & 15];
               str[k++] = hexDigits[b & 15];
           }
           ret = new String(str);
       } catch (Exception e) {
       }
       return ret;
   }

   /**
    * Looks up one manifest meta-data entry of this package and returns placeholder when the entry
    * or the bundle is absent.
    */
   protected static String getMetaData(Context context, String metaKey) {
       String value = placeholder;
       try {
           ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
           if (!(info == null || info.metaData == null)) {
               if (info.metaData.get(metaKey) != null) {
                   // Concatenating with toString turns any stored type, such as an integer or
                   // boolean, into its text form.
                   value = value + info.metaData.get(metaKey).toString();
               }
           }
       } catch (Exception e) {
           Logger.logException(logTag, e);
       }
       return value;
   }

   protected static String getAppName(Context context) {
       String rlt = placeholder;
       try {
           PackageManager pm = context.getPackageManager();
           rlt = (String) pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0));
       } catch (Exception e) {
           Logger.logException(logTag, e);
       } catch (Error e2) {
           Logger.logError(logTag, e2);
       }
       return rlt;
   }

   protected static String getModel() {
       String rlt = placeholder;
       try {
           rlt = Build.MODEL;
           if (rlt != null) {
               return rlt;
           }
           return placeholder;
       } catch (Exception e) {
           Logger.logException(logTag, e);
           return rlt;
       }
   }

   protected static String getLanguage() {
       return Locale.getDefault().getLanguage();
   }

   /**
    * TelephonyManager.getDeviceId needs phone-state permission. Without it, the SecurityException
    * is caught and placeholder is returned; a null id also becomes placeholder.
    */
   protected static String getImei(Context context) {
       String rlt = placeholder;
       try {
           rlt = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
           if (rlt != null) {
               return rlt;
           }
           return placeholder;
       } catch (Exception e) {
           Logger.logException(logTag, e);
           return rlt;
       }
   }

   /**
    * Hashes the IMEI once and caches the hash. A call with a null context before the first
    * successful call returns null.
    */
   public static String getDeviceId(Context context) {
       try {
           if (cachedDeviceId == null && context != null) {
               cachedDeviceId = md5(getImei(context)).toLowerCase();
           }
       } catch (Exception e) {
           Logger.logException(logTag, e);
       }
       return cachedDeviceId;
   }

   /**
    * A null result is stored but leaves the field null, so the next call queries the settings
    * again.
    */
   private static String getAndroidId(ContentResolver contentResolver) {
       if (androidId == null) {
           androidId = Settings.System.getString(contentResolver, "android_id");
       }
       return androidId;
   }

   public static String getUniqueId(Context context) {
       try {
           if (uniqueId == null) {
               // The three parts are joined without separators before hashing, so a change in any
               // part gives a different id. A null Android ID adds the text "null" to the hashed
               // string.
               uniqueId = md5(getImei(context) + getSerialNumber() + getAndroidId(context.getContentResolver())).toLowerCase();
           }
           return uniqueId;
       } catch (Exception e) {
           uniqueId = placeholder;
           Logger.logException(logTag, e);
           return uniqueId;
       } catch (Error e2) {
           uniqueId = placeholder;
           Logger.logError(logTag, e2);
           return uniqueId;
       }
   }

   /**
    * Goes through the Wi-Fi service. A missing manager or connection info, or any throwable,
    * yields placeholder.
    */
   public static String getMacAddress(Context context) {
       try {
           WifiInfo info;
           WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
           if (wifi == null) {
               info = null;
           } else {
               info = wifi.getConnectionInfo();
           }
           if (info != null) {
               return info.getMacAddress();
           }
           return placeholder;
       } catch (Exception e) {
           Logger.logException(logTag, e);
           return placeholder;
       } catch (Error e2) {
           Logger.logError(logTag, e2);
           return placeholder;
       }
   }

   public static String fileToBase64(String imgFile) {
       String str = placeholder;
       FileInputStream in = null;
       try {
           File f = new File(imgFile);
           if (!f.exists()) {
               return str;
           }
           in = new FileInputStream(f);
           // The whole file is read into one buffer whose size comes from File.length cast to int.
           byte[] bytes = new byte[((int) f.length())];
           in.read(bytes);
           // DEFAULT flags produce standard Base64 with line breaks inserted in the output.
           str = Base64.encodeToString(bytes, Base64.DEFAULT);
           Logger.logInfo(logTag, "imgFile: " + imgFile);
           Logger.logInfo(logTag, "str: " + str);
           // Integer division gives whole kilobytes of encoded text; for example, 5000 characters
           // logs as 4.
           Logger.logInfo(logTag, "size: " + str.length() / 1024 + placeholder);
           // Closing here and then nulling the field means the finally block closes the stream
           // only when an exception skipped this step.
           in.close();
           in = null;
       } catch (Exception e) {
           Logger.logException(logTag, e);
       } finally {
           if (in != null) {
               try {
                   in.close();
               } catch (Exception e) {
                   Logger.logException(logTag, e);
               }
           }
       }
       return str;
   }

   /**
    * Stores the image of imgUrl under the app's img folder: copied from imgPath when one is given,
    * downloaded from imgUrl otherwise. Returns the local path, or an empty string on failure.
    */
   public static String cacheImage(Context context, String imgUrl, String imgPath) {
       String imgLocal = placeholder;
       try {
           if (TextUtils.isEmpty(imgUrl) || !imgUrl.startsWith("http") || imgUrl.lastIndexOf("/") <= 0) {
               return imgLocal;
           }
           String imgDirPath = "/data/data/" + context.getPackageName() + "/img/";
           imgLocal = imgDirPath + imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
           Logger.logInfo(logTag, "imgUrl: " + imgUrl + ", imgLocal: " + imgLocal + ", imgLocal: " + imgLocal);
           // Any existing file with the same name counts as a cache hit, whatever host or
           // directory the URL names.
           if (new File(imgLocal).exists()) {
               return imgLocal;
           }
           File imgDir = new File(imgDirPath);
           if (!imgDir.exists()) {
               imgDir.mkdirs();
           }
           if (!TextUtils.isEmpty(imgPath)) {
               if (copyFile(imgPath, imgLocal)) {
                   Logger.logInfo(logTag, "Finish copy " + imgPath);
                   return imgLocal;
               }
               Logger.logInfo(logTag, "Fail copy " + imgPath);
               // drop a partly copied file so it is not taken as cached later
               if (new File(imgLocal).exists()) {
                   new File(imgLocal).delete();
               }
               imgLocal = placeholder;
               return imgLocal;
           }
       } catch (Exception e) {
           Logger.logException(logTag, e);
           return imgLocal;
       }
       InputStream in = null;
       FileOutputStream out = null;
       try {
           // Reaching this point means imgPath was empty, so the image is fetched over HTTP into
           // imgLocal.
           HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
           conn.setDoInput(true);
           conn.connect();
           int contentLength = Integer.parseInt(conn.getHeaderField("Content-Length"));
           in = conn.getInputStream();
           out = new FileOutputStream(imgLocal);
           int total = 0;
           byte[] buf = new byte[2048];
           while (true) {
               int len = in.read(buf);
               if (-1 == len) {
                   break;
               }
               out.write(buf, 0, len);
               total += len;
           }
           out.close();
           out = null;
           in.close();
           in = null;
           conn.disconnect();
           // A download counts as complete only when the server sent a non-zero Content-Length and
           // exactly that many bytes arrived. For example, a header of 5120 with 4096 bytes read
           // is treated as a failure.
           if (contentLength != 0 && contentLength == total) {
               Logger.logInfo(logTag, "Finish download " + imgUrl);
           } else {
               Logger.logInfo(logTag, "Fail download " + imgUrl);
               // drop the incomplete download so it is not taken as cached later
               new File(imgLocal).delete();
               imgLocal = placeholder;
           }
       } catch (Exception e) {
           Logger.logException(logTag, e);
           // a reply without a length or a broken download fails: drop what was written
           new File(imgLocal).delete();
           imgLocal = placeholder;
       } finally {
           // Closes whichever stream an exception left open; the success path has already nulled
           // both.
           try {
               if (in != null) {
                   in.close();
               }
               if (out != null) {
                   out.close();
               }
           } catch (Exception e) {
               Logger.logInfo(logTag, "" + e.toString());
           }
       }
       return imgLocal;
   }

   /**
    * Copies in 4 KB chunks and overwrites toFile. It returns false when the source is missing or
    * any I/O step fails; in that case toFile may be left partly written, which is why cacheImage
    * deletes it.
    */
   public static boolean copyFile(String fromFile, String toFile) {
       boolean result = false;
       FileInputStream in = null;
       FileOutputStream out = null;
       try {
           File f = new File(fromFile);
           if (!f.exists()) {
               return false;
           }
           File tf = new File(toFile);
           in = new FileInputStream(f);
           out = new FileOutputStream(tf);
           byte[] buf = new byte[4096];
           while (true) {
               int len = in.read(buf);
               if (-1 == len) {
                   break;
               } else {
                   out.write(buf, 0, len);
               }
           }
           out.close();
           out = null;
           in.close();
           in = null;
           result = true;
       } catch (Exception e) {
           Logger.logException(logTag, e);
       } finally {
           try {
               if (out != null) {
                   out.close();
               }
               if (in != null) {
                   in.close();
               }
           } catch (Exception e) {
               Logger.logException(logTag, e);
           }
       }
       return result;
   }

   /**
    * Reads the whole file with a single read into a buffer sized from File.length and decodes it
    * as UTF-8. A missing file or any failure gives placeholder.
    */
   protected static String readFile(String filepath) {
       FileInputStream in = null;
       String str = placeholder;
       try {
           File f = new File(filepath);
           if (!f.exists()) {
               return placeholder;
           }
           in = new FileInputStream(f);
           byte[] buf = new byte[((int) f.length())];
           in.read(buf);
           str = new String(buf, 0, buf.length, "UTF-8");
           in.close();
           in = null;
       } catch (Exception e) {
           Logger.logException(logTag, e);
       } finally {
           if (in != null) {
               try {
                   in.close();
               } catch (Exception e) {
                   Logger.logException(logTag, e);
               }
           }
       }
       return str;
   }

   /**
    * A null or empty str writes nothing and leaves any existing file untouched. Otherwise the file
    * is truncated and replaced by the UTF-8 bytes.
    */
   public static void writeFile(String filepath, String str) {
       if (!TextUtils.isEmpty(str)) {
           FileOutputStream out = null;
           try {
               out = new FileOutputStream(filepath);
               byte[] bytes = str.getBytes("UTF-8");
               out.write(bytes, 0, bytes.length);
               out.close();
               out = null;
           } catch (Exception e) {
               Logger.logException(logTag, e);
           } finally {
               if (out != null) {
                   try {
                       out.close();
                   } catch (Exception e) {
                       Logger.logException(logTag, e);
                   }
               }
           }
       }
   }

   /**
    * Builds a yyyyMMddHHmmss stamp in the default time zone from Date's getters. getYear counts
    * from 1900 and getMonth from 0, which is why the offsets are added.
    */
   public static String getTimestamp() {
       String time = placeholder;
       Date date = new Date();
       int year = date.getYear() + 1900;
       int month = date.getMonth() + 1;
       int day = date.getDate();
       int hr = date.getHours();
       int min = date.getMinutes();
       int sec = date.getSeconds();
       String stamp = time + year;
       // Each field below ten gets a leading zero. For example, month 3, day 9, hour 7, minute 5
       // and second 30 append "0309070530" after the year.
       if (month < 10) {
           stamp = stamp + "0" + month;
       } else {
           stamp = stamp + month;
       }
       if (day < 10) {
           stamp = stamp + "0" + day;
       } else {
           stamp = stamp + day;
       }
       if (hr < 10) {
           stamp = stamp + "0" + hr;
       } else {
           stamp = stamp + hr;
       }
       if (min < 10) {
           stamp = stamp + "0" + min;
       } else {
           stamp = stamp + min;
       }
       if (sec < 10) {
           return stamp + "0" + sec;
       }
       return stamp + sec;
   }

   /**
    * Base64-decodes the input, then XORs each byte with xorKey[i % 7]. Because XOR is its own
    * inverse, this undoes encryptDefault; for example, byte index 9 uses key character 9 % 7 = 2.
    * Malformed Base64 throws IllegalArgumentException, which is caught, and placeholder is
    * returned.
    */
   public static String decryptDefault(String encode) {
       try {
           if (TextUtils.isEmpty(encode)) {
               return placeholder;
           }
           byte[] bytes = Base64.decode(encode, Base64.DEFAULT);
           for (int i = 0; i < bytes.length; i++) {
               bytes[i] = (byte) (bytes[i] ^ xorKey[i % xorKeyLength]);
           }
           return new String(bytes, "UTF-8");
       } catch (Exception e) {
           e.printStackTrace();
           Logger.logException(logTag, e);
       }
       return placeholder;
   }

   /**
    * XORs the UTF-8 bytes with the cycling xorKey, then Base64-encodes them with DEFAULT flags,
    * which decryptDefault expects.
    */
   public static String encryptDefault(String str) {
       try {
           if (TextUtils.isEmpty(str)) {
               return placeholder;
           }
           byte[] bytes = str.getBytes("UTF-8");
           for (int i = 0; i < bytes.length; i++) {
               bytes[i] = (byte) (bytes[i] ^ xorKey[i % xorKeyLength]);
           }
           return Base64.encodeToString(bytes, Base64.DEFAULT);
       } catch (Exception e) {
           Logger.logException(logTag, e);
       }
       return placeholder;
   }

   /**
    * Returns an eight-digit decimal string drawn from a Random seeded with the current time in
    * milliseconds.
    */
   public static String generateRandomId() {
       String id = placeholder;
       long random = new Random(new Date().getTime()).nextLong();
       if (random < 0) {
           random = -random;
       }
       // The remainder lies in 0..99999999, and the branches left-pad it with zeros; for example,
       // 4213 becomes "0000" + "4213" = "00004213".
       long number = random % 100000000;
       if (number < 10) {
           id = id + "0000000" + number;
       } else if (number < 100) {
           id = id + "000000" + number;
       } else if (number < 1000) {
           id = id + "00000" + number;
       } else if (number < 10000) {
           id = id + "0000" + number;
       } else if (number < 100000) {
           id = id + "000" + number;
       } else if (number < 1000000) {
           id = id + "00" + number;
       } else if (number < 10000000) {
           id = id + "0" + number;
       } else {
           // Numbers of 10000000 or more already have eight digits, so the substring keeps them
           // whole.
           String tmpid = id + number;
           id = tmpid.substring(tmpid.length() - 8, tmpid.length());
       }
       return id;
   }

   /**
    * XORs the default-charset bytes of data with the key's characters in a cycle; casting to byte
    * keeps the low 8 bits of each char. An empty key with non-empty data makes j % 0 throw
    * ArithmeticException, which is caught, and placeholder is returned.
    */
   public static String encryptWithKey(String key, String data) {
       try {
           char[] keyChars = new char[key.length()];
           for (int i = 0; i < key.length(); i++) {
               keyChars[i] = key.charAt(i);
           }
           byte[] dataBytes = data.getBytes();
           for (int j = 0; j < dataBytes.length; j++) {
               dataBytes[j] = (byte) (dataBytes[j] ^ keyChars[(j % keyChars.length)]);
           }
           // URL_SAFE uses '-' and '_' in place of '+' and '/'. NO_WRAP omits line breaks and
           // NO_PADDING drops trailing '='. decryptWithKey must decode with the same flags.
           return Base64.encodeToString(dataBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
       } catch (Exception e) {
           Logger.logException(logTag, e);
       }
       return placeholder;
   }

   /**
    * Reverses encryptWithKey with the same key but has no try block, so malformed Base64, null
    * arguments, or an empty key with non-empty data throw to the caller. The result is decoded
    * with the platform default charset.
    */
   public static String decryptWithKey(String key, String data) {
       char[] keyChars = new char[key.length()];
       for (int i = 0; i < key.length(); i++) {
           keyChars[i] = key.charAt(i);
       }
       byte[] dataBytes = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
       for (int j = 0; j < dataBytes.length; j++) {
           dataBytes[j] = (byte) (dataBytes[j] ^ keyChars[(j % keyChars.length)]);
       }
       return new String(dataBytes);
   }
}
