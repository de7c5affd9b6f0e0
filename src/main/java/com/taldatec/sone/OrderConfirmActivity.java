/*
 * Shows an order-confirmation screen for goods grouped by dealer, which arrive as a serialized
 * list under "goodsGroup". The user picks an address, an invoice choice, a coupon per group, a
 * delivery date, a remark and quantities, then submits. mGoodsGroup is the shared state: listeners
 * change its GoodsGroupInfo and GoodsInfo objects in place, and each change is followed by
 * showGoodsInfo or showTotalPrice to redraw. createOrder turns the groups into OrderConfirm
 * entries and posts them. The reply's header code picks a handler that removes, clamps or reprices
 * goods and clears coupons, then either redraws the list or closes the page.
 */
package com.taldatec.sone;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.AddressListParser;
import com.taldatec.sone.http.CreateOrderParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.AddCarParamInfo;
import com.taldatec.sone.model.AddressInfo;
import com.taldatec.sone.model.ChangedPriceGoods;
import com.taldatec.sone.model.CouponInfo;
import com.taldatec.sone.model.CreateOrderGoods;
import com.taldatec.sone.model.CreateOrderResult;
import com.taldatec.sone.model.GoodsActivity;
import com.taldatec.sone.model.GoodsAvailables;
import com.taldatec.sone.model.GoodsGroupInfo;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.model.OrderConfirm;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.StringUtils;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.AlertDialog;
import com.taldatec.sone.view.BuyCountDialog;
import com.taldatec.sone.view.BuyCountDialog.OnConfirmListener;
import com.taldatec.sone.view.SingChoiceDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Relies on BaseActivity for the progress dialog, user refresh, logout and the default callback
 * and parser checks. All four result flows come back through onActivityResult.
 */
public class OrderConfirmActivity extends BaseActivity implements OnClickListener {
	private final String TAG = OrderConfirmActivity.class.getSimpleName();

	/**
	 * Stays null until loadAddressInfo finds an address or the address list returns one.
	 * Submitting is refused while it is null, and createOrder reads its id.
	 */
	private AddressInfo mAddrInfo;
	/**
	 * Owned by this activity and filled once in onCreate. After that it is changed only by the UI
	 * listeners and the server-reply handlers below, and every view is rebuilt from it.
	 */
	private ArrayList<GoodsGroupInfo> mGoodsGroup = new ArrayList<GoodsGroupInfo>();
	private TextView mTvReceiveName;
	private TextView mTvReceivePhone;
	private TextView mTvReceiveAddress;
	private LinearLayout mLlGoodsInfo;
	private TextView mTvTotalPrice;
	private TextView mTvBill;
	private AQuery mAQuery;

	/**
	 * The three request codes must stay distinct, because onActivityResult tells the coupon,
	 * payment and address results apart by these values alone.
	 */
	private final int mRequestCodeForAdderss = 3001;
	private final int mRequestCodeForPay3 = 3002;
	private final int mRequestCodeForCoupon = 3003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderconfirm);
		mAQuery = new AQuery(this);

		initView();

		// The extra is optional. Without it, or with an empty list, the page shows no goods and
		// the submit button does nothing once an address is set.
		if (getIntent().hasExtra("goodsGroup")) {
			// Unchecked cast: the caller must put a serializable List of GoodsGroupInfo under this
			// key, or a ClassCastException follows when an element is read.
			List<GoodsGroupInfo> goods = (List<GoodsGroupInfo>) getIntent().getSerializableExtra("goodsGroup");
			if (goods != null && !goods.isEmpty()) {
				mGoodsGroup.addAll(goods);
			}
		}

		// Goods are drawn before the address request starts, because loadAddressInfo is
		// asynchronous and fills the header only when its reply arrives.
		showGoodsInfo();
		loadAddressInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is static, so it is cleared before finishing; otherwise the next instance of
		// this page would also close itself on resume.
		if (PayResultActivity.mNeedsCloseOrderConfirmPage) {
			PayResultActivity.mNeedsCloseOrderConfirmPage = false;
			this.finish();
		} else {
			// Only the total is recomputed after a successful refresh. A failed refresh leaves the
			// page as it is.
			refreshUserInfo(new OnRefreshListener() {

				@Override
				public void onRefresh(boolean isSuccess) {
					if (isSuccess) {
						showTotalPrice();
					}
				}
			});
		}
	}

	private void initView() {
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle_common_title)).setText("订单确认");

		findViewById(R.id.llAddress_activity_orderconfirm).setOnClickListener(this);
		findViewById(R.id.llBill_activity_orderconfirm).setOnClickListener(this);

		mTvReceiveName = (TextView) findViewById(R.id.tvReceiveName_activity_orderconfirm);
		mTvReceivePhone = (TextView) findViewById(R.id.tvReceivePhone_activity_orderconfirm);
		mTvReceiveAddress = (TextView) findViewById(R.id.tvReceiveAddress_activity_orderconfirm);
		mLlGoodsInfo = (LinearLayout) findViewById(R.id.llGoodsInfo_activity_orderconfirm);
		mTvBill = (TextView) findViewById(R.id.tvBill_activity_orderconfirm);
		// The tag holds the chosen invoice index into the dialog's item array. 0 selects the first
		// item, "不需要" (not needed), and is read back as the preselected row.
		mTvBill.setTag(0);
		mTvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice_activity_orderconfirm);
		findViewById(R.id.btnSubmit_activity_orderconfirm).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Called with 3000 before the click is dispatched, so every button handled by this method
		// passes through it first.
		ViewClickDelayUtil.clickDelay(this, v, 3000);
		if (v.getId() == R.id.ivBack_common_title) {
			finish();
		} else if (v.getId() == R.id.llAddress_activity_orderconfirm) {
			Intent intent = new Intent(this, AddressListActivity.class);
			// opt 1 and the current address (possibly null) go to the address list. Its choice
			// returns under mRequestCodeForAdderss as the extra "data".
			intent.putExtra("opt", 1);
			intent.putExtra("address", mAddrInfo);
			startActivityForResult(intent, mRequestCodeForAdderss);
		} else if (v.getId() == R.id.llBill_activity_orderconfirm) {
			final SingChoiceDialog dialog = new SingChoiceDialog(this);
			final String[] items = new String[] { "不需要", "需要" };
			// Falls back to -1 if the tag cannot be parsed, and that value is passed to setItems
			// as the checked position.
			int checkItem = -1;
			try {
				checkItem = Integer.parseInt(mTvBill.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.setItems(checkItem, items);
			dialog.setTitle("发票");
			dialog.setOnItemClickListener(new SingChoiceDialog.OnItemClickListener() {

				@Override
				public void onItemClick(SingChoiceDialog dialog, View v, int position) {
					// Text and tag are updated together, so reopening the dialog preselects the
					// row just chosen.
					mTvBill.setText(items[position]);
					mTvBill.setTag(position);
					dialog.dismiss();
				}
			});
			dialog.show();
		} else if (v.getId() == R.id.btnSubmit_activity_orderconfirm) {
			// With an address but no groups, the tap is ignored without a message. Only a missing
			// address shows a toast.
			if (mAddrInfo!=null) {
				if (!mGoodsGroup.isEmpty()) {
					showProgressDialog(getString(R.string.loading));
					// The user is refreshed right before submitting, so the status check below
					// sees current data. A failed refresh just closes the progress dialog.
					refreshUserInfo(new OnRefreshListener() {

						@Override
						public void onRefresh(boolean isSuccess) {
							dismissProgressDialog();
							if (isSuccess) {
								showTotalPrice();
								// A status of "1" shows a toast and logs out instead of creating
								// the order.
								if ("1".equals(Global.currentLoginUser().status)) {
									SToast.makeText(OrderConfirmActivity.this, getString(R.string.user_not_useable), SToast.LENGTH_SHORT).show();
									logout(OrderConfirmActivity.this, false);
								} else {
									createOrder();
								} 
							} 
						}
					});
				} 
			}else{
				SToast.makeText(this, "请设置配送信息", SToast.LENGTH_SHORT).show();
			} 
		} 
	}

	private void showGoodsInfo() {
		// Each call discards every group and row view and inflates them again, so listeners are
		// rebuilt too. That is safe only because all state lives in mGoodsGroup's objects, not in
		// the views.
		mLlGoodsInfo.removeAllViews();
		for (int i = 0; i < mGoodsGroup.size(); i++) {
			View vGroup = getLayoutInflater().inflate(R.layout.order_goodsgroup_layout, null);
			final TextView tvDealer = (TextView) vGroup.findViewById(R.id.tvDealerName_order_goodsgroup_layout);
			TextView tvLoans = (TextView) vGroup.findViewById(R.id.tvLoans_order_goodsgroup_layout);
			final LinearLayout llCouponArea = (LinearLayout) vGroup.findViewById(R.id.llCouponArea_order_goodsgroup_layout);
			final LinearLayout llCouponFaceArea = (LinearLayout) vGroup.findViewById(R.id.llCouponFaceArea_order_goodsgroup_layout);
			TextView tvCoupon = (TextView) vGroup.findViewById(R.id.tvCoupon_order_goodsgroup_layout);
			LinearLayout mLlGoodsArea = (LinearLayout) vGroup.findViewById(R.id.lLGoodsArea_order_goodsgroup_layout);
			final TextView tvTime = (TextView) vGroup.findViewById(R.id.tvTime_order_goodsgroup_layout);
			final EditText etMark = (EditText) vGroup.findViewById(R.id.etMark_order_goodsgroup_layout);

			// The last group hides its split area, so no separator trails the list.
			if (i == mGoodsGroup.size() - 1) {
				LinearLayout llSplitArea = (LinearLayout) vGroup.findViewById(R.id.llSplitArea_order_goodsgroup_layout);
				llSplitArea.setVisibility(View.GONE);
			}
			final GoodsGroupInfo groupInfo = mGoodsGroup.get(i);
			tvDealer.setText(groupInfo.dealerName);
			// The dealer's available credit is shown through PriceUtil.formatGeneral. The coupon
			// row appears only when the group holds a coupon.
			tvLoans.setText("可用信用：" + PriceUtil.formatGeneral(groupInfo.availableLoans));
			if (groupInfo.couponInfo != null) {
				llCouponFaceArea.setVisibility(View.VISIBLE);
				tvCoupon.setText(PriceUtil.formatGeneral(groupInfo.couponInfo.deductionAmount));
			} else {
				llCouponFaceArea.setVisibility(View.GONE);
			}
			// Opens the coupon picker with opt 1, the dealer id, the currently chosen coupon id,
			// and the group's goods as AddCarParamInfo. The chosen coupon returns under
			// mRequestCodeForCoupon together with the dealer id.
			llCouponArea.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderConfirmActivity.this, MyCouponActivity.class);
					intent.putExtra("opt", 1);
					intent.putExtra("dealerId", groupInfo.dealerId);
					if (groupInfo.couponInfo != null) {
						intent.putExtra("checkedId", groupInfo.couponInfo.couponId);
					}
					if (groupInfo.mGoods != null) {
						ArrayList<AddCarParamInfo> filterParam = new ArrayList<AddCarParamInfo>();
						for (GoodsInfo g : groupInfo.mGoods) {
							filterParam.add(new AddCarParamInfo(g.id, g.count, g.goodsBoughtType, g.activityId, g.ruleId));
						}
						intent.putExtra("filterParam", filterParam);
					} 
					startActivityForResult(intent, mRequestCodeForCoupon);
				}
			});
			// Shows the group's stored delivery date, so a date picked earlier survives a rebuild.
			tvTime.setText(groupInfo.expectDeliveryTime);
			tvTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// DatePickerDialog reports months starting at zero, so onDateSet adds one
					// before building the string.
					DatePickerDialog dialog = new DatePickerDialog(OrderConfirmActivity.this, android.R.style.Theme_Holo_Light_Panel, new OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker datePicker, int year, int month, int day) {
							// No zero padding is applied: picking the fifth of March yields year +
							// "-3-5". The same string is written back into the group, so
							// createOrder sends exactly this text.
							String timeStr = year + "-" + (month + 1) + "-" + day;
							tvTime.setText(timeStr);
							groupInfo.expectDeliveryTime = timeStr;
						}
					}, 2016, 1, 1);
					dialog.setTitle("期望发货时间");
					// getDatePicker exists from API 11. The minimum date is set to one day after
					// now, so today and earlier cannot be picked. On older versions no minimum is
					// set.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.add(Calendar.DAY_OF_MONTH, 1);
						dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
					}
					dialog.show();
				}
			});

			etMark.setText(groupInfo.remark);
			// The remark is saved trimmed after every edit. createOrder passes it through
			// StringUtils.formatNull, so a group never edited still sends a formatted value.
			etMark.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					groupInfo.remark = s.toString().trim();
				}
			});

			if (groupInfo.mGoods != null) {
				for (final GoodsInfo g : groupInfo.mGoods) {
					View v = getLayoutInflater().inflate(R.layout.order_goodsinfo_layout, null);
					LinearLayout llActivitesArea = (LinearLayout) v.findViewById(R.id.llActivitesArea_order_goodsinfo_layout);
					TextView tvActivitesType = (TextView) v.findViewById(R.id.tvActivitesType_order_goodsinfo_layout);
					TextView tvActivitesDesc = (TextView) v.findViewById(R.id.tvActivitesDesc_order_goodsinfo_layout);
					// goodsBoughtType 0 hides the badge row. 1 labels it VIP. 2 with at least one
					// rule uses only the first rule's activityType (0 or 1). Any other combination
					// leaves the row visible with the layout's own text.
					if (g.goodsBoughtType == 0) {//普通商品
						llActivitesArea.setVisibility(View.GONE);
					} else if (g.goodsBoughtType == 1) {//VIP商品
						tvActivitesType.setText("VIP");
						tvActivitesDesc.setText(g.hint);
					} else if (g.goodsBoughtType == 2 && g.marketingGoodsRules != null && !g.marketingGoodsRules.isEmpty()) {//活动
						if (g.marketingGoodsRules.get(0).activityType == 0) {//爆款
							tvActivitesType.setText("爆款");
							tvActivitesDesc.setText(g.hint);
						} else if (g.marketingGoodsRules.get(0).activityType == 1) {//满量
							tvActivitesType.setText("满量优惠");
							tvActivitesDesc.setText(g.hint);
						} 
					} 
					// The row opens Cart31Activity's activities dialog for this item, passing 0 as
					// the last argument.
					llActivitesArea.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Cart31Activity.showActivitiesDialog(OrderConfirmActivity.this, g, 0);
						}
					});

					ImageView ivImg = (ImageView) v.findViewById(R.id.img_order_goodsinfo_layout);
					// Loads the small image through AQuery, with goods_default as the fallback
					// drawable.
					mAQuery.id(ivImg).image(g.smallPath, true, true, 0, R.drawable.goods_default);

					ImageView ivType = (ImageView) v.findViewById(R.id.imgType_order_goodsinfo_layout);
					// The corner badge starts hidden and is shown only for VIP goods or for
					// activity goods whose first rule has type 0 or 1, mirroring the checks above.
					ivType.setVisibility(View.GONE);
					if (g.goodsBoughtType == 1) {
						ivType.setImageResource(R.drawable.goods_activities_type_vip);
						ivType.setVisibility(View.VISIBLE);
					} else if (g.goodsBoughtType == 2 && g.marketingGoodsRules != null && !g.marketingGoodsRules.isEmpty()) {
						if (g.marketingGoodsRules.get(0).activityType == 0) {
							ivType.setImageResource(R.drawable.goods_activities_type_hots);
							ivType.setVisibility(View.VISIBLE);
						} else if (g.marketingGoodsRules.get(0).activityType == 1) {
							ivType.setImageResource(R.drawable.goods_activities_type_full);
							ivType.setVisibility(View.VISIBLE);
						} 
					} 

					TextView tvName = (TextView) v.findViewById(R.id.tvName_order_goodsinfo_layout);
					tvName.setText(g.getFormatGoodsName());
					TextView tvNum = (TextView) v.findViewById(R.id.tvNum_order_goodsinfo_layout);
					tvNum.setText("规格：" + g.packageHint);
					TextView tvPrice = (TextView) v.findViewById(R.id.tvPrice_order_goodsinfo_layout);
					tvPrice.setText(Html.fromHtml("单价：<font color='#D32E12'>￥" + PriceUtil.formatGeneral(g.price) + "</font>/" + g.unit));

					TextView tvTotalPrice = (TextView) v.findViewById(R.id.tvTotalPrice_adapter_goodslist_layout);
					// The row total is price times num, without count. For example, price 2.5 and
					// num 12 show ￥30 whatever the quantity. showTotalPrice also multiplies by
					// count.
					tvTotalPrice.setText("￥" + PriceUtil.formatGeneral(PriceUtil.multiplyPrice(g.price, g.num)));
					TextView tvTotalPriceUnit = (TextView) v.findViewById(R.id.tvTotalPriceUnit_adapter_goodslist_layout);
					tvTotalPriceUnit.setText("/" + g.packageUnit);
					TextView tvCount = (TextView) v.findViewById(R.id.tvCount_order_goodsinfo_layout);
					tvCount.setText(String.valueOf(g.count));
					// The quantity view carries its GoodsInfo in its tag. The dialog, minus and
					// plus handlers all reach the model through it, so a change lands on the
					// current object even though the views are rebuilt later.
					tvCount.setTag(g);
					TextView tvCountShow = (TextView) v.findViewById(R.id.tvCountShow_adapter_goodslist_layout);
					tvCountShow.setText("X" + g.count + "");

					tvCount.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final BuyCountDialog dialog = new BuyCountDialog(OrderConfirmActivity.this);
							// The dialog's tag keeps the tapped quantity view, so onConfirm can
							// update that view and, through its tag, the model.
							dialog.setTag(v);
							dialog.setCount(((GoodsInfo) v.getTag()).count);
							dialog.setOnConfirmListener(new OnConfirmListener() {

								@Override
								public void onConfirm(BuyCountDialog dialog, int count) {
									TextView tvC = (TextView) dialog.getTag();
									tvC.setText(String.valueOf(count));
									GoodsInfo gInfo = (GoodsInfo) tvC.getTag();
									// The dialog's count is stored as given. No 1–999 bounds are
									// applied on this path.
									gInfo.count = count;
									showTotalPrice();
								}
							});
							dialog.show();
						}
					});
					View vDel = v.findViewById(R.id.ivDelCount_order_goodsinfo_layout);
					vDel.setTag(tvCount);
					vDel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TextView tvC = (TextView) v.getTag();
							GoodsInfo gInfo = (GoodsInfo) tvC.getTag();
							// Minus stops at 1 and plus stops at 999. Each step updates the model,
							// the shown count and the page total, but not the "X" label or the row
							// total.
							if (gInfo.count > 1) {
								gInfo.count -= 1;
								tvC.setText(String.valueOf(gInfo.count));
								showTotalPrice();
							} 

						}
					});
					View vAdd = v.findViewById(R.id.ivAddCount_order_goodsinfo_layout);
					vAdd.setTag(tvCount);
					vAdd.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TextView tvC = (TextView) v.getTag();
							GoodsInfo gInfo = (GoodsInfo) tvC.getTag();
							if (gInfo.count < 999) {
								gInfo.count += 1;
								tvC.setText(String.valueOf(gInfo.count));
								showTotalPrice();
							}
						}
					});

					// Tapping a row opens the goods detail with the item's id, type, activity and
					// rule ids, and hideOpt set to true.
					v.setTag(g);
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							GoodsInfo goods = (GoodsInfo) view.getTag();
							Intent intent = new Intent(OrderConfirmActivity.this, GoodsDetailActivity.class);
							intent.putExtra("goodsId", goods.id);
							intent.putExtra("goodsBoughtType", goods.goodsBoughtType);
							intent.putExtra("activityId", goods.activityId);
							intent.putExtra("ruleId", goods.ruleId);
							intent.putExtra("hideOpt", true);
							startActivity(intent);
						}
					});

					mLlGoodsArea.addView(v);
				}
			}

			mLlGoodsInfo.addView(vGroup);
		}

		showTotalPrice();
	}

	/**
	 * 创建订单
	 */
	private void createOrder() {
		// Builds one OrderConfirm per group. Groups whose mGoods is null are skipped entirely.
		List<OrderConfirm> buyGoods = new ArrayList<OrderConfirm>();
		for (GoodsGroupInfo groupInfo : mGoodsGroup) {
			if (groupInfo.mGoods != null) {
				// Without a coupon, the id is null before formatNull and the deduction is 0.
				String couponId = null;
				double deductionAmount = 0d;
				if (groupInfo.couponInfo != null) {
					couponId = groupInfo.couponInfo.couponId;
					deductionAmount = groupInfo.couponInfo.deductionAmount;
				}
				OrderConfirm orderConfirm = new OrderConfirm(groupInfo.dealerId, StringUtils.formatNull(groupInfo.remark), StringUtils.formatNull(groupInfo.expectDeliveryTime), StringUtils.formatNull(couponId), deductionAmount);
				orderConfirm.goods = new ArrayList<CreateOrderGoods>();
				for (GoodsInfo gInfo : groupInfo.mGoods) {
					// Each item sends its current count and price, which may have been changed by
					// the quantity controls or by doChangedPriceGoods.
					orderConfirm.goods.add(new CreateOrderGoods(gInfo.id, gInfo.count, gInfo.price, gInfo.goodsBoughtType, gInfo.activityId, gInfo.ruleId));
				}
				buyGoods.add(orderConfirm);
			}
		}

		//提交订单
		HttpRequest httpRequest = new HttpRequest(this);
		// mAddrInfo is non-null here, because the only caller runs from the submit branch after
		// its null check.
		httpRequest.addBodyParam("addressId", mAddrInfo.id);
		httpRequest.addBodyParam("orderConfirmList", buyGoods);
		showProgressDialog(getString(R.string.loading));
		httpRequest.exec("order/savewithoutpaybytype", new HttpRequest.OnCallbackListener() {

			@Override
			public void onCallback(String data, int status, String error) {
				dismissProgressDialog();
				// After the default check passes, the header code is compared in order. Each
				// special branch acts only if the body holds the list it needs. Otherwise nothing
				// further happens, since the progress dialog is already closed.
				if (doDefaultCallback(data, status, error)) {
					CreateOrderParser parser = new CreateOrderParser(data);
					if (parser.data.header != null && 118 == parser.data.header.code) {
						//商品下架
						if (parser.data.body != null && parser.data.body.commonIdList != null && !parser.data.body.commonIdList.isEmpty()) {
							doDrawedGoods(parser.data.body.commonIdList);
						}
					} else if (parser.data.header != null && 119 == parser.data.header.code) {
						//限购
						if (parser.data.body != null && parser.data.body.goodsAvailables != null && !parser.data.body.goodsAvailables.isEmpty()) {
							doAvailableGoods(parser.data.body.goodsAvailables);
						}
					} else if (parser.data.header != null && 122 == parser.data.header.code) {
						//商品价格有变动，请重新确认
						if (parser.data.body != null && parser.data.body.changedPriceGoods != null && !parser.data.body.changedPriceGoods.isEmpty()) {
							doChangedPriceGoods(parser.data.body.changedPriceGoods);
						}
					} else if (parser.data.header != null && 126 == parser.data.header.code) {
						//活动过期
						if (parser.data.body != null && parser.data.body.goodsActivityInvalidList != null && !parser.data.body.goodsActivityInvalidList.isEmpty()) {
							doGoodsActivityInvalidList(parser.data.body.goodsActivityInvalidList);
						}
					} else if (parser.data.header != null && 127 == parser.data.header.code) {
						//vip商品失效
						if (parser.data.body != null && parser.data.body.commonIdList != null && !parser.data.body.commonIdList.isEmpty()) {
							doGoodsVipInvalidList(parser.data.body.commonIdList);
						}
					} else if (parser.data.header != null && 129 == parser.data.header.code) {
						//账期已到期
						if (parser.data.body != null && parser.data.body.commonIdList != null) {
							// For codes 129 and 134 the id list is copied into a String array for
							// the intents. Unlike the other branches there is no emptiness check,
							// so an empty list still reaches the handler.
							String[] commonIdList = new String[parser.data.body.commonIdList.size()];
							for (int i = 0; i < commonIdList.length; i++) {
								commonIdList[i] = parser.data.body.commonIdList.get(i);
							}
							doGoodsBillDealerList(commonIdList);
						}
					} else if (parser.data.header != null && 134 == parser.data.header.code) {
						//信用超额
						if (parser.data.body != null && parser.data.body.commonIdList != null) {
							String[] dealerIds = new String[parser.data.body.commonIdList.size()];
							for (int i = 0; i < dealerIds.length; i++) {
								dealerIds[i] = parser.data.body.commonIdList.get(i);
							}
							doGoodsCreditDealerList(dealerIds);
						}
					} else {
						// Any other code goes to doDefaultParser. A return of 1 shows an
						// unknown-error toast, and 2 opens PayTypeActivity with the parsed body as
						// "orderInfo".
						int code = doDefaultParser(parser);
						if (code == 1) {
							SToast.makeText(OrderConfirmActivity.this, getString(R.string.unknow_error), SToast.LENGTH_SHORT).show();
						} else if (code == 2) {
							CreateOrderResult createOrderResult = parser.data.body;
							Intent intent = new Intent(OrderConfirmActivity.this, PayTypeActivity.class);
							intent.putExtra("orderInfo", createOrderResult);
							// A payment result returns under mRequestCodeForPay3, where only
							// PayTypeActivity.mResultCodePaySuccess finishes this page.
							startActivityForResult(intent, mRequestCodeForPay3);
						} 
					}
				}
			}
		});
	}

	/**
	 * 处理下架商品命令回调
	 * @param withDrawedGoodsIds
	 */
	private void doDrawedGoods(List<String> withDrawedGoodsIds) {
		// Only the first withdrawn id is named. The labelled break stops at its first match, and
		// if no item matches, no message is set. Confirming always closes the page, and the dialog
		// cannot be cancelled.
		final AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle("温馨提示");
		findLoop: for (GoodsGroupInfo groupInfo : mGoodsGroup) {
			if (groupInfo.mGoods != null) {
				for (GoodsInfo gInfo : groupInfo.mGoods) {
					if (gInfo.id.equals(withDrawedGoodsIds.get(0))) {
						alertDialog.setMessage("“" + gInfo.getFormatGoodsName() + "”已经下架");
						break findLoop;
					}
				}
			}
		}
		alertDialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {

			@Override
			public void onButtonClick(AlertDialog dialog) {
				OrderConfirmActivity.this.finish();
				dialog.dismiss();
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * 处理限购命令回调
	 * @param goodsAvailables
	 */
	private void doAvailableGoods(List<GoodsAvailables> goodsAvailables) {
		// Each limit entry is matched to an activity item (type 2) with the same goods, activity
		// and rule ids. availables of 0 or less removes the item; otherwise a larger count is
		// clamped. For example, count 10 with availables 6 becomes 6.
		for (GoodsAvailables gAvailable : goodsAvailables) {
			findLoop: for (GoodsGroupInfo groupInfo : mGoodsGroup) {
				boolean isBreak = false;
				if (groupInfo.mGoods != null) {
					for (GoodsInfo gInfo : groupInfo.mGoods) {
						if (gInfo.id.equals(gAvailable.goodsId) && gInfo.goodsBoughtType == 2 && !TextUtils.isEmpty(gInfo.activityId) && gInfo.activityId.equals(gAvailable.activityId) && !TextUtils.isEmpty(gInfo.ruleId) && gInfo.ruleId.equals(gAvailable.ruleId)) {
							isBreak = true;
							if (gAvailable.availables <= 0) {
								// Removing during the for-each is only valid because break follows
								// at once. Letting the iterator advance after remove would throw
								// ConcurrentModificationException.
								groupInfo.mGoods.remove(gInfo);
							} else {
								if (gInfo.count > gAvailable.availables) {
									gInfo.count = gAvailable.availables;
								}
							}
							break;
						}
					}
				}
				// The matched group's coupon is cleared because its amounts changed. The labelled
				// break means each limit entry affects only the first group that holds a match.
				if (isBreak) {
					groupInfo.couponInfo = null;
					break findLoop;
				}
			}
		}
		// The list is redrawn before the dialog. If no rows remain, confirming closes the page;
		// otherwise the clamped order stays open for resubmission.
		showGoodsInfo();

		AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle("温馨提示");
		if (getGoodsCount() == 0) {
			alertDialog.setMessage("您已超出此商品购买数量限制");
			alertDialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {

				@Override
				public void onButtonClick(AlertDialog dialog) {
					OrderConfirmActivity.this.finish();
					dialog.dismiss();
				}
			});
		} else {
			alertDialog.setMessage("商品超过购买限制，为您设置为最大购买数量并清除不可购买的商品");
			alertDialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {

				@Override
				public void onButtonClick(AlertDialog dialog) {
					dialog.dismiss();
				}
			});
		}
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * 处理商品价格有变动
	 * @param changedPriceGoods
	 */
	private void doChangedPriceGoods(final List<ChangedPriceGoods> changedPriceGoods) {
		AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle("温馨提示");
		alertDialog.setMessage("商品价格有变动，请注意查看");
		alertDialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {

			@Override
			public void onButtonClick(AlertDialog dialog) {
				// Prices change only when the user confirms. A match needs the same id and bought
				// type, plus the same activityId when the type is 2. A VIP item therefore matches
				// on id and type alone, and only the first matching group is updated, with its
				// coupon cleared.
				for (ChangedPriceGoods gChangedPrice : changedPriceGoods) {
					findLoop: for (GoodsGroupInfo groupInfo : mGoodsGroup) {
						boolean isBreak = false;
						if (groupInfo.mGoods != null) {
							for (GoodsInfo gInfo : groupInfo.mGoods) {
								if (gInfo.id.equals(gChangedPrice.goodsId) && gInfo.goodsBoughtType == gChangedPrice.goodsBoughtType && (gInfo.goodsBoughtType != 2 || (!TextUtils.isEmpty(gInfo.activityId) && gInfo.activityId.equals(gChangedPrice.activityId)))) {
									isBreak = true;
									gInfo.price = gChangedPrice.price;
									break;
								}
							}
						}
						if (isBreak) {
							groupInfo.couponInfo = null;
							break findLoop;
						}
					}
				}
				showGoodsInfo();
				dialog.dismiss();
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * 处理商品活动过期
	 * @param goodsActivityInvalidList
	 */
	private void doGoodsActivityInvalidList(List<GoodsActivity> goodsActivityInvalidList) {
		for (GoodsGroupInfo groupInfo : mGoodsGroup) {
			if (groupInfo.mGoods != null) {
				List<Integer> positions = new ArrayList<Integer>();
				// Indexes are collected from the end, so positions is in descending order.
				// Removing in that order keeps the remaining indexes valid: for rows [A,B,C] with
				// A and C expired, positions is [2,0], and removal leaves [B].
				findLoop: for (int i = groupInfo.mGoods.size() - 1; i >= 0; i--) {
					GoodsInfo gInfo = groupInfo.mGoods.get(i);
					if (gInfo.goodsBoughtType == 2) {
						for (GoodsActivity goodsActivity : goodsActivityInvalidList) {
							// The labelled continue stops scanning the expired list once this row
							// matches, so an index is added at most once.
							if (gInfo.id.equals(goodsActivity.goodsId) && gInfo.activityId.equals(goodsActivity.activityId) && gInfo.ruleId.equals(goodsActivity.ruleId)) {
								positions.add(i);
								continue findLoop;
							}
						}
					}
				}
				for (int i = 0; i < positions.size(); i++) {
					// intValue makes this call remove(int), by index. Passing the Integer itself
					// would call remove(Object) and try to remove an element equal to the number.
					groupInfo.mGoods.remove(positions.get(i).intValue());
				}
				if (!positions.isEmpty()) {
					// A group's coupon is dropped only when the group actually lost rows.
					groupInfo.couponInfo = null;
				}
			}
		}
		showGoodsInfo();

		AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle("温馨提示");
		if (getGoodsCount() == 0) {
			alertDialog.setMessage("活动已结束");
			alertDialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {

				@Override
				public void onButtonClick(AlertDialog dialog) {
					OrderConfirmActivity.this.finish();
					dialog.dismiss();
				}
			});
		} else {
			alertDialog.setMessage("部分活动已结束，已为您清除已结束的活动商品");
			alertDialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {

				@Override
				public void onButtonClick(AlertDialog dialog) {
					dialog.dismiss();
				}
			});
		}
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * 处理Vip商品失效
	 * @param goodsVipInvalidList
	 */
	private void doGoodsVipInvalidList(List<String> goodsVipInvalidList) {
		for (GoodsGroupInfo groupInfo : mGoodsGroup) {
			if (groupInfo.mGoods != null) {
				List<Integer> positions = new ArrayList<Integer>();
				for (int i = groupInfo.mGoods.size() - 1; i >= 0; i--) {
					GoodsInfo gInfo = groupInfo.mGoods.get(i);
					// Only VIP rows (type 1) whose id is in the list are removed, using the same
					// descending-index removal as above.
					if (gInfo.goodsBoughtType == 1 && goodsVipInvalidList.contains(gInfo.id)) {
						positions.add(i);
					}
				}
				for (int i = 0; i < positions.size(); i++) {
					groupInfo.mGoods.remove(positions.get(i).intValue());
				}
				if (!positions.isEmpty()) {
					groupInfo.couponInfo = null;
				}
			}
		}
		showGoodsInfo();

		AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle("温馨提示");
		// getGoodsCount counts rows, so the page closes on confirm only when every group is empty.
		if (getGoodsCount() == 0) {
			alertDialog.setMessage("商品已失效");
			alertDialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {

				@Override
				public void onButtonClick(AlertDialog dialog) {
					OrderConfirmActivity.this.finish();
					dialog.dismiss();
				}
			});
		} else {
			alertDialog.setMessage("部分商品已失效，已为您清除");
			alertDialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {

				@Override
				public void onButtonClick(AlertDialog dialog) {
					dialog.dismiss();
				}
			});
		}
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * 处理账期过期
	 * @param dealerList
	 */
	private void doGoodsBillDealerList(final String[] dealerList) {
		AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle("温馨提示");
		// More than one dealer gives a message naming the count. One dealer, or an empty array,
		// gives the single-shop message.
		if (dealerList.length > 1) {
			alertDialog.setMessage("对不起，你有" + dealerList.length + "家店铺信用已到期，还款后才可继续购买店铺商品");
		} else {
			alertDialog.setMessage("对不起，你在此店铺信用已到期，还款后才可继续购买店铺商品");
		}
		// "Repay now" opens CreditBillListActivity with type 0 and the dealer ids, and leaves this
		// page and its goods unchanged.
		alertDialog.setLeftButtonClickListener("立即还款", new AlertDialog.OnButtonClickListener() {

			@Override
			public void onButtonClick(AlertDialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(OrderConfirmActivity.this, CreditBillListActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("dealerIds", dealerList);
				startActivity(intent);
			}
		});
		// "Continue buying" drops every group whose dealer is listed, removing by descending
		// index, then redraws. The page closes if no rows remain.
		alertDialog.setRightButtonClickListener("继续购买", new AlertDialog.OnButtonClickListener() {

			@Override
			public void onButtonClick(AlertDialog dialog) {
				dialog.dismiss();

				List<String> tempDealerList = Arrays.asList(dealerList);
				List<Integer> positions = new ArrayList<Integer>();
				for (int i = mGoodsGroup.size() - 1; i >= 0; i--) {
					if (tempDealerList.contains(mGoodsGroup.get(i).dealerId)) {
						positions.add(i);
					}
				}
				for (int i = 0; i < positions.size(); i++) {
					mGoodsGroup.remove(positions.get(i).intValue());
				}
				showGoodsInfo();

				if (getGoodsCount() == 0) {
					OrderConfirmActivity.this.finish();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * 处理信用超额
	 * @param dealerList
	 */
	private void doGoodsCreditDealerList(final String[] dealerList) {
		AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle("温馨提示");
		// The count in the message is the array length, so an empty list would report 0 shops.
		alertDialog.setMessage("对不起，您有" + dealerList.length + "家店铺信用已超额，还款后才可继续购买店铺商品");
		alertDialog.setLeftButtonClickListener("立即还款", new AlertDialog.OnButtonClickListener() {

			@Override
			public void onButtonClick(AlertDialog dialog) {
				dialog.dismiss();
				// The credit-limit flow opens CreditManagerListActivity instead, with the same
				// dealer ids but no type extra.
				Intent intent = new Intent(OrderConfirmActivity.this, CreditManagerListActivity.class);
				intent.putExtra("dealerIds", dealerList);
				startActivity(intent);
			}
		});
		alertDialog.setRightButtonClickListener("继续购买", new AlertDialog.OnButtonClickListener() {

			@Override
			public void onButtonClick(AlertDialog dialog) {
				dialog.dismiss();

				// Arrays.asList gives a view for contains(). Groups are removed from the highest
				// index down, as in the bill handler above.
				List<String> tempDealerList = Arrays.asList(dealerList);
				List<Integer> positions = new ArrayList<Integer>();
				for (int i = mGoodsGroup.size() - 1; i >= 0; i--) {
					if (tempDealerList.contains(mGoodsGroup.get(i).dealerId)) {
						positions.add(i);
					}
				}
				for (int i = 0; i < positions.size(); i++) {
					mGoodsGroup.remove(positions.get(i).intValue());
				}
				showGoodsInfo();

				if (getGoodsCount() == 0) {
					OrderConfirmActivity.this.finish();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Returns the number of goods rows across all groups, not the sum of their counts. Groups with
	 * a null list add nothing.
	 */
	private int getGoodsCount() {
		int count = 0;
		if (mGoodsGroup != null) {
			for (GoodsGroupInfo groupInfo : mGoodsGroup) {
				if (groupInfo.mGoods != null) {
					count += groupInfo.mGoods.size();
				}
			}
		}
		return count;
	}

	private void loadAddressInfo() {
		HttpRequest httpRequest = new HttpRequest(this);
		// The user id comes from Global.currentLoginUser and is sent as a string.
		httpRequest.addBodyParam("userId", "" + Global.currentLoginUser().id);
		showProgressDialog(getString(R.string.loading));
		httpRequest.exec("user/deliveryaddress/query", new HttpRequest.OnCallbackListener() {

			@Override
			public void onCallback(String data, int status, String error) {
				dismissProgressDialog();
				if (doDefaultCallback(data, status, error)) {
					AddressListParser parser = new AddressListParser(data);
					if (doDefaultParser(parser) == 2) {
						// An empty list leaves mAddrInfo and the header unchanged. Otherwise the
						// first entry whose isDefault is "1" is taken.
						if (!parser.data.body.isEmpty()) {
							for (AddressInfo ai : parser.data.body) {
								if ("1".equals(ai.isDefault)) {
									mAddrInfo = ai;
									break;
								} 
							}
							// With no default entry, the first one is used only if no address is
							// already held. A default entry, however, replaces one the user picked
							// before this reply arrived.
							if (mAddrInfo == null) {
								mAddrInfo = parser.data.body.get(0);
							} 
							showAddress();
						} 
					} 
				}
			}
		});
	}

	private void showAddress() {
		mTvReceiveName.setText(mAddrInfo.receiver);
		mTvReceivePhone.setText(mAddrInfo.phone);
		// The parts are joined with no separator between province, city, county and street.
		mTvReceiveAddress.setText(mAddrInfo.province + mAddrInfo.city + mAddrInfo.county + mAddrInfo.address);
	}

	/**
	 * Sums price × num × count over every row with PriceUtil, then subtracts each group's coupon
	 * deduction after that group's rows. For example, price 2.5, num 12, count 3 gives 90, and a
	 * 10 coupon leaves 80. The raw double is kept in the view's tag.
	 */
	private void showTotalPrice() {
		double totalPrice = 0;
		for (GoodsGroupInfo groupInfo : mGoodsGroup) {
			if (groupInfo.mGoods != null) {
				for (GoodsInfo g : groupInfo.mGoods) {
					// num × count is int multiplication, done before the price is applied.
					int numCount = g.num * g.count;
					double price = PriceUtil.multiplyPrice(g.price, numCount);
					totalPrice = PriceUtil.addPrice(totalPrice, price);
				}
			}
			if (groupInfo.couponInfo != null) {
				totalPrice = PriceUtil.subtractPrice(totalPrice, groupInfo.couponInfo.deductionAmount);
			}
		}
		String totalPriceTxt = PriceUtil.formatGeneral(totalPrice);
		mTvTotalPrice.setText("合计：￥" + totalPriceTxt);
		mTvTotalPrice.setTag(totalPrice);
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		if (requestCode == mRequestCodeForAdderss) {
			if (result == RESULT_OK) {
				// Assumes the address list always attaches the chosen address as "data" when it
				// returns RESULT_OK.
				mAddrInfo = (AddressInfo) data.getSerializableExtra("data");
				showAddress();
			}
		} else if (requestCode == mRequestCodeForPay3) {
			// A successful payment closes this page as well.
			if (result == PayTypeActivity.mResultCodePaySuccess) {
				finish();
			}
		} else if (requestCode == mRequestCodeForCoupon) {
			if (result == RESULT_OK) {
				// The coupon goes to the first group whose dealerId equals the returned one. The
				// list is then redrawn so the coupon row and the total reflect it.
				String dealerId = data.getStringExtra("dealerId");
				CouponInfo couponInfo = (CouponInfo) data.getSerializableExtra("data");
				for (GoodsGroupInfo groupInfo : mGoodsGroup) {
					if (groupInfo.dealerId.equals(dealerId)) {
						groupInfo.couponInfo = couponInfo;
						break;
					} 
				}
				showGoodsInfo();
			}
		}
	}

}
