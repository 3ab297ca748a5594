/*
 * Drives IXWXPayProxy's pay, login and share under Robolectric. Packages are installed through the
 * shadow package manager, and each plug-in result comes from WXPayPlugin.answer. Every listener
 * call is appended to results as a string, so one assertEquals on results.toString() checks a
 * whole sequence of outcomes. Broadcasts and posted work run only when idle() drains the main
 * looper. allowNextCall resets the managers' throttling state before each further call within a
 * test.
 */
package com.ixbevan.wxpay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixbevan.wxpay.plugin.WXPayPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 5-7: pay, login and share through IXWXPayProxy, with the WeChat plug-in's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IXWXPayProxyTest {
	/**
	 * Listener calls in arrival order. A pay adds the status name, such as CANCEL; a login adds
	 * status, type and ids, such as "SUCCESS 1 [oid, code]".
	 */
	private final List<String> results = new ArrayList<String>();
	private final IXWXPayProxy.OnWXPayListener payListener = new IXWXPayProxy.OnWXPayListener() {
		public void onFinish(IXWXPayProxy.IXWXPayStatus status) {
			results.add(status.name());
		}
	};
	private final IXWXPayProxy.OnLoginListener loginListener = new IXWXPayProxy.OnLoginListener() {
		public void onFinish(IXWXPayProxy.IXWXPayStatus status, int loginType, String... unionId) {
			// Arrays.toString shows empty ids as blanks, so two empty ids print as [, ] and three
			// as [, , ].
			results.add(status + " " + loginType + " " + Arrays.toString(unionId));
		}
	};
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		IXProgressUtilTest.resetStatics();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		allowNextCall();
	}

	/** The managers drop a second call within a second; tests call them again at once. */
	private static void allowNextCall() throws Exception {
		// Nulling PayManager's static instance and zeroing LoginManager's lastClickTime makes the
		// previous call look long past.
		Field pay = PayManager.class.getDeclaredField("instance");
		pay.setAccessible(true);
		pay.set(null, null);
		Field login = LoginManager.class.getDeclaredField("lastClickTime");
		login.setAccessible(true);
		login.set(LoginManager.getInstance(), 0L);
	}

	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		// versionCode matters: login below refuses plug-in version 2 but accepts 3, while pay runs
		// with 1 and share with 2.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private static void idle() {
		// Robolectric queues main-looper work, so broadcasts reach the receiver only here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String texts(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		// The joined list lets contains find a prompt's text anywhere in the dialog.
		for (TextView view : IXProgressUtilTest.views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
			texts.add(view.getText().toString());
		}
		return texts.toString();
	}

	/** The dialog's options and buttons, in screen order. */
	private static List<View> clickables(Dialog dialog) {
		List<View> found = new ArrayList<View>();
		for (View view : IXProgressUtilTest.views(dialog.getWindow().getDecorView(), View.class, new ArrayList<View>())) {
			if (view.hasOnClickListeners()) found.add(view);
		}
		return found;
	}

	/** Hands the started intent to the plug-in stand-in and delivers its answer. */
	private Intent answerStarted(String activityName) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// intent is seen once.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName(WXPayPlugin.PACKAGE, WXPayPlugin.PACKAGE + "." + activityName), started.getComponent());
		assertEquals(activity.getPackageName(), started.getStringExtra("CALL_PACKAGE"));
		// answer broadcasts the result chosen by setResult (CANCEL by default), then resets to
		// CANCEL; idle delivers it.
		WXPayPlugin.answer(activity, started);
		idle();
		return started;
	}

	@Test
	public void payStartsPluginAndEndsInOneFinishPerAnswer() throws Exception {
		install("com.tencent.mm", 1);
		install(WXPayPlugin.PACKAGE, 1);
		IXWXPayProxy.getInstance().pay(activity, "order=1", payListener);
		assertEquals("order=1", answerStarted("PayActivity").getStringExtra("ORDER_INFO"));
		assertEquals("[CANCEL]", results.toString());

		// A broadcast naming another caller package must not reach payListener, so results keeps
		// one entry.
		activity.sendBroadcast(new Intent(WXPayPlugin.ACTION).setPackage(activity.getPackageName())
				.putExtra("CALL_PACKAGE", "other.game").putExtra("pay_result_code", 2));
		idle();
		assertEquals("[CANCEL]", results.toString());

		allowNextCall();
		// setResult affects only the next answer, so code 2 here turns the second pay into
		// SUCCESS.
		WXPayPlugin.setResult(2);
		IXWXPayProxy.getInstance().pay(activity, "order=2", payListener);
		answerStarted("PayActivity");
		assertEquals("[CANCEL, SUCCESS]", results.toString());
	}

	@Test
	public void payFailsWithoutOrderWeChatOrPlugin() throws Exception {
		IXWXPayProxy.getInstance().pay(activity, "", payListener);
		allowNextCall();
		IXWXPayProxy.getInstance().pay(activity, "order=1", payListener);
		assertTrue(texts(dialog()).contains("安装微信"));
		clickables(dialog()).get(0).performClick();

		install("com.tencent.mm", 1);
		allowNextCall();
		IXWXPayProxy.getInstance().pay(activity, "order=1", payListener);
		assertTrue(texts(dialog()).contains("安装微信支付插件"));
		dialog().onBackPressed();
		idle();
		// With WeChat missing and then the plug-in missing, each of the three pay calls ends in
		// FAIL and none starts an activity.
		assertEquals("[FAIL, FAIL, FAIL]", results.toString());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** Waits in real time for the installer's threads, running what they post to the main looper. */
	private void waitFor(int count) throws InterruptedException {
		// Up to 100 rounds of 100 ms, about ten seconds.
		for (int i = 0; i < 100 && results.size() < count; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	@Test
	public void payInstallsPluginWhoseSignatureMustMatch() throws Exception {
		install("com.tencent.mm", 1);
		// Mounted storage with 1000 free and available blocks lets the copy run. A task topped by
		// this activity makes SdkUtils.isAppInForeground true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

		IXWXPayProxy.getInstance().pay(activity, "order=1", payListener);
		clickables(dialog()).get(0).performClick();
		Intent view = null;
		for (int i = 0; i < 100 && view == null; i++) {
			Thread.sleep(100);
			idle();
			view = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertTrue(new File(view.getData().getPath()).isFile());
		// The package installed here carries no signatures, and the pay is expected to end in
		// FAIL.
		install(WXPayPlugin.PACKAGE, 3);
		waitFor(1);
		assertEquals("[FAIL]", results.toString());
	}

	/** The installer's check waits while the app has no task of its own in front. */
	@Test
	public void appWithoutTasksIsNotInForeground() {
		assertFalse(SdkUtils.isAppInForeground(activity));
	}

	@Test
	public void pluginCopyFailureShowsPromptAndCancels() throws Exception {
		// External storage is not set to mounted here, unlike the install test, and the copy ends
		// in the failure prompt.
		install("com.tencent.mm", 1);
		IXWXPayProxy.getInstance().pay(activity, "order=1", payListener);
		clickables(dialog()).get(0).performClick();
		for (int i = 0; i < 100 && !texts(dialog()).contains("微信安全支付插件安装失败，请稍后再试..."); i++) {
			Thread.sleep(100);
			idle();
		}
		clickables(dialog()).get(0).performClick();
		idle();
		assertEquals("[CANCEL]", results.toString());
	}

	@Test
	public void loginByDialogAndByTypeReportsIds() throws Exception {
		install("com.tencent.mm", 1);
		install("com.tencent.mobileqq", 1);
		install(WXPayPlugin.PACKAGE, 3);
		IXWXPayProxy.getInstance().login(activity, loginListener);
		assertTrue(dialog() instanceof PayChannelDialog);
		clickables(dialog()).get(0).performClick();
		// The result is set after the click but before answerStarted, which is when answer reads
		// it.
		WXPayPlugin.setResult(2, "oid", "code");
		assertEquals(1, answerStarted("LoginActivity").getIntExtra("LOGIN_TYPE", 0));

		allowNextCall();
		// Type 2 skips the dialog. The default answer carries no ids, yet the listener gets three
		// empty ones.
		IXWXPayProxy.getInstance().login(activity, 2, loginListener);
		assertEquals(2, answerStarted("LoginActivity").getIntExtra("LOGIN_TYPE", 0));

		allowNextCall();
		IXWXPayProxy.getInstance().login(activity, loginListener);
		// The third option ends in CANCEL with type 0 and two empty ids.
		clickables(dialog()).get(2).performClick();
		assertEquals("[SUCCESS 1 [oid, code], CANCEL 2 [, , ], CANCEL 0 [, ]]", results.toString());
	}

	@Test
	public void loginRefusesWithoutAppOrRecentPlugin() throws Exception {
		IXWXPayProxy.getInstance().login(activity, 2, loginListener);
		assertTrue(texts(dialog()).contains("安装QQ"));
		clickables(dialog()).get(0).performClick();

		install("com.tencent.mm", 1);
		// Plug-in version 2 is too old for login, so type 1 shows the login plug-in prompt.
		// Backing out gives CANCEL 0 [, ].
		install(WXPayPlugin.PACKAGE, 2);
		allowNextCall();
		IXWXPayProxy.getInstance().login(activity, 1, loginListener);
		assertTrue(texts(dialog()).contains("安装安全登录插件"));
		dialog().onBackPressed();
		idle();
		assertEquals("[FAIL 0 [, ], CANCEL 0 [, ]]", results.toString());
	}

	@Test
	public void shareOptionsStartPluginOrFaceToFaceShare() throws Exception {
		install("com.tencent.mm", 1);
		install(WXPayPlugin.PACKAGE, 2);
		for (int option = 0; option < 2; option++) {
			IXWXPayProxy.getInstance().share(activity);
			assertTrue(dialog() instanceof ShareDialog);
			clickables(dialog()).get(option).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(WXPayPlugin.PACKAGE + ".ShareActivity", started.getComponent().getClassName());
			// Option 0 gives SHARE_TYPE 1 and option 1 gives 2.
			assertEquals(option + 1, started.getIntExtra("SHARE_TYPE", 0));
			assertEquals("10001", started.getStringExtra("IXBEVAN_APPID"));
			// answer returns false for ShareActivity, so sharing never adds to results.
			assertFalse(WXPayPlugin.answer(activity, started));
		}
		IXWXPayProxy.getInstance().share(activity);
		// The third option shows a ShareDialog from another package instead of starting the
		// plug-in.
		clickables(dialog()).get(2).performClick();
		assertTrue(dialog() instanceof com.ixbevan.shareapp.obfuscated.ShareDialog);
		assertTrue(dialog().isShowing());
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
		dialog().onBackPressed();
		idle();
	}
}
