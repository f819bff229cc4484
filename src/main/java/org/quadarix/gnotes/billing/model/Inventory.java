/*
 * Holds the purchases that BillingClient fills in during an inventory query, and finds one by its
 * developer payload.
 */
package org.quadarix.gnotes.billing.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the store holds for this app.
 */
public final class Inventory {
    /**
     * Package-private and filled by BillingClient in the order the service returns the purchases.
     */
    final List<Purchase> purchases = new ArrayList<Purchase>();

    /**
     * The purchase made for the given developer payload (the user it was bought for), or null.
     */
    public Purchase getPurchase(String payload) {
        for (Purchase purchase : purchases) {
            // TextUtils.equals treats two nulls as equal, so a null payload matches the first
            // purchase that has none; with duplicates the first match wins.
            if (TextUtils.equals(payload, purchase.getDeveloperPayload())) {
                return purchase;
            }
        }
        return null;
    }
}
