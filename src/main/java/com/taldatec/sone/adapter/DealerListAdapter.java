/*
 * Binds dealers to list rows showing the first image, the name, a main-products line and an option
 * button whose taps are forwarded with the row position. The image height is computed once in the
 * constructor from the screen width and applied to each holder's image when the holder is created.
 * Images load through a single AQuery shared by all rows.
 */
package com.taldatec.sone.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.DealerInfo;

import java.util.List;

public class DealerListAdapter extends SimpleBaseAdapter<DealerInfo,DealerListAdapter.HolderView>{
	private AQuery mAQuery;
	private int mImgHeight;
	/**
	 * Optional; taps are dropped while it is null.
	 */
	private OnEventListener mOnEventListener;
	
	public interface OnEventListener {
		void onOptionClick(int position);
	}
	
	public void setOnEventListener(OnEventListener onEventListener) {
		mOnEventListener = onEventListener;
	}
	
	public DealerListAdapter(Context cxt, List<DealerInfo> listData) {
		super(cxt, listData);
		mAQuery = new AQuery(cxt);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) cxt).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half of the screen width left after two dp10 margins; with a 1080 px wide screen and
		// dp10 at 30 px this gives (1080 - 60) / 2 = 510.
		mImgHeight=(dm.widthPixels-cxt.getResources().getDimensionPixelSize(R.dimen.dp10)*2)/2;
	}

	@Override
	public HolderView findHolderView(View convertView, int position) {
		HolderView holderView = new HolderView();
		holderView.ivImg = (ImageView) convertView
				.findViewById(R.id.ivImg_adapter_dealer_list);
		holderView.tvDealerName = (TextView) convertView
				.findViewById(R.id.tvDealerName_adapter_dealer_list);
		holderView.tvProducts = (TextView) convertView
				.findViewById(R.id.tvProducts_adapter_dealer_list);
		holderView.tvOption = (TextView) convertView
				.findViewById(R.id.tvOption_adapter_dealer_list);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mImgHeight);
		holderView.ivImg.setLayoutParams(params);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, DealerInfo objItem,
			final int position) {
		String imgUrl="";
		// Only the first image path is used; a null or empty list leaves imgUrl empty.
		if(objItem.imagePath!=null&&!objItem.imagePath.isEmpty()){
			imgUrl=objItem.imagePath.get(0);
		}
		mAQuery.id(holderView.ivImg).image(imgUrl);
		holderView.tvDealerName.setText(objItem.name);
		if(TextUtils.isEmpty(objItem.buziScope)){
			holderView.tvProducts.setText("主营产品：");
		}else{
			holderView.tvProducts.setText("主营产品："+objItem.buziScope);
		}
		// A new listener is set on every bind so it captures this bind's position rather than one
		// from an earlier use of the view.
		holderView.tvOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnEventListener != null) {
					mOnEventListener.onOptionClick(position);
				}
			}
		});
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.adapter_dealer_list;
	}
	
	public final class HolderView {
		public ImageView ivImg;
		public TextView tvDealerName;
		public TextView tvProducts;
		public TextView tvOption;
    }

}
