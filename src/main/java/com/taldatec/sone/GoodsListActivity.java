/*
 * Shows a product list that pages its results and can be sorted and narrowed by brand, category
 * and attribute filters. onCreate reads the filter ids from the Intent, builds the list with a
 * header (sort bar and filter button) and a floating copy of that bar, then calls loadData(true).
 * The ids, the sort type and the checked attribute adapters are shared state that loadData turns
 * into one request; pages are appended to mListData, which the list adapter displays. A right-hand
 * drawer holds the attribute filters, and a second drawer inside it shows a brand or category
 * fragment whose choice clears the other side's cached list so that list is fetched again against
 * the new selection. Cart actions from the list add the item over the network, then show the cart
 * badge and an animation.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sone.adapter.AdvAdapter;
import com.taldatec.sone.adapter.BrandFiltrateAdapter;
import com.taldatec.sone.adapter.GoodsList24Adapter;
import com.taldatec.sone.adapter.GoodsStyleAdapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.fragment.BrandFiltrateFragment;
import com.taldatec.sone.fragment.CategoryFiltrateFragment;
import com.taldatec.sone.http.BrandListParser;
import com.taldatec.sone.http.GoodsCategoryParser;
import com.taldatec.sone.http.GoodsFiltersParser;
import com.taldatec.sone.http.GoodsListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.AddCarParamInfo;
import com.taldatec.sone.model.AdvInfo;
import com.taldatec.sone.model.AttributeCondition;
import com.taldatec.sone.model.BrandInfo;
import com.taldatec.sone.model.GoodsCategory;
import com.taldatec.sone.model.GoodsFilters;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.util.AdvShowUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.AddToCartAnim;
import com.taldatec.sone.view.BuyCountDialog;
import com.taldatec.sone.view.XListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表页
 *
 */
public class GoodsListActivity extends BaseActivity implements
        View.OnClickListener, GoodsList24Adapter.OnItemClickListener, XListView.IXListViewListener,
        AdvAdapter.OnItemClickListener,
        BrandFiltrateAdapter.OnItemClickListener,
        CategoryFiltrateFragment.OnItemClickListener {

    private final String TAG = GoodsListActivity.class.getSimpleName();

    private View viewfloatPanel;

    private View mEmptyView;
    private XListView mXListView;
    private GoodsList24Adapter mAdapter;
    /**
     * This same list instance is given to GoodsList24Adapter, so it must be changed in place with
     * clear/addAll; its size also gives the page number for load-more requests.
     */
    private List<GoodsInfo> mListData = new ArrayList<GoodsInfo>();// 适配的数据

    private List<AdvInfo> mListAdvData = new ArrayList<AdvInfo>();

    private ViewPager mAdvPager;
    private RadioGroup mAdvGroup;
    private AdvShowUtil mAdvShowUtil;
    private View mAdvArea;
    /**
     * Only read in onRefresh, where loadAdvData is called again while it is false.
     */
    private boolean mLoadAdvSuccess;

    private TextView mTvDefaultSort, mTvFloatDefaultSort;
    private TextView mTvSaleFistSort, mTvFloatSaleFistSort;
    private LinearLayout mLlFiltrate, mLlFloatFiltrate;

    private DrawerLayout mDrawerLayout, mDrawerLayoutPp;

    /**
     * Holds one adapter per attribute group in the filter drawer, kept in the same order as the
     * views added to mLlParam; loadData reads the checked value of each one.
     */
    private List<GoodsStyleAdapter> mAdapterList = new ArrayList<GoodsStyleAdapter>();

    /**
     * Start from the Intent extras and are replaced by picks in the brand and category fragments;
     * an empty mBrandId sends no brandIds, and an empty mCategoryId makes loadStyleInfo skip its
     * request.
     */
    private String mCategoryId, mBrandId;
    private String mCategoryName, mBrandName;// 分类及品牌名称

    private LinearLayout mLlParam;

    private ImageView mIvMoreFlag;

    /**
     * Cache for the brand picker; it is only fetched when empty, and is cleared when a category is
     * picked so the next fetch uses the new categoryId.
     */
    private List<BrandInfo> mBrandList = new ArrayList<BrandInfo>();
    private TextView mTvFilterTitle, mTvFilterBrand, mTvFilterCategory;
    /**
     * Cache for the category picker; it is cleared when a brand is picked so the next fetch sends
     * the new brandIds.
     */
    private List<GoodsCategory> mCategoryList = new ArrayList<GoodsCategory>();
    private String mDealerId;

    private int mSortType = 0;// 排序类型 默认0 销量1

    private BrandFiltrateFragment mBrandFiltrateFragment;
    private CategoryFiltrateFragment mCategoryFiltrateFragment;

    /**
     * Page size sent with every list request; the load-more page index is mListData.size() divided
     * by it.
     */
    private final int mPageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The filter fragments are looked up by id in the layout, so setContentView must run
        // before findFragmentById; initView must also run before the filter labels are set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodslist);
        initParam();
        initView();
        mTvFilterBrand.setText(mBrandName);
        mTvFilterCategory.setText(mCategoryName);
        mBrandFiltrateFragment = (BrandFiltrateFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentBrand_goodslist_filtrate_layout);
        mCategoryFiltrateFragment = (CategoryFiltrateFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentCategory_goodslist_filtrate_layout);
        mBrandFiltrateFragment.setOnItemClickListener(this);
        mCategoryFiltrateFragment.setOnItemClickListener(this);
        // The adapter is attached before loadData(true), so the first response only has to notify
        // it.
        mAdapter = new GoodsList24Adapter(this, mListData);
        mAdapter.setOnItemClickListener(this);
        mXListView.setAdapter(mAdapter);
        loadAdvData();
        loadData(true);
    }

    private void initParam() {
        // Any of these extras may be missing; the names then fall back to "不限" (no limit) for the
        // filter labels, while missing ids stay null and are not sent as brand filters.
        mCategoryId = getIntent().getStringExtra("categoryId");
        mBrandId = getIntent().getStringExtra("brandId");
        mCategoryName = getIntent().getStringExtra("categoryName");
        mBrandName = getIntent().getStringExtra("brandName");
        mDealerId = getIntent().getStringExtra("dealerId");
        if (TextUtils.isEmpty(mCategoryName))
            mCategoryName = "不限";
        if (TextUtils.isEmpty(mBrandName))
            mBrandName = "不限";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart badge is refreshed each time the screen comes back, but only for a user whose
        // priceVisible() returns true.
        if (Global.currentLoginUser().priceVisible())
            loadCartCount();
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("商品列表");

        // Replaces the title bar's right-hand content with a cart icon; mIvMoreFlag is the badge
        // that loadCartCount and a successful add toggle.
        FrameLayout flMore = (FrameLayout) findViewById(R.id.flMore_common_title);
        flMore.removeAllViews();
        View moreView = getLayoutInflater().inflate(
                R.layout.title_bar_more_layout, null);
        ((ImageView) moreView.findViewById(R.id.ivMsg_title_bar_more_layout))
                .setImageResource(R.drawable.title_bar_cart);
        mIvMoreFlag = (ImageView) moreView
                .findViewById(R.id.ivMsgFlag_title_bar_more_layout);
        flMore.addView(moreView);
        flMore.setOnClickListener(this);

        mXListView = (XListView) findViewById(R.id.listView_activity_goodslist);
        mXListView.setXListViewListener(this);
        // The list's load-more style comes from a value kept in SharedPreferences.
        mXListView.setLoadMoreType(new SharedPreferencesUtil(GoodsListActivity.this).getLoadMore());
        View emptyView = getLayoutInflater().inflate(
                R.layout.goodslist_empty_view_layout, null);
        // mEmptyView is the message view inside the empty header, not the header itself; loadData
        // shows or hides only this message.
        mEmptyView = emptyView
                .findViewById(R.id.tvMsg_goodslist_empty_view_layout);
        viewfloatPanel = findViewById(R.id.floatPanel_activity_goodslist);
        View headerView = getLayoutInflater().inflate(
                R.layout.goodslist_header_layout, null);
        mAdvArea = headerView
                .findViewById(R.id.rlAdvArea_goodslist_header_layout);
        // The ad area gets its height here but stays hidden.
        setAdvAreaHeight(mAdvArea);
        mAdvArea.setVisibility(View.GONE);
        mAdvPager = (ViewPager) headerView
                .findViewById(R.id.viewPageAdv_goodslist_header_layout);
        mAdvGroup = (RadioGroup) headerView
                .findViewById(R.id.rGroupAdv_goodslist_header_layout);
        mTvDefaultSort = (TextView) headerView
                .findViewById(R.id.tvDefaultSort_goodslist_header_layout);
        mTvSaleFistSort = (TextView) headerView
                .findViewById(R.id.tvSaleFistSort_goodslist_header_layout);
        mLlFiltrate = (LinearLayout) headerView
                .findViewById(R.id.llFiltrate_goodslist_header_layout);
        mTvDefaultSort.setOnClickListener(this);
        mTvSaleFistSort.setOnClickListener(this);
        mLlFiltrate.setOnClickListener(this);

        // headerView was inflated without a parent and is not yet in the window, so these lookups
        // resolve to the floating panel's copies, which share the same ids; onClick therefore
        // handles both copies through one branch each.
        mTvFloatDefaultSort = (TextView) findViewById(R.id.tvDefaultSort_goodslist_header_layout);
        mTvFloatSaleFistSort = (TextView) findViewById(R.id.tvSaleFistSort_goodslist_header_layout);
        mLlFloatFiltrate = (LinearLayout) findViewById(R.id.llFiltrate_goodslist_header_layout);
        mTvFloatDefaultSort.setOnClickListener(this);
        mTvFloatSaleFistSort.setOnClickListener(this);
        mLlFloatFiltrate.setOnClickListener(this);
        mAdvShowUtil = new AdvShowUtil(this, mAdvPager, mAdvGroup);
        mAdvShowUtil.setOnItemClickListener(this);
        // Both headers are added as non-selectable, so list positions given to the adapter start
        // after them.
        mXListView.addHeaderView(headerView, null, false);
        mXListView.addHeaderView(emptyView, null, false);
        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // getTop turns negative as the header scrolls off, so the floating sort bar
                // appears once the header has moved up by more than the ad pager's height; for
                // example, top -200 with a pager height of 150 shows it, top -100 hides it.
                if (-headerView.getTop() > mAdvPager.getHeight()) {
                    viewfloatPanel.setVisibility(View.VISIBLE);
                } else {
                    viewfloatPanel.setVisibility(View.GONE);
                }
            }

        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_activity_goodslist);
        // The filter drawer is opened and closed only by switching its lock mode (LOCKED_OPEN /
        // LOCKED_CLOSED), which also stops the user from swiping it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById(R.id.ivClose_goodslist_filtrate_layout)
                .setOnClickListener(this);
        findViewById(R.id.btnReset_goodslist_filtrate_layout)
                .setOnClickListener(this);
        findViewById(R.id.btnOK_goodslist_filtrate_layout)
                .setOnClickListener(this);
        mLlParam = (LinearLayout) findViewById(R.id.llParam_goodslist_filtrate_layout);

        findViewById(R.id.llBrand_goodslist_filtrate_layout)
                .setOnClickListener(this);
        findViewById(R.id.llCategory_goodslist_filtrate_layout)
                .setOnClickListener(this);
        findViewById(R.id.ivBack_goodslist_filtrate_layout)
                .setOnClickListener(this);

        mTvFilterTitle = (TextView) findViewById(R.id.tvFilterTitle_goodslist_filtrate_layout);
        mTvFilterBrand = (TextView) findViewById(R.id.tvBrand_goodslist_filtrate_layout);
        mTvFilterCategory = (TextView) findViewById(R.id.tvCategory_goodslist_filtrate_layout);

        mDrawerLayoutPp = (DrawerLayout) findViewById(R.id.dl_goodslist_filtrate_layout);
        mDrawerLayoutPp
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // DrawerLayout keeps a minimum margin on the side opposite the drawer; setting that
        // private field to 0 through reflection lets the brand/category drawer cover the full
        // width. If the field cannot be found, the exception is caught and the default margin
        // stays.
        try {
            Field f_overHang = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");
            f_overHang.setAccessible(true);
            f_overHang.set(mDrawerLayoutPp, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdvAreaHeight(View advArea) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Ad height is one third of the screen width, so a 1080 px wide screen gives a 360 px tall
        // area.
        int advHeight = (int) (dm.widthPixels / 3.0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, advHeight);
        advArea.setLayoutParams(layoutParams);
    }

    /**
     * Restores the brand and category ids and names from the Intent extras, then rebuilds the
     * attribute groups for that category; the list is not reloaded until the user confirms with
     * OK.
     */
    private void resetParam() {
        initParam();
        mTvFilterBrand.setText(mBrandName);
        mTvFilterCategory.setText(mCategoryName);
        mLlParam.removeAllViews();
        loadStyleInfo();
    }

    @Override
    public void onClick(View v) {
        // Passes every click through ViewClickDelayUtil.clickDelay before it is handled.
        ViewClickDelayUtil.clickDelay(this, v);
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.flMore_common_title) {
            Intent intent = new Intent(this, Cart31Activity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tvDefaultSort_goodslist_header_layout) {
            // The sort labels in the header and in the floating bar are recolored together so both
            // copies show the same active sort; the list reloads from page 0 only when the sort
            // type actually changes.
            mTvDefaultSort.setTextColor(Color.parseColor("#D32E12"));
            mTvFloatDefaultSort.setTextColor(Color.parseColor("#D32E12"));
            mTvSaleFistSort.setTextColor(Color.parseColor("#333333"));
            mTvFloatSaleFistSort.setTextColor(Color.parseColor("#333333"));
            if (mSortType != 0) {
                mSortType = 0;
                loadData(true);
            }
        } else if (v.getId() == R.id.tvSaleFistSort_goodslist_header_layout) {
            mTvDefaultSort.setTextColor(Color.parseColor("#333333"));
            mTvFloatDefaultSort.setTextColor(Color.parseColor("#333333"));
            mTvSaleFistSort.setTextColor(Color.parseColor("#D32E12"));
            mTvFloatSaleFistSort.setTextColor(Color.parseColor("#D32E12"));
            if (mSortType != 1) {
                mSortType = 1;
                loadData(true);
            }
        } else if (v.getId() == R.id.llFiltrate_goodslist_header_layout) {
            // Attribute groups are fetched only the first time the drawer opens or after they were
            // cleared, since mLlParam keeps its views between openings.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            if (mLlParam.getChildCount() == 0)
                loadStyleInfo();
        } else if (v.getId() == R.id.ivClose_goodslist_filtrate_layout) {
            // Closing with the X calls cancelCheckedPosition on every group and does not reload
            // the list.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            for (GoodsStyleAdapter adapter : mAdapterList) {
                adapter.cancelCheckedPosition();
            }
        } else if (v.getId() == R.id.btnReset_goodslist_filtrate_layout) {
            resetParam();
        } else if (v.getId() == R.id.btnOK_goodslist_filtrate_layout) {
            filtrateSubmit();
        } else if (v.getId() == R.id.llBrand_goodslist_filtrate_layout) {
            // Brands and categories are fetched only when their cache is empty; otherwise the
            // cached list is shown at once.
            if (mBrandList.isEmpty())
                loadBrandData();
            else
                showBrandFramgent();
        } else if (v.getId() == R.id.llCategory_goodslist_filtrate_layout) {
            if (mCategoryList.isEmpty())
                loadCategoryData();
            else
                showCategoryFramgent();
        } else if (v.getId() == R.id.ivBack_goodslist_filtrate_layout) {
            mDrawerLayoutPp
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Closes the filter drawer, calls confirmCheckedPosition on every attribute group, then
     * reloads the list from page 0 with the current filters; the back key reaches it too when the
     * filter drawer is open.
     */
    private void filtrateSubmit() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        for (GoodsStyleAdapter adapter : mAdapterList) {
            adapter.confirmCheckedPosition();
        }
        loadData(true);
    }

    private void showBrandFramgent() {
        // The current mBrandId is passed along with the list; the brand fragment is shown and the
        // category fragment hidden in one transaction, and the inner drawer is then locked open.
        mBrandFiltrateFragment.setData(mBrandList, mBrandId);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.show(mBrandFiltrateFragment);
        transaction.hide(mCategoryFiltrateFragment);
        transaction.commit();
        mTvFilterTitle.setText("品牌");
        mDrawerLayoutPp.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    private void showCategoryFramgent() {
        // Mirrors showBrandFramgent: the category fragment is given the cached list and current
        // mCategoryId and shown instead of the brand fragment.
        mCategoryFiltrateFragment.setData(mCategoryList, mCategoryId);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.hide(mBrandFiltrateFragment);
        transaction.show(mCategoryFiltrateFragment);
        transaction.commit();
        mTvFilterTitle.setText("分类");
        mDrawerLayoutPp.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    private void loadCartCount() {
        NetworkCartOperation.getCount(this, new NetworkCartOperation.OnResultListener() {

            @Override
            public void onGetCount(boolean success, int count) {
                // The badge depends only on count: it is shown when count is above zero, whatever
                // success is.
                if (count > 0)
                    mIvMoreFlag.setVisibility(View.VISIBLE);
                else
                    mIvMoreFlag.setVisibility(View.GONE);
            }
        });
    }

    private void loadBrandData() {
        // Brands are requested for the current category and dealer with sortType fixed at 0; the
        // progress dialog is dismissed first in the callback so it never stays up after a
        // response.
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("categoryId", mCategoryId);
        httpRequest.addBodyParam("sortType", 0);
        httpRequest.addBodyParam("dealerId", mDealerId);
        httpRequest.exec("brand/querybrandlist",
                new HttpRequest.OnCallbackListener() {

                    @Override
                    public void onCallback(String data, int status, String error) {
                        dismissProgressDialog();
                        if (doDefaultCallback(data, status, error)) {
                            BrandListParser parser = new BrandListParser(data);
                            int code = doDefaultParser(parser);
                            // A parser code of 2 replaces the cache and opens the brand picker;
                            // code 1 shows a "no brand data" toast; any other code only closes the
                            // dialog.
                            if (code == 2) {
                                mBrandList.clear();
                                mBrandList.addAll(parser.data.body);
                                showBrandFramgent();
                            } else if (code == 1) {
                                SToast.makeText(GoodsListActivity.this, "无品牌数据",
                                        SToast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    private void loadCategoryData() {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        // Categories are requested with parentId 0; when a brand is set, it is sent as a
        // one-element brandIds array so the list matches that brand.
        httpRequest.addBodyParam("parentId", 0);
        httpRequest.addBodyParam("dealerId", mDealerId);
        if (!TextUtils.isEmpty(mBrandId))
            httpRequest.addBodyParam("brandIds", new String[]{mBrandId});
        httpRequest.exec("goods/querycategorylist",
                new HttpRequest.OnCallbackListener() {

                    @Override
                    public void onCallback(String data, int status, String error) {
                        dismissProgressDialog();
                        if (doDefaultCallback(data, status, error)) {
                            GoodsCategoryParser parser = new GoodsCategoryParser(
                                    data);
                            int code = doDefaultParser(parser);
                            // Same handling as the brand request: code 2 fills the cache and opens
                            // the picker, code 1 shows a "no category data" toast.
                            if (code == 2) {
                                mCategoryList.clear();
                                mCategoryList.addAll(parser.data.body);
                                showCategoryFramgent();
                            } else if (code == 1) {
                                SToast.makeText(GoodsListActivity.this, "无分类数据",
                                        SToast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }

    /*
     * @param isRefresh true刷新 false 加载更多
     */
    private void loadData(final boolean isRefresh) {

        // Builds one AttributeCondition for each group whose checked value is not the "-1"
        // placeholder that loadStyleInfo inserts for "不限", so untouched groups send no condition.
        HttpRequest httpRequest = new HttpRequest(this);
        List<AttributeCondition> attributes = new ArrayList<AttributeCondition>();
        AttributeCondition attr;
        GoodsFilters.Filter filter;
        // 遍历筛选参数
        for (GoodsStyleAdapter adapter : mAdapterList) {
            filter = adapter.getCheckedValue();
            if (!"-1".equals(filter.id)) {
                attr = new AttributeCondition();
                attr.attrId = adapter.getGoodsFilters().attrId;
                attr.attrEnumId = filter.id;
                attr.name = filter.name;
                attributes.add(attr);
            }
        }

        httpRequest.addBodyParam("attributes", attributes);
        httpRequest.addBodyParam("categoryId", mCategoryId);
        // sortType is sent as a string, 0 for default and 1 for sales.
        httpRequest.addBodyParam("sortType", mSortType + "");
        httpRequest.addBodyParam("dealerId", mDealerId);
        if (!TextUtils.isEmpty(mBrandId))
            httpRequest.addBodyParam("brandIds", new String[]{mBrandId});
        // A refresh asks for page 0; load-more asks for size/pageSize, so with 40 items loaded the
        // next request is page 2 of 20 items.
        httpRequest.setPageParam(isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);
        showProgressDialog(getString(R.string.loading));
        httpRequest.exec("goods/querygoodslist",
                new HttpRequest.OnCallbackListener() {

                    @Override
                    public void onCallback(String data, int status,
                                           String error) {
                        // Both list indicators are stopped on every response, because the same
                        // callback serves refresh and load-more.
                        mXListView.stopLoadMore();
                        mXListView.stopRefresh();
                        dismissProgressDialog();
                        if (doDefaultCallback(data, status, error)) {
                            GoodsListParser parser = new GoodsListParser(data);
                            int code = doDefaultParser(parser);
                            // With any code other than 0, a refresh clears the old items first,
                            // and only code 2 appends the new body, so a refresh with code 1
                            // leaves the list empty.
                            if (code != 0) {
                                if (isRefresh) {
                                    mListData.clear();
                                }
                                if (code == 2) {
                                    mListData.addAll(parser.data.body);
                                }
                                mAdapter.notifyDataSetChanged();
                                // Load-more stays on only while fewer items are loaded than
                                // page.total; for example, 40 of 55 keeps it on and 55 of 55 turns
                                // it off. Without page data it is turned off.
                                if (parser.data.page != null
                                        && mListData.size() < parser.data.page.total) {
                                    mXListView.setLoadMoreEnable(true);
                                } else {
                                    mXListView.setLoadMoreEnable(false);
                                }
                            }
                            // Runs whenever doDefaultCallback passes: an empty list shows the
                            // message and removes dividers, otherwise the message is hidden and
                            // dividers return.
                            if (mListData.isEmpty()) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mXListView.setDividerHeight(0);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                                mXListView.setDividerHeight(1);
                            }
                        }
                    }
                });
    }

    private void loadStyleInfo() {
        // The adapter list is cleared before the request, so with no category id the drawer has no
        // attribute groups and loadData sends an empty attributes list.
        mAdapterList.clear();
        if (!TextUtils.isEmpty(mCategoryId)) {
            HttpRequest httpRequest = new HttpRequest(this);
            httpRequest.addBodyParam("categoryId", mCategoryId);
            showProgressDialog("参数获取中");
            httpRequest.exec("goods/queryconditionlist",
                    new HttpRequest.OnCallbackListener() {

                        @Override
                        public void onCallback(String data, int status,
                                               String error) {
                            dismissProgressDialog();
                            if (doDefaultCallback(data, status, error)) {
                                GoodsFiltersParser parser = new GoodsFiltersParser(
                                        data);
                                int code = doDefaultParser(parser);
                                // Code 1 is reported as an unknown error here; code 2 builds one
                                // group per filter entry.
                                if (code == 1) {
                                    SToast.makeText(GoodsListActivity.this,
                                            R.string.unknow_error,
                                            SToast.LENGTH_SHORT).show();
                                } else if (code == 2) {
                                    for (GoodsFilters goodsFilter : parser.data.body) {
                                        // Entries without values get an empty list so the
                                        // placeholder can still be added.
                                        if (goodsFilter.values == null)
                                            goodsFilter.values = new ArrayList<GoodsFilters.Filter>();
                                        // A "-1" / "不限" entry is inserted at index 0 of every
                                        // group; loadData treats "-1" as no condition for that
                                        // group.
                                        goodsFilter.values.add(0,
                                                new GoodsFilters.Filter("-1", "不限"));
                                        mAdapterList.add(addStyleInfo(goodsFilter));
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Inflates one titled grid for an attribute group, appends it to mLlParam and returns its
     * adapter so the caller can add it to mAdapterList in the same order.
     */
    private GoodsStyleAdapter addStyleInfo(GoodsFilters goodsFilter) {
        View v = getLayoutInflater().inflate(
                R.layout.goodslist_filtrate_param_layout, null);
        TextView tvStyleName = (TextView) v
                .findViewById(R.id.tvTypeName_goodslist_filtrate_param_layout);
        GridView gridView = (GridView) v
                .findViewById(R.id.gridView_goodslist_filtrate_param_layout);
        tvStyleName.setText(goodsFilter.name);
        GoodsStyleAdapter adapter = new GoodsStyleAdapter(this, goodsFilter);
        gridView.setAdapter(adapter);
        mLlParam.addView(v);
        return adapter;
    }

    @Override
    public void onItemClick(BrandInfo objItem) {
        mDrawerLayoutPp.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mBrandId = objItem.id;
        mTvFilterBrand.setText(objItem.name);
        // Clearing the category cache makes the next category open fetch categories for this
        // brand.
        mCategoryList.clear();
    }

    @Override
    public void onItemClick(GoodsCategory category) {
        mDrawerLayoutPp.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mCategoryId = category.categoryId;
        mTvFilterCategory.setText(category.name);
        mBrandList.clear();
        mLlParam.removeAllViews();
        loadStyleInfo();
    }

    @Override
    public void onItemClick(final int type, final int position) {
        if (type == 0) {
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            intent.putExtra("goodsId", mListData.get(position).id);
            intent.putExtra("goodsBoughtType", mListData.get(position).goodsBoughtType);
            intent.putExtra("activityId", mListData.get(position).activityId);
            intent.putExtra("ruleId", mListData.get(position).ruleId);
            startActivity(intent);
        } else {
            BuyCountDialog dialog = new BuyCountDialog(this);
            // The position is stored as the dialog tag and parsed back in onConfirm, so the item
            // is read from mListData at confirm time.
            dialog.setTag(position);
            dialog.setOnConfirmListener(new BuyCountDialog.OnConfirmListener() {

                @Override
                public void onConfirm(BuyCountDialog dialog, int count) {
                    final int index = Integer.parseInt(dialog.getTag().toString());
                    GoodsInfo goods = mListData.get(index);
                    AddCarParamInfo goodsParam = new AddCarParamInfo(
                            goods.id, count, goods.goodsBoughtType, goods.activityId, goods.ruleId);
                    List<AddCarParamInfo> param = new ArrayList<AddCarParamInfo>();
                    param.add(goodsParam);
                    showProgressDialog(getString(R.string.loading));
                    // Sends a one-item add request; on success the cart badge is shown without
                    // re-querying the count and the add animation starts from the same index.
                    NetworkCartOperation.add(GoodsListActivity.this, 0, param,
                            new NetworkCartOperation.OnResultListener() {

                                @Override
                                public void onAdd(boolean success) {
                                    dismissProgressDialog();
                                    if (success) {
                                        SToast.makeText(GoodsListActivity.this,
                                                "已加入购物车", Toast.LENGTH_SHORT).show();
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

    @Deprecated
    private void loadAdvData() {

    }

    @Override
    public void onLoadMore(XListView v) {
        loadData(false);
    }

    @Override
    public void onRefresh(XListView v) {
        // A refresh tries the ad load again while mLoadAdvSuccess is false, then reloads the list
        // from page 0.
        if (!mLoadAdvSuccess)
            loadAdvData();
        loadData(true);
    }

    @Override
    public void onBackPressed() {

        // Back closes the inner brand/category drawer first; if only the filter drawer is open,
        // back applies the filters like OK; otherwise the screen closes.
        if (mDrawerLayoutPp.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayoutPp
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            filtrateSubmit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, AdvDetailActivity.class);
        intent.putExtra("dataId", mListAdvData.get(position).id);
        startActivity(intent);
    }

    /**
     * Computes where the flying image starts: half the list width wide with an 11:9
     * height-to-width ratio, centered in the list and shifted down by the back icon's height. For
     * a 1080x1600 list and a 96 px icon, the image is 540x660 at x 270, y 518, and moves by (492,
     * -800).
     */
    private void addToCartAnim(int position) {
        int TopHeight = getResources().getDrawable(R.drawable.back_icon)
                .getMinimumHeight();
        int contentHeight = mXListView.getHeight();
        int conetntWidth = mXListView.getWidth();
        int imgWidth = conetntWidth / 2;
        int imgHeight = (int) (imgWidth / 9.0 * 11.0);
        int x = (conetntWidth - imgWidth) / 2;
        int y = (contentHeight + TopHeight - imgHeight) / 2;
        AddToCartAnim anim = new AddToCartAnim(this);
        anim.setLocation(x, y, imgWidth, imgHeight);
        anim.setToDelta(conetntWidth / 2 - TopHeight / 2, -contentHeight / 2);
        anim.setImagePath(mListData.get(position).smallPath);
        anim.show();
    }
}
