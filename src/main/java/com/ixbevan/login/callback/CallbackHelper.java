/*
 * Keeps login and account-center callbacks in one process-wide map, so only a string id has to
 * travel in an Intent. LoginApi registers a callback with addCallback, and the receiving side
 * fetches it back by id with the typed getters. Every method is static synchronized, so they share
 * one class lock, and the map and counter are only touched under it.
 */
package com.ixbevan.login.callback;

import android.text.TextUtils;

import com.ixbevan.login.core.Logger;

import java.util.HashMap;

public class CallbackHelper {
	
	/**
	 * Incremented after every registration, so ids differ even when two callbacks share a hash
	 * code.
	 */
	private static long callbackCounter = 0;
	private static HashMap<String, Object> callbacks = new HashMap<String, Object>();
	
	/**
	 * Returns null for an empty id, an unknown id, or an entry that is not a LoginCallback. With
	 * remove true the entry is dropped only when the type matches, so a wrong-type lookup leaves
	 * it in place.
	 */
	public static synchronized LoginCallback getLoginCallback(String callbackId, boolean remove){
		Logger.logInfo("IXCallbackHelper", "getLoginCallbackById : " + callbackId);
		LoginCallback lcb = null;
		if (!TextUtils.isEmpty(callbackId)) {
			Object o = callbacks.get(callbackId);
			if (o instanceof LoginCallback) {
				if (remove) {
					callbacks.remove(callbackId);
				}
				lcb = (LoginCallback) o;
			}
		}
		return lcb;
	}
	
	public static synchronized String addCallback(Object o) {
		Logger.logInfo("IXCallbackHelper", "addCallback");
		if (o == null) {
			return null;
		}
		// The id is the counter, an underscore, then the hash code: the fourth registration of an
		// object whose hashCode is 77 gets "3_77".
		String id = String.valueOf(callbackCounter) + "_" + String.valueOf(o.hashCode());
		callbacks.put(id, o);
		callbackCounter ++;
		
		Logger.logInfo("IXCallbackHelper", "addCallback id: " + id);
		return id;
	}
	
	/**
	 * Same lookup and removal rules as getLoginCallback, applied to AccountCenterCallback entries.
	 */
	public static synchronized AccountCenterCallback getAccountCenterCallback(String callbackId, boolean remove) {
		Logger.logInfo("IXCallbackHelper", "getAccountCenterCallbackById : " + callbackId);
		AccountCenterCallback acb = null;
		if (!TextUtils.isEmpty(callbackId)) {
			Object o = callbacks.get(callbackId);
			if (o instanceof AccountCenterCallback) {
				if (remove) {
					callbacks.remove(callbackId);
				}
				acb = (AccountCenterCallback) o;
			}
		}
		return acb;
	}
	
}
