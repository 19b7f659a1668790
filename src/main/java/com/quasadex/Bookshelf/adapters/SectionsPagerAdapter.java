/*
 * Supplies a ViewPager with pageLimit BookPageFragment pages, each told only its index under the
 * "page" key. Fragments are kept in a map by position, so repeated getItem calls for one position
 * return the same instance.
 */
package com.quasadex.Bookshelf.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quasadex.Bookshelf.fragments.BookPageFragment;

import java.util.HashMap;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    private final String LOG_TAG = SectionsPagerAdapter.class.getSimpleName();

    //Number of pages
    private int pageLimit;

    //Is portrait and tv
    private boolean isPortraitTV;

    //Caches created page fragments by position
    private HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();

    public SectionsPagerAdapter(FragmentManager fm, int pageLimit,boolean isPortraitTV) {
        super(fm);
        this.pageLimit = pageLimit;
        this.isPortraitTV = isPortraitTV;
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned as is, with its original arguments; asking twice for
        // position 3 yields one fragment whose page is 3.
        if(fragmentHashMap.get(position) != null){
            return fragmentHashMap.get(position);
        }

        Bundle args = new Bundle();
        args.putInt("page", position);
        BookPageFragment fragment = new BookPageFragment();

        fragment.setArguments(args);
        // Stored before returning, so the next call for this position takes the early return
        // above.
        fragmentHashMap.put(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at construction; positions run from 0 to pageLimit - 1.
        return this.pageLimit;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
