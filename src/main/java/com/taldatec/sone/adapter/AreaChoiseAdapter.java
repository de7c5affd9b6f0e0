/*
 * Lists area names for step-by-step area picking, with a trailing icon per row. The row at the
 * position set by setSelectItem shows a selected icon when its show flag is true. Every other row
 * shows a next arrow.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.AreaInfo;

import java.util.List;

/**
 * 地址选择
 * 
 * 
 */
public class AreaChoiseAdapter extends
		SimpleBaseAdapter<AreaInfo, AreaChoiseAdapter.HolderView> {

	/**
	 * Defaults to 0, but nothing is marked until setSelectItem is called with show set to true.
	 */
	private int mSelectPosition;
	
	private boolean mShowSelect;
	
	public AreaChoiseAdapter(Context cxt, List<AreaInfo> listData) {
		super(cxt, listData);
	}
	
	/**
	 * 设置选中的item
	 */
	public void setSelectItem(int position, boolean show) {
		// The mark is tied to a row position, not an area, so it moves to another area if the list
		// contents change. The caller must refresh the list to show it.
		mSelectPosition = position;
		mShowSelect = show;
	}

	@Override
	public HolderView findHolderView(View convertView, int position) {
		HolderView holderView = new HolderView();
		holderView.tvName = (TextView) convertView
				.findViewById(R.id.tvName_areachoise_listitem_layout);
		holderView.ivMore = (ImageView) convertView
				.findViewById(R.id.ivMore_areachoise_listitem_layout);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, AreaInfo objItem, int position) {
		holderView.tvName.setText(objItem.areaName);
		// Both branches set an image, so a reused row drops an old selected icon.
		if(mShowSelect && position == mSelectPosition) {
			holderView.ivMore.setImageResource(R.drawable.singchoise_choise);
		}else {
			holderView.ivMore.setImageResource(R.drawable.next);
		}
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.areachoise_listitem_layout;
	}

	public final class HolderView {

		TextView tvName;

		ImageView ivMore;
	}

}
