/*
 * Handles the inventory query that launchPurchaseFlow runs before each purchase, holding the SKU
 * and payload so the billing flow can still be launched afterwards. A purchase the current user
 * already owns is verified on the server with a SubscriptionCallback that can fall back to buying.
 * If there is no such purchase, the billing flow starts at once.
 */
package org.quadarix.gnotes.billing.ui;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.billing.model.BillingResult;
import org.quadarix.gnotes.billing.model.Inventory;
import org.quadarix.gnotes.billing.model.InventoryQueryListener;
import org.quadarix.gnotes.billing.model.Purchase;

final class InventoryListener implements InventoryQueryListener {
    final GooglePaymentPresenter presenter;
    final String skuType;
    final String payload;

    InventoryListener(GooglePaymentPresenter presenter, String skuType, String payload) {
        this.presenter = presenter;
        this.skuType = skuType;
        this.payload = payload;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
        // Progress is hidden first; if verification starts, VerifySubscriptionTask shows its own
        // dialog again.
        presenter.showProgress(false);
        // A null client means the presenter was disposed while the query ran, so nothing more is
        // done.
        if (presenter.billingClient != null) {
            if (result.isFailure()) {
                presenter.showErrorDialog(R.string.dialog_title_trade_error,
                        R.string.dialog_message_query_inventory_error);
                AppLog.logPaymentErrorAlways("QueryInventory failed! response =" + result.getResponse());
            } else {
                Purchase purchase = inv.getPurchase(GooglePaymentPresenter.getDeveloperPayload());
                if (purchase != null) {
                    if (AppLog.debugEnabled) AppLog.logPaymentError("QueryInventory result: " + purchase.toString());
                    new VerifySubscriptionTask(presenter, purchase, new SubscriptionCallback(this)).execute();
                } else {
                    presenter.billingClient.launchPurchaseFlow(
                            presenter.activity, skuType, presenter.purchaseListener, payload);
                }
            }
        }
    }

}
