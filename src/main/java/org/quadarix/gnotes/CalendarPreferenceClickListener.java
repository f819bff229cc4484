/*
 * Opens a single-choice dialog for the status bar font color. The parent fragment supplies two
 * parallel string arrays and the preference screen whose summary shows the result. The selection
 * goes to CalendarChoiceCallback, which reads these same fields back through its parent reference.
 */
package org.quadarix.gnotes;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.quadarix.gnotes.dialog.SingleChoiceDialog;
import org.quadarix.gnotes.prefs.AppPreferences;

final class CalendarPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferencesSubMore fragment;
    /**
     * These are passed to setOptions in the slot where other dialogs put their display labels.
     */
    final String[] keys;
    final String[] values;
    /**
     * This is the screen whose summary CalendarChoiceCallback rewrites after a selection.
     */
    final PreferenceScreen screen;

    CalendarPreferenceClickListener(GNotesPreferencesSubMore fragment, String[] keys,
                                    String[] values, PreferenceScreen screen) {
        this.fragment = fragment;
        this.keys = keys;
        this.values = values;
        this.screen = screen;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SingleChoiceDialog<String> mActionSheet = new SingleChoiceDialog<String>();
        mActionSheet.setTitle(this.fragment.getString(R.string.status_bar_font_color));
        // The stored color is preselected so that reopening the dialog shows the current choice.
        mActionSheet.setSelectedValue(AppPreferences.getInstance().getStatusBarFontColor());
        mActionSheet.setOptions(this.keys, this.values);
        mActionSheet.setListener(new CalendarChoiceCallback(this));
        mActionSheet.show(this.fragment.getFragmentManager(), "calendarFowPreference");
        return true;
    }
}
