/*
 * Lists credit bills for one year in a paged, pull-to-refresh list, with the year taken from the
 * text of mTvYear. Every query sends that text as the year parameter to credit/creditbillsmanage.
 * Picking a year in the dialog rewrites the text and reloads from page 0. The list reloads from
 * scratch on each resume, and tapping a bill opens CreditBillListActivity for that year and the
 * bill's month.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.adapter.CreditBillAdapter;
import com.taldatec.sone.http.CreditBillListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.CreditBillInfo;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.SingChoiceDialog;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 信用账单
 * 
 */
public class CreditBillActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	private final String TAG = "CreditBillActivity";
	
	private TextView mTvYear;
	private XListView mXListView;
	
	private View mEmptyView;
	
	private CreditBillAdapter mAdapter;
	private List<CreditBillInfo> mListData = new ArrayList<CreditBillInfo>();
	/**
	 * Page size for each request, and the divisor used to compute the next page index.
	 */
	private final int mPageSize = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_bill);
		initView();
		mAdapter = new CreditBillAdapter(this, mListData);
		mXListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate makes the first load happen on resume and refreshes
		// the list each time the screen comes back into view.
		loadData(true);
	}
	
	private void initView() {
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("信用账单");
		mTvYear = ((TextView)findViewById(R.id.tvYear_activity_credit_bill));
		mTvYear.setOnClickListener(this);
		mXListView = (XListView) findViewById(R.id.listView_activity_credit_bill);
		mXListView.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
		mXListView.setOnItemClickListener(this);
		mXListView.setXListViewListener(this);
		
		mEmptyView = findViewById(R.id.list_empty_view);
		((ImageView)findViewById(R.id.ivIcon_listview_empty_layout)).setImageResource(R.drawable.activities_list_empty_icon);
		((TextView)findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无信用账单");
	}

	@Override
	public void onClick(View v) {
		ViewClickDelayUtil.clickDelay(this, v);
		if(v.getId() == R.id.ivBack_common_title) {
			finish();
		} else if(v.getId() == R.id.tvYear_activity_credit_bill) {
			showYearDialog();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id is cast to an index into mListData; the year passed on is whatever mTvYear
		// currently shows.
		CreditBillInfo billInfo = mListData.get((int)id);
		Intent intent = new Intent(this, CreditBillListActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("year", mTvYear.getText().toString());
		intent.putExtra("month", billInfo.month);
		startActivity(intent);
	}
	
	private void showYearDialog() {
		final ArrayList<String> items = new ArrayList<String>();
		// Defaults to the first entry, the current year, when the shown text matches none of the
		// listed years.
		int position = 0;
		Calendar calendar = Calendar.getInstance();
		// Years run from the current calendar year down to 2015 inclusive, newest first; position
		// records the index of the year already shown, so the year before the current one gives
		// index 1.
		for (int i = calendar.get(Calendar.YEAR); i >= 2015; i --) {
			String item = String.valueOf(i);
			if(item.equals(mTvYear.getText().toString())) {
				position = items.size();
			}
			items.add(item);
		}
		final SingChoiceDialog dialog = new SingChoiceDialog(this);
		dialog.setTitle("选择年份");
		dialog.setItems(position, items);
		dialog.setMarkVisibility(View.INVISIBLE);
		dialog.setOnItemClickListener(new SingChoiceDialog.OnItemClickListener() {
			
			@Override
			public void onItemClick(SingChoiceDialog dialog, View v, int position) {
				dialog.dismiss();
				// Uses the index passed to the listener, not the outer position, to pick the new
				// year.
				mTvYear.setText(items.get(position));
				loadData(true);
			}
		});
		dialog.show();
	}

	@Override
	public void onLoadMore(XListView v) {
		loadData(false);
	}

	@Override
	public void onRefresh(XListView v) {
		loadData(true);
	}
	
	private void loadData(final boolean isRefresh) {
		HttpRequest httpRequest = new HttpRequest(this);
		// Page 0 on refresh; otherwise size / 20, so 20 loaded rows request page 1.
		httpRequest.setPageParam(isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);
		httpRequest.addBodyParam("year", mTvYear.getText().toString());

		showProgressDialog(getString(R.string.loading));
		httpRequest.exec("credit/creditbillsmanage" , new HttpRequest.OnCallbackListener() {
			
			@Override
			public void onCallback(String data, int status, String error) {
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				dismissProgressDialog();
				if (doDefaultCallback(data, status, error)) {
					CreditBillListParser parser = new CreditBillListParser(data);
					int code = doDefaultParser(parser);
					// Only code 2 changes the list, so a refresh that returns any other code keeps
					// the rows from before.
					if(code == 2) {
						if (isRefresh) {
							mListData.clear();
						}
						mListData.addAll(parser.data.body);
						mAdapter.notifyDataSetChanged();
						
						// Load-more is enabled only while fewer rows are held than page.total; a
						// missing page disables it.
						if (null != parser.data.page && mListData.size() < parser.data.page.total) {
							mXListView.setLoadMoreEnable(true);
						} else {
							mXListView.setLoadMoreEnable(false);
						}
					}
					// Reached only when doDefaultCallback passes, so a failed request leaves the
					// list and empty view as they were.
					if(mListData.isEmpty()){
						mXListView.setVisibility(View.GONE);
						mEmptyView.setVisibility(View.VISIBLE);
					}else{
						mXListView.setVisibility(View.VISIBLE);
						mEmptyView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
}
