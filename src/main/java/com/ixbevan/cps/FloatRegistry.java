package com.ixbevan.cps;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Packages that turned the floating icon on, and the application context given at init.
 */
public class FloatRegistry {
	public static final Set<String> enabledPackages = new HashSet<String>();
	private static Context appContext;

	public static void init(Context context) {
		appContext = context;
	}
}
