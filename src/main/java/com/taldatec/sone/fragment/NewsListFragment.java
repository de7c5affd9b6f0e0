/*
 * Paged news list for one news type, shown in an XListView and fetched from "news/querylist"
 * twenty items a page. onCreate restores the type from the arguments and builds the adapter over
 * mListData. onResume loads the first page until one load succeeds. Pull-to-refresh reloads page 0
 * and replaces the rows; load-more asks for the page after the rows already held. Load-more stays
 * enabled while the list holds fewer rows than the server's page.total.
 */
package com.taldatec.sone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taldatec.sone.Html5Activity;
import com.taldatec.sone.R;
import com.taldatec.sone.adapter.NewsListAdapter;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.NewsListParser;
import com.taldatec.sone.model.NewsInfo;
import com.taldatec.sone.model.NewsType;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯
 */
public class NewsListFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private final String TAG = "NewsListFragment";
    /**
     * Used both as the requested page size and as the divisor that turns the row count into the
     * next page index.
     */
    private final int mPageSize = 20;
    private XListView mListView;
    private NewsListAdapter mAdapter;
    private NewsType mNewsType;
    private boolean mLoadSuccess;
    private View mEmptyView;
    /**
     * The same instance is shared with the adapter and is only cleared or appended to, never
     * replaced.
     */
    private List<NewsInfo> mListData = new ArrayList<>();

    /**
     * A public no-argument constructor lets the system recreate the fragment; the arguments then
     * restore mNewsType in onCreate.
     */
    public NewsListFragment() {
    }

    /**
     * The field serves the page title at once; the arguments give it back to a fragment the
     * system recreates.
     */
    public static NewsListFragment getInstance(NewsType newsType) {
        NewsListFragment instance = new NewsListFragment();
        instance.mNewsType = newsType;
        Bundle args = new Bundle();
        args.putSerializable("newsType", newsType);
        instance.setArguments(args);
        return instance;
    }

    public NewsType getNewseType() {
        return mNewsType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments getArguments() returns null and this line throws, so instances must
        // come from getInstance.
        mNewsType = (NewsType) getArguments().getSerializable("newsType");
        mAdapter = new NewsListAdapter(getActivity(), mListData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);
        mListView = (XListView) v.findViewById(R.id.listview_fragment_news);
        mListView.setXListViewListener(this);
        SharedPreferencesUtil sp = new SharedPreferencesUtil(getActivity());
        // The load-more style comes from a stored preference.
        mListView.setLoadMoreType(sp.getLoadMore());
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mEmptyView = v.findViewById(R.id.list_empty_view);
        mEmptyView.findViewById(R.id.ivIcon_listview_empty_layout).setVisibility(View.INVISIBLE);
        ((TextView) mEmptyView.findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无数据");
        // Stays hidden until a response or onResume decides between the list and the empty view.
        mEmptyView.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only successful result-2 responses set the flag, so a failed first load is retried on
        // each resume.
        if (!mLoadSuccess) {
            loadData(true);
        } else {
            if (mListData.isEmpty()) {
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, indexes mListData. This is correct only if
        // NewsListAdapter's getItemId returns the item's list index.
        NewsInfo info = mListData.get((int) id);
        Intent intent = new Intent(getActivity(), Html5Activity.class);
        intent.putExtra("url", info.url);
        intent.putExtra("title", "新闻详情");
        intent.putExtra("share", true);
        intent.putExtra("shareContent", info.title);
        startActivity(intent);
    }

    @Override
    public void onLoadMore(XListView v) {
        loadData(false);
    }

    @Override
    public void onRefresh(XListView v) {
        loadData(true);
    }

    public void loadData(final boolean isRefresh) {
        HttpRequest httpRequest = new HttpRequest(getActivity());
        // Pages start at 0, and integer division picks the next one. For example, 40 rows held
        // gives page 2, and 45 rows also gives page 2.
        int page = isRefresh ? 0 : (mListData.size() / mPageSize);
        httpRequest.setPageParam(page, mPageSize);
        httpRequest.addBodyParam("newsTypeId", mNewsType.newsTypeId);
        showProgressDialog(getString(R.string.loading));
        httpRequest.exec("news/querylist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int resultCode, String errorMsg) {
                dismissProgressDialog();
                // Both indicators are stopped whichever gesture triggered the request.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (doDefaultCallback(data, resultCode, errorMsg)) {
                    NewsListParser parser = new NewsListParser(data);
                    int result = doDefaultParser(parser);
                    // Other results leave the rows, the flag and the load-more state unchanged.
                    if (result == 2) {
                        if (isRefresh) {
                            // The list is cleared only once a refresh has succeeded, so a failed
                            // refresh keeps the old rows.
                            mListData.clear();
                        }
                        mLoadSuccess = true;
                        mListData.addAll(parser.data.body);
                        mAdapter.notifyDataSetChanged();
                        // For example, with total 45, holding 40 rows keeps load-more on; after
                        // the third page brings 45 rows it is turned off. A null page also turns
                        // it off.
                        if (parser.data.page != null && mListData.size() < parser.data.page.total) {
                            mListView.setLoadMoreEnable(true);
                        } else {
                            mListView.setLoadMoreEnable(false);
                        }
                    }
                }
                // Only the empty view is toggled here; the list's own visibility is left as it
                // was.
                mEmptyView.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
