/*
 * Feeds a ViewPager a fixed number of ChildFragment pages, each built with its page index and the
 * whole child list. The page count comes from the constructor, not from the list's size, so the
 * two are set independently.
 */
package com.quasadex.Bookshelf.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quasadex.Bookshelf.fragments.ChildFragment;
import com.quasadex.Bookshelf.models.ChildModel;

import java.util.ArrayList;

public class SectionsChildrenAdapter extends FragmentPagerAdapter {
    private final String LOG_TAG = SectionsChildrenAdapter.class.getSimpleName();

    //Number of pages
    private int pageLimit;
    private ArrayList<ChildModel> childModelArrayList;

    public SectionsChildrenAdapter(FragmentManager fm, int pageLimit, ArrayList<ChildModel> childModelArrayList) {
        super(fm);
        this.pageLimit = pageLimit;
        this.childModelArrayList = childModelArrayList;
    }

    @Override
    public Fragment getItem(int position) {

        Bundle args = new Bundle();
        // Every page receives the same full list and differs only in its "page" index; for
        // example, the third page gets index 2.
        args.putInt("page", position);
        args.putSerializable("children", childModelArrayList);
        ChildFragment fragment = new ChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at construction, so positions run from 0 to pageLimit - 1 whatever the list holds.
        return this.pageLimit;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone on a data change, so the pager rebuilds all pages after
        // notification.
        return POSITION_NONE;
    }

}
