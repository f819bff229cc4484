/*
 * Exchanges the authorization code from the login page for tokens and signs the account in.
 * doInBackground runs fetchAuthorizedAccount off the main thread. That method trades the code for
 * an access token, reads the Google userinfo endpoint and packs email, access token, refresh token
 * and picture URL into a four-slot array. onPreExecute shows the fragment's progress.
 * onPostExecute dismisses it and then either reports failure or stores the account, switches the
 * note list to it and finishes the login flow.
 */
package org.quadarix.gnotes.fragment;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.FlurryWrapper;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.helper.NoteTransferManager;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.JsonHelper;
import org.quadarix.gnotes.xoauth.AuthResult;
import org.quadarix.gnotes.xoauth.XOAuth;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.exceptions.OAuthConnectionException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.utils.OAuthEncoder;

final class GmailAuthorizeTokenTask extends SimpleAsyncTask<String[]> {

  /**
   * Comes from the redirect's code parameter; it is null if the redirect carried no code.
   */
  private String authCode;
  final GmailAuthorizeFragment fragment;

  public GmailAuthorizeTokenTask(GmailAuthorizeFragment fragment, String authCode) {
    this.fragment = fragment;
    this.authCode = authCode;
  }

  @Override
  protected final String[] doInBackground() {
    return fetchAuthorizedAccount();
  }

  @Override
  protected final void onPostExecute(String[] entry) {
    // Nothing is stored when cancelled or when the fetch returned null; a null result dismisses
    // the progress and tells the user that authorizing failed.
    if (!this.isCancelled() && null == entry) {
      GmailAuthorizeFragment.dismissProgress(fragment);
      Toast.makeText(fragment.activity, R.string.preferences_authorize_faild, Toast.LENGTH_SHORT).show();
    }
    if (!this.isCancelled() && null != entry) {
      GmailAuthorizeFragment.dismissProgress(fragment);
      // A successful sign-in clears the check_xauth_and_update flag in the default shared
      // preferences.
      PreferenceManager.getDefaultSharedPreferences(fragment.activity).edit().putBoolean("check_xauth_and_update", false).apply();

      // Slots map as 0 email, 1 access token, 2 refresh token (null when none was found) and 3
      // picture URL (empty when absent); the login type is set to 2.
      AuthResult result = new AuthResult();
      result.setEmail(entry[0]);
      result.setAccessToken(entry[1]);
      result.setRefreshToken(entry[2]);
      result.setLoginType(2);
      result.setAvatarUrl(entry[3]);
      // stores and activates the account, and makes its sync manager
      fragment.accountManager.signInWithOAuth(result);
      // This call comes after signInWithOAuth, so getAccountId returns the account that was just
      // stored and activated.
      NoteTransferManager.getInstance().switchToNoteList(
          fragment.accountManager.getAccountId());
      ActivityUtils.finishLogin(fragment.activity);
      FlurryWrapper.logEvent(fragment.activity, "setting_auth_type_xoauth", null);
      GoogleAnalyticsHelper.sendEvent("account", "XOAuth", null);
    }
  }

  @Override
  protected final void onPreExecute() {
    if (!isCancelled()) {
      GmailAuthorizeFragment.showProgress(fragment);
    }
  }

  /**
   * Returns email, access token, refresh token and picture url, or null on failure.
   */
  private String[] fetchAuthorizedAccount() {

    String[] entry = null;
    try {
      if (!isCancelled()) {
        // Flushes the WebView cookies before the token request is made.
        CookieSyncManager.getInstance().sync();

        Verifier verifier = new Verifier(authCode);
        // The authorization code is passed as the verifier, with XOAuth.EMPTY_TOKEN as the request
        // token.
        Token accessToken =
            fragment.oauthService.getAccessToken(XOAuth.EMPTY_TOKEN, verifier);
        if (null != accessToken) {
          OAuthRequest request =
              new OAuthRequest(Verb.GET,
                  "https://www.googleapis.com/oauth2/v1/userinfo?alt=json");
          fragment.oauthService.signRequest(accessToken, request);
          Response response = request.send();
          // A body that is not JSON, or one with no email key, throws JSONException; that
          // exception lands in the catch and leaves entry null.
          JSONObject content = new JSONObject(response.getBody());

          String email = content.getString("email");
          if (!TextUtils.isEmpty(email)) {
            entry = new String[4];
            entry[0] = email;
            entry[1] = accessToken.getToken();
            entry[3] = JsonHelper.getStringOrDefault(content, "picture", "");
            String rawResponse = accessToken.getRawResponse();
            // Pulls refresh_token out of the raw token response with a regex; if the key is
            // missing, entry[2] stays null and the sign-in still goes ahead.
            Pattern pattern =
                Pattern.compile("\"refresh_token\"\\s*:\\s*\"([^&\"]+)\"");
            Matcher matcher = pattern.matcher(rawResponse);
            if (matcher.find()) {
              entry[2] = OAuthEncoder.decode(matcher.group(1));
            }
          }

        }
      }
    } catch (JSONException e) {
      // Only JSON and connection failures are caught here. Both are logged and reported as a
      // screen view, and the method returns null, so onPostExecute shows the failure toast.
      AppLog.error(GmailAuthorizeFragment.TAG, e.getMessage(), e);
      GoogleAnalyticsHelper.sendScreenView("SignInWithXOAuth.ErrorCode: "
          + "JSONException " + e.getMessage());
    } catch (OAuthConnectionException e) {
      AppLog.error(GmailAuthorizeFragment.TAG, e.getMessage(), e);
      GoogleAnalyticsHelper.sendScreenView("SignInWithXOAuth.ErrorCode: "
          + "OAuthConnectionException " + e.getMessage());
    }

    return entry;
  }
}
