/*
 * Callback fired through PresenterCallback when the user-info task started by startPaymentFlow
 * completes.
 */
package org.quadarix.gnotes.billing.ui;

public interface PaymentListener {
    void onComplete();

}
