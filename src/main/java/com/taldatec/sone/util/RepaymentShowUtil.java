/*
 * Shows six credit-account fields as labelled pairs in a ViewPager, with a RadioGroup of page dots
 * that follows the paging. The constructor registers this object as the pager's page listener.
 * Each showData call replaces the adapter and rebuilds all dots, and onPageSelected checks the dot
 * whose index equals the selected page.
 */
package com.taldatec.sone.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taldatec.sone.R;
import com.taldatec.sone.adapter.RepaymentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RepaymentShowUtil implements ViewPager.OnPageChangeListener {
	private Context mContext;
	private ViewPager mViewPager;
	private RadioGroup mPointGroup;
	
	public RepaymentShowUtil(Context context, ViewPager viewPager, RadioGroup pointGroup) {
		mContext = context;
		mViewPager = viewPager;
		mPointGroup = pointGroup;
		
		mViewPager.setOnPageChangeListener(this);
	}
	
	public void showData(String totalCredit, String usedCredit
			, String remainingCredit, String frozenCredit
			, String accountPeriod
			, String accountpayment) {
		// The label strings are the pair names, and the order of the add calls fixes the display
		// order.
		List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
		data.add(new BasicNameValuePair("信用总额度", totalCredit));
		data.add(new BasicNameValuePair("已用信用额度", usedCredit));
		data.add(new BasicNameValuePair("剩余信用额度", remainingCredit));
		data.add(new BasicNameValuePair("冻结信用额度", frozenCredit));
		data.add(new BasicNameValuePair("账单周期", accountPeriod));
		data.add(new BasicNameValuePair("账单还款日", accountpayment));
		
		RepaymentAdapter adapter = new RepaymentAdapter(mContext, data);
		mViewPager.setAdapter(adapter);

		mPointGroup.removeAllViews();
		// 每页3项，向上取整得到页数
		int size = (data.size() + 2) / 3;
		// The dot drawable's intrinsic height serves as the dot's width, height and both side
		// margins, so the gap between dots is two dot heights.
		int height = mContext.getResources()
				.getDrawable(R.drawable.repayment_point)
				.getIntrinsicHeight();
				
		for (int i=0; i<size; i++) {
			RadioButton radioBtn = (RadioButton) LayoutInflater
					.from(mContext)
					.inflate(R.layout.repayment_point_layout, null);
			// Not clickable, so the dots only reflect the page and cannot be used to change it.
			radioBtn.setClickable(false);
			
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(height, height);
			params.leftMargin = height;
			params.rightMargin = height;
			
			mPointGroup.addView(radioBtn, params);
		}
		
		// Because data always holds six entries here, size is 2, so the group is shown and the
		// first dot is checked to match page 0.
		if (size == 0)
			mPointGroup.setVisibility(View.GONE);
		else {
			mPointGroup.setVisibility(View.VISIBLE);
			((RadioButton)mPointGroup.getChildAt(0)).setChecked(true);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * Relies on the dot at child index position matching the pager page at that position.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton)mPointGroup.getChildAt(position)).setChecked(true);
	}
}
