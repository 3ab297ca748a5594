/*
 * Tests the floating bubble that showCRMFloat adds after a login. Tests drive it by touches on its
 * drag handle and clicks on views read from private fields, then check visibility, DanmakuSettings
 * and the position the widget saves in its preferences. Expected positions are derived from the
 * bubble size read in Before. After runs one second of looper time before doDestroy, so pending
 * slide animations finish first.
 */
package com.ixbevan.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixbevan.crm.ui.DanmakuInputWindow;
import com.ixbevan.crm.ui.DanmakuPaintPanel;
import com.ixbevan.crm.ui.DanmakuSubmitPanel;
import com.ixbevan.crm.ui.FloatingWidget;
import com.ixbevan.crm.ui.IXCRMActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingWidgetTest {
    private final FloatingWidget widget = FloatingWidget.getInstance();
    private Activity activity;
    private SharedPreferences settings;
    /**
     * Bubble size in pixels, read from the widget, from which expected positions are derived.
     */
    private int bubble;

    @Before
    public void showFloat() throws Exception {
        activity = CrmTests.startGame("ch1", "p1");
        settings = DanmakuSettings.getPreferences(activity);
        IXCRMProxy.getInstance().showCRMFloat(activity);
        bubble = CrmTests.<Integer>field(widget, "bubbleSize");
    }

    @After
    public void destroy() {
        // the slides end, as they would on a device, before the widget goes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IXCRMProxy.getInstance().doDestroy();
    }

    private View view(String name) throws Exception {
        return CrmTests.<View>field(widget, name);
    }

    private void touch(int action, int x, int y) throws Exception {
        view("dragHandle").dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Samples the centre pixel of the icon bitmap, so a state change shows up as a different
     * colour without the test knowing either colour.
     */
    private int iconColour(String name) throws Exception {
        Bitmap icon = ((BitmapDrawable) ((ImageView) view(name)).getDrawable()).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void attachAddsThreeWindowsDockedLeftAndCentred() {
        assertTrue(widget.isAttached());
        assertEquals(3, CrmTests.windows().size());
        assertEquals(0, settings.getInt("position_x", -1));
        assertEquals((470 - bubble) / 2, settings.getInt("position_y", -1));
    }

    @Test
    public void tapOpensIconsAndMenuOpensToolsWithTheSwitch() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_UP, 10, 200);
        assertEquals(View.VISIBLE, view("iconColumn").getVisibility());
        view("menuToggle").performClick();
        assertEquals(View.VISIBLE, view("toolPanel").getVisibility());
        int on = iconColour("switchTool");
        view("switchTool").performClick();
        assertFalse(DanmakuSettings.isDanmuOpen(activity));
        assertTrue(on != iconColour("switchTool"));
        view("switchTool").performClick();
        assertTrue(DanmakuSettings.isDanmuOpen(activity));
    }

    @Test
    public void dragDocksToTheNearerEdgeAndIdleTucksHalfAway() throws Exception {
        // A drag of 240 px right and 30 px down, released past the middle of a 320 px width, docks
        // right. With a 60 px bubble, x = 320 - 60 = 260 and y = 205 + 30 = 235; after idle time x
        // becomes 320 - 30 = 290, half the bubble tucked away.
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_MOVE, 250, 230);
        touch(MotionEvent.ACTION_UP, 250, 230);
        assertFalse(DanmakuSettings.isInLeft(activity));
        assertEquals(320 - bubble, settings.getInt("position_x", -1));
        assertEquals((470 - bubble) / 2 + 30, settings.getInt("position_y", -1));
        CrmTests.waitFor(() -> settings.getInt("position_x", -1) == 320 - bubble / 2);
    }

    @Test
    public void iconsAndToolsOpenTheirWindows() throws Exception {
        // mainIcon starts IXCRMActivity and shareIcon shows a dialog. Each tool adds a fourth
        // window over the widget's three, and each is removed before the next tool is tried, so
        // the count is 4 every time.
        view("mainIcon").performClick();
        assertEquals(IXCRMActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view("shareIcon").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        view("textTool").performClick();
        assertEquals(4, CrmTests.windows().size());
        DanmakuInputWindow.getInstance().dismiss();
        view("scrawlTool").performClick();
        assertEquals(4, CrmTests.windows().size());
        DanmakuPaintPanel.getInstance().removeFromWindow();
        view("propTool").performClick();
        assertEquals(4, CrmTests.windows().size());
        DanmakuSubmitPanel.getInstance().removeFromWindow();
    }

    @Test
    public void iconsClosedJustBeforeTheGameGoesAwayEndTheirSlideQuietlyAndOpenAtOnceNextTime() throws Exception {
        // Opens the icons and lets the slide end, then taps again to close them and destroys the
        // widget while that slide still runs. The looper then runs the slide after destroy, and
        // once shown again a single tap must show the column at once, with no looper time passing.
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_UP, 10, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_UP, 10, 200);
        IXCRMProxy.getInstance().doDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IXCRMProxy.getInstance().showCRMFloat(activity);
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_UP, 10, 200);
        assertEquals(View.VISIBLE, view("iconColumn").getVisibility());
    }
}
