/*
 * Stand-in for the SMS-pay channel SDK (outside billing code): it keeps each lifecycle call in
 * order as a line ("activityResume", "activityResult 1 2", "extFunc 3", ...), and its pay answers
 * onFail: no SMS payment is made here.
 */
package com.ixbevan.pay.djsw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixbevan.pay.app.IXExtFuncListener;
import com.ixbevan.pay.pay.IXPayListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IXDjswProxy {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static final IXDjswProxy instance = new IXDjswProxy();

    private IXDjswProxy() {
    }

    public static IXDjswProxy getInstance() {
        return instance;
    }

    public void applicationCreate(Application application) {
        calls.add("applicationCreate");
    }

    public void applicationDestroy(Activity activity) {
        calls.add("applicationDestroy");
    }

    public void launchActivityCreate(Activity activity) {
        calls.add("launchActivityCreate");
    }

    public void activityResume(Activity activity) {
        calls.add("activityResume");
    }

    public void activityPause(Activity activity) {
        calls.add("activityPause");
    }

    public void activityDestroy(Activity activity) {
        calls.add("activityDestroy");
    }

    public void activityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        calls.add("activityResult " + requestCode + " " + resultCode);
    }

    public void extFunc(Activity activity, IXExtFuncListener listener, int code, Intent intent) {
        calls.add("extFunc " + code);
    }

    public void pay(Activity activity, IXPayListener listener, String subject, String goodsId,
            String payCodeInfo, int priceFen) {
        calls.add("pay " + goodsId);
        listener.onFail("SMS payment is not available");
    }
}
