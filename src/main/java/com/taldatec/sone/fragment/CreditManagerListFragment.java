/*
 * Shows credit repayment rows for the dealers the host activity supplies, and lets the user repay
 * one dealer or several at once. loadData fetches the rows into mListData, presets each row's
 * input amount to its used loans and has CreditManagerListAdapter redraw them inside
 * mLlCreditArea. The adapter reports back through the OnEventListener callbacks for row buttons,
 * selection counts and the typed total. The batch button puts the adapter into show type 1 and
 * swaps the bottom bar to confirm/cancel. Submit validates with check() and opens RepayActivity
 * with the selected rows, and an OK result from that screen starts a fresh load.
 */
package com.taldatec.sone.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.sone.DealerMainActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.RepayActivity;
import com.taldatec.sone.RepaymentActivity;
import com.taldatec.sone.adapter.CreditManagerListAdapter;
import com.taldatec.sone.http.CreditManagerListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.CreditManagerListInfo;
import com.taldatec.sone.model.ReturnMoneyDto;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.ViewClickDelayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用还款列表
 */
public class CreditManagerListFragment extends BaseFragment implements View.OnClickListener,
                                                                       CompoundButton.OnCheckedChangeListener,
                                                                       CreditManagerListAdapter.OnEventListener {

    private LinearLayout          mLlCreditArea; //商家信用还款列表项的parent

    private CreditManagerListAdapter mAdapter;

    /**
     * Kept across view rebuilds and handed to the adapter; check() and submit read each row's
     * checked flag and inputLonas from it, so loadData clears and refills this same instance
     * rather than replacing it.
     */
    private List<CreditManagerListInfo> mListData = new ArrayList<>();

    private CheckBox mChkAll; //全选的checkbox

    private TextView mTvInputTotal; //用户输入的总还款金额

    private View mBottomView; //底部批量操作或还款的区域

    //批量操作区域的parent
    private LinearLayout mLlBatArea;

    //确认、取消的parent
    private LinearLayout mLlSubmitArea;

    //空布局
    private View mEmptyView;

    /**
     * One request code serves both the batch and the single-row repayment, and onActivityResult
     * reloads only for this code together with RESULT_OK.
     */
    private final int mRequestCodeForPay = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_credit_managerlist, container, false);
        initView(v);

        // check() relies on child i of mLlCreditArea belonging to entry i of mListData, which
        // holds because the adapter builds its rows inside that layout from this list.
        mAdapter = new CreditManagerListAdapter(getActivity(), mLlCreditArea, mListData);
        mAdapter.setOnTotalInputChangedListener(this);

        // The list field outlives the view, so a rebuilt view shows the rows already loaded (the
        // adapter has refilled it) with the bottom bar, rather than fetching them again.
        if (mListData.isEmpty()) {
            loadData();
        } else {
            mBottomView.setVisibility(View.VISIBLE);
        }

        return v;
    }

    private void initView(View v) {
        mLlCreditArea = (LinearLayout) v.findViewById(R.id.lLCreditArea_fragment_credit_managerlist);

        mEmptyView = v.findViewById(R.id.list_empty_view);
        TextView tvMsg = (TextView) v.findViewById(R.id.tvMsg_listview_empty_layout);
        tvMsg.setText("对不起，您暂时没有信用额度");

        mChkAll = (CheckBox) v.findViewById(R.id.chkAll_fragment_credit_managerlist);
        // User taps and programmatic syncs both arrive in onCheckedChanged; the tag set in
        // onCheckedCountChanged tells them apart.
        mChkAll.setOnCheckedChangeListener(this);
        mTvInputTotal = (TextView) v.findViewById(R.id.tvTotalInput_fragment_credit_managerlist);

        v.findViewById(R.id.btnBat_fragment_credit_managerlist).setOnClickListener(this);
        //批量操作区域的parent
        mLlBatArea = (LinearLayout) v.findViewById(R.id.lLBatArea_fragment_credit_managerlist);

        //确认、取消的parent
        mLlSubmitArea = (LinearLayout) v.findViewById(R.id.lLSubmitArea_fragment_credit_managerlist);
        v.findViewById(R.id.btnCancel_activity_goods_detail).setOnClickListener(this);
        v.findViewById(R.id.btnSubmit_fragment_credit_managerlist).setOnClickListener(this);

        mBottomView = v.findViewById(R.id.llBottom_fragment_credit_managerlist);
        // The bottom bar stays hidden until there is at least one row.
        mBottomView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(getActivity(), v);

        if (v.getId() == R.id.btnBat_fragment_credit_managerlist) {
            mLlBatArea.setVisibility(View.GONE);
            mLlSubmitArea.setVisibility(View.VISIBLE);
            // Show type 1 is used while the batch confirm/cancel bar is up, and 0 when the normal
            // bar is back.
            mAdapter.setShowType(1);
        } else if (v.getId() == R.id.btnCancel_activity_goods_detail) {
            mLlBatArea.setVisibility(View.VISIBLE);
            mLlSubmitArea.setVisibility(View.GONE);
            mAdapter.setShowType(0);
            // Only the visible total is reset; each row's inputLonas and checked flag keep their
            // values.
            mTvInputTotal.setText("合计：￥00.0");
            InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden through the focused view's window token, so nothing is
            // done when no view has focus.
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                inputManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                                                     InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (v.getId() == R.id.btnSubmit_fragment_credit_managerlist) {
            // check() shows its own toast on failure, so RepayActivity opens only when every row
            // passes and at least one is selected.
            if (check()) {
                ArrayList<ReturnMoneyDto> returnMoneyList = new ArrayList<>();

                for (CreditManagerListInfo creditInfo : mListData) {
                    if (creditInfo.checked) {
                        // Each selected row carries its typed amount and its used loans, with null
                        // as the second argument.
                        ReturnMoneyDto moneyDto = new ReturnMoneyDto(creditInfo.dealerId, null,
                                                                     creditInfo.inputLonas,
                                                                     creditInfo.loansUsed);

                        returnMoneyList.add(moneyDto);
                    }
                }

                Intent intent = new Intent(getActivity(), RepayActivity.class);
                // The batch path passes editable false, while onRightButtonClick passes true for a
                // single row.
                intent.putExtra("editable", false);
                intent.putExtra("returnMoneyList", returnMoneyList);
                startActivityForResult(intent, mRequestCodeForPay);
            }

        }

    }

    /**
     * 校验批量操作时用户的还款金额输入是否有效
     *
     * @return 有效true
     */
    private boolean check() {
        boolean result = false;
        int checkCount = 0;

        // The index i is kept so a failing row's EditText can be found at the same position in
        // mLlCreditArea.
        for (int i = 0; i < mListData.size(); i++) {
            CreditManagerListInfo creditInfo = mListData.get(i);
            if (creditInfo.checked) {
                checkCount++;
            }

            // Every row is tested, selected or not. Example: loansUsed 300 and inputLonas 350
            // focus that row's input, show the toast and return false before the selection count
            // is examined.
            if (creditInfo.inputLonas > creditInfo.loansUsed) {
                EditText etInputLoans = (EditText) mLlCreditArea.getChildAt(i).findViewById(
                    R.id.edPay_adapter_credit_manager_listitem);
                etInputLoans.requestFocus();
                SToast.makeText(getActivity(), "输入金额不能大于需还金额", SToast.LENGTH_SHORT).show();
                return result;
            }
        }

        // Reached only when no row's input exceeds its used loans.
        if (checkCount == 0) {
            SToast.makeText(getActivity(), "请选择店铺", SToast.LENGTH_SHORT).show();
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (compoundButton.getId() == R.id.chkAll_fragment_credit_managerlist) {
            // A non-null tag marks a change made by onCheckedCountChanged. It is cleared and
            // checkAll is skipped, so only a user tap selects or clears every row.
            if (mChkAll.getTag() != null) {
                mChkAll.setTag(null);
            } else {
                mAdapter.checkAll(checked);
            }
        }
    }

    @Override
    public void onTotalInputChange(double input) {
        mTvInputTotal.setText("合计：￥" + PriceUtil.formatGeneral(input));
    }

    /**
     * Row positions from the adapter index mListData directly.
     */
    @Override
    public void onLeftButtonClick(int position) {
        Intent intent = new Intent(getActivity(), DealerMainActivity.class);
        intent.putExtra("dealerId", mListData.get(position).dealerId);
        intent.putExtra("dealerName", mListData.get(position).dealerName);
        startActivity(intent);
    }

    @Override
    public void onRightButtonClick(int position) {
        CreditManagerListInfo creditInfo = mListData.get(position);

        ArrayList<ReturnMoneyDto> returnMoneyList = new ArrayList<>();
        // Uses the row's current inputLonas, which loadData presets to loansUsed until the user
        // edits it.
        ReturnMoneyDto moneyDto = new ReturnMoneyDto(creditInfo.dealerId, null,
                                                     creditInfo.inputLonas,
                                                     creditInfo.loansUsed);
        returnMoneyList.add(moneyDto);

        Intent intent = new Intent(getActivity(), RepayActivity.class);
        intent.putExtra("editable", true);
        intent.putExtra("returnMoneyList", returnMoneyList);
        startActivityForResult(intent, mRequestCodeForPay);
    }

    @Override
    public void onLoansAreaClick(int position) {
        Intent intent = new Intent(getActivity(), RepaymentActivity.class);
        intent.putExtra("dealerId", mListData.get(position).dealerId);
        intent.putExtra("titleName", mListData.get(position).dealerName);
        startActivity(intent);
    }

    @Override
    public void onCheckedCountChanged(int count) {
        // The box changes only when it disagrees with the selection. Example: with 3 rows, a count
        // of 3 checks it, and a count of 2 while checked unchecks it. The tag is set first so
        // onCheckedChanged does not call checkAll.
        if (mChkAll.isChecked() != (count == mListData.size())) {
            mChkAll.setTag("not click checkbox");
            mChkAll.setChecked(count == mListData.size());
        }
    }

    private void loadData() {
        HttpRequest httpRequest = new HttpRequest(getActivity());
        showProgressDialog(getString(R.string.loading));
        // The host activity must implement CreditMgrListFragmentInterface; otherwise this cast
        // throws ClassCastException.
        CreditMgrListFragmentInterface dataProvider = (CreditMgrListFragmentInterface) getActivity();
        String[] dealersId = dataProvider.getDealerIds();
        httpRequest.addBodyParam("dealerIds", dealersId);


        httpRequest.exec("credit/queryusercreditlist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String msg) {

                dismissProgressDialog();
                if (doDefaultCallback(data, status, msg)) {
                    CreditManagerListParser parser = new CreditManagerListParser(data);
                    // A result of 0 leaves the current rows untouched. Any other result clears
                    // them, and only 2 refills from the response body.
                    int code = doDefaultParser(parser);

                    if (code != 0) {
                        mListData.clear();

                        if (code == 2) {
                            mListData.addAll(parser.data.body);
                        }

                        for (CreditManagerListInfo creditInfo : mListData) {
                            // Prefills each input with the full used amount, so a row with
                            // loansUsed 1200.5 starts with 1200.5 entered.
                            creditInfo.inputLonas = creditInfo.loansUsed;
                        }
                        mAdapter.refreshView();
                    }

                }

                // Runs even when doDefaultCallback fails, so a failed first load shows the empty
                // view and hides both the list's parent and the bottom bar.
                if (mListData.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    ((View) mLlCreditArea.getParent()).setVisibility(View.GONE);
                    mBottomView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    ((View) mLlCreditArea.getParent()).setVisibility(View.VISIBLE);
                    mBottomView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed repayment reloads the list so the amounts reflect it.
        if (requestCode == mRequestCodeForPay && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    /**
     * The host activity supplies the IDs sent as the "dealerIds" body parameter.
     */
    public interface CreditMgrListFragmentInterface {
        String[] getDealerIds();
    }
}
