// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask) and the Alipay app behind it; billing stand-in:
// no payment is made. pay() answers in Alipay's result format that the user cancelled (6001), unless a test
// has called setPaidForTest(true): then it tells the order's notify_url that out_trade_no is paid, as
// Alipay's notification does, and answers 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PayTask {

    private static volatile boolean sPaid;

    // For tests only: the next Alipay payments answer paid (true) or cancelled (false, the default).
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * isShowPayLoading is ignored here; the Alipay SDK shows a loading indicator while paying when
     * it is true.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (sPaid) {
            notifyPaid(field(orderInfo, "notify_url"), field(orderInfo, "out_trade_no"));
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    private static String field(String orderInfo, String key) {
        return orderInfo.replaceAll(".*\\b" + key + "=\"([^\"]*)\".*", "$1");
    }

    /** The provider's notification: POSTs out_trade_no to the merchant's notify address. */
    private static void notifyPaid(String notifyUrl, String orderNo) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(("out_trade_no=" + URLEncoder.encode(orderNo, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
