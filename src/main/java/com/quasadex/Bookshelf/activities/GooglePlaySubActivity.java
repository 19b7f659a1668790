package com.quasadex.Bookshelf.activities;

import android.support.v4.app.FragmentActivity;

import com.quasadex.Bookshelf.iab.IabHelper;
import com.quasadex.Bookshelf.iab.IabResult;
import com.quasadex.Bookshelf.iab.Inventory;
import com.quasadex.Bookshelf.utils.MetaData;

/**
 * Not an activity but a one-shot helper: it sets up Play billing, queries the owned items, hands a
 * successful inventory to the listener and disposes of the billing connection.
 */
public class GooglePlaySubActivity {
    private IabHelper helper;

    public GooglePlaySubActivity(FragmentActivity activity, final IabHelper.QueryInventoryFinishedListener listener) {
        helper = new IabHelper(activity.getApplicationContext(), MetaData.getBillingKey());
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    helper.dispose();
                    return;
                }
                helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isSuccess()) {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                        helper.dispose();
                    }
                });
            }
        });
    }
}
