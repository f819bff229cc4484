/*
 * Carries sign-in details from the caller into `AccountManager2.loadAccountParams`, which copies
 * each field onto the active user. The login type starts at 3 and `resetLoginType` only restores
 * 3, so `getLoginType` returns 3. `refreshToken` has no setter here.
 */
package org.quadarix.gnotes.account;

public final class AccountParams {

    private String email;
    private String password;
    private String accessToken;
    private String domain;
    private int loginType = 3;
    private String refreshToken;
    private String syncKey;

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getDomain() {
        return domain;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final int getLoginType() {
        return loginType;
    }

    public final void resetLoginType() {
        loginType = 3;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }

    public final String getSyncKey() {
        return syncKey;
    }

    public final void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }
}
