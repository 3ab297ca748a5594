/*
 * Stand-in for the vendor's push client (outside code). It keeps a register id for the install;
 * the push service delivers messages as the explicit broadcast that crm's MessageReceiver reads
 * (action "com.ixbevan.push.app.msg", extras "targetPack" and "payload").
 */
package com.ixbevan.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class APushAgent {
    private static final String PREFS = "ixbevan_push";

    private APushAgent() {
    }

    /** Registers this install with the push service: it gets its register id. */
    public static void init(Context context) {
        getRegisterId(context);
    }

    public static void setPayChann(Context context, String channel) {
        prefs(context).edit().putString("channel", channel).commit();
    }

    /** The register id of this install: made once, then the same. */
    public static synchronized String getRegisterId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registerId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registerId", id).commit();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
