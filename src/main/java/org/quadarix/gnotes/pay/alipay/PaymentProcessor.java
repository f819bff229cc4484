/*
 * Static entry point for an Alipay payment. pay returns at once after starting the thread.
 */
package org.quadarix.gnotes.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import org.quadarix.gnotes.billing.order.SubscriptionRequest;

/**
 * Runs an Alipay payment on its own thread; its steps come back to the handler as messages.
 */
public final class PaymentProcessor {

    private PaymentProcessor() {
    }

    public static void pay(Activity activity, SubscriptionRequest request, Handler handler) {
        new Thread(new AlipayTask(handler, activity, request)).start();
    }

    static void sendMessage(Handler handler, int what, String obj) {
        // Takes a pooled Message carrying what and obj and queues it on the handler's thread.
        handler.obtainMessage(what, obj).sendToTarget();
    }
}
