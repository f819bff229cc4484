/*
 * Reads and writes the account and connection settings kept in the default shared preferences,
 * plus OAuth token values kept in a separate private preferences file named "credentials". The
 * authentication mode decides which user name counts as the current account: the OAuth user in
 * XOAUTH mode, otherwise the IMAP login user. Because the mode defaults to XOAUTH when nothing is
 * stored, a fresh install is treated as XOAUTH.
 */
package org.quadarix.gnotes.xoauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class XOAuthOld {
	/**
	 * Preference keys, except CREDENTIALS, which is the name of the separate preferences file
	 * opened by getCredentials rather than a key inside a file.
	 */
	public static class PrefsKey {
		public static final String CREDENTIALS = "credentials";
		public static final String OAUTH_TOKEN = "oauth_token";
		public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
		public static final String OAUTH_USER = "oauth_user";
		public static final String LOGIN_USER = "login_user";
		public static final String LOGIN_PASSWORD = "login_password";
		public static final String SERVER_ADDRESS = "server_address";
		public static final String SERVER_PROTOCOL = "server_protocol";
		public static final String SERVER_AUTHENTICATION = "server_authentication";
	}

	static class AuthMode {
		public static final String PLAIN = "PLAIN";
		public static final String XOAUTH = "XOAUTH";

		private AuthMode() {
		}
	}

	/**
	 * The "prefkey_connected" literal must match the key written by setGmailConnectStatus, and the
	 * result is false until that method has run once.
	 */
	public static boolean getConnected(Context context) {
		return getPrefs(context).getBoolean("prefkey_connected", false);
	}

	public static String getImapPassword(Context context) {
		return getPrefs(context).getString(PrefsKey.LOGIN_PASSWORD, "");
	}

	public static String getImapUsername(Context context) {
		return getPrefs(context).getString(PrefsKey.LOGIN_USER, "");
	}

	public static boolean useXOAuth(Context context) {
		// The comparison ignores case, so a stored "xoauth" also selects OAuth, and an unset mode
		// counts as XOAUTH through the default in getAuthMode.
		return AuthMode.XOAUTH.equalsIgnoreCase(getAuthMode(context));
	}

	private static String getAuthMode(Context context) {
		String mAuthMode = getPrefs(context).getString(
				PrefsKey.SERVER_AUTHENTICATION, AuthMode.XOAUTH);
		return mAuthMode;
	}

	public static String getOauthToken(Context context) {
		return getCredentials(context)
				.getString(PrefsKey.OAUTH_TOKEN, null);
	}

	public static String getOauthTokenSecret(Context context) {
		return getCredentials(context).getString(
				PrefsKey.OAUTH_TOKEN_SECRET, null);
	}

	public static String getOauthUsername(Context context) {
		return getPrefs(context).getString(PrefsKey.OAUTH_USER, null);
	}

	public static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences getCredentials(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can open this file.
		return context.getSharedPreferences(PrefsKey.CREDENTIALS, 0);
	}

	public static void setGmailConnectStatus(Context context, boolean status) {
		// commit writes to disk synchronously, and its success flag is ignored.
		getPrefs(context).edit().putBoolean("prefkey_connected", status)
				.commit();
	}

	public static String getCurrentAccountName(Context context) {
		// For example, with no stored mode this returns the OAUTH_USER value, or null if that was
		// never saved; with the mode "PLAIN" it returns LOGIN_USER, or "" if unset.
		return useXOAuth(context) ? getOauthUsername(context)
				: getImapUsername(context);
	}
}
