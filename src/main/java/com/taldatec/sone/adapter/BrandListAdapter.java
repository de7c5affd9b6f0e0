/*
 * Binds brand records into rows with an icon and a name. One shared ImageOptions, set up in the
 * constructor, controls how every icon is loaded. AQuery fetches each icon by URL during
 * setHolderView.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.taldatec.sone.R;
import com.taldatec.sone.model.BrandInfo;

import java.util.List;

/**
 * 品牌列表
 * <p>
 */
public class BrandListAdapter extends SimpleBaseAdapter<BrandInfo, BrandListAdapter.HolderView> {

	private AQuery mAQuery;

	/**
	 * Shared by every row, so changing it affects all later icon loads.
	 */
	private ImageOptions mImgOpt;
	
	public BrandListAdapter(Context cxt, List<BrandInfo> listData) {
		super(cxt, listData);
		mAQuery = new AQuery(cxt);
		mImgOpt = new ImageOptions();
		mImgOpt.memCache = true;
		mImgOpt.fileCache = true;
		// Shown in place of the icon when the image cannot be loaded.
		mImgOpt.fallback = R.drawable.brand_default;
		// Asks AQuery to decode images scaled down to about 100 px wide, which saves memory for
		// small icons.
		mImgOpt.targetWidth = 100;
	}

	@Override
	public HolderView findHolderView(View convertView, int position) {
		HolderView holderView = new HolderView();
		holderView.ivImg = (ImageView) convertView.findViewById(R.id.ivImg_adapter_brandlist_layout);
		holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_adapter_brandlist_layout);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, BrandInfo objItem, int position) {
		// Concatenating an empty string passes the path to AQuery as a String.
		mAQuery.id(holderView.ivImg).image(objItem.iconPath+"", mImgOpt);
		holderView.tvName.setText(objItem.name);
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.adapter_brandlist_layout;
	}

	public final class HolderView {
		public ImageView ivImg;
		public TextView tvName;
	}

}
