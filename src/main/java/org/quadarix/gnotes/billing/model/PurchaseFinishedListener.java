/*
 * Receives the outcome of a purchase flow; the purchase is null whenever the result is a failure.
 */
package org.quadarix.gnotes.billing.model;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
