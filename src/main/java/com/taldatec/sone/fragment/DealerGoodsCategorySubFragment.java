/*
 * Shows the sub-categories of one parent goods category for one dealer. The data is fetched from
 * "goods/querycategorylist" and drawn as labelled grids. onCreate restores the parent category and
 * dealer id from the arguments. onResume either starts the request or, once a load has succeeded,
 * redraws from the cached list. The callback caches the list returned by
 * LubeTypeActivity.appendDefaultCategory and builds one inflated block per entry. Tapping a grid
 * item opens GoodsListActivity for that item with the dealer id.
 */
package com.taldatec.sone.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.sone.GoodsListActivity;
import com.taldatec.sone.LubeTypeActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.adapter.CategoryAdapter;
import com.taldatec.sone.http.GoodsCategoryParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.GoodsCategory;

import java.util.List;

/**
 * 经销商润滑油品
 */
public class DealerGoodsCategorySubFragment extends BaseFragment implements CategoryAdapter.OnItemClickListener {
    private final String TAG = "DealerGoodsCategorySubFragment";
    /**
     * Its categoryId is sent as the parentId body parameter of the request.
     */
    private GoodsCategory mGoodsCategory;//用来指明父类category
    private LinearLayout mLlCategory;
    /**
     * Set to true only when the parser result is non-zero, and never reset. After that, later
     * onResume calls reuse mListData instead of requesting again.
     */
    private boolean mLoadSuccess;    //在onResume中控制加载false才加载
    /**
     * Null until the first successful load, then replaced as a whole by the callback.
     */
    private List<GoodsCategory> mListData;
    private View mEmptyView;
    private String mDealerId;

    public GoodsCategory getGoodsCategory() {
        return mGoodsCategory;
    }

    /**
     * The fields serve the page title at once; the arguments give them back to a fragment the
     * system recreates.
     */
    public static DealerGoodsCategorySubFragment getInstance(GoodsCategory goodsCategory, String dealerId) {
        DealerGoodsCategorySubFragment instance = new DealerGoodsCategorySubFragment();
        instance.mGoodsCategory = goodsCategory;
        instance.mDealerId = dealerId;
        Bundle args = new Bundle();
        args.putSerializable("goodsCategory", goodsCategory);
        args.putString("dealerId", dealerId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields set in getInstance are lost when the system recreates the fragment, so they are
        // read back here. Without arguments getArguments() returns null and this line throws.
        mGoodsCategory = (GoodsCategory) getArguments().getSerializable("goodsCategory");
        mDealerId = getArguments().getString("dealerId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dealer_goods_categorysub, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failed request leaves the flag false, so every later onResume retries the request.
        if (!mLoadSuccess) {
            loadCategoryData();  //http请求 按父类ID获取子分类数据
        } else {
            // The blocks are rebuilt from the cached list, so a freshly inflated layout is filled
            // without a new request.
            if (mListData == null || mListData.isEmpty()) {//如果之前的加载出来的结果为空
                showEmptyView();
            } else {
                showGoodsCategory(mListData);
            }
        }
    }

    private void initView(View v) {
        mLlCategory = (LinearLayout) v.findViewById(R.id.llCategory_fragment_dealer_goods_categorysub);
        mEmptyView = v.findViewById(R.id.list_empty_view);
        ImageView ivEmptyView = (ImageView) v.findViewById(R.id.ivIcon_listview_empty_layout);
        ivEmptyView.setImageResource(R.drawable.category_empty);
        TextView tvEmptyView = (TextView) v.findViewById(R.id.tvMsg_listview_empty_layout);
        tvEmptyView.setTextColor(Color.parseColor("#C3C3C3"));
        tvEmptyView.setText("敬请期待");
    }

    @Override
    public void onItemClick(int position, GoodsCategory item) {
        // The adapter hands over the tapped child category; its categoryId and flagName travel
        // together with mDealerId.
        Intent intent = new Intent(getActivity(), GoodsListActivity.class);
        intent.putExtra("categoryId", item.categoryId);
        intent.putExtra("categoryName", item.flagName);
        intent.putExtra("dealerId",mDealerId);
        startActivity(intent);
    }

    /**
     * Visibility follows the cached list, not the argument passed to showGoodsCategory.
     */
    private void showEmptyView() {
        if (mListData == null || mListData.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 从网络上进行加载该category的数据
     */
    private void loadCategoryData() {
        // The dialog is dismissed first thing in the callback, whatever the outcome.
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(getActivity());
        httpRequest.addBodyParam("parentId", mGoodsCategory.categoryId);
        httpRequest.addBodyParam("dealerId",mDealerId);
        httpRequest.exec("goods/querycategorylist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int resultCode, String errorMsg) {
                dismissProgressDialog();
                // The body is parsed only when doDefaultCallback returns true. Any non-zero
                // doDefaultParser result counts as loaded.
                if (doDefaultCallback(data, resultCode, errorMsg)) {
                    GoodsCategoryParser parser = new GoodsCategoryParser(data);
                    int result = doDefaultParser(parser);
                    if (result != 0) {
                        mLoadSuccess = true;
                        // The server list goes through appendDefaultCategory before caching. Both
                        // the grids and the empty check use the resulting list.
                        mListData = LubeTypeActivity.appendDefaultCategory(parser.data.body);
                        showGoodsCategory(mListData);
                    }
                }
                // This runs after every outcome, so a failed first request with no cached data
                // shows the empty view.
                showEmptyView();
            }
        });
    }

    private void showGoodsCategory(List<GoodsCategory> goodsCategorys) {//list小分类赛选数据
        // Clearing first keeps repeated calls from onResume from stacking duplicate blocks.
        mLlCategory.removeAllViews();
        if (goodsCategorys != null) {

            for (int k = 0; k < goodsCategorys.size(); k++) {
                GoodsCategory category = goodsCategorys.get(k);
                // With a null parent, the root's own layout_ attributes are dropped, and addView
                // gives the block the LinearLayout's default parameters.
                View categoryLayout = LayoutInflater.from(getActivity()).inflate(R.layout.category_layout, null);
                mLlCategory.addView(categoryLayout);
                TextView tvLabel = (TextView) categoryLayout.findViewById(R.id.tvLabel_category_layout);//标签
                tvLabel.setText(category.name);
                // Colours cycle by index: k=0 red, 1 yellow, 2 blue, 3 red again. For example, k=4
                // gives 4 % 3 = 1, so yellow.
                int backgroundResid = R.drawable.category_red_bg;
                if (k % 3 == 1) {
                    backgroundResid = R.drawable.category_yellow_bg;
                } else if (k%3 == 2) {
                    backgroundResid = R.drawable.category_blue_bg;
                }

                GridView gridView = (GridView) categoryLayout.findViewById(R.id.fullGridView_category_layout);
                // Each grid shows the entry's children, and every grid reports taps to this
                // fragment's onItemClick.
                CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(), category.children,backgroundResid);
                categoryAdapter.setOnItemClickListener(this);
                gridView.setAdapter(categoryAdapter);
            }
        }
    }
}
