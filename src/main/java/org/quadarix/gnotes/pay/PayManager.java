/*
 * Holds one payment presenter chosen per purchase and forwards checkout steps and Activity
 * lifecycle events to it. startPay must run first, since every other method dereferences the
 * presenter it creates. Restore and activity-result handling apply only when the Google presenter
 * was picked.
 */
package org.quadarix.gnotes.pay;

import android.app.Activity;
import android.content.Intent;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.billing.order.PaymentOption;
import org.quadarix.gnotes.billing.ui.BasePaymentPresenter;
import org.quadarix.gnotes.billing.ui.GooglePaymentPresenter;
import org.quadarix.gnotes.billing.ui.PaymentListener;
import org.quadarix.gnotes.billing.ui.PaymentPresenter;
import org.quadarix.gnotes.util.SystemUtils;

/**
 * pay processor
 *
 */
public final class PayManager {
  private BasePaymentPresenter payer;

  /**
   * Accounts where isSuibiji is true get PaymentPresenter; others get GooglePaymentPresenter only
   * on the Google Play channel.
   */
  public final void startPay(Activity activity, PaymentListener listener) {
    if (GNotesApplication.getInstance().getAccount().isSuibiji()) {
      payer = new PaymentPresenter(activity);
    } else {
      if (SystemUtils.isGooglePlayChannel(activity)) {
        payer = new GooglePaymentPresenter(activity);
      } else {
        payer = new PaymentPresenter(activity);
      }
    }
    payer.setListener(listener);
  }

  public final void setCallback(PayCallback callback) {
    payer.checkSkuDetails(callback);
  }

  public final void setOrder(PaymentOption order) {
    payer.buySku(order);
  }

  public final void resumePay() {
    if (payer instanceof GooglePaymentPresenter) {
      ((GooglePaymentPresenter) payer).restore();
    }
  }

  /**
   * Returns false without handling anything when the presenter is not the Google one, so the
   * caller can process the result itself.
   */
  public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return payer instanceof GooglePaymentPresenter
        && ((GooglePaymentPresenter) payer).handleActivityResult(requestCode, resultCode, data);
  }

  public final void onPause() {
    payer.resumePendingPurchase();
  }

  public final void onDestroy() {
    payer.dispose();
  }

  public final boolean usesInAppPay() {
    return payer instanceof GooglePaymentPresenter;
  }
}
