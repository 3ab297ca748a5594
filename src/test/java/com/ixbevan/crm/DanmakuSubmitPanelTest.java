/*
 * Tests the sticker panel opened through showPropWindow after a login, reaching its stickers,
 * buttons and animation views through their private field names. It covers the sent sticker
 * number, the two preview animations and the threads behind them, and the exact multipart body
 * seen by a VendorServer handler. One test draws ShapeDrawableUtil on its own, with no panel
 * involved. After removes the singleton panel so each test starts from a fresh window.
 */
package com.ixbevan.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ixbevan.crm.ui.DanmakuSubmitPanel;
import com.ixbevan.crm.ui.component.IXFrameAnimView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanmakuSubmitPanelTest {
    private final DanmakuSubmitPanel panel = DanmakuSubmitPanel.getInstance();

    @Before
    public void open() throws Exception {
        IXCRMProxy.getInstance().showPropWindow(CrmTests.startGame("ch1", "p1"));
        assertEquals(1, CrmTests.windows().size());
    }

    @After
    public void close() {
        panel.removeFromWindow();
    }

    /**
     * The field's type is inferred from the assignment target; a mismatch shows up as a
     * ClassCastException where the result is assigned.
     */
    private <T extends View> T view(String name) throws Exception {
        return CrmTests.<T>field(panel, name);
    }

    @Test
    public void chosenStickerIsSent() throws Exception {
        ImageView sticker2 = view("sticker2");
        // The sticker must already show its image before it is picked; picking sticker2 must make
        // propnum "2".
        assertNotNull(sticker2.getDrawable());
        sticker2.performClick();
        view("sendIconButton").performClick();
        Map<String, String> sent = CrmTests.lastSubmit();
        assertEquals("3", sent.get("type"));
        assertEquals("2", sent.get("propnum"));
        CrmTests.waitFor(() -> CrmTests.windows().isEmpty());
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewPlaysFramesForPropOneAndSnowForOthers() throws Exception {
        // With no sticker picked, preview shows the frame view and hides snow, and the frame view
        // must hide itself once it has played. After edit and sticker5, preview shows the snow
        // view with its running flag set.
        View frames = view("frameAnimView");
        View snow = view("snowView");
        view("previewButton").performClick();
        assertEquals(View.INVISIBLE, snow.getVisibility());
        assertEquals(View.VISIBLE, frames.getVisibility());
        // the seven frames load from the asset pack, then the animation hides itself
        CrmTests.waitFor(() -> frames.getVisibility() == View.INVISIBLE);
        view("editButton").performClick();
        view("sticker5").performClick();
        view("previewButton").performClick();
        assertEquals(View.VISIBLE, snow.getVisibility());
        assertTrue(CrmTests.<Boolean>field(snow, "running"));
    }

    @Test
    public void editStopsTheFrameAnimation() throws Exception {
        View frames = view("frameAnimView");
        view("previewButton").performClick();
        // The invalidated flag is cleared first, so the wait only passes on an invalidate made
        // after preview started.
        shadowOf(frames).clearWasInvalidated();
        CrmTests.waitFor(() -> shadowOf(frames).wasInvalidated()); // the first frame is up
        view("editButton").performClick();
        assertEquals(View.INVISIBLE, frames.getVisibility());
        assertFalse(CrmTests.<Boolean>field(frames, "running"));
    }

    @Test
    public void formLinesEndInCrLf() throws Exception {
        List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        // Replaces the submit handler to capture the raw request body. The body must end with the
        // propnum part holding 1, a CRLF and the closing boundary, and once every CRLF is removed
        // no bare newline may remain, so no line ends in LF alone.
        VendorServer.handle("/danmaku/submit", exchange -> {
            bodies.add(new String(VendorServer.readBody(exchange), "UTF-8"));
            VendorServer.reply(exchange, 200, "application/json", "{}".getBytes());
        });
        view("sendIconButton").performClick();
        CrmTests.waitFor(() -> !bodies.isEmpty());
        assertTrue(bodies.get(0).endsWith("\"propnum\"\r\n\r\n1\r\n--****************--\r\n"));
        assertFalse(bodies.get(0).replace("\r\n", "").contains("\n"));
    }

    @Test
    public void roundedBackgroundFollowsAResize() {
        // Bounds are set to 20 by 20 and then 100 by 50; reading red at (90, 25), outside the
        // first bounds, shows the shape was laid out again for the second size.
        ShapeDrawableUtil background = ShapeDrawableUtil.create(Color.RED, Color.BLUE, 8);
        background.setBounds(0, 0, 20, 20);
        background.setBounds(0, 0, 100, 50);
        Bitmap drawn = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(90, 25));
    }

    @Test
    public void snowPreviewedAgainAfterEditRunsOnOneThread() throws Exception {
        // Keeps the snow thread of the first preview; after edit and a second preview that thread
        // must end within a second, so only one thread draws snow.
        view("sticker5").performClick();
        view("previewButton").performClick();
        Thread first = CrmTests.field(view("snowView"), "snowThread");
        view("editButton").performClick();
        view("previewButton").performClick();
        first.join(1000);
        assertFalse(first.isAlive());
    }

    @Test
    public void framesRestartedRunOnOneThreadAndEndWithTheLastFrameLeftToTheMainThread() throws Exception {
        // Restarts the frame animation once a frame is up; the first animThread must end within
        // 500 ms. After running turns false (polled for up to 5 s), the last bitmap is not yet
        // recycled and is only cleared to null when the main looper runs.
        IXFrameAnimView frames = view("frameAnimView");
        frames.start();
        CrmTests.waitFor(() -> CrmTests.field(frames, "currentBitmap") != null);
        Thread first = CrmTests.field(frames, "animThread");
        frames.stop();
        frames.start();
        first.join(500);
        assertFalse(first.isAlive());
        for (int i = 0; i < 100 && CrmTests.<Boolean>field(frames, "running"); i++) {
            Thread.sleep(50);
        }
        assertFalse(CrmTests.<Boolean>field(frames, "running"));
        assertFalse(CrmTests.<Bitmap>field(frames, "currentBitmap").isRecycled());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CrmTests.field(frames, "currentBitmap"));
    }
}
