/*
 * Offers info, warning and exception logging calls whose bodies are empty, so every message is
 * dropped.
 */
package com.ixbevan.crm;

/**
 * 日志类（空实现）
 */
public class Logger {

	public static void logInfo(String tag, String... strings) {
	}

	public static void logWarning(String tag, String... strings) {
	}

	public static void logException(String tag, Exception ex) {
	}
}
