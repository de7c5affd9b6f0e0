/*
 * Shows one order's details. `onCreate` reads the order ID and order number from the launching
 * intent and calls `loadData`, which posts both to "order/query". On a successful parse,
 * `loadData` stores the result in `mOrderInfo` and calls `showInfo`, which fills the header,
 * buyer, merchant and price views and rebuilds one row per goods item. The action button cancels
 * the order when status is 1 and confirms receipt when status is 2. After either succeeds, the
 * page calls `loadData` again, so the views are always redrawn from fresh server data.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.OrderDetailParser;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.model.OrderInfo;
import com.taldatec.sone.util.DateUtil;
import com.taldatec.sone.util.OrderOptionUtil;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.ViewClickDelayUtil;

import java.util.ArrayList;

/**
 * 订单详细页面
 */
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = OrderDetailActivity.class.getSimpleName();

	private AQuery mAQuery;
	/**
	 * Both values go into every query request. `mOrderId` starts as the intent extra (null if
	 * absent) and is overwritten by the ID the server returns, so cancel and confirm always send
	 * the server's ID.
	 */
	private String mOrderId, mOrderNo;// 订单ID、订单号

	private LinearLayout mLlGoodsInfo; // 商品的信息
	private TextView mTvOrderNum;// 订单号
	private TextView mTvState;// 状态
	private TextView mTvTime;// 购买时间
	private TextView mTvInfo;// 退款信息
	private TextView mTvName, mTvPhone, mTvAddress, mTvBill;
	private TextView mTvTotalPrice, mTvPayInfo;// 价钱信息
	private Button mBtnOpt;

	/**
	 * Null until the first successful load; the click handler and `showInfo` both skip their work
	 * while it is null.
	 */
	private OrderInfo mOrderInfo;// 数据

	// 期望送货时间
	private TextView mTvExpectDiliveryTime;
	private LinearLayout mLlExpectDiliveryTime;
	// 备注
	private TextView mTvRemark;
	private LinearLayout mLlRemark;
	// 商家联系方式
	private TextView mTvDealerName, mTvSalerPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		mAQuery = new AQuery(this);

		mOrderId = getIntent().getStringExtra("orderId");// 订单ID
		mOrderNo = getIntent().getStringExtra("orderNo");// 订单号
		// Defaults to 0 when the launching intent carries no "id" extra.
		int id = getIntent().getIntExtra("id", 0);

		setMessageReaded(id);

		// 初始化控件
		initView();
		// Must run after `initView`, because the response callback calls `showInfo`, which writes
		// into the views found there.
		loadData();
	}

	private void initView() {
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle_common_title)).setText("订单详情");

		mLlGoodsInfo = (LinearLayout) findViewById(R.id.llGoodsInfo_activity_orderdetail);
		mTvOrderNum = (TextView) findViewById(R.id.tvOrderNum_activity_orderdetail);
		// INVISIBLE rather than GONE, so the header keeps its space until the order number
		// arrives.
		mTvOrderNum.setVisibility(View.INVISIBLE);
		mTvState = (TextView) findViewById(R.id.tvState_activity_orderdetail);
		mTvTime = (TextView) findViewById(R.id.tvTime_activity_orderdetail);

		mTvInfo = (TextView) findViewById(R.id.tvInfo_activity_orderdetail);
		mTvInfo.setVisibility(View.GONE);
		mTvName = (TextView) findViewById(R.id.tvName_activity_orderdetail);
		mTvPhone = (TextView) findViewById(R.id.tvPhone_activity_orderdetail);
		mTvAddress = (TextView) findViewById(R.id.tvAddress_activity_orderdetail);
		mTvBill = (TextView) findViewById(R.id.tvBill_activity_orderdetail);
		mTvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice_activity_orderconfirm);
		mTvPayInfo = (TextView) findViewById(R.id.tvPayInfo_activity_orderconfirm);

		mBtnOpt = (Button) findViewById(R.id.btnOpt_activity_orderconfirm);
		// Hidden until `showInfo` knows the status; only statuses 1 and 2 make it visible.
		mBtnOpt.setVisibility(View.GONE);

		// 期望送货时间
		mTvExpectDiliveryTime = (TextView) findViewById(R.id.tvExpectDiliveryTime_activity_orderdetail);
		mLlExpectDiliveryTime = (LinearLayout) findViewById(R.id.lLExpectDiliveryTime_activity_orderdetail);
		mLlExpectDiliveryTime.setVisibility(View.GONE);
		// 备注
		mTvRemark = (TextView) findViewById(R.id.tvMark_activity_orderdetail);
		mLlRemark = (LinearLayout) findViewById(R.id.lLMark_activity_orderdetail);
		mLlRemark.setVisibility(View.GONE);
		// 商家及电话
		mTvDealerName = (TextView) findViewById(R.id.tvCompanyName_activity_orderdetail);
		mTvSalerPhone = (TextView) findViewById(R.id.tvSalerPhone_activity_orderdetail);

		// 初始化事件
		findViewById(R.id.tvCall_activity_orderdetail).setOnClickListener(this);
		findViewById(R.id.btnOpt_activity_orderconfirm).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Runs first for every click, before the click is routed by view ID.
		ViewClickDelayUtil.clickDelay(this, v);
		if (v.getId() == R.id.ivBack_common_title) {
			finish();
		} else if (v.getId() == R.id.btnOpt_activity_orderconfirm) {
			// 操作
			if (mOrderInfo != null) {
				// The same status values that `showInfo` uses to label the button pick the action
				// here. Any other status does nothing, even if the button were somehow visible.
				if (mOrderInfo.status == 1) {
					// 取消订单
					OrderOptionUtil oou = new OrderOptionUtil(this);
					oou.cancelOrder(mOrderId,
							new OrderOptionUtil.OnOptionCallbackListener() {
								@Override
								public void onOptionCallback(String orderId,
										boolean success) {
									if (success) {
										SToast.makeText(OrderDetailActivity.this,
												"操作成功", SToast.LENGTH_SHORT)
												.show();
										// Reloading redraws the status, button and goods from the
										// server instead of patching the views by hand.
										loadData();
									}
								}
							});
				} else if (mOrderInfo.status == 2) {
					// 确认收货
					OrderOptionUtil oou = new OrderOptionUtil(this);
					oou.sureOrder(mOrderId,
							new OrderOptionUtil.OnOptionCallbackListener() {

								@Override
								public void onOptionCallback(String orderId,
										boolean success) {
									if (success) {
										SToast.makeText(OrderDetailActivity.this,
												"操作成功", SToast.LENGTH_SHORT)
												.show();
										loadData();
									}
								}
							});
				}
			}
		} else if (v.getId() == R.id.tvCall_activity_orderdetail) {
			// 拨打电话
			String phoneNum = mTvSalerPhone.getText().toString();
			// The number is read back from the view rather than from `mOrderInfo`, so before the
			// first load it is empty and the tap is ignored. `ACTION_DIAL` only opens the dialer
			// with the number filled in.
			if (!TextUtils.isEmpty(phoneNum)) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phoneNum));
				startActivity(intent);
			}

		}
	}

	/**
	 * 显示订单信息
	 */
	private void showInfo() {
		if (mOrderInfo != null) {
			mTvOrderNum.setText("订单号：" + mOrderInfo.orderNo);
			mTvOrderNum.setVisibility(View.VISIBLE);
			mTvState.setText(OrderOptionUtil
					.getOrderStateName(mOrderInfo.status));
			mTvState.setBackgroundResource(OrderOptionUtil
					.getOrderStateBg(mOrderInfo.status));
			// `crTime` is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy-MM-dd HH:mm", so the
			// seconds are dropped.
			mTvTime.setText("购买时间："
					+ DateUtil.formatDate(mOrderInfo.crTime,
							"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

			// Status 6 chooses a refund message from `payChannel` 1, 2 or 3. Any other channel
			// shows an empty line, but the view is still made visible.
			if (mOrderInfo.status == 6) {
				// 按支付渠道显示退款信息
				if (mOrderInfo.payChannel == 1) {
					mTvInfo.setText("退款申请成功，请关注支付宝退款情况");
				} else if (mOrderInfo.payChannel == 2) {
					mTvInfo.setText("退款申请成功，请关注微信退款情况");
				} else if (mOrderInfo.payChannel == 3) {
					mTvInfo.setText("银行卡退款到帐时间5-10个工作日");
				} else {
					mTvInfo.setText("");
				}
				mTvInfo.setVisibility(View.VISIBLE);
			}
			mTvName.setText(mOrderInfo.userName);
			mTvPhone.setText(mOrderInfo.userPhone);
			mTvAddress.setText(mOrderInfo.userAddress);
			// 期望送货时间
			if (!TextUtils.isEmpty(mOrderInfo.expectDeliveryTime)) {
				mTvExpectDiliveryTime.setText(mOrderInfo.expectDeliveryTime);
				mLlExpectDiliveryTime.setVisibility(View.VISIBLE);
			}

			// 备注
			mTvRemark.setText(mOrderInfo.remark);
			// The text is set even when the remark is empty, but the row is shown only when there
			// is remark text.
			if (!TextUtils.isEmpty(mOrderInfo.remark)) {
				mLlRemark.setVisibility(View.VISIBLE);
			}
			// 商家信息
			mTvDealerName.setText(Html
					.fromHtml("本商品由<font color='#D32E12'>"
							+ mOrderInfo.dealerName + "</font>提供"));
			mTvSalerPhone.setText(mOrderInfo.dealerPhone);

			// Only 0 counts as no invoice; any other value shows "需要".
			mTvBill.setText(mOrderInfo.invoice == 0 ? "不需要" : "需要");
			// 价钱信息
			mTvTotalPrice.setText("合计：￥"
					+ PriceUtil.formatGeneral(mOrderInfo.totalPrice));

			String loans = PriceUtil.formatGeneral(mOrderInfo.loans);
			String payMoney = PriceUtil.formatGeneral(mOrderInfo.payMoney);
			String deductionAmount = PriceUtil
					.formatGeneral(mOrderInfo.deductionAmount);
			// Builds three lines, each a label followed by a formatted amount: credit account,
			// online payment, coupon deduction.
			mTvPayInfo.setText(String.format("%s%s\n%s%s\n%s%s",
					"信用账户支付：￥", loans, "在线支付：￥", payMoney,
					"优惠卷抵扣：￥", deductionAmount));

			// 操作
			if (mOrderInfo.status == 1) {
				// Status 1 labels the button for cancelling and status 2 for confirming receipt.
				// Every other status hides it, so after a successful action and reload the button
				// disappears if the new status is neither 1 nor 2.
				mBtnOpt.setText("取消订单");
				mBtnOpt.setVisibility(View.VISIBLE);
			} else if (mOrderInfo.status == 2) {
				mBtnOpt.setText("确认收货");
				mBtnOpt.setVisibility(View.VISIBLE);
			} else {
				mBtnOpt.setVisibility(View.GONE);
			}

			// 商品
			if (mOrderInfo.goodsList != null) {
				// Clears earlier rows first, because `loadData` can run more than once and would
				// otherwise stack duplicate goods rows.
				mLlGoodsInfo.removeAllViews();
				for (GoodsInfo g : mOrderInfo.goodsList) {
					View v = getLayoutInflater().inflate(
							R.layout.orderdetail_goodsinfo_layout, null);

					ImageView ivImg = (ImageView) v
							.findViewById(R.id.img_orderdetail_goodsinfo_layout);
					// Loads the thumbnail from `smallPath`, with `goods_default` as the fallback
					// image.
					mAQuery.id(ivImg).image(g.smallPath, true, true, 0,
							R.drawable.goods_default);
					// 设置浮标
					ImageView ivType = (ImageView) v
							.findViewById(R.id.imgType_orderdetail_goodsinfo_layout);
					ivType.setVisibility(View.GONE);
					// The badge starts hidden. Bought type 1 gets the VIP badge. Bought type 2
					// gets the hots badge for activity type 0 or the full badge for activity type
					// 1. Any other combination stays unbadged.
					if (g.goodsBoughtType == 1) {
						// VIP
						ivType.setImageResource(R.drawable.goods_activities_type_vip);
						ivType.setVisibility(View.VISIBLE);
					} else if (g.goodsBoughtType == 2) {
						if (g.activityType == 0) {
							// Hots
							ivType.setImageResource(R.drawable.goods_activities_type_hots);
							ivType.setVisibility(View.VISIBLE);
						} else if (g.activityType == 1) {
							// Full
							ivType.setImageResource(R.drawable.goods_activities_type_full);
							ivType.setVisibility(View.VISIBLE);
						}
					}
					TextView tvName = (TextView) v
							.findViewById(R.id.tvName_orderdetail_goodsinfo_layout);
					tvName.setText(g.getFormatGoodsName4OrderDetail());

					TextView tvPrice = (TextView) v
							.findViewById(R.id.tvPrice_orderdetail_goodsinfo_layout);
					tvPrice.setText(Html
							.fromHtml("单价：<font color='#D32E12'>￥"
									+ PriceUtil.formatGeneral(g.price)
									+ "</font>/" + g.unit));

					TextView tvNum = (TextView) v
							.findViewById(R.id.tvNum_orderdetail_goodsinfo_layout);
					tvNum.setText("规格：" + g.packageHint);

					TextView tvCount = (TextView) v
							.findViewById(R.id.tvCount_orderdetail_goodsinfo_layout);
					tvCount.setText("数量：" + g.count + g.packageUnit);

					TextView tvTotalPrice = (TextView) v
							.findViewById(R.id.tvTotalPrice_orderdetail_goodsinfo_layout);
					tvTotalPrice.setText("￥" + g.unitPrice);
					TextView tvTotalPriceUnit = (TextView) v
							.findViewById(R.id.tvTotalPriceUnit_orderdetail_goodsinfo_layout);
					tvTotalPriceUnit.setText("/" + g.packageUnit);
					tvTotalPriceUnit.setVisibility(View.GONE);

					// The click listener reads the goods item back from the tag. `hideOpt=true` is
					// passed to the detail page along with the goods, activity and rule IDs.
					v.setTag(g);
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							GoodsInfo goods = (GoodsInfo) view.getTag();
							Intent intent = new Intent(OrderDetailActivity.this,
									GoodsDetailActivity.class);
							intent.putExtra("goodsId", goods.id);
							intent.putExtra("goodsBoughtType",
									goods.goodsBoughtType);
							intent.putExtra("activityId", goods.activityId);
							intent.putExtra("ruleId", goods.ruleId);
							intent.putExtra("hideOpt", true);
							startActivity(intent);
						}
					});

					View llGiftCount = (View) v.findViewById(R.id.llGiftCount_orderdetail_goodsinfo_layout);
					TextView tvGifCount = (TextView) v.findViewById(R.id.tvGiftCount_orderdetail_goodsinfo_layout);
					// The gift row exists only for bought type 2 with activity type 1, the same
					// case that gets the full badge. Otherwise it is hidden and cannot be tapped.
					if (g.goodsBoughtType == 2 && g.activityType == 1) {
						tvGifCount.setText(g.giftsNums + "");
					} else {
						llGiftCount.setVisibility(View.GONE);
					}

					llGiftCount.setTag(g);
					llGiftCount.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GoodsInfo gInf = (GoodsInfo) v.getTag();
							if (gInf.giftsNums > 0) {
								Intent intent = new Intent(OrderDetailActivity.this, GiftsListActivity.class);
								// Opens the gift list only when `giftsNums` is above 0. The list
								// is cast to `ArrayList` so it can be passed as a Serializable
								// extra.
								intent.putExtra("data", (ArrayList) gInf.giftsList);
								startActivity(intent);
							}
						}
					});

					mLlGoodsInfo.addView(v);
				}
			}
		}
	}

	private void loadData() {
		HttpRequest httpRequest = new HttpRequest(this);
		httpRequest.addBodyParam("orderId", mOrderId);
		httpRequest.addBodyParam("orderNo", mOrderNo);
		// The dialog is dismissed first thing in the callback, before any status check, so it
		// closes whatever the outcome.
		showProgressDialog(getResources().getString(R.string.loading));
		httpRequest.exec("order/query",
				new HttpRequest.OnCallbackListener() {

					@Override
					public void onCallback(String data, int status,
							String error) {
						dismissProgressDialog();
						if (doDefaultCallback(data, status, error)) {
							OrderDetailParser parser = new OrderDetailParser(
									data);
							int code = doDefaultParser(parser);
							// A parser code of 1 shows the unknown-error toast. Code 2 stores the
							// order and redraws. Any other code leaves the current views
							// unchanged.
							if (code == 1) {
								SToast.makeText(OrderDetailActivity.this,
										R.string.unknow_error,
										SToast.LENGTH_SHORT).show();
							} else if (code == 2) {
								mOrderInfo = parser.data.body;
								mOrderId = mOrderInfo.id;
								showInfo();
							}
						}
					}
				});
	}

	@Override
	public void finish() {
		// Runs on every finish, including the back arrow, before the activity itself closes.
		finishStartMain();
		super.finish();
	}
}
