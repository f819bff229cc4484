/*
 * Read-only result of a subscription check: the user, the subscription type, its end date, and two
 * flags for Pro status and whether a purchase is needed.
 */
package org.quadarix.gnotes.sync.model.payment;

import java.util.Date;

/**
 * The account's Pro state after the server checked a Google Play subscription.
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

    /**
     * The getter for the isPro field is named getIsPro, not isPro.
     */
    public boolean getIsPro() {
        return isPro;
    }

    public boolean isNeedSubscribe() {
        return needSubscribe;
    }
}
