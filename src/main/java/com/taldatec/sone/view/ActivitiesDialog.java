/*
 * Builds a promotion explanation for one of four kinds fixed in the constructor. Callers set the
 * title and the parameters for that kind before the first show, because onCreate reads the fields
 * once to fill the layout. VIP and HOT show a struck-through original price and the promotional
 * price. FULL and FLOOR flatten the rule's tiers into hint and gift rows for FullRuleGiftsAdapter.
 * Only FLOOR keeps the add-goods button, which dismisses the dialog and passes the rule to the
 * OnEventListener.
 */
package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.adapter.FullRuleGiftsAdapter;
import com.taldatec.sone.model.FullRuleGiftsInfo;
import com.taldatec.sone.model.MarketingGoodsRule;
import com.taldatec.sone.model.MarketingGoodsRuleEntry;
import com.taldatec.sone.model.MarketingGoodsRuleGift;

import java.util.ArrayList;
import java.util.List;

/**
 * Explains one promotion of a goods item: VIP price, hot sale with its time window, full-quantity
 * tiers with gifts, or a multi-buy rule with an "add goods" button. Setters are read in onCreate.
 */
public class ActivitiesDialog extends Dialog implements View.OnClickListener {

    /**
     * VIP and HOT read the price fields; FULL and FLOOR read the rule field.
     */
    public enum TYPE {
        VIP, HOT, FULL, FLOOR
    }

    private TYPE mType;

    private OnEventListener mEventListener;

    /**
     * Starts empty, so the title view gets no null text when setTitle is never called.
     */
    private CharSequence mTitle = "";

    // VIP、爆款
    private String mBeginTime;
    private String mEndTime;
    private String mOriginPrice;
    private String mPrice;
    private String mUnit;

    // 满量优惠、多买优惠
    private MarketingGoodsRule mRule;

    public ActivitiesDialog(Context context, TYPE type) {
        super(context, R.style.dialog);
        mType = type;
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Does not call super: the text is only kept for the custom title view filled in onCreate.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setVipParam(String originPrice, String price, String unit) {
        mOriginPrice = originPrice;
        mPrice = price;
        mUnit = unit;
    }

    public void setHotParam(String beginTime, String endTime, String originPrice, String price, String unit) {
        mBeginTime = beginTime;
        mEndTime = endTime;
        mOriginPrice = originPrice;
        mPrice = price;
        mUnit = unit;
    }

    /**
     * Both rule setters write the same field; the type given to the constructor decides how the
     * rule is shown.
     */
    public void setFullParam(MarketingGoodsRule rule) {
        mRule = rule;
    }

    public void setMultiOrderRule(MarketingGoodsRule rule) {
        mRule = rule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activities);

        ((TextView) findViewById(R.id.tvTitle_dialog_activities)).setText(mTitle);

        View llPrice = findViewById(R.id.llPrice_dialog_activities);
        TextView tvTime = (TextView) findViewById(R.id.tvTime_dialog_activities);
        ListView lvRule = (ListView) findViewById(R.id.lvRule_dialog_activities);
        TextView tvHint = (TextView) findViewById(R.id.tvHint_dialog_activities);
        View btnAddGoods = findViewById(R.id.btnAddGoods_dialog_activities);

        // The branches split the layout: the price block for VIP and HOT, and the rule list, hint
        // and button for FULL and FLOOR.
        if(mType == TYPE.VIP || mType == TYPE.HOT) {
            lvRule.setVisibility(View.GONE);
            tvHint.setVisibility(View.GONE);
            btnAddGoods.setVisibility(View.GONE);

            if(mType == TYPE.HOT) {
                // The begin and end strings are shown exactly as set, without parsing.
                tvTime.setText("活动时间：" + mBeginTime + " 至 " + mEndTime);
            } else {
                tvTime.setVisibility(View.GONE);
            }
            TextView tvOriginPrice = (TextView) findViewById(R.id.tvOriginPrice_dialog_activities);
            // With originPrice "12.5" and unit "kg" this reads 原价：12.5/kg, drawn struck through by
            // the paint flag on the next line.
            tvOriginPrice.setText("原价：" + mOriginPrice + "/" + mUnit);
            tvOriginPrice.setPaintFlags(tvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ((TextView) findViewById(R.id.tvPrice_dialog_activities))
                    .setText((mType == TYPE.VIP ? "VIP价：" : "爆款价：") + mPrice + "/" + mUnit);
        } else {
            llPrice.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);

            // 每一档：先一行提示，再每个赠品一行
            List<FullRuleGiftsInfo> items = new ArrayList<FullRuleGiftsInfo>();
            // mRule must have been set for FULL and FLOOR. A null tier list or gift list just
            // gives fewer rows.
            if(mRule.marketingGoodsRuleEntrys != null) {
                for(MarketingGoodsRuleEntry entry : mRule.marketingGoodsRuleEntrys) {
                    // For example, two tiers with two gifts and no gifts give four rows: hint,
                    // gift, gift, hint.
                    FullRuleGiftsInfo hintItem = new FullRuleGiftsInfo();
                    hintItem.isShowHint = true;
                    hintItem.hint = entry.hint;
                    items.add(hintItem);
                    if(entry.marketingGoodsRuleGifts != null) {
                        for(MarketingGoodsRuleGift gift : entry.marketingGoodsRuleGifts) {
                            FullRuleGiftsInfo giftItem = new FullRuleGiftsInfo();
                            giftItem.isShowGift = true;
                            giftItem.giftUrl = gift.imagePath;
                            giftItem.giftName = gift.name;
                            giftItem.giftAmount = gift.giftAmount;
                            items.add(giftItem);
                        }
                    }
                }
            }
            // The adapter gets the label 满量优惠 for FULL and 促销 for FLOOR.
            lvRule.setAdapter(new FullRuleGiftsAdapter(getContext(), mType == TYPE.FULL ? "满量优惠" : "促销", items));

            // The rule-level hint under the list is hidden when the rule has no hint text.
            if(TextUtils.isEmpty(mRule.hint)) {
                tvHint.setVisibility(View.GONE);
            } else {
                tvHint.setText(mRule.hint);
            }

            if(mType == TYPE.FLOOR) {
                btnAddGoods.setOnClickListener(this);
            } else {
                btnAddGoods.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first. The listener then gets the same rule the list was built
        // from.
        if(v.getId() == R.id.btnAddGoods_dialog_activities) {
            dismiss();
            if(mEventListener != null) mEventListener.onClickAddGoods(mRule);
        }
    }

    public interface OnEventListener {
        void onClickAddGoods(MarketingGoodsRule rule);
    }
}
