/*
 * Shows one goods category's landing page. From the categoryId and categoryName extras it loads
 * hot brands, sub-categories and banner ads, plus the cart count when the current user's prices
 * are visible. Brand results become rows of four tappable tiles, and category results become a
 * titled grid per sub-category, each led by an inserted entry for the whole group. The brand and
 * category callbacks both report to showEmptyView, which waits for both before choosing the empty
 * placeholder. Taps on tiles, grid items, ads and the cart button each open another activity,
 * using ids taken from the loaded data.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.adapter.AdvAdapter;
import com.taldatec.sone.adapter.CategoryAdapter;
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

public class LubeTypeActivity extends BaseActivity implements View.OnClickListener,
        AdvAdapter.OnItemClickListener, CategoryAdapter.OnItemClickListener {
    private final String TAG = LubeTypeActivity.class.getSimpleName();

    private LinearLayout mLlBrand;
    private LinearLayout mLlCategory;
    /**
     * Read from the launching intent; it is also forwarded with brand taps so the goods list stays
     * filtered to this category.
     */
    private String mCategoryId;
    private String mCategoryName;
    private View mEmptyView;
    private AQuery mAQuery;

    private ViewPager mAdvPager;
    private RadioGroup mAdvGroup;

    private View mAdvArea;

    private ImageView mIvMoreFlag;

    /**
     * Backs the ad pager; ad clicks index into it by position, so it must match what was last
     * passed to mAdvShowUtil.
     */
    private List<AdvInfo> mListAdvData = new ArrayList<AdvInfo>();

    private AdvShowUtil mAdvShowUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lubetype);
        // Extras are read before initView, which needs mCategoryName for the title.
        mCategoryId = getIntent().getStringExtra("categoryId");
        mCategoryName = getIntent().getStringExtra("categoryName");

        initView();
        // Both helpers rely on views found in initView, and mAQuery must exist before brand
        // results arrive because setBrandItemView loads images through it.
        mAQuery = new AQuery(this);
        mAdvShowUtil = new AdvShowUtil(this, mAdvPager, mAdvGroup);
        mAdvShowUtil.setOnItemClickListener(this);
        loadBrandData();
        loadCategoryData();
        loadAdvData();
        // The cart badge is fetched only when the current user's priceVisible() is true.
        if (Global.currentLoginUser().priceVisible()) {
            loadCartCount();
        }
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title))
                .setText(mCategoryName);

        FrameLayout flMore = (FrameLayout) findViewById(R.id.flMore_common_title);
        // The shared title bar slot is emptied and refilled with a cart icon whose badge view is
        // kept in mIvMoreFlag.
        flMore.removeAllViews();
        View moreView = getLayoutInflater().inflate(
                R.layout.title_bar_more_layout, null);
        ((ImageView) moreView.findViewById(R.id.ivMsg_title_bar_more_layout))
                .setImageResource(R.drawable.title_bar_cart);
        mIvMoreFlag = (ImageView) moreView
                .findViewById(R.id.ivMsgFlag_title_bar_more_layout);
        flMore.addView(moreView);
        flMore.setOnClickListener(this);

        mAdvArea = findViewById(R.id.rlAdvArea_activity_lubetype);
        setAdvAreaHeight(mAdvArea);
        // The ad area starts hidden and is shown only once loadAdvData receives a non-empty list.
        mAdvArea.setVisibility(View.GONE);
        mAdvPager = (ViewPager) findViewById(R.id.viewPageAdv_activity_lubetype);
        mAdvGroup = (RadioGroup) findViewById(R.id.rGroupAdv_activity_lubetype);

        mLlCategory = (LinearLayout) findViewById(R.id.llCategory_activity_lubetype);
        mLlBrand = (LinearLayout) findViewById(R.id.llBrand_activity_lubetype);

        mEmptyView = findViewById(R.id.list_empty_view);
        ((ImageView) findViewById(R.id.ivIcon_listview_empty_layout))
                .setImageResource(R.drawable.category_empty);
        TextView tvEmptyView = (TextView) findViewById(R.id.tvMsg_listview_empty_layout);
        tvEmptyView.setTextColor(Color.parseColor("#C3C3C3"));
        tvEmptyView.setText("敬请期待");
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

    @Override
    public void onItemClick(int position, GoodsCategory category) {
        Intent intent = new Intent(this, GoodsListActivity.class);
        intent.putExtra("categoryId", category.categoryId);
        intent.putExtra("categoryName", category.flagName);
        startActivity(intent);
    }

    @Override
    public void onItemClick(int position) {
        AdvInfo advInfo = mListAdvData.get(position);
        // Checks are ordered: an ad whose id equals the user's activityId opens the share screen
        // even if it is also recommended. Otherwise recommended ads open their url in a web page,
        // and the rest open the ad detail screen. advInfo.id must be non-null.
        if (advInfo.id.equals(Global.currentLoginUser().activityId)) {
            Intent intent = new Intent(LubeTypeActivity.this,
                    ShareCodeActivity.class);
            intent.putExtra("dataId", advInfo.id);
            startActivity(intent);
        } else if (advInfo.recommended) {
            Intent intent = new Intent(LubeTypeActivity.this, Html5Activity.class);
            intent.putExtra("url", advInfo.url);
            intent.putExtra("title", "活动");
            startActivity(intent);
        } else {
            Intent intent = new Intent(LubeTypeActivity.this,
                    AdvDetailActivity.class);
            intent.putExtra("dataId", advInfo.id);
            startActivity(intent);
        }
    }

    private void setAdvAreaHeight(View advArea) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner is a third of the screen width in pixels, e.g. a width of 1080 gives
        // (int)(1080 / 3.0) = 360 tall, which keeps a fixed 3:1 shape.
        int advHeight = (int) (dm.widthPixels / 3.0);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, advHeight);
        advArea.setLayoutParams(layoutParams);
    }

    private void loadCartCount() {
        NetworkCartOperation.getCount(this,
                new NetworkCartOperation.OnResultListener() {

                    @Override
                    public void onGetCount(boolean isSucceed, int count) {
                        // Only the count decides the badge; a count of zero or below hides it with
                        // GONE.
                        if (count > 0) {
                            mIvMoreFlag.setVisibility(View.VISIBLE);
                        } else {
                            mIvMoreFlag.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Counts finished brand and category loads; it is bumped whether or not the request or parse
     * succeeded, so the empty check still runs after errors.
     */
    private int countLoad;

    // Called once per finished load; decides on the empty view after both category and brand loads
    private synchronized void showEmptyView() {
        countLoad++;
        if (countLoad >= 2) {
            // Each section is cleared at the start of its show method, so zero children in total
            // means neither load added any content.
            if ((mLlCategory.getChildCount() + mLlBrand.getChildCount()) == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private void showHotBrand(List<BrandInfo> brandInfos) {

        // Cleared before the empty check, so a null or empty list leaves the section with no label
        // or rows.
        mLlBrand.removeAllViews();
        if (brandInfos == null || brandInfos.isEmpty()) {
            return;
        }

        TextView tvLable = (TextView) getLayoutInflater().inflate(
                R.layout.category_label_layout, null);
        tvLable.setText("热门品牌");
        mLlBrand.addView(tvLable);

        LinearLayout brandGroupLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.category_dealer_item_group_layout, null);
        // (size + 3) / 4 rounds up to whole rows of four; e.g. 6 brands give 2 rows, the second
        // holding indices 4 and 5, with its last two slots made INVISIBLE so the tiles keep their
        // column positions.
        for (int i = 0; i < (brandInfos.size() + 3) / 4; i++) {
            LinearLayout brandLayout = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.brand_item_layout, null);
            brandGroupLayout.addView(brandLayout);
            LinearLayout itemLayout01 = (LinearLayout) brandLayout
                    .findViewById(R.id.llBrand01_brand_item_layout);
            LinearLayout itemLayout02 = (LinearLayout) brandLayout
                    .findViewById(R.id.llBrand02_brand_item_layout);
            LinearLayout itemLayout03 = (LinearLayout) brandLayout
                    .findViewById(R.id.llBrand03_brand_item_layout);
            LinearLayout itemLayout04 = (LinearLayout) brandLayout
                    .findViewById(R.id.llBrand04_brand_item_layout);
            // The first slot of a row always has a brand, because the row count keeps index i * 4
            // below size.
            setBrandItemView(itemLayout01, brandInfos.get(i * 4));
            if (brandInfos.size() > i * 4 + 1) {
                setBrandItemView(itemLayout02, brandInfos.get(i * 4 + 1));
            } else {
                itemLayout02.setVisibility(View.INVISIBLE);
            }

            if (brandInfos.size() > i * 4 + 2) {
                setBrandItemView(itemLayout03, brandInfos.get(i * 4 + 2));
            } else {
                itemLayout03.setVisibility(View.INVISIBLE);
            }

            if (brandInfos.size() > i * 4 + 3) {
                setBrandItemView(itemLayout04, brandInfos.get(i * 4 + 3));
            } else {
                itemLayout04.setVisibility(View.INVISIBLE);
            }
        }
        mLlBrand.addView(brandGroupLayout);
    }

    private void showGoodsCategory(List<GoodsCategory> goodsCategorys) {

        mLlCategory.removeAllViews();
        if (goodsCategorys == null) {
            return;
        }
        for (int k = 0; k < goodsCategorys.size(); k++) {
            GoodsCategory category = goodsCategorys.get(k);

            View categoryView = getLayoutInflater().inflate(
                    R.layout.category_layout, null);
            mLlCategory.addView(categoryView);
            TextView tvLable = (TextView) categoryView
                    .findViewById(R.id.tvLabel_category_layout);
            tvLable.setText(category.name);

            // Backgrounds cycle by position: k = 0, 3, 6 get red, k = 1, 4 get yellow, k = 2, 5
            // get blue.
            int backgroundResid = R.drawable.category_red_bg;
            if (k % 3 == 1) {
                backgroundResid = R.drawable.category_yellow_bg;
            } else if (k % 3 == 2) {
                backgroundResid = R.drawable.category_blue_bg;
            }

            GridView gridView = (GridView) categoryView.findViewById(R.id.fullGridView_category_layout);
            // Each sub-category gets its own grid and adapter over its children list, with this
            // activity as the item click listener.
            CategoryAdapter categoryAdapter = new CategoryAdapter(this,
                    category.children, backgroundResid);
            categoryAdapter.setOnItemClickListener(this);
            gridView.setAdapter(categoryAdapter);
        }
    }

    private void setBrandItemView(LinearLayout itemLayout, BrandInfo brandInfo) {
        ImageView ivBrand = (ImageView) itemLayout
                .findViewById(R.id.ivBrand_brand_item_layout);
        TextView tvBrand = (TextView) itemLayout
                .findViewById(R.id.tvBrand_brand_item_layout);

        mAQuery.id(ivBrand).image(brandInfo.iconPath + "", true, true, 0,
                R.drawable.brand_default);
        tvBrand.setText(brandInfo.name);

        // The brand is stored as the view's tag and read back from the clicked view in the click
        // handler.
        itemLayout.setTag(brandInfo);
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BrandInfo brandInfo = (BrandInfo) v.getTag();
                Intent intent = new Intent(LubeTypeActivity.this, GoodsListActivity.class);
                // Brand taps pass both this category and the brand, so the goods list opens
                // filtered by both.
                intent.putExtra("categoryId", mCategoryId);
                intent.putExtra("brandId", brandInfo.id);
                intent.putExtra("categoryName", mCategoryName);
                intent.putExtra("brandName", brandInfo.name);
                startActivity(intent);
            }
        });
    }

    private void loadCategoryData() {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("parentId", mCategoryId);
        httpRequest.exec("goods/querycategorylist", new HttpRequest.OnCallbackListener() {

            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if (doDefaultCallback(data, status, error)) {
                    GoodsCategoryParser parser = new GoodsCategoryParser(data);
                    int code = doDefaultParser(parser);
                    // The category list is shown for any nonzero parser code, while brands and ads
                    // require code 2.
                    if (code != 0) {
                        List<GoodsCategory> goodsCategorys = parser.data.body;
                        // The default whole-group entries are added before the lists reach the
                        // adapters.
                        goodsCategorys = appendDefaultCategory(goodsCategorys);
                        showGoodsCategory(goodsCategorys);
                    }
                }
                // Placed outside the success branch, so this load is counted even when the request
                // fails.
                showEmptyView();
            }
        });
    }

    private void loadBrandData() {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("categoryId", mCategoryId);
        // sortType is sent as the number 1, while the other request values here are strings.
        httpRequest.addBodyParam("sortType", 1);
        httpRequest.exec("brand/querybrandlist", new HttpRequest.OnCallbackListener() {

            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if (doDefaultCallback(data, status, error)) {
                    BrandListParser parser = new BrandListParser(data);
                    int code = doDefaultParser(parser);
                    if (code == 2) {
                        List<BrandInfo> brandInfos = parser.data.body;
                        showHotBrand(brandInfos);
                    }
                }
                showEmptyView();
            }
        });
    }

    private void loadAdvData() {
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("type", "1");
        httpRequest.addBodyParam("categoryId", mCategoryId);
        httpRequest.exec("advertising/query", new HttpRequest.OnCallbackListener() {

            @Override
            public void onCallback(String data, int status, String error) {
                if (doDefaultCallback(data, status, error)) {
                    AdvListParser parser = new AdvListParser(data);
                    int code = doDefaultParser(parser);
                    if (code == 2) {
                        // Refilled in place rather than replaced, so onItemClick indexes the same
                        // data just passed to showAdvData.
                        mListAdvData.clear();
                        mListAdvData.addAll(parser.data.body);
                        mAdvShowUtil.showAdvData(mListAdvData);
                        if (!mListAdvData.isEmpty()) {
                            mAdvArea.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    // Prepends an "all" entry to each category's children and copies child names into flagName
    public static List<GoodsCategory> appendDefaultCategory(
            List<GoodsCategory> data) {
        // Null or empty input is returned unchanged; otherwise the list is modified in place and
        // the same object is returned.
        if (data == null || data.isEmpty()) {
            return data;
        }
        for (GoodsCategory category : data) {
            if (category.children != null) {
                // Categories with null children are skipped. The inserted entry reuses the
                // parent's id, has a fixed label as its name, and takes the parent's name as
                // flagName, which onItemClick sends as the goods list title. For example, parent
                // Oil with children [A, B] becomes [whole group (flagName Oil), A (flagName A), B
                // (flagName B)]. Each call inserts another entry, so it should run once per list.
                GoodsCategory allCategory = new GoodsCategory();
                allCategory.categoryId = category.categoryId;
                allCategory.name = "全部";
                allCategory.flagName = category.name;
                allCategory.imagePath = "drawable://" + R.drawable.all_category_icon;
                category.children.add(0, allCategory);
                // Starts at 1 to skip the inserted entry, so its flagName stays the parent's name.
                for (int i = 1; i < category.children.size(); i++) {
                    GoodsCategory gc = category.children.get(i);
                    gc.flagName = category.children.get(i).name;
                }
            }
        }
        return data;
    }

    @Override
    protected void onDestroy() {
        // The ad helper is released before the base class tears down the activity.
        mAdvShowUtil.recycle();
        super.onDestroy();
    }

}
