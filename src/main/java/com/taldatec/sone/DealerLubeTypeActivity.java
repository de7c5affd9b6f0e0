/*
 * Builds a two-level category browser: a left list of top-level categories, and a right area with
 * an advertising banner, a hot-brand grid and sub-category grids for the selected category.
 * Loading is chained through request callbacks. The top-level list loads first and selects its
 * first item, and selecting a category loads its sub-categories. Only a non-empty sub-category
 * list starts the banner request and the brand request, and the brand callback draws the
 * sub-category grids after the brands. mLlCategory is cleared on each selection and refilled by
 * these callbacks, while mGoodsCategorys0203 carries the sub-categories from the category callback
 * to the brand callback. Tapping a brand, sub-category or banner opens another screen, and the
 * title bar button opens the cart.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.taldatec.sone.adapter.AdvAdapter;
import com.taldatec.sone.adapter.CategoryAdapter;
import com.taldatec.sone.adapter.GoodsCategorys01Adapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.http.AdvListParser;
import com.taldatec.sone.http.BrandListParser;
import com.taldatec.sone.http.GoodsCategoryParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.AdvInfo;
import com.taldatec.sone.model.BrandInfo;
import com.taldatec.sone.model.GoodsCategory;
import com.taldatec.sone.util.AdvShowUtil;

import java.util.ArrayList;
import java.util.List;

public class DealerLubeTypeActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdvAdapter.OnItemClickListener, CategoryAdapter.OnItemClickListener {
    private final String TAG = "DealerLubeTypeActivity";
    private ListView mListView01;
    private GoodsCategorys01Adapter mGoodsCategorys01Adapter;
    /**
     * Top-level categories for the left list; the adapter holds this same list object, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<GoodsCategory> mGoodsCategorys01 = new ArrayList<GoodsCategory>();

    private AQuery mAQuery;

    private View mAdvArea;
    private ViewPager mAdvPager;
    private RadioGroup mAdvGroup;
    /**
     * Banner items; the position passed to onItemClick(int) indexes this list, so it must match
     * the order handed to mAdvShowUtil.
     */
    private List<AdvInfo> mListAdvData = new ArrayList<AdvInfo>();
    private AdvShowUtil mAdvShowUtil;

    private LinearLayout mLlCategory;
    /**
     * Set by the sub-category callback and read later by the brand callback; it stays null until
     * the first successful sub-category load.
     */
    private List<GoodsCategory> mGoodsCategorys0203;

    /**
     * Badge on the cart icon in the title bar, shown only when the cart count is positive.
     */
    private ImageView mIvMoreFlag;

    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_lubetype);
        initView();

        mAQuery = new AQuery(this);

        // Needs mAdvPager and mAdvGroup, so it must be created after initView has found them.
        mAdvShowUtil = new AdvShowUtil(this, mAdvPager, mAdvGroup);
        mAdvShowUtil.setOnItemClickListener(this);

        load01Category();

        // The cart count is fetched only when priceVisible returns true; otherwise the badge keeps
        // its layout default.
        if (Global.currentLoginUser().priceVisible()) {
            loadCartCount();
        }
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("经销商自营");

        FrameLayout flMore = (FrameLayout) findViewById(R.id.flMore_common_title);
        // The title bar's more slot is emptied first, so the inflated cart icon is the only view
        // in it.
        flMore.removeAllViews();

        View moreView = getLayoutInflater().inflate(
                R.layout.title_bar_more_layout, null);

        ((ImageView) moreView.findViewById(R.id.ivMsg_title_bar_more_layout))
                .setImageResource(R.drawable.title_bar_cart);

        mIvMoreFlag = (ImageView) moreView
                .findViewById(R.id.ivMsgFlag_title_bar_more_layout);

        flMore.addView(moreView);
        flMore.setOnClickListener(this);

        mListView01 = (ListView) findViewById(R.id.listView_activity_dealer_lubetype);
        mGoodsCategorys01Adapter = new GoodsCategorys01Adapter(this,
                mGoodsCategorys01);
        mListView01.setAdapter(mGoodsCategorys01Adapter);
        mListView01.setOnItemClickListener(this);
        // The list, banner and empty area all start hidden, and the load callbacks decide which
        // ones to show.
        mListView01.setVisibility(View.GONE);

        mAdvArea = findViewById(R.id.rlAdvArea_activity_dealer_lubetype);
        setAdvAreaHeight(mAdvArea);
        mAdvArea.setVisibility(View.GONE);

        mAdvPager = (ViewPager) findViewById(R.id.viewPageAdv_activity_dealer_lubetype);
        mAdvGroup = (RadioGroup) findViewById(R.id.rGroupAdv_activity_dealer_lubetype);

        mLlCategory = (LinearLayout) findViewById(R.id.llCategory_activity_dealer_lubetype);

        mEmptyView = findViewById(R.id.llEmptyArea_activity_dealer_lubetype);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.flMore_common_title) {
            Intent intent = new Intent(this, Cart31Activity.class);
            startActivity(intent);
        }
    }

    private void setAdvAreaHeight(View advArea) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int excludeWidth = getResources().getDimensionPixelSize(
                R.dimen.dealer_category_exclude_width);
        // The banner height is one third of the screen width left after the excluded width. For
        // example, with a width of 1080 px and 180 px excluded, the height is (1080 - 180) / 3.0 =
        // 300 px; the cast truncates any fraction.
        int advHeight = (int) ((dm.widthPixels - excludeWidth) / 3.0);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) advArea
                .getLayoutParams();
        // Without existing LayoutParams, full-width params are created; otherwise only the height
        // is changed. The cast assumes the parent of the banner area is a LinearLayout.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, advHeight);
        } else {
            layoutParams.height = advHeight;
        }
        advArea.setLayoutParams(layoutParams);
    }

    /**
     * Called from a sub-category grid adapter; it opens the goods list by category only, with no
     * brand id.
     */
    @Override
    public void onItemClick(int position, GoodsCategory goodsCategory) {
        Intent intent = new Intent(this, GoodsListActivity.class);
        intent.putExtra("categoryId", goodsCategory.categoryId);
        intent.putExtra("categoryName", goodsCategory.flagName);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        mGoodsCategorys01Adapter.setSelectedPosition(position);
        // The list stays disabled while the scroll animates, so a second tap cannot start another
        // load; the delayed runnable enables it again.
        mListView01.setEnabled(false);

        // The right side is cleared right away, so the previous category's brands, grids and
        // banner do not show while the new one loads.
        mLlCategory.removeAllViews();
        mAdvArea.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        int duration = 300;
        // smoothScrollToPositionFromTop exists from API level 11, so older devices jump to the row
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mListView01.smoothScrollToPositionFromTop(position, 0, duration);
        } else {
            mListView01.setSelection(position);
        }

        // The delay equals the scroll duration, so the sub-category request starts when the scroll
        // ends; position is final so the runnable can read it.
        mListView01.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView01.setEnabled(true);
                loadCategoryByParentId(mGoodsCategorys01.get(position));
            }
        }, duration);
    }

    @Override
    public void onItemClick(int position) {
        AdvInfo advInfo = mListAdvData.get(position);
        // The checks are made in order. A banner whose id equals the user's activityId opens the
        // share-code screen even if it is recommended. Otherwise a recommended banner opens its
        // url in the web page screen, and any other banner opens the ad detail screen by id.
        if (advInfo.id.equals(Global.currentLoginUser().activityId)) {
            Intent intent = new Intent(this, ShareCodeActivity.class);
            intent.putExtra("dataId", advInfo.id);
            startActivity(intent);
        } else if (advInfo.recommended) {
            Intent intent = new Intent(this, Html5Activity.class);
            intent.putExtra("url", advInfo.url);
            intent.putExtra("title", "活动");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AdvDetailActivity.class);
            intent.putExtra("dataId", advInfo.id);
            startActivity(intent);
        }
    }

    private void loadCartCount() {
        NetworkCartOperation.getCount(this,
                new NetworkCartOperation.OnResultListener() {

                    @Override
                    public void onGetCount(boolean result, int count) {
                        // Only the count is used and the result flag is ignored; a count of zero
                        // or less hides the badge.
                        if (count > 0) {
                            mIvMoreFlag.setVisibility(View.VISIBLE);
                        } else {
                            mIvMoreFlag.setVisibility(View.GONE);
                        }

                    }
                });
    }

    private void showHotBrand(GoodsCategory goodsCategory) {
        TextView tvLabel = (TextView) getLayoutInflater().inflate(
                R.layout.category_dealer_label_layout, null);
        // The label is added even when there are no children; the brand rows are added only when
        // children is non-null.
        tvLabel.setText(goodsCategory.name);
        mLlCategory.addView(tvLabel);

        LinearLayout categoryGroupLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.category_dealer_item_group_layout, null);

        if (goodsCategory.children != null) {
            // three brands per row
            for (int i = 0; i < (goodsCategory.children.size() + 2) / 3; i++) {
                LinearLayout categoryLayout = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.category_dealer_item_layout, null);
                categoryGroupLayout.addView(categoryLayout);

                LinearLayout itemLayout01 = (LinearLayout) categoryLayout
                        .findViewById(R.id.llCategory01_dealer_item_layout);
                LinearLayout itemLayout02 = (LinearLayout) categoryLayout
                        .findViewById(R.id.llCategory02_dealer_item_layout);
                LinearLayout itemLayout03 = (LinearLayout) categoryLayout
                        .findViewById(R.id.llCategory03_dealer_item_layout);

                // The first cell of every row is always filled, because the rounded-up row count
                // guarantees index i * 3 exists.
                setBrandItemView(itemLayout01, goodsCategory.children.get(i * 3));
                if (goodsCategory.children.size() > i * 3 + 1) {
                    setBrandItemView(itemLayout02,
                            goodsCategory.children.get(i * 3 + 1));
                } else {
                    // Empty trailing cells are made INVISIBLE, not GONE, so they keep their place
                    // in the last row.
                    itemLayout02.setVisibility(View.INVISIBLE);
                }
                if (goodsCategory.children.size() > i * 3 + 2) {
                    setBrandItemView(itemLayout03,
                            goodsCategory.children.get(i * 3 + 2));
                } else {
                    itemLayout03.setVisibility(View.INVISIBLE);
                }
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A bottom margin separates the brand group from the sub-category grids added below
            // it.
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(
                    R.dimen.dp10);
            mLlCategory.addView(categoryGroupLayout, layoutParams);
        }
    }

    private void showGoodsCategory(List<GoodsCategory> goodsCategorys) {
        if (goodsCategorys != null) {
            for (int k = 0; k < goodsCategorys.size(); k++) {
                GoodsCategory goodsCategory = goodsCategorys.get(k);

                View categoryView = getLayoutInflater().inflate(
                        R.layout.category_layout, null);
                mLlCategory.addView(categoryView);

                TextView tvLabel = (TextView) categoryView
                        .findViewById(R.id.tvLabel_category_layout);
                tvLabel.setText(goodsCategory.name);

                int backgroundResid = R.drawable.category_red_bg;
                // Backgrounds cycle by index: k = 0 is red, 1 is yellow, 2 is blue and 3 is red
                // again.
                if (k % 3 == 1) {
                    backgroundResid = R.drawable.category_yellow_bg;
                } else if (k % 3 == 2) {
                    backgroundResid = R.drawable.category_blue_bg;
                }

                GridView gridView = (GridView) categoryView
                        .findViewById(R.id.fullGridView_category_layout);
                // Each grid gets its own adapter over that sub-category's children, and all of
                // them report clicks to this activity.
                CategoryAdapter categoryAdapter = new CategoryAdapter(this,
                        goodsCategory.children, backgroundResid);
                categoryAdapter.setOnItemClickListener(this);
                gridView.setAdapter(categoryAdapter);
            }
        }
    }

    private void setBrandItemView(LinearLayout itemLayout,
            GoodsCategory goodsCategory) {
        ImageView ivBrand = (ImageView) itemLayout
                .findViewById(R.id.ivBrand_dealer_item_layout);
        TextView tvCategory = (TextView) itemLayout
                .findViewById(R.id.tvCategory_dealer_item_layout);

        ImageOptions imgOpt = new ImageOptions();
        // The brand image is cached in memory and in files and requested at target width 100, with
        // the default brand drawable used as the fallback.
        imgOpt.memCache = true;
        imgOpt.fileCache = true;
        imgOpt.targetWidth = 100;
        imgOpt.fallback = R.drawable.brand_default;
        imgOpt.round = 0;
        mAQuery.id(ivBrand).image("" + goodsCategory.imagePath, imgOpt);

        tvCategory.setText(goodsCategory.name);
        // The category is stored as the view's tag, so the click listener reads it back from the
        // clicked view. The goods list gets both the category id and the brand id, with the parent
        // category's name as categoryName.
        itemLayout.setTag(goodsCategory);
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoodsCategory goodsCategory = (GoodsCategory) v.getTag();
                Intent intent = new Intent(DealerLubeTypeActivity.this,
                        GoodsListActivity.class);
                intent.putExtra("categoryId", goodsCategory.categoryId);
                intent.putExtra("brandId", goodsCategory.brandId);
                intent.putExtra("categoryName", goodsCategory.flagName);
                intent.putExtra("brandName", goodsCategory.name);
                startActivity(intent);
            }
        });
    }

    private void showEmptyView() {
        // Shows the empty area in place of the banner and the right-hand content.
        mAdvArea.setVisibility(View.GONE);
        mLlCategory.removeAllViews();
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void loadBrandByCategoryId(final GoodsCategory goodsCategory) {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("categoryId", goodsCategory.categoryId);
        httpRequest.addBodyParam("sortType", 1);
        httpRequest.exec("brand/querybrandlist",
                new HttpRequest.OnCallbackListener() {

                    @Override
                    public void onCallback(String data, int resultCode,
                            String msg) {
                        dismissProgressDialog();
                        if (doDefaultCallback(data, resultCode, msg)) {
                            BrandListParser brandParser = new BrandListParser(
                                    data);
                            int result = doDefaultParser(brandParser);
                            // A hot-brand group is built only for result 2 with a non-empty body.
                            // Each brand is wrapped as a GoodsCategory that carries the selected
                            // category's id, with its name as flagName, so a brand tap can filter
                            // by both.
                            if (result == 2) {
                                if (!brandParser.data.body.isEmpty()) {
                                    GoodsCategory hotBrand = new GoodsCategory();
                                    hotBrand.name = "热门品牌";
                                    hotBrand.children = new ArrayList<GoodsCategory>();
                                    hotBrand.flagDataType = 1;
                                    for (BrandInfo bInfo : brandParser.data.body) {
                                        GoodsCategory brandCategory = new GoodsCategory();
                                        brandCategory.name = bInfo.name;
                                        brandCategory.flagName = goodsCategory.name;
                                        brandCategory.categoryId = goodsCategory.categoryId;
                                        brandCategory.brandId = bInfo.id;
                                        brandCategory.imagePath = bInfo.iconPath;
                                        brandCategory.flagDataType = 1;
                                        hotBrand.children.add(brandCategory);
                                    }
                                    showHotBrand(hotBrand);
                                }
                            }
                        }
                        // Runs whatever the brand response was, so the sub-category grids still
                        // appear when the brand request fails, always below any brand group.
                        showGoodsCategory(mGoodsCategorys0203);
                    }
                });
    }

    private void loadCategoryByParentId(final GoodsCategory goodsCategory) {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("parentId", goodsCategory.categoryId);
        httpRequest.exec("goods/querycategorylist",
                new HttpRequest.OnCallbackListener() {

                    @Override
                    public void onCallback(String data, int resultCode,
                            String msg) {
                        dismissProgressDialog();
                        if (doDefaultCallback(data, resultCode, msg)) {
                            GoodsCategoryParser categoryParser = new GoodsCategoryParser(
                                    data);
                            int result = doDefaultParser(categoryParser);
                            if (result == 2) {
                                // The parsed body is passed through
                                // LubeTypeActivity.appendDefaultCategory, and that result is what
                                // gets checked for null or empty.
                                mGoodsCategorys0203 = LubeTypeActivity
                                        .appendDefaultCategory(categoryParser.data.body);
                                if (mGoodsCategorys0203 != null
                                        && !mGoodsCategorys0203.isEmpty()) {
                                    // The banner and brand requests run side by side; the banner
                                    // callback only toggles mAdvArea, while the brand callback
                                    // fills mLlCategory.
                                    loadAdvData(goodsCategory.categoryId);
                                    loadBrandByCategoryId(goodsCategory);
                                    // Returning skips showEmptyView; a failed request, any other
                                    // result or an empty list falls through to the empty area.
                                    return;
                                }
                            }
                        }
                        showEmptyView();
                    }
                });
    }

    private void load01Category() {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        // A parentId of 0 requests the top-level categories.
        httpRequest.addBodyParam("parentId", 0);
        httpRequest.exec("goods/querycategorylist",
                new HttpRequest.OnCallbackListener() {

                    @Override
                    public void onCallback(String data, int resultCode,
                            String msg) {
                        dismissProgressDialog();
                        if (doDefaultCallback(data, resultCode, msg)) {
                            GoodsCategoryParser categoryParser = new GoodsCategoryParser(
                                    data);
                            int result = doDefaultParser(categoryParser);
                            // Any nonzero result replaces the list. Only a non-empty list is shown
                            // and has its first item loaded, as if tapped but without the scroll
                            // delay.
                            if (result != 0) {
                                mGoodsCategorys01.clear();
                                if (categoryParser.data.body != null) {
                                    mGoodsCategorys01
                                            .addAll(categoryParser.data.body);
                                }
                                mGoodsCategorys01Adapter.notifyDataSetChanged();
                                if (!mGoodsCategorys01.isEmpty()) {
                                    mListView01.setVisibility(View.VISIBLE);
                                    loadCategoryByParentId(mGoodsCategorys01
                                            .get(0));
                                    return;
                                } else {
                                    mListView01.setVisibility(View.GONE);
                                }
                            }
                        }
                        showEmptyView();
                    }
                });
    }

    private void loadAdvData(String categoryId) {
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("type", "1");
        httpRequest.addBodyParam("categoryId", categoryId);
        httpRequest.exec("advertising/query",
                new HttpRequest.OnCallbackListener() {

                    @Override
                    public void onCallback(String data, int resultCode,
                            String msg) {
                        // The old banners are cleared and the empty list is shown first, so the
                        // previous category's banners disappear even if this request fails.
                        mListAdvData.clear();
                        mAdvShowUtil.showAdvData(mListAdvData);
                        if (doDefaultCallback(data, resultCode, msg)) {
                            AdvListParser advListParser = new AdvListParser(
                                    data);
                            int result = doDefaultParser(advListParser);
                            if (result == 2) {
                                mListAdvData.clear();
                                mListAdvData.addAll(advListParser.data.body);

                                mAdvShowUtil.showAdvData(mListAdvData);
                            }
                        }

                        // The banner area's visibility follows the final list size, so no
                        // successful data means the area stays hidden.
                        if (!mListAdvData.isEmpty()) {
                            mAdvArea.setVisibility(View.VISIBLE);
                        } else {
                            mAdvArea.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The banner helper is released before the activity finishes destroying.
        mAdvShowUtil.recycle();
        super.onDestroy();
    }
}
