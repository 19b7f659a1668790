/*
 * Contract to show an ad for an Event and report whether one is showing.
 */
package com.quasadex.Bookshelf.modules;

import android.content.Context;

import com.quasadex.Bookshelf.models.Event;

public interface Ads {

    void showAd(Context context, Event ev);

    boolean isShowing();
}
