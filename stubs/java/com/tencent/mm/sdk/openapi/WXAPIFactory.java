// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory) and the WeChat app behind it; billing
// stand-in: no payment is made. WeChat counts as installed and able to pay. sendReq answers the way WeChat does,
// by starting <package>.wxapi.WXPayEntryActivity with the answer in the intent extras, which handleIntent reads
// back: errCode -2 (user cancelled), unless a test has called setPaidForTest(true) (errCode 0). When paid, it first
// tells the merchant's notify address (the one the app's server gives WeChat for its orders) that the order whose
// number the server used as prepay id is paid, as WeChat's notification does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.net.HttpURLConnection;
import java.net.URL;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final int TYPE_PAY = 5;
    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_ERR_STR = "wxapi_resp_errstr";

    private static final String NOTIFY_URL = "http://api.example:9080/pay/notify";

    private static volatile boolean sPaid;

    // For tests only: the next WeChat payments answer paid (true) or cancelled (false, the default).
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TYPE, TYPE_PAY);
                if (sPaid) {
                    // Any request is answered as a pay response here, and a paid request that is
                    // not a PayReq throws ClassCastException.
                    notifyPaid(((PayReq) req).prepayId);
                    intent.putExtra(EXTRA_ERR_CODE, 0);
                } else {
                    intent.putExtra(EXTRA_ERR_CODE, -2);
                    intent.putExtra(EXTRA_ERR_STR, "用户取消");
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, TYPE_PAY);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static void notifyPaid(String orderNo) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
            conn.setDoOutput(true);
            conn.getOutputStream().write(("out_trade_no=" + orderNo).getBytes("UTF-8"));
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
