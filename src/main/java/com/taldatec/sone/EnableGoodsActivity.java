/*
 * Shows a paged, searchable list of goods fetched from "goods/querycouponsdiscount" for the
 * resourceId and type carried by the starting intent, and lets the user open a goods detail or add
 * a goods item to the cart. loadData builds each request from the size of mListData, the page size
 * and the current search text. Its callback replaces or appends rows, switches load-more on or off
 * and swaps in the empty view. onResume refreshes the list and, when prices are visible to the
 * logged-in user, the cart badge. Adding to the cart goes through a quantity dialog, then a
 * network add, then a flying-image animation.
 */
package com.taldatec.sone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sone.adapter.GoodsList24Adapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.http.EnableGoodsParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.AddCarParamInfo;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.AddToCartAnim;
import com.taldatec.sone.view.BuyCountDialog;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 可用商品
 *
 */
public class EnableGoodsActivity extends BaseActivity implements View.OnClickListener,GoodsList24Adapter.OnItemClickListener,XListView.IXListViewListener{
	
	private View mEmptyView;
	private EnableGoodsActivity mContext;
	private XListView mListView;
	private GoodsList24Adapter mAdapter;
	private TextView mTvDesc;
	private ImageView mIvMoreFlag;
	private List<GoodsInfo> mListData = new ArrayList<GoodsInfo>();
	/**
	 * Serves both as the page length sent with each request and as the divisor that turns the row
	 * count into the next page number.
	 */
	private final int mPageSize = 20;
	
	private String mResourceId;
	/**
	 * Is 0 when the intent carries no "type"; only the value 1 makes add-to-cart send mResourceId.
	 */
	private int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enablegoods);
		mContext = this;
		mResourceId = getIntent().getStringExtra("resourceId");
		mType = getIntent().getIntExtra("type", 0);
		initView();
		// mListData is handed to the adapter and is later changed in place by loadData before
		// notifyDataSetChanged is called.
		mAdapter = new GoodsList24Adapter(mContext, mListData);
		mAdapter.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart count is only queried when prices are visible; otherwise the badge keeps
		// whatever state it had.
		if(Global.currentLoginUser().priceVisible()){//价格可见时查询购物车数量
			NetworkCartOperation.getCount(mContext, new NetworkCartOperation.OnResultListener() {
				
				@Override
				public void onGetCount(boolean isSuccess, int count) {
					if(count>0){
						mIvMoreFlag.setVisibility(View.VISIBLE);
					}else{
						mIvMoreFlag.setVisibility(View.GONE);
					}
				}
			});
		}
		
		// Runs on every resume, including the first one after onCreate, so each return to this
		// screen reloads from page 0.
		loadData(true);
	}
	
	/**
	 * 初始化视图
	 */
	
	private View mLlSearchHintArea;
	private View mLlSearchEditArea;
	private EditText mEditSearch;
	private void initView(){
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("可用商品");
		
		FrameLayout flMore = (FrameLayout) findViewById(R.id.flMore_common_title);
		// Clears the title bar's right-hand slot so that only the cart icon layout inflated below
		// sits in it.
		flMore.removeAllViews();
		
		View moreView = this.getLayoutInflater().inflate(R.layout.title_bar_more_layout, null);
		ImageView ivMore = (ImageView)moreView.findViewById(R.id.ivMsg_title_bar_more_layout);
		ivMore.setImageResource(R.drawable.title_bar_cart);
		// This badge is shown when the cart count is above zero or after a successful add, and
		// hidden when the count is zero.
		mIvMoreFlag = (ImageView) moreView.findViewById(R.id.ivMsgFlag_title_bar_more_layout);
		flMore.addView(moreView);
		flMore.setOnClickListener(this);
		
		mListView = (XListView)findViewById(R.id.listview_activity_enablegoods);
		mListView.setXListViewListener(this);
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(mContext);
		mListView.setLoadMoreType(spUtil.getLoadMore());
		
		mEmptyView = findViewById(R.id.list_empty_view);
		((TextView)findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无数据");
		mTvDesc = (TextView)findViewById(R.id.tvDesc_activity_enablegoods);
		mTvDesc.setText("");
		
		findViewById(R.id.btnToCart_activity_enablegoods).setOnClickListener(this);
		
		mLlSearchHintArea = findViewById(R.id.llSearchHint_activity_enablegoods);
		mLlSearchEditArea = findViewById(R.id.llSearchEdit_activity_enablegoods);
		mEditSearch = (EditText)findViewById(R.id.editSearch_activity_enablegoods);
		mLlSearchHintArea.setOnClickListener(this);
		mLlSearchEditArea.setVisibility(View.GONE);
		findViewById(R.id.btnCancel_activity_enablegoods).setOnClickListener(this);
		
		// On the search action the refresh is issued before the text is cleared, because loadData
		// reads mEditSearch while it builds the request. Clearing it first would send an empty
		// goodsName.
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;// 默认不消费该事件
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 点的搜索
					hide();
					loadData(true);
					mLlSearchHintArea.setVisibility(View.VISIBLE);
					mLlSearchEditArea.setVisibility(View.GONE);
					mEditSearch.getText().clear();
					flag = true;
				}
				return flag;
			}
		});
	
	}

	@Override
	public void onClick(View v) {
		ViewClickDelayUtil.clickDelay(mContext, v);//延迟操作
		if(v.getId()==R.id.ivBack_common_title){//返回按钮
			finish();
		}else if(v.getId()==R.id.flMore_common_title||v.getId()==R.id.btnToCart_activity_enablegoods){//去购物车
			Intent intent = new Intent(mContext,Cart31Activity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.llSearchHint_activity_enablegoods){
			mLlSearchHintArea.setVisibility(View.GONE);
			mLlSearchEditArea.setVisibility(View.VISIBLE);
			mEditSearch.requestFocus();
			toggleKeyboard();
		} else if (v.getId() == R.id.btnCancel_activity_enablegoods) {
			mLlSearchHintArea.setVisibility(View.VISIBLE);
			mLlSearchEditArea.setVisibility(View.GONE);
			mEditSearch.getText().clear();
			hide();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			// While the search editor is open, Back closes it, clears the text and consumes the
			// event instead of leaving the screen. The list is not reloaded.
			if(mLlSearchEditArea.isShown()){
				mLlSearchHintArea.setVisibility(View.VISIBLE);
				mLlSearchEditArea.setVisibility(View.GONE);
				mEditSearch.getText().clear();
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onItemClick(int type, int position) {
		// position indexes mListData directly. Type 0 opens the detail screen, and any other type
		// opens the quantity dialog.
		GoodsInfo goodsInfo = mListData.get(position);
		if(type==0){//进入商品详情
			Intent intent = new Intent(mContext,GoodsDetailActivity.class);
			intent.putExtra("goodsId", goodsInfo.id);
			intent.putExtra("goodsBoughtType", goodsInfo.goodsBoughtType);
			intent.putExtra("activityId", goodsInfo.activityId);
			intent.putExtra("ruleId", goodsInfo.ruleId);
			startActivity(intent);
		}else{//添加到购物车
			BuyCountDialog buyCountDialog = new BuyCountDialog(mContext);
			// The row position travels with the dialog as its tag and is read back in onConfirm
			// through toString and parseInt.
			buyCountDialog.setTag(position);
			buyCountDialog.setOnConfirmListener(new BuyCountDialog.OnConfirmListener() {
				
				@Override
				public void onConfirm(BuyCountDialog dialog, final int count) {
					final int index = Integer.parseInt(dialog.getTag().toString());
					final GoodsInfo goodsInfo = mListData.get(index);
					AddCarParamInfo item = new AddCarParamInfo(goodsInfo.id, count, goodsInfo.goodsBoughtType,goodsInfo.activityId,goodsInfo.ruleId);
					List<AddCarParamInfo> list = new ArrayList<AddCarParamInfo>();
					list.add(item);
					showProgressDialog(getString(R.string.loading));
					// resourceId stays null unless mType is 1.
					String resourceId = null;
					if(mType==1){//类型为1时携带resourceId
						resourceId = mResourceId;
					}
					NetworkCartOperation.add(mContext, 0, list,mType, resourceId, new NetworkCartOperation.OnResultListener() {
						
						@Override
						public void onAdd(boolean isSuccess, String desc) {
							dismissProgressDialog();
							// On failure only the progress dialog is closed; no message is shown
							// here.
							if (isSuccess) {
								SToast.makeText(mContext, "已加入购物车", Toast.LENGTH_SHORT).show();
								mTvDesc.setText(desc);
								mIvMoreFlag.setVisibility(View.VISIBLE);
								// 加入购物车动画
								addToCartAnim(index);
							}
						}
					});
					
				}
				
				// Centres the image over the list area and then moves it up and right. Example: a
				// 720×1000 list with a back icon 88 tall gives an image 360 wide and
				// (int)(360/9.0*11)=440 tall, placed at x=(720-360)/2=180 and
				// y=(1000+88-440)/2=324. The move is 360-44=316 across and -500 vertically.
				@SuppressWarnings("deprecation")
				private void addToCartAnim(int position) {
					//标题栏高度，以返回图标的高度计
					int titleBarHeight = getResources().getDrawable(R.drawable.back_icon).getMinimumHeight();
					//内容区域
					int contentHeight = mListView.getHeight();
					int contentWidth = mListView.getWidth();
					//图片
					int imageAnimWidth = contentWidth / 2;
					int imageAnimHeight = (int) (imageAnimWidth / 9.0 * 11);
					//要显示的区域
					int locationX = (contentWidth - imageAnimWidth) / 2;
					int locationY = (contentHeight + titleBarHeight - imageAnimHeight) / 2;
					//实例化动画效果
					AddToCartAnim mAddToCartAnim = new AddToCartAnim(mContext);
					mAddToCartAnim.setLocation(locationX, locationY, imageAnimWidth, imageAnimHeight);
					
					//移动到右上角的购物车方向
					mAddToCartAnim.setToDelta((contentWidth / 2) - (titleBarHeight / 2), -(contentHeight / 2));
					
					// The image comes from the row at the captured index, read when the add
					// succeeds.
					mAddToCartAnim.setImagePath(mListData.get(position).smallPath);
					mAddToCartAnim.show();						
				}
			});
			buyCountDialog.show();
		}
	}

	@Override
	public void onLoadMore(XListView listView) {
		loadData(false);
	}

	@Override
	public void onRefresh(XListView listView) {
		loadData(true);
	}
	
	/**
	 * 获取可用商品
	 * @param isRefresh
	 */
	private void loadData(boolean isRefresh){
		HttpRequest request = new HttpRequest(mContext);
		// A refresh always asks for page 0. Load-more divides the loaded row count by the page
		// size, so 40 rows already loaded gives page 2.
		int newPage = isRefresh?0:(mListData.size()/mPageSize);
		request.setPageParam(newPage,mPageSize);
		request.addBodyParam("resourceId", mResourceId);
		// The search text is trimmed and sent with every request, refreshes and load-more alike.
		request.addBodyParam("goodsName", mEditSearch.getText().toString().trim());
		request.addBodyParam("type", mType);
		showProgressDialog(getString(R.string.loading));
		request.exec("goods/querycouponsdiscount", new HttpRequest.OnCallbackListener() {
			
			@Override
			public void onCallback(String r, int status, String desc) {
				dismissProgressDialog();
				// Both indicators are stopped whichever gesture started the load, and this also
				// happens when the request fails.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				if(doDefaultCallback(r, status, desc)){//没有任何错误
					EnableGoodsParser parser = new EnableGoodsParser(r);
					// Any non-zero code updates the description and, on a refresh, clears the old
					// rows. Only code 2 appends parser.data.body, so another non-zero code on a
					// refresh leaves the list empty.
					int code = doDefaultParser(parser);
					if(code!=0){//解析没有出错
						mTvDesc.setText(parser.getDesc());
						if(isRefresh){
							mListData.clear();
						}
						if(code==2){//有数据
							mListData.addAll(parser.data.body);
						}
						mAdapter.notifyDataSetChanged();
						// Load-more stays enabled only while page info is present and fewer rows
						// than page.total have been loaded.
						if(parser.data.page!=null&&mListData.size()<parser.data.page.total){
							mListView.setLoadMoreEnable(true);
						}else{
							mListView.setLoadMoreEnable(false);
						}
					}
				}
				// Runs even when the request or parsing failed, so a failed first load with no
				// rows shows the "暂无数据" view.
				showEmptyView();
			}
		});
	}
	
	/**
	 * Exactly one of the list and the empty view is visible, depending on whether mListData has
	 * rows.
	 */
	private void showEmptyView(){
		if(mListData.isEmpty()){
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}else{
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	private void hide() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses the search field's window token, so this works whichever view currently has focus
		// in that window.
		imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
	}
	
	private void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
