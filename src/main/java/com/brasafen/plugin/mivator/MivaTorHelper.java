/*
 * Bridges game script calls to the IXProxy payment and login SDK, and reports results back through
 * integer callback handles passed to Utils.callLuaFunctionWithString. init must run first: it
 * stores the Activity that every other method uses and registers one user listener whose events
 * decide which stored handle gets the login or logout result. login, purchase and showQuitePage
 * each store their handle in a static field and then start an SDK call on the UI thread, so the
 * later asynchronous result goes to the most recent handle. Activity lifecycle hooks and
 * player-data submissions are forwarded to extFunc with fixed integer codes, with data carried as
 * Intent extras.
 */
package com.brasafen.plugin.mivator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.ixbevan.pay.IXProxy;
import com.ixbevan.pay.app.IXExitListener;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.AccountEnum;
import org.maifagame.game.ApiResult;
import org.maifagame.game.TrackEventName;
import org.maifagame.game.Utils;

public class MivaTorHelper {
    public static Activity mActivity;
    public static Context mContext;
    /**
     * Each handle stays 0 until its entry point stores one; a later call overwrites it, so only
     * the latest caller receives results.
     */
    public static int login_callfunc = 0;
    public static int init_callfunc = 0;
    public static int logout_callfunc = 0;
    public static int quit_callback = 0;
    /**
     * Set by the first successful login and cleared by onLogout, it decides whether a success is
     * reported as a login or as a logout.
     */
    public static String mLastUserId;
    /**
     * Cached login result: while non-null, login() replays it instead of opening the SDK login,
     * and each failure or logout clears it.
     */
    private static JSONObject playerInfoJsonObj;
    public static int purchase_callfunc = 0;

    public static String TAG = "mivator";

    public static void init(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
        // mActivity must be set before this and every later SDK call, because all of them pass it.
        IXProxy.getInstance().extFunc(mActivity, null, 10, null);
        IXProxy.getInstance().setUserActionListener(new IXUserActionListener() {
            @Override
            public void onLoginSuccess(IXUser ixUser) {
                if (ixUser != null) {
                    try {
                        // Rebuilt on every success, including the branch that reports a logout, so
                        // a later login() replays the newest user id.
                        playerInfoJsonObj = new JSONObject();
                        playerInfoJsonObj.put("user_id", ixUser.getChannelUserId());
                        playerInfoJsonObj.put("result", ApiResult.successed);
                        playerInfoJsonObj.put("account_type", AccountEnum.mivator);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A second successful login while a user id is already stored is reported
                    // through the logout callback, not the login one. A logout clears mLastUserId,
                    // so the next success reaches sendLoginResult() again.
                    if (mLastUserId != null) {
                        Utils.callLuaFunctionWithString(logout_callfunc, ApiResult.json_successed);
                    } else {
                        mLastUserId = ixUser.getChannelUserId();
                        sendLoginResult();
                    }
                } else {
                    // A success callback without a user is treated as a failed login.
                    Utils.callLuaFunctionWithString(login_callfunc, ApiResult.json_failure);
                }
            }

            @Override
            public void onLoginFail(String reason) {
                // Clearing the cache makes the next login() go back to the SDK instead of
                // replaying a stale result.
                playerInfoJsonObj = null;
                Utils.callLuaFunctionWithString(login_callfunc, ApiResult.json_failure);
            }

            @Override
            public void onLogout() {
                playerInfoJsonObj = null;
                mLastUserId = null;
                Utils.callLuaFunctionWithString(logout_callfunc, ApiResult.json_successed);
            }
        });
    }

    public static void onStart() {
        IXProxy.getInstance().extFunc(mActivity, null, 3, null);

    }

    public static void onNewIntent(Intent i) {
        IXProxy.getInstance().extFunc(mActivity, null, 1, i);
    }

    public static void onRestart() {
        IXProxy.getInstance().extFunc(mActivity, null, 2, null);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {

    }

    public static void login(int login_callfunc, int logout_callfunc) {
        MivaTorHelper.login_callfunc = login_callfunc;
        MivaTorHelper.logout_callfunc = logout_callfunc;
        Log.w("longyuan", "登录ing");
        // With a cached result the callback fires at once on the calling thread; otherwise the SDK
        // login is posted to the UI thread and the result arrives later through the listener set
        // in init.
        if (playerInfoJsonObj != null) {
            sendLoginResult();
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IXProxy.getInstance().login(mActivity);
                }
            });
        }
    }

    public static void logout() {
        IXProxy.getInstance().logout(mActivity);
    }

    private static void sendLoginResult() {
        // Requires playerInfoJsonObj to be non-null; both callers set or check it just before.
        Utils.callLuaFunctionWithString(MivaTorHelper.login_callfunc, playerInfoJsonObj.toString());
    }

    public static String getChannelName() {
        return IXProxy.getInstance().getPayChannel(mActivity);
    }


    public static void initSdk(String gameInfo, int callback) {
        // Success is reported at once, and no SDK call is made.
        MivaTorHelper.init_callfunc = callback;
        Utils.callLuaFunctionWithString(MivaTorHelper.init_callfunc, ApiResult.json_successed);
    }

    public static void purchase(String gameInfo, int callback) {
        MivaTorHelper.purchase_callfunc = callback;
        try {
            // Every key except waresid is required. A missing key or a wrong type throws
            // JSONException, which is caught below, so startPay never runs and purchase_callfunc
            // is never called.
            JSONObject gameInfoJson = new JSONObject(gameInfo);
            final String coin_name = gameInfoJson.getString("coin_name");

            final int buy_amount = gameInfoJson.getInt("buy_amount");
            boolean is_month_card = gameInfoJson.getBoolean("is_month_card");
            final String product_name = gameInfoJson.getString("product_name");
            int price_in_fen = gameInfoJson.getInt("price_in_fen");
            String order_id = gameInfoJson.getString("order_id");


            // If waresid is absent, it is sent to the SDK as the string "0".
            int waresidtmp = 0;
            if (gameInfoJson.has("waresid")) {
                waresidtmp = gameInfoJson.getInt("waresid");
            }
            // Copied into a final local so the anonymous Runnable can capture it.
            final int finalWaresid = waresidtmp;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPay(coin_name, buy_amount, is_month_card, product_name, finalWaresid, order_id, price_in_fen);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    // Channels whose month card is paid as the in-game coin item with the coin amount
    private static boolean isSpecialMonthCardChannel() {
        // The channel is looked up on each call, so the result follows whatever the SDK reports at
        // payment time.
        String channel = IXProxy.getInstance().getPayChannel(mActivity);
        if (channel.equals("pyw") || channel.equals("tencent") || channel.equals("shandou")
                || channel.equals("shoumeng") || channel.equals("pingan") || channel.equals("youmi")
                || channel.equals("kaopu") || channel.equals("2yl") || channel.equals("mjzy") || channel
                .equals("mzyw")) {
            return true;
        }
        return false;
    }

    private static void startPay(String coin_name, int buy_amount, boolean is_month_card, String product_name, int
            waresid, String order_id, int price_in_fen) {
        String strWaresid = String.valueOf(waresid);
        Intent intent = null;
        String goodsName = null;
        int price = 0;
        int amount = 0;
        // Price is price_in_fen on every path; only the name and amount vary. For example, a month
        // card named "Month Card" at 3000 is sent as amount 1 and price 3000, while coins are sent
        // as coin_name × buy_amount.
        if (is_month_card) {
            goodsName = product_name;
            amount = 1;
            price = price_in_fen;
        } else {
            goodsName = coin_name;
            price = price_in_fen;
            amount = buy_amount;
        }

        if (is_month_card) {
            // On these channels a month card with coin_name "Gold" and buy_amount 300 is sent as
            // 300 Gold at price_in_fen, the same as a coin purchase.
            if (isSpecialMonthCardChannel()) {
                goodsName = coin_name;
                amount = buy_amount;
                price = price_in_fen;

            }
        }
        // Each of the three outcomes reports to purchase_callfunc as it was stored when this
        // purchase began or by a later purchase() call.
        IXProxy.getInstance().pay(mActivity, strWaresid, goodsName, amount, price, order_id, intent, new IXPayListener() {

                    @Override
                    public void onSuccess(IXPayResult ixPayResult) {

                        Utils.callLuaFunctionWithString(purchase_callfunc, ApiResult.json_successed);
                    }

                    @Override
                    public void onFail(String message) {
                        // Any SDK failure message is dropped and reported as a cancel.
                        Utils.callLuaFunctionWithString(purchase_callfunc, ApiResult.json_cancel);
                    }

                    @Override
                    public void onPending(IXPayResult ixPayResult) {
                        // A pending payment is reported as a failure whose message tells the
                        // player the recharge is done and the result should be awaited.
                        Utils.callLuaFunctionWithString(purchase_callfunc, ApiResult.failure("充值完成, 请耐心等待充值结果"));
                    }
                }
        );
    }


    public static void onResume() {
        IXProxy.getInstance().extFunc(mActivity, null, 11, null);
    }

    public static void onPause() {
        IXProxy.getInstance().extFunc(mActivity, null, 12, null);
    }

    public static void onStop() {
        IXProxy.getInstance().extFunc(mActivity, null, 0, null);
    }


    public static void onDestroy() {
        IXProxy.getInstance().destroy(mActivity);
        // destroy is called before the final lifecycle code is forwarded.
        IXProxy.getInstance().extFunc(mActivity, null, 13, null);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        // The focus flag reaches the SDK only as the ixbevan_hasFocus extra.
        IXProxy.getInstance().extFunc(mActivity, null, 4,
                new Intent().putExtra("ixbevan_hasFocus", hasFocus));
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        IXProxy.getInstance().extFunc(mActivity, null, 5, null);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result Intent is replaced so that the request and result codes can still be
        // attached as extras.
        if (data == null) {
            data = new Intent();
        }
        data.putExtra("ixbevan_requestCode", requestCode);
        data.putExtra("ixbevan_resultCode", resultCode);
        IXProxy.getInstance().extFunc(mActivity, null, 14, data);
    }


    public static void onBackPressed() {
        IXProxy.getInstance().extFunc(mActivity, null, 6, null);
    }

    /**
     * Only the four tracked event ids are forwarded, each mapped to its own ext code; any other
     * _id is ignored without error.
     */
    public static void submitePlayerData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String eid = jsonObject.getString("_id");

            if (eid.equals(TrackEventName.SUBMITEID_CREATEROLE)) {
                setPlayerExtData(json, 1001);
            } else if (eid.equals(TrackEventName.SUBMITEID_ENTERSERVER)) {
                setPlayerExtData(json, 1003);
            } else if (eid.equals(TrackEventName.SUBMITEID_LEVELUP)) {
                setPlayerExtData(json, 1002);
            } else if (eid.equals(TrackEventName.SUBMITEID_EXIT_GAME)) {
                setPlayerExtData(json, 1004);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void trackEvent(String eventId, String msg) {
    }

    public static void showQuitePage(int callfunc) {
        // Stored before posting, so the exit listener reads the handle that is current when the
        // dialog resolves.
        MivaTorHelper.quit_callback = callfunc;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IXProxy.getInstance().exit(mActivity, new IXExitListener() {
                    @Override
                    public void onExit(final Activity activity, boolean gameExit) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // The SDK's gameExit flag is passed through unchanged next to a
                            // success result; the caller decides whether to quit.
                            jsonObject.put("game_exit", gameExit);
                            jsonObject.put(ApiResult.kResult, ApiResult.successed);
                            Utils.callLuaFunctionWithString(MivaTorHelper.quit_callback, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * Every field is required, and a single missing or mistyped key aborts the whole submission
     * through the caught JSONException.
     */
    public static void setPlayerExtData(String json, int ext) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle playerData = new Bundle();
            playerData.putString("ixbevan_roleId", jsonObject.getString("user_id"));
            playerData.putString("ixbevan_roleName", jsonObject.getString("user_name"));
            playerData.putInt("ixbevan_roleLevel", jsonObject.getInt("user_level"));
            // Timestamps are read with getInt and stored widened to long in the Bundle.
            playerData.putLong("ixbevan_roleCreateTime", jsonObject.getInt("user_created"));
            playerData.putLong("ixbevan_roleLevelUpTime", jsonObject.getInt("user_level_up_time"));
            playerData.putInt("ixbevan_balance", jsonObject.getInt("user_balance"));
            playerData.putInt("ixbevan_vipLevel", jsonObject.getInt("user_vip"));
            playerData.putInt("ixbevan_serverId", jsonObject.getInt("zone_id"));
            playerData.putString("ixbevan_serverName", jsonObject.getString("zone_code"));
            playerData.putString("ixbevan_partyName", jsonObject.getString("alliance_name"));
            // The role data reaches the SDK only as Intent extras under the ixbevan_ keys, with
            // ext as the operation code.
            IXProxy.getInstance().extFunc(mActivity, null, ext, new Intent().putExtras(playerData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
