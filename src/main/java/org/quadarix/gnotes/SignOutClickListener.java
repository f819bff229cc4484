/*
 * Signs the user out from the account screen's confirm dialog. It clears the lock and the account,
 * broadcasts that notes changed, and clears the pending sync. It then closes the dialog and the
 * activity.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.ads.AdsManager;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.LockPatternUtils;
import org.quadarix.gnotes.preference.PreferenceStore;

final class SignOutClickListener implements View.OnClickListener {
	SignOutClickListener(AccountInfoActivity activity, GNotesDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// For any theme value other than 0, the theme is marked not ready and dirty, and all ads
		// are released.
		if (PreferenceStore.getInstance().getTheme() != 0) {
			ThemeHelper.themeReady = false;
			ThemeHelper.themeDirty = true;
			AdsManager.getInstance();
			AdsManager.releaseAll();
		}
		((new LockPatternUtils(activity))).clearLock();
		// The account id is read and saved as the previous user id before resetAccount runs.
		long userId = activity.accountManager.getAccountId();
		AppPreferences.getInstance().setPreviousUserId(userId);
		ActivityUtils.resetAccount(activity);
		GNotesApplication.getInstance().sendNotesUpdatedBroadcast();
		ProDialogManager.getInstance().setSyncPending(false);
		dialog.dismiss();
		activity.finish();
		GoogleAnalyticsHelper.sendEvent("account", "sign_out", null);
	}

	final GNotesDialog dialog;
	final AccountInfoActivity activity;
}
