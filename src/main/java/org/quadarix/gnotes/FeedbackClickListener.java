/*
 * Logs a feedback event, then starts the feedback flow with the preferences activity as the
 * context.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.feedback.FeedbackLauncher;

final class FeedbackClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferences preferences;

    FeedbackClickListener(GNotesPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        GoogleAnalyticsHelper.sendEvent("settings", "other", "feedback");
        new FeedbackLauncher().sendFeedback(this.preferences);
        // Returning true marks the click as handled.
        return true;
    }
}
