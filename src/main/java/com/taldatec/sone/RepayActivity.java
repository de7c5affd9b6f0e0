/*
 * Collects a repayment amount, creates a repayment order on the server, and hands payment to a
 * bank web page, Alipay or WeChat, then checks the order state and shows a result dialog. onCreate
 * sums the ReturnMoneyDto list passed in the intent, and onClick validates the amount before
 * createOrder posts the list with the chosen channel. Each payment path ends in
 * setResult(RESULT_OK) and queryOrderState: the web page through onActivityResult, Alipay through
 * a worker thread posting back to the UI, and WeChat through a registered response listener.
 * queryOrderState reads mReturnsInfo, so it only works after createOrder has stored a successful
 * response.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.ReturnStateParser;
import com.taldatec.sone.http.ReturnsParser;
import com.taldatec.sone.model.ReturnMoneyDto;
import com.taldatec.sone.model.ReturnsInfo;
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

import java.util.List;

import org.json.JSONObject;

/**
 * 还款
 */
public class RepayActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "RepayActivity";
    /**
     * Request code for the bank web page; onActivityResult matches it to know that the payment
     * page has closed.
     */
    private final int mRequestCodeForPay = 3001;

    private TextView mTvInfo;
    private EditText mEtMoney;
    private PayChannelViewHelper mPayChannelViewHelper;
    /**
     * Response of the last created order; holds the web url, the payment params string and the
     * orderNo that queryOrderState sends.
     */
    private ReturnsInfo mReturnsInfo;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private WXPayEntryActivity.WXPayRespListener mWxPayRespListener;

    private List<ReturnMoneyDto> mReturnMoneyList;
    /**
     * Sum of every item's totalMoney; an edited amount may not exceed it.
     */
    private double mTotalMoney;
    /**
     * Sum of every item's money; shown as the fixed amount when editing is off.
     */
    private double mMoney;
    private boolean mEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay);

        mEditable = getIntent().getBooleanExtra("editable", false);//是否展示可编辑的金额
        mReturnMoneyList = (List<ReturnMoneyDto>)getIntent().getSerializableExtra("returnMoneyList");
        // An absent or empty list finishes the activity at once, so neither the views nor the
        // WeChat listener are set up.
        if(mReturnMoneyList == null || mReturnMoneyList.isEmpty()){
            SToast.makeText(this, "参数错误", SToast.LENGTH_SHORT).show();
            finish();
        }else{
            // Both fields start from their default of zero and accumulate each item's totalMoney
            // and money through PriceUtil.addPrice.
            for (ReturnMoneyDto item : mReturnMoneyList){
                mTotalMoney = PriceUtil.addPrice(mTotalMoney, item.totalMoney);
                mMoney = PriceUtil.addPrice(mMoney, item.money);
            }

            //可编辑时，当对象数量不为1时，提示参数错误
            if(mEditable && mReturnMoneyList.size() != 1){
                SToast.makeText(this, "参数错误", SToast.LENGTH_SHORT).show();
                finish();
            }else{
                initView();
                mTvInfo.setText("您当前应还金额为"+PriceUtil.formatGeneral(mTotalMoney)+"元");
                // When not editable, the field is disabled and filled with the summed money, so
                // the amounts sent are the ones the DTOs already hold.
                mEtMoney.setEnabled(mEditable);
                if(!mEditable){
                    mEtMoney.setText(PriceUtil.formatGeneral(mMoney));
                }

                //注册监听
                mWxPayRespListener = new WXPayEntryActivity.WXPayRespListener() {
                    @Override
                    public void onResp(BaseResp resp) {
                        setResult(RESULT_OK);

                        queryOrderState();
                    }
                };
                // Paired with the unregister call in onDestroy.
                WXPayEntryActivity.registPayRespListener(mWxPayRespListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        //注销监听
        WXPayEntryActivity.unRegistPayRespListener(mWxPayRespListener);
        super.onDestroy();
    }

    /**
     * Must run before onCreate uses mTvInfo and mEtMoney, since this is where they are looked up.
     * createOrder later reads the selected channel from mPayChannelViewHelper.
     */
    private void initView(){
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tvTitle_common_title);
        textView.setText("还款");

        findViewById(R.id.btnPay_activity_repay).setOnClickListener(this);
        mEtMoney = (EditText) findViewById(R.id.etMoney_activity_repay);
        mTvInfo = (TextView) findViewById(R.id.tvInfo_activity_repay);
        mEtMoney.addTextChangedListener(new MoneyTextWatcher(this, mEtMoney));

        mPayChannelViewHelper = new PayChannelViewHelper(this, findViewById(R.id.llAll_pay_channel_layout));
    }

    @Override
    public void onClick(View v) {
        // Applied to every click with a 3000 delay, before the id checks, for back and pay alike.
        ViewClickDelayUtil.clickDelay(this, v, 3000);

        if(v.getId() == R.id.ivBack_common_title){
            finish();
        }else if(v.getId() == R.id.btnPay_activity_repay){
            // In editable mode the typed amount is checked and written into the single DTO;
            // otherwise the list is sent unchanged.
            if(mEditable){
                //输入判空
                if(TextUtils.isEmpty(mEtMoney.getText().toString())){
                    SToast.makeText(this, "请输入还款金额", SToast.LENGTH_SHORT).show();
                    mEtMoney.requestFocus();

                }else{
                    try {
                        // Example with mTotalMoney 300: "0.00" parses to 0 and is refused like an
                        // empty field, "500" is refused as larger than the amount owed, and "200"
                        // becomes the item's money before the order is created. Non-numeric text
                        // throws NumberFormatException, which the catch below only prints.
                        double money = Double.parseDouble(mEtMoney.getText().toString());
                        if(money == 0){
                            SToast.makeText(this, "请输入还款金额", SToast.LENGTH_SHORT).show();
                            mEtMoney.requestFocus();

                        }else if(money > mTotalMoney){//超出应还金额时提示
                            SToast.makeText(this, "还款金额大于已用额度", SToast.LENGTH_SHORT).show();
                            mEtMoney.requestFocus();

                        }else{
                            // Editable mode was only allowed with exactly one item, so index 0 is
                            // the whole list.
                            mReturnMoneyList.get(0).money = money;
                            createOrder();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                createOrder();
            }
        }
    }

    /** 创建还款订单，并继续支付 */
    private void createOrder() {
        HttpRequest request = new HttpRequest(this);

        // The channel is read once here and captured by the callback, so the response is handled
        // by the path chosen at request time.
        PayChannelViewHelper.PAY_CHANNEL payChannel = mPayChannelViewHelper.getPayChannel();
        request.addBodyParam("payChannel", payChannel.getValue());
        request.addBodyParam("returnMoneyList", mReturnMoneyList);
        // ReturnMoneyDto supplies the exclusion strategy applied when the list is serialized into
        // the request body.
        request.setExclusionStrategies(ReturnMoneyDto.getExclusionStrategy());

        showProgressDialog(getString(R.string.loading));
        request.exec("returns/save", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String responseStr, int status, String error) {
                dismissProgressDialog();
                // When doDefaultCallback returns false, handling stops; the progress dialog is
                // already dismissed above.
                if(!doDefaultCallback(responseStr, status, error)){
                    return;
                }

                ReturnsParser parser = new ReturnsParser(responseStr);
                // Only codes 1 and 2 are acted on: 1 shows a generic error and 2 carries the
                // order; any other code does nothing here.
                int resultCode = doDefaultParser(parser);
                if(resultCode == 1){
                    //请求出错
                    SToast.makeText(RepayActivity.this, getString(R.string.unknow_error), SToast.LENGTH_SHORT).show();

                }else if(resultCode == 2){
                    mReturnsInfo = parser.data.body;
                    // The web page's result comes back through onActivityResult with
                    // mRequestCodeForPay.
                    if(payChannel == PayChannelViewHelper.PAY_CHANNEL.Bank){//跳转到H5页面，由网页支付
                        Intent intent = new Intent(RepayActivity.this, Html5Activity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("url", mReturnsInfo.url);
                        startActivityForResult(intent, mRequestCodeForPay);

                    }else if(payChannel == PayChannelViewHelper.PAY_CHANNEL.Alipay){//支付宝支付
                        if(TextUtils.isEmpty(mReturnsInfo.params)){//支付宝支付参数不存在时，提示
                            SToast.makeText(RepayActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();

                        }else{
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
                            // thread. The result string is only logged, and posting through
                            // mEtMoney returns to the UI thread before setResult and the state
                            // query.
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();

                                    PayTask aliPay = new PayTask(RepayActivity.this);
                                    String resultInfo = aliPay.pay(mReturnsInfo.params, true);
                                    LogHelper.d(TAG, "aliPay.result="+resultInfo);
                                    mEtMoney.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setResult(RESULT_OK);
                                            queryOrderState();
                                        }
                                    });
                                }
                            }.start();
                        }
                    }else if(payChannel == PayChannelViewHelper.PAY_CHANNEL.WeiXin){//微信支付
                        if(TextUtils.isEmpty(mReturnsInfo.params)){//微信支付参数不存在时，提示
                            SToast.makeText(RepayActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();

                        }else{
                            // Created with a null app id; registerApp below supplies one before
                            // sendReq.
                            IWXAPI weixin = WXAPIFactory.createWXAPI(RepayActivity.this, null);//初始化微信支付对象
                            if(!weixin.isWXAppSupportAPI()){//微信不支持该功能时，提示手机不支持
                                SToast.makeText(RepayActivity.this, R.string.wx_not_support_pay, SToast.LENGTH_SHORT).show();

                            }else{
                                try {
                                    boolean registered = weixin.registerApp("YOUR_WECHAT_APP_ID");
                                    LogHelper.d(TAG, "weixin.registerApp.success="+registered);

                                    // params must be a JSON object string whose appid, partnerid,
                                    // prepayid, package, noncestr, timestamp and sign fields fill
                                    // the PayReq. A missing key throws JSONException, which lands
                                    // in the catch with the generic error toast. The outcome
                                    // arrives later through mWxPayRespListener.
                                    JSONObject json = new JSONObject(mReturnsInfo.params);
                                    PayReq req = new PayReq();
                                    req.appId			= json.getString("appid");
                                    req.partnerId		= json.getString("partnerid");
                                    req.prepayId		= json.getString("prepayid");
                                    req.packageValue	= json.getString("package");
                                    req.nonceStr		= json.getString("noncestr");
                                    req.timeStamp		= json.getString("timestamp");
                                    req.sign			= json.getString("sign");
                                    boolean success = weixin.sendReq(req);  //调用支付
                                    LogHelper.d(TAG, "iwxapi.sendReq="+success);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SToast.makeText(RepayActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /** 显示是否还款成功的dialog */
    private void isPaySuccessDialog() {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("请确认是否还款成功？");
        dialog.setLeftButtonClickListener("重新还款", new AlertDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setRightButtonClickListener("还款成功", new AlertDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /** 显示还款成功的dialog */
    private void showPaySuccess(){
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("还款成功！");
        dialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /** 查询订单状态并处理 */
    private void queryOrderState(){
        HttpRequest request = new HttpRequest(this);
        request.addBodyParam("orderNo", mReturnsInfo.orderNo);
        showProgressDialog(getString(R.string.loading));
        request.exec("returns/querystatus", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String responseStr, int status, String error) {
                dismissProgressDialog();
                if(!doDefaultCallback(responseStr, status, error)){
                    isPaySuccessDialog();
                    return;
                }

                ReturnStateParser parser = new ReturnStateParser(responseStr);
                int resultCode = doDefaultParser(parser);
                if(resultCode == 2){
                    String state = parser.data.body;
                    if("1".equals(state)){//还款成功
                        showPaySuccess();
                    }else{//未还款
                        isPaySuccessDialog();
                    }
                }else{
                    isPaySuccessDialog();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the web page, including a cancel, sets RESULT_OK and triggers the
        // state query, so the server state decides which dialog the user sees.
        if(requestCode == mRequestCodeForPay){
            setResult(RESULT_OK);
            queryOrderState();
        }
    }


}
