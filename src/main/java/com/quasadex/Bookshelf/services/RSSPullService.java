/*
 * IntentService that queues intents on one worker thread named by its constructor, but it ignores
 * every intent it receives.
 */
package com.quasadex.Bookshelf.services;

import android.app.IntentService;
import android.content.Intent;

public class RSSPullService extends IntentService {

    public RSSPullService() {
        super("RSSPullService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
