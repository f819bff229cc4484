package org.quadarix.gnotes.signin;

import android.text.TextUtils;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.account.AccountParams;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.util.JsonHelper;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.json.JSONObject;

/**
 * Password-less sign-in. Result codes: 0 failed, 1 signed in, 2 name already taken, so a full
 * sign-in is needed.
 */
final class SignInTask extends BackgroundTask {

  final AccountChecker helper;

  final SignInCallback callback;

  final String username;

  private AccountParams account;

  SignInTask(AccountChecker helper, SignInCallback callback, String username) {
    this.helper = helper;
    this.callback = callback;
    this.username = username;
  }

  @Override
  protected final void onResult(Object result) {
    switch ((Integer) result) {
      case 0:
        callback.onResult(false);
        break;
      case 1:
        GNotesApplication.stopSyncing();
        // In local mode the local user id is saved before the account is replaced, so it can be
        // found later.
        if (helper.app.getAccount().isLocalMode()) {
          AppPreferences.getInstance().setPreviousUserId(helper.app.getAccountId());
        }
        // account is written in doLogin and read here, and is non-null whenever the result is 1.
        helper.app.getAccount().loadAccountParams(account);
        callback.onResult(true);
        break;
      case 2:
        callback.onNeedSignIn();
        break;
    }
  }

  @Override
  protected final Object doInBackground() {
    return doLogin();
  }

  @Override
  protected final void onPreExecute() {
    callback.onStart();
  }

  private Integer doLogin() {
    try {
      if (helper.isUsernameTaken(username)) {
        return 2;
      } else {
        Integer ret = 0;
        // Cleared first so a failed attempt never leaves parameters from an earlier run.
        account = null;
        JSONObject json = helper.syncClient.loginNoPassword(username, helper.app.getAccount().getDomain());
        JSONObject auth = JsonHelper.optJsonObject(json, "auth");

        if (json != null && auth != null && JsonHelper.optBoolean(auth, "success", false)) {
          String tokenId = JsonHelper.optString(auth, "token", null);
          String tokenDomain = JsonHelper.optString(json, "siteDomain", null);
          // Both token and site domain must be non-empty; otherwise the attempt counts as failed.
          if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(tokenDomain)) {
            account = new AccountParams();
            account.setUsername(username);
            account.setToken(tokenId);
            account.setSiteDomain(tokenDomain);
            account.markSignedIn();
          }
        }
        if (account == null) {
          ret = 0;
        } else {
          ret = 1;
        }

        return ret;
      }
    } catch (Exception e) {
      AppLog.error(AccountChecker.TAG, e.getMessage(), e);
    }

    // Any exception, including network errors, is reported as a plain failure (0).
    return 0;
  }
}
