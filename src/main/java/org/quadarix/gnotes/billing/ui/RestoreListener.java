/*
 * Continues restore after billing setup. On success it queries inventory with the presenter's
 * shared inventoryListener; on failure it hides progress and shows a restore error.
 */
package org.quadarix.gnotes.billing.ui;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.billing.model.BillingResult;
import org.quadarix.gnotes.billing.model.SetupFinishedListener;

final class RestoreListener implements SetupFinishedListener {
    final GooglePaymentPresenter presenter;

    RestoreListener(GooglePaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            presenter.showProgress(false);
            presenter.showErrorDialog(R.string.dialog_title_restore_error,
                    R.string.dialog_message_init_billing_failed);
            AppLog.logPaymentErrorAlways("When queryInventor, Problem setting up in-app billing: " + result);
        } else if (presenter.billingClient != null) {
            presenter.billingClient.queryInventoryAsync(presenter.inventoryListener);
        } else {
            // The presenter was disposed during setup, so only the progress dialog shown by
            // restore is hidden.
            presenter.showProgress(false);
        }
    }
}
