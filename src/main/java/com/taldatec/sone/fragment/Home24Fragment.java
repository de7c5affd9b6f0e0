/*
 * Drives a home screen built from several independently loaded sections: an ad pager, a grid of
 * eight fixed shortcuts, a list of recommended activity groups, a recommended goods grid and a
 * rotating news headline. onCreate builds the adapters once over field lists that later network
 * callbacks clear and refill in place, so a recreated view shows data that is already loaded.
 * onResume requests only the sections not yet loaded successfully, while a pull-to-refresh reloads
 * all four and closes the refresh header only after each of those four callbacks has reported in.
 * Scrolling fades the search bar's background in, shows a back-to-top button and hides the bar
 * while the pull header is large.
 */
package com.taldatec.sone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.taldatec.sone.ActivitysGroupActivity;
import com.taldatec.sone.AdvDetailActivity;
import com.taldatec.sone.BaseActivity;
import com.taldatec.sone.BrandListActivity;
import com.taldatec.sone.CreditLoanTabActivity;
import com.taldatec.sone.CreditManagerListActivity;
import com.taldatec.sone.DealerListActivity;
import com.taldatec.sone.DealerLubeTypeActivity;
import com.taldatec.sone.GoodsDetailActivity;
import com.taldatec.sone.Html5Activity;
import com.taldatec.sone.LubeTypeActivity;
import com.taldatec.sone.MessageListActivity;
import com.taldatec.sone.NewsActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.SearchGoodsActivity;
import com.taldatec.sone.ShareCodeActivity;
import com.taldatec.sone.VIPGoodsListActivity;
import com.taldatec.sone.adapter.AdvAdapter;
import com.taldatec.sone.adapter.Home24ActivitiesAdapter;
import com.taldatec.sone.adapter.Home24GoodsAdapter;
import com.taldatec.sone.adapter.Home24ModulAdapter;
import com.taldatec.sone.adapter.OneNewFactory;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.db.MessageDao;
import com.taldatec.sone.http.ActivityCountParser;
import com.taldatec.sone.http.AdvListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.NewsListParser;
import com.taldatec.sone.http.RecommendActivitiesParser;
import com.taldatec.sone.http.RecommendGoodsParser;
import com.taldatec.sone.model.ActivitysGroup;
import com.taldatec.sone.model.AdvInfo;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.model.Home24Model;
import com.taldatec.sone.model.NewsInfo;
import com.taldatec.sone.util.AdvShowUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the single listener for pull, header-size, scroll, ad-click, view-click and list-item
 * events, and tells the sources apart by the view id or the overload that is called.
 */
public class Home24Fragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnPullEventListener, PullToRefreshBase.OnPullHeaderSizeChangedListener, AdvAdapter.OnItemClickListener, ObservableScrollView.OnScrollChangedListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = "Home24Fragment";
    // 下拉刷新
    private PullToRefreshScrollView mPullToRefreshScrollView;
    // 首页广告
    private ViewPager mAdvPager;
    private RadioGroup mAdvGroup;
    private AdvShowUtil mAdvShowUtil;
    /**
     * Filled from the cached JSON or the network reply, and indexed directly by the ad click
     * position, so it must stay in the same order as what the ad pager shows.
     */
    private List<AdvInfo> mListAdvData = new ArrayList<>();
    // 首页顶部的搜索框
    private LinearLayout mLlSearchArea;
    private EditText mEtKeywords;
    // 消息推送小标志
    private ImageView mIvMsgFlag;
    // VIP专区
    private LinearLayout mLlVipArea;
    // 活动
    private Home24ActivitiesAdapter mActivitiesAdapter;
    private ListView mListViewActivities;
    /**
     * Refilled in place by loadActiviesList; mActivitiesAdapter holds this same list, so
     * notifyDataSetChanged is enough to redraw.
     */
    private List<ActivitysGroup> mListDataActivities = new ArrayList<>();
    // 首页功能模块
    private GridView mGridViewModul;
    // 单一新闻
    private LinearLayout mTextSwicherArea;
    private TextSwitcher mTextSwitcher;
    private OneNewFactory mOneNewFactory;
    /**
     * Holds the last loaded news items; onResume rebuilds the headline titles from it when the
     * news was already loaded, because onPause stops the rotation.
     */
    private List<NewsInfo> mListDataNews = new ArrayList<>();
    // 推荐商品
    private GridView mGridViewGoods;
    private Home24GoodsAdapter mGoodsAdapter;
    /**
     * Refilled in place by loadRecommendGoods and shared with mGoodsAdapter.
     */
    private List<GoodsInfo> mListDataGoods = new ArrayList<>();
    // 滚动到顶部
    private ImageView mIvGoTop;
    // 本地存储
    private SharedPreferencesUtil mSharedPrefUtil;
    // 推送通知广播
    private BroadcastReceiver mBroadcastReceiver;
    // 是否加载成功
    private boolean mLoadAdvSuccess;
    /**
     * Each of these flags is set only by a successful parse, so a failed request is retried on the
     * next onResume.
     */
    private boolean mLoadActiviesSuccess;
    private boolean mLoadGoodsSuccess;
    private boolean mLoadNewsSuccess;
    // 下拉刷新(记录是否都刷新完成)
    private int mLoadingCompleteStep = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters and the news factory are created once per fragment instance, not per view, so
        // loaded data survives onDestroyView and onCreateView.
        mSharedPrefUtil = new SharedPreferencesUtil(getActivity());
        mActivitiesAdapter = new Home24ActivitiesAdapter(getActivity(), mListDataActivities);
        mGoodsAdapter = new Home24GoodsAdapter(getActivity(), mListDataGoods);
        mOneNewFactory = new OneNewFactory(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before AdvShowUtil is built, because it fills mAdvPager and mAdvGroup,
        // which the util needs.
        View v = inflater.inflate(R.layout.fragment_home24, container, false);
        initView(v);
        // 广告区
        mAdvShowUtil = new AdvShowUtil(getActivity(), mAdvPager, mAdvGroup);
        mAdvShowUtil.setOnItemClickListener(this);
        // When the view is recreated after ads have already loaded, they are pushed to the new
        // pager straight away instead of waiting for onResume.
        if (mListAdvData != null && !mListAdvData.isEmpty()) {
            mAdvShowUtil.showAdvData(mListAdvData);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad pager helper together with the view; a new one is made in the next
        // onCreateView.
        mAdvShowUtil.recycle();
        super.onDestroyView();
    }

    /**
     * Looks up and wires every section of the inflated layout; it expects the adapters from
     * onCreate to exist already.
     */
    private void initView(View v) {
        // 搜索框(键盘搜索事件)
        mEtKeywords = (EditText) v.findViewById(R.id.etKeywords_fragment_home24);
        mEtKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Surrounding spaces are trimmed, so "  oil " is searched as "oil" and input
                    // made only of spaces counts as empty.
                    String keywords = mEtKeywords.getText().toString().trim();
                    if (!TextUtils.isEmpty(keywords)) {
                        Intent intent = new Intent(getActivity(), SearchGoodsActivity.class);
                        intent.putExtra("keywords", keywords);
                        startActivity(intent);
                        // Returns true only when a search was started; clearing the box first
                        // means the keyword is not still there on return.
                        mEtKeywords.getText().clear();
                        return true;
                    } else {
                        // Empty input shows a hint, keeps focus in the box and falls through to
                        // return false, so the IME handles the action as usual.
                        SToast.makeText(getActivity(), "请输入关键字", SToast.LENGTH_SHORT).show();
                        mEtKeywords.requestFocus();
                    }
                }
                return false;
            }
        });
        // 消息
        v.findViewById(R.id.flMsg_fragment_home24).setOnClickListener(this);
        mIvMsgFlag = (ImageView) v.findViewById(R.id.ivMsgFlag_fragment_home24);
        // The unread badge starts hidden; showMsgFlag in onResume decides whether to show it.
        mIvMsgFlag.setVisibility(View.GONE);
        // 下拉刷新
        mPullToRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pullToRefreshScrollview_fragment_home24);
        mPullToRefreshScrollView.setOnRefreshListener(this);
        mPullToRefreshScrollView.setOnPullEventListener(this);
        mPullToRefreshScrollView.setOnPullHeaderSizeChangedListener(this);
        mPullToRefreshScrollView.setOnScrollChangedListener(this);
        // 搜索区
        mLlSearchArea = (LinearLayout) v.findViewById(R.id.llSearchArea_fragment_home24);
        // 广告区
        mAdvPager = (ViewPager) v.findViewById(R.id.viewPageAdv_fragment_home);
        mAdvGroup = (RadioGroup) v.findViewById(R.id.rGroupAdv_fragment_home);
        // Sizes the ad area to half the screen width before any ads arrive.
        setAdvAreaHeight(v.findViewById(R.id.rlAdvArea_fragment_home));
        // 功能模块
        mGridViewModul = (GridView) v.findViewById(R.id.gridViewModul_fragment_home24);
        mGridViewModul.setOnItemClickListener(this);
        // The first adapter uses no promotion badge; queryActivityCount may replace it with one
        // that shows the badge.
        mGridViewModul.setAdapter(new Home24ModulAdapter(getActivity(), createModelData(false)));
        // VIP专区
        mLlVipArea = (LinearLayout) v.findViewById(R.id.llVip_fragment_home24);
        mLlVipArea.setOnClickListener(this);
        // 只有vip用户并且价格可见的用户才能看到vip专区
        if (Global.currentLoginUser().vipFlag == 1 && Global.currentLoginUser().priceVisible()) {
            mLlVipArea.setVisibility(View.VISIBLE);
        } else {
            mLlVipArea.setVisibility(View.GONE);
        }
        // 单一新闻
        mTextSwicherArea = (LinearLayout) v.findViewById(R.id.textSwitcherArea_fragment_home24);
        mTextSwicherArea.setOnClickListener(this);
        mTextSwitcher = (TextSwitcher) v.findViewById(R.id.textSwitcher_fragment_home24);
        // The factory is given the switcher before setFactory so that the views it makes and its
        // rotation target the same widget.
        mOneNewFactory.setTextSwitcher(mTextSwitcher);
        mTextSwitcher.setFactory(mOneNewFactory);
        // 活动
        mListViewActivities = (ListView) v.findViewById(R.id.listRecomedActivities_fragment_home24);
        mListViewActivities.setOnItemClickListener(this);
        mListViewActivities.setAdapter(mActivitiesAdapter);
        // On a recreated view the list is shown at once if the adapter already holds activity
        // groups from an earlier load.
        if (mActivitiesAdapter.getCount() > 0) {
            mListViewActivities.setVisibility(View.VISIBLE);
        } else {
            mListViewActivities.setVisibility(View.GONE);
        }
        // 商品
        mGridViewGoods = (GridView) v.findViewById(R.id.gridViewGoods_fragment_home24);
        mGridViewGoods.setOnItemClickListener(this);
        mGridViewGoods.setAdapter(mGoodsAdapter);
        // 滚动到顶部
        mIvGoTop = (ImageView) v.findViewById(R.id.ivGoTop_fragment_home24);
        mIvGoTop.setVisibility(View.GONE);
        mIvGoTop.setOnClickListener(this);
    }

    /**
     * Sections whose flag is still false are fetched again on every resume, while those already
     * loaded are not requested.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Global.currentLoginUser().priceVisible()) {
            queryActivityCount();
        }
        // 广告
        if (!mLoadAdvSuccess) {
            // Cached ads are shown first so the pager is not empty while the network request runs;
            // a successful reply then replaces them.
            showCacheAdvData();
            loadAdvData(false);
        }
        // 活动
        if (!mLoadActiviesSuccess) {
            loadActiviesList(false);
        }
        // 推荐商品
        if (!mLoadGoodsSuccess) {
            loadRecommendGoods(false);
        }
        // 单一新闻
        if (!mLoadNewsSuccess) {
            // Already loaded news only needs its titles pushed back into the factory and its
            // rotation restarted, since onPause stopped it.
            loadNewestList(false);
        } else {
            String[] items = new String[mListDataNews.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = mListDataNews.get(i).title;
            }
            mOneNewFactory.setItems(items);
            mOneNewFactory.startLoop();
        }
        // 接收消息推送的广播
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Global.BROADCAST_PUSH_MESSAGE_ACTION.equals(intent.getAction())) {
                    showMsgFlag();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Global.BROADCAST_PUSH_MESSAGE_ACTION);
        // The badge is refreshed once directly as well, because pushes that came while paused were
        // not received.
        getActivity().registerReceiver(mBroadcastReceiver, filter);
        // 刷新未读提示
        showMsgFlag();
    }

    @Override
    public void onPause() {
        // Unregisters the receiver from onResume and stops the headline rotation while the screen
        // is not shown.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        // 单一新闻轮播
        mOneNewFactory.stopLoop();
        super.onPause();
    }

    // 消息角标
    private void showMsgFlag() {
        // The badge depends only on whether the local unread count is zero; the number itself is
        // not displayed.
        int count = new MessageDao(getActivity()).getUnReadCount();
        if (count == 0) {
            mIvMsgFlag.setVisibility(View.GONE);
        } else {
            mIvMsgFlag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is first passed to the click-delay helper along with the view.
        ViewClickDelayUtil.clickDelay(getActivity(), v);
        if (v.getId() == R.id.ivGoTop_fragment_home24) {
            mPullToRefreshScrollView.smoothScrollTo(0, 0);
        } else if (v.getId() == R.id.flMsg_fragment_home24) {
            // 我的消息
            Intent intent = new Intent(getActivity(), MessageListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.llVip_fragment_home24) {
            // VIP专区
            Intent intent = new Intent(getActivity(), VIPGoodsListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.textSwitcherArea_fragment_home24) {
            // 更多新闻
            Intent intent = new Intent(getActivity(), NewsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes mListAdvData directly, so it relies on the pager showing the list
        // in the same order.
        AdvInfo advInfo = mListAdvData.get(position);
        // 与当前用户活动id相同的广告跳转到分享码页面
        if (advInfo.id.equals(Global.currentLoginUser().activityId)) {
            Intent intent = new Intent(getActivity(), ShareCodeActivity.class);
            intent.putExtra("dataId", advInfo.id);
            startActivity(intent);
        } else {
            if (advInfo.recommended) {
                // 加载html5
                Intent intent = new Intent(getActivity(), Html5Activity.class);
                intent.putExtra("url", advInfo.url);
                intent.putExtra("title", "活动");
                startActivity(intent);
            } else {
                // 活动详情
                Intent intent = new Intent(getActivity(), AdvDetailActivity.class);
                intent.putExtra("dataId", advInfo.id);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The delay helper receives the parent view here, not the clicked item.
        ViewClickDelayUtil.clickDelay(getActivity(), parent);
        if (parent.getId() == R.id.gridViewModul_fragment_home24) {
            Home24Model model = (Home24Model) mGridViewModul.getAdapter().getItem(position);
            // These ids match the ones given in createModelData; an id with no branch does
            // nothing.
            if (model.id == 0) {
                // 品牌介绍
                Intent intent = new Intent(getActivity(), BrandListActivity.class);
                startActivity(intent);
            } else if (model.id == 1) {
                // 经销商
                Intent intent = new Intent(getActivity(), DealerListActivity.class);
                startActivity(intent);
            } else if (model.id == 2) {
                // 信用
                showProgressDialog(getString(R.string.loading));
                // Opens no page until the user info has been refreshed, then picks the credit page
                // from the refreshed visibility flag; the dialog is closed and a page is opened
                // whether or not the refresh succeeded.
                BaseActivity.refreshUserInfo(getActivity(), new BaseActivity.OnRefreshListener() {
                    @Override
                    public void onRefresh(boolean success) {
                        dismissProgressDialog();
                        // 按第三方信用是否可见选择跳转页面
                        if (Global.currentLoginUser().thirdPartSYSDVisible()) {
                            Intent intent = new Intent(getActivity(), CreditLoanTabActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), CreditManagerListActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else if (model.id == 3) {
                // 优惠活动
                Intent intent = new Intent(getActivity(), ActivitysGroupActivity.class);
                startActivity(intent);
            } else if (model.id == 4) {
                // 润滑油
                Intent intent = new Intent(getActivity(), LubeTypeActivity.class);
                // Ids 4, 5 and 6 all open the same type page and differ only in the category id
                // taken from Global and the title.
                intent.putExtra("categoryId", Global.mLubeCategoryId);
                intent.putExtra("categoryName", "润滑油");
                startActivity(intent);
            } else if (model.id == 5) {
                // 轮胎
                Intent intent = new Intent(getActivity(), LubeTypeActivity.class);
                intent.putExtra("categoryId", Global.mTyreCategoryId);
                intent.putExtra("categoryName", "轮胎");
                startActivity(intent);
            } else if (model.id == 6) {
                // 电池
                Intent intent = new Intent(getActivity(), LubeTypeActivity.class);
                intent.putExtra("categoryId", Global.mBatteryCategoryId);
                intent.putExtra("categoryName", "电池");
                startActivity(intent);
            } else if (model.id == 7) {
                // 更多分类
                Intent intent = new Intent(getActivity(), DealerLubeTypeActivity.class);
                startActivity(intent);
            }
        } else if (parent.getId() == R.id.listRecomedActivities_fragment_home24) {
            // 活动H5加载
            ActivitysGroup activitysGroup = mListDataActivities.get(position);
            Intent intent = new Intent(getActivity(), Html5Activity.class);
            // The page address is built from the activity group id and the current login token,
            // and the group name is used as the page title.
            String url = "http://appport.example:9080/activity/"
                    + activitysGroup.id + "/"
                    + Global.currentLoginUser().token + ".html";
            intent.putExtra("url", url);
            intent.putExtra("title", activitysGroup.name);
            startActivity(intent);
        } else if (parent.getId() == R.id.gridViewGoods_fragment_home24) {
            // 只响应商品项
            if (position < mListDataGoods.size()) {
                GoodsInfo goods = mListDataGoods.get(position);
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("goodsId", goods.id);
                intent.putExtra("goodsBoughtType", goods.goodsBoughtType);
                intent.putExtra("activityId", goods.activityId);
                intent.putExtra("ruleId", goods.ruleId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // All four section loads run again with isPullRefresh set to true, so each one calls
        // isRefreshComplete whether it succeeds or fails.
        mLoadingCompleteStep = 0;
        loadAdvData(true);
        loadActiviesList(true);
        loadRecommendGoods(true);
        loadNewestList(true);
        // The activity count is also reloaded, but it is not one of the four steps counted by
        // isRefreshComplete.
        if (Global.currentLoginUser().priceVisible()) {
            queryActivityCount();
        }
    }

    /**
     * The refresh header is closed on the fourth call; after that the counter is set to -1, so
     * extra calls cannot reach 4 again until onRefresh resets it to 0.
     */
    private synchronized void isRefreshComplete() {
        mLoadingCompleteStep++;
        if (mLoadingCompleteStep >= 4) {
            mPullToRefreshScrollView.onRefreshComplete();
            mLoadingCompleteStep = -1;
        }
    }

    @Override
    public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Brings the search bar back once the pull has fully reset.
        if (state == PullToRefreshBase.State.RESET) {
            hideSearchView(false);
        }
    }

    @Override
    public void onPullHeaderSizeChanged(PullToRefreshBase refreshView, int size) {
        // Fades the search bar out once the pull header is over 50 pixels tall; hideSearchView
        // skips the call if a fade-out has already started.
        if (size > 50) {
            hideSearchView(true);
        }
    }

    @Override
    public void onScrollChanged(ScrollView v, int x, int y, int oldx, int oldy) {
        // The back-to-top button is shown only after 1000 pixels of scrolling.
        if (y > 1000) {
            mIvGoTop.setVisibility(View.VISIBLE);
        } else {
            mIvGoTop.setVisibility(View.GONE);
        }

        // Sets alpha from 0 to 255 across the first half of the ad pager's height; y is capped at
        // that point, so the bar stays fully opaque below it.
        int offset = (int) (mAdvPager.getHeight() * 1.0f / 2);
        if (y > offset) {
            y = offset;
        }
        // Integer division happens before the float conversion: with a 400 pixel pager, offset is
        // 200 and y = 100 gives 25500 / 200 = 127.
        float alpha = (y * 255) / offset;
        // 显示不能小于0
        if (alpha < 0 ) {
            alpha = 0;
        }
        String alphaStr = Integer.toHexString((int)alpha);
        // One hex digit is padded to two: y = 5 with offset 200 gives 6, so "6" becomes "06" and
        // the colour is "#06D32E12".
        if (alphaStr.length() == 1) {
            alphaStr = "0" + alphaStr;
        }
        alphaStr = alphaStr.toUpperCase();
        // Only the alpha byte changes; the RGB part after it stays the same.
        mLlSearchArea.setBackgroundColor(Color.parseColor("#" + alphaStr + "D32E12"));
    }

    private void hideSearchView(boolean hide) {
        // Showing always runs, but hiding runs only while the bar is enabled; the bar is disabled
        // as soon as a fade-out starts, so repeated header-size events cannot restart it.
        if (mLlSearchArea.isEnabled() || !hide) {
            if (hide) {
                mLlSearchArea.setEnabled(false);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_anim_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bar is set to GONE only after the fade-out has finished, so the
                        // animation can still be seen.
                        mLlSearchArea.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mLlSearchArea.startAnimation(animation);
            } else {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_anim_in);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The bar becomes visible as the fade-in starts and is enabled again only
                        // when it ends, so another hide can run only after that.
                        mLlSearchArea.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLlSearchArea.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mLlSearchArea.startAnimation(animation);
            }
        }
    }

    /** 广告数据 */
    private void showCacheAdvData() {
        // Reads the last successful ad reply saved by loadAdvData and parses it with the same
        // parser as the network reply.
        String cacheAdvData = mSharedPrefUtil.getCacheData(SharedPreferencesUtil.Key.Home_Adv);
        if (!TextUtils.isEmpty(cacheAdvData)) {
            AdvListParser parser = new AdvListParser(cacheAdvData);
            mListAdvData.clear();
            mListAdvData.addAll(parser.data.body);
            mAdvShowUtil.showAdvData(mListAdvData);
        }
    }

    private void loadAdvData(final boolean isPullRefresh) {
        HttpRequest httpRequest = new HttpRequest(getActivity());
        // Requests ads with type "0"; the reply is used only when doDefaultCallback passes and
        // doDefaultParser returns 2.
        httpRequest.addBodyParam("type", "0");
        httpRequest.exec("advertising/query", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                if (doDefaultCallback(data, status, error)) {
                    AdvListParser parser = new AdvListParser(data);
                    if (doDefaultParser(parser) == 2) {
                        mListAdvData.clear();
                        mListAdvData.addAll(parser.data.body);
                        mLoadAdvSuccess = true;
                        // 缓存数据
                        mSharedPrefUtil.cacheData(SharedPreferencesUtil.Key.Home_Adv, data);
                        mAdvShowUtil.showAdvData(mListAdvData);
                    }
                }
                // Counts toward the refresh even if the request failed, so a failure cannot leave
                // the pull header open.
                if (isPullRefresh) {
                    isRefreshComplete();
                }
            }
        });
    }

    // 修改广告区域的高度(1/2)
    private void setAdvAreaHeight(View advArea) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);//当前分辨率
        // The area height is half the screen width, for example 540 pixels on a screen 1080 pixels
        // wide.
        int advHeight = (int) (dm.widthPixels / 2.0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, advHeight);
        advArea.setLayoutParams(layoutParams);
    }

    /**
     * Always returns the eight shortcut entries in the same order with ids 0 to 7; yhFlag sets the
     * badge flag on the promotion entry only.
     */
    private List<Home24Model> createModelData(boolean yhFlag) {
        List<Home24Model> list = new ArrayList<>();
        // item1 品牌介绍
        list.add(new Home24Model(0, R.drawable.home24_model_ppjs, "品牌介绍", false));
        // item2 经销商
        list.add(new Home24Model(1, R.drawable.home24_model_jxs, "经销商", false));
        // item3 信用
        list.add(new Home24Model(2, R.drawable.home24_model_xydk, "信用/U金库", false));
        // item4 优惠活动
        list.add(new Home24Model(3, R.drawable.home24_model_yh, "优惠活动", yhFlag));
        // item5 润滑油
        list.add(new Home24Model(4, R.drawable.home24_model_rhy, "润滑油", false));
        // item6 轮胎
        list.add(new Home24Model(5, R.drawable.home24_model_wheel, "轮胎", false));
        // item7 电池
        list.add(new Home24Model(6, R.drawable.home24_model_battery, "电池", false));
        // item8 更多分类
        list.add(new Home24Model(7, R.drawable.home24_model_more, "更多分类", false));
        return list;
    }

    private void loadActiviesList(final boolean isPullRefresh) {
        HttpRequest httpRequest = new HttpRequest(getActivity());
        httpRequest.exec("recommend/queryactivitylist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                if (doDefaultCallback(data, status, error)) {
                    RecommendActivitiesParser parser = new RecommendActivitiesParser(data);
                    if (doDefaultParser(parser) == 2) {
                        mLoadActiviesSuccess = true;
                        mListDataActivities.clear();
                        mListDataActivities.addAll(parser.data.body);
                        mActivitiesAdapter.notifyDataSetChanged();
                        // The list is hidden when the reply holds no activity groups, so an empty
                        // list takes no space.
                        if (!mListDataActivities.isEmpty()) {
                            mListViewActivities.setVisibility(View.VISIBLE);
                        } else {
                            mListViewActivities.setVisibility(View.GONE);
                        }
                    }
                }
                if (isPullRefresh) {
                    isRefreshComplete();
                }
            }
        });
    }

    /** 利用数量是否大于0来控制“优惠活动”图标右上角的提示标志 */
    private void queryActivityCount() {
        HttpRequest httpRequest = new HttpRequest(getActivity());
        httpRequest.exec("activity/queryactivitycount", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                if (doDefaultCallback(data, status, error)) {
                    ActivityCountParser parser = new ActivityCountParser(data);
                    if (doDefaultParser(parser) == 2) {
                        // A count above 0 turns on the promotion badge; the grid gets a new
                        // adapter instead of an update to the old one.
                        boolean yhFlag = parser.data.body.intValue() > 0 ? true : false;
                        mGridViewModul.setAdapter(new Home24ModulAdapter(getActivity(), createModelData(yhFlag)));
                    }
                }
            }
        });
    }

    private void loadRecommendGoods(final boolean isPullRefresh) {
        HttpRequest httpRequest = new HttpRequest(getActivity());
        httpRequest.exec("recommend/querygoodslist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                if (doDefaultCallback(data, status, error)) {
                    RecommendGoodsParser parser = new RecommendGoodsParser(data);
                    if (doDefaultParser(parser) == 2) {
                        mLoadGoodsSuccess = true;
                        mListDataGoods.clear();
                        // The goods list is swapped only after a good parse, so a failed refresh
                        // keeps the goods shown before it.
                        mListDataGoods.addAll(parser.data.body);
                        mGoodsAdapter.notifyDataSetChanged();
                    }
                }
                if (isPullRefresh) {
                    isRefreshComplete();
                }
            }
        });
    }

    private void loadNewestList(final boolean isPullRefresh) {
        HttpRequest httpRequest = new HttpRequest(getActivity());
        httpRequest.exec("news/querynewestlist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                if (doDefaultCallback(data, status, error)) {
                    NewsListParser parser = new NewsListParser(data);
                    if (doDefaultParser(parser) == 2) {
                        mLoadNewsSuccess = true;
                        mListDataNews.clear();
                        mListDataNews.addAll(parser.data.body);
                        // The headline switcher gets only the titles, in the same order as the
                        // loaded news, and its rotation restarts with them.
                        String[] items = new String[mListDataNews.size()];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = mListDataNews.get(i).title;
                        }
                        mOneNewFactory.setItems(items);
                        mOneNewFactory.startLoop();
                    }
                }
                // Like the other section loaders, this one reports to isRefreshComplete on success
                // and on failure during a pull refresh.
                if (isPullRefresh) {
                    isRefreshComplete();
                }
            }
        });
    }
}
