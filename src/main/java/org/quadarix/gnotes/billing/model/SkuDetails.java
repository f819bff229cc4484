/*
 * Parses a product-details JSON string into a few fields and keeps the raw JSON for toString.
 * GooglePaymentPresenter.buySku looks these up by option id and uses getProductId as the SKU to
 * buy.
 */
package org.quadarix.gnotes.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    String itemType;
    String json;
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Without an explicit item type, the details are tagged "inapp".
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
