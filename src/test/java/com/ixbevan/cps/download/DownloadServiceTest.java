package com.ixbevan.cps.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.ixbevan.cps.AppInfo;
import com.ixbevan.cps.activity.LightAppActivity;
import com.ixbevan.cps.ui.OnlineWebView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The wall page asks for downloads through its JavaScript interface; DownloadService fetches them
 * from a local HTTP server and the page is told each status.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * SIZE is the file length and STEP is the number of bytes a slow request sends before it
     * stalls, so one stalled request leaves 40000 bytes and two leave 80000.
     */
    private static final int SIZE = 100000;
    private static final int STEP = 40000;

    /**
     * Filled from Random(1), so the content is the same on every run.
     */
    private final byte[] apk = new byte[SIZE];
    /**
     * Synchronized because handlers run on the server's pool threads; each entry is the path plus
     * the Range header, which is null when absent.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Starts with no permits, so each slow handler blocks until a test or stopServer releases one.
     */
    private final Semaphore gate = new Semaphore(0);
    /** When set, each request sends STEP bytes and then waits for the gate before it breaks off. */
    private volatile boolean slow;
    /** When set, the server ignores Range and sends the whole file. */
    private volatile boolean whole;
    private HttpServer server;
    private Application app;
    private DownloadService service;
    private LightAppActivity wall;
    private ShadowWebView page;
    private OnlineWebView.DownloadJavaScriptInterface js;
    /**
     * Only touched on the test thread, inside runUntil.
     */
    private final List<String> pageCalls = new ArrayList<String>();

    @Before
    public void openWall() throws Exception {
        new Random(1).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                requests.add(exchange.getRequestURI().getPath() + " " + range);
                // A header such as bytes=40000- gives 40000 once the first six characters and the
                // trailing dash are cut off. With whole set or no header, the file is sent from
                // byte 0.
                int from = range == null || whole ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
                if (from > 0) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
                }
                // Answers 206 for a range and 200 otherwise. The declared length is SIZE - from,
                // so a slow request that stops after STEP bytes ends short of it.
                exchange.sendResponseHeaders(from > 0 ? 206 : 200, SIZE - from);
                OutputStream body = exchange.getResponseBody();
                if (slow) {
                    // From byte 0 this writes 40000 bytes, and from 40000 another 40000; the flush
                    // lets the client receive them before the handler blocks.
                    body.write(apk, from, Math.min(STEP, SIZE - from));
                    body.flush();
                    gate.acquireUninterruptibly();
                    // Closing without the rest of the body breaks the transfer off.
                    exchange.close();
                    return;
                }
                body.write(apk, from, SIZE - from);
                body.close();
            }
        });
        server.start();
        // DownloadDao keeps its database helper in a static field, which is set back to null
        // before each test.
        Field dbHelper = DownloadDao.class.getDeclaredField("dbHelper");
        dbHelper.setAccessible(true);
        dbHelper.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Registers free space for external storage so the service's space check passes;
        // fullStorageFailsTheDownload resets it to make the check fail.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        // The service is created directly, and the commands the code starts are handed to this
        // instance by runUntil.
        service = Robolectric.buildService(DownloadService.class).create().get();
        wall = Robolectric.buildActivity(LightAppActivity.class).setup().get();
        page = shadowOf((WebView) wall.findViewById(0x8022));
        js = (OnlineWebView.DownloadJavaScriptInterface) page.getJavascriptInterface("cps");
    }

    @After
    public void stopServer() throws IOException {
        // Frees any handler still blocked on the gate so the server can stop.
        gate.release(10);
        server.stop(0);
        File apkDir = new File(DownloadDatabaseHelper.APK_DIR);
        for (File file : apkDir.listFiles()) {
            file.delete();
        }
    }

    private String appJson(String packageName, String path) {
        return "{\"aid\":\"7\",\"name\":\"Demo\",\"pname\":\"" + packageName + "\",\"vername\":\"1.0\",\"vercode\":1,"
                + "\"size\":" + SIZE + ",\"downurl\":\"http://127.0.0.1:" + server.getAddress().getPort() + path + "\"}";
    }

    /** The statuses that the page was told for a package, repeats merged. */
    private List<Integer> statuses(String packageName) {
        List<Integer> result = new ArrayList<Integer>();
        String prefix = "javascript:onDownloadStatus(\"" + packageName + "\",";
        for (String call : pageCalls) {
            if (call.startsWith(prefix)) {
                // The status is the number between the prefix and the next comma. Runs of the same
                // status merge, so calls with 2, 4, 4, 9 give [2, 4, 9].
                int status = Integer.parseInt(call.substring(prefix.length(), call.indexOf(',', prefix.length())));
                if (result.isEmpty() || result.get(result.size() - 1) != status) {
                    result.add(status);
                }
            }
        }
        return result;
    }

    /** Hands started commands to the service and runs the main looper one task at a time. */
    private void runUntil(Callable<Boolean> done) throws Exception {
        // Runs up to 1000 rounds. In each round, started commands are passed to onStartCommand
        // with start id 1; then either one main-looper task runs or, when the looper is idle, the
        // test sleeps 10 ms so server and download threads can progress.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Intent command;
            while ((command = shadowOf(app).getNextStartedService()) != null) {
                service.onStartCommand(command, 0, 1);
            }
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                // Running one task at a time lets each javascript: URL be recorded before a later
                // loadUrl replaces it; a URL equal to the previous one is not added again.
                looper.runOneTask();
                String url = page.getLastLoadedUrl();
                if (url.startsWith("javascript:") && (pageCalls.isEmpty() || !url.equals(pageCalls.get(pageCalls.size() - 1)))) {
                    pageCalls.add(url);
                }
            }
        }
        assertTrue(done.call());
    }

    private void runUntilStatus(final String packageName, final int status) throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statuses(packageName).contains(status);
            }
        });
    }

    private void runUntilLength(final File file, final long length) throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file.length() == length;
            }
        });
    }

    @Test
    public void pageDownloadLandsNotifiesAndInstalls() throws Exception {
        // The page hears statuses 2, 4 and 9 in that order, the finished apk matches the served
        // bytes, and the DAO record is gone.
        String demo = appJson("com.demo", "/demo.apk");
        js.download(demo);
        runUntilStatus("com.demo", 9);
        assertEquals(Arrays.asList(2, 4, 9), statuses("com.demo"));
        String apkPath = AppInfo.fromJsonString(demo).getApkPath();
        assertArrayEquals(apk, Files.readAllBytes(new File(apkPath).toPath()));
        assertNull(DownloadDao.getInstance().findByPackageName("com.demo"));
        assertEquals("\"Demo\"下载完成", ShadowToast.getTextOfLatestToast());

        // An install intent for the apk file is started and exactly one notification is shown.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///" + apkPath, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("下载成功，点此安装", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // op 20 with the package name clears that notification.
        service.onStartCommand(new Intent(app, DownloadService.class).putExtra("op", 20).putExtra("packageName", "com.demo"), 0, 2);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void detailButtonThatThePageShowsDownloadsItsApp() throws Exception {
        js.showDetailButton("查看详情", appJson("com.demo", "/demo.apk"));
        // The button change from showDetailButton reaches the view only after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = (Button) wall.findViewById(0x8021);
        assertTrue(button.isShown());
        assertEquals("查看详情", button.getText().toString());
        button.performClick();
        runUntilStatus("com.demo", 9);
        assertEquals(Arrays.asList(2, 4, 9), statuses("com.demo"));
        js.hideDetailButton();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isShown());
    }

    @Test
    public void pauseKeepsThePartialFileStartsTheQueuedAppAndResumesWithRange() throws Exception {
        // The first request stalls after STEP bytes, so demo is still running when other is
        // scheduled, and other waits with status 1 in both the page and the DAO.
        slow = true;
        String demo = appJson("com.demo", "/demo.apk");
        String other = appJson("com.other", "/other.apk");
        File tmp = new File(AppInfo.fromJsonString(demo).getTmpPath());
        js.download(demo);
        runUntilLength(tmp, STEP);
        js.schedule(other);
        runUntilStatus("com.other", 1);
        assertEquals(1, DownloadDao.getInstance().findByPackageName("com.other").getStatus());

        // Turned off before the pause so that later requests, the resume among them, send
        // everything at once.
        slow = false;
        // The pause leaves the 40000-byte tmp file but removes the DAO record. The stalled handler
        // is then released so its thread can end, and the queued app runs on to status 9.
        js.pause(demo);
        runUntilStatus("com.demo", 6);
        assertNull(DownloadDao.getInstance().findByPackageName("com.demo"));
        assertEquals(STEP, tmp.length());
        gate.release();
        runUntilStatus("com.other", 9);

        // Downloading demo again asks for bytes=40000- and appends the rest, so the server sees
        // exactly three requests and the file matches.
        js.download(demo);
        runUntilStatus("com.demo", 9);
        assertEquals(Arrays.asList("/demo.apk null", "/other.apk null", "/demo.apk bytes=" + STEP + "-"), requests);
        assertArrayEquals(apk, Files.readAllBytes(new File(AppInfo.fromJsonString(demo).getApkPath()).toPath()));
    }

    @Test
    public void stopKeepsThePartialFileAndCancelDeletesIt() throws Exception {
        slow = true;
        String demo = appJson("com.demo", "/demo.apk");
        File tmp = new File(AppInfo.fromJsonString(demo).getTmpPath());
        js.download(demo);
        runUntilLength(tmp, STEP);
        // Stop keeps the record with status 5 and keeps the 40000-byte tmp file.
        js.stop(demo);
        runUntilStatus("com.demo", 5);
        assertEquals(5, DownloadDao.getInstance().findByPackageName("com.demo").getStatus());
        assertEquals(STEP, tmp.length());
        gate.release();

        // The resumed request also stalls after STEP bytes, so tmp grows to 80000 while
        // notification 10001 is up; cancel then removes both the record and the tmp file.
        js.download(demo);
        runUntilLength(tmp, 2 * STEP);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(10001));
        js.cancel(demo);
        runUntilStatus("com.demo", 7);
        assertNull(DownloadDao.getInstance().findByPackageName("com.demo"));
        assertFalse(tmp.exists());

        // op -1 with the app info removes the notification, and the service stops itself.
        service.onStartCommand(new Intent(app, DownloadService.class).putExtra("op", -1)
                .putExtra("appInfo", AppInfo.fromJsonString(demo)), 0, 3);
        assertNull(shadowOf(notifications).getNotification(10001));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void wallResumesAnInterruptedDownload() throws Exception {
        String demo = appJson("com.demo", "/demo.apk");
        // Leaves a record with status 4 and no download running. Opening a wall, which starts
        // DownloadService with op 1, brings it to status 9.
        DownloadDao.getInstance().saveOrUpdate(AppInfo.fromJsonString(demo));
        DownloadDao.getInstance().updateStatus("com.demo", 4, 0);
        Robolectric.buildActivity(LightAppActivity.class).setup();
        runUntilStatus("com.demo", 9);
        assertTrue(new File(AppInfo.fromJsonString(demo).getApkPath()).exists());
    }

    @Test
    public void fullStorageFailsTheDownload() throws Exception {
        // Without registered stats the free-space check fails, so the download ends with status 5
        // and the storage toast before any request is made.
        ShadowStatFs.reset();
        js.download(appJson("com.demo", "/demo.apk"));
        runUntilStatus("com.demo", 5);
        assertEquals("下载失败，SD卡存储空间不足", ShadowToast.getTextOfLatestToast());
        assertEquals(5, DownloadDao.getInstance().findByPackageName("com.demo").getStatus());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void stopOfAQueuedAppLeavesTheRunningDownloadAndTheQueue() throws Exception {
        slow = true;
        String demo = appJson("com.demo", "/demo.apk");
        String other = appJson("com.other", "/other.apk");
        js.download(demo);
        runUntilLength(new File(AppInfo.fromJsonString(demo).getTmpPath()), STEP);
        js.schedule(other);
        js.schedule(appJson("com.third", "/third.apk"));
        runUntilStatus("com.third", 1);
        // Stopping the queued other gives it status 5. third stays at 1 with no further status,
        // and the service keeps running for demo.
        js.stop(other);
        runUntilStatus("com.other", 5);
        assertEquals(Arrays.asList(1), statuses("com.third"));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void closingTheServiceStopsTheRunningDownload() throws Exception {
        slow = true;
        String demo = appJson("com.demo", "/demo.apk");
        js.download(demo);
        runUntilLength(new File(AppInfo.fromJsonString(demo).getTmpPath()), STEP);
        // The running task is read through reflection so the test can wait for it to finish.
        Field running = DownloadService.class.getDeclaredField("downloadTask");
        running.setAccessible(true);
        final DownloadTask task = (DownloadTask) running.get(service);
        // Sends op -1 while demo is stalled. Releasing the gate lets the broken request end, and
        // the record keeps status 4, the same state wallResumesAnInterruptedDownload seeds.
        service.onStartCommand(new Intent(app, DownloadService.class).putExtra("op", -1)
                .putExtra("appInfo", AppInfo.fromJsonString(demo)), 0, 3);
        gate.release();
        runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, DownloadDao.getInstance().findByPackageName("com.demo").getStatus());
    }

    @Test
    public void resumeFromAServerThatSendsTheWholeFileKeepsItWhole() throws Exception {
        whole = true;
        String demo = appJson("com.demo", "/demo.apk");
        // A 40000-byte tmp file is written first, so the download asks for a range. The server
        // answers 200 with the whole file, and the result equals the 100000 served bytes rather
        // than the 140000 that appending would give.
        Files.write(new File(AppInfo.fromJsonString(demo).getTmpPath()).toPath(), Arrays.copyOf(apk, STEP));
        js.download(demo);
        runUntilStatus("com.demo", 9);
        assertEquals(Arrays.asList("/demo.apk bytes=" + STEP + "-"), requests);
        assertArrayEquals(apk, Files.readAllBytes(new File(AppInfo.fromJsonString(demo).getApkPath()).toPath()));
    }
}
