/*
 * Builds and drives a list of credit bill rows inside a given LinearLayout rather than serving an
 * AdapterView, appending one inflated row per RepayCreditBillListInfo in list order. Rows show
 * either the credit amount, repaid amount and remaining balance, or an input box for a repayment
 * amount, depending on mShowType, and changing it rebuilds every row. Checkbox taps, typing and
 * checkAll write straight into the shared info objects. After each such change, the sum of inputs
 * over checked rows is pushed to the OnEventListener. Row i of the layout and item i of the list
 * must stay in step, because checkAll finds checkboxes by child index.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.RepayCreditBillListInfo;
import com.taldatec.sone.util.DateUtil;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.view.MoneyTextWatcher;

import java.util.List;

/**
 * 授信额度已产生的账单控制类,不是适配器
 *
 */
public class RepayCreditBillListAdapter implements MoneyTextWatcher.OnTextChangedListener, View.OnClickListener
{
    private Context mContext;
    /**
     * The container holds only these rows; the constructor and refreshView clear it before
     * appending, so its child count equals the list size.
     */
    private LinearLayout mCreditArea;
    //展示类型,默认为0,即不可以录入还款金额 , 1为可以还款金额的类型
    //同样的布局,可以有两种不同的形态,所以需要同样的数据源,同一份代码编写
    private int mShowType;

    private OnEventListener mOnEventListener;

    public void setOnTotalInputChangedListener(OnEventListener eventListener)
    {
        mOnEventListener = eventListener;
    }

    /**
     * Switching to type 0 zeroes every entered amount before redrawing, so a hidden input box adds
     * nothing to getTotalInput; any other type keeps existing amounts and shows them in the boxes.
     */
    public void setShowType(int showType)
    {
        this.mShowType = showType;
        if (mShowType == 0)
        {
            for (RepayCreditBillListInfo creditInfo : mListData)
            {
                creditInfo.inputLonas = 0;
            }
        }
        refreshView();
    }

    /**
     * Shared with the caller: checked flags and inputLonas are written into these objects
     * directly, so the caller can read the user's choices from its own list.
     */
    private List<RepayCreditBillListInfo> mListData;

    public RepayCreditBillListAdapter(Context cxt, LinearLayout creditAreaLayout,
            List<RepayCreditBillListInfo> list)
    {
        this.mContext = cxt;
        this.mCreditArea = creditAreaLayout;
        mCreditArea.removeAllViews();
        this.mListData = list;
        // A null list leaves the container empty.
        if (mListData != null)
        {
            for (int i = 0; i < mListData.size(); i++)
            {
                HolderView holder = appendHolderView();
                setHolderView(holder, mListData.get(i), i);
            }
        }
    }

    /**
     * New views are inflated for every row each time, so no listener or text watcher from an
     * earlier row survives; the shown values come back from the info objects.
     */
    public void refreshView()
    {
        mCreditArea.removeAllViews();
        for (int i = 0; i < mListData.size(); i++)
        {
            HolderView holder = appendHolderView();
            setHolderView(holder, mListData.get(i), i);
        }
    }

    public void setHolderView(HolderView holderView, RepayCreditBillListInfo objItem, int position)
    {
        // Type 0 shows the amounts area and hides the input area; any other value shows the input
        // area instead.
        if (mShowType == 0)
        {
            holderView.llLoansArea.setVisibility(View.VISIBLE);
            holderView.llInputArea.setVisibility(View.GONE);
        }
        else
        {
            holderView.llLoansArea.setVisibility(View.GONE);
            holderView.llInputArea.setVisibility(View.VISIBLE);
        }
        // The checkbox carries its info object as a tag and the clickable areas carry their
        // position, which is how the single onClick below tells rows apart.
        holderView.ivChecked.setTag(objItem);
        holderView.ivChecked.setOnClickListener(this);
        holderView.llCompanyArea.setTag(position);
        holderView.llCompanyArea.setOnClickListener(this);
        holderView.ivChecked.setImageResource(objItem.checked ? R.drawable.checkbox_yes3 : R.drawable.checkbox_no31);
        holderView.tvCompany.setText(objItem.dealerName);
        holderView.tvUseLoans.setText(PriceUtil.formatGeneral(objItem.amount)); // 授信额度
        holderView.tvPayedLoans.setText(PriceUtil.formatGeneral(objItem.repayment)); // 已还款额度
        // Remaining balance is amount minus repayment; for example, 1000 of credit with 400 repaid
        // shows 600 here and "/1000" beside the input.
        double needPayLoans = PriceUtil.subtractPrice(objItem.amount, objItem.repayment);
        holderView.tvNeedPayLoans.setText(PriceUtil.formatGeneral(needPayLoans));
        holderView.tvUseLoans2.setText("/" + PriceUtil.formatGeneral(objItem.amount));
        // The text is set before the watcher is attached, so filling in the stored amount does not
        // call onTextChanged or report a new total.
        holderView.etPay.setText(PriceUtil.formatGeneral(objItem.inputLonas));
        holderView.etPay.setTag(objItem);
        MoneyTextWatcher textWatcher = new MoneyTextWatcher(mContext, holderView.etPay);
        holderView.etPay.addTextChangedListener(textWatcher);
        textWatcher.setOnTextChangedListener(this);
        holderView.tvPayTime.setText("还款日期:" + DateUtil.formatDate(objItem.repaymentTime, "yyyy-MM-dd"));
        holderView.tvOptionRight.setTag(position);
        holderView.tvOptionRight.setOnClickListener(this);
        // The right-hand button is disabled when nothing remains to pay, for example 1000 of
        // credit with 1000 repaid gives 0.
        holderView.tvOptionRight.setEnabled(needPayLoans > 0);
        holderView.llLoansArea.setTag(position);
        holderView.llLoansArea.setOnClickListener(this);
    }

    public HolderView appendHolderView()
    {
        // Each row is inflated without a parent and added to the end of the container, which keeps
        // rows in list order.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_repay_creditbill_listitem, null);
        HolderView holderView = new HolderView();
        holderView.llCompanyArea = (LinearLayout)convertView.findViewById(R.id.llCompanyArea_adapter_repay_creditbill_listitem);
        holderView.llInputArea = (LinearLayout)convertView.findViewById(R.id.llInputArea_adapter_repay_creditbill_listitem);
        holderView.llLoansArea = (LinearLayout)convertView.findViewById(R.id.llLoansArea_adapter_repay_creditbill_listitem);
        holderView.ivChecked = (ImageView)convertView.findViewById(R.id.ivChecked_adapter_repay_creditbill_listitem);
        holderView.tvCompany = (TextView)convertView.findViewById(R.id.tvCompany_adapter_repay_creditbill_listitem);
        holderView.tvUseLoans = (TextView)convertView.findViewById(R.id.tvUseLoans_adapter_repay_creditbill_listitem);
        holderView.tvPayedLoans = (TextView)convertView.findViewById(R.id.tvPayedLoans_adapter_repay_creditbill_listitem);
        holderView.tvNeedPayLoans = (TextView)convertView.findViewById(R.id.tvNeedpayLoans_adapter_repay_creditbill_listitem);
        holderView.tvUseLoans2 = (TextView)convertView.findViewById(R.id.tvUseLoans2_adapter_repay_creditbill_listitem);
        holderView.etPay = (EditText)convertView.findViewById(R.id.edPay_adapter_repay_creditbill_listitem);
        holderView.tvPayTime = (TextView)convertView.findViewById(R.id.tvPayTime_adapter_repay_creditbill_listitem);
        holderView.tvOptionRight = (TextView)convertView.findViewById(R.id.tvOptionRight_adapter_repay_creditbill_listitem);

        mCreditArea.addView(convertView);
        return holderView;
    }

    public final class HolderView
    {
        public LinearLayout llCompanyArea;
        public LinearLayout llLoansArea;
        public LinearLayout llInputArea;
        public ImageView ivChecked;
        public TextView tvCompany;
        public TextView tvUseLoans;
        public TextView tvPayedLoans;
        public TextView tvNeedPayLoans;
        public TextView tvUseLoans2;
        public EditText etPay;
        public TextView tvPayTime;
        public TextView tvOptionRight;
    }

    /**
     * position values are indexes into the list given to the constructor; onTotalInputChange
     * receives getTotalInput() and onCheckedCountChanged the number of checked items.
     */
    public interface OnEventListener
    {
        public void onCompanyClick(int position);

        public void onLoansAreaClick(int position);

        public void onTotalInputChange(double sum);

        public void onCheckedCountChanged(int count);

        public void onRightButtonClick(int position);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.ivChecked_adapter_repay_creditbill_listitem)
        {
            RepayCreditBillListInfo creditInfo = (RepayCreditBillListInfo)v.getTag();
            creditInfo.checked = !creditInfo.checked;
            // findViewById on a view that itself has the searched id returns that view, so
            // ivChecked is v.
            ImageView ivChecked = (ImageView)v.findViewById(R.id.ivChecked_adapter_repay_creditbill_listitem);
            ivChecked.setImageResource(creditInfo.checked ? R.drawable.checkbox_yes3 : R.drawable.checkbox_no31);
            if(mOnEventListener != null)
            {
                mOnEventListener.onTotalInputChange(getTotalInput());
            }
            if(mOnEventListener != null)
            {
                // Counts checked items across the whole list, not just this row, so the listener
                // gets the full number of checked bills.
                int checkedCount = 0;
                for (RepayCreditBillListInfo cInfo : mListData)
                {
                    if (cInfo.checked)
                    {
                        checkedCount++;
                    }
                }
                mOnEventListener.onCheckedCountChanged(checkedCount);
            }
        }
        else if(v.getId() == R.id.llCompanyArea_adapter_repay_creditbill_listitem)
        {
            if(mOnEventListener != null)
            {
                // The tag is the boxed row position; it is turned back into an int through its
                // string form.
                int position = Integer.parseInt(v.getTag().toString());
                mOnEventListener.onCompanyClick(position);
            }
        }
        else if(v.getId() == R.id.tvOptionRight_adapter_repay_creditbill_listitem)
        {
            if(mOnEventListener != null)
            {
                int position = Integer.parseInt(v.getTag().toString());
                mOnEventListener.onRightButtonClick(position);
            }
        }
        else if(v.getId() == R.id.llLoansArea_adapter_repay_creditbill_listitem)
        {
            if(mOnEventListener != null)
            {
                int position = Integer.parseInt(v.getTag().toString());
                mOnEventListener.onLoansAreaClick(position);
            }
        }
    }

    @Override
    public void onTextChanged(EditText editText, String text)
    {
        // The tag set in setHolderView links this box to its info object.
        RepayCreditBillListInfo creditInfo = (RepayCreditBillListInfo)editText.getTag();
        // An empty box counts as 0, and so does text that Double.parseDouble rejects, such as a
        // lone ".", so a bad entry never stops the total from being reported.
        if (TextUtils.isEmpty(text))
        {
            creditInfo.inputLonas = 0;
        }
        else
        {
            try
            {
                creditInfo.inputLonas = Double.parseDouble(text);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                creditInfo.inputLonas = 0;
            }
        }
        if (mOnEventListener != null)
        {
            mOnEventListener.onTotalInputChange(getTotalInput());
        }
    }

    /**
     * Sets every item to the same checked state and updates the checkbox found in child i, relying
     * on row i showing item i.
     */
    public void checkAll(boolean isChecked)
    {
        for (int i = 0; i < mListData.size(); i++)
        {
            RepayCreditBillListInfo creditInfo = mListData.get(i);
            creditInfo.checked = isChecked;
            ImageView ivChecked = (ImageView)mCreditArea.getChildAt(i).findViewById(
                    R.id.ivChecked_adapter_repay_creditbill_listitem);
            ivChecked.setImageResource(isChecked ? R.drawable.checkbox_yes3 : R.drawable.checkbox_no31);
        }
        if (mOnEventListener != null)
        {
            mOnEventListener.onTotalInputChange(getTotalInput());
        }
    }

    /**
     * Sums inputLonas over checked items only; for example, checked rows holding 100 and 50.5 plus
     * an unchecked row holding 30 give 150.5. After setShowType(0) every input is 0, so the total
     * is 0.
     */
    public double getTotalInput()
    {
        double totalInput = 0;
        for (RepayCreditBillListInfo creditInfo : mListData)
        {
            if (creditInfo.checked)
            {
                totalInput += creditInfo.inputLonas;
            }
        }
        return totalInput;
    }
}
