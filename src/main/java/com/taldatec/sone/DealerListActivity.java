/*
 * Shows the dealers for the logged-in user's area code in a list, fetched once when the screen is
 * created, and opens a dealer's main screen with the dealer's id and name when a row or a row
 * option is tapped. One list is shared by the adapter and the request callback: the callback
 * appends to it and notifies the adapter. After each response, the empty placeholder is shown or
 * hidden depending on whether that list is empty.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sone.adapter.DealerListAdapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.DealerListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.DealerInfo;

import java.util.ArrayList;
import java.util.List;

public class DealerListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, DealerListAdapter.OnEventListener {
    private final String TAG = "DealerListActivity";
    private ListView mListView;
    private DealerListAdapter mAdapter;
    /**
     * The adapter gets this list by reference, so rows appended by the callback appear once
     * notifyDataSetChanged runs.
     */
    private List<DealerInfo> mListData = new ArrayList<DealerInfo>();
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealerlist);
        initView();

        // Built after initView because mListView must already be found before setAdapter is called
        // on it.
        mAdapter = new DealerListAdapter(this, mListData);
        mAdapter.setOnEventListener(this);
        mListView.setAdapter(mAdapter);

        loadData();
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("经销商");

        mListView = (ListView) findViewById(R.id.listview_activity_dealerlist);
        mListView.setOnItemClickListener(this);

        mEmptyView = findViewById(R.id.list_empty_view);
        ((TextView) findViewById(R.id.tvMsg_listview_empty_layout))
                .setText("暂无数据");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Row taps and the adapter's option event share one path, so both open the same screen.
        onOptionClick(position);
    }

    @Override
    public void onOptionClick(int position) {
        Intent intent = new Intent(this, DealerMainActivity.class);
        // The position indexes mListData directly, so the adapter must show rows in the same order
        // as this list.
        intent.putExtra("dealerId", mListData.get(position).id);
        intent.putExtra("dealerName", mListData.get(position).name);
        startActivity(intent);
    }

    private void loadData() {
        HttpRequest httpRequest = new HttpRequest(this);
        showProgressDialog(getString(R.string.loading));
        httpRequest.addBodyParam("areaCode",
                Global.currentLoginUser().areaCode);
        httpRequest.exec("dealer/querydealersbyarea",
                new HttpRequest.OnCallbackListener() {

                    @Override
                    public void onCallback(String data, int resultCode,
                            String msg) {
                        dismissProgressDialog();
                        // Any nonzero parser result refreshes the adapter, but only result 2
                        // appends the parsed body; the list is not cleared first, which holds up
                        // because loadData runs only from onCreate.
                        if (doDefaultCallback(data, resultCode, msg)) {
                            DealerListParser parser = new DealerListParser(data);
                            int result = doDefaultParser(parser);
                            if (result != 0) {
                                if (result == 2) {
                                    mListData.addAll(parser.data.body);
                                }
                                mAdapter.notifyDataSetChanged();
                            }

                        }

                        // Runs after every response, including failed ones, so a failed first load
                        // leaves the placeholder visible.
                        showEmptyView();
                    }
                });
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
