/*
 * When a payment completes, logs the event and refreshes UserUpgradeActivity in a fixed order: the
 * pro status first, then the pay view, then the pro state.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.billing.ui.PaymentListener;

class UserUpgradeStatusListener implements PaymentListener {

    final UserUpgradeActivity activity;

    UserUpgradeStatusListener(UserUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        AppLog.logPaymentError("onUserProStatusChanged");
        UserUpgradeActivity.updateProStatus(activity);
        UserUpgradeActivity.updatePayView(activity);
        activity.refreshProState();
    }
}
