/*
 * Fragment pager adapter with one page per knowledge list fragment, each titled with the typeName
 * of its knowledge type. The list is held by reference and its size is read directly, so it must
 * be non-null.
 */
package com.taldatec.sone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taldatec.sone.fragment.KnowledgeListFragment;

import java.util.List;

/**
 * 品牌知识分类页
 */
public class KnowledgePagerAdapter extends FragmentPagerAdapter {
    private List<KnowledgeListFragment> mFragments;

    public KnowledgePagerAdapter(FragmentManager fm, List<KnowledgeListFragment> fragments) {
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
        // getKnowledgeTypes must return a non-null type for the tab title.
        return mFragments.get(i).getKnowledgeTypes().typeName;
    }
}
