/*
 * Loads subscription prices for GooglePaymentPresenter. doInBackground fetches subscription
 * specifications and asks the presenter's billing client for the matching SKU details, and
 * onResult builds a subscription ProductOffer from them. On success it refills the presenter's
 * skuDetailsMap, keyed by item type, and passes the offer to the PayCallback. When no details or
 * no price come back, it shows the presenter's no-purchase error dialog instead.
 */
package org.quadarix.gnotes.billing.ui;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.pay.PayCallback;
import org.quadarix.gnotes.billing.model.SkuDetails;
import org.quadarix.gnotes.billing.order.ProductOffer;
import org.quadarix.gnotes.billing.type.ProductType;
import org.quadarix.gnotes.sync.client.UserProSyncDispatcher;
import org.quadarix.gnotes.sync.exception.AuthenticationErrorException;
import org.quadarix.gnotes.sync.model.payment.SubscriptionSpecification;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.util.TextHelper;
import org.json.JSONException;

final class SubscriptionLoadTask extends BackgroundTask {

    /**
     * Presenter state shared with this task: it reads billingClient and rewrites skuDetailsMap.
     */
    final GooglePaymentPresenter manager;
    private PayCallback listener;

    SubscriptionLoadTask(GooglePaymentPresenter manager,
                         PayCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    @Override
    protected Object doInBackground() {
        return this.loadSpecifications();
    }

    /**
     * Returns null when the task is already done or the SKU query throws; onResult treats null as
     * no offer and shows the error dialog.
     */
    private ArrayList<SkuDetails> loadSpecifications() {
        if (this.isDone()) {
            return null;
        }
        List<SubscriptionSpecification> data = UserProSyncDispatcher.getSubscriptionSpecifications();

        ArrayList<SkuDetails> skuDetails2;
        try {
            skuDetails2 = this.manager.billingClient.querySkuDetails(data);
        } catch (RemoteException | JSONException e) {
            AppLog.logPaymentException(e);
            return null;
        }

        return skuDetails2;
    }

    @Override
    protected void onResult(Object data) {
        ArrayList<SkuDetails> skuDetails = (ArrayList<SkuDetails>) data;
        // Returns before hiding progress, so a done task leaves the presenter's progress display
        // as it was.
        if (this.isDone()) {
            return;
        }
        this.manager.showProgress(false);
        ProductOffer offer = null;
        if (skuDetails != null && !skuDetails.isEmpty()) {
            offer = new ProductOffer();
            offer.setType(ProductType.subscribe);
            // Item types are compared with "monthly" and "yearly" through
            // TextHelper.equalsLocaleUpperCase. Details of any other type set no price, but they
            // are still stored in skuDetailsMap below.
            for (SkuDetails detail : skuDetails) {
                if (TextHelper.equalsLocaleUpperCase(detail.getItemType(), "monthly")) {
                    offer.setSubscribeMonthlyPrice(detail.getPrice());
                } else if (TextHelper.equalsLocaleUpperCase(detail.getItemType(), "yearly")) {
                    offer.setSubscribeYearlyPrice(detail.getPrice());
                }
            }
        }

        // Past this check skuDetails is non-null, because a null or empty list leaves offer null
        // and returns here.
        if (offer == null || offer.hasNoPrice()) {
            this.manager.showErrorDialog(R.string.dialog_title_trade_error, R.string.dialog_message_no_purchase);
            return;
        }
        this.manager.skuDetailsMap.clear();
        for (SkuDetails productDetail : skuDetails) {
            this.manager.skuDetailsMap.put(productDetail.getItemType(), productDetail);
        }
        if (this.listener != null) {
            this.listener.onResult(offer);
        }
    }

    @Override
    protected void onError(Throwable error) {
        // An authentication error reaches the listener even when the task is done. Any other
        // error, or an authentication error with no listener, shows the error dialog, but only
        // while the task is not done.
        if (error instanceof AuthenticationErrorException && this.listener != null) {
            this.listener.onError(error);
        } else if (!this.isDone()) {
            this.manager.showErrorDialog(R.string.dialog_title_trade_error,
                    R.string.dialog_message_no_purchase);
        }
    }
}
