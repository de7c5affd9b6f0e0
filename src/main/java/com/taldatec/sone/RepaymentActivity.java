/*
 * Shows a dealer's credit summary and a paged list of its credit usage records, and lets the user
 * repay the used amount. onCreate reads the dealer id and title from the intent, builds the views
 * and binds the adapter to mListData. It then fires two separate requests: one fills mCreditInfo
 * and the summary pager, and the other fills the list page by page. mCreditInfo stays null until
 * the credit request parses with code 2, so the pay button depends on that request. A successful
 * return from the repayment screen reloads both requests.
 */
package com.taldatec.sone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldatec.sone.adapter.BillAdapter;
import com.taldatec.sone.http.BillInfoParser;
import com.taldatec.sone.http.CreditDetailParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.BillInfo;
import com.taldatec.sone.model.CreditManagerListInfo;
import com.taldatec.sone.model.ReturnMoneyDto;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.RepaymentShowUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 还款页面
 */
public class RepaymentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private final String TAG = "RepaymentActivity";

    private TextView mTvPayMoney;

    private XListView mListView;

    private Button mBtnPay;

    /**
     * The same list object is handed to BillAdapter, so loadListData changes it in place and then
     * calls notifyDataSetChanged. Its size also sets the next page index.
     */
    private List<BillInfo> mListData = new ArrayList<>();
    private BillAdapter mAdapter;

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;

    /**
     * Stays null until loadCreditData gets parser code 2. While it is null, showCreditInfo and the
     * pay click do nothing.
     */
    private CreditManagerListInfo mCreditInfo;

    private final int mRequestCodeForPay = 3001;

    /**
     * Rows per request, and also the divisor that turns the loaded row count into the next page
     * index.
     */
    private final int mPageSize = 20;
    private View mEmptyView;

    private String mDealerId;
    private String mTitleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment);
        mDealerId = getIntent().getStringExtra("dealerId");
        mTitleName = getIntent().getStringExtra("titleName");
        initView();

        mAdapter = new BillAdapter(this, mListData);
        mListView.setAdapter(mAdapter);
        loadCreditData();
        loadListData(true);
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText(mTitleName);
        // 右侧文字按钮
        TextView tvMore = ((TextView) findViewById(R.id.tvMore_common_title));
        tvMore.setText("账单管理");
        tvMore.setVisibility(View.VISIBLE);
        findViewById(R.id.flMore_common_title).setOnClickListener(this);
        mBtnPay = (Button) findViewById(R.id.btnPay_activity_repayment);
        // Stays hidden until showCreditInfo finds a positive used amount. INVISIBLE keeps the
        // button's layout space.
        mBtnPay.setVisibility(View.INVISIBLE);
        mBtnPay.setOnClickListener(this);
        mTvPayMoney = (TextView) findViewById(R.id.tvPayMoney_activity_repayment);
        mViewPager = (ViewPager) findViewById(R.id.viewPage_activity_repayment);
        mRadioGroup = (RadioGroup) findViewById(R.id.rGroup_activity_repayment);
        mListView = (XListView) findViewById(R.id.listview_activity_repayment);
        mListView.setXListViewListener(this);
        mListView.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
        mEmptyView = findViewById(R.id.list_empty_view);
        findViewById(R.id.ivIcon_listview_empty_layout).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无资金明细");
    }

    private void showCreditInfo() {
        if (mCreditInfo != null) {
            String loans = PriceUtil.formatGeneral(mCreditInfo.loans);
            String useLoans = PriceUtil.formatGeneral(mCreditInfo.loansUsed);
            String freezingLoans = PriceUtil.formatGeneral(mCreditInfo.loansFrozen);
            // Available credit is the limit minus the frozen and used amounts, for example 10000 -
            // 2000 - 3000 = 5000. Nothing here clamps it at zero.
            double has = mCreditInfo.loans - mCreditInfo.loansFrozen - mCreditInfo.loansUsed;
            String hasTxt = PriceUtil.formatGeneral(has);
            String billCycle = mCreditInfo.accountPeriod;
            String billDay = mCreditInfo.accountPaymentDay;
            // An empty or null period or payment day is shown as 不限. Otherwise a period of 3
            // becomes 3个月 and a day of 15 becomes 每月15日.
            if (TextUtils.isEmpty(billCycle)) {
                billCycle = "不限";
            } else {
                billCycle = billCycle + "个月";
            }
            if (TextUtils.isEmpty(billDay)) {
                billDay = "不限";
            } else {
                billDay = "每月" + billDay + "日";
            }

            // The headline amount is the used amount, which is also the amount offered for
            // repayment.
            mTvPayMoney.setText(useLoans);

            new RepaymentShowUtil(this, mViewPager, mRadioGroup)
                    .showData(loans, useLoans, hasTxt, freezingLoans, billCycle, billDay);

            // Repayment is offered only when something is used. Zero or less hides the button
            // again, which takes effect when the data reloads after a repayment.
            if (mCreditInfo.loansUsed > 0) {
                mBtnPay.setVisibility(View.VISIBLE);
            } else {
                mBtnPay.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(this, v, 3000);
        if (v.getId() == R.id.ivBack_common_title) {
            onBackPressed();
        } else if (v.getId() == R.id.btnPay_activity_repayment) {
            // A single ReturnMoneyDto carries the dealer id and the full used amount in both
            // amount positions. RepayActivity opens with editable set to true, and its result
            // returns under mRequestCodeForPay.
            if (mCreditInfo != null) {
                ArrayList<ReturnMoneyDto> returnMoneyList = new ArrayList<>();
                ReturnMoneyDto moneyDto = new ReturnMoneyDto(mCreditInfo.dealerId, null, mCreditInfo.loansUsed, mCreditInfo.loansUsed);
                returnMoneyList.add(moneyDto);
                Intent intent = new Intent(this, RepayActivity.class);
                intent.putExtra("editable", true);
                intent.putExtra("returnMoneyList", returnMoneyList);
                startActivityForResult(intent, mRequestCodeForPay);
            }
        } else if (v.getId() == R.id.flMore_common_title) {
            Intent intent = new Intent(this, CreditBillActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(XListView v) {
        loadListData(true);
    }

    @Override
    public void onLoadMore(XListView v) {
        loadListData(false);
    }


    /**
     * The callback also stops the list's refresh and load-more indicators, just as loadListData's
     * callback does.
     */
    private void loadCreditData() {
        final HttpRequest httpRequest = new HttpRequest(this);
        showProgressDialog(getString(R.string.loading));
        httpRequest.addBodyParam("dealerId", mDealerId);
        httpRequest.exec("credit/creditandaccountperiodinfo", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String result, int statusCode, String error) {
                dismissProgressDialog();
                mListView.stopLoadMore();
                mListView.stopRefresh();
                // A response is parsed only if it passes doDefaultCallback. Parser code 2 stores
                // the body and redraws the summary, and any other code shows the generic error
                // toast.
                if (doDefaultCallback(result, statusCode, error)) {
                    CreditDetailParser parser = new CreditDetailParser(result);
                    int parserCode = doDefaultParser(parser);
                    if (parserCode == 2) {
                        mCreditInfo = parser.data.body;
                        showCreditInfo();
                    } else {
                        SToast.makeText(RepaymentActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * A refresh asks for page 0. Load-more asks for the loaded count divided by mPageSize, so with
     * 40 rows loaded it asks for page 2 with 20 rows per page.
     */
    private void loadListData(final boolean isRefresh) {
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.setPageParam(isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);
        showProgressDialog(getString(R.string.loading));
        httpRequest.addBodyParam("dealerIds", new String[]{mDealerId});
        httpRequest.exec("credit/queryuselist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String result, int statusCode, String error) {
                dismissProgressDialog();
                mListView.stopLoadMore();
                mListView.stopRefresh();

                if (doDefaultCallback(result, statusCode, error)) {
                    BillInfoParser parser = new BillInfoParser(result);
                    int parserCode = doDefaultParser(parser);
                    // Code 0 leaves the list and views unchanged. Any other code clears the rows
                    // on refresh, but only code 2 appends the body, so a refresh with another
                    // nonzero code ends with an empty list and shows the empty view.
                    if (parserCode != 0) {
                        if (isRefresh) {
                            mListData.clear();
                        }
                        if (parserCode == 2) {
                            mListData.addAll(parser.data.body);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Load-more stays on only while the server reports more rows than are
                        // held, for example 40 held of 45 in total. A missing page object turns it
                        // off.
                        if (parser.data.page != null && mListData.size() < parser.data.page.total)
                            mListView.setLoadMoreEnable(true);
                        else
                            mListView.setLoadMoreEnable(false);
                        if (mListData.isEmpty()) {
                            mListView.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mListView.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                        }

                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when request code 3001 comes back with RESULT_OK and refreshUserInfo then
        // reports success. Both loads run again, so the used amount, the pay button and the
        // records reflect the repayment.
        if (requestCode == mRequestCodeForPay && resultCode == Activity.RESULT_OK) {
            showProgressDialog(getString(R.string.loading));
            refreshUserInfo(new OnRefreshListener() {
                @Override
                public void onRefresh(boolean success) {
                    dismissProgressDialog();
                    if (success) {
                        loadCreditData();
                        loadListData(true);
                    }
                }
            });
        }
    }

}
