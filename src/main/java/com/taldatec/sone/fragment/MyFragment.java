/*
 * Personal centre screen that fills its labels from Global.currentLoginUser() and sends taps on
 * its rows to other activities. onCreateView inflates the layout, wires listeners in initView and
 * fills the fields with showInfo. Each onResume calls the inherited refreshUserInfo; on success it
 * repeats showInfo and the VIP link check. The VIP title link, the share-code area and the shop
 * order row and its divider are shown only when the user's fields allow them.
 */
package com.taldatec.sone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.sone.BaseActivity;
import com.taldatec.sone.CreditManagerListActivity;
import com.taldatec.sone.CreditRecordActivity;
import com.taldatec.sone.MyCoinActivity;
import com.taldatec.sone.MyCouponActivity;
import com.taldatec.sone.OrderListActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.SettingActivity;
import com.taldatec.sone.ShareCodeActivity;
import com.taldatec.sone.ShopOrderActivity;
import com.taldatec.sone.SuggestActivity;
import com.taldatec.sone.UserInfoActivity;
import com.taldatec.sone.VIPGoodsListActivity;
import com.taldatec.sone.common.Global;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTvName;
    private TextView mTvShopName;
    private TextView mTvComplete;
    private TextView mTvScore;
    private TextView mTvMoney;
    private TextView mTvCode;
    /**
     * Shop order row; showShopOrderItem shows it together with mLlSzLine only for shop owners.
     */
    private View mLlMdddArea;
    /**
     * Share-code area, hidden by showInfo when the user's activityId is null or empty.
     */
    private View mLlYhtjmArea;
    /**
     * Title-bar link to VIPGoodsListActivity; its visibility is set in both initView and onResume.
     */
    private TextView mTvMore;
    private View mLlSzLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my, container, false);
        ((TextView) v.findViewById(R.id.tvTitle_common_title)).setText("个人中心");
        initView(v);
        // Must follow initView, which assigns every TextView and area that showInfo writes.
        showInfo();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // User data is refreshed on every resume, and the screen is redrawn only when the refresh
        // reports success.
        refreshUserInfo(new BaseActivity.OnRefreshListener() {
            @Override
            public void onRefresh(boolean success) {
                if (success) {
                    showInfo();
                    // As in initView, the VIP link needs the VIP flag and visible prices.
                    if (Global.currentLoginUser().vipFlag == 1 && Global.currentLoginUser().priceVisible()) {
                        mTvMore.setVisibility(View.VISIBLE);
                    } else {
                        mTvMore.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    private void initView(View v) {
        v.findViewById(R.id.llUserInfo_fragment_my).setOnClickListener(this);
        // INVISIBLE keeps the back arrow's space in the shared title bar while hiding it.
        v.findViewById(R.id.ivBack_common_title).setVisibility(View.INVISIBLE);
        mTvMore = (TextView) v.findViewById(R.id.tvMore_common_title);
        mTvMore.setText("VIP专享");
        mTvMore.setOnClickListener(this);
        // The link is shown only when vipFlag is 1 and priceVisible() returns true. INVISIBLE
        // rather than GONE keeps the title layout unchanged.
        if (Global.currentLoginUser().vipFlag == 1 && Global.currentLoginUser().priceVisible()) {
            mTvMore.setVisibility(View.VISIBLE);
        } else {
            mTvMore.setVisibility(View.INVISIBLE);
        }
        mTvName = (TextView) v.findViewById(R.id.tvName_fragment_my);
        mTvShopName = (TextView) v.findViewById(R.id.tvShopName_fragment_my);
        mTvComplete = (TextView) v.findViewById(R.id.tvComplete_fragment_my);
        v.findViewById(R.id.llWddd_fragment_my).setOnClickListener(this);
        v.findViewById(R.id.llWdjf_fragment_my).setOnClickListener(this);
        mTvScore = (TextView) v.findViewById(R.id.tvJf_fragment_my);
        v.findViewById(R.id.llWdyb_fragment_my).setOnClickListener(this);
        v.findViewById(R.id.llWdkb_fragment_my).setOnClickListener(this);
        v.findViewById(R.id.llDpxy_fragment_my).setOnClickListener(this);
        mTvMoney = (TextView) v.findViewById(R.id.tvYb_fragment_my);
        v.findViewById(R.id.llXyjl_fragment_my).setOnClickListener(this);
        v.findViewById(R.id.llYjfk_fragment_my).setOnClickListener(this);
        v.findViewById(R.id.llSz_fragment_my).setOnClickListener(this);
        v.findViewById(R.id.llYhtjm_fragment_my).setOnClickListener(this);
        // The same view also becomes mLlMdddArea below, so hiding that area also removes this
        // click target.
        v.findViewById(R.id.llMddd_fragment_my).setOnClickListener(this);
        mTvCode = (TextView) v.findViewById(R.id.tvTjm_fragment_my);
        mLlYhtjmArea = v.findViewById(R.id.llYhtjmArea_fragment_my);
        mLlMdddArea = v.findViewById(R.id.llMddd_fragment_my);
        mLlSzLine = v.findViewById(R.id.llSzLine_fragment_my);
    }

    @Override
    public void onClick(View v) {
        // The handler matches the clicked view's id against each wired view in turn; an id
        // matching no branch does nothing.
        if (v.getId() == R.id.llUserInfo_fragment_my) {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.llWddd_fragment_my) {
            Intent intent = new Intent(getActivity(), OrderListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.llWdjf_fragment_my) {
        } else if (v.getId() == R.id.llWdyb_fragment_my) {
            Intent intent = new Intent(getActivity(), MyCoinActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.llWdkb_fragment_my) {
            Intent intent = new Intent(getActivity(), MyCouponActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.llDpxy_fragment_my) {
            Intent intent = new Intent(getActivity(), CreditManagerListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.llXyjl_fragment_my) {
            Intent intent = new Intent(getActivity(), CreditRecordActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.llYjfk_fragment_my) {
            Intent intent = new Intent(getActivity(), SuggestActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.llSz_fragment_my) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.llYhtjm_fragment_my) {
            Intent intent = new Intent(getActivity(), ShareCodeActivity.class);
            // Passes the user's activityId as dataId. The row that leads here is only visible when
            // activityId is not empty.
            intent.putExtra("dataId", Global.currentLoginUser().activityId);
            startActivity(intent);
        } else if (v.getId() == R.id.tvMore_common_title) {
            Intent intent = new Intent(getActivity(), VIPGoodsListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.llMddd_fragment_my) {
            Intent intent = new Intent(getActivity(), ShopOrderActivity.class);
            startActivity(intent);
        }
    }

    private void showInfo() {
        mTvName.setText(Global.currentLoginUser().linkName);
        mTvShopName.setText(Global.currentLoginUser().company);
        // Completion starts at 70 and adds 10 for each of the three statuses equal to "2". For
        // example, licence and id card at "2" with the store status not at "2" gives 90%; all
        // three give 100%.
        int complete = 70;
        if ("2".equals(Global.currentLoginUser().licenceStatus)) {
            complete += 10;
        }
        if ("2".equals(Global.currentLoginUser().idcardStatus)) {
            complete += 10;
        }
        if ("2".equals(Global.currentLoginUser().storeStatus)) {
            complete += 10;
        }
        mTvComplete.setText("资料完善度" + complete + "%");
        // Concatenating with "" turns the value into text; a null reference would show as the word
        // null.
        mTvScore.setText(Global.currentLoginUser().score + "");
        mTvMoney.setText(Global.currentLoginUser().sourceCoin + "");
        mTvCode.setText(Global.currentLoginUser().introduceCode + "");
        // TextUtils.isEmpty is true for both null and "", so either hides the share-code area.
        if (TextUtils.isEmpty(Global.currentLoginUser().activityId)) {
            mLlYhtjmArea.setVisibility(View.GONE);
        } else {
            mLlYhtjmArea.setVisibility(View.VISIBLE);
        }
        showShopOrderItem(Global.currentLoginUser().shopOwner);
    }

    private void showShopOrderItem(boolean shopOwner) {
        // The divider and the shop order row always share one visibility.
        mLlSzLine.setVisibility(shopOwner ? View.VISIBLE : View.GONE);
        mLlMdddArea.setVisibility(shopOwner ? View.VISIBLE : View.GONE);
    }
}
