/*
 * Lists monthly credit bills with each month's title and the sum still owed, which is the bill
 * amount minus the repayment. Bills with nothing owed show one icon and a grey no-debt label.
 * Bills with money owed show the other icon and the formatted sum.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.CreditBillInfo;
import com.taldatec.sone.util.PriceUtil;

import java.util.List;

/**
 * 类 名：CreditBillAdapter
 * <p/>
 * 描 述：信用账单列表适配器
 * <p/>
 */
public class CreditBillAdapter extends SimpleBaseAdapter<CreditBillInfo, CreditBillAdapter.HolderView> {
    public CreditBillAdapter(Context cxt, List<CreditBillInfo> listData) {
        super(cxt, listData);
    }

    /**
     * The fields are private, but the enclosing adapter may still assign them because this is an
     * inner class.
     */
    public class HolderView {
        private ImageView ivIcon;
        private TextView tvName;
        private TextView tvMoney;

    }

    @Override
    public HolderView findHolderView(View convertView, int position) {
        HolderView holderView = new HolderView();
        holderView.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon_adapter_creditbill_listitem);
        holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_adapter_creditbill_listitem);
        holderView.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney_adapter_creditbill_listitem);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, CreditBillInfo obj, int position) {
        holderView.tvName.setText(obj.month + "月信用账单");
        // For example, an amount of 500 and a repayment of 200 gives 300 still owed.
        double needsPayAmount = PriceUtil.subtractPrice(obj.amount, obj.repayment);// 当月欠款金额 ＝ 账单金额 － 账单已还款金额
        // Zero or less counts as paid off: amount 500 with repayment 500 gives 0 and shows 无欠款,
        // and an overpayment gives a negative value that is treated the same way.
        if (needsPayAmount <= 0) {
            holderView.ivIcon.setImageResource(R.drawable.credit_bill_icon1);
            holderView.tvMoney.setText(Html.fromHtml("<font color='#666666'>无欠款</font>"));
        } else {
            holderView.ivIcon.setImageResource(R.drawable.credit_bill_icon2);
            holderView.tvMoney.setText("￥：" + PriceUtil.formatGeneral(needsPayAmount));
        }
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.adapter_creditbill_listitem;
    }

}
