/*
 * Runs an ad carousel. showAdvData builds an AdvAdapter over a copy of the list, adds one
 * non-clickable dot per ad to the RadioGroup, checks the first dot, and starts auto-advance when
 * there are two or more ads. This object is also the page listener that keeps the dots in step,
 * the tap listener, and the Runnable that mHandler reposts every 4 s. recycle removes pending
 * posts; without it the Runnable keeps rescheduling itself.
 */
package com.taldatec.sone.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taldatec.sone.R;
import com.taldatec.sone.ViewPagerImageActivity;
import com.taldatec.sone.adapter.AdvAdapter;
import com.taldatec.sone.model.AdvInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：图片页、页码圆点、自动翻页、点击回调（未设置回调时点击查看大图）
 */
public class AdvShowUtil implements ViewPager.OnPageChangeListener, AdvAdapter.OnItemClickListener, Runnable {
	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long TURN_PAGE_DELAY = 4000;

	private Context mContext;
	private ViewPager mAdViewPager;
	private RadioGroup mAdPointGroup;
	private int mPointResid;
	private AdvAdapter.OnItemClickListener mOnItemClickListener;
	/**
	 * Holds its own copy, so later changes to the caller's list do not change the page count.
	 */
	private List<AdvInfo> mData = new ArrayList<AdvInfo>();
	/**
	 * Tied to the constructing thread's Looper; run moves the pager, so the object should be built
	 * on the main thread.
	 */
	private Handler mHandler = new Handler();

	public AdvShowUtil(Context context, ViewPager adViewPager, RadioGroup adPointGroup) {
		mContext = context;
		mAdViewPager = adViewPager;
		mAdPointGroup = adPointGroup;

		mAdViewPager.setOnPageChangeListener(this);
	}

	public void setOnItemClickListener(AdvAdapter.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setPointResid(int pointResid) {
		mPointResid = pointResid;
	}

	public void showAdvData(List<AdvInfo> data) {
		// Cancels a pending turn for the old data, so only one auto-advance chain runs.
		mHandler.removeCallbacks(this);
		mData = new ArrayList<AdvInfo>(data);
		AdvAdapter adAdapter = new AdvAdapter(mContext, mData);
		adAdapter.setOnItemClickListener(this);
		mAdViewPager.setAdapter(adAdapter);

		mAdPointGroup.removeAllViews();
		// Dot size and spacing come from the drawable's height. With a height of 12 px each dot is
		// 12×12 px with 12 px on each side, so it takes 36 px of width.
		int height = mContext.getResources().getDrawable(R.drawable.repayment_point).getIntrinsicHeight();
		for (int i = 0; i < mData.size(); i++) {
			RadioButton radioBtn = (RadioButton) LayoutInflater.from(mContext)
					.inflate(R.layout.repayment_point_layout, null);
			// A value of 0 keeps the button drawable from the inflated layout.
			if (mPointResid != 0) {
				radioBtn.setButtonDrawable(mPointResid);
			}
			// The dots are not clickable; they only show the current page.
			radioBtn.setClickable(false);

			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(height, height);
			params.leftMargin = height;
			params.rightMargin = height;
			mAdPointGroup.addView(radioBtn, params);
		}

		if (mData.isEmpty()) {
			mAdPointGroup.setVisibility(View.GONE);
		} else {
			mAdPointGroup.setVisibility(View.VISIBLE);
			((RadioButton) mAdPointGroup.getChildAt(0)).setChecked(true);
			// A single ad is not auto-scrolled.
			if (mData.size() > 1) {
				mHandler.postDelayed(this, TURN_PAGE_DELAY);
			}
		}
	}

	public void recycle() {
		mHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// Wraps around: with 3 ads, page 2 goes to (2+1)%3 = 0.
		mAdViewPager.setCurrentItem((mAdViewPager.getCurrentItem() + 1) % mData.size());
		// Reposts itself; the chain stops only when removeCallbacks runs.
		mHandler.postDelayed(this, TURN_PAGE_DELAY);
	}

	@Override
	public void onItemClick(int position) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(position);
		} else {
			// With no listener set, the viewer opens with every ad's image URL, starting at the
			// tapped index.
			ArrayList<String> urls = new ArrayList<String>();
			for (AdvInfo info : mData) {
				urls.add(info.firstImagePath);
			}
			Intent intent = new Intent(mContext, ViewPagerImageActivity.class);
			intent.putStringArrayListExtra("imgUrls", urls);
			intent.putExtra("defaultIndex", position);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Every page has a matching dot, so the child at position exists.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) mAdPointGroup.getChildAt(position)).setChecked(true);
	}
}
