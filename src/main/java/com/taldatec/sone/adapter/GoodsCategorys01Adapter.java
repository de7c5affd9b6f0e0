/*
 * Lists goods categories as plain text rows and highlights one selected row, the first until
 * setSelectedPosition is called.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.GoodsCategory;

import java.util.List;

public class GoodsCategorys01Adapter extends SimpleBaseAdapter<GoodsCategory,TextView>{
	private AQuery mAQuery;
	private int mSelectedPosition=0;
	
	public GoodsCategorys01Adapter(Context cxt,
			List<GoodsCategory> listData) {
		super(cxt, listData);
		mAQuery=new AQuery(cxt);
	}

	@Override
	public TextView findHolderView(View convertView, int position) {
		// The whole row view is cast and used as the holder, so the row layout's root must be a
		// TextView.
		return (TextView)convertView;
	}

	@Override
	public void setHolderView(TextView holderView, GoodsCategory objItem,
			int position) {
		holderView.setText(objItem.name);
		// Both branches set background and text colour, so only the selected row keeps the
		// highlight.
		if(mSelectedPosition==position){
			holderView.setBackgroundColor(Color.parseColor("#F0F0F0"));
			holderView.setTextColor(Color.parseColor("#C2170D"));
		}else{
			holderView.setBackgroundResource(R.drawable.lube_list_item_bg);
			holderView.setTextColor(Color.parseColor("#333333"));
		}
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.adapter_category_dealer_listitem;
	}
	
	/**
	 * Refreshes all rows so the previous selection loses its highlight and the new one gains it.
	 */
	public void setSelectedPosition(int position){
		mSelectedPosition=position;
		notifyDataSetChanged();
	}
}
