/*
 * Searches goods by the keywords passed in the intent and shows the results in a paged list, with
 * a cart icon in the title bar. onCreate builds the views, binds the adapter to mListData and
 * loads page 0, and pull-to-refresh and load-more call loadData again. Tapping a row with action
 * type 0 opens the goods detail. Any other action type opens a quantity dialog, and confirming it
 * adds the item to the cart over the network. The cart dot is shown after a successful add, and on
 * each resume it is set from the cart count when the logged-in user can see prices.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sone.adapter.GoodsList24Adapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.http.GoodsListParser;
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
 * 搜索商品结果页面
 */
public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener, GoodsList24Adapter.OnItemClickListener, XListView.IXListViewListener {

    private final String TAG = "SearchGoodsActivity";

    private String mKeywords;
    private XListView mListView;
    private GoodsList24Adapter mAdapter;
    /**
     * Shared with GoodsList24Adapter, so loadData changes it in place. Row positions reported by
     * the adapter index into this list.
     */
    private List<GoodsInfo> mListData = new ArrayList<>();
    private final int mPageSize = 20;
    /**
     * The dot on the cart icon. It is set from the cart count in onResume and shown after each
     * successful add.
     */
    private ImageView mIvMoreFlag;

    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);
        mKeywords = getIntent().getStringExtra("keywords");
        initView();
        mAdapter = new GoodsList24Adapter(this, mListData);
        mAdapter.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart count is fetched only when priceVisible returns true. Otherwise the dot is left
        // as it is.
        if (Global.currentLoginUser().priceVisible()) {
            loadCartCount();
        }
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("搜索结果");

        // The title bar's right slot is emptied and refilled with the cart icon layout, and a
        // click on the slot opens the cart.
        FrameLayout flMore = (FrameLayout) findViewById(R.id.flMore_common_title);
        flMore.removeAllViews();
        View moreView = getLayoutInflater().inflate(R.layout.title_bar_more_layout, null);
        ((ImageView) moreView.findViewById(R.id.ivMsg_title_bar_more_layout)).setImageResource(R.drawable.title_bar_cart);
        mIvMoreFlag = ((ImageView) moreView.findViewById(R.id.ivMsgFlag_title_bar_more_layout));
        flMore.addView(moreView);
        flMore.setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.listview_activity_search_goods);
        mListView.setXListViewListener(this);
        mListView.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
        mListView.setAdapter(mAdapter);

        mEmptyView = findViewById(R.id.list_empty_view);
        mEmptyView.findViewById(R.id.ivIcon_listview_empty_layout).setVisibility(View.INVISIBLE);
        ((TextView) mEmptyView.findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无数据");
        // Hidden at the start. loadData sets its visibility after every response.
        mEmptyView.setVisibility(View.GONE);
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

    @Override
    public void onItemClick(int actionType, final int position) {
        // Action type 0 opens the detail page with the goods id, bought type, activity id and rule
        // id. Any other value starts the add-to-cart flow.
        if (actionType == 0) {
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            intent.putExtra("goodsId", mListData.get(position).id);
            intent.putExtra("goodsBoughtType", mListData.get(position).goodsBoughtType);
            intent.putExtra("activityId", mListData.get(position).activityId);
            intent.putExtra("ruleId", mListData.get(position).ruleId);
            startActivity(intent);
        } else {
            BuyCountDialog dialog = new BuyCountDialog(this);
            // The row position is stored on the dialog as its tag and parsed back from its string
            // form on confirm. That index picks the goods for the cart parameters and for the
            // animation.
            dialog.setTag(position);
            dialog.setOnConfirmListener(new BuyCountDialog.OnConfirmListener() {
                @Override
                public void onConfirm(BuyCountDialog dialog, int count) {
                    final int index = Integer.parseInt(dialog.getTag().toString());
                    GoodsInfo goods = mListData.get(index);
                    AddCarParamInfo goodsParam = new AddCarParamInfo(goods.id, count, goods.goodsBoughtType, goods.activityId, goods.ruleId);
                    List<AddCarParamInfo> param = new ArrayList<>();
                    param.add(goodsParam);
                    showProgressDialog(getString(R.string.loading));
                    // The cart request carries one AddCarParamInfo with the chosen count. Only a
                    // successful add shows the toast, the cart dot and the flying image.
                    NetworkCartOperation.add(SearchGoodsActivity.this, 0, param, new NetworkCartOperation.OnResultListener() {
                        @Override
                        public void onAdd(boolean success) {
                            dismissProgressDialog();
                            if (success) {
                                SToast.makeText(SearchGoodsActivity.this, "已加入购物车", Toast.LENGTH_SHORT).show();
                                mIvMoreFlag.setVisibility(View.VISIBLE);
                                addToCartAnim(index);
                            }
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onLoadMore(XListView v) {
        loadData(false);
    }

    @Override
    public void onRefresh(XListView v) {
        loadData(true);
    }

    /**
     * A refresh requests page 0, and load-more requests the held count divided by mPageSize, so 40
     * rows held asks for page 2. Only parser code 2 changes the list: it clears the list on
     * refresh, appends the body, and keeps load-more on while fewer rows are held than the
     * reported total, for example 40 of 45.
     */
    public void loadData(final boolean isRefresh) {
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.setPageParam(isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);
        httpRequest.addBodyParam("name", mKeywords);
        showProgressDialog(getString(R.string.loading));
        httpRequest.exec("goods/querynamelist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String result, int statusCode, String error) {
                dismissProgressDialog();
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (doDefaultCallback(result, statusCode, error)) {
                    GoodsListParser parser = new GoodsListParser(result);
                    int code = doDefaultParser(parser);
                    if (code == 2) {
                        if (isRefresh) {
                            mListData.clear();
                        }
                        mListData.addAll(parser.data.body);
                        mAdapter.notifyDataSetChanged();
                        if (parser.data.page != null && mListData.size() < parser.data.page.total)
                            mListView.setLoadMoreEnable(true);
                        else
                            mListView.setLoadMoreEnable(false);
                    }
                }
                // Runs after every response, including failed ones, so the empty view follows
                // whatever the list currently holds.
                mEmptyView.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

    }

    private void loadCartCount() {
        NetworkCartOperation.getCount(this, new NetworkCartOperation.OnResultListener() {
            @Override
            public void onGetCount(boolean success, int count) {
                // Only the count decides the dot: above zero shows it, and zero or less hides it.
                if (count > 0)
                    mIvMoreFlag.setVisibility(View.VISIBLE);
                else
                    mIvMoreFlag.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Flies the item's small image from the middle of the list toward the right and up. With a
     * 1080 by 1600 list and a 96 pixel icon height: xDelta = 540 - 48 = 492 and yDelta = -800. The
     * image is 540 wide and 540 / 9 * 11 = 660 tall, and it starts at x = (1080 - 540) / 2 = 270
     * and y = (1600 + 96 - 660) / 2 = 518.
     */
    private void addToCartAnim(int position) {
        // The back icon's minimum height is used as the title bar height in the offsets below.
        int titleBarHeight = getResources().getDrawable(R.drawable.back_icon).getMinimumHeight();
        int contentHeight = mListView.getHeight();
        int conetntWidth = mListView.getWidth();
        //目标位置
        int xDelta = conetntWidth / 2 - titleBarHeight / 2;
        int yDelta = -contentHeight / 2;
        //动画flash大小
        int imgWidth = conetntWidth / 2;
        int imgHeight = (int) (imgWidth / 9.0 * 11);
        int xFrom = (conetntWidth - imgWidth) / 2;
        int yFrom = (contentHeight + titleBarHeight - imgHeight) / 2;
        AddToCartAnim anim = new AddToCartAnim(this);
        anim.setLocation(xFrom, yFrom, imgWidth, imgHeight);
        anim.setToDelta(xDelta, yDelta);
        anim.setImagePath(mListData.get(position).smallPath);
        anim.show();
    }
}
