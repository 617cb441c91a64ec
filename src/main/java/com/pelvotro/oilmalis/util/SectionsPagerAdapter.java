/*
 * Hands the pager a fixed number of pages. Each position gets a new PageFragment built for the
 * page number one above that position.
 */
package com.pelvotro.oilmalis.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Gives the pager one PageFragment per page. Position p shows page p + 1, so position 4 shows
 * "5.jpg".
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set once in the constructor. It never changes afterwards, so the number of pages the pager
     * shows is fixed.
     */
    private final int mCount;

    public SectionsPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        mCount = count;
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
