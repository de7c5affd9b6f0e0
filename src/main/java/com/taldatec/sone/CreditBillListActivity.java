/*
 * Lists credit bills from "credit/creditbillslist", using the type, year, month and dealer ids
 * passed in the launching intent, and lets the user repay a single bill or several bills at once.
 * loadData fills mListData and seeds each bill's input amount with its outstanding balance. It
 * then builds a RepayCreditBillListAdapter that draws one card per bill into mLlCreditArea and
 * registers this activity as the adapter's event listener. Batch mode switches the adapter to show
 * type 1. Submit validates with check(), packs the checked bills into ReturnMoneyDto objects and
 * opens RepayActivity; an OK result from RepayActivity reloads the list. A tag on the select-all
 * checkbox marks changes made by code, so the adapter's count callback and checkAll do not call
 * each other in a loop.
 */
package com.taldatec.sone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.sone.adapter.RepayCreditBillListAdapter;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.RepayCreditBillListParser;
import com.taldatec.sone.model.RepayCreditBillListInfo;
import com.taldatec.sone.model.ReturnMoneyDto;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.ViewClickDelayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单列表页(还款使用)
 */
public class CreditBillListActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RepayCreditBillListAdapter.OnEventListener {

    private final String TAG = "CreditBillListActivity";
    private LinearLayout mLlCreditArea;
    private TextView mTvInputTotal;
    private RepayCreditBillListAdapter mAdapter;

    // 数据
    private List<RepayCreditBillListInfo> mListData = new ArrayList<RepayCreditBillListInfo>();
    // 列表无数据显示
    private View mEmptyView;
    private LinearLayout mLlBatArea;
    private LinearLayout mLlSubmitArea;
    private CheckBox mChkAll;
    /**
     * Request filters copied from the intent in onCreate and sent unchanged by loadData; mType
     * falls back to 0 when the extra is absent, and the others stay null.
     */
    private int mType;
    private String mYear;
    private String mMonth;
    private String[] mDealerIds;
    /**
     * Shared by both RepayActivity launches; onActivityResult reloads only when this code comes
     * back with RESULT_OK.
     */
    private final int mRequestCodeForPay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_list);
        // The extras are read before initView because the title text depends on mMonth.
        mType = getIntent().getIntExtra("type", 0);
        mYear = getIntent().getStringExtra("year");
        mMonth = getIntent().getStringExtra("month");
        mDealerIds = getIntent().getStringArrayExtra("dealerIds");
        initView();
        loadData();
    }

    /**
     * Binds the title, card container, empty view and batch controls; with no month the title is
     * generic, otherwise the month is prefixed, e.g. month "3" gives "3月信用账单".
     */
    private void initView() {
        // 头部返回
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        // 标题
        if (TextUtils.isEmpty(mMonth))
            ((TextView) findViewById(R.id.tvTitle_common_title)).setText("信用账单");
        else
            ((TextView) findViewById(R.id.tvTitle_common_title)).setText(mMonth + "月信用账单");
        // 信用账单卡片区域
        mLlCreditArea = (LinearLayout) findViewById(R.id.lLCreditArea_activity_bill_list);
        // 空数据时,显示
        mEmptyView = findViewById(R.id.list_empty_view);
        ((TextView) findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无数据");

        // 全选按钮
        mChkAll = (CheckBox) findViewById(R.id.chkAll_activity_bill_list);
        // Taps on select-all arrive in onCheckedChanged, which uses the view's tag to tell user
        // taps from programmatic changes.
        mChkAll.setOnCheckedChangeListener(this);
        // 合计数
        mTvInputTotal = (TextView) findViewById(R.id.tvTotalInput_activity_bill_list);
        // 批量还款按钮
        findViewById(R.id.btnBat_activity_bill_list).setOnClickListener(this);
        // 批量操作区域(平时隐藏)
        mLlBatArea = (LinearLayout) findViewById(R.id.lLBatArea_activity_bill_list);
        // 已选中列表的提交按钮(平时隐藏)
        mLlSubmitArea = (LinearLayout) findViewById(R.id.lLSubmitArea_activity_bill_list);
        // Cancel and submit belong to mLlSubmitArea, which is shown only in batch mode.
        findViewById(R.id.btnCancel_activity_goods_detail).setOnClickListener(this);
        findViewById(R.id.btnSubmit_activity_bill_list).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(this, v);

        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.btnBat_activity_bill_list) {
            // 批量还款
            if (mAdapter != null) {
                // Before the first successful load mAdapter is null, so this button does nothing;
                // afterwards it swaps the batch button area for the submit area and sets show type
                // 1.
                mLlBatArea.setVisibility(View.GONE);
                mLlSubmitArea.setVisibility(View.VISIBLE);
                mAdapter.setShowType(1);
            }
        } else if (v.getId() == R.id.btnCancel_activity_goods_detail) {
            // 取消
            if (mAdapter != null) {
                // Leaving batch mode restores show type 0 and puts the total label back to a fixed
                // zero text instead of recomputing it.
                mLlBatArea.setVisibility(View.VISIBLE);
                mLlSubmitArea.setVisibility(View.GONE);
                mAdapter.setShowType(0);
                mTvInputTotal.setText("合计：￥00.0");
                // 隐藏键盘
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (v.getId() == R.id.btnSubmit_activity_bill_list) {
            // 还款
            if (check()) {
                // 数据整理
                ArrayList<ReturnMoneyDto> returnMoneyList = new ArrayList<ReturnMoneyDto>();
                // Only checked bills are sent; each DTO carries dealer id, bill id, the typed
                // amount and the outstanding amount, e.g. amount 500 and repayment 200 give 300 as
                // the amount due.
                for (RepayCreditBillListInfo creditInfo : mListData
                        ) {
                    if (creditInfo.checked) {
                        // 未勾选时不操作数据
                        double needPayLoans = PriceUtil.subtractPrice(creditInfo.amount, creditInfo.repayment);
                        ReturnMoneyDto moneyDto = new ReturnMoneyDto(creditInfo.dealerId, creditInfo.id, creditInfo.inputLonas, needPayLoans);
                        returnMoneyList.add(moneyDto);
                    }

                }
                // 还款页面
                Intent intent = new Intent(this, RepayActivity.class);
                // Batch submission opens RepayActivity with editable false, while the single-bill
                // button in onRightButtonClick passes true.
                intent.putExtra("editable", false);
                intent.putExtra("returnMoneyList", returnMoneyList);
                startActivityForResult(intent, mRequestCodeForPay);
            }

        }
    }

    /**
     * 检查提交操作
     */
    private boolean check() {
        // Every bill is checked, not only the selected ones, so a too-large amount on an unchecked
        // card also blocks submission; the amount check runs before the selection count check.
        boolean result = false;
        int checkCount = 0;
        for (int i = 0; i < mListData.size(); i++) {
            RepayCreditBillListInfo billInfo = mListData.get(i);
            if (billInfo.checked)
                checkCount++;

            double needLoans = PriceUtil.subtractPrice(billInfo.amount, billInfo.repayment);
            // Example: amount 500, repayment 200, so needLoans is 300; an input of 350 fails. The
            // method then focuses that card's field and returns false at the first bill that
            // fails.
            if (billInfo.inputLonas > needLoans) {
                // Relies on child i of mLlCreditArea being the card for mListData.get(i).
                EditText etInputLoans = (EditText) mLlCreditArea.getChildAt(i).findViewById(R.id.edPay_adapter_repay_creditbill_listitem);
                etInputLoans.requestFocus();
                SToast.makeText(this, "输入金额不能大于需还金额", SToast.LENGTH_SHORT).show();
                return result;
            }
        }
        // Reached only when all amounts are within range; with no bill checked, submission stops
        // here.
        if (checkCount == 0) {
            SToast.makeText(this, "请选择店铺", SToast.LENGTH_SHORT).show();
            return result;
        }
        result = true;
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A non-null tag means onCheckedCountChanged changed the box. The tag is cleared and
        // checkAll is skipped so the adapter does not start another count callback.
        if (compoundButton.getId() == R.id.chkAll_activity_bill_list) {
            // 全选/取消全选
            if (mChkAll.getTag() != null) {
                // 这种情况下调用checkAll方法会导致adapter.onCheckedCountChanged方法发生循环调用
                mChkAll.setTag(null);
            } else if (mAdapter != null) {
                mAdapter.checkAll(isChecked);
            }
        }
    }

    /**
     * Receives the adapter's running sum of entered amounts and shows it formatted by
     * PriceUtil.formatGeneral.
     */
    @Override
    public void onTotalInputChange(double input) {
        // 更新合计
        mTvInputTotal.setText("合计：￥" + PriceUtil.formatGeneral(input));
    }

    /**
     * The company name and the loans area lead to the same detail screen.
     */
    @Override
    public void onCompanyClick(int position) {
        // 点击公司
        onLoansAreaClick(position);
    }

    @Override
    public void onRightButtonClick(int position) {
        // 点击右侧还款按钮
        RepayCreditBillListInfo billInfo = mListData.get(position);
        // Sends the bill's current typed amount together with its outstanding balance amount minus
        // repayment.
        double needPayLoans = PriceUtil.subtractPrice(billInfo.amount, billInfo.repayment);
        // 数据整理
        ArrayList<ReturnMoneyDto> returnMoneyList = new ArrayList<ReturnMoneyDto>();
        returnMoneyList.add(new ReturnMoneyDto(billInfo.dealerId, billInfo.id, billInfo.inputLonas, needPayLoans));
        // 还款页面
        Intent intent = new Intent(this, RepayActivity.class);
        intent.putExtra("editable", true);
        intent.putExtra("returnMoneyList", returnMoneyList);
        startActivityForResult(intent, mRequestCodeForPay);
    }

    @Override
    public void onLoansAreaClick(int position) {
        // 点击公司和借款区域
        // 账单详情页面
        Intent intent = new Intent(this, CreditBillDetailActivity.class);
        // Opens the detail screen by bill id with startActivity, so returning from it does not
        // reload the list.
        intent.putExtra("dataId", mListData.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onCheckedCountChanged(int checkedCount) {
        // checkbox全选状态变更
        if (mChkAll.isChecked() != (checkedCount == mListData.size())) {
            // Set before setChecked; the state is known to differ, so the listener fires and
            // clears the tag instead of calling checkAll.
            mChkAll.setTag("not click checkbox");
            mChkAll.setChecked(!(checkedCount != mListData.size()));
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Each call builds a new request, shows the loading dialog and, on success, replaces the
        // list and rebuilds the adapter. This drops any amounts the user typed earlier.
        HttpRequest httpRequest = new HttpRequest(this);
        showProgressDialog(getString(R.string.loading));
        httpRequest.addBodyParam("type", mType);
        // 数据加载条件
        httpRequest.addBodyParam("year", mYear);
        httpRequest.addBodyParam("month", mMonth);
        httpRequest.addBodyParam("dealerIds", mDealerIds);
        httpRequest.exec("credit/creditbillslist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if (doDefaultCallback(data, status, error)) {
                    RepayCreditBillListParser parser = new RepayCreditBillListParser(data);
                    int code = doDefaultParser(parser);
                    // A code of 0 from doDefaultParser leaves the current list and cards
                    // unchanged.
                    if (code != 0) {
                        // 数据正常(2: 获取结果为非null)
                        mListData.clear();
                        // Only code 2 adds rows; any other non-zero code leaves the list cleared
                        // and empty.
                        if (code == 2)
                            mListData.addAll(parser.data.body);
                        // Example: amount 800 with repayment 300 starts the input at 500, the full
                        // amount still due.
                        for (RepayCreditBillListInfo creditInfo : mListData) {
                            // 初始化输入金额(默认当前应还需还金额)
                            creditInfo.inputLonas = PriceUtil.subtractPrice(creditInfo.amount, creditInfo.repayment);
                        }

                        // 获取数据成功后生成卡片布局
                        mAdapter = new RepayCreditBillListAdapter(CreditBillListActivity.this, mLlCreditArea, mListData);
                        mAdapter.setOnTotalInputChangedListener(CreditBillListActivity.this);
                    }
                }

                // Runs on every callback, including failures, so the empty view always reflects
                // whatever mListData holds at that point.
                showEmptyView();
            }
        });
    }

    /**
     * 显示列表无数据布局
     */
    private void showEmptyView() {
        if (mListData.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful repayment changes the balances, so the list is fetched again.
        super.onActivityResult(requestCode, resultCode, data);
        // 还款完成后重新加载数据
        if (requestCode == mRequestCodeForPay && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }
}
