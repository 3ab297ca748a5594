package com.ixbevan.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixbevan.crm.ui.FloatingWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IXCRMProxyTest {
    private final IXCRMProxy crm = IXCRMProxy.getInstance();

    private static void push(Activity activity) {
        String pkg = activity.getPackageName();
        activity.sendBroadcast(new Intent("com.ixbevan.push.app.msg").setPackage(pkg).putExtra("targetPack", pkg)
                .putExtra("payload", "{\"data\":{\"type\":1,\"content\":\"hi\",\"pos\":{\"x\":0,\"y\":0}},"
                        + "\"from\":{\"registerId\":\"other\"},\"filter\":{\"self\":1}}"));
    }

    @Test
    public void initReadsTheAppIdStartsTheMinuteCountAndListensForPushes() throws Exception {
        Activity activity = CrmTests.startGame("ch1", "p1");
        RewardReporter reporter = RewardReporter.getInstance();
        assertEquals("10001", reporter.getAppId());
        assertFalse(reporter.checkConfig(activity));
        assertTrue(CrmTests.<Thread>field(reporter, "timer").isAlive());
        DanmakuSettings.setDanmuOpen(activity, 1);
        push(activity);
        CrmTests.waitFor(() -> CrmTests.windows().size() == 1);
        CrmTests.waitFor(() -> CrmTests.windows().isEmpty());
    }

    @Test
    public void pauseResumeAndDestroyThenALoginAgain() throws Exception {
        Activity activity = CrmTests.startGame("ch1", "p1");
        RewardReporter reporter = RewardReporter.getInstance();
        Thread timer = CrmTests.field(reporter, "timer");
        crm.doPause();
        assertNull(CrmTests.field(reporter, "timer"));
        crm.doResume();
        assertNotSame(timer, CrmTests.field(reporter, "timer"));
        crm.showCRMFloat(activity);
        crm.showTextWindow(activity);
        crm.showPropWindow(activity);
        assertEquals(5, CrmTests.windows().size());
        // the idle tuck is due while the game goes away
        Thread.sleep(3300);
        crm.doDestroy();
        CrmTests.settle();
        assertTrue(CrmTests.windows().isEmpty());
        assertFalse(FloatingWidget.getInstance().isAttached());

        activity = CrmTests.startGame("ch1", "p1");
        DanmakuSettings.setDanmuOpen(activity, 1);
        push(activity);
        CrmTests.waitFor(() -> CrmTests.windows().size() == 1);
        CrmTests.waitFor(() -> CrmTests.windows().isEmpty());
    }
}
