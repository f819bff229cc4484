/*
 * Carries an account's identifiers, name, plan type, expiry date, enabled flag and nickname in a
 * mutable object, with plain accessors and no other logic.
 */
package org.quadarix.gnotes.attachment;

import java.util.Date;

import org.quadarix.gnotes.constants.ProType;

public final class ProAccount {

    private long id;

    private long userId;

    private String name;

    /**
     * Defaults to ProType.FREE, so an account whose type is never set reports the free type
     * instead of null.
     */
    private ProType proType = ProType.FREE;

    /**
     * Null until it is set. The setter keeps the given Date object itself, so later changes to
     * that object show through getExpireDate.
     */
    private Date expireDate;

    private String accountId;


    /**
     * Defaults to true, so a new account counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;
    private String nickname;

    public final void setId(long id) {
        this.id = id;
    }

    public final long getUserId() {
        return userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final ProType getProType() {
        return proType;
    }

    public final void setProType(ProType proType) {
        this.proType = proType;
    }

    public final Date getExpireDate() {
        return expireDate;
    }

    public final void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public final String getAccountId() {
        return accountId;
    }

    public final void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
