package com.ixbevan.login;

import static com.ixbevan.login.LoginTests.click;
import static com.ixbevan.login.LoginTests.open;
import static com.ixbevan.login.LoginTests.page;
import static com.ixbevan.login.LoginTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.ui.IXAccountActivity;
import com.ixbevan.login.ui.dialog.AutoLoginDialogView;
import com.ixbevan.login.ui.dialog.NewUserLoginView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.AccountServer;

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

        click(screen.get(), "快速游戏");
        waitFor(() -> calls.result != null);
        String guest = calls.result.getAccount();
        assertTrue(calls.result.isSuccess());
        assertEquals(guest, AccountServer.accountOf(calls.result.getToken(), calls.result.getUserId()));
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        assertEquals(Arrays.asList("success"), calls.events);
        assertEquals(Arrays.asList(guest), AccountAssist.getLoginNameList(screen.get()));

        final LoginTests.Calls again = new LoginTests.Calls();
        ActivityController<IXAccountActivity> next = open(again, false);
        assertTrue(page(next.get()) instanceof AutoLoginDialogView);
        waitFor(() -> again.result != null);
        assertEquals(guest, again.result.getAccount());
        assertEquals(guest, AccountServer.accountOf(again.result.getToken(), again.result.getUserId()));
    }
}
