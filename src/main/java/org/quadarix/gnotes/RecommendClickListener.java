/*
 * Logs a recommend event, then starts the about screen's share-app action.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;

final class RecommendClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferencesSubAbout about;

    RecommendClickListener(GNotesPreferencesSubAbout about) {
        this.about = about;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        GoogleAnalyticsHelper.sendEvent("settings", "about", "recommend");
        GNotesPreferencesSubAbout.shareApp(this.about);
        // Returning true marks the click as handled.
        return true;
    }
}
