/*
 * Asks the sync server, through HttpSyncClient, whether a username is already registered on the
 * current account's domain.
 */
package org.quadarix.gnotes.signin;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.sync.client.HttpSyncClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountChecker {

  final static String TAG = AccountChecker.class.getSimpleName();
  GNotesApplication app;
  HttpSyncClient syncClient;

  public AccountChecker() {
    app = GNotesApplication.getInstance();
    syncClient = new HttpSyncClient();
  }

  /**
   * Returns true only when the response has "available" set to false. A missing key or a
   * JSONException gives false, while a null response throws out of this method and SignInTask's
   * catch turns that into result 0.
   */
  final boolean isUsernameTaken(String username) {
    final JSONObject checkJson = syncClient.checkUsernameGNotes(username, app.getAccount().getDomain());
    try {
      return checkJson.has("available") && !checkJson.getBoolean("available");
    } catch (JSONException e) {
      AppLog.error(TAG, e.getMessage(), e);
    }
    return false;
  }
}
