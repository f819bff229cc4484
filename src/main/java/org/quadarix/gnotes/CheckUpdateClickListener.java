/*
 * Handles the check-for-update preference. If the subscription-expired flag is false, it opens the
 * upgrade URL in a viewer. If the flag is true, it starts an update check task. The analytics
 * event is sent in either case.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.password.ProState;

final class CheckUpdateClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferencesSubAbout about;

    CheckUpdateClickListener(GNotesPreferencesSubAbout about) {
        this.about = about;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The account's Pro (as the server reports it), not the key app's.
        boolean isProUser = ProState.getInstance().isSubscriptionExpired();
        if (!isProUser) {
            String fullUrl = this.about.getString(R.string.upgrade_url_gnotes);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fullUrl));
            this.about.startActivity(intent);
        } else {
            // The task is stored on the about screen, which is passed both as owner and as the
            // Activity for dialogs and strings.
            this.about.checkUpdateTask = new CheckUpdateTask(this.about, this.about);
            this.about.checkUpdateTask.execute();
        }

        GoogleAnalyticsHelper.sendEvent("settings", "about", "check_update");
        return true;
    }
}
