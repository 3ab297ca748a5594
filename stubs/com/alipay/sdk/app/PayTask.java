/*
 * Stand-in for the Alipay client SDK (outside billing service): nothing is paid here. pay answers
 * unpaid (resultStatus 6001, the payer left) unless a test's own call sets another status for the
 * next payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "6001";
    private static volatile String resultStatus = UNPAID;
    /** The order strings that were handed to pay, in order. */
    public static final java.util.List<String> orders =
            java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    public PayTask(Activity activity) {
    }

    /** For tests only: the status that the next pay answers; after it, pay answers unpaid again. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        orders.add(orderInfo);
        String status = resultStatus;
        resultStatus = UNPAID;
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }
}
