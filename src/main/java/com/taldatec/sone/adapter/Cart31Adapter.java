/*
 * Binds a two-level shopping cart list in which each group is a dealer's GoodsGroupInfo and each
 * child is one of its GoodsInfo items, using view holders kept in each row's tag. Check marks are
 * stored on the model objects themselves. A click flips a checked flag, works out the group and
 * overall state again, and calls notifyDataSetChanged to redraw. setModel switches item rows
 * between an info display and a quantity editor. Quantity edits go through changeGoodsCount, which
 * writes the new count only after the server accepts it. Other clicks are passed to the
 * OnEventListener.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.BaseActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.model.AddCarParamInfo;
import com.taldatec.sone.model.GoodsGroupInfo;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.model.MarketingGoodsRule;
import com.taldatec.sone.util.LogHelper;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.BuyCountDialog;

import java.util.ArrayList;
import java.util.List;

public class Cart31Adapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * Held by reference and changed in place: checked flags and counts are written straight into
	 * these model objects.
	 */
	private List<GoodsGroupInfo> mListData;
	private OnEventListener mOnEventListener;
	/**
	 * Read on every child bind: 1 shows the quantity editor, and any other value shows the info
	 * area.
	 */
	private int mModel;
	private AQuery aQuery;

	/**
	 * The list is not copied, so a caller that changes it must call notifyDataSetChanged itself.
	 */
	public Cart31Adapter(Context cxt, List<GoodsGroupInfo> data) {
		this.mContext = cxt;
		this.mListData = data;
		aQuery = new AQuery(mContext);
	}

	public void setOnEventListener(OnEventListener listener) {
		mOnEventListener = listener;
	}

	public void setModel(int model) {
		mModel = model;
		// A redraw is needed because getChildView reads mModel only while binding rows.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null list gives zero groups rather than an error.
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with a null goods list reports zero children.
		return mListData.get(groupPosition).mGoods == null ? 0
				: mListData.get(groupPosition).mGoods.size();
	}

	@Override
	public GoodsGroupInfo getGroup(int groupPosition) {
		return mListData.get(groupPosition);
	}

	@Override
	public GoodsInfo getChild(int group, int child) {
		return mListData.get(group).mGoods.get(child);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id comes from the item's cartId hash rather than its position; hasStableIds still
		// reports false.
		return getChild(groupPosition, childPosition).cartId.hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// On a recycled row the holder is read back from the tag, so findViewById runs only once
		// per inflated row.
		GroupHolderView holderView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_cart_group_listitem, null);
			holderView = new GroupHolderView();
			holderView.lLAll = (LinearLayout) convertView
					.findViewById(R.id.llAll_adapter_cart_group_listitem);
			holderView.ivChecked = (ImageView) convertView
					.findViewById(R.id.ivChecked_adapter_cart_group_listitem);
			holderView.tvCompany = (TextView) convertView
					.findViewById(R.id.tvCompany_adapter_cart_group_listitem);
			convertView.setTag(holderView);
		} else {
			holderView = (GroupHolderView) convertView.getTag();
		}
		GoodsGroupInfo itemObj = getGroup(groupPosition);
		holderView.ivChecked
				.setImageResource(itemObj.checked ? R.drawable.checkbox_yes3
						: R.drawable.checkbox_no31);
		holderView.tvCompany.setText(itemObj.dealerName);
		// Recycled views are reused for other groups, so the current group is stored in the tag
		// and listeners are set again on every bind.
		holderView.lLAll.setTag(itemObj);
		holderView.lLAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				GoodsGroupInfo objInfo = (GoodsGroupInfo) view.getTag();
				if (mOnEventListener != null) {
					mOnEventListener.onClickCompany(objInfo);
				}

			}
		});
		holderView.ivChecked.setTag(itemObj);
		holderView.ivChecked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				GoodsGroupInfo objInfo = (GoodsGroupInfo) view.getTag();
				// Toggling a group pushes the same flag to all its items, so a dealer's goods can
				// be selected or cleared in one tap.
				objInfo.checked = !objInfo.checked;
				if (objInfo.mGoods != null) {
					for (GoodsInfo gInfo : objInfo.mGoods) {
						gInfo.checked = objInfo.checked;
					}
				}

				if (mOnEventListener != null) {
					// isCheckedAll checks only group flags, so the group flag must be set before
					// this call.
					mOnEventListener.onCheckAllChanged(isCheckedAll());
				}

				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LogHelper.d("Cart31Adapter", "getChildView.group=" + groupPosition
				+ ", child=" + childPosition);

		if (convertView == null) {
			// createChildView stores the ChildHolderView in the new row's tag, which the next line
			// depends on.
			convertView = createChildView();
		}

		final ChildHolderView holderView = (ChildHolderView) convertView.getTag();

		// Only the last item of a group shows the loans area, so the group's availableLoans value
		// appears once, below its goods.
		if (isLastChild) {
			holderView.llLoansArea.setVisibility(View.VISIBLE);
		} else {
			holderView.llLoansArea.setVisibility(View.GONE);
		}

		if (mModel == 1) {
			holderView.llInfoArea.setVisibility(View.GONE);
			holderView.llEditCountArea.setVisibility(View.VISIBLE);
		} else {
			holderView.llInfoArea.setVisibility(View.VISIBLE);
			holderView.llEditCountArea.setVisibility(View.GONE);
		}

		final GoodsInfo goodsInfo = getChild(groupPosition, childPosition);
		// Items with floorInfo get a tinted background. The floor hint appears only on the item
		// flagged floorLast, and the divider is hidden on the group's last row.
		if (goodsInfo.floorInfo != null) {
			convertView.setBackgroundColor(Color.parseColor("#FFF7F3"));
			if (!goodsInfo.floorLast) {
				holderView.llFloorArea.setVisibility(View.GONE);
			} else {
				holderView.llFloorArea.setVisibility(View.VISIBLE);
				holderView.tvFloorDesc.setText(goodsInfo.floorInfo.hint);
			}
			holderView.splitFloor
					.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
		} else {
			convertView.setBackgroundColor(Color.parseColor("#F9F9F9"));
			holderView.llFloorArea.setVisibility(View.GONE);
		}

		holderView.llGoodsArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ViewClickDelayUtil.clickDelay(mContext, view, 3000L);
				if (mOnEventListener != null) {
					mOnEventListener.onClickGoods(goodsInfo);
				}
			}
		});

		holderView.ivChecked
				.setImageResource(goodsInfo.checked ? R.drawable.checkbox_yes3
						: R.drawable.checkbox_no31);
		holderView.ivChecked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The item is fetched again by position when the click happens rather than taken
				// from the bind-time value.
				GoodsInfo gInfo = getChild(groupPosition, childPosition);
				gInfo.checked = !gInfo.checked;

				// 处理组选择状态
				GoodsGroupInfo groupObj = getGroup(groupPosition);
				// The loop stops at the first unchecked item. If index reaches the size, every
				// item is checked. For example, with three items where the second is unchecked,
				// index stops at 1 and the group is cleared; with all three checked, index reaches
				// 3 and the group is set. An empty list also sets the group.
				int index = 0;
				for (; index < groupObj.mGoods.size(); index++) {
					GoodsInfo childObj = groupObj.mGoods.get(index);
					if (!childObj.checked) {
						break;
					}
				}
				groupObj.checked = index < groupObj.mGoods.size() ? false : true;
				if (mOnEventListener != null) {
					mOnEventListener.onCheckAllChanged(isCheckedAll());
				}

				notifyDataSetChanged();

			}
		});

		holderView.ivDelCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ViewClickDelayUtil.clickDelay(mContext, view);
				// Decrement stops at 1, so the minus button cannot bring a count below one.
				if (goodsInfo.count > 1) {
					changeGoodsCount(goodsInfo, goodsInfo.count - 1);
				}
			}
		});
		holderView.ivAddCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ViewClickDelayUtil.clickDelay(mContext, view);
				// Increment stops at 999.
				if (goodsInfo.count < 999) {
					changeGoodsCount(goodsInfo, goodsInfo.count + 1);
				}
			}
		});
		holderView.tvCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ViewClickDelayUtil.clickDelay(mContext, view);
				// The dialog starts from the current count, and its confirmed value is passed to
				// changeGoodsCount as entered.
				final BuyCountDialog dialog = new BuyCountDialog(mContext);
				dialog.setCount(goodsInfo.count);
				dialog.setOnConfirmListener(new BuyCountDialog.OnConfirmListener() {

					@Override
					public void onConfirm(BuyCountDialog dialog, int count) {
						changeGoodsCount(goodsInfo, count);
					}
				});
				dialog.show();
			}
		});
		holderView.llActivitesArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mOnEventListener != null) {
					mOnEventListener.onClickActivity(goodsInfo);
				}
			}
		});

		holderView.llFloorArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mOnEventListener != null) {
					if (goodsInfo.floorInfo != null) {
						mOnEventListener.onClickFloor(goodsInfo.floorInfo);
					}
				}
			}
		});

		// Memory and file caching are turned on, and goods_default is used as the fallback image.
		aQuery.id(holderView.ivGoodsImg).image(goodsInfo.smallPath, true, true,
				0, R.drawable.goods_default);
		// 处理活动信息: hidden first, so a recycled row shows no badge the item doesn't have
		holderView.ivGoodsType.setVisibility(View.GONE);
		holderView.llActivitesArea.setVisibility(View.GONE);
		// Type 0 is a plain item, and type 1 shows the VIP badge. Type 2 needs a non-empty rule
		// list and chooses its badge from the first rule's activityType. Any other combination
		// keeps the hidden state set just above.
		if (goodsInfo.goodsBoughtType == 0) {
			// 普通商品
			holderView.ivGoodsType.setVisibility(View.GONE);
			holderView.llActivitesArea.setVisibility(View.GONE);
		} else if (goodsInfo.goodsBoughtType == 1) {
			holderView.ivGoodsType.setVisibility(View.VISIBLE);
			holderView.ivGoodsType
					.setImageResource(R.drawable.goods_activities_type_vip);
			holderView.llActivitesArea.setVisibility(View.VISIBLE);
			holderView.tvActivitesType.setText("VIP");
			holderView.tvActivitesDesc.setText(goodsInfo.hint);
		} else if (goodsInfo.goodsBoughtType == 2
				&& goodsInfo.marketingGoodsRules != null
				&& !goodsInfo.marketingGoodsRules.isEmpty()) {
			// Only the first marketing rule is consulted; later rules never affect the badge.
			if (goodsInfo.marketingGoodsRules.get(0).activityType == 0) {
				// 爆款
				holderView.ivGoodsType.setVisibility(View.VISIBLE);
				holderView.ivGoodsType
						.setImageResource(R.drawable.goods_activities_type_hots);
				holderView.llActivitesArea.setVisibility(View.VISIBLE);
				holderView.tvActivitesType.setText("爆款");
				holderView.tvActivitesDesc.setText(goodsInfo.hint);
			} else if (goodsInfo.marketingGoodsRules.get(0).activityType == 1) {
				// 满量优惠
				holderView.ivGoodsType.setVisibility(View.VISIBLE);
				holderView.ivGoodsType
						.setImageResource(R.drawable.goods_activities_type_full);
				holderView.llActivitesArea.setVisibility(View.VISIBLE);
				holderView.tvActivitesType.setText("满量优惠");
				holderView.tvActivitesDesc.setText(goodsInfo.hint);
			}
		}

		// 显示信息
		holderView.tvGoodsName.setText(goodsInfo.getFormatGoodsName());
		holderView.tvNum.setText("规格：" + goodsInfo.packageHint);
		holderView.tvCountShow.setText("X" + goodsInfo.count);
		// The price is built as HTML so that only the amount is coloured, followed by a slash and
		// the item's unit.
		holderView.tvPrice.setText(Html.fromHtml("单价：<font color='#D32E12'>￥"
				+ PriceUtil.formatGeneral(goodsInfo.price) + "</font>/"
				+ goodsInfo.unit));
		// The total price field shows the item's unitPrice per packageUnit, not a product of price
		// and count.
		holderView.tvTotalPrice.setText("￥" + goodsInfo.unitPrice);
		holderView.tvTotalPriceUnit.setText("/" + goodsInfo.packageUnit);
		holderView.tvCount.setText(String.valueOf(goodsInfo.count));

		// The value comes from the group rather than the item, so every row in a group would show
		// the same figure.
		holderView.tvLoans.setText(PriceUtil
				.formatGeneral(getGroup(groupPosition).availableLoans));

		return convertView;
	}

	/**
	 * Inflates the item row, looks up every sub-view once, and stores the holder as the row's tag
	 * for reuse.
	 */
	private View createChildView() {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.adapter_cart_child_listitem, null);
		ChildHolderView holderView = new ChildHolderView();
		holderView.llActivitesArea = (LinearLayout) convertView
				.findViewById(R.id.llActivitesArea_adapter_cart_child_listitem);
		holderView.tvActivitesType = (TextView) convertView
				.findViewById(R.id.tvActivitesType_adapter_cart_child_listitem);
		holderView.llGoodsArea = (LinearLayout) convertView
				.findViewById(R.id.llGoodsArea_adapter_cart_child_listitem);
		holderView.tvActivitesDesc = (TextView) convertView
				.findViewById(R.id.tvActivitesDesc_adapter_cart_child_listitem);
		holderView.ivChecked = (ImageView) convertView
				.findViewById(R.id.ivChecked_adapter_cart_child_listitem);
		holderView.ivGoodsImg = (ImageView) convertView
				.findViewById(R.id.ivImg_adapter_cart_child_listitem);
		holderView.ivGoodsType = (ImageView) convertView
				.findViewById(R.id.ivGoodsType_adapter_cart_child_listitem);
		holderView.tvGoodsName = (TextView) convertView
				.findViewById(R.id.tvName_adapter_cart_child_listitem);
		holderView.llInfoArea = (LinearLayout) convertView
				.findViewById(R.id.llInfoArea_adapter_cart_child_listitem);
		holderView.tvNum = (TextView) convertView
				.findViewById(R.id.tvNum_adapter_cart_child_listitem);
		holderView.tvPrice = (TextView) convertView
				.findViewById(R.id.tvPrice_adapter_cart_child_listitem);
		holderView.tvTotalPrice = (TextView) convertView
				.findViewById(R.id.tvTotalPrice_adapter_cart_child_listitem);
		holderView.tvTotalPriceUnit = (TextView) convertView
				.findViewById(R.id.tvTotalPriceUnit_adapter_cart_child_listitem);
		holderView.llEditCountArea = (LinearLayout) convertView
				.findViewById(R.id.llEditCountArea_adapter_cart_child_listitem);
		holderView.tvCountShow = (TextView) convertView
				.findViewById(R.id.tvCountShow_adapter_cart_child_listitem);
		holderView.ivDelCount = (ImageView) convertView
				.findViewById(R.id.ivDelCount_adapter_cart_child_listitem);
		holderView.tvCount = (TextView) convertView
				.findViewById(R.id.tvCount_adapter_cart_child_listitem);
		holderView.ivAddCount = (ImageView) convertView
				.findViewById(R.id.ivAddCount_adapter_cart_child_listitem);
		holderView.llFloorArea = (LinearLayout) convertView
				.findViewById(R.id.llFloorArea_adapter_cart_child_listitem);
		holderView.tvFloorDesc = (TextView) convertView
				.findViewById(R.id.tvFloorDesc_adapter_cart_child_listitem);
		holderView.splitFloor = (View) convertView
				.findViewById(R.id.splitFloor_adapter_cart_child_listitem);
		holderView.llLoansArea = (LinearLayout) convertView
				.findViewById(R.id.llLoansArea_adapter_cart_child_listitem);
		holderView.tvLoans = (TextView) convertView
				.findViewById(R.id.tvLoans_adapter_cart_child_listitem);
		convertView.setTag(holderView);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; all interaction goes through the click listeners set on inner
		// views in getChildView.
		return false;
	}

	/**
	 * Sets every group and item to the same flag and redraws. Does nothing if no list was given.
	 */
	public void checkAll(boolean all) {
		if (mListData != null) {
			for (GoodsGroupInfo groupObj : mListData) {
				groupObj.checked = all;
				if (groupObj.mGoods != null) {
					for (GoodsInfo childObj : groupObj.mGoods) {
						childObj.checked = all;
					}
				}
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Looks only at group flags, relying on the child toggle to keep each group flag in step with
	 * its items. Returns true for a null or empty list.
	 */
	private boolean isCheckedAll() {
		if (mListData != null) {
			for (GoodsGroupInfo groupObj : mListData) {
				if (!groupObj.checked) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Receives the clicks the adapter does not handle itself, plus the overall checked state after
	 * any change.
	 */
	public interface OnEventListener {
		void onClickCompany(GoodsGroupInfo group);

		void onClickGoods(GoodsInfo goods);

		void onCheckAllChanged(boolean checkedAll);

		void onClickActivity(GoodsInfo goods);

		void onClickFloor(MarketingGoodsRule rule);
	}

	public class GroupHolderView {
		public LinearLayout lLAll;
		public ImageView ivChecked;
		public TextView tvCompany;
	}

	public class ChildHolderView {
		public LinearLayout llActivitesArea;
		public TextView tvActivitesType;
		public LinearLayout llGoodsArea;
		public TextView tvActivitesDesc;
		public ImageView ivChecked;
		public ImageView ivGoodsImg;
		public ImageView ivGoodsType;
		public TextView tvGoodsName;
		public LinearLayout llInfoArea;
		public TextView tvNum;
		public TextView tvPrice;
		public TextView tvTotalPrice;
		public TextView tvTotalPriceUnit;
		public LinearLayout llEditCountArea;
		public TextView tvCountShow;
		public ImageView ivDelCount;
		public TextView tvCount;
		public ImageView ivAddCount;
		public LinearLayout llFloorArea;
		public TextView tvFloorDesc;
		public View splitFloor;
		public LinearLayout llLoansArea;
		public TextView tvLoans;
	}

	/**
	 * mContext must be a BaseActivity, because it is cast to show the progress dialog and to run
	 * the request.
	 */
	private void changeGoodsCount(final GoodsInfo goods, final int count) {
		((BaseActivity) mContext).showProgressDialog(mContext
				.getString(R.string.loading));

		// A one-element list that sends the new absolute count together with the item's purchase
		// type, activity and rule ids.
		AddCarParamInfo paramGoods = new AddCarParamInfo(goods.id, count,
				goods.goodsBoughtType, goods.activityId, goods.ruleId);
		List<AddCarParamInfo> param = new ArrayList<AddCarParamInfo>();
		param.add(paramGoods);

		NetworkCartOperation.add((BaseActivity) mContext,
				1, param,
				new NetworkCartOperation.OnResultListener() {

					@Override
					public void onAdd(boolean success) {
						((BaseActivity) mContext).dismissProgressDialog();
						if (success) {
							// The count is written only on success, so a failed request leaves the
							// displayed quantity unchanged.
							goods.count = count;
							notifyDataSetChanged();
							if (mOnEventListener != null) {
								mOnEventListener
										.onCheckAllChanged(isCheckedAll());
							}
						}
					}
				});
	}
}
