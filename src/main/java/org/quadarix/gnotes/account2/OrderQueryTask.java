/*
 * Fetches order specifications in doInBackground, turns them into a ProductOffer in onResult, and
 * reports start, offer or error to an optional PayCallback set through setListener. Every listener
 * call is skipped once isDone() is true, so a done task notifies no one.
 */
package org.quadarix.gnotes.account2;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.pay.PayCallback;
import org.quadarix.gnotes.billing.order.ProductOffer;
import org.quadarix.gnotes.sync.client.UserProSyncDispatcher;
import org.quadarix.gnotes.task.BackgroundTask;

public final class OrderQueryTask extends BackgroundTask {

    private PayCallback listener;

    public final void setListener(PayCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (this.listener != null && !this.isDone()) {
            this.listener.onStart();
        }
    }

    @Override
    protected Object doInBackground() {
        // A done task returns an empty list rather than null, so onResult always gets a list.
        List specs = new ArrayList<>();
        if (this.isDone()) {
            return specs;
        }
        specs = UserProSyncDispatcher.getOrderSpecifications();
        return specs;
    }

    @Override
    protected void onResult(Object object) {
        List specs = (List) object;
        ProductOffer offer = ProductOffer.fromSpecifications(specs);
        // An offer reaches the listener only when fromSpecifications built one and it has a price;
        // in every other case the listener gets neither a result nor an error.
        if (offer != null && !offer.hasNoPrice()
                && this.listener != null && !this.isDone()) {
            this.listener.onResult(offer);
        }
    }

    @Override
    protected void onError(Throwable error) {
        if (this.listener != null && !this.isDone()) {
            this.listener.onError(error);
        }
    }
}
