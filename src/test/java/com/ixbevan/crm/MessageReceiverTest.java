/*
 * Checks what MessageReceiver does with each push type, sending JSON through CrmTests.push after a
 * ch1/p1 login. Type 1 shows text at a fraction of the screen, type 2 downloads an image from the
 * stub server, and type 3 plays a prop animation. Pushes are dropped while danmaku is switched off
 * or when they come from the device's own register id with the last argument 1. The last test
 * checks DrawableLoader's nine-patch padding reader on a hand-built chunk.
 */
package com.ixbevan.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.crm.ui.component.IXFrameAnimView;
import com.ixbevan.crm.ui.component.IXPropSnowView;
import com.ixbevan.push.APushAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.CrmServer;
import stubs.server.VendorServer;

/** Pushes arrive as the push service sends them: the explicit broadcast MessageReceiver reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageReceiverTest {
    private Activity activity;

    @Before
    public void login() throws Exception {
        activity = CrmTests.startGame("ch1", "p1");
    }

    /**
     * The last argument is passed through unchanged; the drop test shows it matters together with
     * the sender id.
     */
    private void push(String data, String from, int self) {
        CrmTests.push(activity, data, from, self);
    }

    /** The one overlay a push shows; it goes when its time is up. */
    private View shown() throws Exception {
        // Waits instead of checking at once because the overlay appears asynchronously; a second
        // window would keep the condition false.
        CrmTests.waitFor(() -> CrmTests.windows().size() == 1);
        return CrmTests.windows().get(0);
    }

    private void gone() throws Exception {
        // Waiting for the window to leave keeps one overlay from being counted against the next
        // push.
        CrmTests.waitFor(() -> CrmTests.windows().isEmpty());
    }

    @Test
    public void textIsShownAtItsPositionForAWhile() throws Exception {
        push("{\"type\":\"1\",\"content\":\"hi\",\"pos\":{\"x\":0.5,\"y\":0.25}}", "other", 1);
        TextView text = CrmTests.find(shown(), TextView.class).get(0);
        assertEquals("hi", text.getText().toString());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) text.getLayoutParams();
        // x and y are fractions. With x 0.5 the left margin is half the width, and y scales the
        // height minus 60, so on an 800-pixel-tall display y 0.25 gives (int)(0.25 * 740) = 185.
        assertEquals(dm.widthPixels / 2, at.leftMargin);
        assertEquals((int) (0.25 * (dm.heightPixels - 60)), at.topMargin);
        assertTrue(text.getBackground() instanceof NinePatchDrawable);
        gone();
    }

    @Test
    public void scrawlImageIsDownloadedAndShown() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        CrmServer.images.add(png.toByteArray());
        // The index is the position just added, so the URL names this test's image even if earlier
        // tests left other images in the list.
        String url = "http://127.0.0.1:" + VendorServer.PORT + "/danmaku/image/" + (CrmServer.images.size() - 1);
        push("{\"type\":2,\"content\":\"" + url + "\"}", "other", 1);
        ImageView image = CrmTests.find(shown(), ImageView.class).get(0);
        assertNotNull(image.getDrawable());
        // The downloaded bytes are kept unchanged in the cache directory as receivePaint.png.
        assertArrayEquals(png.toByteArray(),
                Files.readAllBytes(new File(activity.getCacheDir(), "receivePaint.png").toPath()));
        gone();
    }

    @Test
    public void propOnePlaysFramesAndOthersSnow() throws Exception {
        // Prop content 1 plays a frame animation; content 3 gets the snow view, whose running flag
        // shows it has started.
        push("{\"type\":\"3\",\"content\":\"1\"}", "other", 0);
        assertEquals(1, CrmTests.find(shown(), IXFrameAnimView.class).size());
        gone();
        push("{\"type\":\"3\",\"content\":\"3\"}", "other", 0);
        IXPropSnowView snow = CrmTests.find(shown(), IXPropSnowView.class).get(0);
        assertTrue(CrmTests.<Boolean>field(snow, "running"));
        gone();
    }

    @Test
    public void droppedWhileSwitchedOffOrWhenOwn() throws Exception {
        String own = APushAgent.getRegisterId(activity);
        String text = "{\"type\":\"1\",\"content\":\"hi\",\"pos\":{\"x\":0.1,\"y\":0.1}}";
        // With danmaku off, even a push from another sender is dropped. The settle lets any posted
        // work run, so an empty window list means nothing was shown.
        DanmakuSettings.setDanmuOpen(activity, 0);
        push(text, "other", 1);
        CrmTests.settle();
        assertTrue(CrmTests.windows().isEmpty());
        DanmakuSettings.setDanmuOpen(activity, 1);
        // A push whose sender equals this device's register id is dropped when the last argument
        // is 1 but shown when it is 0, so both conditions must hold for the drop.
        push(text, own, 1);
        CrmTests.settle();
        assertTrue(CrmTests.windows().isEmpty());
        push(text, own, 0);
        shown();
        gone();
    }

    @Test
    public void ninePatchPaddingsOver127AreRead() {
        byte[] chunk = new byte[28];
        chunk[12] = (byte) 200;
        chunk[24] = (byte) 0x90;
        chunk[25] = 1;
        Rect padding = new Rect();
        DrawableLoader.readPadding(chunk, padding);
        // Rect takes left, top, right, bottom. Left comes from index 12 and bottom from indexes 24
        // and 25, read unsigned with the low byte first: 200 stays 200 rather than -56, and 0x90 +
        // 1 * 256 = 144 + 256 = 400.
        assertEquals(new Rect(200, 0, 0, 400), padding);
    }
}
