/*
 * Walks the account center, opened with open(calls, true), for a user who is registered and
 * auto-logged-in before each test. Each test checks which single callback the game receives:
 * logout when the center is simply closed, close after logging out and leaving, and result after
 * logging out and entering the game again. Every test destroys the activity and idles the main
 * looper before reading calls.events, so callbacks posted during destruction have run.
 */
package com.ixbevan.login;

import static com.ixbevan.login.LoginTests.click;
import static com.ixbevan.login.LoginTests.open;
import static com.ixbevan.login.LoginTests.page;
import static com.ixbevan.login.LoginTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixbevan.login.ui.IXAccountActivity;
import com.ixbevan.login.ui.LoginSession;
import com.ixbevan.login.ui.PrefsHelper;
import com.ixbevan.login.ui.dialog.AccountSelectView;
import com.ixbevan.login.ui.dialog.CurrentAccountDialogView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.AccountServer;

/** Job 4: the account center of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountCenterTest {
    private String name;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        // Registers through a plain Activity with password secret1 and keeps the generated name
        // for the lookups below.
        name = LoginTests.register(Robolectric.buildActivity(Activity.class).setup().get(), "secret1");
        LoginTests.autoLogin();
    }

    @Test
    public void closingTheCenterOfALoggedInUserReportsOnLogout() throws Exception {
        LoginTests.Calls calls = new LoginTests.Calls();
        ActivityController<IXAccountActivity> center = open(calls, true);
        assertTrue(page(center.get()) instanceof CurrentAccountDialogView);
        assertNotNull(LoginTests.find(center.get(), name));

        center.get().onBackPressed();
        assertTrue(center.get().isFinishing());
        center.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one event is expected: closing a logged-in center reports logout and nothing
        // else.
        assertEquals(Arrays.asList("logout"), calls.events);
    }

    @Test
    public void loggingOutShowsTheAccountsAndClosingThenReportsOnClose() throws Exception {
        LoginTests.Calls calls = new LoginTests.Calls();
        ActivityController<IXAccountActivity> center = open(calls, true);
        // The 退出帐号 button logs out: the session ends, the is_logout preference becomes the string
        // true, and the page switches to the account list.
        click(center.get(), "退出帐号");
        assertTrue(page(center.get()) instanceof AccountSelectView);
        assertFalse(LoginSession.isLoggedIn());
        assertEquals("true", PrefsHelper.getDefault(center.get(), "is_logout", "false"));

        center.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("close"), calls.events);
    }

    @Test
    public void aLoginInTheCenterReachesOnResult() throws Exception {
        final LoginTests.Calls calls = new LoginTests.Calls();
        ActivityController<IXAccountActivity> center = open(calls, true);
        click(center.get(), "退出帐号");
        // 进入游戏 logs the saved account back in from the account list; the result reaches the Calls
        // object asynchronously, hence the wait.
        click(center.get(), "进入游戏");
        waitFor(() -> calls.result != null);
        assertEquals(name, calls.result.getAccount());
        assertTrue(LoginSession.isLoggedIn());
        center.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("result"), calls.events);
    }
}
