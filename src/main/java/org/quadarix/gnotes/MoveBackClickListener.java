/*
 * Shows the dialog for moving the app back from SD card storage when its preference is clicked.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.widget.MoveBackDialog;

final class MoveBackClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferences preferences;

    MoveBackClickListener(GNotesPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        MoveBackDialog dialog = new MoveBackDialog(this.preferences);
        dialog.show();
        // Returning true marks the click as handled.
        return true;
    }
}
