/*
 * Handles the inventory query behind restore. A purchase found for the current user is verified on
 * the server, while a failed query or an empty result shows a restore error. Unlike
 * InventoryListener, it never starts a purchase.
 */
package org.quadarix.gnotes.billing.ui;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.billing.model.BillingResult;
import org.quadarix.gnotes.billing.model.Inventory;
import org.quadarix.gnotes.billing.model.InventoryQueryListener;
import org.quadarix.gnotes.billing.model.Purchase;

final class RestoreInventoryListener implements InventoryQueryListener {
    final GooglePaymentPresenter presenter;

    RestoreInventoryListener(GooglePaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
        // The presenter was disposed, so only the progress dialog is hidden.
        if (presenter.billingClient == null) {
            presenter.showProgress(false);
            return;
        }
        if (result.isFailure()) {
            presenter.showErrorDialog(R.string.dialog_title_restore_error,
                    R.string.dialog_message_query_inventory_error);
            AppLog.logPaymentErrorAlways("QueryInventory failed! response =" + result.getResponse());
            presenter.showProgress(false);
            return;
        }

        Purchase purchase = inv.getPurchase(GooglePaymentPresenter.getDeveloperPayload());
        if (purchase != null) {
            if (AppLog.debugEnabled) AppLog.logPaymentError("QueryInventory result: " + purchase.toString());
            // Progress stays up here: VerifySubscriptionTask finds the dialog already showing,
            // reuses it, and hides it when verification ends.
            new VerifySubscriptionTask(presenter, purchase, null).execute();
        } else {
            presenter.showErrorDialog(R.string.dialog_title_restore_error,
                    R.string.dialog_message_no_inventory);
            AppLog.logPaymentError("QueryInventory result : No Inventory");
            presenter.showProgress(false);
        }
    }

}
