/*
 * Lists the knowledge articles of one type for one brand, fetched from "knowledge/query" into a
 * list the adapter shares. onCreate restores the type and brand id from the arguments and builds
 * the adapter over mListData. onCreateView attaches the adapter to the ListView and prepares the
 * empty view. onResume requests data until a load has succeeded; after that it only switches
 * between the list and the empty view. Tapping a row opens KnowledgeDetailActivity with that
 * entry's id and the brand id.
 */
package com.taldatec.sone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sone.KnowledgeDetailActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.adapter.KnowledgeListAdapter;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.KnowledgeListParser;
import com.taldatec.sone.model.Knowledge;
import com.taldatec.sone.model.KnowledgeTypes;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private KnowledgeTypes mKnowledgeTypes;
    /**
     * Set to true for any non-zero parser result, even one that adds no rows, and never reset.
     */
    private boolean mLoadSuccess;
    private View mEmptyView;
    private final String TAG = "KnowledgeListFragment";
    private ListView mListView;
    private String mBrandId;
    private KnowledgeListAdapter mAdapter;
    /**
     * The same instance is handed to the adapter in onCreate and is only appended to, never
     * replaced. That is why notifyDataSetChanged is enough for new rows to appear.
     */
    private List<Knowledge> mListData = new ArrayList<>();

    /**
     * The fields serve the page title at once; the arguments give them back to a fragment the
     * system recreates.
     */
    public static KnowledgeListFragment newInstance(KnowledgeTypes type, String brandId) {
        KnowledgeListFragment instance = new KnowledgeListFragment();
        instance.mKnowledgeTypes = type;
        instance.mBrandId = brandId;
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putString("brandId", brandId);
        instance.setArguments(args);
        return instance;
    }

    public KnowledgeTypes getKnowledgeTypes() {
        return mKnowledgeTypes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the fields after recreation. The fragment must have been built through
        // newInstance, since without arguments getArguments() returns null and this line throws.
        mKnowledgeTypes = (KnowledgeTypes) getArguments().getSerializable("type");
        mBrandId = getArguments().getString("brandId");
        mAdapter = new KnowledgeListAdapter(getActivity(), mListData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_knowledge, container, false);
        mListView = (ListView) v.findViewById(R.id.listview_fragment_knowledge);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mEmptyView = v.findViewById(R.id.list_empty_view);
        // INVISIBLE hides the icon but keeps the space it takes in the empty layout.
        mEmptyView.findViewById(R.id.ivIcon_listview_empty_layout).setVisibility(View.INVISIBLE);
        ((TextView) mEmptyView.findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无数据");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failed request leaves the flag false, so each onResume retries. No progress dialog is
        // shown for this request.
        if (!mLoadSuccess) {
            loadData();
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
        Intent mIntent = new Intent(getActivity(), KnowledgeDetailActivity.class);
        // The click position is used directly as the index into mListData.
        mIntent.putExtra("dataId", mListData.get(position).id);
        mIntent.putExtra("brandId", mBrandId);
        startActivity(mIntent);
    }

    private void loadData() {
        HttpRequest httpRequest = new HttpRequest(getActivity());
        httpRequest.addBodyParam("type", mKnowledgeTypes.type);
        httpRequest.addBodyParam("brandId", mBrandId);
        httpRequest.exec("knowledge/query", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int resultCode, String errorMsg) {
                if (doDefaultCallback(data, resultCode, errorMsg)) {
                    KnowledgeListParser parser = new KnowledgeListParser(data);
                    int result = doDefaultParser(parser);
                    // Only result 2 adds rows; any other non-zero result still marks the data as
                    // loaded. For example, result 1 leaves the list empty and shows the empty
                    // view, and no later onResume requests again.
                    if (result != 0) {
                        mLoadSuccess = true;
                        if (result == 2) {
                            // Rows are appended without clearing the list first.
                            mListData.addAll(parser.data.body);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs after every outcome, so a failed request still settles which of the two
                // views shows.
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
