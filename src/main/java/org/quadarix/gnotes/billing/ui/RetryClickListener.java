/*
 * Retry button of the verification-failed dialog: it starts a new VerifySubscriptionTask with the
 * same purchase and callback, then dismisses that dialog. Because a new task is built, its failure
 * flag starts false again.
 */
package org.quadarix.gnotes.billing.ui;

import android.view.View;

import org.quadarix.gnotes.billing.model.Purchase;
import org.quadarix.widget.GNotesDialog;

final class RetryClickListener implements View.OnClickListener {
    final GooglePaymentPresenter presenter;
    final Purchase purchase;
    final SubscriptionCallback2 callback;
    final GNotesDialog dialog;

    RetryClickListener(GooglePaymentPresenter presenter, Purchase purchase,
                       SubscriptionCallback2 callback, GNotesDialog dialog) {
        this.presenter = presenter;
        this.purchase = purchase;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        new VerifySubscriptionTask(presenter, purchase, callback).execute();
        dialog.dismiss();
    }
}
