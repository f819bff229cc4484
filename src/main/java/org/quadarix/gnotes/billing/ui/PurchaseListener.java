/*
 * Receives the billing-flow result for GooglePaymentPresenter and sends a successful purchase
 * whose payload matches the current user's to server verification.
 */
package org.quadarix.gnotes.billing.ui;

import android.text.TextUtils;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.billing.model.BillingResult;
import org.quadarix.gnotes.billing.model.Purchase;
import org.quadarix.gnotes.billing.model.PurchaseFinishedListener;

final class PurchaseListener implements PurchaseFinishedListener {
    final GooglePaymentPresenter presenter;

    PurchaseListener(GooglePaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        AppLog.logPaymentError("Purchase finished: " + result  + ", purchase: " + purchase);
        if (presenter.billingClient != null) {
            // A failure or a payload mismatch only hides the progress dialog, with no message. A
            // matching purchase is verified with no follow-up callback.
            if (result.isFailure()) {
                presenter.showProgress(false);
            } else if (!TextUtils.equals(GooglePaymentPresenter.getDeveloperPayload(),
                    purchase.getDeveloperPayload())) {
                presenter.showProgress(false);
            } else {
                new VerifySubscriptionTask(presenter, purchase, null).execute();
            }
        }
    }

}
