/*
 * Applies a choice made in the status bar font color dialog. It stores the chosen value in
 * AppPreferences and updates the preference summary. It then asks the ongoing notification to
 * refresh so the new color appears.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.dialog.SingleChoiceListener;
import org.quadarix.gnotes.prefs.AppPreferences;

final class CalendarChoiceCallback implements SingleChoiceListener {
    final CalendarPreferenceClickListener parent;

    CalendarChoiceCallback(CalendarPreferenceClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSelected(Object value, String label) {
        // The dialog is typed to String, so this cast holds for values coming from the parent's
        // values array.
        String fontValue = (String) value;
        AppPreferences preference = AppPreferences.getInstance();
        preference.setStatusBarFontColor(fontValue);
        // The arguments go in as values then keys, the reverse of their order in the parent's
        // constructor.
        this.parent.screen.setSummary(GNotesPreferencesSubMore.findColorValue(fontValue, this.parent.values, this.parent.keys));
        NotificationOngoing.requestUpdate(this.parent.fragment);
    }
}
