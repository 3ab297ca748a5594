/*
 * Keeps a single Properties object backed by a file in the app's private files directory. load
 * reads the file once and caches it. incrementCount and appendRecord each load, change the cached
 * copy and then save, which rewrites the whole file. Appended records build up under their key,
 * alongside the last and succ bookkeeping keys.
 */
package com.ixbevan.pay.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertyFileStore {
	private PropertyFileStore() {
	}

	private static PropertyFileStore instance = null;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static PropertyFileStore getInstance() {
		if (instance == null) {
			synchronized (PropertyFileStore.class) {
				instance = new PropertyFileStore();
			}
		}
		return instance;
	}

	private File getStoreFile(Context context) {
		// Creating the file when it is absent lets the first load read an empty file instead of
		// failing to open it.
		File file = new File(context.getFilesDir().getPath(), "ixbevan_pay.properties");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return file;
	}

	private Properties properties = null;

	public void load(Context context) {
		// Reads the file only while nothing is cached; later calls reuse the in-memory copy, so
		// changes made elsewhere to the file are not picked up.
		if (properties == null) {
			try {
				FileInputStream inputStream = new FileInputStream(
						getStoreFile(context));
				properties = new Properties();
				properties.load(inputStream);
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	public void incrementCount(Context context, String key) {
		load(context);
		// A missing key counts as 0, so the first call stores 1; a non-numeric stored value makes
		// parseInt throw to the caller.
		String count = String.valueOf(Integer.parseInt(properties.getProperty(
				key, "0")) + 1);
		properties.setProperty(key, count);
		save(context);
	}
	
	public void appendRecord(Context context, String key, String value){
		load(context);
		
		String oldValue = properties.getProperty(key, "");
		String newValue = "";
		// Each entry is seconds since the epoch and the value joined by a comma, and entries are
		// joined by #, for example "T,a" and then "T,a#U,b".
		if(TextUtils.isEmpty(oldValue)){
			newValue = System.currentTimeMillis() / 1000 + "," + value;
		}else{
			newValue = oldValue + "#" + System.currentTimeMillis() / 1000 + "," + value;
		}
		
		properties.setProperty(key, newValue);
		// Each append also records its key under last and bumps the succ counter before a single
		// save.
		properties.setProperty("last", key);
		
		// 成功数量递增
		String count = String.valueOf(Integer.parseInt(properties.getProperty("succ", "0")) + 1);
		properties.setProperty("succ", count);
		
		save(context);
	}

	public void save(Context context) {
		if (properties != null) {
			try {
				FileOutputStream output = new FileOutputStream(
						getStoreFile(context), false);
				properties.store(output, "");
				output.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
}
