/*
 * Shows help articles for one brand as tabs, one KnowledgeListFragment per knowledge type fetched
 * from the server. initView binds the pager to a KnowledgePagerAdapter built over mFragmentList
 * and attaches the tab indicator. loadKnowledgeTypes, started right after, fills that list for the
 * brandId extra and then notifies both adapter and indicator so the tabs appear.
 */
package com.taldatec.sone;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldatec.sone.adapter.KnowledgePagerAdapter;
import com.taldatec.sone.fragment.KnowledgeListFragment;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.KnowledgeTypeParser;
import com.taldatec.sone.model.KnowledgeTypes;
import com.taldatec.sone.util.SToast;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "KnowledgeActivity";
    private ViewPager mViewPager;
    private TabPageIndicator mPageIndicator;
    /**
     * Starts empty; the adapter is built over it in initView before any fragment exists.
     */
    private List<KnowledgeListFragment> mFragmentList = new ArrayList<KnowledgeListFragment>();

    private KnowledgePagerAdapter mAdapter;
    private String mBrandId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);

        mBrandId = getIntent().getStringExtra("brandId");
        initView();
        loadKnowledgeTypes();
    }

    private void initView(){
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle_common_title);
        tvTitle.setText("支持/帮助");


        mPageIndicator = (TabPageIndicator)findViewById(R.id.indicator_activity_knowledge);
        mViewPager = (ViewPager)findViewById(R.id.pager_activity_knowledge);

        mAdapter = new KnowledgePagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ivBack_common_title){
            finish();
        }
    }

    private void loadKnowledgeTypes(){
        HttpRequest httpRequest = new HttpRequest(this);
        showProgressDialog(getString(R.string.loading));
        httpRequest.addBodyParam("brandId", mBrandId);
        httpRequest.exec("knowledge/get/knowledgetypes", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if(doDefaultCallback(data, status, error)) {
                    KnowledgeTypeParser parser = new KnowledgeTypeParser(data);
                    int ret = doDefaultParser(parser);
                    // Only 1 shows an error toast; any other value besides 2 shows nothing and
                    // leaves the tabs empty.
                    if(ret == 1){
                        SToast.makeText(KnowledgeActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
                    }else if(ret == 2){
                        List<KnowledgeTypes> types = parser.data.body;

                        // One tab per knowledge type
                        for (KnowledgeTypes type:types) {
                            // Tabs follow the server's order of types, each fragment getting its
                            // type and the brand id; an empty list gives no tabs.
                            KnowledgeListFragment fragment = KnowledgeListFragment.newInstance(type, mBrandId);
                            mFragmentList.add(fragment);
                        }

                        mAdapter.notifyDataSetChanged();
                        // The indicator is notified on its own, after the adapter, so its tabs
                        // follow the new pages.
                        mPageIndicator.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
