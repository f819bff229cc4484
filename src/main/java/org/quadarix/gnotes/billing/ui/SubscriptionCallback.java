/*
 * Follows up the verification of a purchase that InventoryListener found before buying. With
 * non-null info, it shows the success dialog when the result is pro and runs the user-info flow.
 * Null info, returned for example when the purchase was already consumed, falls back to launching
 * the billing flow with the captured SKU and payload.
 */
package org.quadarix.gnotes.billing.ui;

import org.quadarix.gnotes.sync.model.payment.SubscriptionInfo;

final class SubscriptionCallback implements SubscriptionCallback2 {
    final InventoryListener inventoryListener;

    SubscriptionCallback(InventoryListener inventoryListener) {
        this.inventoryListener = inventoryListener;
    }

    @Override
    public void onSubscriptionLoaded(SubscriptionInfo info) {
        if (info != null) {
            if (info.getIsPro()) {
                inventoryListener.presenter.onPaymentSuccess();
            }
            inventoryListener.presenter.startPaymentFlow();
        } else {
            inventoryListener.presenter.billingClient.launchPurchaseFlow(
                    inventoryListener.presenter.activity, inventoryListener.skuType,
                    inventoryListener.presenter.purchaseListener, inventoryListener.payload);
        }
    }
}
