/*
 * Exposes fixed build-time settings for the pay module through static getters and starts the push
 * agent with the configured pay channel. Each getter returns its constant unchanged, except the
 * splash count, which is stored as text and parsed on every call.
 */
package com.ixbevan.pay.app;

import android.app.Activity;

import com.ixbevan.push.APushAgent;

public class IXAppConfigs {

    private static final String IX_CHANNEL_SDK_VER = "1.5";

    // IXBEVAN GAME LAUNCHER ACTIVITY CLASS NAME
    private static final String IX_GAME_LAUNCHER_ACTIVITY_NAME = "";

    // IXBEVAN PAY MODULUS
    private static final String IXBEVAN_MODULUS = "101957806175723829729875363736089013989092212358973732634523345724006664290313146593852907898545411007103260495001601378928059798159527012323264434387160976076303388245139476608851938513934918977717515423221407180424521500663618561935900652449148114040670392705634523161926651176593030522258203382245902359473";

    // IXBEVAN PAY PUBEXP
    private static final String IXBEVAN_PUBEXP = "65537";

    // IXBEVAN PUSH PAY CHANN
    private static final String IX_PAY_CHANNEL = "birui";

    // IXBEVAN SPLASH COUNT
    private static final String IXBEVAN_SPLASH_COUNT = "0";

    // IXBEVAN CHANNEL DEFINED SPLASH
    private static final boolean IXBEVAN_IS_CHANNEL_SPLASH_FIRST = false;
    private static final int IXBEVAN_CHANNEL_SPLASH_BGCOLOR = 0;

    public static String getIxbevanPubexp() {
        return IXBEVAN_PUBEXP;
    }

    public static String getIxbevanModulus() {
        return IXBEVAN_MODULUS;
    }

    public static String getIxbevanGameLauncherActivityName() {
        return IX_GAME_LAUNCHER_ACTIVITY_NAME;
    }

    public static String getIxbevanChannelSdkVersion() {
        return IX_CHANNEL_SDK_VER;
    }

    public static String getIxbevanPayChannel() {
        return IX_PAY_CHANNEL;
    }

    /**
     * Integer.parseInt runs on each call, so a non-numeric stored value would throw
     * NumberFormatException every time.
     */
    public static int getIxbevanSplashCount() {
        return Integer.parseInt(IXBEVAN_SPLASH_COUNT);
    }

    public static boolean getIxbevanIsChannelSplashFirst() {
        return IXBEVAN_IS_CHANNEL_SPLASH_FIRST;
    }

    public static int getIxbevanChannelSplashBGColor() {
        return IXBEVAN_CHANNEL_SPLASH_BGCOLOR;
    }

    /**
     * Initializes the push agent first and then sets its pay channel on the same activity, using
     * the value that getIxbevanPayChannel also returns.
     */
    public static void initPushAgent(final Activity activity) {
        APushAgent.init(activity);
        APushAgent.setPayChann(activity, IX_PAY_CHANNEL);
    }
}
