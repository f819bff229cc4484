/*
 * Read-only holder of the payment parameters the server returns for one order, exposed only
 * through getters and passed on without change by this class.
 */
package org.quadarix.gnotes.sync.entity;

/**
 * A WeChat payment request as the server prepares it for an order.
 */
public class WechatPay {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String packageName;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSign() {
        return sign;
    }
}
