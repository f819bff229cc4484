/*
 * Mutable holder filled through setters during sign-in and read back by the caller. No field is
 * required until isValid is asked.
 */
package org.quadarix.gnotes.xoauth;

import android.text.TextUtils;

/**
 * What a Gmail sign-in hands to AccountManager2.signInWithOAuth: the address, the OAuth tokens,
 * the avatar and the login type (2 system account, 5 browser).
 */
public final class AuthResult {

    private String email;
    private String accessToken;
    /**
     * May stay null; isValid does not look at it.
     */
    private String refreshToken;
    private String avatarUrl;
    /**
     * Stays 0 until setLoginType is called.
     */
    private int loginType;

    /** A result is saved only with both an address and an access token. */
    public boolean isValid() {
        // TextUtils.isEmpty is true for null or the empty string, but a string of spaces passes.
        // The refresh token and the avatar are not needed.
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(accessToken);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
