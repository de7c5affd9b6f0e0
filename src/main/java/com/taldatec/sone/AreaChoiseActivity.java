/*
 * Lets the user pick a province, city and county from a three-level area tree passed in the
 * intent, and returns the chosen indexes. mCurrentLevel tracks which level the list shows: 0 is
 * provinces, 1 is the cities of mProvinceIndex, and 2 is the counties of that province's
 * mCityIndex. Each tap copies the next level's children into mShowAreaData, the one list the
 * adapter shows. A tap at level 2 ends the page with RESULT_OK, and back steps up one level only
 * when the caller allowed it.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sone.adapter.AreaChoiseAdapter;
import com.taldatec.sone.model.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择
 */
public class AreaChoiseActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private TextView mTvChoiseArea;
	private ListView mListView;
	
	private int mCurrentLevel;//当前级别
	private List<AreaInfo> mAreaData;//列表数据
	/**
	 * Cleared and refilled on each level change. The adapter holds this same list, so it must only
	 * be changed in place and then followed by notifyDataSetChanged, never replaced.
	 */
	private List<AreaInfo> mShowAreaData = new ArrayList<AreaInfo>();//显示的数据
	private AreaChoiseAdapter mAdapter;//适配器
	
	private int mProvinceIndex;//省序列
	private int mCityIndex;//市序列
	private int mCountyIndex;//县（区）序列
	private boolean mCanBackParentArea;//是否能返回父级区域

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areachoise);
		mAreaData = (List<AreaInfo>) getIntent().getSerializableExtra("areaData");
		mCountyIndex = getIntent().getIntExtra("countyIndex", 0);
		mCanBackParentArea = getIntent().getBooleanExtra("canBackParentArea", false);
		initView();
		if(mAreaData!=null){
			// With back allowed, the page starts at the province level. Otherwise it opens
			// straight at level 2, showing the counties of the province and city at the indexes
			// those fields hold now. A missing child list, or an exception while reading one,
			// leaves the list empty.
			if(mCanBackParentArea){
				mShowAreaData.addAll(mAreaData);
			}else{
				mCurrentLevel = 2;
				try {
					if(mAreaData.get(mProvinceIndex).children.get(mCityIndex).children!=null){
						mShowAreaData.addAll(mAreaData.get(mProvinceIndex).children.get(mCityIndex).children);
						mTvChoiseArea.setText(mAreaData.get(mProvinceIndex).areaName+" > "+mAreaData.get(mProvinceIndex).children.get(mCityIndex).areaName);
						mTvChoiseArea.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mAdapter = new AreaChoiseAdapter(this, mShowAreaData);
			mListView.setAdapter(mAdapter);
			// The incoming county index is pre-selected only in the county-only mode.
			if(!mCanBackParentArea){
				mListView.setSelection(mCountyIndex);
				mAdapter.setSelectItem(mCountyIndex, true);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ivBack_common_title){
			onBackPressed();
		}
	}
	
	private void initView(){
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("地址选择");
		mTvChoiseArea = (TextView)findViewById(R.id.tvChoiseArea_activity_areachoise);
		mTvChoiseArea.setVisibility(View.GONE);
		mListView = (ListView)findViewById(R.id.listview_activity_areachoise);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// Steps from counties back to that province's cities, or from cities back to provinces,
		// scrolling to the item chosen before. At the top level, or when stepping back is not
		// allowed, the page closes.
		if(mCanBackParentArea && mCurrentLevel!=0){
			mShowAreaData.clear();
			if(mCurrentLevel==2){
				mCurrentLevel = 1;
				mShowAreaData.addAll(mAreaData.get(mProvinceIndex).children);
				mTvChoiseArea.setText(mAreaData.get(mProvinceIndex).areaName);
				mListView.setSelection(mCityIndex);
			}else if(mCurrentLevel==1){
				mCurrentLevel = 0;
				mShowAreaData.addAll(mAreaData);
				mTvChoiseArea.setVisibility(View.GONE);
				mListView.setSelection(mProvinceIndex);
			}
			mAdapter.notifyDataSetChanged();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mShowAreaData.clear();
		mTvChoiseArea.setText("");
		mTvChoiseArea.setVisibility(View.VISIBLE);
		// Example: tapping row 3 of the provinces sets level 1 and mProvinceIndex 3. Tapping row 1
		// then sets level 2 and mCityIndex 1. Tapping row 4 returns provinceIndex 3, cityIndex 1
		// and countyIndex 4.
		if(mCurrentLevel==0){
			mCurrentLevel = 1;
			mProvinceIndex = position;
			// A node with no children leaves the list empty while the level still advances, so the
			// header shows as visible but blank.
			if(mAreaData.get(mProvinceIndex).children!=null){
				mShowAreaData.addAll(mAreaData.get(mProvinceIndex).children);
				mTvChoiseArea.setText(mAreaData.get(mProvinceIndex).areaName);
			}
			mAdapter.notifyDataSetChanged();
			if(mAdapter.getCount()>0){
				mListView.setSelection(0);
			}
		}else if(mCurrentLevel==1){
			mCurrentLevel = 2;
			mCityIndex = position;
			if(mAreaData.get(mProvinceIndex).children.get(mCityIndex).children!=null){
				mShowAreaData.addAll(mAreaData.get(mProvinceIndex).children.get(mCityIndex).children);
				mTvChoiseArea.setText(mAreaData.get(mProvinceIndex).areaName+" > "+mAreaData.get(mProvinceIndex).children.get(mCityIndex).areaName);
			}
			mAdapter.notifyDataSetChanged();
			if(mAdapter.getCount()>0){
				mListView.setSelection(0);
			}
		}else if(mCurrentLevel==2){
			mCurrentLevel = 3;
			mCountyIndex = position;
			Intent intent = new Intent();
			intent.putExtra("provinceIndex", mProvinceIndex);
			intent.putExtra("cityIndex", mCityIndex);
			intent.putExtra("countyIndex", mCountyIndex);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
