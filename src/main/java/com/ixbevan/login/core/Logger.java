/*
 * Logging hooks called throughout the login code; every method body is empty, so calls produce no
 * output.
 */
package com.ixbevan.login.core;

public class Logger {

	public static void logInfo(String tag, String msg) {

	}

	public static void logWarning(String tag, String msg) {

	}

	public static void logException(String tag, Exception e) {

	}

	public static void logError(String tag, Error err) {

	}

}
