/*
 * Feeds the tutorial ViewPager ViewTutorialFragment pages, each given only its index under the
 * "page" key. The page count depends on the portrait_only boolean resource, so it can differ
 * between resource configurations.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.fragments.ViewTutorialFragment;

public class ViewTutorialPagerAdapter extends FragmentPagerAdapter {

    private final String LOG_TAG = ViewTutorialPagerAdapter.class.getSimpleName();

    private Context mContext;

    public ViewTutorialPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; FragmentPagerAdapter calls this only when it holds
        // none for the position.
        Bundle arguments = new Bundle();
        arguments.putInt("page", position);
        ViewTutorialFragment fragment = new ViewTutorialFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // Three pages when portrait_only resolves to true, otherwise a single page at position 0.
        return mContext.getResources().getBoolean(R.bool.portrait_only) ? 3 : 1;
    }

}
