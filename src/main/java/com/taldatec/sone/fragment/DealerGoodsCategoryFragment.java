/*
 * Shows a dealer's goods categories as swipeable tabs, one DealerGoodsCategorySubFragment per
 * category. On the first view creation, loadCategory fetches the category list for mDealerId and
 * wraps each returned category in a sub-fragment appended to mFragmentList. The pager adapter
 * shares that list, so after the fetch both the adapter and the tab indicator are notified, and
 * tabs and pages appear together.
 */
package com.taldatec.sone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.sone.R;
import com.taldatec.sone.adapter.DealerGoodsCategoryPagerAdapter;
import com.taldatec.sone.http.GoodsCategoryParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.GoodsCategory;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DealerGoodsCategoryFragment extends BaseFragment {

    private final String TAG = "DealerGoodsCategoryFragment";

    private ViewPager mViewPager;

    private TabPageIndicator mPageIndicator;

    private DealerGoodsCategoryPagerAdapter mAdapter;

    /**
     * Outlives the view, so a rebuilt view gets a new adapter over the same pages and skips the
     * request.
     */
    private List<DealerGoodsCategorySubFragment> mFragmentList = new ArrayList<>();

    private String mDealerId;

    /**
     * The arguments give the dealer id back to a fragment the system recreates.
     */
    public static DealerGoodsCategoryFragment newInstance(String dealerId) {
        DealerGoodsCategoryFragment fragment = new DealerGoodsCategoryFragment();
        Bundle args = new Bundle();
        args.putString("dealerId", dealerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDealerId = getArguments().getString("dealerId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dealer_goods_category, container, false);
        initView(v);

        if (mFragmentList.isEmpty()) {
            loadCategory();
        }

        return v;
    }

    private void initView(View v) {
        mPageIndicator =
            (TabPageIndicator) v.findViewById(R.id.indicator_fragment_dealer_goods_category);
        mViewPager = (ViewPager) v.findViewById(R.id.pager_fragment_dealer_goods_category);
        // The child fragment manager ties the category pages to this fragment, and the adapter
        // reads mFragmentList directly, so later additions show after notifyDataSetChanged.
        mAdapter = new DealerGoodsCategoryPagerAdapter(getChildFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mAdapter);
        // The indicator takes its tabs from the pager's adapter, so it is attached only after
        // setAdapter.
        mPageIndicator.setViewPager(mViewPager);
    }

    private void loadCategory() {
        showProgressDialog(getString(R.string.loading));

        HttpRequest httpRequest = new HttpRequest(getActivity());
        // Requests categories with parentId 0 for this dealer.
        httpRequest.addBodyParam("parentId", 0);
        httpRequest.addBodyParam("dealerId", mDealerId);
        httpRequest.exec("goods/querycategorylist", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String msg) {
                dismissProgressDialog();

                if (doDefaultCallback(data, status, msg)) {
                    GoodsCategoryParser parser = new GoodsCategoryParser(data);
                    // Only a parser result of 2 adds pages; any other result leaves the pager as
                    // it was.
                    if (doDefaultParser(parser) == 2) {
                        for (GoodsCategory category : parser.data.body) {
                            DealerGoodsCategorySubFragment fragment =
                                DealerGoodsCategorySubFragment.getInstance(category, mDealerId);
                            mFragmentList.add(fragment);
                        }

                        mAdapter.notifyDataSetChanged();
                        // The indicator rebuilds its tabs only when told, so it is notified
                        // separately after the adapter.
                        mPageIndicator.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
