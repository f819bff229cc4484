/*
 * Opens a single-choice dialog for the note font scheme. The choices come from two string-array
 * resources, labels first and values second. The stored scheme is preselected.
 * FontSizeChoiceCallback saves the result.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.dialog.SingleChoiceDialog;
import org.quadarix.gnotes.preference.PreferenceStore;

final class FontSizePreferenceClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferencesSubMore fragment;

    FontSizePreferenceClickListener(GNotesPreferencesSubMore fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SingleChoiceDialog<String> mActionSheet = new SingleChoiceDialog<String>();
        mActionSheet.setTitle(this.fragment.getString(R.string.pref_title_font_schemes));
        // The stored scheme is turned into a String so it matches the dialog's String value type.
        mActionSheet.setSelectedValue("" + PreferenceStore.getInstance().getFontScheme());
        mActionSheet.setOptions(this.fragment.getResources().getStringArray(R.array.font_size_scheme_label),
                this.fragment.getResources().getStringArray(R.array.font_size_scheme_value));
        mActionSheet.setListener(new FontSizeChoiceCallback(this));
        // The tag names this dialog in the fragment manager.
        mActionSheet.show(this.fragment.getFragmentManager(), "fontSizePreference");
        return true;
    }
}
