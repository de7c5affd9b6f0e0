/*
 * Fragment pager adapter with one page per category sub-fragment from the caller's list, each
 * titled with its goods category name. The list is held by reference and read directly, so it must
 * not be null, and a page and its title always come from the same element.
 */
package com.taldatec.sone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taldatec.sone.fragment.DealerGoodsCategorySubFragment;

import java.util.List;

/**
 * 经销商商品分类页
 */
public class DealerGoodsCategoryPagerAdapter extends FragmentPagerAdapter {
    private List<DealerGoodsCategorySubFragment> mFragments;

    public DealerGoodsCategoryPagerAdapter(FragmentManager fm, List<DealerGoodsCategorySubFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // The fragment's goods category must be non-null here.
        return mFragments.get(i).getGoodsCategory().name;
    }
}
