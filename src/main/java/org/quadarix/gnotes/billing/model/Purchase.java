/*
 * Parses one purchase record from its JSON text and keeps the raw text and signature next to the
 * parsed fields. Fields are set only in the constructor, and nothing in the class changes them
 * afterwards. InventoryListener, RestoreInventoryListener and PurchaseListener receive instances.
 * VerifySubscriptionTask reads the package name, product id, token and order id to verify a
 * purchase on the server.
 */
package org.quadarix.gnotes.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    String itemType;
    String orderId;
    String packageName;
    String productId;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String token;
    String originalJson;
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature)
            throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        // Throws JSONException if the text isn't a JSON object. Missing keys don't throw, because
        // optString yields "" and optLong and optInt yield 0.
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        productId = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Reads "token" and falls back to "purchaseToken" when that key is absent, so either JSON
        // shape yields a token. With neither key present the token is "".
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }


    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase{" +
                "mItemType='" + itemType + '\'' +
                ", mOrderId='" + orderId + '\'' +
                ", mPackageName='" + packageName + '\'' +
                ", mSku='" + productId + '\'' +
                ", mPurchaseTime=" + purchaseTime +
                ", mPurchaseState=" + purchaseState +
                ", mDeveloperPayload='" + developerPayload + '\'' +
                ", mToken='" + token + '\'' +
                ", mOriginalJson='" + originalJson + '\'' +
                ", mSignature='" + signature + '\'' +
                '}';
    }
}
