package org.quadarix.gnotes.sync.model.payment;

import java.util.Date;

/**
 * The server's answer to a Google Play subscription check: the user's Pro state after it.
 */
public class SubscriptionInfo {
    private String userName;
    private String subscribeType;
    private Date proEndDate;
    private boolean isPro;
    private boolean needSubscribe;

    public String getUserName() {
        return userName;
    }

    public String getSubscribeType() {
        return subscribeType;
    }

    public Date getProEndDate() {
        return proEndDate;
    }

    public boolean getIsPro() {
        return isPro;
    }

    public boolean isNeedSubscribe() {
        return needSubscribe;
    }
}
