/*
 * Shared base for the payment presenters. Subclasses implement detail checks, buying and resuming,
 * and call startPaymentFlow after a payment. That runs a user-info task whose completion reaches
 * the PaymentListener through PresenterCallback. dispose cancels that task and clears the
 * listener, so a completion that arrives later is ignored.
 */
package org.quadarix.gnotes.billing.ui;

import android.app.Activity;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.pay.PayCallback;
import org.quadarix.gnotes.account2.UserInfoTask;
import org.quadarix.gnotes.billing.order.PaymentOption;

public abstract class BasePaymentPresenter {
    protected Activity activity;
    PaymentListener listener;
    private UserInfoTask paymentHelper;

    public BasePaymentPresenter(Activity activity) {
        this.activity = activity;
    }

    public final void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    public abstract void checkSkuDetails(PayCallback inventoryListener);

    public abstract void buySku(PaymentOption option);

    public abstract void resumePendingPurchase();

    public void dispose() {
        if (paymentHelper != null) {
            paymentHelper.cancel();
        }
        listener = null;
    }

    /**
     * The task is created once and reused for every later call, and each call executes it again.
     */
    protected final void startPaymentFlow() {
        if (paymentHelper == null) {
            paymentHelper = new UserInfoTask(GNotesApplication.getInstance().getAccount().getAccountId(),
                    new PresenterCallback(this));
        }
        paymentHelper.execute();
    }

    protected void onPaymentSuccess() {
    }

}
