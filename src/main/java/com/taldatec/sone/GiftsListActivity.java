/*
 * Shows a read-only list of gift entries passed in through the "data" serializable extra. The back
 * icon closes the screen.
 */
package com.taldatec.sone;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sone.adapter.GiftsListAdapter;
import com.taldatec.sone.model.GiftsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 赠品信息
 */
public class GiftsListActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView mListView;
	private GiftsListAdapter mAdapter;
	private List<GiftsInfo> mListData = new ArrayList<GiftsInfo>();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftslist);
		initView();
		// If the extra is missing or null, the adapter gets an empty list.
		if(getIntent().hasExtra("data")){
			List<GiftsInfo> data = (List<GiftsInfo>)getIntent().getSerializableExtra("data");
			if(data!=null){
				mListData.addAll(data);
			}
		}
		mAdapter = new GiftsListAdapter(this, mListData);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("赠品详情");
		mListView = (ListView)findViewById(R.id.listview_activity_giftslist);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ivBack_common_title){//返回
			finish();
		}
	}
	
}
