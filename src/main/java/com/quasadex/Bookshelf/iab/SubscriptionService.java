/*
 * Tracks whether the user holds the subscription product and starts its purchase, all through one
 * IabHelper. The constructor starts setup asynchronously. On success it sets canMakIAB and queries
 * inventory; gotPlansListener then sets hasActiveSubscription and forwards the result to the
 * caller's listener. subscribe does nothing until setup has succeeded. The hosting activity must
 * pass its activity results to handleActivityResult so the purchase listener can fire. After
 * dispose, helper and listener are null and late callbacks return early.
 */
package com.quasadex.Bookshelf.iab;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.iab.IabHelper.OnIabPurchaseFinishedListener;
import com.quasadex.Bookshelf.iab.IabHelper.QueryInventoryFinishedListener;
import com.quasadex.Bookshelf.utils.MetaData;

import java.util.UUID;

public class SubscriptionService {
    private static final int PURCHASE_REQUEST_CODE = 10001;
    private Boolean hasActiveSubscription = false;
    private Boolean canMakIAB = false;

    private IabHelper helper;

    private QueryInventoryFinishedListener listener;

    private QueryInventoryFinishedListener gotPlansListener = new QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // helper is null once dispose has run, so an inventory query that completes afterwards
            // is dropped.
            if(helper == null){
                return;
            }

            // On failure hasActiveSubscription keeps its previous value and the caller's listener
            // is not told.
            if(result.isFailure()){
                return;
            }

            // The flag depends only on whether the inventory holds a purchase for the one SKU from
            // MetaData; any other product is ignored.
            hasActiveSubscription = inv.getPurchase(MetaData.getBillingSKUEN()) != null;
            if(listener != null){
                listener.onQueryInventoryFinished(result, inv);
            }
        }
    };

    public SubscriptionService(QueryInventoryFinishedListener packagesLoadedListener) {
        listener = packagesLoadedListener;
        helper = new IabHelper(App.getInstance().getApplicationContext(), MetaData.getBillingKey());
        helper.enableDebugLogging(true);

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if(!result.isSuccess()){
                    return;
                }

                // Setup can complete after dispose, so canMakIAB stays false and no query starts.
                if(helper == null){
                    return;
                }

                canMakIAB = true;
                helper.queryInventoryAsync(gotPlansListener);
            }
        });
    }

    public Boolean getHasActiveSubscription() {
        return hasActiveSubscription;
    }

    public void subscribe(Activity activity){
        subscribe(activity, null);
    }
    public void subscribe(Activity activity, String tempOrder){
        // Calls made before setup succeeds, or after it failed, are silently ignored with no
        // message to the user.
        if(!canMakIAB){
            return;
        }

        OnIabPurchaseFinishedListener purchaseFinishedListener = new OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if(result.isSuccess()){
                    hasActiveSubscription = true;
                }
            }
        };

        try {
            // A fresh random UUID is generated for every purchase attempt.
            String id = UUID.randomUUID().toString();
            helper.launchSubscriptionPurchaseFlow(
                    activity,
                    MetaData.getBillingSKUEN(),
                    PURCHASE_REQUEST_CODE,
                    purchaseFinishedListener,
                    id);
        }catch (IllegalStateException ex){
            // The helper reports a busy state with IllegalStateException; the user sees an
            // in-progress message before flagEndAsync is called.
            Toast.makeText(activity, R.string.operation_in_progress, Toast.LENGTH_LONG).show();
            helper.flagEndAsync();
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        // Returns false once dispose has run, without touching the helper.
        return helper != null && helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void flagEndAsync(){
        if(helper != null){
            helper.flagEndAsync();
        }
    }

    public Boolean getCanMakIAB() {
        return canMakIAB;
    }

    /**
     * canMakIAB is not reset here, only helper and listener are cleared.
     */
    public void dispose(){
        if(helper != null){
            helper.dispose();
        }
        helper = null;
        listener = null;
    }
}
