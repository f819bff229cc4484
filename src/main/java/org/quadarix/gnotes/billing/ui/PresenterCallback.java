/*
 * Forwards user-info completion to the presenter's PaymentListener, and does nothing when no
 * listener is set or the presenter has been disposed.
 */
package org.quadarix.gnotes.billing.ui;

import org.quadarix.gnotes.account2.UserInfoCallback;

final class PresenterCallback implements UserInfoCallback {
    final BasePaymentPresenter presenter;

    PresenterCallback(BasePaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete() {
        if (presenter.listener != null) {
            presenter.listener.onComplete();
        }
    }

}
