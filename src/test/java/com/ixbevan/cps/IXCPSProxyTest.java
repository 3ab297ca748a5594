/*
 * Checks IXCPSProxy under Robolectric. After init with an empty channel id, init, load and
 * enableFloat each show the same toast and do nothing else. load starts LightAppActivity, or shows
 * a toast when the network is down. The float icon is added over the game's content while the
 * activity is resumed, and removed on pause and on disableFloat.
 */
package com.ixbevan.cps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixbevan.cps.activity.LightAppActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IXCPSProxyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test calls init itself before it calls load or enableFloat.
     */
    private final IXCPSProxy proxy = IXCPSProxy.getInstance();

    @Test
    public void emptyChannelIdIsRefused() {
        proxy.init(app, "");
        assertEquals("请到示例平台CPS中获取您的渠道ID", ShadowToast.getTextOfLatestToast());
        // Toasts are reset so the next assert only passes if load or enableFloat shows the toast
        // again.
        ShadowToast.reset();
        proxy.load(app);
        proxy.enableFloat(app);
        assertEquals("请到示例平台CPS中获取您的渠道ID", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(FloatRegistry.enabledPackages.contains(app.getPackageName()));
    }

    @Test
    public void loadOpensTheWallOrToastsWhenOffline() {
        proxy.init(app, "1000");
        proxy.load(app);
        Intent wall = shadowOf(app).getNextStartedActivity();
        assertEquals(LightAppActivity.class.getName(), wall.getComponent().getClassName());
        // The wall is started from the application rather than from an activity, which Android
        // only allows with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((wall.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        proxy.load(app);
        assertEquals("当前网络环境不可用，请检查您的网络设置!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The icon that cps adds over the game's content, or null. */
    private static ImageView floatIcon(Activity game) {
        // The icon is expected as the last child of the content frame; any other last child gives
        // null.
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof ImageView ? (ImageView) last : null;
    }

    @Test
    public void floatIconShowsOverTheGameOpensTheWallAndGoes() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity game = controller.get();
        proxy.init(game, "1000");
        // enableFloat is called before setContentView and before the activity starts, and the icon
        // still appears once the activity resumes.
        proxy.enableFloat(game);
        game.setContentView(new FrameLayout(game));
        controller.start().postCreate(null).resume().visible();
        assertNotNull(floatIcon(game).getDrawable());
        proxy.setFloatIconId(game, android.R.drawable.star_on);
        floatIcon(game).performClick();
        assertEquals(LightAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        File file = new File(game.getFilesDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 7×7 PNG is set as the external icon. It shows after the next pause and resume, which
        // remove the icon and add it again, and the bitmap width of 7 shows that the file was
        // used.
        proxy.setFloatIconExternalPath(game, file.getPath());
        controller.pause();
        assertNull(floatIcon(game));
        controller.resume();
        assertEquals(7, ((BitmapDrawable) floatIcon(game).getDrawable()).getBitmap().getWidth());
        proxy.disableFloat(game);
        assertNull(floatIcon(game));
    }
}
