/*
 * Lists coupons with their face value, minimum spend, dealer and a date line, and puts a check
 * mark on the coupon whose id matches setCheckedId. Status 0 shows the validity range on the
 * normal background. Status 1 shows the used badge and the date of use, and status 2 shows the
 * expired badge and the validity range; both use the disabled background.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.CouponInfo;
import com.taldatec.sone.util.DateUtil;
import com.taldatec.sone.util.PriceUtil;

import java.util.List;

/**
 * 优惠券列表
 */
public class CouponAdapter extends SimpleBaseAdapter<CouponInfo, CouponAdapter.HolderView> {
    public class HolderView {
        public FrameLayout allView;
        public TextView tvFaceValue;
        public TextView tvAmount;
        public TextView tvCompany;
        public TextView tvTime;
        public ImageView ivState;
        public ImageView ivChecked;
    }

    /**
     * Compared with each coupon's couponId; null marks no coupon.
     */
    private String mCheckId;

    public CouponAdapter(Context cxt, List<CouponInfo> listData) {
        super(cxt, listData);

    }

    /**
     * Redraws at once so the check mark moves to the new coupon.
     */
    public void setCheckedId(String checkId) {
        mCheckId = checkId;
        notifyDataSetChanged();
    }

    public HolderView findHolderView(View convertView, int position) {
        HolderView holderView = new HolderView();
        // The row layout's root must be a FrameLayout; the whole row's background is swapped
        // through this reference.
        holderView.allView = (FrameLayout) convertView;
        holderView.tvFaceValue = (TextView) convertView.findViewById(R.id.tvFaceValue_adapter_coupon_listitem);
        holderView.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount_adapter_coupon_listitem);
        holderView.tvCompany = (TextView) convertView.findViewById(R.id.tvCompany_adapter_coupon_listitem);
        holderView.tvTime = (TextView) convertView.findViewById(R.id.tvTime_adapter_coupon_listitem);
        holderView.ivState = (ImageView) convertView.findViewById(R.id.ivState_adapter_coupon_listitem);

        holderView.ivChecked = (ImageView) convertView.findViewById(R.id.ivChecked_adapter_coupon_listitem);
        return holderView;
    }

    public void setHolderView(HolderView holderView, CouponInfo obj, int position) {
        holderView.tvFaceValue.setText(PriceUtil.formatGeneral(obj.faceValue));

        // Zero or less means no minimum spend: amount 0 shows 无条件使用, while amount 100 shows
        // 满100元可使用.
        if (obj.amount <= 0) {
            holderView.tvAmount.setText("无条件使用");
        } else {
            holderView.tvAmount.setText("满" + obj.amount + "元可使用");
        }
        holderView.tvCompany.setText(obj.dealerName);
        // equals is called on the coupon's id; INVISIBLE keeps the mark's space in the row.
        if(obj.couponId.equals(mCheckId)){
            holderView.ivChecked.setVisibility(View.VISIBLE);
        } else {
            holderView.ivChecked.setVisibility(View.INVISIBLE);
        }
        // Each branch sets badge visibility, background and time text together because views are
        // recycled; a status other than 0, 1 or 2 changes none of these three views.
        if (obj.status == 0) {
            holderView.ivState.setVisibility(View.GONE);
            holderView.allView.setBackgroundResource(R.drawable.coupon_bg);
            holderView.tvTime.setText("有效时间：" + DateUtil.formatDate(obj.beginAvailTime, "yyyy.MM.dd") + "-" + DateUtil.formatDate(obj.endAvailTime, "yyyy.MM.dd"));
        } else if (obj.status == 1) {
            holderView.ivState.setVisibility(View.VISIBLE);
            holderView.ivState.setImageResource(R.drawable.coupon_useed);
            holderView.allView.setBackgroundResource(R.drawable.coupon_bg_disable);
            holderView.tvTime.setText("使用时间：" + DateUtil.formatDate(obj.usedTime, "yyyy.MM.dd"));
        } else if (obj.status == 2) {
            holderView.ivState.setVisibility(View.VISIBLE);
            holderView.ivState.setImageResource(R.drawable.coupon_expired);
            holderView.allView.setBackgroundResource(R.drawable.coupon_bg_disable);
            holderView.tvTime.setText("有效时间：" + DateUtil.formatDate(obj.beginAvailTime, "yyyy.MM.dd") + "-" + DateUtil.formatDate(obj.endAvailTime, "yyyy.MM.dd"));
        }
    }

    public int getLayoutResid(int position) {
        return R.layout.adapter_coupon_listitem;
    }
}
