/*
 * Shows one product's detail screen: an image pager, name, prices, buy count, promotion rows, an
 * attribute table and an HTML description, with actions to favorite it, add it to the cart, buy it
 * now or open its dealer. onCreate reads the goods id and the optional bought type, activity and
 * rule ids from the intent and builds the views. Every onResume refreshes the cart badge and
 * reloads the goods through a goods/query request. A successful load stores the result in
 * mGoodsInfo, and bandDataToView pushes it into the views, so most click handlers do nothing until
 * that field is set. The buy count lives both in the count TextView and in mGoodsInfo.count, and
 * each handler that changes one also changes the other.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.http.CollectParser;
import com.taldatec.sone.http.GoodsDetailParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.model.AddCarParamInfo;
import com.taldatec.sone.model.AdvInfo;
import com.taldatec.sone.model.GoodsAttrInfo;
import com.taldatec.sone.model.GoodsGroupInfo;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.model.MarketingGoodsRule;
import com.taldatec.sone.util.AdvShowUtil;
import com.taldatec.sone.util.LogHelper;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.AddToCartAnim;
import com.taldatec.sone.view.BuyCountDialog;
import com.taldatec.sone.view.PagerContainerView;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private final String TAG = "GoodsDetailActivity";
	/**
	 * Goods id from the intent, sent with the goods/query request made on every resume.
	 */
	private String mGoodsId;
	/**
	 * Loaded goods, null until a goods/query response is bound. Handlers that use it check for
	 * null first, and it also carries the current buy count and favorite id.
	 */
	private GoodsInfo mGoodsInfo;
	// 从其它页面带入的商品购入类型
	private int mGoodsBoughtType;
	// 从其它页面带入的活动ID
	private String mActivityId;
	// 从其它页面带入的优惠规则ID
	private String mRuleId;

	private PagerContainerView mContainerView;
	private ViewPager mAdvPager;
	private RadioGroup mAdvGroup;
	private ImageView mIvGoodsType;

	private WebView mPagerWebview;
	private TableLayout mTableLayout;

	// 商品详情
	private TextView mTvName, mTvSales, mTvNum, mTvPrice, mTvTotalPrice, mTvUnit, mTvCount, mTvHot, mTvDealer;
	private ImageView mIvAddCount, mIvDelCount, mIvCollect;

	private AdvShowUtil mAdvShowUtil;
	/**
	 * Image list handed to mAdvShowUtil. bandDataToView clears and refills it from the goods
	 * images, and onCheckedChanged shows it again.
	 */
	private List<AdvInfo> mListDataAdv = new ArrayList<AdvInfo>();

	/**
	 * Badge on the cart icon in the title bar. It is shown while the cart count is above zero or
	 * after a successful add.
	 */
	private ImageView mIvMoreFlag;
	// 活动
	private LinearLayout mlLActivitiesInfoArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_goods_detail);

		// These extras feed the loadGoodsDetail request. A missing goodsBoughtType defaults to 0,
		// and the string extras may be null.
		mGoodsId = getIntent().getStringExtra("goodsId");
		mGoodsBoughtType = getIntent().getIntExtra("goodsBoughtType", 0);
		mActivityId = getIntent().getStringExtra("activityId");
		mRuleId = getIntent().getStringExtra("ruleId");

		// Only builds the views; the data load happens in onResume, which runs after onCreate.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart count is fetched only for users who can see prices, the same condition that
		// keeps the bottom buy bar. The badge follows the returned count alone.
		if (Global.currentLoginUser().priceVisible()) {
			NetworkCartOperation.getCount(GoodsDetailActivity.this, new NetworkCartOperation.OnResultListener() {
				@Override
				public void onGetCount(boolean success, int count) {
					if (count > 0) {
						mIvMoreFlag.setVisibility(View.VISIBLE);
					} else {
						mIvMoreFlag.setVisibility(View.GONE);
					}
					
				}
			});
		}
		// Reloads on every resume, so coming back from the cart, order or dealer screens refreshes
		// the goods and their favorite state. buy is false here, so delisted goods close this
		// screen.
		loadGoodsDetail(mGoodsId, false);
	};

	private void initView() {
		// 返回
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);

		((TextView) findViewById(R.id.tvTitle_common_title)).setText("商品详情");

		// Fills mPagerWebview and mTableLayout, which onCheckedChanged and bandDataToView use
		// later.
		initPagerView();
		setAdvAreaHeight(findViewById(R.id.rlAdvArea_goods_detail_top_layout));

		//广告
		mAdvPager = (ViewPager) findViewById(R.id.viewPageAdv_goods_detail_top_layout);
		mAdvGroup = (RadioGroup) findViewById(R.id.rGroupAdv_goods_detail_top_layout);

		// AdvShowUtil drives the image pager and its RadioGroup indicator; it is recycled in
		// onDestroy.
		mAdvShowUtil = new AdvShowUtil(this, mAdvPager, mAdvGroup);
		mAdvShowUtil.setPointResid(R.drawable.repayment_point_selector);

		// 更多
		FrameLayout flMore = (FrameLayout) this.findViewById(R.id.flMore_common_title);
		// The shared title bar's more slot is emptied and refilled with the cart icon layout,
		// whose flag image becomes mIvMoreFlag. Tapping the slot opens the cart.
		flMore.removeAllViews();
		View moreView = this.getLayoutInflater().inflate(R.layout.title_bar_more_layout, null);
		ImageView iv = (ImageView)moreView.findViewById(R.id.ivMsg_title_bar_more_layout);
		iv.setImageResource(R.drawable.title_bar_cart);
		mIvMoreFlag = (ImageView)moreView.findViewById(R.id.ivMsgFlag_title_bar_more_layout);
		flMore.addView(moreView);
		flMore.setOnClickListener(this);

		// 选项卡
		((RadioGroup) findViewById(R.id.rGroupTab_goods_detail_bottom_layout)).setOnCheckedChangeListener(this);

		// 收藏
		mIvCollect = (ImageView) findViewById(R.id.ivCollect_activity_goods_detail);
		mIvCollect.setOnClickListener(this);
		// 加入购物车
		findViewById(R.id.btnAddToCart_activity_goods_detail).setOnClickListener(this);
		// 立即购买
		findViewById(R.id.btnBuyNow_activity_goods_detail).setOnClickListener(this);

		mIvGoodsType = (ImageView) findViewById(R.id.ivGoodsType_goods_detail_top_layout);

		// 商品详情
		mTvName = (TextView) findViewById(R.id.tvName_goods_detail_top_layout);
		mTvSales = (TextView) findViewById(R.id.tvSales_goods_detail_top_layout);
		mTvNum = (TextView) findViewById(R.id.tvNum_goods_detail_top_layout);
		mTvPrice = (TextView) findViewById(R.id.tvPrice_goods_detail_top_layout);
		mTvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice_goods_detail_top_layout);
		mTvUnit = (TextView) findViewById(R.id.tvUnit_goods_detail_top_layout);
		mIvDelCount = (ImageView) findViewById(R.id.ivDelCount_goods_detail_top_layout);
		mIvDelCount.setOnClickListener(this);
		mTvCount = (TextView) findViewById(R.id.tvCount_goods_detail_top_layout);
		mTvCount.setOnClickListener(this);
		mIvAddCount = (ImageView) findViewById(R.id.ivAddCount_goods_detail_top_layout);
		mIvAddCount.setOnClickListener(this);
		mTvHot = (TextView) findViewById(R.id.tvHot_goods_detail_top_layout);
		// Stays hidden until bandDataToView finds a rule with a purchase limit to show.
		mTvHot.setVisibility(View.GONE);
		findViewById(R.id.tvMoreAttr_goods_detail_top_layout).setOnClickListener(this);
		mTvDealer = (TextView) findViewById(R.id.tvDealer_goods_detail_top_layout);
		mTvDealer.setText("");
		findViewById(R.id.btnToDealer_goods_detail_top_layout).setOnClickListener(this);
		// 活动
		mlLActivitiesInfoArea = (LinearLayout) findViewById(R.id.lLActivitiesInfoArea_goods_detail_top_layout);
		mlLActivitiesInfoArea.setVisibility(View.GONE);
		
		// hideOpt gives a view-only mode: the cart entry and the count row become INVISIBLE, so
		// the layout keeps their space, and the bottom bar is removed. Without it, users who
		// cannot see prices lose only the bottom bar.
		if (getIntent().getBooleanExtra("hideOpt", false)) {
			flMore.setVisibility(View.INVISIBLE);
			findViewById(R.id.llBuyCount_goods_detail_top_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.llBottom_activity_goods_detail).setVisibility(View.GONE);
		} else if (!Global.currentLoginUser().priceVisible()) {
			findViewById(R.id.llBottom_activity_goods_detail).setVisibility(View.GONE);
		}
	}

	private void initPagerView() {
		mContainerView = (PagerContainerView) findViewById(R.id.container_goods_detail);
		mPagerWebview = (WebView) findViewById(R.id.webview_goods_detail_bottom_layout);
		mTableLayout = (TableLayout) findViewById(R.id.table_goods_detail_bottom_layout);

		mPagerWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// The WebView renders the goods remark HTML passed to loadData. Scripts, DOM storage and
		// overview fit are enabled, and gesture zoom is on, with the on-screen zoom buttons hidden
		// from Honeycomb onwards.
		WebSettings settings = mPagerWebview.getSettings();
		settings.setJavaScriptEnabled(true);// 允许脚本
		settings.setSupportZoom(true); // 支持缩放
		settings.setBuiltInZoomControls(true); // 显示放大缩小按钮
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false); // 隐藏放大缩小按钮
		}
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);// 使图片适合webview大小
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true); // 应用可以有缓存
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 在系统UA后追加应用版本信息
		String userAgent = settings.getUserAgentString();
		// If the package info lookup throws, the stack trace is printed and the system user agent
		// is set back unchanged.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			userAgent += " (app sone-Android; versionCode " + pi.versionCode + "; versionName " + pi.versionName + ")";
		} catch (Exception e) {
			e.printStackTrace();
		}

		settings.setUserAgentString(userAgent);

		// Returning to page 0 scrolls the description back to the top. The remark HTML is loaded
		// only on the first switch to another page, and only when the goods are loaded and the
		// remark is non-empty.
		mContainerView.setOnShowMoreListener(new PagerContainerView.OnPageChangeListener() {
			@Override
			public void onPageChange(int pager, boolean isFirst) {
				if (pager == 0) {
					mPagerWebview.scrollTo(0, 0);
				} else {
					if (isFirst) {
						if (mGoodsInfo != null && !TextUtils.isEmpty(mGoodsInfo.remark)) {
							mPagerWebview.loadData(mGoodsInfo.remark, "text/html; charset=utf-8", "utf-8");
						}
					}
				}

			}
		});
	}

	/** 设置广告区域高度 */
	private void setAdvAreaHeight(View advArea) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The height is five sixths of the screen width: a 1080 px screen gives 1080 / 6 * 5 = 900
		// px. Dividing as a double keeps the fraction until the final cast, so 1000 px gives 833.
		int advHeight = (int) ((double) dm.widthPixels / 6 * 5);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				advHeight);
		advArea.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		// Every view except the two count steppers passes through ViewClickDelayUtil.clickDelay
		// before dispatch, so plus and minus are handled directly on each tap.
		if (v.getId() != R.id.ivDelCount_goods_detail_top_layout && v.getId() != R.id.ivAddCount_goods_detail_top_layout) {
			ViewClickDelayUtil.clickDelay(this, v);
		}
		if (v.getId() == R.id.ivBack_common_title) {//返回
			finish();
		} else if (v.getId() == R.id.flMore_common_title) {//更多
			Intent intent = new Intent(GoodsDetailActivity.this, Cart31Activity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ivCollect_activity_goods_detail) {//收藏、取消收藏
			if (mGoodsInfo != null) {
				// An empty favoriteId means the goods are not favorited yet. collect and unCollect
				// update it on success, so the next tap does the opposite.
				if (TextUtils.isEmpty(mGoodsInfo.favoriteId)) {
					collect();
				} else {
					unCollect();
				}
			}
		} else if (v.getId() == R.id.btnAddToCart_activity_goods_detail) {//加入购物车
			if (mGoodsInfo != null) {
				showProgressDialog(getString(R.string.loading));
				// The quantity is read from the count TextView, which bandDataToView and the count
				// handlers keep equal to mGoodsInfo.count.
				int nums = Integer.parseInt(mTvCount.getText().toString());
				// A single cart line that carries the loaded goods' bought type, activity id and
				// rule id.
				AddCarParamInfo paramGoods = new AddCarParamInfo(
						mGoodsInfo.id, nums, mGoodsInfo.goodsBoughtType, mGoodsInfo.activityId, mGoodsInfo.ruleId);

				List<AddCarParamInfo> param = new ArrayList<AddCarParamInfo>();
				param.add(paramGoods);

				NetworkCartOperation.add(GoodsDetailActivity.this, 0, param, new NetworkCartOperation.OnResultListener() {
					@Override
					public void onAdd(boolean success) {
						// The progress dialog closes whatever the outcome; a failed add shows
						// nothing here.
						dismissProgressDialog();
						if (success) {
							// the cart is no longer empty
							mIvMoreFlag.setVisibility(View.VISIBLE);
							SToast.makeText(GoodsDetailActivity.this, "已加入购物车", SToast.LENGTH_SHORT).show();
							addToCartAnim();
						}
					}
				});
			}
		} else if (v.getId() == R.id.btnBuyNow_activity_goods_detail) {//立即购买
			// For bought type 2, the first rule's lowestAmount is a minimum. With count 3 and
			// lowestAmount 5, a toast asks for at least 5 of the packageUnit and no order screen
			// opens.
			if (mGoodsInfo != null) {
				// 爆款数量不够
				if (mGoodsInfo.goodsBoughtType == 2 && mGoodsInfo.marketingGoodsRules != null
						&& !mGoodsInfo.marketingGoodsRules.isEmpty()
						&& mGoodsInfo.count < mGoodsInfo.marketingGoodsRules.get(0).lowestAmount) {
					SToast.makeText(this, "此商品至少购买" + mGoodsInfo.marketingGoodsRules.get(0).lowestAmount + mGoodsInfo.packageUnit, SToast.LENGTH_SHORT).show();
				} else {
					// The order screen receives one group for this dealer that holds only
					// mGoodsInfo, whose count field carries the chosen quantity.
					Intent intent = new Intent(this, OrderConfirmActivity.class);
					ArrayList<GoodsGroupInfo> goodsGroup = new ArrayList<GoodsGroupInfo>();
					GoodsGroupInfo groupInfo = new GoodsGroupInfo();
					groupInfo.dealerId = mGoodsInfo.dealerId;
					groupInfo.dealerName= mGoodsInfo.dealerName;
					groupInfo.availableLoans = mGoodsInfo.availableLoans;
					groupInfo.mGoods = new ArrayList<GoodsInfo>();
					groupInfo.mGoods.add(mGoodsInfo);
					goodsGroup.add(groupInfo);
					intent.putExtra("goodsGroup", goodsGroup);
					startActivity(intent);
				}
			}
		} else if (v.getId() == R.id.ivDelCount_goods_detail_top_layout) {//减少购买数量
			if (mGoodsInfo != null) {
				int count = Integer.parseInt(mTvCount.getText().toString());
				// The steppers keep the count within 1 to 999: minus stops at 1 and plus stops at
				// 999. The TextView and mGoodsInfo.count are updated together.
				if (count > 1) {
					count--;
					mTvCount.setText(String.valueOf(count));
					mGoodsInfo.count = count;
				}
			}
		} else if (v.getId() == R.id.ivAddCount_goods_detail_top_layout) {//增加购买数量
			if (mGoodsInfo != null) {
				int count = Integer.parseInt(mTvCount.getText().toString());
				if (count < 999) {
					count++;
					mTvCount.setText(String.valueOf(count));
					mGoodsInfo.count = count;
				}
			}
		} else if (v.getId() == R.id.tvCount_goods_detail_top_layout) {//输入购买数量
			if (mGoodsInfo != null) {
				int count = Integer.parseInt(mTvCount.getText().toString());
				// The dialog starts at the current count, and the value it confirms is written as
				// given to both the TextView and mGoodsInfo.count.
				BuyCountDialog dialog = new BuyCountDialog(this);
				dialog.setCount(count);
				dialog.setOnConfirmListener(new BuyCountDialog.OnConfirmListener() {
					@Override
					public void onConfirm(BuyCountDialog dialog, int count) {
						mTvCount.setText(String.valueOf(count));
						mGoodsInfo.count = count;
					}
				});
				dialog.show();
			}
		} else if (v.getId() == R.id.llActivities_item_goods_detail_layout) {
			// 显示活动详情
			if (mGoodsInfo != null) {
				// The tags are set in addActivitiesItemView: key 01 holds the show type and key 02
				// the rule index, boxed Integers read back through toString.
				int showType = Integer.parseInt(v.getTag(R.id.id_key_01).toString());
				if (showType == 1) {
					Cart31Activity.showActivitiesDialog(this, mGoodsInfo, -1);
				} else {
					int ruleIndex = Integer.parseInt(v.getTag(R.id.id_key_02).toString());
					// 暂按购入类型2显示活动详情，显示后恢复原类型
					int goodsBoughtType = mGoodsInfo.goodsBoughtType;
					// The type is forced to 2 only for the dialog call and restored right after,
					// so the stored goods keep their real bought type for later cart and order
					// requests.
					mGoodsInfo.goodsBoughtType = 2;
					Cart31Activity.showActivitiesDialog(this, mGoodsInfo, ruleIndex);
					mGoodsInfo.goodsBoughtType = goodsBoughtType;
				}
			}
		} else if (v.getId() == R.id.tvMoreAttr_goods_detail_top_layout) { // 显示更多属性
			mContainerView.showMoreAttr((RadioGroup) findViewById(R.id.rGroupTab_goods_detail_bottom_layout));
		} else if (v.getId() == R.id.btnToDealer_goods_detail_top_layout) {
			// Nothing opens until the goods, and with them the dealer id and name, are loaded.
			if (mGoodsInfo == null) {
				return;
			}
			Intent intent = new Intent(this, DealerMainActivity.class);
			intent.putExtra("dealerId", mGoodsInfo.dealerId);
			intent.putExtra("dealerName", mGoodsInfo.dealerName);
			startActivity(intent);
		}
	}
	
	private void addToCartAnim() {
		// The back icon's minimum height is used as the title bar offset for the animation.
		int titleBarHeight = this.getResources().getDrawable(R.drawable.back_icon).getMinimumHeight();
		
		AddToCartAnim anim = new AddToCartAnim(this);
		// The animation starts over the image pager, shifted down by that height. It moves right
		// by half the pager width minus half that height, and up by half the pager height plus
		// half that height. With a 1080x900 pager and a 96 px icon: dx = 540 - 48 = 492, dy = -450
		// - 48 = -498.
		anim.setLocation(0, titleBarHeight, mAdvPager.getWidth(), mAdvPager.getHeight());
		anim.setToDelta(mAdvPager.getWidth() / 2 - titleBarHeight / 2, 
				- mAdvPager.getHeight() / 2 - titleBarHeight / 2);
		// Only the first image is animated; goods with no image fly the default one.
		anim.setImagePath(mGoodsInfo.imageArr != null && mGoodsInfo.imageArr.length > 0 ? mGoodsInfo.imageArr[0] : null);
		anim.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab 01 shows the description WebView and any other tab shows the attribute table. The
		// pager data is shown again after each switch.
		if (checkedId == R.id.rbtnTab01_goods_detail_bottom_layout) {
			mPagerWebview.setVisibility(View.VISIBLE);
			mTableLayout.setVisibility(View.GONE);
		} else {
			mPagerWebview.setVisibility(View.GONE);
			mTableLayout.setVisibility(View.VISIBLE);
		}
		mAdvShowUtil.showAdvData(mListDataAdv);
	}

	private void bandDataToView() {
		if (mGoodsInfo != null) {
			// The loaded goods overwrite the bought type and activity id from the intent, so the
			// next reload on resume sends the loaded values. mRuleId keeps the intent value.
			mGoodsBoughtType = mGoodsInfo.goodsBoughtType;
			mActivityId = mGoodsInfo.activityId;
			// 广告
			mListDataAdv.clear();
			// One pager entry is made per goods image; a null image array leaves the pager with an
			// empty list.
			if (mGoodsInfo.imageArr != null) {
				for (String url : mGoodsInfo.imageArr) {
					AdvInfo advInfo = new AdvInfo();
					advInfo.firstImagePath = url;
					mListDataAdv.add(advInfo);
				}
			}
			mAdvShowUtil.showAdvData(mListDataAdv);
			
			// Type 0 hides the badge icon and type 1 shows the VIP image. Type 2 with rules picks
			// the image by the first rule's activityType, 0 for hot and 1 for full. Any other case
			// leaves the icon as it was.
			if (mGoodsInfo.goodsBoughtType == 0) {
				mIvGoodsType.setVisibility(View.GONE);
			} else if (mGoodsInfo.goodsBoughtType == 1) {
				mIvGoodsType.setVisibility(View.VISIBLE);
				mIvGoodsType.setImageResource(R.drawable.goods_activities_type_vip_big);
			} else if (mGoodsInfo.goodsBoughtType == 2 && mGoodsInfo.marketingGoodsRules != null
					&& !mGoodsInfo.marketingGoodsRules.isEmpty()) {
				if (mGoodsInfo.marketingGoodsRules.get(0).activityType == 0) {
					mIvGoodsType.setVisibility(View.VISIBLE);
					mIvGoodsType.setImageResource(R.drawable.goods_activities_type_hots_big);
				} else if (mGoodsInfo.marketingGoodsRules.get(0).activityType == 1) {
					mIvGoodsType.setVisibility(View.VISIBLE);
					mIvGoodsType.setImageResource(R.drawable.goods_activities_type_full_big);
				}
			}
			
			mTvName.setText(mGoodsInfo.getFormatGoodsName());
			mTvSales.setText("销量：" + mGoodsInfo.volume);
			mTvNum.setText("规格：" + mGoodsInfo.packageHint);
			// Prices are shown only to users allowed to see them. Otherwise both fields show the
			// hidden-price text and mTvUnit is not written.
			if (Global.currentLoginUser().priceVisible()) {
				mTvPrice.setText(Html.fromHtml("单价：<font color='#D32E12'>￥" + PriceUtil.formatGeneral(mGoodsInfo.price) + "</font>/" + mGoodsInfo.unit));
				mTvTotalPrice.setText("￥" + mGoodsInfo.unitPrice);
				mTvUnit.setText("/" + mGoodsInfo.packageUnit);
			} else {
				mTvPrice.setText("单价：" + getString(R.string.price_invisible));
				mTvTotalPrice.setText(getString(R.string.price_invisible));
			}
			mTvCount.setText("" + mGoodsInfo.count);
			mTvDealer.setText(Html.fromHtml("本商品由<font color='#C2170D'>" + mGoodsInfo.dealerName + "</font>提供"));
			//活动
			showActivitiesInfo();
			// 爆款
			mTvHot.setVisibility(View.GONE);
			// Shows the remaining limit of the first rule that has type 0 and a remainingLimit
			// other than -999. If no rule matches, the text stays hidden.
			if (mGoodsInfo.marketingGoodsRules != null && !mGoodsInfo.marketingGoodsRules.isEmpty()) {
				for (MarketingGoodsRule rule : mGoodsInfo.marketingGoodsRules) {
					if (rule.type == 0 && rule.remainingLimit != -999) {
						mTvHot.setText("当前您还可抢购" + rule.remainingLimit + mGoodsInfo.packageUnit);
						mTvHot.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
			//属性
			if (mGoodsInfo.attributes != null) {
				// The table is rebuilt only when attributes is non-null; a null list leaves the
				// earlier rows in place.
				mTableLayout.removeAllViews();
				for (GoodsAttrInfo attrInfo : mGoodsInfo.attributes) {
					getLayoutInflater().inflate(R.layout.goods_detail_attr_layout, mTableLayout, true);
					// After each inflate, the row that gets filled is the second child from the
					// end of the table, not the last.
					View vAttr = mTableLayout.getChildAt(mTableLayout.getChildCount() - 2);
					TextView tvLabel = (TextView)vAttr.findViewById(R.id.tvLabel_goods_attr_layout);
					TextView tvValue = (TextView)vAttr.findViewById(R.id.tvValue_goods_attr_layout);
					tvLabel.setText(attrInfo.name);
					tvValue.setText(attrInfo.value);
				}
			}
			// The heart icon follows favoriteId, the same test the collect click uses.
			if (TextUtils.isEmpty(mGoodsInfo.favoriteId)) {
				mIvCollect.setImageResource(R.drawable.heart_icon);
			} else {
				mIvCollect.setImageResource(R.drawable.heart_on_icon);
			}
		}
	}

	private void showActivitiesInfo() {
		// The area is shown and cleared first, then hidden again if no item was added.
		mlLActivitiesInfoArea.setVisibility(View.VISIBLE);
		mlLActivitiesInfoArea.removeAllViews();
		// VIP
		if (mGoodsInfo.goodsBoughtType == 1) {
			addActivitiesItemView(1, mGoodsInfo.hint, -1);
		}
		if (mGoodsInfo.marketingGoodsRules != null && !mGoodsInfo.marketingGoodsRules.isEmpty()) {
			// Each rule's index is passed on so a click can open the dialog for that rule. Type 0
			// rules map to show type 2 or 3 by activityType, type 1 rules map to 4, and other
			// values add nothing.
			for (int i = 0; i < mGoodsInfo.marketingGoodsRules.size(); i++) {
				MarketingGoodsRule rule = mGoodsInfo.marketingGoodsRules.get(i);
				// 营销活动
				if (rule.type == 0) {
					// 爆款
					if (rule.activityType == 0) {
						addActivitiesItemView(2, rule.hint, i);
					} else if (rule.activityType == 1) {
						addActivitiesItemView(3, rule.hint, i);
					}
				} else if (rule.type == 1) {
					// 商家优惠
					addActivitiesItemView(4, rule.hint, i);
				}
			}
		}
		if (mlLActivitiesInfoArea.getChildCount() == 0) {
			mlLActivitiesInfoArea.setVisibility(View.GONE);
		}
	}
	/**
	 * @param showType 显示的活动类型：1-VIP，2-爆款，3-满量优惠，4-商家优惠
	 */
	private void addActivitiesItemView(int showType, String desc, int ruleIndex) {
		View v = this.getLayoutInflater().inflate(R.layout.activities_item_goods_detail_layout, null);
		TextView tvType = (TextView) v.findViewById(R.id.tvType_activities_item_goods_detail_layout);
		TextView tvDesc = (TextView) v.findViewById(R.id.tvDesc_activities_item_goods_detail_layout);
		if (showType == 1) {
			tvType.setText("VIP");
		} else if (showType == 2) {
			tvType.setText("爆款");
		} else if (showType == 3) {
			tvType.setText("满量优惠");
		} else if (showType == 4) {
			tvType.setText("商家优惠");
		}
		tvDesc.setText(desc);
		// Only the first row shows its label. Later rows make it INVISIBLE, so their columns keep
		// the same alignment.
		if (mlLActivitiesInfoArea.getChildCount() > 0) {
			v.findViewById(R.id.tvLabel_activities_item_goods_detail_layout).setVisibility(View.INVISIBLE);
		}
		v.setTag(R.id.id_key_01, showType);
		v.setTag(R.id.id_key_02, ruleIndex);
		// Clicks reach onClick under the item's layout id and are dispatched there by these tags.
		v.setOnClickListener(this);
		mlLActivitiesInfoArea.addView(v);
	}

	/**
	 * 收藏
	 */
	private void collect() {
		showProgressDialog(this.getString(R.string.loading));
		HttpRequest httpRequest = new HttpRequest(this);
		// Code 2 is success: the response body becomes favoriteId, so the next tap removes it.
		// Code 1 shows an unknown-error toast, and other codes show nothing here.
		httpRequest.addBodyParam("goodsId", mGoodsInfo.id);
		httpRequest.exec("favorite/add", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int status, String error) {
				dismissProgressDialog();
				if (doDefaultCallback(data, status, error)) {
					CollectParser parser = new CollectParser(data);
					int code = doDefaultParser(parser);
					if (code == 1) {
						SToast.makeText(GoodsDetailActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
					} else if (code == 2) {
						SToast.makeText(GoodsDetailActivity.this, "收藏成功", SToast.LENGTH_SHORT).show();
						mIvCollect.setImageResource(R.drawable.heart_on_icon);
						mGoodsInfo.favoriteId = parser.data.body;
					}
				}
			}
		});
	}

	/**
	 * 取消收藏
	 */
	private void unCollect() {
		showProgressDialog(this.getString(R.string.loading));
		HttpRequest httpRequest = new HttpRequest(this);
		// The favorite id is sent as a one-element array. Any nonzero parser code counts as
		// removed and clears favoriteId.
		httpRequest.addBodyParam("favoriteId", new String[]{mGoodsInfo.favoriteId});
		httpRequest.exec("favorite/remove", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int status, String error) {
				dismissProgressDialog();
				if (doDefaultCallback(data, status, error)) {
					SimpleParser parser = new SimpleParser(data);
					int code = doDefaultParser(parser);
					if (code != 0) {
						SToast.makeText(GoodsDetailActivity.this, "取消收藏成功", SToast.LENGTH_SHORT).show();
						mIvCollect.setImageResource(R.drawable.heart_icon);
						mGoodsInfo.favoriteId = null;
					}
				}
			}
		});
	}

	private void loadGoodsDetail(String goodsId, final boolean buy) {
		LogHelper.d(TAG, "获取商品详情goodsId=" + mGoodsId);
		showProgressDialog(this.getString(R.string.loading));
		HttpRequest httpRequest = new HttpRequest(this);
		httpRequest.addBodyParam("goodsId", goodsId);
		// The request also sends the bought type, activity id and rule id; bandDataToView
		// refreshes the first two after each load.
		httpRequest.addBodyParam("goodsBoughtType", mGoodsBoughtType);
		httpRequest.addBodyParam("activityId", mActivityId);
		httpRequest.addBodyParam("ruleId", mRuleId);
		httpRequest.exec("goods/query", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int status, String error) {
				dismissProgressDialog();
				if (doDefaultCallback(data, status, error)) {
					GoodsDetailParser parser = new GoodsDetailParser(data);
					// Header code 103 shows the delisted toast and closes the screen, unless the
					// load was for buying.
					if (parser.data.header != null && parser.data.header.code == 103) {
						SToast.makeText(GoodsDetailActivity.this, "此商品已下架", SToast.LENGTH_SHORT).show();
						if (!buy) {
							finish();
						}
					} else if (parser.data.header != null && (parser.data.header.code == 126 || parser.data.header.code == 127)
							&& parser.data.body != null) {
						// Codes 126 and 127 with a body still bind the goods, and show the header
						// message as a toast when it has one.
						mGoodsInfo = parser.data.body;
						bandDataToView();
						if (!TextUtils.isEmpty(parser.data.header.msg)) {
							SToast.makeText(GoodsDetailActivity.this, parser.data.header.msg, SToast.LENGTH_SHORT).show();
						}
					} else {
						// Other codes go to doDefaultParser. For a buy load, any nonzero code
						// opens the order screen with the current mGoodsInfo. Otherwise code 2
						// binds the new body and code 1 shows an unknown-error toast.
						int code = doDefaultParser(parser);
						if (buy) {
							if (code != 0) {
								Intent intent = new Intent(GoodsDetailActivity.this, OrderConfirmActivity.class);
								ArrayList<GoodsInfo> goods = new ArrayList<GoodsInfo>();
								goods.add(mGoodsInfo);
								intent.putExtra("goods", goods);
								startActivity(intent);
							}
						} else {
							if (code == 1) {
								SToast.makeText(GoodsDetailActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
							} else if (code == 2) {
								mGoodsInfo = parser.data.body;
								bandDataToView();
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The pager helper is recycled before the base class tears the activity down.
		mAdvShowUtil.recycle();
		super.onDestroy();
	}
}
