/*
 * Feeds a ViewPager one BundleFragment per PromotionModel, with the page count tracking the list's
 * size. Every page is reported as gone on a data change, so the pager rebuilds all pages.
 * FragmentPagerAdapter then hands back the fragment it already holds for each position rather than
 * calling getItem again.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.quasadex.Bookshelf.fragments.BundleFragment;
import com.quasadex.Bookshelf.models.PromotionModel;

import java.util.ArrayList;

public class SectionBundleAdapter extends FragmentPagerAdapter {

    protected Context context;
    protected ArrayList<PromotionModel> promotionModelArrayList;

    /**
     * Takes effect on the pager only once it next asks for count and items, such as after a
     * data-change notification.
     */
    public void setPromotionModelArrayList(ArrayList<PromotionModel> promotionModelArrayList) {
        this.promotionModelArrayList = promotionModelArrayList;
    }

    public SectionBundleAdapter(Context context, FragmentManager fm, ArrayList<PromotionModel> promotionModelArrayList) {
        super(fm);
        this.context = context;
        this.promotionModelArrayList = promotionModelArrayList;
    }

    @Override
    public Fragment getItem(int position) {


        // Only called when no fragment exists yet for this position.
        return BundleFragment.getInstance(promotionModelArrayList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BundleFragment fragment = (BundleFragment) super.instantiateItem(container, position);
        // A reused fragment still carries its old model, so the list's current entry is pushed
        // into it; after the list is replaced, position 2 shows the new third entry.
        fragment.updateArguments(promotionModelArrayList.get(position));
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return promotionModelArrayList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
