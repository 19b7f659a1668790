package com.quasadex.Bookshelf.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingServiceStandIn;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service: checks that billing and subscriptions are supported, reads the
 * purchases the account owns into an Inventory and starts subscription purchases. Listeners are called on the main
 * thread. One asynchronous operation runs at a time; a second one throws IllegalStateException until flagEndAsync.
 */
public class IabHelper {
    // Response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    // Codes of this helper's own errors
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    private static final String[] RESPONSE_DESC = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // The app's public key, as given (the settings leave it unset).
    private final String mSignatureBase64;
    private boolean mDebugLog;
    private boolean mSetupDone;
    private boolean mDisposed;
    private boolean mSubscriptionsSupported;
    private String mAsyncOperation;
    // The purchase whose screen is open: its request code and listener
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Connects to the billing service and reports whether in-app billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) {
                    return;
                }
                int response = BillingServiceStandIn.isBillingSupported(ITEM_TYPE_INAPP);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing support."));
                    return;
                }
                mSubscriptionsSupported =
                        BillingServiceStandIn.isBillingSupported(ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Reads the purchases the account owns, of both item types, and hands them to the listener. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (mDisposed) {
                    return;
                }
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    queryPurchases(inventory, ITEM_TYPE_INAPP);
                    if (mSubscriptionsSupported) {
                        queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                    inventory = null;
                }
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Asks the billing service to buy a subscription to sku; extraData travels with the purchase as its developer
     * payload. The service's purchase screen is started for a result with requestCode: the activity hands its answer
     * to handleActivityResult, which calls the listener with the purchase, or with a failure such as "user canceled".
     * A refusal before the screen, such as "item already owned", reaches the listener at once.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        if (!mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        logDebug("Buying " + sku + " (subs), request code " + requestCode);
        Bundle reply = BillingServiceStandIn.getBuyIntent(act, sku, ITEM_TYPE_SUBS, extraData);
        int response = reply.getInt(BillingServiceStandIn.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult((Intent) reply.getParcelable(BillingServiceStandIn.BUY_INTENT), requestCode);
    }

    /**
     * The purchase screen's answer, as the activity's onActivityResult receives it. Returns false when requestCode
     * is not that of the purchase in progress.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        if (mDisposed) {
            return true;
        }
        int response = resultCode == Activity.RESULT_OK && data != null
                ? data.getIntExtra(BillingServiceStandIn.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                : BILLING_RESPONSE_RESULT_USER_CANCELED;
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(ITEM_TYPE_SUBS, data.getStringExtra(BillingServiceStandIn.INAPP_PURCHASE_DATA));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    /** Stops this helper: no listener is called after this. */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
    }

    static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[code];
        }
        if (code == IABHELPER_BAD_RESPONSE) {
            return "Bad response received";
        }
        if (code == IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE) {
            return "Subscriptions not available";
        }
        return code + ": Unknown response";
    }

    private void queryPurchases(Inventory inventory, String itemType) throws JSONException {
        for (String json : BillingServiceStandIn.getPurchases(itemType)) {
            inventory.addPurchase(new Purchase(itemType, json));
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) {
        if (mAsyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        logDebug("Starting async operation: " + operation);
        mAsyncOperation = operation;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
