/*
 * Asks the sync server for WeChat prepay data for the request's period and quantity, copies it
 * into a PayReq, and sends it through the IWXAPI, returning whether sendReq accepted it. isDone()
 * is checked before the server call, after it, and again after registering the app, so a task that
 * becomes done stops before anything is sent. In onResult, a done task or a false result clears
 * the manager's paying flag.
 */
package org.quadarix.gnotes.wxpay;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.billing.order.OneOffRequest;
import org.quadarix.gnotes.sync.client.UserProSyncDispatcher;
import org.quadarix.gnotes.sync.entity.WechatPay;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.util.ToastUtils;

final class WechatPayTask extends BackgroundTask {
    final WechatPayManager manager;
    final OneOffRequest request;
    final IWXAPI api;

    WechatPayTask(WechatPayManager manager, OneOffRequest request, IWXAPI api) {
        this.manager = manager;
        this.request = request;
        this.api = api;
    }

    @Override
    protected Object doInBackground() {
        return this.sendPayRequest();
    }

    private Boolean sendPayRequest() {
        try {
            boolean e;
            if (this.isDone()) {
                return false;
            }
            WechatPay payInfo = UserProSyncDispatcher.getWXPayInfo(this.request.period, this.request
                    .quantity);
            if (payInfo == null) {
                return false;
            } else if (this.isDone()) {
                return false;
            } else {
                PayReq req = new PayReq();
                req.appId = payInfo.getAppid();
                req.partnerId = payInfo.getPartnerid();
                req.prepayId = payInfo.getPrepayid();
                req.nonceStr = payInfo.getNoncestr();
                req.timeStamp = payInfo.getTimestamp();
                req.packageValue = payInfo.getPackageName();
                req.sign = payInfo.getSign();
                this.api.registerApp("YOUR_WECHAT_APP_ID");
                if (this.isDone()) {
                    return false;
                }
                // The log lists every request field except sign, which is masked.
                AppLog.logPaymentError("#WXPay.sendReq req = " + "appId:" + req.appId + "\npartnerId:" + req
                        .partnerId + "\nprepayId:" + req.prepayId + "\nnonceStr:" + req.nonceStr + "\ntimeStamp:" +
                        req.timeStamp + "\npackageValue:" + req.packageValue + "\nsign:***\n");
                e = this.api.sendReq(req);
                AppLog.logPaymentError("#WXPay.sendReq ret = " + e);
                return e;
            }
        } catch (Exception ex) {
            AppLog.error(WechatPayManager.TAG, ex.getMessage(), ex);
            return false;
        }
    }

    @Override
    protected void onResult(Object object) {
        Boolean successfully = (Boolean) object;
        // A done task clears the flag without a toast, while a null or false result also shows the
        // pay-error toast. A true result keeps paying set until the manager's onPayResponse
        // arrives.
        if (this.isDone()) {
            this.manager.setPaying(false);
        } else if (successfully == null || !successfully) {
            ToastUtils.showToast(R.string.pay_error);
            this.manager.setPaying(false);
        }
    }
}
