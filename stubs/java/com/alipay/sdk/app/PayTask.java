// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask) and the Alipay app behind it; billing stand-in:
// no payment is made. pay() answers in Alipay's result format that the user cancelled (6001), unless a test
// has called setPaidForTest(true) (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean sPaid;

    // For tests only: the next Alipay payments answer paid (true) or cancelled (false, the default).
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (sPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
