package com.ixbevan.crm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubs.server.CrmServer;

/** What the crm tests share: a logged-in game against the CRM stand-in, waits and view lookups. */
final class CrmTests {
    private CrmTests() {
    }

    /** A game activity after a login: crm initialised for channel ch1 and the given player. */
    static Activity startGame(String channel, String player) throws Exception {
        CrmServer.start();
        CrmServer.submits.clear();
        CrmServer.reports.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IXCRMProxy.getInstance().init(activity, channel, player);
        return activity;
    }

    /** Sends a push as the push service does: the explicit broadcast MessageReceiver reads. */
    static void push(Activity activity, String data, String from, int self) {
        String payload = "{\"data\":" + data + ",\"from\":{\"uid\":\"u2\",\"aid\":\"10001\",\"name\":\"n\","
                + "\"avatar\":\"\",\"registerId\":\"" + from + "\"},\"filter\":{\"self\":" + self + "}}";
        String pkg = activity.getPackageName();
        activity.sendBroadcast(new Intent("com.ixbevan.push.app.msg").setPackage(pkg)
                .putExtra("targetPack", pkg).putExtra("payload", payload));
    }

    /** Waits in real time, running the main looper, until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Lets half a second of real time pass, running the main looper. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last submit the stand-in received, once one has arrived. */
    static Map<String, String> lastSubmit() throws Exception {
        waitFor(() -> !CrmServer.submits.isEmpty());
        return CrmServer.submits.get(CrmServer.submits.size() - 1);
    }

    /** The panel windows crm added over the activity (type TYPE_APPLICATION_PANEL). */
    static List<View> windows() {
        List<View> views = new ArrayList<View>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name);
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                views.add(view);
            }
        }
        return views;
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The text view labelled so in the last crm window. */
    static TextView label(String text) {
        List<View> windows = windows();
        for (TextView view : find(windows.get(windows.size() - 1), TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
