/*
 * Signs in with a Google account on the device. login shows the Google Sign-In account picker, and
 * parseIntentResult takes the chosen account's email and asks AccountManager for a token with the
 * mail scope. The token, email and photo are saved as an AuthResult before the login screen is
 * closed. refreshAccessToken fetches a fresh token the same way for a stored user and writes it to
 * that user's record. mGoogleApiClient is created on each login and disconnected in dispose, and
 * parseDataFromNewIntent does nothing because this flow has no redirect intent.
 */
package org.quadarix.gnotes.xoauth.gmail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.helper.NoteTransferManager;
import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.gnotes.xoauth.AuthResult;

public class GMailSystemLogin extends GMailLogin {
	/** The logger tag. */
	static final String TAG = GMailSystemLogin.class.getSimpleName();

	/** Request code for the Google sign-in activity. */
	private static final int GOOGLE_ACCOUNT_LOGIN_IN_REQUEST_CODE = 100;

	/** The scope for mail access. */
	private static final String SCOPE = "oauth2:https://mail.google.com/ https://www.googleapis.com/auth/userinfo.email";

	private GoogleApiClient mGoogleApiClient;

	public GMailSystemLogin() {
	}

	@Override
	public void login(Activity activity) {

		GoogleApiClient googleApiClient = initGoogleApiClient(activity);
		Intent signInIntent = Auth.GoogleSignInApi
				.getSignInIntent(googleApiClient);
		activity.startActivityForResult(signInIntent,
				GOOGLE_ACCOUNT_LOGIN_IN_REQUEST_CODE);
	}

	@Override
	public boolean parseIntentResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Any OK result with this request code is reported as handled, even when sign-in failed or
		// returned no account. Cancelled results and other request codes return false.
		if (requestCode == GOOGLE_ACCOUNT_LOGIN_IN_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				GoogleSignInAccount acct = result.getSignInAccount();
				if (acct != null) {
					obtainOAuthToken(acct, activity);
				}
			}
			return true;
		}

		return false;
	}

	private void obtainOAuthToken(final GoogleSignInAccount account,
			final Activity activity) {
		if (account != null) {
			AccountManager mgr = AccountManager.get(activity);
			// Passing the activity lets AccountManager show its consent prompt itself, and the
			// null handler delivers the callback on the main thread.
			mgr.getAuthToken(new Account(account.getEmail(),
					GOOGLE_ACCOUNT_TYPE), SCOPE, null, activity,
					new AccountManagerCallback<Bundle>() {
						@Override
						public void run(AccountManagerFuture<Bundle> future) {
							
							try {
								Bundle result = future.getResult();
								String accessToken = TextHelper.getBundleString(
										result, AccountManager.KEY_AUTHTOKEN);
								AuthResult authResult = new AuthResult();
								authResult.setEmail(account.getEmail());
								Uri photoUri = account.getPhotoUrl();
								if (photoUri != null) {
									authResult.setAvatarUrl(photoUri
											.toString());
								}
								authResult.setAccessToken(accessToken);
								authResult.setLoginType(2);
								// The login screen is closed after this even if saveAuthInfoToUser
								// declined an invalid result.
								saveAuthInfoToUser(authResult);

								handleAuthResult(activity);
								AppLog.logEmailSyncError("#obtainOAuthToken.result = "
										+ authResult);
							} catch (Exception e) {
								AppLog.debug(TAG, e.getMessage(), e);
							}
						}
					}, null);
		}
	}

	/**
	 * Switches the note list to the current account's ID before finishing the login activity, then
	 * records an analytics event.
	 */
	final void handleAuthResult(Activity activity) {
		NoteTransferManager.getInstance().switchToNoteList(
				GNotesApplication.getInstance().getAccountId());
		ActivityUtils.finishLogin(activity);

		GoogleAnalyticsHelper.sendEvent("account", "XOAuth", "system");
	}

	@Override
	public void refreshAccessToken(final User user, final Activity activity) {
		// Before Android M permissions are granted at install time, so only M and later check
		// READ_CONTACTS at runtime. Without it the method does nothing.
		Permission p = Permission.READ_CONTACTS;
		boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(p.getName()) == PackageManager.PERMISSION_GRANTED;
		if (hasPermission) {
			final AccountManager accountManager = AccountManager
					.get(activity);
			// The token is requested only for a device account whose name exactly matches the
			// stored user name.
			if (containGoogleAccount(user.userName, accountManager)) {
				accountManager.getAuthToken(new Account(user.userName,
						GOOGLE_ACCOUNT_TYPE), SCOPE, null, activity,
						new AccountManagerCallback<Bundle>() {
							@Override
							public void run(
									AccountManagerFuture<Bundle> future) {
								try {
									Bundle result = future.getResult();
									String accessToken = TextHelper
											.getBundleString(result,
													AccountManager.KEY_AUTHTOKEN);
									// The new token replaces the stored one for that user ID, and
									// any failure is only logged, leaving the old token in place.
									GNotesApplication
											.getInstance()
											.getAccount()
											.updateTokenForId(user.id,
													accessToken);

								} catch (Exception e) {
									AppLog.debug(TAG, e.getMessage(), e);
								}
							}
						}, null);
			} else {
				// This is shown when the stored user's account is no longer on the device.
				ActivityUtils.showAccountError(activity);
			}
		}

	}

	/**
	 * The match is case-sensitive, TextUtils.equals accepts null names, and the result is false
	 * when there are no Google accounts.
	 */
	private static boolean containGoogleAccount(String accountName,
			AccountManager accountManager) {
		boolean contains = false;
		Account[] accounts = accountManager
				.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
		if (accounts.length != 0) {
			for (Account a : accounts) {
				if (TextUtils.equals(a.name, accountName)) {
					contains = true;
					break;
				}
			}
		}

		return contains;
	}

	@Override
	public void dispose() {
		// This skips a client that was never created, which is the case when login was not called,
		// or one that is not connected.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void parseDataFromNewIntent(Bundle savedInstanceState,
			Intent intent, GMailBrowserLogin.Callback callback) {
	}

	/**
	 * The default sign-in options plus requestEmail make the returned account carry the email that
	 * obtainOAuthToken needs, and the client is kept in mGoogleApiClient so dispose can disconnect
	 * it.
	 */
	private GoogleApiClient initGoogleApiClient(Activity activity) {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
				.build();

		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
		mGoogleApiClient.connect();
		return mGoogleApiClient;
	}
}
