/*
 * Fragment pager adapter with one page per news list fragment, each titled with the newsTypeName
 * of its news type. The list is held by reference and must be non-null.
 */
package com.taldatec.sone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taldatec.sone.fragment.NewsListFragment;

import java.util.List;

/**
 * 资讯分类页
 */
public class NewsPagerAdapter extends FragmentPagerAdapter {
    private List<NewsListFragment> mFragments;

    public NewsPagerAdapter(FragmentManager fm, List<NewsListFragment> fragments) {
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
        // getNewseType must return a non-null type for the title.
        return mFragments.get(i).getNewseType().newsTypeName;
    }
}
