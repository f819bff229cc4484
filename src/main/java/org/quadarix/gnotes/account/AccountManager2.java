/*
 * Keeps the signed-in user in memory as `acc` and keeps it in step with the user table and the
 * sync service. `reloadAccount` fills `acc` from the active database row, from the stored
 * current-user id, or from a default user. Sign-in paths (`activateAccount`, `signInWithOAuth`,
 * `loadAccountParams`) write or reactivate a row, then reload and create a sync manager. `logout`
 * and `removeAccount` do the reverse: they deactivate, clear the stored id, drop the sync manager
 * and reload. Most setters change `acc` only in memory, so the values are lost unless a later
 * `activateAccount` or `User.update` saves them.
 */
package org.quadarix.gnotes.account;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.quadarix.crypto.PasswordCipher;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.FlurryWrapper;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.prompt.RecommendSyncPrompter;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.xoauth.AuthResult;

public class AccountManager2 {

    private GNotesApplication application;
    /**
     * The active user. It is null until `reloadAccount` first runs, and after that `reloadAccount`
     * always gives it a value, falling back to `User.createDefault()`. Accessors such as
     * `getPassword`, `isOAuthLogin` and the setters read it directly, so they need a prior reload.
     */
    private User acc;
    /**
     * Used only by `signInWithOAuth`, which stores the avatar URL under the user id once that id
     * is known.
     */
    private UserProStore avatarStore;
    private SharedPreferences preferences;
    private static final String TAG = AccountManager2.class.getSimpleName();

    public AccountManager2() {
        application = GNotesApplication.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        avatarStore = new UserProStore();
    }

    public final boolean hasNoAccount() {
        return acc.isUnsaved();
    }

    public final User getCurrentUser() {
        return acc;
    }

    public final void setTokens(String access, String refresh) {
        acc.accessToken = access;
        acc.tokenSecret = refresh;
    }

    /**
     * Returns 0 when no user is loaded, which matches the "not found" value that `activateAccount`
     * checks from the lookups.
     */
    public final long getAccountId() {
        return acc == null ? 0 : acc.id;
    }

    /**
     * `setPassword` stores an encrypted form, or "" for empty input, so an empty value is returned
     * as-is rather than passed to decrypt.
     */
    public final String getPassword() {
        if (TextUtils.isEmpty(acc.password)) {
            return acc.password;
        }
        return PasswordCipher.decrypt(acc.password);
    }

    public final String getEmail() {
        return acc == null ? "" : acc.userName;
    }

    public final String getDomain() {
        return acc == null ? "" : acc.domain;
    }

    public final long getSyncTime() {
        return acc == null ? 0 : acc.lastSyncTime;
    }

    /**
     * The in-memory time changes even if the database update touches no rows; the return value is
     * true only when `updateLastSyncTime` reports a non-zero count.
     */
    public final boolean setSyncTime(long syncTime) {
        boolean flag = false;
        if (acc != null) {
            acc.lastSyncTime = syncTime;
            if (User.updateLastSyncTime(acc.id, syncTime, application.getDatabase()) != 0) {
                flag = true;
            }
        }
        return flag;
    }

    public final boolean isOAuthLogin() {
        return acc.loginType == 2 || acc.loginType == 5;
    }

    /**
     * Falls back to "+ssl" when the preference has never been written.
     */
    public final String getServerProtocol() {
        return preferences.getString("server_protocol", "+ssl");
    }

    /**
     * xOauth 登录方式返回Token
     */
    public final String getAccessToken() {
        return acc.accessToken;
    }

    public final String getRefreshToken() {
        return acc.tokenSecret;
    }

    public final void setLoginType(int loginType) {
        acc.loginType = loginType;
    }

    public final void setEmail(String email) {
        acc.userName = email;
    }

    public final void setPassword(String newPassword) {
        acc.password = TextUtils.isEmpty(newPassword) ? "" : PasswordCipher.encrypt(newPassword);
    }

    public final void setSessionKey(String key) {
        acc.remoteUserId = key;
    }

    public final boolean isLoggedIn() {
        return acc != null && acc.isThirdParty();
    }

    public final boolean hasSyncAccount() {
        return acc != null && acc.hasRemoteLogin();
    }

    /**
     * Neither a notes-server account nor an email account: notes stay on this device (the default
     * user has login type 4).
     */
    public final boolean isLocalMode() {
        return !isLoggedIn() && !hasSyncAccount();
    }

    /**
     * The domain is chosen in this order: a logged-in user's own domain, then the Chinese-locale
     * domain, then the default. For example, a logged-in user whose domain is empty falls through
     * to the locale check.
     */
    public final String getServerDomain() {
        String serverDomain = "main-sync.example";
        if (isLoggedIn() && !TextUtils.isEmpty(getDomain())) {
            serverDomain = getDomain();
        } else if (SystemUtils.isChineseLocale()) {
            serverDomain = "cn-sync.example";
        }
        return serverDomain;
    }

    /**
     * True whenever `getServerDomain` resolves to the Chinese-locale domain, including for a
     * logged-in user whose stored domain is that same string.
     */
    public final boolean isSuibiji() {
        return TextUtils.equals(getServerDomain(), "cn-sync.example");
    }

    /**
     * Returns true unless the lower-cased email ends with one of the `Constants.OTHER_MAIL`
     * suffixes. Only the email is lower-cased, so the suffixes are compared exactly as stored.
     */
    public final boolean isPrivateMail() {
        boolean result = true;
        String email = getEmail().toLowerCase();
        for (String s : Constants.OTHER_MAIL) {
            if (email.endsWith(s)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /** WeChat (com.tencent.mm) is installed on this device. */
    public final boolean isWechatInstalled() {
        try {
            // `getPackageInfo` throws `NameNotFoundException` for a package that is not installed,
            // and that exception is what produces false.
            application.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final boolean isGoogleMail() {
        String email = getEmail().toLowerCase();
        return email.endsWith("googlemail.com");
    }

    /**
     * The steps run in order: mark the user inactive and save it, forget the stored id, tear down
     * sync, reload `acc`, then clear the recommend-sync points.
     */
    public final void logout() {
        acc.activity = 2;
        // A user that was never saved, such as the default user, is only changed in memory.
        if (!acc.isUnsaved()) {
            User.update(acc, application.getDatabase());
        }

        // 清空本地存储
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        // Clearing the id stops `reloadAccount`'s fallback from reactivating this same user.
        preferenceStore.clearCurrentUserId();

        SyncService.getInstance().removeSyncManager();

        reloadAccount();

        RecommendSyncPrompter.getInstance().removeAllSyncPoint();
    }

    /**
     * Marks `acc` active and finds a matching saved user. It either inserts a new row or
     * reactivates the match, then reloads and starts syncing.
     */
    public final void activateAccount(String currentDomain) {
        acc.activity = 1;
        long existUserId = 0;
        if (acc.loginType == 3) {
            acc.domain = currentDomain;
            // 用&domain&sessionKey 做唯一搜索key，存在已存过但是只要有一个不同，则新建一个用户
            existUserId = User.findIdByLoginInfo(acc.userName, acc.domain, acc.remoteUserId,
                    application.getDatabase());
        } else {
            // 本地登录用&email&domain 做唯一搜索key，存在已存过但是只要有一个不同，则新建一个用户
            acc.domain = acc.userName.split("@")[1];
            existUserId =
                    User.findIdByUserName(acc.userName, acc.domain, application.getDatabase());
        }

        // A result of 0 means no match. Other users' active flags are reset before the insert, so
        // the new row becomes the active one.
        if (existUserId == 0) {
            User.resetActivity(application.getDatabase());
            User.insert(acc, application.getDatabase());
        } else {
            // 让已经存在的登陆账户变成激活状态
            acc.id = existUserId;
            User.activateUser(acc, application.getDatabase());
            AppPreferences.getInstance().setSyncCheckpoint(0);
        }
        // The reload comes before `createSyncManager`, so `acc` already holds the activated row
        // when sync starts.
        reloadAccount();
        SyncService.getInstance().createSyncManager();
    }

    public final void saveAccessToken(String accessToken) {
        acc.accessToken = accessToken;
        // Unlike `updateAccessToken`, which saves through `User.update`, this saves through
        // `activateUser`.
        User.activateUser(acc, application.getDatabase());
    }

    public final void updateAccessToken(String token) {
        acc.accessToken = token;
        User.update(acc, application.getDatabase());
    }

    /**
     * Tries the active row first. Failing that, it uses the id kept in `PreferenceStore` and marks
     * that user active again. Otherwise it falls back to a fresh default user.
     */
    public final void reloadAccount() {
        User usr = User.findActive(application.getDatabase());
        if (usr == null) {
            long userId = PreferenceStore.getInstance().getCurrentUserId();
            usr = User.findById(userId, application.getDatabase());
            if (usr != null) {
                User.activateUser(usr, application.getDatabase());
            }
        }
        acc = usr == null ? User.createDefault() : usr;
    }

    /**
     * Captures the id before `logout` replaces `acc` and returns that id. A failure in the
     * analytics event is only logged, so it never stops the removal.
     */
    public final long removeAccount() {
        long reply = getAccountId();
        GNotesApplication.stopSyncing();
        try {
            Map<String, String> params = new HashMap();
            params.put(getDomain(), "-1");
            FlurryWrapper.logEvent(application, "user_domain_name", params);
        } catch (Exception e) {
            AppLog.debug(TAG, e.toString(), e);
        }
        // Both account checkpoints go back to "0" before logout.
        AppPreferences.getInstance().setAccountStartCheckpoint("0");
        AppPreferences.getInstance().setAccountEndCheckpoint("0");
        logout();

        return reply;
    }

    /**
     * `logout` runs first so that `acc` is freshly reloaded. The parameters are then copied onto
     * it, and `activateAccount` saves them.
     */
    public final void loadAccountParams(AccountParams params) {
        logout();
        setEmail(params.getEmail());
        setPassword(params.getPassword());
        setTokens(params.getAccessToken(), params.getRefreshToken());
        setLoginType(params.getLoginType());
        setSessionKey(params.getSyncKey());
        activateAccount(params.getDomain());
    }

    /**
     * Matches an existing remote user by email. A match gets the new tokens, login type and domain
     * and is reactivated; otherwise a new user is built and inserted. The domain comes from the
     * part after '@' in both cases.
     */
    public final void signInWithOAuth(AuthResult result) {
        User userAccount = User.findRemoteByUserName(result.getEmail(),
                GNotesApplication.getInstance().getDatabase());
        if (userAccount != null) {
            userAccount.accessToken = result.getAccessToken();
            userAccount.tokenSecret = result.getRefreshToken();
            userAccount.loginType = result.getLoginType();
            userAccount.domain = userAccount.userName.split("@")[1];
            User.activateUser(userAccount, application.getDatabase());
            avatarStore.updateUserCode(userAccount.id, result.getAvatarUrl());
        } else {
            userAccount = new User();
            userAccount.userName = result.getEmail();
            userAccount.accessToken = result.getAccessToken();
            userAccount.tokenSecret = result.getRefreshToken();
            userAccount.loginType = result.getLoginType();
            userAccount.domain = userAccount.userName.split("@")[1];
            // If the insert fails, the method returns early and leaves `acc` and the sync manager
            // as they were.
            if (!User.insert(userAccount, application.getDatabase())) {
                return;
            }
            User.activateUser(userAccount, application.getDatabase());
            // The avatar is stored after the insert and activation, so it is filed under the newly
            // assigned id.
            avatarStore.updateUserCode(userAccount.id, result.getAvatarUrl());
        }

        reloadAccount();
        SyncService.getInstance().createSyncManager();
    }

    public User getAccountById(long id) {
        return User.findById(id, application.getDatabase());
    }

    /**
     * The in-memory token changes only when the database update succeeds and the id is the
     * application's current account.
     */
    public void updateTokenForId(long userId, String token) {
        if (User.updateAccessToken(userId, token, application.getDatabase()) &&
                userId == application.getAccountId()) {
            acc.accessToken = token;
        }
    }
}
