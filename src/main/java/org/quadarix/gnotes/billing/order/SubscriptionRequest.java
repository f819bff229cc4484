/*
 * Mutable order request for a subscription of the given period, built by PaymentPresenter for
 * payment method 2; quantity starts at 1.
 */
package org.quadarix.gnotes.billing.order;

public final class SubscriptionRequest {
    public String period;
    public int quantity;

    public SubscriptionRequest(String period) {
        this.period = period;
        this.quantity = 1;
    }

}
