/*
 * Shows brands grouped by first letter, with a letter header on the first row of each group and a
 * highlight on the checked brand. It keeps a map from each letter to the first position where it
 * appears. The map is built in the constructor and rebuilt whenever notifyDataSetChanged is
 * called. getLetterPosition and the header logic in setHolderView both read it, so the list must
 * already be sorted by letter for each letter to form one block. Clicks on a brand name go to an
 * optional listener.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.BrandInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品牌筛选
 * 
 */
public class BrandFiltrateAdapter extends SimpleBaseAdapter<BrandInfo, BrandFiltrateAdapter.HolderView> {
	
	/**
	 * Example: letters A, A, B, C, C give {A:0, B:2, C:3}, so rows 0, 2 and 3 get headers. A null
	 * firstCharacter is stored as a null key, which HashMap allows.
	 */
	private Map<String, Integer> mLetterPositionMap = new HashMap<String, Integer>();// 记录字母与position的对应关系
	
	/**
	 * Null means no brand is checked, because equals(null) is false for every row.
	 */
	private String mCheckedId = null;// 记录当前已经选中的品牌id
	
	private AQuery mAQuery;
	
	private OnItemClickListener mOnItemClickListener;
	
	public interface OnItemClickListener {
		public void onItemClick(BrandInfo brand);
	}
	
	public BrandFiltrateAdapter(Context cxt, List<BrandInfo> listData) {
		super(cxt, listData);
		mAQuery = new AQuery(cxt);
		if(listData != null) {
			// The map is empty at this point, so clearing it here changes nothing; the same loop
			// appears again in notifyDataSetChanged.
			mLetterPositionMap.clear();
			for(int i = 0; i < listData.size(); i++) {
				String letter = listData.get(i).firstCharacter;
				// Only the first index of each letter is kept, so later rows with the same letter
				// never overwrite it.
				if(!mLetterPositionMap.containsKey(letter)) {
					mLetterPositionMap.put(letter, i);
				}
			}
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
	public void setCheckedId(String checkedId) {
		mCheckedId = checkedId;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The map is rebuilt from the adapter's current list, so anyone who changes mListData must
		// call this for headers and getLetterPosition to stay correct.
		if(mListData != null) {
			mLetterPositionMap.clear();
			for(int i = 0; i < mListData.size(); i++) {
				String letter = mListData.get(i).firstCharacter;
				if(!mLetterPositionMap.containsKey(letter)) {
					mLetterPositionMap.put(letter, i);
				}
			}
		}
	}
	
	/**
	 * 获取字母第一次出现的position
	 */
	public int getLetterPosition(String letter) {
		// Checking containsKey first avoids unboxing a null Integer and gives -1 for a letter with
		// no brands.
		return mLetterPositionMap.containsKey(letter) ? mLetterPositionMap.get(letter) : -1;
	}

	@Override
	public HolderView findHolderView(View convertView, int position) {
		HolderView holderView = new HolderView();
		holderView.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter_brand_filtrate_listitem);
		holderView.vLine = (View) convertView.findViewById(R.id.vLine_brand_filtrate_listitem);
		holderView.ivBrand = (ImageView) convertView.findViewById(R.id.ivBrand_brand_filtrate_listitem);
		holderView.tvBrand = (TextView) convertView.findViewById(R.id.tvBrand_brand_filtrate_listitem);
		holderView.ivChecked = (ImageView) convertView.findViewById(R.id.ivChecked_brand_filtrate_listitem);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, final BrandInfo objItem, int position) {
		// containsValue scans every entry, so each bind costs time in proportion to the number of
		// distinct letters.
		if (mLetterPositionMap.containsValue(position)) {
			holderView.tvLetter.setText(objItem.firstCharacter);
			holderView.tvLetter.setVisibility(View.VISIBLE);
			holderView.vLine.setVisibility(View.VISIBLE);
		}else {
			holderView.tvLetter.setVisibility(View.GONE);
			holderView.vLine.setVisibility(View.GONE);
		}
		
		mAQuery.id(holderView.ivBrand).image(objItem.iconPath, true, true);
		holderView.tvBrand.setText(objItem.name);
		// The item's id is the receiver, so objItem.id must not be null.
		if(objItem.id.equals(mCheckedId)) {
			holderView.ivChecked.setVisibility(View.VISIBLE);
			holderView.tvBrand.setTextColor(Color.parseColor("#C2170D"));
		}else {
			holderView.ivChecked.setVisibility(View.INVISIBLE);
			holderView.tvBrand.setTextColor(Color.parseColor("#333333"));
		}
		// A new listener is made on every bind and captures the current objItem, so a reused row
		// reports the brand it shows now. Only the name text is clickable.
		holderView.tvBrand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null) {
					// With no listener set, clicks are ignored.
					mOnItemClickListener.onItemClick(objItem);
				}
			}
		});
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.brand_filtrate_listitem;
	}

	public class HolderView {
		public TextView tvLetter;
		public View vLine;
		public ImageView ivBrand;
		public TextView tvBrand;
		public ImageView ivChecked;
		
		public HolderView() {
		}
		
	}

}
