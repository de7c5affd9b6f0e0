/*
 * Supplies a two-page pager for one bill. Page 0 is the spending list and page 1 is the repayment
 * list; both are built in the constructor by CreditBillDetailListFragment.newInstance with type 0
 * or 1 and the same preId.
 */
package com.taldatec.sone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taldatec.sone.fragment.CreditBillDetailListFragment;

/**
 * 消费明细 / 还款明细
 */
public class CreditBillDetailPagerAdapter extends FragmentPagerAdapter {
    private CreditBillDetailListFragment mFragment1;
    private CreditBillDetailListFragment mFragment2;


    public CreditBillDetailPagerAdapter(FragmentManager fm, String preId) {
        super(fm);
        mFragment1 = CreditBillDetailListFragment.newInstance(0, preId);
        mFragment2 = CreditBillDetailListFragment.newInstance(1, preId);

    }

    @Override
    public Fragment getItem(int i) {
        // Any index other than 0 returns the repayment fragment; getCount limits the pager to
        // indexes 0 and 1.
        return i == 0 ? mFragment1 : mFragment2;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return i == 0 ? "消费明细" : "还款明细";
    }
}
