/*
 * Exercises the IXCRMProxy singleton across a game's lifetime. Login starts the minute counter
 * thread and the push polling thread, and pause and resume replace the counter thread. Destroy
 * removes every overlay window and the floating widget, yet a later login still gets pushes shown.
 */
package com.ixbevan.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixbevan.crm.message.MessageDispatcher;
import com.ixbevan.crm.ui.FloatingWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IXCRMProxyTest {
    private final IXCRMProxy crm = IXCRMProxy.getInstance();

    @Test
    public void initReadsTheAppIdStartsTheMinuteCountAndThePushPolling() throws Exception {
        Activity activity = CrmTests.startGame("ch1", "p1");
        RewardReporter reporter = RewardReporter.getInstance();
        assertEquals("10001", reporter.getAppId());
        assertFalse(reporter.checkConfig(activity));
        assertTrue(CrmTests.<Thread>field(reporter, "timer").isAlive());
        assertTrue(CrmTests.<Thread>field(MessageDispatcher.getInstance(), "pollThread").isAlive());
    }

    @Test
    public void pauseResumeAndDestroyThenALoginAgain() throws Exception {
        Activity activity = CrmTests.startGame("ch1", "p1");
        RewardReporter reporter = RewardReporter.getInstance();
        Thread timer = CrmTests.field(reporter, "timer");
        crm.doPause();
        assertNull(CrmTests.field(reporter, "timer"));
        crm.doResume();
        // Resume starts a new thread object rather than reusing the old one, since pause set the
        // reference to null.
        assertNotSame(timer, CrmTests.field(reporter, "timer"));
        crm.showCRMFloat(activity);
        crm.showTextWindow(activity);
        crm.showPropWindow(activity);
        // Counts every overlay window shown so far, not only the three opened just above.
        assertEquals(5, CrmTests.windows().size());
        // the idle tuck is due while the game goes away
        Thread.sleep(3300);
        crm.doDestroy();
        CrmTests.settle();
        assertTrue(CrmTests.windows().isEmpty());
        assertFalse(FloatingWidget.getInstance().isAttached());

        activity = CrmTests.startGame("ch1", "p1");
        // Here type is sent as a number, where other tests send it as a string. The overlay must
        // appear and then leave on its own, which shows destroy did not stop push handling for the
        // next login.
        CrmTests.push(activity, "{\"type\":1,\"content\":\"hi\",\"pos\":{\"x\":0,\"y\":0}}", "other", 1);
        CrmTests.waitFor(() -> CrmTests.windows().size() == 1);
        CrmTests.waitFor(() -> CrmTests.windows().isEmpty());
    }
}
