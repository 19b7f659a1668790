// Stand-in for Google Play's in-app billing service (the com.android.vending.billing service that IabHelper talks
// to), which is not to be had here. It answers as for an account that has paid nothing: billing and subscriptions
// are supported, nothing is owned, and a purchase ends without one (there is no Play purchase screen to pay on, so
// the user cancelled). Only test code may set it to paid: markPurchased records an owned purchase, and nothing in
// the app calls it.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    // item type ("inapp" or "subs") -> SKU -> the purchase's JSON
    private static final Map<String, Map<String, String>> owned = new LinkedHashMap<>();
    private static int orders;

    public static int isBillingSupported(String itemType) {
        return RESULT_OK;
    }

    /** The JSON of every purchase of this item type that the account owns. */
    public static synchronized List<String> getPurchases(String itemType) {
        return new ArrayList<>(owned(itemType).values());
    }

    /** A purchase attempt: RESPONSE_CODE, and INAPP_PURCHASE_DATA when it is RESULT_OK (never, here). */
    public static synchronized Bundle buy(String sku, String itemType, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt(RESPONSE_CODE, owned(itemType).containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        return reply;
    }

    /** For tests only: records that the account owns the SKU, as if it had been paid for. */
    public static synchronized void markPurchased(String itemType, String sku) {
        orders++;
        owned(itemType).put(sku, "{\"orderId\":" + JSONObject.quote("STANDIN." + orders)
                + ",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"developerPayload\":\"\""
                + ",\"purchaseToken\":" + JSONObject.quote(UUID.randomUUID().toString()) + "}");
    }

    /** For tests only: forgets every recorded purchase. */
    public static synchronized void reset() {
        owned.clear();
    }

    private static Map<String, String> owned(String itemType) {
        Map<String, String> purchases = owned.get(itemType);
        if (purchases == null) {
            purchases = new LinkedHashMap<>();
            owned.put(itemType, purchases);
        }
        return purchases;
    }
}
