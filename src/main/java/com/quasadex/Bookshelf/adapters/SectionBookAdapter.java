/*
 * Supplies a fixed number of ViewPager pages, one fragment per book index. Each page is a new
 * BookFragment, or a DeleteBookFragment when isDeleteView is set, and receives its index under the
 * "page" argument.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quasadex.Bookshelf.fragments.BookFragment;
import com.quasadex.Bookshelf.fragments.DeleteBookFragment;

public class SectionBookAdapter extends FragmentPagerAdapter {

    private Context context;
    /**
     * Fixed at construction; showing a different page count needs a new adapter.
     */
    private int bookCount;
    private boolean isDeleteView;

    public SectionBookAdapter(Context context, FragmentManager fragmentManager, int bookCount, boolean isDeleteView) {
        super(fragmentManager);
        this.context = context;
        this.bookCount = bookCount;
        this.isDeleteView = isDeleteView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null means pages carry no title.
        return null;
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
     * page's arguments are set once, at creation.
     */
    @Override
    public Fragment getItem(int position) {

        final Fragment bookFragment;

        final Bundle bundle = new Bundle();
        bundle.putInt("page", position);

        if (isDeleteView) {
            bookFragment = new DeleteBookFragment();
            bookFragment.setArguments(bundle);
        } else {
            bookFragment = new BookFragment();
            bookFragment.setArguments(bundle);
        }

        return bookFragment;

    }

    @Override
    public int getCount() {
        return bookCount;
    }
}
