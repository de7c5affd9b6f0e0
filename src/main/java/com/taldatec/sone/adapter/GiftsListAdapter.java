/*
 * Binds gifts to rows showing an image, the gift name and an X-prefixed amount, with images loaded
 * through one shared AQuery.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.GiftsInfo;

import java.util.List;

public class GiftsListAdapter extends SimpleBaseAdapter<GiftsInfo,GiftsListAdapter.HolderView>{
	private AQuery mAQuery;
	
	/**
	 * The fields are private, yet the enclosing adapter can still read and write them because Java
	 * lets an outer class reach its inner classes' members.
	 */
	public class HolderView{
		private ImageView ivImg;
		private TextView tvName;
		private TextView tvCount;
	}

	public GiftsListAdapter(Context cxt, List<GiftsInfo> listData) {
		super(cxt, listData);
		mAQuery=new AQuery(cxt);
	}

	@Override
    public HolderView findHolderView(View convertView, int position) {
		HolderView holderView=new HolderView();
		holderView.ivImg=(ImageView)convertView.findViewById(R.id.ivImg_adapter_giftslist_layout);
		holderView.tvName=(TextView)convertView.findViewById(R.id.tvName_adapter_giftslist_layout);
		holderView.tvCount=(TextView)convertView.findViewById(R.id.tvCount_adapter_giftslist_layout);
	    return holderView;
    }

	@Override
    public void setHolderView(HolderView holderView, GiftsInfo objItem,
            int position) {
		// Caches in memory and on disk, passes 0 as target width, and falls back to goods_default
		// when the image cannot be loaded.
		mAQuery.id(holderView.ivImg).image(objItem.imagePath,true,true,0,R.drawable.goods_default);
		holderView.tvName.setText(objItem.giftName);
		holderView.tvCount.setText("X"+objItem.amount);
    }

	@Override
	public int getLayoutResid(int position) {
		return R.layout.adapter_giftslist_layout;
	}
}
