/*
 * Parses one purchase JSON string into immutable fields, keeping the raw string for toString; the
 * item type is passed in by the caller, not read from the JSON. Inventory.addPurchase stores each
 * instance under getSku.
 */
package com.quasadex.Bookshelf.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase the account owns, parsed from the JSON the billing service hands back.
 */
public class Purchase {
    private final String mItemType;
    private final String mOrderId;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;

    /**
     * productId is the only key read with getString, so JSON without it throws JSONException and
     * no Purchase is built; the other keys use opt methods and fall back to an empty string or 0
     * when absent.
     */
    public Purchase(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mItemType = itemType;
        mOrderId = o.optString("orderId");
        mSku = o.getString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mOriginalJson = json;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
