/*
 * Shows the user's coupons in a paged pull-to-refresh list and, when started with opt 1, lets the
 * caller pick one coupon for an order. onCreate reads the intent extras, builds the views and the
 * adapter, then fetches the first page. loadData sends a paged request, and its callback merges
 * rows into mListData, which the adapter shares, then decides whether more pages can load. A row
 * tap either opens a detail screen or, in selection mode, returns the chosen coupon with
 * RESULT_OK, while onResume separately refreshes the cart badge in the title bar.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.adapter.CouponAdapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.http.CouponListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.AddCarParamInfo;
import com.taldatec.sone.model.CouponInfo;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卡包
 *
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    /** 数据源 */
    private List<CouponInfo> mListData = new ArrayList<CouponInfo>();
    /** 每页加载数 */
    private final int mPageSize = 20;
    /** ListView */
    private XListView mListView;
    /** ListView的Adapter */
    private CouponAdapter mAdapter;
    /**
     * Badge over the cart icon in the title bar, shown only while the cart count fetched in
     * onResume is above zero.
     */
    private ImageView mIvMoreFlag;
    /** 空视图 */
    private View mEmptyView;
    /** 操作 0=我的卡包 1=优惠卷选择 */
    private int mOpt;
    /**
     * Id of the coupon to mark as selected, handed straight to the adapter; null when the extra is
     * absent.
     */
    private String mCheckedId;
    /**
     * Goods list sent as the goodsList body parameter when querying coupons usable for an order;
     * only read when mOpt is 1.
     */
    private List<AddCarParamInfo> mFilterParam;
    /**
     * Dealer id sent with the order coupon query and copied into the result intent when a coupon
     * is picked.
     */
    private String mDealerId;

    /**
     * initView must run before the adapter is attached because it looks up mListView; the optional
     * id extra marks the related message as read before the first page is requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoupon);
        mOpt = getIntent().getIntExtra("opt", 0);
        mCheckedId = getIntent().getStringExtra("checkedId");
        mFilterParam = (List<AddCarParamInfo>) getIntent().getSerializableExtra("filterParam");
        mDealerId = getIntent().getStringExtra("dealerId");
        initView();
        if (getIntent().hasExtra("id")) {
            /** 设置消息已读 */
            setMessageReaded(getIntent().getIntExtra("id", 0));
        }
        mAdapter = new CouponAdapter(this, mListData);
        mAdapter.setCheckedId(mCheckedId);
        mListView.setAdapter(mAdapter);
        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the cart screen rereads the count, but only
        // for users whose prices are visible; otherwise the badge keeps its layout default.
        if (Global.currentLoginUser().priceVisible()) {
            NetworkCartOperation.getCount(this, new NetworkCartOperation.OnResultListener() {
                @Override
                public void onGetCount(boolean result, int count) {
                    if (count > 0) {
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
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText(mOpt == 0 ? "我的卡包" : "优惠卷选择");
        FrameLayout flMore = (FrameLayout) findViewById(R.id.flMore_common_title);
        // Replaces whatever the shared title bar holds on the right with the cart icon layout; the
        // whole frame, not just the icon, takes the click.
        flMore.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.title_bar_more_layout, null);
        ((ImageView) view.findViewById(R.id.ivMsg_title_bar_more_layout)).setImageResource(R.drawable.title_bar_cart);
        mIvMoreFlag = ((ImageView) view.findViewById(R.id.ivMsgFlag_title_bar_more_layout));
        flMore.addView(view);
        flMore.setOnClickListener(this);

        mListView = ((XListView) findViewById(R.id.listview_activity_mycoupon));
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        // The load-more style comes from saved preferences.
        mListView.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
        mEmptyView = findViewById(R.id.list_empty_view);
        ((TextView) findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无数据");
    }

    @Override
    public void finish() {

        // Runs before super.finish, so both the back button and a coupon selection pass through
        // it.
        finishStartMain();

        super.finish();
    }

    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(this, v);
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.flMore_common_title) {
            Intent intent = new Intent(this, Cart31Activity.class);
            startActivity(intent);
        }
    }

    /**
     * ListView单击时, 通过index得到数据位置.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, cast to int, is used as the index into mListData.
        CouponInfo couponInfo = mListData.get((int) id);
        // Coupons with status 1 or 2 ignore taps in both modes.
        if (couponInfo.status == 1 || couponInfo.status == 2) {
            return;
        }
        if (mOpt == 0) {
            // Coupons valid for all goods open their detail screen; the others open the list of
            // goods they apply to, keyed by couponId with type 1.
            if (couponInfo.allGoods) {
                Intent intent = new Intent(this, ShopCouponDetailActivity.class);
                intent.putExtra("data", couponInfo);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, EnableGoodsActivity.class);
                intent.putExtra("resourceId", couponInfo.couponId);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        } else {
            // In selection mode the chosen coupon and the dealer id go back to the caller, and the
            // screen closes.
            Intent data = new Intent();
            data.putExtra("data", couponInfo);
            data.putExtra("dealerId", mDealerId);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onLoadMore(XListView view) {
        loadData(false);
    }

    @Override
    public void onRefresh(XListView view) {
        loadData(true);
    }

    private void loadData(final boolean isRefresh) {
        HttpRequest httpRequest = new HttpRequest(this);
        // The page index comes from the rows already held: with 40 rows and a page size of 20 the
        // next request asks for page 2, while a refresh always asks for page 0.
        httpRequest.setPageParam(isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);
        String url = "coupon/querycouponlist";
        if (mOpt == 1) {// 按订单商品查询可用优惠卷
            httpRequest.addBodyParam("goodsList", mFilterParam);
            httpRequest.addBodyParam("dealerId", mDealerId);
            url = "coupon/queryordercouponlist";
        }
        showProgressDialog(getString(R.string.loading));
        httpRequest.exec(url, new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String jsonData, int status, String errorString) {
                dismissProgressDialog();
                // Both spinners stop on every response, success or failure, so the list never
                // stays in a loading state.
                mListView.stopLoadMore();
                mListView.stopRefresh();

                if (doDefaultCallback(jsonData, status, errorString)) {
                    CouponListParser parser = new CouponListParser(jsonData);
                    int result = doDefaultParser(parser);
                    if (result != 0) {
                        // Old rows are dropped only after a successful reply, so a failed refresh
                        // keeps the current list on screen.
                        if (isRefresh) {
                            mListData.clear();
                        }
                        // Only result 2 brings rows; any other nonzero result still clears the
                        // list on a refresh and leaves it empty.
                        if (result == 2) {
                            mListData.addAll(parser.data.body);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Load more stays on while fewer rows are held than the server total: with
                        // a total of 45, holding 40 keeps it on and holding 45 turns it off; a
                        // missing page block also turns it off.
                        if (parser.data.page != null && mListData.size() < parser.data.page.total) {
                            mListView.setLoadMoreEnable(true);
                        } else {
                            mListView.setLoadMoreEnable(false);
                        }
                    }
                }
                // Runs even when the request failed, so an empty list after a failed first load
                // shows the empty view.
                showEmptyView();
            }

        });
    }

    private void showEmptyView() {
        if (mListData.isEmpty()) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
