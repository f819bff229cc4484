/*
 * Sends a click on the account preference to one of two screens, depending on whether the
 * preferences activity already has an account. Each screen is started for a result, so the
 * preferences activity gets control back when it closes.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.preference.Preference;

import org.quadarix.gnotes.activity.LoginActivity;

final class AccountClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferences preferences;

    AccountClickListener(GNotesPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (this.preferences.hasAccount) {
            Intent intent = new Intent(this.preferences, AccountInfoActivity.class);
            // Request code 9 marks a return from the account info screen.
            this.preferences.startActivityForResult(intent, 9);
        } else {
            Intent intent = new Intent(this.preferences, LoginActivity.class);
            // Request code 8 marks a return from the login screen.
            this.preferences.startActivityForResult(intent, 8);
        }

        // Returning false leaves the click unhandled, so the framework's default preference
        // handling still runs after the activity starts.
        return false;
    }
}
