/*
 * Drives the price display on UserUpgradeActivity. onStart shows the button spinner, and onResult
 * hides it and writes the yearly price into both the buy button and the year-price view. An
 * AuthenticationErrorException in onError triggers a fresh login, whose AuthResultListener reloads
 * the account when shouldRetry is set. Any other error is only logged.
 */
package org.quadarix.gnotes;

import android.text.SpannableString;
import android.view.View;

import org.quadarix.gnotes.account.LoginManager;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.pay.PayCallback;
import org.quadarix.gnotes.billing.order.ProductOffer;
import org.quadarix.gnotes.sync.exception.AuthenticationErrorException;

class UserUpgradeCallback implements PayCallback {

    final UserUpgradeActivity activity;
    /**
     * AuthResultListener reads this after a successful re-login to decide whether to reload the
     * account.
     */
    final boolean shouldRetry;

    UserUpgradeCallback(UserUpgradeActivity userUpgradeActivity, boolean shouldRetry) {
        this.activity = userUpgradeActivity;
        this.shouldRetry = shouldRetry;
    }

    @Override
    public void onStart() {
        activity.buttonProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(ProductOffer offer) {
        activity.buttonProgress.setVisibility(View.GONE);
        String price;
        String text;
        // subscribe or one time yearly
        if (activity.payManager.usesInAppPay()) {
            price = offer.getSubscribeYearlyPrice();
            text = activity.getString(R.string.pay_mode_year, price);
        } else {
            String oneOffYearlyPrice = offer.getOneOffYearlyPrice();
            price = oneOffYearlyPrice;
            text = activity.getString(R.string.pay_mode_year, price);
        }

        // The same span goes to both views, so the button and the price label show identical text.
        SpannableString span = activity.buildPriceSpan(price, text);
        activity.buyButton.setText(span);
        activity.yearPriceView.setText(span);
    }

    @Override
    public void onError(Throwable ex) {
        if (ex instanceof AuthenticationErrorException) {
            LoginManager manager = new LoginManager();
            manager.setListener(new AuthResultListener(this));
            GNotesApplication app = GNotesApplication.getInstance();
            // Logs in the current user again, with this activity as host; the outcome arrives
            // through AuthResultListener.
            manager.login(app.getAccount().getCurrentUser(), activity);
        } else {
            AppLog.error(UserUpgradeActivity.logTag, ex.getMessage(), ex);
        }
    }
}
