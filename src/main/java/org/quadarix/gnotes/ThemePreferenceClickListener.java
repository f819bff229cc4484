/*
 * Opens a single-choice dialog for the app theme. The options come from the theme_label and
 * theme_value resources, and the stored theme is preselected. ThemeChoiceCallback handles the
 * selection.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.dialog.SingleChoiceDialog;
import org.quadarix.gnotes.preference.PreferenceStore;

final class ThemePreferenceClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferencesSubMore fragment;

    ThemePreferenceClickListener(GNotesPreferencesSubMore fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SingleChoiceDialog<String> mActionSheet = new SingleChoiceDialog<String>();
        mActionSheet.setTitle(this.fragment.getString(R.string.pref_title_theme));
        // The stored integer theme becomes a String so it can be compared with the String value
        // array.
        mActionSheet.setSelectedValue("" + PreferenceStore.getInstance().getTheme());
        mActionSheet.setOptions(this.fragment.getResources().getStringArray(R.array.theme_label),
                this.fragment.getResources().getStringArray(R.array.theme_value));
        mActionSheet.setListener(new ThemeChoiceCallback(this));
        mActionSheet.show(this.fragment.getFragmentManager(), "themeListPreference");
        // Returning true marks the click as handled.
        return true;
    }
}
