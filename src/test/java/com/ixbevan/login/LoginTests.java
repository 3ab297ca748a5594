package com.ixbevan.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevan.login.callback.AccountCenterCallback;
import com.ixbevan.login.callback.LoginApi;
import com.ixbevan.login.callback.LoginCallback;
import com.ixbevan.login.callback.LoginResult;
import com.ixbevan.login.core.LoginBean;
import com.ixbevan.login.ui.IXAccountActivity;
import com.ixbevan.login.ui.LoginViews;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the login tests share: the screen opened as the game opens it, the callbacks it reaches, waits and clicks. */
public final class LoginTests {
    private LoginTests() {
    }

    /** The callbacks' calls in order, and the last result. */
    static final class Calls implements LoginCallback {
        final List<String> events = new ArrayList<String>();
        LoginResult result;

        @Override
        public void onSuccess(LoginResult loginResult) {
            result = loginResult;
            events.add("success");
        }

        @Override
        public void onFailure() {
            events.add("failure");
        }

        AccountCenterCallback center() {
            return new AccountCenterCallback() {
                @Override
                public void onResult(LoginResult loginResult) {
                    result = loginResult;
                    events.add("result");
                }

                @Override
                public void onLogout() {
                    events.add("logout");
                }

                @Override
                public void onClose() {
                    events.add("close");
                }
            };
        }
    }

    /** Opens the login screen (or with center, the account center) from a game activity, as pay does. */
    static ActivityController<IXAccountActivity> open(Calls calls, boolean center) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        if (center) {
            LoginApi.openAccountCenter(game, calls.center());
        } else {
            LoginApi.login(game, calls);
        }
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(IXAccountActivity.class, intent).setup();
    }

    private static int accounts = 0;

    /** An account registered on this device through the account server client, saved first in the list. */
    static String register(Context context, String password) {
        String name = "user" + System.nanoTime() % 1000000 + "_" + accounts++;
        LoginBean bean = com.ixbevan.login.core.LoginApi.register(context, name, password);
        assertTrue(bean.text, bean.code == 1);
        return name;
    }

    /** Logs the last saved account in through the login screen, so that the session holds it. */
    static void autoLogin() throws Exception {
        final Calls calls = new Calls();
        ActivityController<IXAccountActivity> screen = open(calls, false);
        waitFor(() -> calls.result != null);
        screen.destroy();
    }

    /** The page on screen. */
    static View page(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The shown view whose text is the given one, searched from the page down. */
    static TextView find(Activity activity, String text) {
        return find(page(activity), text);
    }

    /** The shown view whose text is the given one, searched from root down. */
    public static TextView find(View root, String text) {
        List<View> todo = new ArrayList<View>();
        todo.add(root);
        while (!todo.isEmpty()) {
            View view = todo.remove(0);
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                todo.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    public static void click(Activity activity, String text) {
        TextView view = find(activity, text);
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the input row whose label is given. */
    static void type(Activity activity, String label, String value) {
        TextView labelView = find(activity, label);
        assertNotNull(label, labelView);
        ((LoginViews.InputRow) labelView.getParent()).inputView.setText(value);
    }

    /** Waits in real time, running the main looper and its clock, until the condition holds (at most 20 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(condition.call());
    }
}
