/*
 * Stores and reads an account's subscription profile through UserInfoDao. saveUserPro copies the
 * sign-in result onto the account's ProAccount, inserting a record when none exists. The other
 * methods read or change single values of that record.
 */
package org.quadarix.gnotes.service;

import android.text.TextUtils;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.ProAccount;
import org.quadarix.gnotes.constants.ProType;
import org.quadarix.gnotes.dao.UserInfoDao;
import org.quadarix.gnotes.sync.entity.SignUserResult;

public final class UserProStore {
    private UserInfoDao userInfoDao = new UserInfoDao(GNotesApplication.getInstance().getDatabase());

    public final boolean hasUserPro(long accountId) {
        return this.userInfoDao.isPremium(accountId);
    }

    public final ProAccount saveUserPro(long accountId, SignUserResult result) {
        ProAccount user = this.userInfoDao.findByUser(accountId);
        // Both branches copy the same values. The user code goes into name, the pro flag into
        // PREMIUM or FREE, the end date into expire date, the subscribe type into account id, the
        // need-subscribe flag into enabled and the subscribe frequency into nickname.
        if (user == null) {
            user = new ProAccount();
            user.setUserId(accountId);
            user.setName(result.getUserCode());
            user.setProType(result.isPro() ? ProType.PREMIUM : ProType.FREE);
            user.setExpireDate(result.getProEndDate());
            user.setAccountId(result.getSubscribeType());
            user.setEnabled(result.isNeedSubscribe());
            user.setNickname(result.getSubscribeFreq());
            // On insert, the returned object is the one insert gives back. On update, it is the
            // loaded record itself.
            user = this.userInfoDao.insert(user);
        } else {
            user.setName(result.getUserCode());
            user.setProType(result.isPro() ? ProType.PREMIUM : ProType.FREE);
            user.setExpireDate(result.getProEndDate());
            user.setAccountId(result.getSubscribeType());
            user.setEnabled(result.isNeedSubscribe());
            user.setNickname(result.getSubscribeFreq());
            this.userInfoDao.updateProfile(user);
        }
        return user;
    }

    public final long getProEndDate(long accountId) {
        return this.userInfoDao.getProEndTime(accountId);
    }

    // Only writes when the value is present and differs from the stored one.
    public final boolean updateUserCode(long accountId, String userCode) {
        // The code is read through getAvatar and written through updateAvatar. For example, if the
        // stored code is equal to the new one, the method returns false and writes nothing.
        if (!TextUtils.isEmpty(userCode) && !TextUtils.equals(userCode, this.userInfoDao.getAvatar(accountId))) {
            return this.userInfoDao.updateAvatar(accountId, userCode);
        }
        return false;
    }

    public final String getUserCode(long accountId) {
        return this.userInfoDao.getAvatar(accountId);
    }

    public final boolean needsSubscribe(long accountId) {
        return this.userInfoDao.needsSubscribe(accountId);
    }
}
