/*
 * Runs one Alipay payment for a subscription request and reports to a Handler through
 * PaymentProcessor.sendMessage. It sends code 101 first, then code 1 with the raw result or -1
 * with a localized error text, and code 102 last in every case.
 */
package org.quadarix.gnotes.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.billing.order.SubscriptionRequest;
import org.quadarix.gnotes.sync.client.UserProSyncDispatcher;

final class AlipayTask implements Runnable {
  final Handler handler;
  final Activity activity;
  final SubscriptionRequest payInfo;

  AlipayTask(Handler handler, Activity activity, SubscriptionRequest payInfo) {
    this.handler = handler;
    this.activity = activity;
    this.payInfo = payInfo;
  }

  @Override
  public final void run() {
    try {
      PaymentProcessor.sendMessage(handler, 101, "");
      com.alipay.sdk.app.PayTask payTask = new com.alipay.sdk.app.PayTask(activity);
      // The order info is built from the request's period and quantity; pay returns the result
      // string only when the payment flow ends.
      String result = payTask.pay(UserProSyncDispatcher.getAliPayInfo(payInfo.period, payInfo.quantity));
      PaymentProcessor.sendMessage(handler, 1, result);
    } catch (Exception e) {
      AppLog.logPaymentException(e);
      PaymentProcessor.sendMessage(handler,
          -1,
          activity.getString(R.string.pay_error));
    } finally {
      // Sent in finally so the closing message follows both success and failure.
      PaymentProcessor.sendMessage(handler, 102, "");
    }
  }
}
