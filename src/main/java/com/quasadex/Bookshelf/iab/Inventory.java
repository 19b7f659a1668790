package com.quasadex.Bookshelf.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the account owns, by SKU, as IabHelper.queryInventoryAsync reads them.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** Returns the purchase of this SKU, or null when the account does not own it. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    @Override
    public String toString() {
        return "Inventory" + mPurchaseMap.values();
    }
}
