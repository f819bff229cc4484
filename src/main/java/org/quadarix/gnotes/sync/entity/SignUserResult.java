/*
 * Read-only holder of the account reply: it has getters but no setters, so its values are set
 * where it is built, not by the code that reads it.
 */
package org.quadarix.gnotes.sync.entity;

import java.util.Date;

/**
 * Reply of sign-in, sign-up and user status: the session token, the server's user id and the
 * account's Pro state.
 */
public class SignUserResult {

    private String token;
    private String userId;
    /**
     * Has no getter; only toString shows it.
     */
    private String userName;
    private String userCode;
    private boolean pro;
    private boolean needSubscribe;
    /**
     * End of the Pro period, read through getProEndDate.
     */
    private Date proEndDate;
    private String subscribeType;
    private String subscribeFreq;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public boolean isPro() {
        return pro;
    }

    public boolean isNeedSubscribe() {
        return needSubscribe;
    }

    public Date getProEndDate() {
        return proEndDate;
    }

    public String getSubscribeType() {
        return subscribeType;
    }

    public String getSubscribeFreq() {
        return subscribeFreq;
    }

    @Override
    public String toString() {
        // The token and user code are kept out of this text.
        return "SignUserResult{userId=" + userId + ", userName=" + userName + ", pro=" + pro
                + ", proEndDate=" + proEndDate + "}";
    }
}
