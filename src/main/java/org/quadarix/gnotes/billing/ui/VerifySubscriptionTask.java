/*
 * Verifies a Google purchase with the server and reacts to the result. onPreExecute shows
 * progress, and doInBackground calls verifyPurchase, which asks
 * UserProSyncDispatcher.verifyGoogleSubscription. onResult hides progress, then either offers a
 * retry or reports success, runs startPaymentFlow and passes the SubscriptionInfo to the optional
 * callback. verifyPurchase sets verificationFailed for onResult to read; the flag is never reset,
 * and a retry builds a new task.
 */
package org.quadarix.gnotes.billing.ui;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.billing.model.Purchase;
import org.quadarix.gnotes.sync.client.UserProSyncDispatcher;
import org.quadarix.gnotes.sync.exception.PurchaseAlreadyConsumeException;
import org.quadarix.gnotes.sync.model.payment.SubscriptionInfo;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.widget.GNotesDialog;

final class VerifySubscriptionTask extends BackgroundTask {
    final GooglePaymentPresenter presenter;
    final Purchase purchase;
    final SubscriptionCallback2 callback;
    /**
     * Set only by a general exception in verifyPurchase; onResult reads it to decide whether to
     * show the retry dialog.
     */
    private boolean verificationFailed = false;

    VerifySubscriptionTask(GooglePaymentPresenter presenter, Purchase purchase, SubscriptionCallback2 callback) {
        this.presenter = presenter;
        this.purchase = purchase;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground() {
        return verifyPurchase();
    }

    @Override
    protected void onPreExecute() {
        presenter.showProgress(true);
    }

    @Override
    protected void onResult(Object result) {
        SubscriptionInfo info = (SubscriptionInfo) result;
        presenter.showProgress(false);
        // On failure the callback isn't called, and retry or cancel is left to the user.
        if (verificationFailed) {
            GNotesDialog dialog = new GNotesDialog(presenter.activity);
            dialog.setTitle(R.string.dialog_title_upgrade_failed);
            dialog.setMessage(R.string.dialog_message_verify_failed);
            dialog.setPositiveButton(R.string.retry, new RetryClickListener(
                    presenter, purchase, callback, dialog));
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.show();
        } else {
            if (info != null && AppLog.debugEnabled) {
                AppLog.logPaymentError("verifySubscription result SubscriptionInfo : < userName = "
                        + info.getUserName() + ", subscribeType = " + info.getSubscribeType()
                        + ", proEndDate = " + info.getProEndDate() + ", isPro = " + info.getIsPro()
                        + ", needSubscribe = " + info.isNeedSubscribe() + " >");
            }
            // Only a pro result shows the success dialog and sends the "g_pay_ok" event. The
            // user-info flow and the callback run for any result that didn't fail, including null
            // info.
            if (info != null && info.getIsPro()) {
                presenter.onPaymentSuccess();
                GoogleAnalyticsHelper.sendEvent("pro", "g_pay_ok",
                        presenter.activity.getIntent().getStringExtra("analytic_param_pro"));
            }
            presenter.startPaymentFlow();
            if (callback != null) {
                callback.onSubscriptionLoaded(info);
            }
        }
    }

    /**
     * There are three outcomes. Success returns the SubscriptionInfo. When the purchase was
     * already consumed, it returns null with verificationFailed still false, and onResult treats
     * this as a plain non-pro result. Any other exception returns null with verificationFailed set
     * to true.
     */
    private SubscriptionInfo verifyPurchase() {
        try {
            AppLog.logPaymentError("<<< Purchase have paid >>> " + purchase.toString());
            return UserProSyncDispatcher.verifyGoogleSubscription(
                    purchase.getPackageName(),
                    purchase.getProductId(),
                    purchase.getToken(),
                    purchase.getOrderId());
        } catch (PurchaseAlreadyConsumeException e) {
            AppLog.logPaymentException(e);
        } catch (Exception e) {
            AppLog.error(GooglePaymentPresenter.TAG, e.getMessage(), e);
            verificationFailed = true;
        }
        return null;
    }

}
