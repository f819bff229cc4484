/*
 * Shows the account settings screen: account name and server, last sync time, a sign-out entry
 * and, for one account kind, a switch entry. onCreate fills every entry from the application's
 * AccountInfo, branching on isSbjAccount. The static helpers start the login or account-index
 * screens and show the sign-out confirmation, and the preference click listeners call them with
 * this activity. onStart and onStop open and close analytics sessions.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.util.ThemeHelper;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Date;

import org.quadarix.activities.CommonPreferenceActivity;
import org.quadarix.gnotes.account.AccountInfo;
import org.quadarix.gnotes.common.Logger;
import org.quadarix.gnotes.common.Tracker;
import org.quadarix.gnotes.utils.DateUtils2;
import org.quadarix.widget.GNotesDialog;

public class GNotesPreferencesSubAccountInfo extends CommonPreferenceActivity {

	static final String LOG_TAG = GNotesPreferencesSubAccountInfo.class
			.getSimpleName();

	AccountInfo accountInfo;

	private PreferenceScreen accountPref;
	private PreferenceScreen lastSyncPref;
	private PreferenceScreen signOutPref;
	private PreferenceScreen switchPref;

	private PreferenceCategory accountCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.gnotes_preferences_accountinfo);

		accountInfo = application.getAccountInfo();

		accountCategory = (PreferenceCategory) findPreference("prefkey_account_info");

		accountPref = (PreferenceScreen) findPreference("prefkey_account_info_account");
		lastSyncPref = (PreferenceScreen) findPreference("prefkey_account_info_last_sync");
		signOutPref = (PreferenceScreen) findPreference("prefkey_account_info_out");
		signOutPref.setOnPreferenceClickListener(new SignOutClickListener(this));

		switchPref = (PreferenceScreen) findPreference("prefkey_account_info_switch");
		switchPref.setOnPreferenceClickListener(new SwitchClickListener(this));

		if (accountInfo.isSbjAccount()) {
			String host = accountInfo.getServerHost();
			String rpc = accountInfo.isSbjServer() ? "" : "https://";
			String title = getString(R.string.g_gnotes);
			String route = " (" + rpc + host + ")";
			title = title + route;
			accountPref.setTitle(title);

			String summary = getString(R.string.account_info_account_free)
					+ ": " + accountInfo.getAccountName();
			accountPref.setSummary(summary);

			signOutPref.setSummary(R.string.account_info_signout_summary_sbj);

			accountCategory.removePreference(switchPref);
		} else {
			accountPref.setTitle(R.string.account_info_account);
			accountPref.setSummary(getString(R.string.summary_account_info_email)
					+ ": " + accountInfo.getAccountName());
			signOutPref.setSummary(R.string.account_info_signout_summary_email);
			// The summary names the current server kind, and the entry stays on screen in this
			// branch.
			switchPref.setSummary(accountInfo.isSbjServer() ? R.string.account_info_switch_summary_sbj
					: R.string.account_info_switch_summary_gnotes);
		}

		long lastSyncTime = accountInfo.getLastSyncTime();
		// A last-sync time of 0 is shown as never synced.
		if (lastSyncTime == 0)
			lastSyncPref.setSummary(getString(R.string.account_info_never_synced));
		else {
			// The time follows the device's 12- or 24-hour setting. The text is the system date
			// format followed by a space and the time, for example "HH:mm" in 24-hour mode.
			String timePattern = DateFormat.is24HourFormat(this) ? "HH:mm"
					: "hh:mm aa";
			String lastSyncStr = DateFormat.getDateFormat(this).format(
					lastSyncTime)
					+ " "
					+ DateUtils2.formatDate(new Date(lastSyncTime),
							timePattern);
			lastSyncPref.setSummary(lastSyncStr);
		}
	}

	static void startSbjLogin(GNotesPreferencesSubAccountInfo info) {
		Intent intent = new Intent(info, AccountSbjLoginActivity.class);
		// Starts a new task and clears any activities above an existing instance of the target.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		info.startActivity(intent);
	}

	static void startAccountIndex(GNotesPreferencesSubAccountInfo info) {
		Intent intent = new Intent(info, AccountIndexActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		info.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish runs first, and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// A failure to start the Tracker session is only logged, so screen start-up goes on.
		try {
			Tracker.startSession(this);
		} catch (Exception ex) {
			Logger.error(LOG_TAG, ex.toString(), ex);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		// Ends the Flurry session when the screen stops.
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Builds a fresh dialog on each call. Only the OK button has a listener,
	 * SignOutConfirmListener, which receives both the activity and the dialog.
	 */
	static void showSignOutDialog(GNotesPreferencesSubAccountInfo info) {
		GNotesDialog dia = new GNotesDialog(info,
				ThemeHelper.getDefaultThemeRes());
		dia.setTitle(R.string.preferences_deauth_title);
		dia.setMessage(R.string.singin_out_message);
		dia.setNegativeButton(android.R.string.cancel, null);
		dia.setPositiveButton(android.R.string.ok, new SignOutConfirmListener(info,
				dia));
		dia.show();
	}
}
