/*
 * Turns messages posted to PaymentPresenter's handler, which is passed to PaymentProcessor.pay,
 * into the post-payment flow or a toast.
 */
package org.quadarix.gnotes.billing.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import org.quadarix.gnotes.pay.alipay.AlipayResult;

final class PaymentHandler extends Handler {
    final PaymentPresenter presenter;

    PaymentHandler(PaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 1 carries a result string. An empty one is ignored, status "9000" runs
        // startPaymentFlow and then the success dialog, and any other status shows its memo as a
        // toast. Code -1 shows the string in obj as a toast; other codes are ignored.
        switch (msg.what) {
            case 1:
                String result = (String) msg.obj;
                if (!TextUtils.isEmpty(result)) {
                    AlipayResult alipayResult = new AlipayResult(result);
                    if ("9000".equals(alipayResult.getResultStatus())) {
                        presenter.startPaymentFlow();
                        presenter.onPaymentSuccess();
                    } else {
                        Toast.makeText(presenter.activity, alipayResult.getMemo(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case -1:
                String msg2 = (String) msg.obj;
                Toast.makeText(presenter.activity, msg2, Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
