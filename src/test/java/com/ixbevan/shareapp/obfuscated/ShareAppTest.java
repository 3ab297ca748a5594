/*
 * Robolectric tests of face-to-face app sharing. IXShareApi.shareApp opens a ShareDialog that
 * enables a hotspot through the WifiManager, starts a local ShareServer and shows a QR code
 * linking to the app's APK. The tests decode that QR code with ZXing, fetch the link over raw
 * sockets with chosen user agents and check the bytes that come back. They also drive the error,
 * retry and transfer-confirmation states by back presses and button clicks, and check that
 * HttpUtils.post sends UTF-8. ServerState is a singleton shared across tests, so its transfer
 * count is reset after each one, and onShareFinished messages collect in results.
 */
package com.ixbevan.shareapp.obfuscated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixbevan.shareapp.api.IXShareApi;
import com.ixbevan.shareapp.api.IXShareCallback;
import com.ixbevan.shareapp.api.IXShareResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.VendorServer;

/**
 * Native graphics gives bitmaps real pixels, which the QR decoding and the nine-patch and favicon
 * checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAppTest {
    /** The device's stand-in: a WifiManager of a phone that still has the hotspot calls (Android 7 and older). */
    public static class HotspotWifiManager extends WifiManager {
        /**
         * Each enabled argument passed to setWifiApEnabled, in call order; the last one shows
         * whether the hotspot was left off.
         */
        public final List<Boolean> apCalls = new ArrayList<Boolean>();
        /**
         * The SSID from the last non-null config; a null config keeps the previous value.
         */
        public String ssid;
        private boolean apOn;

        HotspotWifiManager(Context context) {
            // The base class is given a dynamic proxy of IWifiManager that answers 0 for methods
            // returning int and null for any other, so no system service is reached.
            super(context, (IWifiManager) Proxy.newProxyInstance(IWifiManager.class.getClassLoader(),
                    new Class<?>[] {IWifiManager.class}, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return method.getReturnType() == int.class ? 0 : null;
                        }
                    }), Looper.getMainLooper());
        }

        public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
            apCalls.add(enabled);
            ssid = config == null ? ssid : config.SSID;
            apOn = enabled;
            return true;
        }

        @Override
        public boolean isWifiApEnabled() {
            // Reports the state left by the last setWifiApEnabled call.
            return apOn;
        }
    }

    private final List<String> results = new ArrayList<String>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void noTransfers() {
        // Resets the singleton's count so that a transfer set up in one test does not carry into
        // the next.
        ServerState.getInstance().transCount = 0;
    }

    private HotspotWifiManager giveHotspot() {
        HotspotWifiManager wifi = new HotspotWifiManager(app);
        // After this, the application's WIFI_SERVICE lookup returns this manager instead of the
        // default one.
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, wifi);
        return wifi;
    }

    private ShareDialog share() {
        IXShareApi.shareApp(activity, new IXShareCallback() {
            @Override
            public void onShareFinished(IXShareResult result) {
                results.add(result.message);
            }
        });
        // shareApp must have shown the dialog by the time it returns, since the latest dialog is
        // taken straight away.
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Polls up to 400 times with 25 ms sleeps (about 10 s), idling the main looper each round so
     * UI updates posted by background work run; the final assert fails the test on timeout.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static void waitForError(final ShareDialog dialog) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PromptView prompt = find(dialog.contentView, PromptView.class);
                return prompt != null && prompt.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Depth-first and root first, returning the first match in child order without checking
     * visibility, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void back(ShareDialog dialog) {
        // Only the key-up event is sent, so back handling must act on ACTION_UP.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** One request to the share server on 127.0.0.1; returns {status line + headers, body}. */
    private static byte[][] get(int port, String path, String userAgent) throws Exception {
        // A raw socket lets the status line, headers and body be compared byte for byte.
        Socket socket = new Socket("127.0.0.1", port);
        OutputStream out = socket.getOutputStream();
        // The User-Agent header is left out when the agent is null, which the hint-page test
        // relies on.
        out.write(("GET " + path + " HTTP/1.1\r\nHost: phone\r\n"
                + (userAgent == null ? "" : "User-Agent: " + userAgent + "\r\n") + "\r\n").getBytes("UTF-8"));
        out.flush();
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until end of stream, so the server must close the connection after its reply or
        // this blocks.
        for (int n; (n = in.read(buf)) > 0; ) {
            all.write(buf, 0, n);
        }
        socket.close();
        // ISO-8859-1 maps each byte to one char, so char offsets are byte offsets: if the blank
        // line starts at 40, the body starts at byte 44.
        String text = new String(all.toByteArray(), "ISO-8859-1");
        int end = text.indexOf("\r\n\r\n") + 4;
        byte[] body = new byte[all.size() - end];
        System.arraycopy(all.toByteArray(), end, body, 0, body.length);
        return new byte[][] {text.substring(0, end).getBytes("ISO-8859-1"), body};
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // PURE_BARCODE tells the reader the image holds only the code, as the QR bitmap does.
        return new QRCodeReader().decode(binary,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void hotspotShareShowsQrOfTheApkThatAnAndroidBrowserDownloads() throws Exception {
        HotspotWifiManager wifi = giveHotspot();
        final ShareDialog dialog = share();
        assertTrue(dialog.isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                QrCodeView qr = dialog.contentView.qrCodeView;
                return qr != null && qr.getVisibility() == View.VISIBLE;
            }
        });
        QrCodeView qr = dialog.contentView.qrCodeView;
        // The tip must show the SSID that was handed to setWifiApEnabled, and that name starts
        // with "IXShare-".
        assertEquals("热点名称：" + wifi.ssid, qr.tipView.getText().toString());
        assertTrue(wifi.ssid.startsWith("IXShare-"));
        assertTrue(((ViewGroup) dialog.contentView.getChildAt(0)).getBackground() instanceof NinePatchDrawable);

        URL link = new URL(decode(qr.qrBitmap));
        assertTrue(link.getPath().startsWith("/ixshare/") && link.getPath().endsWith(".apk"));
        // An Android browser gets a 200 with the APK MIME type and exactly the bytes of the app's
        // own sourceDir file.
        byte[][] reply = get(link.getPort(), link.getPath(), "Mozilla/5.0 (Linux; Android 14; Pixel 8) Chrome/120");
        String head = new String(reply[0], "UTF-8");
        assertTrue(head, head.startsWith("HTTP/1.1 200") && head.contains("application/vnd.android.package-archive"));
        File apk = new File(app.getApplicationInfo().sourceDir);
        assertArrayEquals(Files.readAllBytes(apk.toPath()), reply[1]);
        // A desktop agent gets the same APK bytes.
        reply = get(link.getPort(), link.getPath(), "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/120");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), reply[1]);
        // Once both downloads have finished, no transfer is counted as running.
        assertEquals(0, ServerState.getInstance().getTransactionCount());

        // Back closes the dialog, reports "finished" once, leaves the hotspot off, and leaves no
        // file at the path that follows "/ixshare" in the link.
        back(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("finished"), results);
        assertEquals(Boolean.FALSE, wifi.apCalls.get(wifi.apCalls.size() - 1));
        assertFalse(new File(link.getPath().substring("/ixshare".length())).exists());
    }

    @Test
    public void withoutHotspotCallsShareEndsOnErrorAndRetryStartsAgain() throws Exception {
        // No hotspot manager is installed here, so the share ends on the error prompt, whose
        // subtitle names NoSuchMethodException.
        final ShareDialog dialog = share();
        waitForError(dialog);
        PromptView prompt = find(dialog.contentView, PromptView.class);
        assertEquals("分享创建失败，点击刷新重试", prompt.titleView.getText().toString());
        assertTrue(prompt.subtitleView.getText().toString().contains("NoSuchMethodException"));
        assertFalse(dialog.contentView.isBusy());

        // The retry click posts work; running one task shows the loading state before the retry
        // fails again.
        find(prompt, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        IconLabelView loading = find(dialog.contentView, IconLabelView.class);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals("正在创建本地热点...", loading.labelView.getText().toString());
        // While the share is busy, back only shows a toast and the dialog stays open.
        back(dialog);
        assertEquals("正在创建分享，请稍后~", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        waitForError(dialog);
        // After the second failure, the close button ends the share with a single "finished".
        clickText(dialog.contentView, "关闭");
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("finished"), results);
    }

    @Test
    public void closingDuringATransferAsksFirst() throws Exception {
        final ShareDialog dialog = share();
        waitForError(dialog);
        // Setting the count to 2 and ending one transfer leaves the server state reporting a
        // transfer under way, so closing must ask first.
        ServerState.getInstance().transCount = 2;
        ServerState.getInstance().endTransaction();

        // The first back opens the confirmation and the second dismisses it without closing the
        // dialog.
        back(dialog);
        assertNotNull(dialog.contentView.dialogView);
        back(dialog);
        assertNull(dialog.contentView.dialogView);
        back(dialog);
        // Choosing to continue keeps the dialog open and reports nothing.
        clickText(dialog.contentView.dialogView, "继续传输");
        assertNull(dialog.contentView.dialogView);
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());

        back(dialog);
        // Choosing to interrupt closes the dialog and reports "finished".
        clickText(dialog.contentView.dialogView, "中断");
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("finished"), results);
    }

    /**
     * Starts a ShareServer without the dialog and waits for onServerCreated to learn its port; the
     * server is not stopped here.
     */
    private int startServer() throws Exception {
        final List<ShareServer.ServerStartResult> started = new ArrayList<ShareServer.ServerStartResult>();
        new ShareServer(app, new ShareServer.ServerListener() {
            public void onServerCreated(ShareServer.ServerStartResult result) {
                started.add(result);
            }

            public void onServerExit(ShareServer.ServerExitInfo exitInfo) {
            }
        }).start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !started.isEmpty();
            }
        });
        return started.get(0).port;
    }

    @Test
    public void androidBrowsersGetNoPackageButTheShared() throws Exception {
        // An APK other than the shared one gets a 404 even for an Android agent, so only the
        // shared file is served.
        File other = new File(app.getFilesDir(), "other.apk");
        Files.write(other.toPath(), new byte[] {1, 2, 3});
        byte[][] reply = get(startServer(), "/ixshare" + other.getPath(), "Mozilla/5.0 (Linux; Android 14)");
        assertTrue(new String(reply[0], "UTF-8").startsWith("HTTP/1.1 404"));
    }

    @Test
    public void otherBrowsersGetTheHintPageWithItsIconAndFavicon() throws Exception {
        int port = startServer();
        String apk = "/ixshare" + app.getApplicationInfo().sourceDir;
        // A non-Android agent, an Android agent with an extra token, and no agent at all must each
        // get the hint page instead of the APK.
        String[] hintAgents = {"Mozilla/5.0 (iPhone; CPU iPhone OS 17_0) Safari/604.1",
                "Mozilla/5.0 (Linux; Android 14) MicroMessenger/8.0.40", null};
        for (String agent : hintAgents) {
            byte[][] reply = get(port, apk, agent);
            assertTrue(new String(reply[0], "UTF-8").startsWith("HTTP/1.1 404"));
            // The hint page embeds its icon from the server's own resource path, served below.
            assertTrue(new String(reply[1], "UTF-8").contains("<img src=\"/ixshare/res-images/ixshare-error-icon\">"));
        }

        byte[][] icon = get(port, "/ixshare/res-images/ixshare-error-icon", hintAgents[0]);
        assertTrue(new String(icon[0], "UTF-8").startsWith("HTTP/1.1 200"));
        // The icon bytes match ShareResources.loadResourceBytes exactly.
        assertArrayEquals(ShareResources.loadResourceBytes(), icon[1]);
        byte[][] favicon = get(port, "/ixshare-web-faviconico", hintAgents[0]);
        assertTrue(new String(favicon[0], "UTF-8").contains("image/x-icon"));
        Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(favicon[1], 0, favicon[1].length);
        // The favicon must decode as a bitmap 16 pixels wide.
        assertEquals(16, bitmap.getWidth());
    }

    @Test
    public void postSendsChineseTextAsUtf8() throws Exception {
        final List<String> bodies = new ArrayList<String>();
        // The JDK's built-in HttpServer on a free loopback port records each body decoded as
        // UTF-8.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(VendorServer.readBody(exchange), "UTF-8"));
            VendorServer.reply(exchange, 200, "text/plain", "ok".getBytes("UTF-8"));
        });
        server.start();
        try {
            assertEquals("ok", HttpUtils.post(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/", "面对面分享"));
        } finally {
            // Stopped in finally so the server ends even when post fails.
            server.stop(0);
        }
        assertEquals(Collections.singletonList("面对面分享"), bodies);
    }

    private static void clickText(View view, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches by case-insensitive containment, so only Buttons whose text is
        // exactly the given one are clicked, and every such Button is.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
            }
        }
    }
}
