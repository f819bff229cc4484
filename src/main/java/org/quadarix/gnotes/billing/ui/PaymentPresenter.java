/*
 * Runs the payment routes other than Google billing. checkSkuDetails runs an OrderQueryTask with
 * the caller's PayCallback. buySku sends a period-based request either to PaymentProcessor, whose
 * result comes back through PaymentHandler, or to WechatPayManager, whose outcome is picked up in
 * resumePendingPurchase. Both routes lead to startPaymentFlow, which runs the user-info task and
 * notifies the PaymentListener.
 */
package org.quadarix.gnotes.billing.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.pay.PayCallback;
import org.quadarix.gnotes.account2.OrderQueryTask;
import org.quadarix.gnotes.pay.alipay.PaymentProcessor;
import org.quadarix.gnotes.billing.order.OneOffRequest;
import org.quadarix.gnotes.billing.order.PaymentOption;
import org.quadarix.gnotes.billing.order.SubscriptionRequest;
import org.quadarix.gnotes.wxpay.WechatPayManager;
import org.quadarix.widget.GNotesDialog;

public final class PaymentPresenter extends BasePaymentPresenter {
    /**
     * Order-query task that belongs to this class, separate from the base class's private
     * user-info task of the same name.
     */
    private OrderQueryTask paymentHelper;
    private Handler handler;

    public PaymentPresenter(Activity activity) {
        super(activity);
        handler = new PaymentHandler(this);
    }

    @Override
    public void checkSkuDetails(PayCallback orderQuery) {
        if (paymentHelper == null) {
            paymentHelper = new OrderQueryTask();
        }
        // Calls made while the query runs are dropped, and their callback is not registered.
        if (!paymentHelper.isRunning()) {
            paymentHelper.setListener(orderQuery);
            paymentHelper.execute();
        }
    }

    @Override
    public void buySku(PaymentOption paymentOption) {
        String period;
        // Only id "one_year" picks a yearly period; any other id, including null, buys a month.
        if (TextUtils.equals("one_year", paymentOption.getId())) {
            period = "Year";
        } else {
            period = "Month";
        }
        // payment method 2 goes through Alipay, anything else through WeChat Pay
        if (paymentOption.getPaymentMethod() == 2) {
            SubscriptionRequest request = new SubscriptionRequest(period);
            PaymentProcessor.pay(activity, request, handler);
        } else {
            OneOffRequest request = new OneOffRequest(period);
            WechatPayManager.getInstance().startPay(activity, request);
            // Passes the launching intent's analytics extra to WechatPayManager after the payment
            // starts.
            WechatPayManager.getInstance().setPayFrom(
                    activity.getIntent().getStringExtra("analytic_param_pro"));
        }
    }

    @Override
    protected void onPaymentSuccess() {
        GNotesDialog dialog = new GNotesDialog(activity);
        dialog.setTitle(R.string.dialog_title_payfor_success);
        dialog.setMessage(R.string.dialog_message_payfor_success);
        dialog.setPositiveButton(R.string.btn_done, null);
        dialog.show();
        GoogleAnalyticsHelper.sendEvent("pro", "a_pay_ok",
                activity.getIntent().getStringExtra("analytic_param_pro"));
    }

    @Override
    public void resumePendingPurchase() {
        // The user-info flow runs once, when WechatPayManager reports a payment in progress. The
        // flag is then cleared, so a later resume doesn't repeat it.
        if (WechatPayManager.getInstance().isPaying()) {
            startPaymentFlow();
            WechatPayManager.getInstance().setPaying(false);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (paymentHelper != null) {
            paymentHelper.cancel();
        }
        if (handler != null) {
            // Drops pending result messages, so a late PaymentProcessor result can't show dialogs
            // or toasts for a disposed presenter.
            handler.removeCallbacksAndMessages(null);
        }
        WechatPayManager.getInstance().cancelPay();
    }

}
