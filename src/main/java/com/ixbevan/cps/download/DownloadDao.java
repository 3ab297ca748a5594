/*
 * Stores the download queue in one SQLite table, one row per package name, and maps rows to and
 * from AppInfo objects. It is a process-wide singleton whose static helper must be set by
 * init(Context) before any other call. Each query or write opens a database from that helper and
 * closes it before returning. All instance methods are synchronized on the singleton, so calls
 * from the activity and the service run one at a time. Callers drive the queue through the status
 * column: findByStatus picks the oldest row in a given status, updateStatus moves a row to a new
 * status, and saveOrUpdate decides whether an incoming AppInfo keeps, requeues or replaces the
 * stored row.
 */
package com.ixbevan.cps.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbevan.cps.AppInfo;

import java.util.ArrayList;

public class DownloadDao {
	/**
	 * Created on the first getInstance call; the class lock taken by the static synchronized
	 * getInstance guards that creation.
	 */
	private static DownloadDao instance;
	/**
	 * Static, and null until init runs; every data method dereferences it, so calling one of them
	 * before init throws a NullPointerException.
	 */
	private static DownloadDatabaseHelper dbHelper;

	/**
	 * 获取单例的DownloadDao实例
	 * @return DownloadDao实例
	 */
	public static synchronized DownloadDao getInstance() {
		if (instance == null) {
			instance = new DownloadDao();
		}
		return instance;
	}

	/**
	 * Runs one write statement in its own transaction. setTransactionSuccessful is reached only if
	 * execSQL returns, so a failing statement is rolled back by endTransaction in the finally
	 * block, and its exception propagates before db.close runs.
	 */
	private synchronized void executeSql(String sql, Object[] bindArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();
		try {
			db.execSQL(sql, bindArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * 根据下载状态查找应用，若有多个，则取时间最小的一个应用进行返回
	 * 
	 * @param status
	 * @return AppInfo的JavaBean
	 */
	public synchronized AppInfo findByStatus(int status) {
		AppInfo app = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The status is written into the SQL text as an int literal. Sorting by the insert time
		// ascending puts the earliest-added row first: with two rows in status 1 stored at times
		// 100 and 200, the one at 100 is returned.
		StringBuilder sb = new StringBuilder("select * from ")
				.append(DownloadDatabaseHelper.TABLE_NAME).append(" where ")
				.append(DownloadDatabaseHelper.COLUMN_STATUS).append(" = ")
				.append(status).append(" order by ")
				.append(DownloadDatabaseHelper.COLUMN_TIME)
				.append(" ASC");
		Cursor cursor = db.rawQuery(sb.toString(), null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				app = new AppInfo();
				app.setSoftId(cursor.getString(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_SOFTID)));
				app.setSoftName(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_SOFTNAME)));
				app.setPackageName(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_PACKAGE_NAME)));
				app.setVersionCode(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_VERSION_CODE)));
				app.setVersionName(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_VERSION_NAME)));
				app.setApkSize(cursor.getLong(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_APK_SIZE)));
				app.setLogoUrl(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_LOGO_URL)));
				
				app.setDownloadUrl(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_DOWNLOAD_URL)));
				app.setStatus(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_STATUS)));
				app.setProgress(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_PROGRESS)));
				app.setToInstall(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_TOINSTALL)));
				// The break stops after mapping the first row, so only the oldest match is
				// returned; if nothing matches, app stays null.
				break;
			}
			cursor.close();
		}
		db.close();
		return app;
	}

	/**
	 * 根据包名查找应用
	 * 
	 * @param packageName 包名
	 * @return AppInfo，若不存在则为null
	 */
	public synchronized AppInfo findByPackageName(String packageName) {
		AppInfo appInfo = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from " + DownloadDatabaseHelper.TABLE_NAME
				+ " where softPackageName = ?";
		// String.valueOf turns a null package name into the text "null", so the query then matches
		// only a row stored under that text.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(packageName) });
		if (cursor != null) {
			// The loop would keep the last row it maps, but the package name is the table's
			// primary key, so at most one row can match.
			while (cursor.moveToNext()) {
				appInfo = new AppInfo();
				appInfo.setSoftId(cursor.getString(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_SOFTID)));
				appInfo.setSoftName(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_SOFTNAME)));
				appInfo.setPackageName(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_PACKAGE_NAME)));
				appInfo.setVersionCode(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_VERSION_CODE)));
				appInfo.setVersionName(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_VERSION_NAME)));
				appInfo.setApkSize(cursor.getLong(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_APK_SIZE)));
				appInfo.setLogoUrl(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_LOGO_URL)));
				
				appInfo.setDownloadUrl(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_DOWNLOAD_URL)));
				appInfo.setStatus(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_STATUS)));
				appInfo.setProgress(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_PROGRESS)));
				appInfo.setToInstall(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_TOINSTALL)));
			}
			cursor.close();
		}
		db.close();
		return appInfo;
	}

	/**
	 * 初始化数据库
	 */
	public synchronized void init(Context context) {
		// Only the first context is kept; later calls with a different context leave the existing
		// helper in place.
		if (dbHelper == null) {
			dbHelper = new DownloadDatabaseHelper(context);
		}
	}

	/**
	 * 根据packageName更新下载状态（及下载进度）
	 */
	public synchronized void updateStatus(String packageName, int status, int progress) {
		// Status and progress go into the SQL text as int literals, and only the package name is
		// bound. A package with no row updates nothing and raises no error.
		String sql = "update " + DownloadDatabaseHelper.TABLE_NAME + " set "
				+ DownloadDatabaseHelper.COLUMN_STATUS + " = " + status + ", "
				+ DownloadDatabaseHelper.COLUMN_PROGRESS + " = " + progress
				+ " where " + DownloadDatabaseHelper.COLUMN_PACKAGE_NAME + " = ?";
		executeSql(sql, new Object[] { String.valueOf(packageName) });
	}

	/**
	 * 保存appInfo：若已有版本名与大小一致的记录则保留（下载失败的重新排队），
	 * 否则删除旧记录并插入新记录
	 * @return 是否插入了新记录
	 */
	public synchronized boolean saveOrUpdate(AppInfo appInfo) {
		final String packageName = appInfo.getPackageName();
		// The lookup uses the writable handle, so the same handle then runs the delete, update or
		// insert below.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from " + DownloadDatabaseHelper.TABLE_NAME + " where "
				+ DownloadDatabaseHelper.COLUMN_PACKAGE_NAME + " = ?";
		StringBuilder updateSqlBuilder = null;
		StringBuilder insertSqlBuilder = null;
		StringBuilder deleteSqlBuilder = null;
		Object[] insertArgs = null;
		boolean rowKept;
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(packageName) });
		if (cursor.moveToNext()) {
			String versionName = cursor
					.getString(cursor
							.getColumnIndex(DownloadDatabaseHelper.COLUMN_VERSION_NAME));
			long apkSize = cursor
					.getLong(cursor
							.getColumnIndex(DownloadDatabaseHelper.COLUMN_APK_SIZE));
			long status = cursor
					.getInt(cursor
							.getColumnIndex(DownloadDatabaseHelper.COLUMN_STATUS));
			// The row is kept only when the version name matches and matchesSize accepts the
			// stored size. Example: a stored row for version "1.0" met by an incoming "1.0" of
			// matching size is kept, and is moved back to queued if it had failed; an incoming
			// "1.1" deletes the row and inserts a fresh one.
			if(versionName.equals(appInfo.getVersionName()) && appInfo.matchesSize(apkSize)){
				// 5: 下载失败，重新置为 1: 排队中
				if (status == 5) {
					rowKept = true;
					updateSqlBuilder = new StringBuilder("update ").append(DownloadDatabaseHelper.TABLE_NAME)
							.append(" set ").append(DownloadDatabaseHelper.COLUMN_STATUS)
							.append(" = ").append(1)
							.append(" where ").append(DownloadDatabaseHelper.COLUMN_PACKAGE_NAME)
							.append(" = ?");
				} else {
					// Any other stored status is left as it is and no statement runs, so the
					// caller's status and progress are not written.
					rowKept = true;
					updateSqlBuilder = null;
				}
			}else{
				rowKept = false;
				deleteSqlBuilder = new StringBuilder("delete from ").append(DownloadDatabaseHelper.TABLE_NAME)
						.append(" where ").append(DownloadDatabaseHelper.COLUMN_PACKAGE_NAME)
						.append(" = ?");
				updateSqlBuilder = null;
			}
		} 
		else 
		{
			// With no existing row, the only step is an insert of the new row.
			updateSqlBuilder = null;
			rowKept = false;
		}
		cursor.close();
		if(!rowKept)
		{
			insertSqlBuilder = new StringBuilder("insert into ")
					.append(DownloadDatabaseHelper.TABLE_NAME)
					.append(" (")
					.append(DownloadDatabaseHelper.COLUMN_SOFTID)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_SOFTNAME)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_PACKAGE_NAME)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_VERSION_CODE)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_VERSION_NAME)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_APK_SIZE)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_LOGO_URL)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_DOWNLOAD_URL)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_STATUS)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_PROGRESS)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_TIME)
					.append(", ")
					.append(DownloadDatabaseHelper.COLUMN_TOINSTALL)
					.append(") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// The stored time is now, which places a new row last in the ordering used by
			// findByStatus and findAll. Text fields pass through String.valueOf, so null values
			// are stored as the text "null". Status and progress are taken from the incoming
			// appInfo.
			insertArgs = new Object[] {
					String.valueOf(appInfo.getSoftId()),
					String.valueOf(appInfo.getSoftName()),
					String.valueOf(appInfo.getPackageName()),
					appInfo.getVersionCode(),
					String.valueOf(appInfo.getVersionName()),
					appInfo.getApkSize(),
					String.valueOf(appInfo.getLogoUrl()),
					String.valueOf(appInfo.getDownloadUrl()),
					appInfo.getStatus(),
					appInfo.getProgress(),
					System.currentTimeMillis(),
					appInfo.getToInstall()
			};
		}
		// The delete runs before the insert within one transaction, so re-inserting under the same
		// primary key succeeds. If any statement throws, the transaction is not marked successful
		// and the old row stays.
		if (deleteSqlBuilder != null || updateSqlBuilder != null || insertSqlBuilder != null) 
		{
			db.beginTransaction();
			try 
			{
				if (deleteSqlBuilder != null) 
				{
					db.execSQL(deleteSqlBuilder.toString(), new Object[] { String.valueOf(appInfo.getPackageName()) });
				}
				if (updateSqlBuilder != null) 
				{
					db.execSQL(updateSqlBuilder.toString(), new Object[] { String.valueOf(appInfo.getPackageName()) });
				}
				if (insertSqlBuilder != null) 
				{
					db.execSQL(insertSqlBuilder.toString(), insertArgs);
				}
				db.setTransactionSuccessful();
			} 
			finally 
			{
				db.endTransaction();
			}
		}
		db.close();
		// Returns true when a new row was inserted (first time seen, or a different version or
		// size), and false when the existing row was kept.
		return !rowKept;
	}

	/***
	 * 获取下载表中的所有数据
	 * @return AppInfo list
	 */
	public synchronized ArrayList<AppInfo> findAll() {
		StringBuilder sb = new StringBuilder("select * from ")
				.append(DownloadDatabaseHelper.TABLE_NAME).append(" order by ")
				.append(DownloadDatabaseHelper.COLUMN_TIME)
				.append(" ASC");
		// Always returns a new list, never null; an empty table gives an empty list, ordered
		// oldest first otherwise.
		ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sb.toString(), null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				AppInfo appInfo = new AppInfo();
				appInfo.setSoftId(cursor.getString(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_SOFTID)));
				appInfo.setSoftName(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_SOFTNAME)));
				appInfo.setPackageName(cursor.getString(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_PACKAGE_NAME)));
				appInfo.setVersionCode(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_VERSION_CODE)));
				appInfo.setVersionName(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_VERSION_NAME)));
				appInfo.setApkSize(cursor.getLong(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_APK_SIZE)));
				appInfo.setLogoUrl(cursor.getString(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_LOGO_URL)));
				appInfo.setDownloadUrl(cursor
						.getString(cursor
								.getColumnIndex(DownloadDatabaseHelper.COLUMN_DOWNLOAD_URL)));
				appInfo.setStatus(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_STATUS)));
				appInfo.setProgress(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_PROGRESS)));
				appInfo.setToInstall(cursor.getInt(cursor
						.getColumnIndex(DownloadDatabaseHelper.COLUMN_TOINSTALL)));
				appInfoList.add(appInfo);
			}
			cursor.close();
		}
		db.close();
		return appInfoList;
	}

	/**
	 * 根据包名在下载表中删除appInfo
	 */
	public synchronized void deleteByPackageName(String packageName) {
		String sql = "delete from " + DownloadDatabaseHelper.TABLE_NAME
				+ " where " + DownloadDatabaseHelper.COLUMN_PACKAGE_NAME
				+ " = ?";
		// Deleting a package that has no row changes nothing.
		executeSql(sql, new Object[] { String.valueOf(packageName) });
	}

}
