/*
 * Serves as the pay SDK's singleton entry point, connects its setup to the stats and push agents,
 * and leaves most lifecycle hooks empty. initSdk configures the stats agent through initStats and
 * then starts the push agent, while init(Application) only sets the stats init type. exit and
 * onExtFuncResult pass their results straight to the listeners they are given.
 */
package com.ixbevan.pay.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.app.IXExitListener;
import com.ixbevan.pay.app.IXExtFuncListener;
import com.ixbevan.pay.storage.StringDecoder;
import com.ixbevan.stat.AStatAgent;

public class PayManager {
    private static PayManager instance = null;

    private PayManager() {
    }

    /**
     * Creates the instance on the first call that finds it null and returns the stored one on
     * later calls.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                instance = new PayManager();
            }
        }
        return instance;
    }

    /**
     * "ixbevan@3000" is repeated in all three stats calls.
     */
    private void initStats(final Activity activity) {
        AStatAgent.setInitType(activity, "pay", "ixbevan@3000");

        AStatAgent.setDebug(false);
        // Reports the channel SDK version and pay channel from IXAppConfigs, together with the
        // device code from StringDecoder.
        AStatAgent.setpaySdkInfo(activity, IXAppConfigs.getIxbevanChannelSdkVersion(),
                IXAppConfigs.getIxbevanPayChannel(),
                StringDecoder.getDeviceCode(activity), "ixbevan@3000");
        AStatAgent.setIxid(activity, StringDecoder.getIxid(activity), "ixbevan@3000");
        // init comes last, after the init type, debug flag, SDK info and id have all been set.
        AStatAgent.init(activity);
    }

    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
    }

    public void exit(Activity activity, IXExitListener exit) {
        AStatAgent.OnExit(0);
        // Reports the exit to stats first, then calls the listener with true; a null listener
        // throws NullPointerException.
        exit.onExit(activity, true);
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onExtFuncResult(Activity activity,
                                IXExtFuncListener func, int requestCode, Intent data) {
        // A null listener drops the result without any call.
        if (null != func) {
            func.onExtFuncCallback(requestCode, data);
        }
    }

    public void init(Application app) {
        AStatAgent.setInitType(app, "pay", "ixbevan@3000");
    }

    public void initSdk(final Activity activity) {
        initStats(activity);
        IXAppConfigs.initPushAgent(activity);
    }
}
