/*
 * Shows a paged list of credit bill detail records for one account and type, fetched from
 * "credit/creditbillsdetaillist". onResume loads the first page while the list is empty,
 * pull-to-refresh reloads page 0 and replaces the rows, and load-more requests the next page and
 * appends it. Each response stops both loading indicators, enables load-more only while fewer rows
 * are held than the server's total, and swaps the list for an empty view when no rows exist.
 * Tapping a row of type 0 with a nonzero derive opens the order detail for its order number.
 */
package com.taldatec.sone.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taldatec.sone.OrderDetailActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.adapter.CreditBillDetailAdapter;
import com.taldatec.sone.http.CreditBillDetailListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.CreditBillDetailInfo;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class CreditBillDetailListFragment extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener{

	private final String TAG = "CreditBillDetailListFragment";

	private String mAccountId;
	private int mType;

	private XListView mListView;
	private View mEmptyView;

	private CreditBillDetailAdapter mAdapter;

	private List<CreditBillDetailInfo> mListData = new ArrayList<CreditBillDetailInfo>();

	/**
	 * Also sets the next page index: with 40 rows loaded, load-more asks for page 2.
	 */
	private final int mPageSize = 20;
	
	/**
	 * The arguments give type and account back to a fragment the system recreates.
	 */
	public static CreditBillDetailListFragment newInstance(int type, String accountId) {
		// The fields are set here too, but onCreate reads them back from the arguments, so both
		// paths give the same values.
		CreditBillDetailListFragment instance = new CreditBillDetailListFragment();
		instance.mType = type;
		instance.mAccountId = accountId;
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("accountId", accountId);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the arguments restores type and account when the system recreates the fragment
		// without calling newInstance.
		mType = getArguments().getInt("type");
		mAccountId = getArguments().getString("accountId");

		mAdapter = new CreditBillDetailAdapter(getActivity(), mListData, mType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_creditbill_detail_list,
				container, false);
		initView(v);
		// Set after initView, so the XListView exists before it receives the adapter.
		mListView.setAdapter(mAdapter);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads only while empty, so coming back to the fragment keeps pages already loaded
		// without fetching them again.
		if (mListData.isEmpty()) {
			loadLoansDetailList(true);
		}
	}

	private void initView(View v) {
		mListView = (XListView) v.findViewById(R.id.listview_fragment_creditbill_detail_list);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// The load-more mode comes from a stored preference.
		mListView.setLoadMoreType(new SharedPreferencesUtil(getActivity()).getLoadMore());

		mEmptyView = v.findViewById(R.id.list_empty_view);
		mEmptyView.findViewById(R.id.ivIcon_listview_empty_layout)
				.setVisibility(View.GONE);
		TextView tvMsg = (TextView)mEmptyView.findViewById(R.id.tvMsg_listview_empty_layout);
		tvMsg.setTextColor(Color.parseColor("#666666"));
		tvMsg.setText("暂无记录");
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(mType == 0) {
			// The row id, cast to int, is used as the index into mListData.
			CreditBillDetailInfo billInfo = mListData.get((int) id);
			// Rows with derive 0 do not open anything.
			if(billInfo.derive != 0) {
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				intent.putExtra("orderNo", billInfo.orderNo);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh(XListView v) {
		loadLoansDetailList(true);
	}

	@Override
	public void onLoadMore(XListView v) {
		loadLoansDetailList(false);
	}

	private void loadLoansDetailList(final boolean isRefresh) {

		HttpRequest httpRequest = new HttpRequest(getActivity());
		// 请求参数
		httpRequest.addBodyParam("accountId", mAccountId);
		httpRequest.addBodyParam("type", mType);
		// Refresh asks for page 0; load-more asks for rows already held divided by the page size,
		// for example 20 rows give page 1.
		httpRequest.setPageParam(
					isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);

		// 执行请求
		httpRequest.exec("credit/creditbillsdetaillist", new HttpRequest.OnCallbackListener() {

			@Override
			public void onCallback(String data, int status, String error) {
				// Both indicators are stopped whatever the request type and whether or not it
				// succeeded.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				// 请求回调
				if (doDefaultCallback(data, status, error)) {
					// 解析响应数据
					CreditBillDetailListParser listParser = new CreditBillDetailListParser(data);
					// Rows change only when doDefaultParser returns 2 and a body is present.
					if (doDefaultParser(listParser) == 2 && listParser.data.body != null) {
						// Old rows are cleared only after a successful refresh, so a failed
						// refresh keeps what is shown.
						if (isRefresh) {
							mListData.clear();
						}
						mListData.addAll(listParser.data.body);
						mAdapter.notifyDataSetChanged();
						// With a total of 45, load-more stays on at 40 rows and turns off at 45; a
						// missing page block also turns it off.
						if (listParser.data.page != null
								&& mListData.size() < listParser.data.page.total) {
							mListView.setLoadMoreEnable(true);
						} else {
							mListView.setLoadMoreEnable(false);
						}
					}
				} // end doDefaultCallback
				
				// Runs after failed requests too, so a first load that fails shows the empty view.
				if (mListData.isEmpty()) {
    				mListView.setVisibility(View.GONE);
    				mEmptyView.setVisibility(View.VISIBLE);
    				
    			} else {
    				mListView.setVisibility(View.VISIBLE);
    				mEmptyView.setVisibility(View.GONE);
    			}

			} // end onCallback
		});
	}

}
