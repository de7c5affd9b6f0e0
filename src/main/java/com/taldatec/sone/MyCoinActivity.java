/*
 * Shows the logged-in user's coin balance and a paged list of coin records fetched from the
 * server, with pull-to-refresh and load-more on an XListView. loadData(true) asks for page 0 and
 * replaces the list. loadData(false) works out the next page from the number of items already
 * loaded and appends. Load-more stays enabled while fewer items are loaded than the server's
 * total. The empty view is switched after every response, failed ones included.
 */
package com.taldatec.sone;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sone.adapter.CoinAdapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.CoinListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.CoinInfo;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的源币
 */
public class MyCoinActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private final String TAG = "MyCoinActivity";
    private XListView mListView;
    private TextView mTvCoin;
    private View mEmptyView;
    private CoinAdapter mAdapter;
    private List<CoinInfo> mListData = new ArrayList<CoinInfo>();
    /**
     * Pages are zero-based and derived from the loaded count: with 40 items loaded, 40 / 20 asks
     * for page 2.
     */
    private final int mPageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoin);
        initView();
        // The balance comes from the cached login user and is set only here, not from the list
        // responses.
        mTvCoin.setText(""+Global.currentLoginUser().sourceCoin);
        mAdapter = new CoinAdapter(this, mListData);
        mListView.setAdapter(mAdapter);
        loadData(true);
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("我的源币");
        mTvCoin = (TextView) findViewById(R.id.tvCoin_activity_mycoin);
        mListView = (XListView) findViewById(R.id.listview_activity_mycoin);
        mListView.setXListViewListener(this);
        // The load-more type is read from shared preferences.
        mListView.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore());
        mEmptyView = findViewById(R.id.list_empty_view);
        findViewById(R.id.ivIcon_listview_empty_layout).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无明细");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        }
    }

    @Override
    public void onLoadMore(XListView listView) {
        loadData(false);
    }

    @Override
    public void onRefresh(XListView listView) {
        loadData(true);
    }

    private void loadData(final boolean isRefresh) {
        HttpRequest httpRequest = new HttpRequest(this);
        showProgressDialog(getString(R.string.loading));
        // The request always asks for coin record type 1.
        httpRequest.addBodyParam("types", new int[]{1});
        httpRequest.setPageParam(isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);

        httpRequest.exec("user/sourcecoin/querylist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                // The progress dialog and both list indicators are stopped before the result is
                // checked, so a failed request does not leave a spinner running.
                dismissProgressDialog();
                mListView.stopLoadMore();
                mListView.stopRefresh();
                if (doDefaultCallback(data, status, error)) {
                    CoinListParser parser = new CoinListParser(data);
                    int code = doDefaultParser(parser);
                    // A code of 0 leaves the list unchanged. Any other code clears the list on
                    // refresh, but only code 2 appends the returned body, so another non-zero code
                    // on refresh empties the list.
                    if (code != 0) {
                        if (isRefresh) {
                            mListData.clear();
                        }
                        if (code == 2) {
                        	mListData.addAll(parser.data.body);
                        }
                        mAdapter.notifyDataSetChanged();
                        // A missing page object disables load-more. Example: with a total of 45
                        // and 40 loaded, load-more stays on. At 45 or more it turns off.
                        if (parser.data.page != null && mListData.size() < parser.data.page.total) {
                            mListView.setLoadMoreEnable(true);
                        } else {
                            mListView.setLoadMoreEnable(false);
                        }
                    }
                }
                // This runs even when the default callback rejects the response, so a failed first
                // load shows the empty view.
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
