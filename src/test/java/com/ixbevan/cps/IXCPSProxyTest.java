package com.ixbevan.cps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixbevan.cps.activity.LightAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IXCPSProxyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IXCPSProxy proxy = IXCPSProxy.getInstance();

    @Test
    public void emptyChannelIdIsRefused() {
        proxy.init(app, "");
        assertEquals("请到示例平台CPS中获取您的渠道ID", ShadowToast.getTextOfLatestToast());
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
        assertTrue((wall.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        proxy.load(app);
        assertEquals("当前网络环境不可用，请检查您的网络设置!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void floatSettersRecordThePackageAndIcon() {
        proxy.init(app, "1000");
        proxy.enableFloat(app);
        assertTrue(FloatRegistry.enabledPackages.contains(app.getPackageName()));
        proxy.setFloatIconId(app, 5);
        assertEquals("5", app.getSharedPreferences("ixbevan_cps", Context.MODE_PRIVATE).getString("float_icon_local_id", null));
        proxy.disableFloat(app);
        assertFalse(FloatRegistry.enabledPackages.contains(app.getPackageName()));
        assertEquals("", app.getSharedPreferences("ixbevan_cps", Context.MODE_PRIVATE).getString("float_icon_local_id", null));
    }
}
