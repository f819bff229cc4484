/*
 * Logs a website event, then opens the website through the about screen's static helper.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;

final class WebsiteClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferencesSubAbout about;

    WebsiteClickListener(GNotesPreferencesSubAbout about) {
        this.about = about;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        GoogleAnalyticsHelper.sendEvent("settings", "about", "website");
        GNotesPreferencesSubAbout.openWebsite(this.about);
        // Returning true marks the click as handled.
        return true;
    }
}
