/*
 * Binds activity-group records into list rows, each with an image, a title and an optional date
 * range. The constructor works out one image height from the screen width and keeps it.
 * findHolderView applies that height to every row's image as it looks up the row's views, and
 * setHolderView fills them per item. The constructor needs an Activity context because it reads
 * display metrics through the window manager.
 */
package com.taldatec.sone.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.ActivitysGroup;
import com.taldatec.sone.util.DateUtil;

import java.util.List;

public class ActivitysGroupAdapter extends SimpleBaseAdapter<ActivitysGroup, ActivitysGroupAdapter.HolderView> {

	private AQuery mAQuery;
	
	/**
	 * Pixel height shared by all row images, fixed once in the constructor.
	 */
	private int mImageHeight;
	
	public ActivitysGroupAdapter(Context cxt, List<ActivitysGroup> listData) {
		super(cxt, listData);
		mAQuery = new AQuery(cxt);
		// 图片的高度为屏幕宽度减去左右边距后的1/4
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)cxt).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int imgWidth = dm.widthPixels - cxt.getResources().getDimensionPixelOffset(R.dimen.activity_margin)*2;
		// Example: a 1080 px wide screen with a 30 px activity_margin gives 1080 - 60 = 1020 px,
		// so the height is 255 px.
		mImageHeight = imgWidth/4;
	}

	@Override
	public HolderView findHolderView(View convertView, int position) {
		HolderView holderView = new HolderView();
		holderView.ivImg = (ImageView) convertView.findViewById(R.id.ivImg_adapter_activitys_group_listitem);
		holderView.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle_adapter_activitys_group_listitem);
		holderView.tvTime = (TextView) convertView.findViewById(R.id.tvTime_adapter_activitys_group_listitem);
		// Height is set while the views are looked up, not on every bind, since it is the same for
		// every row.
		setImgHeight(holderView.ivImg);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, final ActivitysGroup objItem, int position) {
		// The two true flags ask AQuery to use its memory cache and its file cache for the
		// downloaded image.
		mAQuery.id(holderView.ivImg).image(objItem.listImager, true, true);
		holderView.tvTitle.setText(objItem.name);
		// A zero in either timestamp hides the time line, and both branches set visibility so a
		// reused holder never keeps the previous item's text showing.
		if(objItem.beginTime != 0 && objItem.endTime != 0) {
			holderView.tvTime.setText("活动时间："+formatTime(objItem.beginTime)+"-"+formatTime(objItem.endTime));
			holderView.tvTime.setVisibility(View.VISIBLE);
		}else {
			holderView.tvTime.setVisibility(View.GONE);
		}
	}
	
	private String formatTime(long time) {
		// Timestamps are shown as year.month.day only, so a range within one day shows the same
		// date twice.
		return DateUtil.formatDate(time, "yyyy.MM.dd");
	}
	
	// 设置图片的高度
	private void setImgHeight(ImageView view) {
		// The cast assumes the image sits directly in a LinearLayout; another parent type throws
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
		if(params == null) {
			// With no existing params the image fills the parent's width and takes the computed
			// height.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mImageHeight);
		}else {
			params.height = mImageHeight;
		}
		view.setLayoutParams(params);
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.adapter_activitys_group_listitem;
	}

	public final class HolderView {
		public ImageView ivImg;
		public TextView tvTitle;
		public TextView tvTime;
		
	}

}
