/*
 * Runs first logins against the stub AccountServer with nothing saved on the device. The tests
 * cover quick play creating a guest that the next start logs in automatically, registering a new
 * name after a taken one is refused, and password login with its local length check and the
 * server's password check. Results arrive in a LoginTests.Calls object, and the stub server maps
 * each token and user id back to an account, so a result can be checked against the server.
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

import android.app.Activity;

import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.ui.IXAccountActivity;
import com.ixbevan.login.ui.dialog.AccountPwdLoginView;
import com.ixbevan.login.ui.dialog.AccountPwdRegisterView;
import com.ixbevan.login.ui.dialog.AutoLoginDialogView;
import com.ixbevan.login.ui.dialog.NewUserLoginView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountServer;

/** Job 1: the first login on a device with no saved account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLoginTest {
    @Before
    public void setUp() {
        AccountServer.start();
    }

    @Test
    public void quickPlayMakesAGuestThatTheNextStartLogsInAgain() throws Exception {
        final LoginTests.Calls calls = new LoginTests.Calls();
        ActivityController<IXAccountActivity> screen = open(calls, false);
        assertTrue(page(screen.get()) instanceof NewUserLoginView);
        // The quick-play button's background must resolve to a drawable for its current state.
        assertNotNull(LoginTests.find(screen.get(), "快速游戏").getBackground().getCurrent());

        click(screen.get(), "快速游戏");
        waitFor(() -> calls.result != null);
        String guest = calls.result.getAccount();
        assertTrue(calls.result.isSuccess());
        // The token and user id in the result map back to the same guest on the server, so the
        // result comes from a real server login.
        assertEquals(guest, AccountServer.accountOf(calls.result.getToken(), calls.result.getUserId()));
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        // Success is reported once, with no other event.
        assertEquals(Arrays.asList("success"), calls.events);
        // The guest name is saved, which makes the next open go straight to auto-login.
        assertEquals(Arrays.asList(guest), AccountAssist.getLoginNameList(screen.get()));

        final LoginTests.Calls again = new LoginTests.Calls();
        ActivityController<IXAccountActivity> next = open(again, false);
        // With a saved name, the screen opens on the auto-login page and logs in without any
        // click.
        assertTrue(page(next.get()) instanceof AutoLoginDialogView);
        waitFor(() -> again.result != null);
        assertEquals(guest, again.result.getAccount());
        assertEquals(guest, AccountServer.accountOf(again.result.getToken(), again.result.getUserId()));
    }

    @Test
    public void registerRefusesATakenNameAndLogsTheNewAccountIn() throws Exception {
        final LoginTests.Calls calls = new LoginTests.Calls();
        final Activity screen = open(calls, false).get();
        String taken = LoginTests.register(screen, "secret1");
        // Clearing saved user info stops the helper's registration from being auto-logged-in,
        // which leaves the new-user page.
        screen.getSharedPreferences("ixbevan_login_user_info", 0).edit().clear().commit();

        click(screen, "注册帐号");
        assertTrue(page(screen) instanceof AccountPwdRegisterView);
        type(screen, "帐号：", taken);
        type(screen, "密码：", "secret1");
        type(screen, "确认：", "secret2");
        click(screen, "注册");
        // The mismatched confirmation is caught before any request, so the toast is checked at
        // once without waiting.
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());

        type(screen, "确认：", "secret1");
        click(screen, "注册");
        // A taken name fails on the server, and the page stays so the name can be changed.
        waitFor(() -> "帐号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page(screen) instanceof AccountPwdRegisterView);

        // Password and confirmation are kept from before, so only the name changes.
        type(screen, "帐号：", taken + "b");
        click(screen, "注册");
        waitFor(() -> calls.result != null);
        assertEquals(taken + "b", calls.result.getAccount());
        assertEquals(Arrays.asList(taken + "b"), AccountAssist.getLoginNameList(screen));
    }

    @Test
    public void passwordLoginChecksThePassword() throws Exception {
        final LoginTests.Calls calls = new LoginTests.Calls();
        final Activity screen = open(calls, false).get();
        String name = LoginTests.register(screen, "secret1");
        screen.getSharedPreferences("ixbevan_login_user_info", 0).edit().clear().commit();

        click(screen, "帐号登录");
        assertTrue(page(screen) instanceof AccountPwdLoginView);
        type(screen, "帐号：", name);
        // short has 5 characters, under the 6 to 20 allowed, and is refused at once without
        // waiting for the server.
        type(screen, "密码：", "short");
        click(screen, "登录");
        assertEquals("密码为6-20位！", ShadowToast.getTextOfLatestToast());

        type(screen, "密码：", "secret2");
        click(screen, "登录");
        // A wrong password of valid length reaches the server and is refused, leaving the page for
        // another try.
        waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page(screen) instanceof AccountPwdLoginView);

        type(screen, "密码：", "secret1");
        click(screen, "登录");
        waitFor(() -> calls.result != null);
        assertEquals(name, calls.result.getAccount());
        assertEquals(name, AccountServer.accountOf(calls.result.getToken(), calls.result.getUserId()));
        // A password login saves exactly this name.
        assertEquals(Arrays.asList(name), AccountAssist.getLoginNameList(screen));
    }
}
