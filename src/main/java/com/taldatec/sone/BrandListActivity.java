/*
 * Lists brands fetched from the server and opens a brand's introduction page when a row is tapped.
 * mListData is the same object the adapter shows, so the load callback fills it in place and then
 * notifies the adapter.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sone.adapter.BrandListAdapter;
import com.taldatec.sone.http.BrandListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.BrandInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌列表页
 */
public class BrandListActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	private final String TAG = "BrandListActivity";
	private ListView mListView;
	private List<BrandInfo> mListData;
	private BrandListAdapter mAdapter;
	
	/**
	 * The list is created here so it exists before onCreate binds the adapter to it.
	 */
	public BrandListActivity(){
		super();
		mListData = new ArrayList<BrandInfo>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandlist);
		initView();
		mAdapter = new BrandListAdapter(this, mListData);
		mListView.setAdapter(mAdapter);
        loadBrandData();
	}
	
	private void initView(){
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("品牌介绍");
		mListView = (ListView)findViewById(R.id.listview_activity_brandlist);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ivBack_common_title){
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, BrandIntroduceActivity.class);
		// BrandIntroduceActivity reads this as its "data" extra and needs it for its title and its
		// request.
		intent.putExtra("data", mListData.get(position));
		startActivity(intent);
	}
	
	
	/**
	 * 加载品牌数据
	 */
	private void loadBrandData(){
		showProgressDialog(getString(R.string.loading));
		HttpRequest httpRequest = new HttpRequest(this);
		httpRequest.addBodyParam("categoryId", 0);
		httpRequest.addBodyParam("sortType", 1);
		httpRequest.exec("brand/querybrandlist", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int statusCode, String exception) {
				dismissProgressDialog();
				if(doDefaultCallback(data, statusCode, exception)){
					// The list is cleared once the default callback check passes, before parsing.
					// It is refilled and redrawn only when the parser result is 2.
					mListData.clear();
					BrandListParser parser = new BrandListParser(data);
					int result = doDefaultParser(parser);
					if(result==2){
						mListData.addAll(parser.data.body);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
