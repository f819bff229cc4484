// Stand-in for Google Play's in-app billing service (the Play Store app's billing, not on this machine).
// It holds the store listing a run sets up (setProduct) and the purchases a test itself records (setPurchase);
// nothing can be paid here: every purchase attempt comes back cancelled by the user.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static final Map<String, String> prices = new LinkedHashMap<>();
    private static final List<JSONObject> purchases = new ArrayList<>();

    private InAppBillingService() {
    }

    /** A run's store listing: the product and its display price. */
    public static synchronized void setProduct(String productId, String price) {
        prices.put(productId, price);
    }

    /** Test-only: records that this package's user (payload) owns the product. */
    public static synchronized void setPurchase(String packageName, String productId, String payload) {
        try {
            purchases.add(new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", UUID.randomUUID().toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void reset() {
        prices.clear();
        purchases.clear();
    }

    /**
     * Always true here, for any package or type; Google Play's billing service answers by device,
     * account and API version.
     */
    public static boolean isBillingSupported(String packageName, String type) {
        return true;
    }

    /** Details (JSON) of the listed products among those asked for. */
    public static synchronized List<String> getSkuDetails(String packageName, String type, List<String> productIds)
            throws JSONException {
        List<String> details = new ArrayList<>();
        for (String productId : productIds) {
            if (prices.containsKey(productId)) {
                details.add(new JSONObject().put("productId", productId).put("type", type)
                        .put("price", prices.get(productId)).put("title", productId)
                        .put("description", productId).toString());
            }
        }
        return details;
    }

    /** The package's owned purchases (JSON). */
    public static synchronized List<String> getPurchases(String packageName) {
        List<String> owned = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            if (packageName.equals(purchase.optString("packageName"))) {
                owned.add(purchase.toString());
            }
        }
        return owned;
    }

    /** The purchase screen's answer: there is no one to pay here, so the user cancelled. */
    public static int buy(String packageName, String productId, String payload) {
        // Nothing is recorded, so getPurchases only shows what setPurchase added; in Google Play a
        // completed buy becomes an owned purchase.
        return RESULT_USER_CANCELED;
    }
}
