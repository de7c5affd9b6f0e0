/*
 * Lists the entries of one credit bill in a mode fixed at construction: type 0 for spending, and
 * any other value for repayments. The type chooses the sign before each amount, whether the more
 * arrow shows, and whether an order number line can appear. Entries whose derive is 0 show a
 * history label instead of a date.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.CreditBillDetailInfo;
import com.taldatec.sone.util.DateUtil;
import com.taldatec.sone.util.PriceUtil;

import java.util.List;

/**
 * 类 名：CreditBillDetailAdapter
 * <p/>
 * 描 述：单个信用账单明细列表(支出明细、付款明细)
 * <p/>
 */
public class CreditBillDetailAdapter extends SimpleBaseAdapter<CreditBillDetailInfo, CreditBillDetailAdapter.HolderView> {
    private int mType; // 0：消费明细，其他：还款明细
    /**
     * Set once from mType: "-" for spending entries and "+" for repayment entries.
     */
    private String mPreLable; // 金额前标签 + / -

    public CreditBillDetailAdapter(Context cxt, List<CreditBillDetailInfo> listData, int type) {
        super(cxt, listData);

        mType = type;
        mPreLable = mType == 0 ? "-" : "+";
    }

    public final class HolderView {
        public TextView tvTime;    //  信用账单时间
        public TextView tvMoney;   // 信用账单金额
        public ImageView ivMore;
        public TextView tvOrderNo; //  订单编号
    }

    public HolderView findHolderView(View convertView, int position) {
        HolderView holderView = new HolderView();
        holderView.tvTime = (TextView) convertView.findViewById(R.id.tvTime_adapter_billdetail_listitem_layout);
        holderView.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney_adapter_billdetail_listitem_layout);
        holderView.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo_adapter_billdetail_listitem_layout);
        holderView.ivMore = (ImageView) convertView.findViewById(R.id.ivMore_adapter_billdetail_listitem_layout);
        return holderView;
    }

    public void setHolderView(HolderView holderView, CreditBillDetailInfo obj, int position) {
        // Only spending rows show the arrow; GONE removes it from repayment rows entirely.
        holderView.ivMore.setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
        // derive 0 marks a history entry, so its createTime is not shown.
        if (obj.derive == 0) {
            holderView.tvTime.setText("历史");
        } else {
            holderView.tvTime.setText(DateUtil.formatDate(obj.createTime, "yyyy.MM.dd"));
        }

        // For example, in spending mode the text is "-￥" followed by the formatted amount.
        holderView.tvMoney.setText(mPreLable + "￥" + PriceUtil.formatGeneral(obj.amount));
        // The order number shows only for spending entries that are not history: type 0 with
        // derive 1 shows it, while type 0 with derive 0, or any type other than 0, hides it.
        if (mType == 0 && obj.derive != 0) {
            holderView.tvOrderNo.setText("订单编号：" + obj.orderNo);
            holderView.tvOrderNo.setVisibility(View.VISIBLE);
        } else {
            holderView.tvOrderNo.setVisibility(View.GONE);
        }
    }

    public int getLayoutResid(int position) {
        return R.layout.adapter_billdetail_listitem_layout;
    }
}
