// Stand-in for Google Play's in-app billing service (the com.android.vending.billing service that IabHelper talks
// to) and its purchase screen, which are not to be had here. It answers as for an account that has paid nothing:
// billing and subscriptions are supported, nothing is owned, and the purchase screen takes no payment, so a purchase
// ends as cancelled by the user. Nothing here can make a purchase paid; setAvailable(false), for tests, plays a
// device without Play billing.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BillingServiceStandIn {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String BUY_INTENT = "BUY_INTENT";

    private static boolean available = true;

    public static int isBillingSupported(String itemType) {
        return available ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** The JSON of every purchase of this item type that the account owns: none. */
    public static List<String> getPurchases(String itemType) {
        return new ArrayList<>();
    }

    /**
     * A purchase attempt: RESPONSE_CODE, and when it is RESULT_OK the BUY_INTENT that starts the purchase screen, whose
     * answer comes back to the activity that starts it for a result.
     */
    public static Bundle getBuyIntent(Context context, String sku, String itemType, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt(RESPONSE_CODE, RESULT_OK);
        reply.putParcelable(BUY_INTENT, new Intent(context, PurchaseScreen.class).putExtra("sku", sku)
                .putExtra("itemType", itemType).putExtra("developerPayload", developerPayload));
        return reply;
    }

    /** The purchase screen: nobody can pay on it, so it answers as a user who backed out. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra(RESPONSE_CODE, RESULT_USER_CANCELED));
            finish();
        }
    }

    /** For tests only: billing is available again. */
    public static synchronized void reset() {
        available = true;
    }

    /** For tests only: false answers as a device without Play billing. */
    public static synchronized void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }
}
