/*
 * Lists the user's source-coin records of types 0 and 1 in a load-more list with pull-to-refresh
 * turned off. onCreate sets up the views and the adapter, which share mListData, then fetches page
 * 0. Each later page comes from onLoadMore, and the callback appends rows, sets whether more can
 * load, and swaps in the empty view when nothing is held.
 */
package com.taldatec.sone;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sone.adapter.CoinAdapter;
import com.taldatec.sone.http.CoinListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.CoinInfo;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的分享列表
 */
public class MyShareActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private final String TAG = "MyShareActivity";
    private View mEmptyView;
    private XListView mListView;
    private CoinAdapter mAdapter;
    private List<CoinInfo> mListData = new ArrayList<CoinInfo>();
    private final int mPageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshare);

        initView();
        mAdapter = new CoinAdapter(this, mListData);
        mListView.setAdapter(mAdapter);
        // With refresh disabled, the first load in onCreate is the only one that clears the list,
        // and onRefresh stays empty.
        mListView.setRefreshEnable(false);
        loadData(true);
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("我的分享");

        mListView = (XListView) findViewById(R.id.listview_activity_myshare);
        mListView.setXListViewListener(this);
        mListView.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
        mEmptyView = findViewById(R.id.list_empty_view);
        ((TextView) findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无数据");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        }
    }

    @Override
    public void onRefresh(XListView view) {}

    @Override
    public void onLoadMore(XListView view) {
        loadData(false);
    }

    private void loadData(final boolean isRefresh) {
        HttpRequest httpRequest = new HttpRequest(this);
        showProgressDialog(getString(R.string.loading));
        // Both record types are asked for in one request through the types body parameter.
        httpRequest.addBodyParam("types", new int[] {0, 1});
        // The next page number is the held row count divided by 20: with 20 rows, load more asks
        // for page 1.
        httpRequest.setPageParam(isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);
        httpRequest.exec("user/sourcecoin/querylist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String jsonData, int status, String errorString) {
                dismissProgressDialog();
                // Spinners stop on every response, so a failed load does not leave the footer
                // spinning.
                mListView.stopLoadMore();
                mListView.stopRefresh();
                if(doDefaultCallback(jsonData, status, errorString)){
                    CoinListParser parser = new CoinListParser(jsonData);
                    int result = doDefaultParser(parser);
                    if (result != 0) {
                        // Clearing waits for a successful reply; a nonzero result other than 2
                        // clears the list on the first load without adding rows.
                        if (isRefresh) {
                            mListData.clear();
                        }
                        if (result == 2) {
                            mListData.addAll(parser.data.body);
                        }
                        mAdapter.notifyDataSetChanged();
                        // More pages are offered only while the held rows are below the server
                        // total, for example 20 held out of 35.
                        if (parser.data.page != null && mListData.size() < parser.data.page.total) {
                            mListView.setLoadMoreEnable(true);
                        } else {
                            mListView.setLoadMoreEnable(false);
                        }
                    }
                }
                // Checked after every reply, failed ones included, so an empty first load shows
                // the empty view.
                if (mListData.isEmpty()) {
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });
    }
}
