/*
 * Shows the signed-in user's favourited goods in a paged, pull-to-refresh list where rows can be
 * checked, then removed from favourites or added to the cart in one batch. The list mListData is
 * shared by the adapter and every network callback: loadData fills it from favorite/query,
 * unCollect prunes it after favorite/remove, and showEmptyView switches between the list, the
 * empty message and the bottom action bar based on its size. The adapter tracks checked rows as
 * collectId values, and the select-all box and the adapter keep each other in step through
 * onCheckedChanged and onCheckedCount. Data loads only when the current user's priceVisible() is
 * true; otherwise the empty view is shown at once.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sone.adapter.Collect24Adapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.http.CollectListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.model.AddCarParamInfo;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.AlertDialog;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹列表
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, Collect24Adapter.OnCheckedCountChangeListener, XListView.IXListViewListener {
	
	private final String TAG = "CollectActivity";
	
	private ImageView mIvMoreFlag;
	private XListView mListView;
	private View mEmptyView;
	private CheckBox mChkAll;
	private View mBottomView;
	
	private Collect24Adapter mAdapter;
	private List<GoodsInfo> mListData = new ArrayList<GoodsInfo>();
	/**
	 * Page size sent with every query, and also the divisor that turns the current list size into
	 * the next page index for load-more.
	 */
	private final int mPageSize = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initView();
		mAdapter = new Collect24Adapter(this, mListData);
		mAdapter.setOnCheckedCountChangeListener(this);
		mListView.setAdapter(mAdapter);
		// Without price visibility nothing is requested, and the screen goes straight to the empty
		// state with the bottom bar still hidden.
		if(Global.currentLoginUser().priceVisible()) {
			loadData(true);
		} else {
			showEmptyView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Global.currentLoginUser().priceVisible()) {
			// Runs on every resume, so the cart badge reflects items added elsewhere; the success
			// flag is not consulted, only a count above zero shows the badge.
			NetworkCartOperation.getCount(this, new NetworkCartOperation.OnResultListener() {
				
				@Override
				public void onGetCount(boolean success, int count) {
					if(count > 0) {
						mIvMoreFlag.setVisibility(View.VISIBLE);
					} else {
						mIvMoreFlag.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	private void initView() {
		
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("我的收藏");
		FrameLayout flMore = ((FrameLayout)findViewById(R.id.flMore_common_title));
		flMore.removeAllViews();
		
		View moreView = getLayoutInflater().inflate(R.layout.title_bar_more_layout, null);
		((ImageView)moreView.findViewById(R.id.ivMsg_title_bar_more_layout)).setImageResource(R.drawable.title_bar_cart);
		mIvMoreFlag = (ImageView) moreView.findViewById(R.id.ivMsgFlag_title_bar_more_layout);
		flMore.addView(moreView);
		flMore.setOnClickListener(this);
		
		mListView = (XListView) findViewById(R.id.listview_activity_collect);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
		
		mEmptyView = findViewById(R.id.list_empty_view);
		((TextView)findViewById(R.id.tvMsg_listview_empty_layout)).setText("亲，您的收藏夹已经空了");
		
		mChkAll = ((CheckBox)findViewById(R.id.chkAll_activity_collect));
		mChkAll.setOnCheckedChangeListener(this);
		
		findViewById(R.id.tvDel_activity_collect).setOnClickListener(this);
		findViewById(R.id.btnAddToCart_activity_collect).setOnClickListener(this);
		
		mBottomView = findViewById(R.id.llBottom_activity_collect);
		// Kept hidden until showEmptyView finds at least one item.
		mBottomView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		ViewClickDelayUtil.clickDelay(this, v);
		if(v.getId() == R.id.ivBack_common_title) {
			finish();
		} else if(v.getId() == R.id.flMore_common_title) {
			Intent intent = new Intent(this, Cart31Activity.class);
			startActivity(intent);
		} else if(v.getId() == R.id.tvDel_activity_collect) {
			// Both batch actions need at least one checked row; the adapter's checked collection
			// holds collectId values, not list positions.
			if(mAdapter.getChecked().isEmpty()) {
				SToast.makeText(this, "请选择商品", SToast.LENGTH_SHORT).show();
			} else {
				AlertDialog dialog = new AlertDialog(this);
				dialog.setTitle("提示");
				dialog.setMessage("是否取消收藏？");
				dialog.setLeftButtonClickListener("是", new AlertDialog.OnButtonClickListener() {
					
					@Override
					public void onButtonClick(AlertDialog dialog) {
						unCollect();
						dialog.dismiss();
					}
				});
				dialog.setRightButtonClickListener("否", null);
				dialog.show();
			}
		} else if(v.getId() == R.id.btnAddToCart_activity_collect) {
			if(mAdapter.getChecked().isEmpty()) {
				SToast.makeText(this, "请选择商品", SToast.LENGTH_SHORT).show();
			} else {
				//加入购物车
				List<AddCarParamInfo> param = new ArrayList<AddCarParamInfo>();
				// Walks mListData rather than the checked set, so the cart request follows list
				// order and carries each item's id, bought type, activity and rule, with a
				// quantity of 1 per item.
				for (GoodsInfo collectGoods : mListData) {
					if(mAdapter.getChecked().contains(collectGoods.collectId)){
						AddCarParamInfo goodsParam = new AddCarParamInfo(collectGoods.id, 1, collectGoods.goodsBoughtType, collectGoods.activityId, collectGoods.ruleId);
						param.add(goodsParam);
					}
				}
				showProgressDialog(getString(R.string.loading));
				NetworkCartOperation.add(this, 0, param, new NetworkCartOperation.OnResultListener() {
					
					@Override
					public void onAdd(boolean success) {
						dismissProgressDialog();
						if(success) {
							// Sets the cart badge directly on success instead of asking for the
							// count again.
							mIvMoreFlag.setVisibility(View.VISIBLE);
							SToast.makeText(CollectActivity.this, "已加入购物车", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, cast to int, is used as the index into mListData, so the adapter's ids must
		// match list positions.
		GoodsInfo goodsInfo = mListData.get((int)id);
		// A shelves value of 0 marks the goods as taken off sale, so no detail page opens.
		if(goodsInfo.shelves == 0) {
			SToast.makeText(this, "此商品已下架", SToast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra("goodsId", goodsInfo.id);
		intent.putExtra("goodsBoughtType", goodsInfo.goodsBoughtType);
		intent.putExtra("activityId", goodsInfo.activityId);
		intent.putExtra("ruleId", goodsInfo.ruleId);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean checked) {
		// A null tag means the user toggled select-all, so the adapter checks or unchecks every
		// row; a tag means onCheckedCount changed it in code and the adapter is left alone. The
		// tag is cleared either way so the next user toggle is handled.
		if(v.getTag() == null) {
			mAdapter.checkAll(checked);
		}
		v.setTag(null);
	}
	
	@Override
	public void onCheckedCount(int checkedCount) {
		// Select-all is on only when every row is checked: with 5 rows and 4 checked it is off,
		// and with 5 of 5 it is on. An empty list with 0 checked also counts as all.
		boolean isAll = mListData.size() == checkedCount;
		
		if(mChkAll.isChecked() != isAll) {
			// Marks the change as made in code so onCheckedChanged does not push it back out to
			// every row.
			mChkAll.setTag("don't use onCheckedChanged");
			mChkAll.setChecked(isAll);
		}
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
		// Refresh asks for page 0; load-more asks for size / 20, so 40 rows already shown request
		// page 2.
		httpRequest.setPageParam(isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);
		
		showProgressDialog(getString(R.string.loading));
		httpRequest.exec("favorite/query" , new HttpRequest.OnCallbackListener() {
			
			@Override
			public void onCallback(String data, int status, String error) {
				dismissProgressDialog();
				// Both loading indicators are stopped, whichever action started the request.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				if (doDefaultCallback(data, status, error)) {
					CollectListParser parser = new CollectListParser(data);
					int code = doDefaultParser(parser);
					// On any non-zero code a refresh empties the list, but only code 2 appends the
					// parsed body.
					if (code != 0) {
						if (isRefresh) {
							mListData.clear();
						}
						
						if (code == 2) {
							mListData.addAll(parser.data.body);
						}

						mAdapter.notifyDataSetChanged();
						// Load-more stays enabled while fewer rows are held than the server total:
						// a total of 45 with 40 loaded enables it, while 45 loaded or a missing
						// page disables it.
						if (null != parser.data.page && mListData.size() < parser.data.page.total) {
							mListView.setLoadMoreEnable(true);
						} else {
							mListView.setLoadMoreEnable(false);
						}
					}
				}
				// Runs even when the request or the parse fails, so the view state always follows
				// whatever mListData holds.
				showEmptyView();
			}
		});
	}
	
	private void unCollect() {
		showProgressDialog(getString(R.string.loading));
		HttpRequest httpRequest = new HttpRequest(this);
		// The whole checked collection of collectId values is sent in one request.
		httpRequest.addBodyParam("favoriteId", mAdapter.getChecked());
		
		httpRequest.exec("favorite/remove" , new HttpRequest.OnCallbackListener() {
			
			@Override
			public void onCallback(String data, int status, String error) {
				dismissProgressDialog();
				if (doDefaultCallback(data, status, error)) {
					SimpleParser parser = new SimpleParser(data);
					int code = doDefaultParser(parser);
					if (code != 0) {
						
						// Indices are gathered first and then removed from the highest down, so no
						// removal shifts a position still waiting to be removed; intValue()
						// selects List.remove(int) by index rather than remove(Object).
						List<Integer> tempIndex = new ArrayList<Integer>();
						for (int i = 0; i < mListData.size(); i++) {
							GoodsInfo cgInfo = mListData.get(i);
							if(mAdapter.getChecked().contains(cgInfo.collectId)){
								tempIndex.add(i);
							}
						}
						for (int i = tempIndex.size() - 1; i >= 0; i--) {
							mListData.remove(tempIndex.get(i).intValue());
						}
						// Cleared only after the list is pruned, because the loop above reads it
						// to find the rows to drop.
						mAdapter.getChecked().clear();
						mAdapter.notifyDataSetChanged();
						showEmptyView();
					}
				}
			}
		});
	}
	
	/**
	 * The bottom bar uses INVISIBLE rather than GONE, so it keeps its layout space while hidden.
	 */
	private void showEmptyView() {
		if (mListData.isEmpty()) {
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.INVISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mBottomView.setVisibility(View.VISIBLE);
		}
	}
}
