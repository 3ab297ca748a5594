/*
 * Drives the text danmaku window end to end: each test logs a game in through CrmTests.startGame,
 * opens the window with IXCRMProxy.showTextWindow, types into its one EditText and clicks its
 * labelled controls. It then checks what CrmServer recorded, which toast came last and how many
 * panel windows remain. The window is a singleton, so the After hook dismisses it and no window is
 * left to be counted by the next test.
 */
package com.ixbevan.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.ixbevan.crm.ui.DanmakuInputWindow;
import com.ixbevan.crm.ui.LoadingOverlay;
import com.ixbevan.push.APushAgent;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanmakuInputWindowTest {
    private Activity activity;

    @After
    public void close() {
        DanmakuInputWindow.getInstance().dismiss();
    }

    /**
     * Logs in with player p1 on the given channel and returns the window's EditText; asserting
     * exactly one panel window first makes get(0) point at the text window.
     */
    private EditText open(String channel) throws Exception {
        activity = CrmTests.startGame(channel, "p1");
        IXCRMProxy.getInstance().showTextWindow(activity);
        assertEquals(1, CrmTests.windows().size());
        return CrmTests.find(CrmTests.windows().get(0), EditText.class).get(0);
    }

    @Test
    public void previewThenSendPostsTextAndPositionAndCloses() throws Exception {
        open("ch1").setText("hello");
        CrmTests.label("预览").performClick();
        CrmTests.label("发送").performClick();
        Map<String, String> sent = CrmTests.lastSubmit();
        assertEquals("1", sent.get("type"));
        assertEquals("hello", sent.get("words"));
        // The position is compared as a string with five decimals, so its text format is part of
        // what this test pins down.
        assertEquals("0.25000", sent.get("x"));
        assertEquals("ch1", sent.get("channel"));
        assertEquals("p1", sent.get("player"));
        assertEquals("10001", sent.get("aid"));
        // The register id sent must be the one APushAgent reports for this activity.
        assertEquals(APushAgent.getRegisterId(activity), sent.get("registerId"));
        // A successful send closes the window asynchronously, so this polls until no panel window
        // is left before the toast is read.
        CrmTests.waitFor(() -> CrmTests.windows().isEmpty());
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorIsShownAndControlsComeBack() throws Exception {
        // With an empty channel the send is expected to fail with the toast "missing channel"; the
        // window must stay open and the send control must be enabled again, so a failed send does
        // not lock the user out.
        EditText edit = open("");
        edit.setText("hello");
        CrmTests.label("预览").performClick();
        CrmTests.label("发送").performClick();
        CrmTests.waitFor(() -> "missing channel".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, CrmTests.windows().size());
        assertTrue(CrmTests.label("发送").isEnabled());
    }

    @Test
    public void emptyTextAndNoNetworkAreRefused() throws Exception {
        // Nothing is typed, so the first send is refused by the empty-text check; the second send,
        // with no active network, is refused by the connectivity check. settle then waits half a
        // second so that a request sent anyway would have reached CrmServer before asserting that
        // none did.
        open("ch1");
        CrmTests.label("预览").performClick();
        CrmTests.label("发送").performClick();
        assertEquals("发送文本不能为空！", ShadowToast.getTextOfLatestToast());
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CrmTests.label("发送").performClick();
        assertEquals("当前无网络连接，请检查你的网络！", ShadowToast.getTextOfLatestToast());
        CrmTests.settle();
        assertTrue(CrmServer.submits.isEmpty());
    }

    /**
     * A second showTextWindow, and a LoadingOverlay shown twice but dismissed once, must still
     * leave only the single text window, which one dismiss then removes.
     */
    @Test
    public void showingTwiceAddsOneWindowThatDismissRemoves() throws Exception {
        open("ch1");
        IXCRMProxy.getInstance().showTextWindow(activity);
        LoadingOverlay loading = new LoadingOverlay();
        loading.show(activity);
        loading.show(activity);
        loading.dismiss();
        assertEquals(1, CrmTests.windows().size());
        DanmakuInputWindow.getInstance().dismiss();
        assertTrue(CrmTests.windows().isEmpty());
    }
}
