/*
 * Receives the outcome of BillingClient.startSetup, which calls it synchronously.
 */
package org.quadarix.gnotes.billing.model;

public interface SetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
