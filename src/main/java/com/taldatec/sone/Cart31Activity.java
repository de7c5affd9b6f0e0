/*
 * Shows the signed-in user's shopping cart as dealer groups of goods in an expandable list, with a
 * select-all box, a running total and one action button. The cart is fetched on every resume
 * through NetworkCartOperation into mListData, which Cart31Adapter shares, so the list is cleared
 * and refilled in place before the adapter is notified. Whether the amount text is visible doubles
 * as the mode flag: visible means buy mode, where the button checks out, and hidden means edit
 * mode, where it deletes. Selection flows both ways between the select-all box and the adapter,
 * and a view tag stops the two from echoing each other.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.adapter.Cart31Adapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.model.GoodsGroupInfo;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.model.MarketingGoodsRule;
import com.taldatec.sone.util.ActivitiesDialogHelper;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class Cart31Activity extends BaseActivity implements View.OnClickListener
	, CompoundButton.OnCheckedChangeListener, Cart31Adapter.OnEventListener
{

	private final String TAG = Cart31Activity.class.getSimpleName();

	private ImageView mIvMore;

	private ExpandableListView mExpListView;
	private View mEmptyView;
	private CheckBox mChkAll;
	private TextView mTvAmount;
	public Button mBtnOpt;
	private View mBottomView;

	/**
	 * The same list instance is handed to the adapter in onCreate, so it must be changed in place
	 * and never reassigned, or the adapter would keep showing the old list.
	 */
	private List<GoodsGroupInfo> mListData = new ArrayList<GoodsGroupInfo>();
	private Cart31Adapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart31);

		initView();

		mAdapter = new Cart31Adapter(this, mListData);
		mAdapter.setOnEventListener(this);
		mExpListView.setAdapter(mAdapter);

		// Runs after the adapter is set because ticking the box fires onCheckedChanged, which
		// calls mAdapter.checkAll; buy mode therefore starts with everything selected.
		mChkAll.setChecked(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Users who may not see prices get no fetch, and the list or empty state is chosen from
		// whatever mListData already holds.
		if(!Global.currentLoginUser().priceVisible())
		{
			showEmptyView();
			return;
		}

		showProgressDialog(getResources().getString(R.string.loading));
		NetworkCartOperation.query(Cart31Activity.this, new NetworkCartOperation.OnResultListener()
		{
			@Override
			public void onQuery(boolean success, List<GoodsGroupInfo> list)
			{
				dismissProgressDialog();

				// On failure the previous list and views are left as they were.
				if(success)
				{
					mListData.clear();
					if(list != null && !list.isEmpty())
					{
						mListData.addAll(list);
					}
					mAdapter.notifyDataSetChanged();

					showEmptyView();

					// Every group is expanded so each dealer's goods show without a tap.
					for (int i = 0; i < mListData.size(); i++)
					{
						if (!mExpListView.isGroupExpanded(i))
						{
							mExpListView.expandGroup(i);
						}
					}

					// A fresh load keeps the select-all state: if the box is ticked every newly
					// loaded item is checked; the total is recomputed either way.
					if(mChkAll.isChecked())
					{
						mAdapter.checkAll(true);
					}
					showCount();

					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initView()
	{
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("购物车");
		// The title-bar slot is replaced with the edit icon, and tapping the slot toggles between
		// buy and edit mode in onClick.
		FrameLayout flMore = (FrameLayout)findViewById(R.id.flMore_common_title);
		flMore.removeAllViews();
		View moreView = getLayoutInflater().inflate(R.layout.title_bar_more_layout, null);
		mIvMore = (ImageView)moreView.findViewById(R.id.ivMsg_title_bar_more_layout);
		mIvMore.setImageResource(R.drawable.title_bar_edit_icon);
		flMore.addView(moreView);
		flMore.setOnClickListener(this);


		mExpListView = (ExpandableListView)findViewById(R.id.expList_activity_cart31);
		mEmptyView = findViewById(R.id.list_empty_view);
		((TextView)findViewById(R.id.tvMsg_listview_empty_layout)).setText("亲，您的购物车已经空了");

		mChkAll = (CheckBox)findViewById(R.id.chkAll_activity_cart31);
		mChkAll.setOnCheckedChangeListener(this);
		mTvAmount = (TextView)findViewById(R.id.tvAmount_activity_cart31);

		mBtnOpt = (Button)findViewById(R.id.btnOpt_activity_cart31);
		mBtnOpt.setOnClickListener(this);

		mBottomView = findViewById(R.id.llBottomView_activity_cart31);
	}

	@Override
	public void onClick(View v)
	{
		ViewClickDelayUtil.clickDelay(this, v);

		if(v.getId() == R.id.ivBack_common_title)
		{
			finish();
		}
		else if(v.getId() == R.id.flMore_common_title)
		{
			// Amount visible means buy mode, so this branch switches into edit mode.
			if(mTvAmount.isShown())
			{//编辑模式
				mIvMore.setImageResource(R.drawable.title_bar_hook_icon);
				mTvAmount.setVisibility(View.INVISIBLE);
				mBtnOpt.setText("删除");

				// Unticking fires onCheckedChanged, which clears the adapter selection; showCount
				// returns early there because the amount is hidden, so the button keeps its delete
				// label.
				mChkAll.setChecked(false);
				mAdapter.checkAll(false);
				mAdapter.setModel(1);
			}
			else
			{
				mIvMore.setImageResource(R.drawable.title_bar_edit_icon);
				mTvAmount.setVisibility(View.VISIBLE);

				// Going back to buy mode reselects everything; if the box was already ticked no
				// change event fires, so showCount is called directly to restore the checkout
				// label and total.
				mChkAll.setChecked(true);
				showCount();

				mAdapter.setModel(0);
			}

		}
		else if(v.getId() == R.id.btnOpt_activity_cart31)
		{
			if(mTvAmount.isShown())
			{
				// Checkout only proceeds when every activity item meets its minimum quantity.
				if(buyActivityGoodsCountVerify())
				{
					buy();
				}
			}
			else
			{
				delCart();
			}
		}
	}

	private void showCount()
	{
		//只有购买模式才显示
		if(mTvAmount.getVisibility() != View.VISIBLE)
		{
			return;
		}

		// Counts selected rows, not units, while the total adds price times num times count for
		// each selected row.
		int count = 0;
		double price = 0;
		for(GoodsGroupInfo groupInfo : mListData)
		{
			if(groupInfo.mGoods != null)
			{
				for(GoodsInfo gInfo : groupInfo.mGoods)
				{
					if(gInfo.checked)
					{
						count++;

						// Example: num 2, count 3 and price 1.5 give n = 6 and a line total of 9;
						// three such selected rows would show 去结算(3).
						int n = gInfo.num * gInfo.count;
						double priceTotal = PriceUtil.multiplyPrice(gInfo.price, n);

						price = PriceUtil.addPrice(price, priceTotal);
					}
				}
			}
		}

		mBtnOpt.setText("去结算(" + count + ")");
		mTvAmount.setText("合计:￥" + PriceUtil.formatGeneral(price));
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked)
	{
		//用于onCheckAllChanged方法中已使用了setChecked方法是中止onCheckedChanged的执行（防止死循环）
		if(mChkAll.getTag() != null)
		{
			// A tag means the change came from onCheckAllChanged; it is consumed here so the
			// adapter's per-item selection is not overwritten by checkAll.
			mChkAll.setTag(null);
		}
		else
		{
			// A user tap on the box applies to every item and refreshes the total.
			mAdapter.checkAll(isChecked);
			showCount();
		}
	}

	@Override
	public void onCheckAllChanged(boolean all)
	{
		// The tag is set only when the state really changes, since setChecked with the same value
		// fires no event and a leftover tag would swallow the next real tap.
		if(all != mChkAll.isChecked())
		{
			mChkAll.setTag("don't use onCheckedChanged");
			mChkAll.setChecked(all);
		}

		// The total is refreshed whether or not the box changed.
		showCount();
	}

	@Override
	public void onClickActivity(GoodsInfo goodsInfo)
	{
		// Always shows the item's first rule.
		showActivitiesDialog(Cart31Activity.this, goodsInfo, 0);
	}

	@Override
	public void onClickFloor(MarketingGoodsRule marketingGoodsRule)
	{
		ActivitiesDialogHelper.showMultiOrder(this, "促销", marketingGoodsRule);
	}

	@Override
	public void onClickGoods(GoodsInfo goodsInfo)
	{
		Intent intent = new Intent(this, GoodsDetailActivity.class);

		intent.putExtra("goodsId", goodsInfo.id);
		intent.putExtra("goodsBoughtType", goodsInfo.goodsBoughtType);
		intent.putExtra("activityId", goodsInfo.activityId);
		intent.putExtra("ruleId", goodsInfo.ruleId);

		startActivity(intent);
	}

	private void showEmptyView()
	{
		// An empty cart hides the list and the bottom bar; INVISIBLE keeps the bar's space in the
		// layout.
		if(mListData.isEmpty())
		{
			mExpListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.INVISIBLE);
		}
		else
		{
			mExpListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mBottomView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClickCompany(GoodsGroupInfo data)
	{
		Intent intent = new Intent(Cart31Activity.this, DealerMainActivity.class);
		intent.putExtra("dealerId", data.dealerId);
		intent.putExtra("dealerName", data.dealerName);
		startActivity(intent);
	}

	private void delCart()
	{
		// Collects the cart ids of selected items across all groups; with nothing selected a toast
		// is shown instead of the confirm dialog.
		final List<String> goodsCartIds = new ArrayList<String>();
		for(GoodsGroupInfo groupInfo : mListData)
		{
			if(groupInfo.mGoods != null)
			{
				for(GoodsInfo gInfo : groupInfo.mGoods)
				{
					if(gInfo.checked)
					{
						goodsCartIds.add(gInfo.cartId);
					}
				}
			}
		}

		if(goodsCartIds.isEmpty())
		{
			SToast.makeText(Cart31Activity.this, "请选择商品", SToast.LENGTH_SHORT).show();
		}
		else
		{
			final AlertDialog dialog = new AlertDialog(Cart31Activity.this);
			dialog.setTitle("提示");
			dialog.setMessage("是否删除？");
			dialog.setLeftButtonClickListener("是", new AlertDialog.OnButtonClickListener()
			{
				@Override
				public void onButtonClick(AlertDialog dialog)
				{
					dialog.dismiss();

					showProgressDialog(getString(R.string.loading));
					NetworkCartOperation.delCart(Cart31Activity.this, goodsCartIds
							, new NetworkCartOperation.OnResultListener()
					{
						@Override
						public void onDel(boolean success)
						{
							dismissProgressDialog();

							if(success)
							{
								// Reuses the resume path to refetch the cart after a successful
								// delete.
								onResume();
							}
						}
					});
				}
			});
			dialog.setRightButtonClickListener("否", null);
			dialog.show();
		}
	}

	//验证参加活动的商品是否满足参与活动的条件
	private boolean buyActivityGoodsCountVerify()
	{
		// Checks every item in the cart, selected or not, and stops at the first rule an item
		// breaks.
		for(GoodsGroupInfo groupInfo : mListData)
		{
			if(groupInfo.mGoods != null)
			{
				for(GoodsInfo gInfo : groupInfo.mGoods)
				{
					if(gInfo.goodsBoughtType == 2
							&& gInfo.marketingGoodsRules != null
							&& !gInfo.marketingGoodsRules.isEmpty())
					{
						for (MarketingGoodsRule rule : gInfo.marketingGoodsRules)
						{
							// Example: a rule with lowestAmount 5 and an item count of 3 shows the
							// toast and returns false, so buy is not reached.
							if(gInfo.count < rule.lowestAmount)
							{
								SToast.makeText(Cart31Activity.this, "“" + gInfo.name + "”商品至少购买"
										+ rule.lowestAmount + gInfo.packageUnit, SToast.LENGTH_LONG).show();

								return false;
							}
						}
					}
				}
			}
		}

		return true;
	}

	private void buy()
	{
		Intent intent = new Intent(this, OrderConfirmActivity.class);
		ArrayList<GoodsGroupInfo> data = new ArrayList<GoodsGroupInfo>();

		for(GoodsGroupInfo groupInfo : mListData)
		{
			if(groupInfo.mGoods != null)
			{
				// A group is copied only when its first selected item is found, and the copy gets
				// a fresh goods list holding just the selected items; groups with no selected
				// items are dropped.
				GoodsGroupInfo newGroupInfo = null;
				for(GoodsInfo gInfo : groupInfo.mGoods)
				{
					if(gInfo.checked)
					{
						if(newGroupInfo == null)
						{
							newGroupInfo = groupInfo.clone();
							// Assigning a new list to the copy leaves the cart group's own goods
							// list untouched.
							newGroupInfo.mGoods = new ArrayList<GoodsInfo>();
						}
						newGroupInfo.mGoods.add(gInfo);
					}
				}

				if(newGroupInfo != null)
				{
					data.add(newGroupInfo);
				}
			}
		}

		if(data.isEmpty())
		{
			SToast.makeText(Cart31Activity.this, "请选择商品", SToast.LENGTH_SHORT).show();
		}
		else
		{
			// Order confirmation receives only the selected items, still grouped by dealer.
			intent.putExtra("goodsGroup", data);
			startActivity(intent);
		}
	}

	/**
	 * 显示不同活动对应的说明框
	 * @param gInfo 商品对象
	 * @param ruleIndex 要显示Rule对应的index
	 */
	public static void showActivitiesDialog(BaseActivity activity, GoodsInfo gInfo, int ruleIndex)
	{
		//会员购买
		if(gInfo.goodsBoughtType == 1)
		{
			// goodsBoughtType 1 shows the member-price dialog with the original and current price.
			ActivitiesDialogHelper.showVip(activity, gInfo.originPrice, gInfo.price
					, gInfo.unit);
		}
		//活动
		else if(gInfo.goodsBoughtType == 2
				&& gInfo.marketingGoodsRules != null
				&& !gInfo.marketingGoodsRules.isEmpty())
		{
			// ruleIndex must be a valid index into marketingGoodsRules. Rule type 0 is split
			// further by activityType and type 1 shows the multi-buy dialog; other type or
			// activityType values show nothing.
			if(gInfo.marketingGoodsRules.get(ruleIndex).type == 0)
			{
				//热销活动
				if(gInfo.marketingGoodsRules.get(ruleIndex).activityType == 0)
				{
					ActivitiesDialogHelper.showHot(activity, gInfo.activityName
							, gInfo.marketingGoodsRules.get(ruleIndex).beginTime
							, gInfo.marketingGoodsRules.get(ruleIndex).endTime
							, gInfo.originPrice, gInfo.price
							, gInfo.unit);
				}
				//满折满送活动
				else if(gInfo.marketingGoodsRules.get(ruleIndex).activityType == 1)
				{
					ActivitiesDialogHelper.showFull(activity, gInfo.activityName
							, gInfo.marketingGoodsRules.get(ruleIndex));
				}
			}
			//多买优惠规则
			else if(gInfo.marketingGoodsRules.get(ruleIndex).type == 1)
			{
				ActivitiesDialogHelper.showMultiOrder(activity, "促销"
						, gInfo.marketingGoodsRules.get(ruleIndex));
			}
		}
	}
}
