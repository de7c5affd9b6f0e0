/*
 * Binds gift-rule entries to rows that can show a hint line, a gift line, both or neither, decided
 * per item by its isShowHint and isShowGift flags. The hint label text comes from the constructor
 * and is the same on every row. The hint text, gift image, gift name and amount come from each
 * item.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.FullRuleGiftsInfo;

import java.util.List;

public class FullRuleGiftsAdapter extends SimpleBaseAdapter<FullRuleGiftsInfo,FullRuleGiftsAdapter.HolderView>{
	private AQuery mAQuery;
	/**
	 * Shown in front of each visible hint; set once for the whole list.
	 */
	private String mHintLabel;
	
    public FullRuleGiftsAdapter(Context cxt, String hintLabel,List<FullRuleGiftsInfo> listData) {
	    super(cxt, listData);
	    mHintLabel=hintLabel;
	    mAQuery=new AQuery(cxt);
    }
	
	@Override
    public HolderView findHolderView(View convertView, int position) {
		HolderView holderView=new HolderView();
		holderView.llHintArea=(LinearLayout)convertView.findViewById(R.id.llHintArea_adapter_full_rule_gifts_listitem_layout);
		holderView.tvHintLabel=(TextView)convertView.findViewById(R.id.tvHintLabel_adapter_full_rule_gifts_listitem_layout);
		holderView.tvHint=(TextView)convertView.findViewById(R.id.tvHint_adapter_full_rule_gifts_listitem_layout);
		holderView.llGiftArea=(LinearLayout)convertView.findViewById(R.id.llGiftArea_adapter_full_rule_gifts_listitem_layout);
		holderView.ivGift=(ImageView)convertView.findViewById(R.id.ivGift_adapter_full_rule_gifts_listitem_layout);
		holderView.tvGiftName=(TextView)convertView.findViewById(R.id.tvGiftName_adapter_full_rule_gifts_listitem_layout);
		holderView.tvGiftAmount=(TextView)convertView.findViewById(R.id.tvGiftAmount_adapter_full_rule_gifts_listitem_layout);
	    return holderView;
    }

	@Override
    public void setHolderView(HolderView holderView, FullRuleGiftsInfo objItem,
            int position) {
		// Both branches set visibility explicitly, so a row's look depends only on the current
		// item and not on what the view showed before.
		if(!objItem.isShowHint){
			holderView.llHintArea.setVisibility(View.GONE);
		}else{
			holderView.llHintArea.setVisibility(View.VISIBLE);
			holderView.tvHintLabel.setText(mHintLabel);
			holderView.tvHint.setText(objItem.hint);
		}
		
		if(!objItem.isShowGift){
			holderView.llGiftArea.setVisibility(View.GONE);
		}else{
			holderView.llGiftArea.setVisibility(View.VISIBLE);
			// AQuery loads the gift image with memory and file caching enabled.
			mAQuery.id(holderView.ivGift).image(objItem.giftUrl,true,true);
			holderView.tvGiftName.setText(objItem.giftName);
			// Amounts are shown as a multiplier; for example 3 becomes X3.
			holderView.tvGiftAmount.setText("X"+objItem.giftAmount);
		}
    }

	@Override
	public int getLayoutResid(int position) {
		return R.layout.adapter_full_rule_gifts_listitem_layout;
	}
	
	public final class HolderView {
		public LinearLayout llHintArea;
		public TextView tvHintLabel;
		public TextView tvHint;
		
		public LinearLayout llGiftArea;
		public ImageView ivGift;
		public TextView tvGiftName;
		public TextView tvGiftAmount;
    }

}
