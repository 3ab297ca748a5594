/*
 * Covers account upkeep through the login UI against the stub AccountServer: a guest binding a
 * mail and being saved under it, changing the password from the account center, and resetting a
 * forgotten password with a code the server mails. Each test clicks buttons and types into
 * labelled fields, waits for results that come back from the server, then checks the saved login
 * names and logs in again through LoginApi.
 */
package com.ixbevan.login;

import static com.ixbevan.login.LoginTests.click;
import static com.ixbevan.login.LoginTests.open;
import static com.ixbevan.login.LoginTests.page;
import static com.ixbevan.login.LoginTests.type;
import static com.ixbevan.login.LoginTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.core.LoginApi;
import com.ixbevan.login.ui.LoginSession;
import com.ixbevan.login.ui.dialog.AutoLoginDialogView;
import com.ixbevan.login.ui.dialog.BindMailDialogView;
import com.ixbevan.login.ui.dialog.CurrentAccountDialogView;
import com.ixbevan.login.ui.dialog.FindPwdByMailView;
import com.ixbevan.login.ui.dialog.FindPwdWithCredentialView;
import com.ixbevan.login.ui.dialog.ModifyPasswordView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountServer;

/** Job 3: binding a mail, changing the password, finding it by mail and resetting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    @Before
    public void setUp() {
        AccountServer.start();
    }

    @Test
    public void aGuestBindsAMailAndIsSavedUnderIt() throws Exception {
        final LoginTests.Calls calls = new LoginTests.Calls();
        final Activity screen = open(calls, false).get();
        // Quick play creates a guest and leads to the auto-login page, where the bind-mail button
        // is clicked next.
        click(screen, "快速游戏");
        waitFor(() -> page(screen) instanceof AutoLoginDialogView);
        click(screen, "绑定邮箱");
        assertTrue(page(screen) instanceof BindMailDialogView);
        // nanoTime keeps the mail distinct from mails bound earlier on the same server.
        String mail = "g" + System.nanoTime() + "@example.com";
        type(screen, "邮箱：", mail);
        type(screen, "密码：", "secret1");
        click(screen, "提交");
        waitFor(() -> calls.result != null);
        assertEquals("邮箱绑定成功！", ShadowToast.getTextOfLatestToast());
        // After binding, the saved list holds only the mail, not a guest name.
        assertEquals(Arrays.asList(mail), AccountAssist.getLoginNameList(screen));

        final LoginTests.Calls again = new LoginTests.Calls();
        // A new screen logs in automatically under the mail and keeps the same account.
        open(again, false);
        waitFor(() -> again.result != null);
        assertEquals(mail, again.result.getMail());
        assertEquals(calls.result.getAccount(), again.result.getAccount());
        // Code 1 marks an accepted login, as the rejected old password below shows by comparing
        // against it.
        assertEquals(1, LoginApi.login(screen, mail, "secret1").code);
    }

    @Test
    public void theCenterChangesThePasswordOnlyWithTheOldOne() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String name = LoginTests.register(game, "secret1");
        LoginTests.autoLogin();

        final Activity center = open(new LoginTests.Calls(), true).get();
        click(center, "修改密码");
        assertTrue(page(center) instanceof ModifyPasswordView);
        // A wrong old password is refused by the server with a toast, and the page stays for
        // another try.
        type(center, "原密码：", "wrong12");
        type(center, "新密码：", "secret9");
        click(center, "提交");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Both fields are typed again in full before the second submit.
        type(center, "原密码：", "secret1");
        type(center, "新密码：", "secret9");
        click(center, "提交");
        waitFor(() -> page(center) instanceof CurrentAccountDialogView);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, LoginApi.login(game, name, "secret9").code);
        assertNotEquals(1, LoginApi.login(game, name, "secret1").code);
        // The session stays on the same account after the password change.
        assertEquals(name, LoginSession.getLoginResult().account);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() throws Exception {
        final LoginTests.Calls calls = new LoginTests.Calls();
        final Activity screen = open(calls, false).get();
        String name = LoginTests.register(screen, "secret1");
        String mail = name + "@example.com";
        // The mail is bound directly through LoginApi, so the test drives only the reset pages.
        assertEquals(1, LoginApi.bindMail(screen, name, mail, "").code);
        // Clearing saved user info prevents auto-login, so the account login button is on screen.
        screen.getSharedPreferences("ixbevan_login_user_info", 0).edit().clear().commit();

        click(screen, "帐号登录");
        type(screen, "帐号：", name);
        click(screen, "忘记密码?");
        assertTrue(page(screen) instanceof FindPwdByMailView);
        type(screen, "邮箱：", mail);
        click(screen, "下一步");
        waitFor(() -> page(screen) instanceof FindPwdWithCredentialView);

        // The new password typed here stays in its field, so the retry below only replaces the
        // code.
        type(screen, "验证码：", "wrong");
        type(screen, "新密码：", "secret7");
        click(screen, "确定");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // mailedCode returns the code the stub server issued for this mail.
        type(screen, "验证码：", AccountServer.mailedCode(mail));
        click(screen, "确定");
        waitFor(() -> calls.result != null);
        assertEquals(name, calls.result.getAccount());
        // The reset logs the user in and saves only this name.
        assertEquals(Arrays.asList(name), AccountAssist.getLoginNameList(screen));
        assertEquals(1, LoginApi.login(screen, name, "secret7").code);
    }
}
