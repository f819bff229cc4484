/*
 * Click handler that closes the account info screen by calling finish on the activity it was built
 * with.
 */
package org.quadarix.gnotes;

import android.view.View;

final class AccountInfoFinishListener implements View.OnClickListener {
    final AccountInfoActivity activity;

    AccountInfoFinishListener(AccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
