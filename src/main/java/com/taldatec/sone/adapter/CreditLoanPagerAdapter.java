/*
 * Supplies a two-page pager: page 0 is SYSDLoanFragment, titled U金库, and page 1 is
 * CreditManagerListFragment, titled 信用. Both fragments are created once in the constructor, and
 * getItem returns those same instances every time.
 */
package com.taldatec.sone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taldatec.sone.fragment.CreditManagerListFragment;
import com.taldatec.sone.fragment.SYSDLoanFragment;

/**
 * 类 名：CreditLoanPagerAdapter
 * <p/>
 * 描 述：我的信用/U金库父Fragment
 * <p/>
 */
public class CreditLoanPagerAdapter extends FragmentPagerAdapter {
    private SYSDLoanFragment mLoanFragment;
    private CreditManagerListFragment mCreditManagerListFragment;

    public CreditLoanPagerAdapter(FragmentManager fm) {
        super(fm);
        mLoanFragment = new SYSDLoanFragment();
        mCreditManagerListFragment = new CreditManagerListFragment();
    }

    @Override
    public Fragment getItem(int i) {
        // Any index but 0 maps to the credit page; getPageTitle uses the same test, so each page
        // stays paired with its title.
        return i == 0 ? mLoanFragment : mCreditManagerListFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return i == 0 ? "U金库" : "信用";
    }
}
