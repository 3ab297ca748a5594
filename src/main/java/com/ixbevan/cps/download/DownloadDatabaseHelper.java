/*
 * Defines the SQLite database name and version, the two download directories, and the single
 * download table. The table's column names are kept in ALL_COLUMNS and exposed by index as
 * COLUMN_* constants, which DownloadDao uses to build its SQL. The helper creates the table when
 * the database is first created.
 */
package com.ixbevan.cps.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "ixbevan_cps_download";
	private final static int DB_VERSION = 2;
	private final static String DOWNLOAD_BASE_DIR = "sdcard/data/com/ixbevan_cps";
	/**
	 * Both directory paths end with a slash; LightAppActivity.ensureDataDirs creates them on
	 * startup.
	 */
	public final static String APK_DIR = DOWNLOAD_BASE_DIR+"/apk/";
	public final static String ICON_DIR = DOWNLOAD_BASE_DIR+"/icon/";
	

	/***
	 * 下载表表名
	 */
	public static final String TABLE_NAME = "ixbevan_download_manager";
	/***
	 * appInfo表全部字段
	 */
	public static final String[] ALL_COLUMNS = new String[] {
			"softId", 
			"softName", 
			"softPackageName",
			"softVersionCode", 
			"softVersionName",
			"softSize", 
			"softLogo", 
			"softDownloadUrl",
			"softDownloadStatus", 
			"softDownloadProgress", 
			"time",
			"toInstall"
	};
	/**
	 * softId 应用标识
	 */
	public static final String COLUMN_SOFTID = ALL_COLUMNS[0];
	/**
	 * softName 应用名称
	 */
	public static final String COLUMN_SOFTNAME = ALL_COLUMNS[1];
	/**
	 * softPackageName 包名
	 */
	public static final String COLUMN_PACKAGE_NAME = ALL_COLUMNS[2];
	/**
	 * softVersionCode 版本号
	 */
	public static final String COLUMN_VERSION_CODE = ALL_COLUMNS[3];
	/**
	 * softVersionName 版本名称
	 */
	public static final String COLUMN_VERSION_NAME = ALL_COLUMNS[4];
	/**
	 * softSize 软件大小
	 */
	public static final String COLUMN_APK_SIZE = ALL_COLUMNS[5];
	/**
	 * softLogo 软件图标URL
	 */
	public static final String COLUMN_LOGO_URL = ALL_COLUMNS[6];
	/**
	 * softDownloadUrl 下载链接
	 */
	public static final String COLUMN_DOWNLOAD_URL = ALL_COLUMNS[7];
	/**
	 * softDownloadStatus 下载状态
	 */
	public static final String COLUMN_STATUS = ALL_COLUMNS[8];
	/**
	 * softDownloadProgress 下载进度 %
	 */
	public static final String COLUMN_PROGRESS = ALL_COLUMNS[9];
	/**
	 * 加入下载表的时间
	 */
	public static final String COLUMN_TIME = ALL_COLUMNS[10];
	/**
	 * toInstall 下载完成后是否安装
	 */
	public static final String COLUMN_TOINSTALL = ALL_COLUMNS[11];

	public DownloadDatabaseHelper(Context context) {
		// The null cursor factory selects the default cursor. SQLiteOpenHelper creates or opens
		// the file only on the first getReadableDatabase or getWritableDatabase call, and calls
		// onCreate then if the file is new.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// softPackageName is the primary key, so the table holds at most one row per package;
		// saveOrUpdate relies on this when it deletes before inserting. IF NOT EXISTS makes
		// running this statement again harmless.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
				+ "softId INTEGER, "
				+ "softName VARCHAR, "
				+ "softPackageName CHAR(64) PRIMARY KEY, "
				+ "softVersionCode INTEGER, "
				+ "softVersionName CHAR(32), " 
				+ "softSize INTEGER, " 
				+ "softLogo VARCHAR, "
				+ "softDownloadUrl VARCHAR, " 
				+ "softDownloadStatus INTEGER, " 
				+ "softDownloadProgress INTEGER, "
				+ "time INTEGER, "
				+ "toInstall INTEGER)";
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
