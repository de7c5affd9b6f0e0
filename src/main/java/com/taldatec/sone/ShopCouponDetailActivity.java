/*
 * Coupon detail screen driven by a CouponInfo passed in the "data" extra. It fills in face value,
 * dealer, valid-date range and a spending condition. The title bar's extra slot is replaced with a
 * cart icon and badge, and each onResume refreshes the badge from the cart count. The shop button
 * opens the coupon dealer's main screen.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.model.CouponInfo;
import com.taldatec.sone.util.DateUtil;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;

/**
 * 优惠券详情
 *
 */
public class ShopCouponDetailActivity extends BaseActivity implements View.OnClickListener {

    private CouponInfo mCouponInfo;
    private TextView mTvFaceValue;
    private TextView mTvCompany;
    private TextView mTvTime;
    private TextView mTvDesc;
    
    private ImageView mIvMoreFlag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcoupon_detail);
        // Can be null when the extra is absent. The labels then keep their layout defaults and the
        // shop button does nothing.
        mCouponInfo = (CouponInfo) getIntent().getSerializableExtra("data");
        // Must come before the text is filled in, because the TextView fields are bound only
        // inside initView.
        initView();
        if (mCouponInfo != null) {
            mTvFaceValue.setText(PriceUtil.formatGeneral(mCouponInfo.faceValue));
            mTvCompany.setText(mCouponInfo.dealerName);
            // Both ends are formatted with the pattern yyyy.MM.dd and joined by a hyphen.
            mTvTime.setText("使用时间："+DateUtil.formatDate(mCouponInfo.beginAvailTime, "yyyy.MM.dd")+"-"+DateUtil.formatDate(mCouponInfo.endAvailTime, "yyyy.MM.dd"));
            // A threshold of zero or less means the coupon applies to any order. For example,
            // amount 100 reads as usable once a single order reaches 100.
            if (mCouponInfo.amount <= 0) {
                mTvDesc.setText("店铺商品无条件使用");
            } else {
                mTvDesc.setText("店铺商品单笔满"+mCouponInfo.amount+"可用");
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The count is fetched only when prices are visible to this user; otherwise the badge
        // keeps its inflated state. Because onCreate runs before onResume, mIvMoreFlag is already
        // bound here.
        if (Global.currentLoginUser().priceVisible()) {
            NetworkCartOperation.getCount(this, new NetworkCartOperation.OnResultListener() {
                
                @Override
                public void onGetCount(boolean isSuccess, int count) {
                    // Only count decides the badge: 3 shows it, and 0 or a negative value hides
                    // it.
                    if (count > 0) {
                        mIvMoreFlag.setVisibility(View.VISIBLE);
                    } else {
                        mIvMoreFlag.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    
    /**
     * 初始化视图
     */
    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle_common_title)).setText("可用商品");
        FrameLayout flMore = (FrameLayout)findViewById(R.id.flMore_common_title);
        // Clears the slot's default content so that only the cart view added below remains.
        flMore.removeAllViews();
        View moreView = getLayoutInflater().inflate(R.layout.title_bar_more_layout, null);
        ((ImageView)moreView.findViewById(R.id.ivMsg_title_bar_more_layout)).setImageResource(R.drawable.title_bar_cart);
        // This badge lives in the inflated view, not the activity layout, so it must be found
        // through moreView.
        mIvMoreFlag = (ImageView)moreView.findViewById(R.id.ivMsgFlag_title_bar_more_layout);
        flMore.addView(moreView);
        // The click listener sits on the whole slot, so onClick matches the slot's id, not the
        // inner icon's.
        flMore.setOnClickListener(this);
        
        mTvFaceValue = (TextView) findViewById(R.id.tvFaceValue_activity_shopcoupon_detail);
        mTvCompany = (TextView) findViewById(R.id.tvCompany_activity_shopcoupon_detail);
        mTvTime = (TextView) findViewById(R.id.tvTime_activity_shopcoupon_detail);
        mTvDesc = (TextView) findViewById(R.id.tvDesc_activity_shopcoupon_detail);
        findViewById(R.id.btnToShop_activity_shopcoupon_detail).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(this, v);
        if (v.getId() == R.id.ivBack_common_title){
            finish();
        } else if (v.getId() == R.id.flMore_common_title){
            Intent intent = new Intent(this, Cart31Activity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btnToShop_activity_shopcoupon_detail) {
            // The button does nothing without coupon data, because the dealer id and name both
            // come from it.
            if (mCouponInfo != null) {
                Intent intent = new Intent(this, DealerMainActivity.class);
                intent.putExtra("dealerId", mCouponInfo.dealerId);
                intent.putExtra("dealerName", mCouponInfo.dealerName);
                startActivity(intent);
            }
        }
    }
}
