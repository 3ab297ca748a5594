/*
 * Exercises the scrawl panel: Before logs in, opens it through showScrawlWindow and keeps its
 * ScrawlView. Tests draw by dispatching touch events straight to that view and press buttons read
 * from private fields by name with CrmTests.field, so renaming such a field in DanmakuPaintPanel
 * breaks these tests. After removes both the paint panel and the sticker panel, since one test
 * opens both singletons.
 */
package com.ixbevan.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.ixbevan.crm.ui.DanmakuPaintPanel;
import com.ixbevan.crm.ui.DanmakuSubmitPanel;
import com.ixbevan.crm.ui.component.ScrawlView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanmakuPaintPanelTest {
    private final DanmakuPaintPanel panel = DanmakuPaintPanel.getInstance();
    private Activity activity;
    private ScrawlView canvas;

    @Before
    public void open() throws Exception {
        activity = CrmTests.startGame("ch1", "p1");
        IXCRMProxy.getInstance().showScrawlWindow(activity);
        assertEquals(1, CrmTests.windows().size());
        canvas = CrmTests.find(CrmTests.windows().get(0), ScrawlView.class).get(0);
    }

    @After
    public void close() {
        panel.removeFromWindow();
        DanmakuSubmitPanel.getInstance().removeFromWindow();
    }

    /**
     * Looks up the named private View field of the panel by reflection and clicks it.
     */
    private void click(String button) throws Exception {
        CrmTests.<View>field(panel, button).performClick();
    }

    /**
     * One down, move, up sequence drawing a horizontal stroke at y 50 from x 50 to x 150; pixel
     * (100, 50) lies on it and (100, 100) does not.
     */
    private void drawLine() {
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 50, 0));
    }

    @Test
    public void drawingInTheChosenColourIsSentAsImage() throws Exception {
        // The PNG last received by CrmServer is decoded: the pixel on the stroke must be opaque
        // yellow 0xFFFFFF00 and the one 50 px below it must be 0, fully transparent. The image
        // must also be written as paint.png in the files directory.
        click("toolToggleButton");
        click("yellowButton");
        drawLine();
        click("sendButton");
        assertEquals("2", CrmTests.lastSubmit().get("type"));
        assertTrue(new File(activity.getFilesDir(), "paint.png").exists());
        byte[] png = CrmServer.images.get(CrmServer.images.size() - 1);
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(0xFFFFFF00, sent.getPixel(100, 50));
        assertEquals(0, sent.getPixel(100, 100));
        CrmTests.waitFor(() -> CrmTests.windows().isEmpty());
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingDrawnOrClearedIsRefused() throws Exception {
        // Sending with nothing drawn is refused, and drawing then clearing must count as nothing
        // drawn again. ShadowToast.reset makes sure the toast asserted next comes from the
        // previews, not from the earlier send.
        click("sendButton");
        assertEquals("你还未进行绘制！", ShadowToast.getTextOfLatestToast());
        drawLine();
        click("clearButton");
        ShadowToast.reset();
        click("previewButton");
        click("previewButton");
        assertEquals("你还未进行绘制！", ShadowToast.getTextOfLatestToast());
        CrmTests.settle();
        assertTrue(CrmServer.submits.isEmpty());
    }

    @Test
    public void scrawlAndPropAreSentAfterAPushOverlayCameAndWent() throws Exception {
        // Opens the sticker panel over the paint panel, then a push from another register id with
        // self set to 1 adds a third window that must go away by itself. After that, the scrawl
        // send (type 2) and the sticker send (type 3) must both reach CrmServer, in that order.
        IXCRMProxy.getInstance().showPropWindow(activity);
        CrmTests.push(activity, "{\"type\":\"1\",\"content\":\"hi\",\"pos\":{\"x\":0.1,\"y\":0.1}}", "other", 1);
        CrmTests.waitFor(() -> CrmTests.windows().size() == 3);
        CrmTests.waitFor(() -> CrmTests.windows().size() == 2);
        drawLine();
        click("sendButton");
        assertEquals("2", CrmTests.lastSubmit().get("type"));
        CrmTests.<View>field(DanmakuSubmitPanel.getInstance(), "sendIconButton").performClick();
        CrmTests.waitFor(() -> CrmServer.submits.size() == 2);
        assertEquals("3", CrmServer.submits.get(1).get("type"));
    }

    @Test
    public void aMissingIdLeavesTheControlsUsableAndReopeningAddsNoWindow() throws Exception {
        // Re-initialising RewardReporter with a null channel makes the send fail with a channel
        // toast; the close button must stay enabled, and showScrawlWindow again must not add a
        // second window.
        RewardReporter.getInstance().init(activity, null, "p1");
        drawLine();
        click("sendButton");
        assertEquals("channel为空,请初始化数据！", ShadowToast.getTextOfLatestToast());
        assertTrue(CrmTests.<View>field(panel, "closeButton").isEnabled());
        IXCRMProxy.getInstance().showScrawlWindow(activity);
        assertEquals(1, CrmTests.windows().size());
    }
}
