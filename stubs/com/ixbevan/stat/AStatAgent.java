/*
 * Stand-in for the vendor's stats SDK (outside code): it sends nothing, it keeps each call in
 * order as a line ("event pay {status=ok, ...}", "OnExit 0", ...). init starts StatInfo.current.
 */
package com.ixbevan.stat;

import android.content.Context;

import com.ixbevan.stat.data.StatInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AStatAgent {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private AStatAgent() {
    }

    public static void setInitType(Context context, String type, String appKey) {
        calls.add("setInitType " + type + " " + appKey);
    }

    public static void setDebug(boolean debug) {
        calls.add("setDebug " + debug);
    }

    public static void setpaySdkInfo(Context context, String sdkVersion, String channel,
            String deviceCode, String appKey) {
        calls.add("setpaySdkInfo " + sdkVersion + " " + channel + " " + deviceCode + " " + appKey);
    }

    public static void setIxid(Context context, String ixid, String appKey) {
        calls.add("setIxid " + ixid + " " + appKey);
    }

    public static void init(Context context) {
        StatInfo.current = new StatInfo();
        calls.add("init");
    }

    public static void event(Context context, String eventId, Map<String, String> ext) {
        calls.add("event " + eventId + " " + ext);
    }

    public static void OnExit(int code) {
        calls.add("OnExit " + code);
    }
}
