/*
 * Checks backing out of the login screen before any result. Back on a sub-page returns to the
 * first page, and back there finishes the screen and reports failure to the game exactly once.
 */
package com.ixbevan.login;

import static com.ixbevan.login.LoginTests.click;
import static com.ixbevan.login.LoginTests.open;
import static com.ixbevan.login.LoginTests.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixbevan.login.ui.IXAccountActivity;
import com.ixbevan.login.ui.dialog.NewUserLoginView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 5: leaving the login screen before a result. */
@RunWith(RobolectricTestRunner.class)
public class CancelTest {
    @Test
    public void backFromAPageReturnsAndBackFromTheFirstReportsOnFailureOnce() {
        LoginTests.Calls calls = new LoginTests.Calls();
        ActivityController<IXAccountActivity> screen = open(calls, false);
        click(screen.get(), "帐号登录");
        // Back from the account login page returns to NewUserLoginView instead of closing the
        // screen.
        screen.get().onBackPressed();
        assertTrue(page(screen.get()) instanceof NewUserLoginView);
        assertFalse(screen.get().isFinishing());

        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        // Idling the main looper lets callbacks posted during destruction run before events is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failure"), calls.events);
    }
}
