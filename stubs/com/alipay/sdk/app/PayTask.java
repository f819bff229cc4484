// Stand-in for the Alipay SDK's PayTask (not served here). There is no Alipay here: every payment comes back
// cancelled by the user (status 6001), in the result format the app parses; nothing here ever reports a payment.
package com.alipay.sdk.app;

import android.app.Activity;

public final class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * orderInfo is ignored; the real PayTask pays that order through Alipay.
     */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={Alipay is not available here};result={}";
    }
}
