/*
 * Lets the signed-in user repay a credit bill. On creation it fetches the bill whose id came in
 * the intent and shows the unpaid amount, due date, overdue hint and total used credit. The pay
 * button checks the typed amount against that used credit, then asks the server to create a
 * repayment order. The order reply is routed by the chosen pay channel to an in-app web page, the
 * Alipay SDK on a worker thread, or the WeChat SDK. Each path ends in queryOrderState, which reads
 * the mReturnsInfo saved at order creation and shows a success dialog or a confirm dialog; both
 * close the screen.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.CreditBillDetailParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.ReturnStateParser;
import com.taldatec.sone.http.ReturnsParser;
import com.taldatec.sone.model.CreditBillInfo;
import com.taldatec.sone.model.ReturnsInfo;
import com.taldatec.sone.util.DateUtil;
import com.taldatec.sone.util.LogHelper;
import com.taldatec.sone.util.PayChannelViewHelper;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.AlertDialog;
import com.taldatec.sone.view.MoneyTextWatcher;
import com.taldatec.sone.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * @describe 还账单
 */
@Deprecated
public class RepayCreditBillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the debug log lines that record the Alipay result string and the WeChat register and
     * send results.
     */
    private final String TAG = "RepayCreditBillActivity";

    /**
     * Bill id read from the intent extra "id" and sent to the server as loansAccountID.
     */
    private String mCreditBillId;
    private TextView mTvName;
    private TextView mTvMoney;
    private TextView mTvTime;
    private EditText mEtMoeny;
    private TextView mTvInfo;
    /**
     * Upper bound for the repayment amount. It starts as the logged-in user's useLoans, is
     * replaced by the bill's useLoans once loaded, and is replaced again when order creation
     * returns code 130 with a body.
     */
    private double mUseMoney ;// 使用总额度
    private CreditBillInfo mCreditBillInfo;
    /**
     * Set only when order creation succeeds with state 2; queryOrderState reads its orderNo, so a
     * status query relies on an order having been created first.
     */
    private ReturnsInfo mReturnsInfo;
    /**
     * Matched in onActivityResult to tell when the bank payment web page has returned.
     */
    private final int mRequestCodeForPay = 3001;


    /**
     * Kept as a field so the very instance registered in onCreate can be passed to the unregister
     * call in onDestroy.
     */
    private WXPayEntryActivity.WXPayRespListener mWxPayRespListener;
    private TextView mTvOverdue;
    /**
     * Holds the pay channel selection; createOrder reads it once each time an order is created.
     */
    private PayChannelViewHelper mPayChannelViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_creditbill);

        mCreditBillId = getIntent().getStringExtra("id");
        // Seeding from the logged-in user gives the amount check a bound even if the pay button is
        // pressed before the bill request returns.
        this.mUseMoney = Global.currentLoginUser().useLoans;

        initView();

        loadLoansInfo();
        // Any WeChat response triggers a status query whatever its result code, so the server's
        // order status, not the SDK reply, decides success.
        mWxPayRespListener = new WXPayEntryActivity.WXPayRespListener() {
            @Override
            public void onResp(BaseResp resp) {//微信支付回调后，查询订单状态
                queryOrderState();
            }
        };
        WXPayEntryActivity.registPayRespListener(mWxPayRespListener);
    }


    @Override
    protected void onDestroy() {
        // Removing the listener here stops later WeChat responses from starting status queries and
        // dialogs on a destroyed screen.
        WXPayEntryActivity.unRegistPayRespListener(mWxPayRespListener);
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle_common_title)).setText("还款");

        findViewById(R.id.btnPay_activity_repay_creditbill).setOnClickListener(this);

        mTvName = (TextView)findViewById(R.id.tvName_activity_repay_creditbill);
        mTvMoney = (TextView)findViewById(R.id.tvMoney_activity_repay_creditbill);
        mTvTime = (TextView)findViewById(R.id.tvTime_activity_repay_creditbill);
        mEtMoeny = (EditText)findViewById(R.id.etMoney_activity_repay_creditbill);
        mTvInfo = (TextView)findViewById(R.id.tvInfo_activity_repay_creditbill);
        mEtMoeny.addTextChangedListener(new MoneyTextWatcher(this, mEtMoeny));
        mTvOverdue = (TextView) findViewById(R.id.tvOverdue_activity_repay_creditbill);
        // The overdue notice stays hidden unless the loaded bill has isOverdue equal to 1.
        mTvOverdue.setVisibility(View.GONE);

        mPayChannelViewHelper = new PayChannelViewHelper(this, findViewById(R.id.llAll_pay_channel_layout));
    }


    @Override
    public void onClick(View v) {
        // Applied with a 3000 ms value before any branch, so it covers both the back icon and the
        // pay button.
        ViewClickDelayUtil.clickDelay(this,v, 3000);

        if(v.getId() == R.id.ivBack_common_title){
            finish();

        }else if(v.getId() == R.id.btnPay_activity_repay_creditbill){

            if(TextUtils.isEmpty(mEtMoeny.getText().toString())) {
                SToast.makeText(RepayCreditBillActivity.this,"请输入还款金额",SToast.LENGTH_SHORT).show();
                mEtMoeny.requestFocus();

            }else{
                try {
                    // Text that is not a number, such as ".", throws here and is only printed by
                    // the catch below, so the user gets no message. Example: input 100.5 with
                    // mUseMoney 80 shows the "greater than total used" toast, while exactly 80
                    // passes because the test is strictly greater.
                    double inputMoney = Double.parseDouble(mEtMoeny.getText().toString());
                    // A zero amount gets the same prompt as an empty field.
                    if(inputMoney == 0) {
                        SToast.makeText(RepayCreditBillActivity.this, "请输入还款金额", SToast.LENGTH_SHORT).show();
                        mEtMoeny.requestFocus();

                    }else if(inputMoney > mUseMoney) {
                        SToast.makeText(RepayCreditBillActivity.this, "还款金额大于使用总额度", SToast.LENGTH_SHORT).show();
                        mEtMoeny.requestFocus();

                    }else{
                        createOrder(inputMoney);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }

    private void loadLoansInfo() {

        // The progress dialog is dismissed first thing in the callback, so it closes whether the
        // request succeeds or fails.
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("loansAccountID", this.mCreditBillId);
        httpRequest.exec("loansaccount/loansinfo", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String content, int resultCode, String msg) {
                dismissProgressDialog();
                if (doDefaultCallback(content, resultCode, msg)) {
                    CreditBillDetailParser parser = new CreditBillDetailParser(content);
                    // Only parser state 2 is treated as a usable bill body; other states leave the
                    // labels untouched.
                    if(doDefaultParser(parser) == 2){
                        mCreditBillInfo = parser.data.body;
                        if(mCreditBillInfo != null) {

                            // From here on, the amount check uses the bill's used-credit figure
                            // instead of the user's cached one.
                            mUseMoney = mCreditBillInfo.useLoans;

                            // Replacing null with an empty string keeps the label from reading
                            // "null" before the amount-due text.
                            if(mCreditBillInfo.month == null){
                                mCreditBillInfo.month = "";
                            }
                            mTvName.setText(mCreditBillInfo.month + "需还金额");
                            // Unpaid amount is amount minus repayment; for example, amount 500 and
                            // repayment 200 shows ￥ followed by 300 as formatted by PriceUtil.
                            double notPay = PriceUtil.subtractPrice(mCreditBillInfo.amount, mCreditBillInfo.repayment) ;
                            mTvMoney.setText("￥" + PriceUtil.formatGeneral(notPay));

                            // A repaymentTime of 0 is treated as "no due date", and the due date
                            // row is hidden.
                            if(mCreditBillInfo.repaymentTime == 0){
                                mTvTime.setVisibility(View.GONE);
                            }else {
                                mTvTime.setText("最后还款时间：" + DateUtil.formatDate(mCreditBillInfo.repaymentTime, "yyyy-MM-dd"));
                            }

                            mTvInfo.setText("￥" + PriceUtil.formatGeneral(mUseMoney));

                            if(mCreditBillInfo.isOverdue == 1){
                                // The minimum-repayment hint reuses the full unpaid figure
                                // computed above.
                                mTvOverdue.setText("当前最低还款"+ PriceUtil.formatGeneral(notPay)+"元，可保持正常使用");
                                mTvOverdue.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建还款
     */
    private void createOrder(final double money) {

        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("userId", ""+ Global.currentLoginUser().id);
        httpRequest.addBodyParam("money", money);
        // The channel is captured once, so the callback branches on the channel that was actually
        // sent even if the selection changes while the request runs.
        final PayChannelViewHelper.PAY_CHANNEL payChannel = mPayChannelViewHelper.getPayChannel();
        httpRequest.addBodyParam("payChannel", payChannel.getValue());
        showProgressDialog(getString(R.string.loading));
        httpRequest.exec("returns/save", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String content, int resultCode, String msg) {
                dismissProgressDialog();
                if (doDefaultCallback(content, resultCode, msg)) {

                    ReturnsParser parser = new ReturnsParser(content);

                    // Code 130 is handled before doDefaultParser: the server refused the amount as
                    // above the used amount. A body with a fresh useLoans updates the bound and
                    // label, and the server's message is shown when present, otherwise a fixed
                    // one.
                    if(parser.data != null && parser.data.header != null && parser.data.header.code == 130){
                        if(parser.data.body != null) {
                            mUseMoney = parser.data.body.useLoans;
                            mTvInfo.setText("￥" + PriceUtil.formatGeneral(mUseMoney));
                        }

                        if(!TextUtils.isEmpty(parser.data.header.msg)){
                            SToast.makeText(RepayCreditBillActivity.this, parser.data.header.msg, SToast.LENGTH_SHORT).show();
                        }else{
                            SToast.makeText(RepayCreditBillActivity.this, "还款金额超过已用金额", SToast.LENGTH_SHORT).show();
                        }

                    }else {
                        // State 1 shows an unknown-error toast; any other state besides 2 shows
                        // nothing here.
                        int state = doDefaultParser(parser);
                        if (state == 1) {
                            SToast.makeText(RepayCreditBillActivity.this, getString(R.string.unknow_error), SToast.LENGTH_SHORT).show();

                        } else if (state == 2) {
                            mReturnsInfo = parser.data.body;

                            // For bank payment, the server-supplied URL opens in Html5Activity for
                            // a result, and onActivityResult runs the status query when it
                            // returns.
                            if (payChannel == PayChannelViewHelper.PAY_CHANNEL.Bank) {
                                Intent intent = new Intent(RepayCreditBillActivity.this, Html5Activity.class);
                                intent.putExtra("title", "");
                                intent.putExtra("url", mReturnsInfo.url);
                                startActivityForResult(intent, mRequestCodeForPay);

                            } else if (payChannel == PayChannelViewHelper.PAY_CHANNEL.Alipay) {

                                if (TextUtils.isEmpty(mReturnsInfo.params)) {//支付数据为空，提示错误
                                    SToast.makeText(RepayCreditBillActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();

                                } else {//请求支付宝支付，支付宝sdk要求运行在后台线程运行

                                    // The Alipay pay call blocks until the user finishes in the
                                    // SDK, so it runs on a new thread rather than the UI thread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            final PayTask aliPay = new PayTask(RepayCreditBillActivity.this);
                                            final String result = aliPay.pay(mReturnsInfo.params, true);
                                            LogHelper.d(TAG, "aliPay.result=" + result);

                                            // Posting through a view moves back to the main
                                            // thread, which queryOrderState needs because it shows
                                            // dialogs. The Alipay result string is only logged;
                                            // the server status decides the outcome.
                                            mEtMoeny.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //支付宝支付后，查询下订单传是否支付完成
                                                    queryOrderState();
                                                }
                                            });

                                        }
                                    }.start();

                                }

                            } else if (payChannel == PayChannelViewHelper.PAY_CHANNEL.WeiXin) {

                                if (TextUtils.isEmpty(mReturnsInfo.params)) {//支付数据为空，提示错误
                                    SToast.makeText(RepayCreditBillActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();

                                } else {//请求微信支付

                                    // No app id is passed at creation; registerApp below supplies
                                    // one before sending.
                                    IWXAPI weixin = WXAPIFactory.createWXAPI(RepayCreditBillActivity.this, null);

                                    //检查微信是否支持支付
                                    if (!weixin.isWXAppSupportAPI()) {
                                        SToast.makeText(RepayCreditBillActivity.this, R.string.wx_not_support_pay, SToast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    try {
                                        //向微信注册应用
                                        boolean registered = weixin.registerApp("YOUR_WEIXIN_APP_ID");
                                        LogHelper.d(TAG, "weixin.registerApp.success=" + registered);

                                        // params must be a JSON object with the seven lowercase
                                        // keys read below. A missing key makes getString throw,
                                        // which the catch turns into an unknown-error toast.
                                        JSONObject contentJson = new JSONObject(mReturnsInfo.params);

                                        PayReq request = new PayReq();
                                        request.appId = contentJson.getString("appid");
                                        request.partnerId = contentJson.getString("partnerid");
                                        request.prepayId = contentJson.getString("prepayid");
                                        request.packageValue = contentJson.getString("package");
                                        request.nonceStr = contentJson.getString("noncestr");
                                        request.timeStamp = contentJson.getString("timestamp");
                                        request.sign = contentJson.getString("sign");

                                        // sendReq only hands the request to WeChat; the payment
                                        // outcome arrives later through the listener registered in
                                        // onCreate.
                                        boolean success = weixin.sendReq(request);
                                        LogHelper.d(TAG, "iwxapi.sendReq=" + success);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SToast.makeText(RepayCreditBillActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();

                                    }

                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /** 弹出对话框，确认是否已经还款成功*/
    private void isPaySuccessDialog() {
        // Both buttons dismiss and finish the screen, and setCancelable(false) makes the user pick
        // one instead of backing out.
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setTitle("温馨提示");
        alertDialog.setMessage("请确认是否还款成功？");
        alertDialog.setLeftButtonClickListener("重新还款", new AlertDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog) {
                dialog.dismiss();
                RepayCreditBillActivity.this.finish();
            }
        });
        alertDialog.setRightButtonClickListener("还款成功", new AlertDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog) {
                dialog.dismiss();
                RepayCreditBillActivity.this.finish();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**支付成功，提示界面*/
    private void showPaySuccess() {
        // A single button dismisses and finishes the screen; the dialog cannot be cancelled.
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setTitle("温馨提示");
        alertDialog.setMessage("还款成功！");
        alertDialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog) {
                dialog.dismiss();
                RepayCreditBillActivity.this.finish();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /** 查询订单状态*/
    private void queryOrderState() {

        HttpRequest httpRequest = new HttpRequest(this);
        // Uses the order number saved when the repayment order was created.
        httpRequest.addBodyParam("orderNo", mReturnsInfo.orderNo);
        showProgressDialog(getString(R.string.loading));
        httpRequest.exec("returns/querystatus", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String content, int resultCode, String msg) {
                dismissProgressDialog();
                // isSuccess stays false on a network failure, a parser state other than 2, or any
                // status other than "1", and each of these leads to the confirm dialog.
                boolean isSuccess = false;
                if (doDefaultCallback(content, resultCode, msg)) {
                    ReturnStateParser parser = new ReturnStateParser(content);
                    int state = doDefaultParser(parser);
                    if (state == 2) {
                        String status = parser.data.body;
                        // The constant is compared first, so a null status counts as not paid
                        // instead of throwing.
                        if ("1".equals(status)) {//支付结果，1支付成功
                            showPaySuccess();
                            isSuccess = true;
                        }
                    }
                }

                if (!isSuccess) {//不成功，弹出是否成功或者重新付款
                    isPaySuccessDialog();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result the bank page returns, including cancel: it reports RESULT_OK to the
        // caller and lets the server status decide the outcome.
        if(requestCode == mRequestCodeForPay){//银行卡支付页面返回后，不管返回结果，直接查询订单状态
            setResult(RESULT_OK);
            queryOrderState();
        }
    }
}
