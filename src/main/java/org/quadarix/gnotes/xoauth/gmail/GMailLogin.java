/*
 * Base for the two GMail sign-in strategies and the factory that chooses one of them. newInstance
 * returns the system-account flow when the device has at least one account of GOOGLE_ACCOUNT_TYPE,
 * and the browser flow otherwise. Both subclasses hand their AuthResult to saveAuthInfoToUser.
 */
package org.quadarix.gnotes.xoauth.gmail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.xoauth.AuthResult;

public abstract class GMailLogin {
	/** The logger tag. */
	private static final String TAG = GMailLogin.class.getSimpleName();

	/** The Google account type. */
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public abstract void login(Activity activity);

	public abstract boolean parseIntentResult(Activity activity,
			int requestCode, int resultCode, Intent intent);

	public abstract void dispose();

	public abstract void parseDataFromNewIntent(Bundle savedInstanceState,
			Intent intent, GMailBrowserLogin.Callback callback);

	public abstract void refreshAccessToken(User user, Activity activity);

	public static GMailLogin newInstance() {
		// For example, a device with one com.google account gets GMailSystemLogin, and a device
		// with none, or one whose account lookup throws, gets GMailBrowserLogin.
		if (hasGoogleSystemAccount(GNotesApplication.getInstance())) {
			return new GMailSystemLogin();
		} else {
			return new GMailBrowserLogin();
		}
	}

	/**
	 * Checks whether a Google system account exists on the device.
	 * 
	 * @param context
	 *            the context
	 * @return true, if a Google account exists on the device
	 */
	private static boolean hasGoogleSystemAccount(Context context) {
		boolean retVal = false;
		// Any exception from the account lookup is logged and treated as having no Google account.
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager
					.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
			retVal = accounts.length > 0;
		} catch (Exception e) {
			AppLog.debug(TAG, e.getMessage(), e);
		}
		return retVal;
	}

	/**
	 * Signs the application's account in with OAuth only when the result reports itself valid, and
	 * returns whether that happened.
	 */
	boolean saveAuthInfoToUser(AuthResult authResult) {
		if (authResult.isValid()) {
			GNotesApplication.getInstance().getAccount()
					.signInWithOAuth(authResult);
			return true;
		}
		return false;
	}
}
