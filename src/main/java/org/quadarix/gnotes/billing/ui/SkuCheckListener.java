/*
 * Continues checkSkuDetails once billing setup finishes, passing on the caller's PayCallback.
 */
package org.quadarix.gnotes.billing.ui;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.pay.PayCallback;
import org.quadarix.gnotes.billing.model.BillingResult;
import org.quadarix.gnotes.billing.model.SetupFinishedListener;

final class SkuCheckListener implements SetupFinishedListener {
    final GooglePaymentPresenter presenter;
    final PayCallback request;

    SkuCheckListener(GooglePaymentPresenter presenter, PayCallback request) {
        this.presenter = presenter;
        this.request = request;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            // This path shows no progress dialog, so a failure only needs the error dialog.
            presenter.showErrorDialog(R.string.dialog_title_trade_error,
                    R.string.dialog_message_init_billing_failed);
            AppLog.logPaymentErrorAlways("When checkSkuDetails, Problem setting up in-app billing: " + result);
        } else {
            // Same guard as in checkSkuDetails; storing the task on the presenter lets later calls
            // see that it is running.
            if (presenter.skuDetailsTask == null || !presenter.skuDetailsTask.isRunning()) {
                presenter.skuDetailsTask = new SubscriptionLoadTask(presenter, request);
                presenter.skuDetailsTask.execute();
            }
        }
    }
}
