/*
 * Drives MivaTorHelper the way a game would, under Robolectric, and checks what reaches the game
 * through Utils.calls. It also checks what the stats agent and IXDjswProxy record, which toasts
 * and dialogs appear, and what the local PayServer and PayTask receive. Each test starts from
 * startGame, which clears static state and inits the helper on a fresh activity. Most tests then
 * call login first, because player data and purchases are refused without a user. Each recorded
 * call has the form number:json, where the number is the callback number the game passed in, such
 * as 3 for purchase(goods, 3).
 */
package com.brasafen.plugin.mivator;

import static com.ixbevan.login.LoginTests.click;
import static com.ixbevan.login.LoginTests.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixbevan.crm.IXCRMProxy;
import com.ixbevan.crm.ui.FloatingWidget;
import com.ixbevan.login.callback.CallbackHelper;
import com.ixbevan.login.callback.LoginResult;
import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.ui.IXAccountActivity;
import com.ixbevan.login.ui.LoginSession;
import com.ixbevan.pay.core.LoginManager;
import com.ixbevan.pay.core.PurchaseManager;
import com.ixbevan.pay.dialog.PayDialog;
import com.ixbevan.pay.djsw.IXDjswProxy;
import com.ixbevan.pay.storage.PropertyFileStore;
import com.ixbevan.stat.AStatAgent;
import com.ixbevan.stat.data.StatInfo;
import com.ixbevan.wxpay.plugin.WXPayPlugin;
import com.mivator.dianfengzhanjian.birui.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maifagame.game.ApiResult;
import org.maifagame.game.TrackEventName;
import org.maifagame.game.Utils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountServer;
import stubs.server.PayServer;
import stubs.server.VendorServer;

/** The plug-in's jobs as the game calls them, against the stand-ins of the servers, Alipay and WeChat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MivaTorHelperTest {
    /**
     * Built fresh for each test; startGame passes it to init as both arguments, and the login and
     * account screens are read from the intents it starts.
     */
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        // Clears the static instance field of each of these classes through reflection, so a user,
        // an order or stored settings from an earlier test are not seen by the next one.
        for (Class<?> single : new Class<?>[] {LoginManager.class, PurchaseManager.class, PropertyFileStore.class,
                com.ixbevan.wxpay.sdk.PayManager.class}) {
            set(single, null, "instance", null);
        }
        set(MivaTorHelper.class, null, "playerInfoJsonObj", null);
        MivaTorHelper.mLastUserId = null;
        // Every recorder is emptied before init runs, so assertions that index from the start of a
        // list, such as AStatAgent.calls.get(2) in the init test, count only this test's calls.
        Utils.calls.clear();
        AStatAgent.calls.clear();
        IXDjswProxy.calls.clear();
        PayTask.orders.clear();
        PayServer.orders.clear();
        // The servers must be up before any login or order, because login verification
        // (/pay/user/verify) and ordering (/pay/order) are answered by them, as hold shows.
        PayServer.start();
        AccountServer.start();
        LoginSession.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init runs last, after every reset, so what it records is the first entry of each
        // recorder; the init test relies on that.
        MivaTorHelper.init(activity, activity);
    }

    @After
    public void endGame() {
        // Login attaches the CRM floating widget, as the login test checks, so the proxy is
        // destroyed after each test.
        IXCRMProxy.getInstance().doDestroy();
    }

    /**
     * Writes a field even if it is private; target is null for static fields, and every call in
     * this class passes null.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper in real time until the condition holds (at most 5 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 20 ms of real time so background threads can answer, then advances the
        // main looper by 100 ms. 250 rounds give up after about 5 s of real time (25 s of looper
        // time), and the final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    /** Has the server hold its answers on the path (then a 500) until the latch is counted down. */
    private static CountDownLatch hold(String path) throws Exception {
        // The handler runs on the server's thread and blocks there until the test counts the latch
        // down. A latch that is already at zero, as in hold(path).countDown(), makes the server
        // answer 500 at once, which is how the failed-order case is made.
        final CountDownLatch held = new CountDownLatch(1);
        VendorServer.handle(path, exchange -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            VendorServer.reply(exchange, 500, "text/plain", new byte[0]);
        });
        return held;
    }

    /** Cancels the progress dialog while the server holds the request, then lets it answer. */
    private static void cancelWhileHeld(CountDownLatch held) {
        // The dialog is cancelled and the looper idled first, so the cancel handling has run
        // before the held answer is released and arrives late.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        held.countDown();
    }

    private static String lastCall() {
        // Null when nothing has reached the game yet, so waitForCall can compare before any call
        // arrives without an index error.
        return Utils.calls.isEmpty() ? null : Utils.calls.get(Utils.calls.size() - 1);
    }

    private static void waitForCall(final String call) throws Exception {
        waitFor(() -> call.equals(lastCall()));
    }

    /** The intent of the login screen (function 1) or account center (2) that the SDK started. */
    private Intent started(int function) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Fails the test if the started screen asked for another function; getNextStartedActivity
        // takes the intent off the queue, so each call sees the next one.
        assertEquals(function, started.getIntExtra("ix_function", 0));
        return started;
    }

    /** That screen, as Android starts it. */
    private ActivityController<IXAccountActivity> screen(int function) {
        return Robolectric.buildActivity(IXAccountActivity.class, started(function)).setup();
    }

    /** Logs in by quick play on the login screen; returns the game's login callback. */
    private String login() throws Exception {
        // Callback number 1 is used for the login answer and 2 for the logout answer, which is why
        // the account-center test waits for calls beginning with 2:.
        MivaTorHelper.login(1, 2);
        ActivityController<IXAccountActivity> screen = screen(1);
        // click (from LoginTests) presses the view with that text; the user is then verified in
        // the background, so the loop waits for LoginManager to hold a user.
        click(screen.get(), "快速游戏");
        waitFor(() -> LoginManager.getInstance().getUser() != null);
        screen.destroy();
        // The expected answer carries the channel user id of whichever user was created, result 0
        // and account type mivator, in that key order; the comparison is an exact string match.
        String call = "1:{\"user_id\":\"" + LoginManager.getInstance().getUser().getChannelUserId()
                + "\",\"result\":0,\"account_type\":\"mivator\"}";
        assertEquals(call, lastCall());
        return call;
    }

    /**
     * Builds what the login callback receives: result code, token and user id. Code 1 with a
     * made-up token gives a refused login, and code 0 with nulls gives a failed one.
     */
    private static LoginResult loginResult(int code, String text, String userId) {
        LoginResult result = new LoginResult();
        result.setResultCode(code);
        result.setToken(text);
        result.setUserId(userId);
        return result;
    }

    private static String player(String id) {
        // Role r7, name Hero, level 12, zone 9 with code S9, alliance Wolves. The enter-server
        // test expects user_id as the role id, zone_id as the zone id, zone_code as the zone name
        // and alliance_name as the party name. The id argument is the event name that decides how
        // the data is treated.
        return "{\"_id\":\"" + id + "\",\"user_id\":\"r7\",\"user_name\":\"Hero\",\"user_level\":12,"
                + "\"user_created\":1700000000,\"user_level_up_time\":1700000100,\"user_balance\":50,"
                + "\"user_vip\":3,\"zone_id\":9,\"zone_code\":\"S9\",\"alliance_name\":\"Wolves\"}";
    }

    private static String goods(int fen) {
        // Price is in fen: goods(3000) is shown as 30.00 and ordered with amount=3000, and the
        // subject is buy_amount followed by coin_name. goods(0) is refused before any dialog
        // opens.
        return "{\"coin_name\":\"钻石\",\"buy_amount\":300,\"is_month_card\":false,\"product_name\":\"月卡\","
                + "\"price_in_fen\":" + fen + ",\"order_id\":\"cp1\"}";
    }

    /** Logged in with the player data set, the pay dialog shown for 300 diamonds at 30 yuan. */
    private PayDialog payDialog() throws Exception {
        login();
        MivaTorHelper.submitePlayerData(player(TrackEventName.SUBMITEID_ENTERSERVER));
        MivaTorHelper.purchase(goods(3000), 3);
        // The pay dialog is only there after the main looper is idled, so the latest dialog is
        // read after that.
        shadowOf(Looper.getMainLooper()).idle();
        return (PayDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(PayDialog dialog, int row) {
        // Picks a payment row, such as the alipay or wxpay entry, and then presses OK.
        dialog.findViewById(row).performClick();
        dialog.findViewById(R.id.com_ixbevan_dialog_ok).performClick();
    }

    private Properties records() throws Exception {
        Properties records = new Properties();
        // The pay records are a properties file in the activity's files directory; the tests read
        // the keys time, ali, wx, succ and last from it.
        FileInputStream in = new FileInputStream(new File(activity.getFilesDir(), "ixbevan_pay.properties"));
        records.load(in);
        in.close();
        return records;
    }

    @Test
    public void initSetsUpStatsAndPushAndInitSdkAnswersSuccess() throws Exception {
        // init has already run in startGame. The stats agent must hold the pay init type, the SDK
        // info as its third entry and init as its last, and the push channel is saved in shared
        // preferences.
        assertTrue(AStatAgent.calls.contains("setInitType pay ixbevan@3000"));
        assertTrue(AStatAgent.calls.get(2).startsWith("setpaySdkInfo 1.5 birui "));
        assertEquals("init", AStatAgent.calls.get(AStatAgent.calls.size() - 1));
        assertNotNull(StatInfo.current);
        assertEquals("birui", activity.getSharedPreferences("ixbevan_push", Context.MODE_PRIVATE).getString("channel", null));
        assertEquals("[launchActivityCreate]", IXDjswProxy.calls.toString());
        // initSdk answers success under the callback number it was given, here 5.
        MivaTorHelper.initSdk("{}", 5);
        assertEquals("5:" + ApiResult.json_successed, lastCall());
        assertEquals("birui", MivaTorHelper.getChannelName());
    }

    @Test
    public void loginVerifiesTheUserShowsTheCrmFloatAndIsReplayed() throws Exception {
        String login = login();
        // The quick-play user's name is the first entry of the saved login name list.
        assertEquals(AccountAssist.getLoginNameList(activity).get(0), LoginManager.getInstance().getUser().getChannelUserName());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The verify progress dialog is found by its text and must be closed by the time the user
        // is set.
        assertNotNull(find(progress.getWindow().getDecorView(), "验证用户信息中，\n请稍候..."));
        assertFalse(progress.isShowing());
        assertTrue(FloatingWidget.getInstance().isAttached());

        // A second login while logged in replays the same answer without starting the login
        // screen, so Utils.calls holds the answer twice and no intent is queued.
        MivaTorHelper.login(1, 2);
        assertEquals(Arrays.asList(login, login), Utils.calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedCancelledOrFailedLoginsAnswerFailure() throws Exception {
        // A forged result, sent straight to the callback registered under the intent's ix_cb_id,
        // fails server verification. It gives the first failure answer, a toast and a fail event
        // for the stats agent.
        MivaTorHelper.login(1, 2);
        CallbackHelper.getLoginCallback(started(1).getStringExtra("ix_cb_id"), true)
                .onSuccess(loginResult(1, "forged", "nobody"));
        waitForCall("1:" + ApiResult.json_failure);
        assertEquals("验证用户信息失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(AStatAgent.calls.contains("event login {reason=验证用户信息失败，请重新登录, status=fail}"));

        // Second case: the verify request is held, and the earlier dialog is remembered so the
        // wait notices the new progress dialog. Cancelling that dialog gives the second failure
        // answer.
        CountDownLatch held = hold("/pay/user/verify");
        Dialog refused = ShadowDialog.getLatestDialog();
        MivaTorHelper.login(1, 2);
        click(screen(1).get(), "快速游戏");
        waitFor(() -> ShadowDialog.getLatestDialog() != refused);
        cancelWhileHeld(held);
        waitFor(() -> Utils.calls.size() == 2);
        assertEquals("用户信息验证被取消，请重新登录", ShadowToast.getTextOfLatestToast());

        // Third case: result code 0 with no token or user gives a failure and the login-failed
        // toast.
        MivaTorHelper.login(1, 2);
        CallbackHelper.getLoginCallback(started(1).getStringExtra("ix_cb_id"), true).onSuccess(loginResult(0, null, null));
        assertEquals("登录失败.", ShadowToast.getTextOfLatestToast());
        // Fourth case: backing out of the login screen and destroying it gives the cancel toast
        // once the looper idles.
        MivaTorHelper.login(1, 2);
        ActivityController<IXAccountActivity> closed = screen(1);
        closed.get().onBackPressed();
        closed.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录取消.", ShadowToast.getTextOfLatestToast());
        // Four failures and no user, so none of the attempts logged anyone in.
        assertEquals(Collections.nCopies(4, "1:" + ApiResult.json_failure), Utils.calls);
        assertNull(LoginManager.getInstance().getUser());

        // With no active network, login answers failure at once and shows the no-network toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MivaTorHelper.login(1, 2);
        assertEquals(Collections.nCopies(5, "1:" + ApiResult.json_failure), Utils.calls);
        assertEquals("当前无网络连接，请检查你的网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountCenterReportsASecondLoginAndTheLogoutToTheLogoutCallback() throws Exception {
        // Player data is submitted so the test can check later that the logout clears it.
        login();
        MivaTorHelper.submitePlayerData(player(TrackEventName.SUBMITEID_ENTERSERVER));
        MivaTorHelper.logout();
        // logout opens the account center (function 2). Leaving the account and entering the game
        // again from there answers the logout callback with success while a user stays logged in.
        ActivityController<IXAccountActivity> center = screen(2);
        click(center.get(), "退出帐号");
        click(center.get(), "进入游戏");
        waitForCall("2:" + ApiResult.json_successed);
        center.destroy();
        assertNotNull(LoginManager.getInstance().getUser());

        MivaTorHelper.logout();
        center = screen(2);
        click(center.get(), "退出帐号");
        center.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The login, the first logout answer and this one make three; this time the account was
        // only left, so the user and the game data are cleared.
        assertEquals(3, Utils.calls.size());
        assertEquals("2:" + ApiResult.json_successed, lastCall());
        assertNull(LoginManager.getInstance().getUser());
        assertNull(LoginManager.getInstance().getGameData());
        // the next login after the logout reaches the login callback again
        MivaTorHelper.login(1, 2);
        // This time the login screen's enter-game button is used, and the loop waits for the
        // fourth call.
        click(screen(1).get(), "进入游戏");
        waitFor(() -> Utils.calls.size() == 4);
        assertTrue(lastCall().startsWith("1:{\"user_id\""));
    }

    @Test
    public void enterServerDataIsKeptForTheLoggedInUserOthersAsTheSwitchSays() throws Exception {
        // Without a user, the data is refused with a toast and nothing is kept.
        MivaTorHelper.submitePlayerData(player(TrackEventName.SUBMITEID_ENTERSERVER));
        assertEquals("您需要先登录！", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getInstance().getGameData());

        login();
        // Level-up, create-role and exit-game data reach IXDjswProxy as extFunc 1001 and 1004
        // between them, but none of them sets game data.
        MivaTorHelper.submitePlayerData(player(TrackEventName.SUBMITEID_LEVELUP));
        MivaTorHelper.submitePlayerData(player(TrackEventName.SUBMITEID_CREATEROLE));
        MivaTorHelper.submitePlayerData(player(TrackEventName.SUBMITEID_EXIT_GAME));
        assertNull(LoginManager.getInstance().getGameData());
        assertEquals("[launchActivityCreate, extFunc 1001, extFunc 1004]", IXDjswProxy.calls.toString());

        // Enter-server data is kept: the role id comes from user_id and the zone id from zone_id,
        // stored as strings.
        MivaTorHelper.submitePlayerData(player(TrackEventName.SUBMITEID_ENTERSERVER));
        assertEquals("r7", LoginManager.getInstance().getGameData().getUserRoleId());
        assertEquals("9", LoginManager.getInstance().getGameData().getUserZoneId());
        assertEquals("Hero", StatInfo.current.roleName);
        assertEquals("12", StatInfo.current.roleLevel);
        assertEquals("S9", StatInfo.current.zoneName);
        assertEquals("Wolves", StatInfo.current.partyName);
    }

    @Test
    public void alipayPurchaseOrdersPaysAndKeepsTheRecords() throws Exception {
        PayDialog dialog = payDialog();
        // The goods line and the price come from goods(3000): buy_amount 300 followed by
        // coin_name, and 3000 fen shown as 30.00.
        assertEquals("300钻石", ((TextView) dialog.findViewById(R.id.com_ixbevan_dialog_content_goodsname)).getText().toString());
        assertEquals("30.00", ((TextView) dialog.findViewById(R.id.com_ixbevan_dialog_content_goodsprice)).getText().toString());
        // PayTask answers with the status set here, and 9000 leads to success.
        PayTask.setResultStatus("9000");
        choose(dialog, R.id.com_ixbevan_dialog_alipay);
        // The progress dialog stays up while ordering and paying run, and it is gone once the game
        // has its answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForCall("3:" + ApiResult.json_successed);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // One order reached PayServer. Its fields are sorted through a TreeMap so the string has a
        // fixed key order, and createTime is taken from the order itself because it depends on the
        // clock.
        Map.Entry<String, Map<String, String>> order = PayServer.orders.entrySet().iterator().next();
        assertEquals("{amount=3000, createTime=" + order.getValue().get("createTime") + ", extParam=type=alipay, "
                + "extraData=cp1, productId=0, roleId=r7, subject=300钻石, userId="
                + LoginManager.getInstance().getUser().getChannelUserId() + ", zoneId=9}",
                new TreeMap<String, String>(order.getValue()).toString());
        // PayTask gets the order string with the PayServer order id, and the subject is
        // URL-encoded as UTF-8.
        assertEquals(Arrays.asList("type=alipay&order_id=" + order.getKey() + "&amount=3000&subject=300%E9%92%BB%E7%9F%B3"),
                PayTask.orders);
        Properties records = records();
        // After one success, time counts attempts (1), ali is digits, a comma and the amount 3000,
        // succ counts successes and last names the channel used.
        assertEquals("1", records.getProperty("time"));
        assertTrue(records.getProperty("ali").matches("\\d+,3000"));
        assertEquals("1", records.getProperty("succ"));
        assertEquals("ali", records.getProperty("last"));
    }

    @Test
    public void pendingAndUnpaidAlipayAnswersReachTheGameAsWaitAndCancel() throws Exception {
        // Status 8000 reaches the game as a failure that carries the waiting message.
        PayTask.setResultStatus("8000");
        choose(payDialog(), R.id.com_ixbevan_dialog_alipay);
        waitForCall("3:" + ApiResult.failure("充值完成, 请耐心等待充值结果"));
        // The second purchase runs without the status being set again and answers cancel. Its pay
        // event records reason 6001, and the records show two attempts and no success.
        MivaTorHelper.purchase(goods(3000), 4);
        shadowOf(Looper.getMainLooper()).idle();
        choose((PayDialog) ShadowDialog.getLatestDialog(), R.id.com_ixbevan_dialog_alipay);
        waitForCall("4:" + ApiResult.json_cancel);
        assertTrue(AStatAgent.calls.get(AStatAgent.calls.size() - 1).startsWith("event pay {reason=6001, "));
        assertEquals("2", records().getProperty("time"));
        assertNull(records().getProperty("succ"));
    }

    @Test
    public void cancelledDialogOrOrderAndAFailedOrderAnswerCancel() throws Exception {
        // Closing the dialog with its back button answers cancel at once.
        payDialog().findViewById(R.id.com_ixbevan_dialog_title_back).performClick();
        assertEquals("3:" + ApiResult.json_cancel, lastCall());

        // With the order held and the progress dialog cancelled, the game gets a cancel answer and
        // the order-cancelled toast.
        CountDownLatch held = hold("/pay/order");
        MivaTorHelper.purchase(goods(3000), 4);
        shadowOf(Looper.getMainLooper()).idle();
        choose((PayDialog) ShadowDialog.getLatestDialog(), R.id.com_ixbevan_dialog_alipay);
        cancelWhileHeld(held);
        waitForCall("4:" + ApiResult.json_cancel);
        assertEquals("下单被取消", ShadowToast.getTextOfLatestToast());

        // A latch already counted down makes /pay/order answer 500 at once, which gives a cancel
        // answer and the order-failed toast; PayTask never received an order in this test.
        hold("/pay/order").countDown();
        MivaTorHelper.purchase(goods(3000), 5);
        shadowOf(Looper.getMainLooper()).idle();
        choose((PayDialog) ShadowDialog.getLatestDialog(), R.id.com_ixbevan_dialog_alipay);
        waitForCall("5:" + ApiResult.json_cancel);
        assertEquals("下单失败，请重新下单!", ShadowToast.getTextOfLatestToast());
        assertTrue(PayTask.orders.isEmpty());
    }

    @Test
    public void purchaseChecksStopWithTheirToasts() throws Exception {
        // The checks come in this order: user, player data, a non-zero amount, then the network.
        // Each stops with its own toast and none answers the game, so Utils.calls holds only the
        // login.
        MivaTorHelper.purchase(goods(3000), 3);
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        String login = login();
        MivaTorHelper.purchase(goods(3000), 3);
        assertEquals("请先设置玩家游戏信息!", ShadowToast.getTextOfLatestToast());
        MivaTorHelper.submitePlayerData(player(TrackEventName.SUBMITEID_ENTERSERVER));
        MivaTorHelper.purchase(goods(0), 3);
        assertEquals("金额不能为0!", ShadowToast.getTextOfLatestToast());
        // With no network, the pay dialog is not shown.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MivaTorHelper.purchase(goods(3000), 3);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals(Arrays.asList(login), Utils.calls);
    }

    @Test
    public void weChatPurchaseHandsTheOrderToThePlugin() throws Exception {
        // Both com.tencent.mm and the plugin package are installed, so choosing the wxpay row
        // hands the order to the plugin's activity.
        for (String name : new String[] {"com.tencent.mm", WXPayPlugin.PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 1;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        choose(payDialog(), R.id.com_ixbevan_dialog_wxpay);
        Intent started = null;
        // Polls up to 250 times, 20 ms apart, for the plugin's activity to be started, and idles
        // the looper each time so the order answer can be delivered.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        String orderId = PayServer.orders.keySet().iterator().next();
        assertEquals("type=weixin", PayServer.orders.get(orderId).get("extParam"));
        assertEquals("type=weixin&order_id=" + orderId + "&amount=3000&subject=300%E9%92%BB%E7%9F%B3",
                started.getStringExtra("ORDER_INFO"));
        // The plugin answers with result 2, which the helper reports as success and records under
        // wx.
        WXPayPlugin.setResult(2);
        WXPayPlugin.answer(activity, started);
        waitForCall("3:" + ApiResult.json_successed);
        assertTrue(records().getProperty("wx").matches("\\d+,3000"));
        assertEquals("wx", records().getProperty("last"));
    }

    @Test
    public void quitPageAnswersExitAndLifecycleReachesTheSmsPaySdk() {
        // The quit page answers exit at once with game_exit true and reports OnExit 0 to the stats
        // agent.
        MivaTorHelper.showQuitePage(4);
        assertEquals("4:{\"game_exit\":true,\"result\":0}", lastCall());
        assertEquals("OnExit 0", AStatAgent.calls.get(AStatAgent.calls.size() - 1));

        // Each lifecycle call is forwarded to IXDjswProxy. The whole list is compared, so both
        // order and count matter, and onDestroy is the call that records two entries.
        MivaTorHelper.onStart();
        MivaTorHelper.onResume();
        MivaTorHelper.onWindowFocusChanged(true);
        MivaTorHelper.onConfigurationChanged(new Configuration());
        MivaTorHelper.onActivityResult(7, 8, null);
        MivaTorHelper.onNewIntent(new Intent());
        MivaTorHelper.onBackPressed();
        MivaTorHelper.onPause();
        MivaTorHelper.onStop();
        MivaTorHelper.onRestart();
        MivaTorHelper.onDestroy();
        assertEquals("[launchActivityCreate, extFunc 3, activityResume, extFunc 4, extFunc 5, activityResult 7 8, "
                + "extFunc 1, extFunc 6, activityPause, extFunc 0, extFunc 2, applicationDestroy, activityDestroy]",
                IXDjswProxy.calls.toString());
    }
}
