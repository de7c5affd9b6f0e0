/*
 * Builds a tabbed news screen with one list fragment for each news category fetched from the
 * server. initView binds the ViewPager to an adapter that holds mFragmentList and binds the tab
 * indicator to the pager while that list is still empty. loadNewsType then fills the same list and
 * notifies both, so the tabs and pages appear.
 */
package com.taldatec.sone;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldatec.sone.adapter.NewsPagerAdapter;
import com.taldatec.sone.fragment.NewsListFragment;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.NewsTypeParser;
import com.taldatec.sone.model.NewsType;
import com.taldatec.sone.util.SToast;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻资讯列表
 * 
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "NewsActivity";
    private TabPageIndicator mPageIndicator;
    private ViewPager mViewPager;
    private NewsPagerAdapter mAdapter;
    private List<NewsListFragment> mFragmentList = new ArrayList<NewsListFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        initView();
        loadNewsType();
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("新闻资讯");

        mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator_activity_news);
        mViewPager = (ViewPager) findViewById(R.id.pager_activity_news);
        // The adapter is handed the list object itself, so fragments added later show up after
        // notifyDataSetChanged.
        mAdapter = new NewsPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mAdapter);
        // The indicator is bound before any page exists, so it shows no tabs until it is notified.
        mPageIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        }
    }

    private void loadNewsType() {
        HttpRequest httpRequest = new HttpRequest(this);
        showProgressDialog(getString(R.string.loading));
        httpRequest.exec("news/typequerylist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String jsonData, int status, String errorString) {
                dismissProgressDialog();
                if (doDefaultCallback(jsonData, status, errorString)) {
                    NewsTypeParser parser = new NewsTypeParser(jsonData);
                    int result = doDefaultParser(parser);
                    if (result != 0) {
                        // Result 1 is reported as an unknown-error toast and builds no tabs;
                        // result 2 adds one fragment per returned type, in server order.
                        if (result == 1) {
                            SToast.makeText(NewsActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
                        } else if (result == 2) {
                            // Fragments are appended without clearing; this load runs once, from
                            // onCreate.
                            for (NewsType newsType : parser.data.body) {
                                NewsListFragment fragment = NewsListFragment.getInstance(newsType);
                                mFragmentList.add(fragment);
                            }
                            mAdapter.notifyDataSetChanged();
                            // The indicator keeps its own tab views, so it needs its own notify
                            // besides the adapter's.
                            mPageIndicator.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

}
