/*
 * Shows a filter's values as single-choice check boxes with a two-step selection. A tap only moves
 * the shown position and redraws. confirmCheckedPosition commits that position, and
 * cancelCheckedPosition reverts the display to the committed one. getCheckedValue reads the
 * committed position, so a tap counts for callers only after it is confirmed.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.taldatec.sone.R;
import com.taldatec.sone.model.GoodsFilters;

public class GoodsStyleAdapter extends SimpleBaseAdapter<GoodsFilters.Filter, CheckBox> {
    private GoodsFilters mGoodsFilters;
    private int mCheckedPosition = 0; // 当前选择的位置
    private int mShowCheckedPosition = 0; // 显示选择的参数位置

    public GoodsStyleAdapter(Context cxt, GoodsFilters goodsFilters) {
        super(cxt, goodsFilters.values);
        mGoodsFilters = goodsFilters;
    }

    public GoodsFilters getGoodsFilters() {
        return mGoodsFilters;
    }

    public GoodsFilters.Filter getCheckedValue() {
        // Both positions start at 0, so the first filter value is returned until another is
        // confirmed.
        return getItem(mCheckedPosition);
    }

    public void confirmCheckedPosition() {
        // No redraw is needed, because the boxes already show this position.
        mCheckedPosition = mShowCheckedPosition;
    }

    public void cancelCheckedPosition() {
        mShowCheckedPosition = mCheckedPosition;
        // The redraw puts the check back on the committed value after unconfirmed taps.
        notifyDataSetChanged();
    }

    @Override
    public CheckBox findHolderView(View convertView, int position) {
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chkStyleValue_goods_style_item_layout);
        return checkBox;
    }

    @Override
    public void setHolderView(CheckBox checkBox, GoodsFilters.Filter objItem, final int position) {
        checkBox.setText(objItem.name);
        // Only the shown position is checked, so exactly one box appears checked when the list is
        // not empty.
        if (position == mShowCheckedPosition) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked position is captured per bind, so a recycled box moves the selection
                // to the row it shows now.
                mShowCheckedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.goods_style_item_layout;
    }


}
