/*
 * Shows the user's orders in two tabs, each with its own XListView, adapter, backing list and
 * empty view. Tab 1 requests order statuses 1 and 2 and tab 2 requests statuses 3 and 6, both from
 * "order/querylist" through loadData. loadData is triggered by onResume, tab switches,
 * pull-to-refresh and load-more. Each response replaces or extends the matching list, then decides
 * whether load-more stays enabled and whether the list or its empty view is shown. Tapping a row
 * opens OrderDetailActivity, and the row button on tab 1 cancels or confirms an order and then
 * reloads tab 1.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldatec.sone.adapter.OrderAdapter;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.OrderListParser;
import com.taldatec.sone.model.OrderInfo;
import com.taldatec.sone.util.OrderOptionUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表
 * 
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, XListView.IXListViewListener,
		OrderAdapter.OnAdapterClicklistener {

	private final String TAG = "OrderListActivity";
	private RadioGroup mRdoGroup;
	private View vFlLitView1Area, vFlLitView2Area;
	private View mEmptyView1, mEmptyView2;
	private XListView mListView1, mListView2;
	/**
	 * Backing list for tab 1. The adapter is built around it, so it is changed in place and never
	 * reassigned.
	 */
	private List<OrderInfo> mListData1 = new ArrayList<OrderInfo>();
	private List<OrderInfo> mListData2 = new ArrayList<OrderInfo>();
	/**
	 * Sent with every request, and also used to divide the current list size when computing the
	 * next page index.
	 */
	private final int mPageSize = 20;
	private OrderAdapter mAdapter1;
	private OrderAdapter mAdapter2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_orderlist);
		initView();
		mAdapter1 = new OrderAdapter(this, mListData1);
		mAdapter1.setOnButtonClicklistener(this);
		mListView1.setAdapter(mAdapter1);
		mAdapter2 = new OrderAdapter(this, mListData2);
		mAdapter2.setOnButtonClicklistener(this);
		mListView2.setAdapter(mAdapter2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the visible tab from its first page each time the activity returns to the
		// foreground, for example after OrderDetailActivity closes.
		if (mRdoGroup.getCheckedRadioButtonId() == R.id.rbtnTab01_activity_orderlist) {
			loadData(true, 1);
		} else {
			loadData(true, 2);
		}
	}

	private void initView() {
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle_common_title)).setText("我的订单");
		mRdoGroup = (RadioGroup) findViewById(R.id.rGroupTab_activity_orderlist);
		mRdoGroup.setOnCheckedChangeListener(this);

		vFlLitView1Area = findViewById(R.id.flListArea1_activity_orderlist);
		mListView1 = (XListView) findViewById(R.id.listview1_activity_orderlist);
		mListView1.setXListViewListener(this);
		// Both lists read the same stored load-more mode from SharedPreferencesUtil.
		mListView1.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
		mEmptyView1 = findViewById(R.id.emptyView1_activity_orderlist);
		((TextView) mEmptyView1.findViewById(R.id.tvMsg_listview_empty_layout)).setText("亲，你目前还没有订单！");

		vFlLitView2Area = findViewById(R.id.flListArea2_activity_orderlist);
		mListView2 = (XListView) findViewById(R.id.listview2_activity_orderlist);
		mListView2.setXListViewListener(this);
		mListView2.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
		mEmptyView2 = findViewById(R.id.emptyView2_activity_orderlist);
		((TextView) mEmptyView2.findViewById(R.id.tvMsg_listview_empty_layout)).setText("亲，你目前还没有订单！");
	}

	@Override
	public void onClick(View v) {		
		if (v.getId() == R.id.ivBack_common_title) {// 返回
			finish();
		}
	}

	@Override
	public void onItemClick(OrderAdapter adapter, int position) {
		OrderInfo orderInfo;
		// The adapter's identity picks the list, so position indexes the data behind the row that
		// was tapped.
		if (adapter == mAdapter2) {
			orderInfo = mListData2.get(position);
		} else {
			orderInfo = mListData1.get(position);
		}
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("orderId", orderInfo.id);
		startActivity(intent);
	}

	@Override
	public void onButtonClick(OrderAdapter adapter, int position) {
		// Only tab 1 rows act on their button; clicks coming from the tab 2 adapter are ignored.
		if (adapter == mAdapter2) {
			return;
		}

		final OrderInfo orderInfo = mListData1.get(position);
		// Status 1 cancels the order, status 2 confirms it, and any other status does nothing.
		// After a successful operation tab 1 is reloaded from page 0. On failure nothing is shown
		// here.
		if (orderInfo.status == 1) {// 取消订单
			new OrderOptionUtil(this).cancelOrder(orderInfo.id,
					new OrderOptionUtil.OnOptionCallbackListener() {
						@Override
						public void onOptionCallback(String orderId,
								boolean isSuccess) {
							if (isSuccess) {
								SToast.makeText(OrderListActivity.this, "操作成功", SToast.LENGTH_SHORT).show();
								loadData(true, 1);
							}
						}
					});
		} else if (orderInfo.status == 2) {// 确认订单
			new OrderOptionUtil(this).sureOrder(orderInfo.id,
					new OrderOptionUtil.OnOptionCallbackListener() {
						@Override
						public void onOptionCallback(String orderId,
								boolean isSuccess) {
							if (isSuccess) {
								SToast.makeText(OrderListActivity.this, "操作成功", SToast.LENGTH_SHORT).show();
								loadData(true, 1);
							}
						}
					});
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup v, int checkId) {
		if (checkId == R.id.rbtnTab01_activity_orderlist) {
			vFlLitView1Area.setVisibility(View.VISIBLE);
			vFlLitView2Area.setVisibility(View.GONE);
			loadData(true, 1);
		} else {
			vFlLitView1Area.setVisibility(View.GONE);
			vFlLitView2Area.setVisibility(View.VISIBLE);
			loadData(true, 2);
		}
	}

	@Override
	public void onRefresh(XListView v) {
		// The view id shows which list fired, so refresh and load-more go to the matching tab.
		if (v.getId() == R.id.listview2_activity_orderlist) {
			loadData(true, 2);
		} else {
			loadData(true, 1);
		}
	}

	@Override
	public void onLoadMore(XListView v) {
		if (v.getId() == R.id.listview2_activity_orderlist) {
			loadData(false, 2);
		} else {
			loadData(false, 1);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param isRefresh
	 *            true:刷新,false:加载更多
	 * @param tabIndex
	 *            选项卡标识
	 */
	private void loadData(final boolean isRefresh, final int tabIndex) {
		showProgressDialog(getString(R.string.loading));
		HttpRequest httpRequest = new HttpRequest(this);
		if (tabIndex == 1) {// 订单状态 1、2
			httpRequest.addBodyParam("status", new int[] { 1, 2 });
			// A refresh always asks for page 0. Load-more divides the rows already held by the
			// page size: for example, 40 rows / 20 gives page 2, the third page when counting from
			// 0.
			httpRequest.setPageParam(isRefresh ? 0 : mListData1.size() / mPageSize, mPageSize);
		} else if (tabIndex == 2) {// 订单状态 3、6
			httpRequest.addBodyParam("status", new int[] { 3, 6 });
			httpRequest.setPageParam(isRefresh ? 0 : mListData2.size() / mPageSize, mPageSize);
		}
		// Each call creates its own request and nothing cancels an earlier one, so responses are
		// applied in the order they arrive.
		httpRequest.exec("order/querylist",new HttpRequest.OnCallbackListener() {
					@Override
					public void onCallback(String response, int retCode,String retMsg) {
						dismissProgressDialog();
						// Both lists are stopped whatever the tab, so no spinner is left running
						// on the hidden list.
						mListView1.stopLoadMore();
						mListView1.stopRefresh();
						mListView2.stopLoadMore();
						mListView2.stopRefresh();
						if (doDefaultCallback(response, retCode, retMsg)) {
							OrderListParser result = new OrderListParser(response);
							int state = doDefaultParser(result);
							// State 0 leaves the lists untouched. Any non-zero state clears the
							// list on refresh and notifies the adapter, but only state 2 appends
							// the parsed body.
							if (state != 0) {
								if (isRefresh) {
									if (tabIndex == 1) {
										mListData1.clear();
									} else {
										mListData2.clear();
									}
								}
								if (tabIndex == 1) {
									if (state == 2) {
										mListData1.addAll(result.data.body);
									}
									mAdapter1.notifyDataSetChanged();
									// Load-more stays on while fewer rows are held than the server
									// total, for example 40 of 45. A missing page object turns it
									// off.
									if (result.data.page != null && mListData1.size() < result.data.page.total) {
										mListView1.setLoadMoreEnable(true);
									} else {
										mListView1.setLoadMoreEnable(false);
									}
								} else {
									if (state == 2) {
										mListData2.addAll(result.data.body);
									}
									mAdapter2.notifyDataSetChanged();
									if (result.data.page != null && mListData2.size() < result.data.page.total) {
										mListView2.setLoadMoreEnable(true);
									} else {
										mListView2.setLoadMoreEnable(false);
									}
								}
							}
						}
						// Runs even when the request or parse failed, so a failed first load shows
						// the empty view.
						if (tabIndex == 1) {
							if (mListData1.isEmpty()) {
								mListView1.setVisibility(View.GONE);
								mEmptyView1.setVisibility(View.VISIBLE);
							} else {
								mListView1.setVisibility(View.VISIBLE);
								mEmptyView1.setVisibility(View.GONE);
							}
						} else {
							if (mListData2.isEmpty()) {
								mListView2.setVisibility(View.GONE);
								mEmptyView2.setVisibility(View.VISIBLE);
							} else {
								mListView2.setVisibility(View.VISIBLE);
								mEmptyView2.setVisibility(View.GONE);
							}
						}
					}
				});
	}

}
