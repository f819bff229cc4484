/*
 * Cancel hook for the progress dialog. onCancel does nothing, so cancelling the dialog leaves any
 * running billing query or verification going.
 */
package org.quadarix.gnotes.billing.ui;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final GooglePaymentPresenter presenter;

    CancelListener(GooglePaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
