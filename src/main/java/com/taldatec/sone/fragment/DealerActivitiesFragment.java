/*
 * Lists a dealer's activities page by page in an XListView and opens the tapped activity's url in
 * Html5Activity. The dealer ID comes from the arguments set by newInstance. onCreateView loads the
 * first page only while the list is empty and the logged-in user's priceVisible() is true;
 * otherwise it shows the empty view and turns pull-to-refresh off. Refresh and load-more both go
 * through loadData, which replaces or appends rows and enables load-more only while fewer rows are
 * held than the server's reported total.
 */
package com.taldatec.sone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.Html5Activity;
import com.taldatec.sone.R;
import com.taldatec.sone.adapter.ActivitysGroupAdapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.ActivitysGroupParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.ActivitysGroup;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 经销商店铺的“活动”切换页
 */
public class DealerActivitiesFragment extends BaseFragment implements XListView.IXListViewListener,
                                                                      AdapterView.OnItemClickListener {

    private final String TAG = "DealerActivitiesFragment";

    private ActivitysGroupAdapter mAdapter;

    /**
     * Survives view rebuilds, so a returning view shows rows already loaded without a new request.
     */
    private List<ActivitysGroup> mListData = new ArrayList<>();

    private XListView mListView;

    private String mDealerId;

    private final int mPageSize = 20;

    private View mEmptyView;

    public static DealerActivitiesFragment newInstance(String dealerId) {
        DealerActivitiesFragment fragment = new DealerActivitiesFragment();
        // The arguments give the dealer ID back to a fragment the system recreates.
        Bundle args = new Bundle();
        args.putString("dealerId", dealerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance made with the bare constructor, so the fragment
        // must be created through newInstance.
        mDealerId = getArguments().getString("dealerId");
        mAdapter = new ActivitysGroupAdapter(getActivity(), mListData);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dealer_activities, container, false);
        initView(v);

        mListView.setAdapter(mAdapter);


        // With rows already held nothing is requested, and the empty view keeps its layout
        // default.
        if (mListData.isEmpty()) {
            if (Global.currentLoginUser().priceVisible()) {
                loadData(true);
            } else {
                showEmptyView();
                mListView.setRefreshEnable(false);
            }
        }

        return v;
    }

    private void initView(View v) {
        mListView = (XListView) v.findViewById(R.id.listview_activity_activitys_group);
        mListView.setXListViewListener(this);
        SharedPreferencesUtil prefUtil = new SharedPreferencesUtil(getActivity());
        mListView.setLoadMoreType(prefUtil.getLoadMore());
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        mEmptyView = v.findViewById(R.id.list_empty_view);
        ((ImageView) v.findViewById(R.id.ivIcon_listview_empty_layout))
            .setImageResource(R.drawable.activities_list_empty_icon);
        ((TextView) v.findViewById(R.id.tvMsg_listview_empty_layout))
            .setText("敬请期待");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up by the item id, cast to int, rather than by the position argument.
        ActivitysGroup activitysGroup = mListData.get((int) id);
        Intent intent = new Intent(getActivity(), Html5Activity.class);
        intent.putExtra("url", activitysGroup.url);
        intent.putExtra("title", activitysGroup.name);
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
        // A refresh asks for page 0. Load-more asks for the number of full pages held, so with 40
        // rows it requests page 40 / 20 = 2 with size 20.
        httpRequest.setPageParam(isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);
        httpRequest.addBodyParam("dealerId", mDealerId);
        showProgressDialog(getString(R.string.loading));

        httpRequest.exec("activity/queryactivitylist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String msg) {
                dismissProgressDialog();
                // Both indicators are stopped whichever one started the request.
                mListView.stopRefresh();
                mListView.stopLoadMore();

                if (doDefaultCallback(data, status, msg)) {

                    ActivitysGroupParser parser = new ActivitysGroupParser(data);
                    // Only a parser result of 2 changes the list, and a refresh clears it before
                    // the new page is appended.
                    if (doDefaultParser(parser) == 2) {
                        if (isRefresh) {
                            mListData.clear();
                        }
                        mListData.addAll(parser.data.body);
                        mAdapter.notifyDataSetChanged();

                        // Example: total 55 with 40 held keeps load-more on; once 55 are held it
                        // turns off. A response with no page info also turns it off.
                        if (parser.data.page != null && mListData.size() < parser.data.page.total) {
                            mListView.setLoadMoreEnable(true);
                        } else {
                            mListView.setLoadMoreEnable(false);
                        }
                    }
                }
                // Runs after every response, failures included, so the empty view always matches
                // the list.
                showEmptyView();
            }
        });
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
