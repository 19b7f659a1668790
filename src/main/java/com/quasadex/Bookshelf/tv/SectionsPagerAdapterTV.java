/*
 * Supplies the TV book pager with mPageLimit pages. Every position but the last gets a
 * BookPageFragmentTV that receives its index through a Bundle, and the last position gets
 * LastPageFragmentTV.
 */
package com.quasadex.Bookshelf.tv;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quasadex.Bookshelf.utils.Constants;

/**
 * Fragment Pager Adapter that creates a page fragment for each position, and the last page
 * fragment for the final position
 */
public class SectionsPagerAdapterTV extends FragmentPagerAdapter {

    private final String LOG_TAG = SectionsPagerAdapterTV.class.getSimpleName();
    protected Context mContext;
    /**
     * Total page count including the closing page; with 5, positions 0 to 3 are book pages and 4
     * is the last page, and with 1 only the last page exists.
     */
    protected int mPageLimit;

    public SectionsPagerAdapterTV(Context context, FragmentManager fm, int pageLimit) {
        super(fm);
        mContext = context;
        mPageLimit = pageLimit;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == mPageLimit - 1) {
            return new LastPageFragmentTV();
        }

        Bundle bundle = new Bundle();
        // Stored in the fragment's arguments under Constants.PAGE, so the index stays with the
        // fragment when it is recreated.
        bundle.putInt(Constants.PAGE, position);

        BookPageFragmentTV pageFragmentTV = new BookPageFragmentTV();
        pageFragmentTV.setArguments(bundle);

        return pageFragmentTV;
    }

    @Override
    public int getCount() {

        return mPageLimit;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
