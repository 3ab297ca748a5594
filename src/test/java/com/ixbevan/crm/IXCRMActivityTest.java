/*
 * Drives the CRM portal activity under Robolectric. Each test first logs a game in as channel ch1
 * and player p1, then builds the activity and digs the IXWebView and its inner WebView out of the
 * content view, so the shadow WebView can be inspected. The tests check the portal URL and its
 * cookies, call the page's script bridge by reflection, feed URLs to the installed WebViewClient,
 * and press back against the shadow's history flag.
 */
package com.ixbevan.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbevan.crm.ui.IXCRMActivity;
import com.ixbevan.crm.ui.component.IXWebView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IXCRMActivityTest {
    private static final String PORTAL = "http://gamecenter.example/";
    private IXCRMActivity portal;
    private IXWebView page;
    private WebView web;
    private ShadowWebView shadow;

    @Before
    public void open() throws Exception {
        // Logs in before the activity is built, since the cookies checked later carry this channel
        // and player.
        CrmTests.startGame("ch1", "p1");
        portal = Robolectric.buildActivity(IXCRMActivity.class).setup().get();
        CrmTests.settle();
        // Assumes the IXWebView is the first child of the content frame and the WebView is its own
        // first child; if that layout changes, these casts fail for every test.
        page = (IXWebView) ((ViewGroup) portal.findViewById(android.R.id.content)).getChildAt(0);
        web = (WebView) page.getChildAt(0);
        shadow = shadowOf(web);
    }

    /**
     * Looks the bridge up under the name scjs and invokes its public one-String method by name.
     * The settle afterwards lets work the call posts to the main thread finish before the caller
     * asserts.
     */
    private void call(String method, String argument) throws Exception {
        Object scjs = shadow.getJavascriptInterface("scjs");
        Method m = scjs.getClass().getMethod(method, String.class);
        m.invoke(scjs, argument);
        CrmTests.settle();
    }

    private View errorState() throws Exception {
        // Reads private fields by reflection, so renaming loadingView or contentLayout breaks this
        // without a compile error.
        return CrmTests.field(CrmTests.field(page, "loadingView"), "contentLayout");
    }

    @Test
    public void portalLoadsWithTheSdkCookies() {
        assertEquals(PORTAL, shadow.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(PORTAL);
        // The aid value matches the app id that RewardReporter reports after the same login,
        // 10001.
        assertTrue(cookies.contains("_sdk_aid=10001"));
        assertTrue(cookies.contains("_sdk_channel=ch1"));
        assertTrue(cookies.contains("_sdk_player=p1"));
    }

    @Test
    public void scriptsCopyTheGiftCodeShareALinkAndOpenTheAppWall() throws Exception {
        call("setGiftCode", "GIFT-1");
        ClipboardManager clipboard = (ClipboardManager) portal.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-1", clipboard.getText().toString());
        call("shareLink", "http://gamecenter.example/s");
        Intent chooser = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://gamecenter.example/s", send.getStringExtra(Intent.EXTRA_TEXT));
        call("openGameCenter", "");
        assertEquals("com.ixbevan.cps.activity.LightAppActivity",
                shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksOutsideThePortalFailAndRetryReloads() throws Exception {
        WebViewClient client = shadow.getWebViewClient();
        // Returning false lets the WebView load the link itself: a link on PORTAL's host stays in
        // the page and the error view stays hidden, while another host is refused with true and
        // shows the error view.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://gamecenter.example/gift"));
        assertEquals(View.GONE, errorState().getVisibility());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://elsewhere.example/"));
        assertEquals(View.VISIBLE, errorState().getVisibility());
        // Moves the last loaded URL away from PORTAL, so the wait below passes only if the retry
        // click really reloads the portal.
        web.loadUrl("about:blank");
        errorState().performClick();
        CrmTests.waitFor(() -> PORTAL.equals(shadow.getLastLoadedUrl()));
        ConnectivityManager connectivity = (ConnectivityManager) portal.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the active network info and the network list leaves no connection, so
        // reloadUrl shows the error view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        page.reloadUrl(PORTAL);
        assertEquals(View.VISIBLE, errorState().getVisibility());
    }

    @Test
    public void backGoesThroughThePageHistoryThenCloses() {
        shadow.setCanGoBack(true);
        // With history, back is consumed and turns into exactly one goBack; without history, the
        // next back finishes the activity.
        assertTrue(portal.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        portal.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(portal.isFinishing());
    }
}
