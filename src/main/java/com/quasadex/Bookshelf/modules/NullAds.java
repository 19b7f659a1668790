/*
 * Ads implementation whose showAd does nothing and whose isShowing always returns false.
 */
package com.quasadex.Bookshelf.modules;

import android.content.Context;

import com.quasadex.Bookshelf.models.Event;

public class NullAds implements Ads {
    @Override
    public void showAd(Context context, Event ev) {
        // Do nothing
    }

    @Override
    public boolean isShowing() {
        return false;
    }
}
