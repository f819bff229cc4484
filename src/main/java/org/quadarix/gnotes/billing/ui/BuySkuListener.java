/*
 * Resumes GooglePaymentPresenter.buySku once billing setup finishes, carrying the SKU and payload
 * captured when setup was started.
 */
package org.quadarix.gnotes.billing.ui;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.billing.model.BillingResult;
import org.quadarix.gnotes.billing.model.SetupFinishedListener;

final class BuySkuListener implements SetupFinishedListener {
    final GooglePaymentPresenter presenter;
    final String skuType;
    final String payload;

    BuySkuListener(GooglePaymentPresenter presenter, String skuType, String payload) {
        this.presenter = presenter;
        this.skuType = skuType;
        this.payload = payload;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        // buySku already showed progress, so a failed setup must hide it before showing the error.
        // A successful setup hands off to launchPurchaseFlow, which queries inventory first.
        if (!result.isSuccess()) {
            presenter.showProgress(false);
            presenter.showErrorDialog(R.string.dialog_title_trade_error,
                    R.string.dialog_message_init_billing_failed);
            AppLog.logPaymentErrorAlways("When buySKU Problem setting up in-app billing: " + result);
        } else {
            AppLog.logPaymentError("buySKU < skuType = " + skuType + " , payload = " + payload + " >");
            presenter.launchPurchaseFlow(skuType, payload);
        }
    }
}
