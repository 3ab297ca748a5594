/*
 * Robolectric tests of a returning user logging in again from the saved accounts, run against the
 * stub AccountServer. Accounts are registered through LoginTests.register, which saves each one
 * first in the device's name list. The first two tests corrupt the saved voucher so that
 * auto-login is refused: the screen falls back to the AccountSelectView and sets the "is_logout"
 * preference. From there a manual login still reaches the game, while backing out reports
 * onFailure. The third test sets "is_logout" itself, so the screen opens on the account list and
 * the chosen account logs in and moves to the front of the list.
 */
package com.ixbevan.login;

import static com.ixbevan.login.LoginTests.click;
import static com.ixbevan.login.LoginTests.open;
import static com.ixbevan.login.LoginTests.page;
import static com.ixbevan.login.LoginTests.type;
import static com.ixbevan.login.LoginTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.core.CommonUtils;
import com.ixbevan.login.core.LoginBean;
import com.ixbevan.login.core.LoginStorage;
import com.ixbevan.login.ui.IXAccountActivity;
import com.ixbevan.login.ui.PrefsHelper;
import com.ixbevan.login.ui.dialog.AccountSelectView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountServer;

/** Job 2: a returning user, logged in again from the saved accounts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReturningUserTest {
    @Before
    public void setUp() {
        // Registration and login both go to this server, so it is started before every test.
        AccountServer.start();
    }

    /** A saved account whose voucher the server no longer accepts, so its auto-login is refused. */
    private static String registerWithAStaleVoucher() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String name = LoginTests.register(game, "secret1");
        // The saved entry for the name is read, given the voucher "stale" and written back
        // encrypted under the same key, so the next auto-login sends a voucher the server refuses.
        LoginBean saved = AccountAssist.loadLoginInfo(game, name);
        saved.voucher = "stale";
        LoginStorage.saveValue(game, name, CommonUtils.encryptDefault(saved.toJson()));
        return name;
    }

    @Test
    public void aRefusedAutoLoginShowsTheAccountsAndALoginThereStillReachesTheGame() throws Exception {
        String name = registerWithAStaleVoucher();

        final LoginTests.Calls calls = new LoginTests.Calls();
        final Activity screen = open(calls, false).get();
        // Auto-login tries the newest saved account; once refused, the screen switches to the
        // account list.
        waitFor(() -> page(screen) instanceof AccountSelectView);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The default "false" makes a missing preference fail the check, so the flag must really
        // have been written as "true".
        assertEquals("true", PrefsHelper.getDefault(screen, "is_logout", "false"));
        // The refusal itself reaches neither callback; the game hears nothing until the user acts.
        assertTrue(calls.events.isEmpty());

        // The other-account button leads to the name and password form, whose rows are then found
        // by their labels.
        click(screen, "其他帐号登录");
        type(screen, "帐号：", name);
        type(screen, "密码：", "secret1");
        click(screen, "登录");
        waitFor(() -> calls.result != null);
        assertEquals(Arrays.asList("success"), calls.events);
        assertEquals(name, calls.result.getAccount());
        // A successful login writes the flag back to "false"; the default "true" makes a missing
        // value fail.
        assertEquals("false", PrefsHelper.getDefault(screen, "is_logout", "true"));
    }

    @Test
    public void backFromTheAccountsAfterARefusedAutoLoginLeavesWithOnFailure() throws Exception {
        String name = registerWithAStaleVoucher();

        LoginTests.Calls calls = new LoginTests.Calls();
        ActivityController<IXAccountActivity> screen = open(calls, false);
        waitFor(() -> page(screen.get()) instanceof AccountSelectView);
        // After the second back press the activity must be finishing.
        screen.get().onBackPressed();
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // The screen is destroyed and the looper idled so that any posted callback runs before the
        // test checks that exactly one failure was reported.
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failure"), calls.events);
    }

    @Test
    public void afterALogoutTheChosenAccountLogsIn() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String first = LoginTests.register(game, "secret1");
        String second = LoginTests.register(game, "secret2");
        // With the flag set, the screen opens straight on the account list with no auto-login,
        // which is why the next check needs no wait.
        PrefsHelper.putDefault(game, "is_logout", "true");

        final LoginTests.Calls calls = new LoginTests.Calls();
        final Activity screen = open(calls, false).get();
        assertTrue(page(screen) instanceof AccountSelectView);
        assertNotNull(LoginTests.find(screen, second));
        click(screen, first);
        click(screen, "进入游戏");
        waitFor(() -> calls.result != null);
        assertEquals(first, calls.result.getAccount());
        // The token and user id in the result map back to the chosen account on the server.
        assertEquals(first, AccountServer.accountOf(calls.result.getToken(), calls.result.getUserId()));
        // Registration left the list as [second, first]; logging in with first moves it to the
        // front, giving [first, second].
        assertEquals(Arrays.asList(first, second), AccountAssist.getLoginNameList(screen));
    }
}
