/*
 * Holds one downloadable app's catalog data plus its download state, built from a JSON object or
 * JSON text by the two factory methods, which read the keys aid, name, iconurl, vercode, pname,
 * vername, size and downurl. Some setters keep derived fields in step: setLogoUrl also computes
 * the local icon path, and setApkSize computes the readable size label. The apk path and the
 * temporary path share one base made from StringHasher.hash of the download URL, so a partial
 * download and its finished file differ only in extension. isInvalid and matchesSize let callers
 * reject incomplete entries and check a file length against the expected size.
 */
package com.ixbevan.cps;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class AppInfo implements Serializable {
	private String softId = "";
	private String softName = "";
	private String logoUrl = "";
	private long versionCode = 0L;
	private String versionName = "";
	private String packageName = "";
	private String downloadUrl = "";
	private long apkSize = 0L;
	private int toInstall = 0;
	private String apkStatus = "DEFAULT";
	/**
	 * extra and localLogoPath have no initializer: the constructor sets extra to an empty string,
	 * while localLogoPath stays null until setLogoUrl runs.
	 */
	private String extra;
	private String localLogoPath;
	
	/**
	 * status and progress start at 0, and toString prints them as downloadStatus and
	 * downloadProgress; both factories set status to 1 and progress to 0.
	 */
	private int status;
	private int progress;
	private int type = 0;
	private String apkSizeStr = "";
	private String detail = "";
	
	public AppInfo() {
		softId = "";
		softName = "";
		logoUrl = "";
		versionCode = 0;
		versionName = "";
		packageName = "";
		apkSize = 0;
		downloadUrl = "";
		apkStatus = "DEFAULT";
		apkSizeStr = "";
		detail = "";
		extra = "";
	}

	/**
	 * Returns null only for a null argument; a missing key becomes an empty string or 0 through
	 * the opt getters. If a setter throws after construction, the partly filled object is still
	 * returned. toInstall is set to 0 here but to 1 in fromJsonString.
	 */
	public static AppInfo fromJsonObject(JSONObject jsonObj) {
		if (null == jsonObj) {
			return null;
		}
		AppInfo appInfo = null;
		try {
			appInfo = new AppInfo();
			appInfo.setSoftId(jsonObj.optString("aid"));
			appInfo.setSoftName(jsonObj.optString("name"));
			appInfo.setLogoUrl(jsonObj.optString("iconurl"));
			appInfo.setVersionCode(jsonObj.optInt("vercode"));
			appInfo.setPackageName(jsonObj.optString("pname"));
			appInfo.setVersionName(jsonObj.optString("vername"));
			// Assigning apkSize directly skips setApkSize, so apkSizeStr keeps its empty default.
			appInfo.apkSize = jsonObj.optLong("size");
			appInfo.setDownloadUrl(jsonObj.optString("downurl"));
			appInfo.apkStatus = "DEFAULT";
			appInfo.setStatus(1);
			appInfo.setProgress(0);
			appInfo.setToInstall(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return appInfo;
	}
	
	/**
	 * Returns null for null or empty text and for text that is not a JSON object, because the
	 * parse exception is caught; otherwise it reads the same keys as fromJsonObject.
	 */
	public static AppInfo fromJsonString(String jsonStr) {
		JSONObject jsonObj = null;
		AppInfo appInfo = null;
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				jsonObj = new JSONObject(jsonStr);
				if (null != jsonObj) {
					appInfo = new AppInfo();
					appInfo.setSoftId(jsonObj.optString("aid"));
					appInfo.setSoftName(jsonObj.optString("name"));
					appInfo.setLogoUrl(jsonObj.optString("iconurl"));
					appInfo.setVersionCode(jsonObj.optInt("vercode"));
					appInfo.setPackageName(jsonObj.optString("pname"));
					appInfo.setVersionName(jsonObj.optString("vername"));
					appInfo.apkSize = jsonObj.optLong("size");
					appInfo.setDownloadUrl(jsonObj.optString("downurl"));
					appInfo.apkStatus = "DEFAULT";
					appInfo.setStatus(1);
					appInfo.setProgress(0);
					appInfo.setToInstall(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * Converts bytes to megabytes with at most two decimals, and the float division keeps the
	 * fraction: 1572864 bytes gives 1.5 and so "1.5M", while 5242880 gives "5M".
	 */
	private static String formatSize(long size) {
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		return String.format("%sM", decimalFormat.format((float) size / 1024 / 1024));
	}
	
	/**
	 * A null or empty URL gives null, so localLogoPath is null for entries without an icon.
	 */
	private static String buildLogoPath(String logoUrl) {
		return !TextUtils.isEmpty(logoUrl) ? "sdcard/data/com/ixbevan_cps/icon/" + StringHasher.hash(logoUrl) : null;
	}
	
	/**
	 * Returns null when packageName is empty; otherwise the file name comes from hashing
	 * downloadUrl, so entries that share a download URL share one file, and getTmpPath differs
	 * only by its .tmp extension.
	 */
	public String getApkPath() {
		return !TextUtils.isEmpty(packageName) ? "sdcard/data/com/ixbevan_cps/apk/" + StringHasher.hash(downloadUrl) + ".apk" : null;
	}
	
	public String getTmpPath() {
		return !TextUtils.isEmpty(packageName) ? "sdcard/data/com/ixbevan_cps/apk/" + StringHasher.hash(downloadUrl) + ".tmp" : null; 
	}
	
	public String getSoftId() {
		return softId;
	}

	public void setSoftId(String softId) {
		this.softId = softId;
	}
	
	public String getSoftName() {
		return softName;
	}

	public void setSoftName(String softName) {
		this.softName = softName;
	}
	
	public String getLogoUrl() {
		return logoUrl;
	}
	
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
		this.localLogoPath = buildLogoPath(logoUrl);
	}
	
	public long getVersionCode() {
		return versionCode;
	}
	
	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}
	
	public String getVersionName() {
		return versionName;
	}
	
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public long getApkSize() {
		return apkSize;
	}
	
	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
		this.apkSizeStr = formatSize(apkSize);
	}
	
	public int getToInstall() {
		return toInstall;
	}
	
	public void setToInstall(int toInstall) {
		this.toInstall = toInstall;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	/**
	 * Accepts a length equal to apkSize or up to 68 bytes over it, never under it. With apkSize
	 * 1000, the values 1000 and 1068 match, while 1069 and 999 do not.
	 */
	public boolean matchesSize(long size) {
		return apkSize == size || (apkSize < size && size <= apkSize + 68);
	}

	/**
	 * True when the size is 0 or any field needed to download and identify the app is empty;
	 * versionCode, versionName and logoUrl are not checked.
	 */
	public boolean isInvalid() {
		return apkSize == 0 || TextUtils.isEmpty(downloadUrl) 
				|| TextUtils.isEmpty(softId) || TextUtils.isEmpty(softName) 
				|| TextUtils.isEmpty(packageName);
	}
	
	@Override
	public String toString() {
		// Writes one field per line with labels right-aligned to a common width.
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("          softId:").append(softId).append("\n");
		strBuilder.append("        softName:").append(softName).append("\n");
		strBuilder.append("         logoUrl:").append(logoUrl).append("\n");
		strBuilder.append("     versionCode:").append(versionCode).append("\n");
		strBuilder.append("     versionName:").append(versionName).append("\n");
		strBuilder.append("     packageName:").append(packageName).append("\n");
		strBuilder.append("         apkSize:").append(apkSize).append("\n");
		strBuilder.append("       toInstall:").append(toInstall).append("\n");
		strBuilder.append("       apkStatus:").append(apkStatus).append("\n");
		strBuilder.append("   localLogoPath:").append(localLogoPath).append("\n");
		strBuilder.append("     downloadUrl:").append(downloadUrl).append("\n");
		strBuilder.append("  downloadStatus:").append(status).append("\n");
		strBuilder.append("downloadProgress:").append(progress).append("\n");
		strBuilder.append("            type:").append(type).append("\n");
		strBuilder.append("      apkSizeStr:").append(apkSizeStr).append("\n");
		strBuilder.append("          detail:").append(detail).append("\n");
		return strBuilder.toString();
	}
	
}
