/*
 * Shared entry point for WeChat payments. It keeps a paying flag so that only one payment runs at
 * a time. startPay sets the flag and launches a WechatPayTask. The flag is cleared by
 * onPayResponse on error or cancel, by cancelPay, or by the task itself when it does not succeed.
 * payFrom serves only as the analytics label sent for a successful payment.
 */
package org.quadarix.gnotes.wxpay;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.billing.order.OneOffRequest;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.util.ToastUtils;

public class WechatPayManager {
    private static WechatPayManager instance;

    private AtomicBoolean paying = new AtomicBoolean(false);
    private String payFrom;
    private BackgroundTask<Boolean> payTask;
    static final String TAG = WechatPayManager.class.getSimpleName();


    public static WechatPayManager getInstance() {
        if (instance == null) {
            instance = new WechatPayManager();
        }
        return instance;
    }

    public final void setPaying(boolean paying) {
        this.paying.set(paying);
    }

    public final boolean isPaying() {
        return this.paying.get();
    }

    public final void setPayFrom(String payFrom) {
        this.payFrom = payFrom;
    }

    public final void startPay(Activity context, final OneOffRequest request) {
        // A second startPay while paying only logs; it neither queues nor restarts the request.
        if (this.paying.get()) {
            AppLog.logPaymentError("WX pay is already in process!");
        } else {
            this.setPaying(true);
            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            this.payTask = new WechatPayTask(this, request, api);
            this.payTask.execute();
        }
    }

    public final void onPayResponse(int errCode) {
        AppLog.logPaymentError("#WXPay.errCode = " + String.valueOf(errCode));

        // 0: success, -1: general error, -2: cancelled by the user
        if (errCode == 0) {
            // Success leaves paying set. Only codes -1 and -2 reset it, and any other code changes
            // nothing but the log.
            GoogleAnalyticsHelper.sendEvent("pro", "wx_pay_ok", this.payFrom);
        } else if (errCode == -1) {
            ToastUtils.showToast(R.string.pay_error);
            this.setPaying(false);
        } else if (errCode == -2) {
            ToastUtils.showToast(R.string.user_cancelled);
            this.setPaying(false);
        }
    }

    public final void cancelPay() {
        this.setPaying(false);
        // payTask stays null until the first startPay.
        if (this.payTask != null) {
            this.payTask.cancel();
        }
    }
}
