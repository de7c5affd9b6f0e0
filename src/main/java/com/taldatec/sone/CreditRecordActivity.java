/*
 * Shows two paged lists of credit usage records from "credit/queryuselist": a credit tab for usage
 * types 1 and 2, and a U-vault tab for type 0. A radio group switches between them. Each tab has
 * its own XListView, data list, adapter and empty view. Tab switches, pull-to-refresh and
 * load-more all call loadData with a refresh flag and a tab index of 1 or 2. Tapping a row opens
 * the order detail for that record's order number.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldatec.sone.adapter.CreditRecordAdapter;
import com.taldatec.sone.http.CreditRecordListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.CreditRecordInfo;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用/U金库使用记录
 */
public class CreditRecordActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private final String TAG = "CreditRecordActivity";
    // 标题栏的tab切换
    private RadioGroup mRdoGroup;
    private View vFlLitView1Area;
    private View vFlLitView2Area;
    // 信用tab选项列表
    private XListView mListView1;
    private List<CreditRecordInfo> mListData1 = new ArrayList<CreditRecordInfo>();
    private CreditRecordAdapter mAdapter1;
    private View mEmptyView1;

    // U金库tab选项列表
    private XListView mListView2;
    private List<CreditRecordInfo> mListData2 = new ArrayList<CreditRecordInfo>();
    private CreditRecordAdapter mAdapter2;
    private View mEmptyView2;

    /**
     * Page size sent with every request; loadData also divides the loaded row count by it to get
     * the next page index.
     */
    private final int mPageSize = 20; // 一页数据量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_record);
        initView();
        // adapter指定
        mAdapter1 = new CreditRecordAdapter(this, mListData1);
        mListView1.setAdapter(mAdapter1);
        mAdapter2 = new CreditRecordAdapter(this, mListData2);
        mListView2.setAdapter(mAdapter2);
        // 刚开始加载信用记录
        loadData(true, 1);
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("信用记录");
        // 右侧文字按钮
        TextView tvMore = ((TextView) findViewById(R.id.tvMore_common_title));
        tvMore.setText("账单管理");
        tvMore.setVisibility(View.VISIBLE);
        // 右侧按钮
        findViewById(R.id.flMore_common_title).setOnClickListener(this);

        mRdoGroup = (RadioGroup) findViewById(R.id.rGroupTab_activity_credit_record);
        mRdoGroup.setOnCheckedChangeListener(this);

        // 信用tab选项列表
        vFlLitView1Area = findViewById(R.id.flListArea1_activity_credit_record);
        mListView1 = (XListView) findViewById(R.id.listview1_activity_credit_record);
        mListView1.setXListViewListener(this); // 刷新加载监听器
        mListView1.setOnItemClickListener(this); // item点击监听器
        // Both lists take their manual load-more behaviour from the same stored preference.
        mListView1.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore()); // 手动加载更多类型
        mEmptyView1 = findViewById(R.id.emptyView1_activity_credit_record);
        mEmptyView1.findViewById(R.id.ivIcon_listview_empty_layout).setVisibility(View.INVISIBLE);
        TextView tvEmptyView1 = (TextView) mEmptyView1.findViewById(R.id.tvMsg_listview_empty_layout);
        tvEmptyView1.setTextColor(Color.parseColor("#666666"));
        tvEmptyView1.setText("暂无记录");

        // U金库tab选项列表
        vFlLitView2Area = findViewById(R.id.flListArea2_activity_credit_record);
        mListView2 = (XListView) findViewById(R.id.listview2_activity_credit_record);
        mListView2.setXListViewListener(this); // 刷新加载监听器
        mListView2.setOnItemClickListener(this); // item点击监听器
        mListView2.setLoadMoreType(new SharedPreferencesUtil(this).getLoadMore()); // 手动加载更多类型
        mEmptyView2 = findViewById(R.id.emptyView2_activity_credit_record);
        mEmptyView2.findViewById(R.id.ivIcon_listview_empty_layout).setVisibility(View.INVISIBLE);
        TextView tvEmptyView2 = (TextView) mEmptyView2.findViewById(R.id.tvMsg_listview_empty_layout);
        tvEmptyView2.setTextColor(Color.parseColor("#666666"));
        tvEmptyView2.setText("暂无记录");
    }

    /**
     * 按键点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.flMore_common_title) {
            Intent intent = new Intent(this, CreditBillActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CreditRecordInfo itemObj;
        if (adapterView.getId() == R.id.listview1_activity_credit_record) {
            // Indexes the data by the row id rather than the position, so it relies on the
            // adapter's item id being the index into its list.
            itemObj = mListData1.get((int) id);
        } else {
            itemObj = mListData2.get((int) id);
        }
        // 订单详情页面
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("orderNo", itemObj.orderNo);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup v, int checkId) {
        if (checkId == R.id.rbtnTab01_activity_credit_record) {
            // 信用
            vFlLitView1Area.setVisibility(View.VISIBLE);
            vFlLitView2Area.setVisibility(View.GONE);
            // Every tab switch reloads the first page, replacing that tab's rows instead of
            // keeping what was loaded before.
            loadData(true, 1);
        } else {
            // U金库
            vFlLitView1Area.setVisibility(View.GONE);
            vFlLitView2Area.setVisibility(View.VISIBLE);
            loadData(true, 2);
        }
    }

    // 刷新
    @Override
    public void onRefresh(XListView v) {
        // Anything other than the second list is treated as the credit tab.
        if (v.getId() == R.id.listview2_activity_credit_record)
            loadData(true, 2);
        else
            loadData(true, 1);
    }

    // 加载更多
    @Override
    public void onLoadMore(XListView v) {
        if (v.getId() == R.id.listview2_activity_credit_record)
            loadData(false, 2);
        else
            loadData(false, 1);
    }

    /**
     * 加载数据
     *
     * @param isRefresh true 是刷新,首页 / false 加载更多
     * @param tabIndex  当前tab页面
     */
    private void loadData(final boolean isRefresh, final int tabIndex) {
        // isRefresh picks page 0 and replaces the rows; otherwise the next page is appended.
        // tabIndex picks which list, adapter and usage types are used.
        showProgressDialog(getString(R.string.loading)); // 加载框显示
        HttpRequest httpRequest = new HttpRequest(this);
        if (tabIndex == 1) {
            // 信用
            httpRequest.setPageParam(isRefresh ? 0 : mListData1.size() / mPageSize, mPageSize); // 分页参数
            httpRequest.addBodyParam("types", new int[]{1, 2}); // 信用使用类型
        } else if (tabIndex == 2) {
            // U金库
            httpRequest.setPageParam(isRefresh ? 0 : mListData2.size() / mPageSize, mPageSize); // 分页参数
            httpRequest.addBodyParam("types", new int[]{0}); // U金库使用类型
        }

        httpRequest.exec("credit/queryuselist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog(); // 加载框关闭
                // Both lists' refresh and load-more indicators are stopped whichever tab made the
                // request.
                mListView1.stopLoadMore();
                mListView1.stopRefresh();
                mListView2.stopLoadMore();
                mListView2.stopRefresh();
                if (doDefaultCallback(data, status, error)) {
                    CreditRecordListParser parser = new CreditRecordListParser(data);
                    int code = doDefaultParser(parser);
                    if (code != 0) {
                        // Rows are cleared only on refresh and only after a non-zero parser code,
                        // so a failed refresh keeps the old rows.
                        if (isRefresh) {
                            if (tabIndex == 1)
                                mListData1.clear();
                            else
                                mListData2.clear();
                        }
                        if (tabIndex == 1) {
                            // Only code 2 adds the returned body; other non-zero codes just notify
                            // the adapter.
                            if (code == 2)
                                mListData1.addAll(parser.data.body);
                            mAdapter1.notifyDataSetChanged();

                            // 数据量显示
                            if (parser.data.page == null || mListData1.size() >= parser.data.page.total)
                                mListView1.setLoadMoreEnable(false);
                            else
                                mListView1.setLoadMoreEnable(true);
                        } else {
                            if (code == 2)
                                mListData2.addAll(parser.data.body);
                            mAdapter2.notifyDataSetChanged();

                            // 数据量显示
                            if (parser.data.page == null || mListData2.size() >= parser.data.page.total)
                                mListView2.setLoadMoreEnable(false);
                            else
                                mListView2.setLoadMoreEnable(true);
                        }
                    }
                }

                // 当前列表显示无数据View,判断
                if (tabIndex == 1) {
                    if (mListData1.isEmpty())
                        mEmptyView1.setVisibility(View.VISIBLE);
                    else
                        mEmptyView1.setVisibility(View.GONE);
                } else {
                    if (mListData2.isEmpty())
                        mEmptyView2.setVisibility(View.VISIBLE);
                    else
                        mEmptyView2.setVisibility(View.GONE);
                }
            }
        });
    }
}
