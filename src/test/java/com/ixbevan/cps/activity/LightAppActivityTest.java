/*
 * Opens LightAppActivity under Robolectric and checks what it does on start: it starts
 * DownloadService with op 1, makes the apk directory and loads the wall page in its WebView. It
 * checks which views show on load, on error and on retry. It also checks back handling: the page
 * goes back first, while the top back button or a close call through the cps JavaScript interface
 * finishes the activity.
 */
package com.ixbevan.cps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixbevan.cps.download.DownloadService;
import com.ixbevan.cps.ui.OnlineWebView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LightAppActivityTest {
    /**
     * The page the wall loads when it is online.
     */
    private static final String WALL_URL = "https://www.cps-wall.example/wall/index";

    private static LightAppActivity openWall() {
        return Robolectric.buildActivity(LightAppActivity.class).setup().get();
    }

    private static ShadowWebView page(LightAppActivity wall) {
        // The WebView is found by id 0x8022 and read through its Robolectric shadow, which keeps
        // the last loaded URL and the web view client.
        return shadowOf((WebView) wall.findViewById(0x8022));
    }

    private static boolean shown(LightAppActivity wall, int id) {
        // isShown is true only when the view and all of its parents are visible.
        return wall.findViewById(id).isShown();
    }

    @Test
    public void opensLoadsTheWallAndResumesDownloads() {
        LightAppActivity wall = openWall();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("op", 0));
        // The path is relative, so the directory is made under the test's working directory.
        assertTrue(new File("sdcard/data/com/ixbevan_cps/apk").isDirectory());

        ShadowWebView page = page(wall);
        assertEquals(WALL_URL, page.getLastLoadedUrl());
        assertTrue(shown(wall, 0x8013));
        assertNotNull(((ImageView) wall.findViewById(0x8011)).getDrawable());
        // Robolectric's WebView loads nothing, so the page-finished callback is delivered by hand.
        page.getWebViewClient().onPageFinished((WebView) wall.findViewById(0x8022), WALL_URL);
        assertFalse(shown(wall, 0x8023));
    }

    @Test
    public void offlineShowsErrorAndRetryReloads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        LightAppActivity wall = openWall();
        ShadowWebView page = page(wall);
        // Offline, no URL is loaded and view 0x8014 is shown instead.
        assertNull(page.getLastLoadedUrl());
        assertTrue(shown(wall, 0x8014));
        assertNotNull(wall.findViewById(0x8016).getBackground());

        shadowOf(cm).setDefaultNetworkActive(true);
        // After the network comes back, the retry view reloads the page, but only after looper
        // time passes; 500 ms is enough here.
        wall.findViewById(0x8015).performClick();
        assertTrue(shown(wall, 0x8013));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(WALL_URL, page.getLastLoadedUrl());

        WebView webView = (WebView) wall.findViewById(0x8022);
        // An error followed by the finish callback keeps view 0x8014 shown, so the error state
        // outlasts the finish.
        page.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", WALL_URL);
        page.getWebViewClient().onPageFinished(webView, WALL_URL);
        assertTrue(shown(wall, 0x8014));
    }

    @Test
    public void backGoesBackInThePageFirstThenBackBarAndPageCloseFinish() {
        LightAppActivity wall = openWall();
        page(wall).setCanGoBack(true);
        // With history to go back to, the back key is consumed and turns into exactly one goBack,
        // without finishing.
        assertTrue(wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page(wall).getGoBackInvocations());
        assertFalse(wall.isFinishing());
        ViewGroup root = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        // The back button is reached by position: the first child of the root, then that view's
        // first child, then its first child.
        View backButton = ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertNotNull(((ImageView) ((ViewGroup) backButton).getChildAt(0)).getDrawable());
        backButton.performClick();
        assertTrue(wall.isFinishing());

        LightAppActivity other = openWall();
        ((OnlineWebView.DownloadJavaScriptInterface) page(other).getJavascriptInterface("cps")).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }
}
