/*
 * Receives the result and the purchases of BillingClient.queryInventoryAsync, posted to the main
 * thread.
 */
package org.quadarix.gnotes.billing.model;

public interface InventoryQueryListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
