/*
 * Stores the font scheme chosen in the dialog. It then clears ThemeHelper.themeReady and sets
 * themeDirty, the same pair of flags ThemeChoiceCallback sets. Unlike the theme choice, it does
 * not restart the activity.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.dialog.SingleChoiceListener;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.ThemeHelper;

final class FontSizeChoiceCallback implements SingleChoiceListener {
    final FontSizePreferenceClickListener parent;

    FontSizeChoiceCallback(FontSizePreferenceClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSelected(Object value, String label) {
        // The dialog is typed to String, so this cast holds for entries of font_size_scheme_value.
        String fontValue = (String) value;
        PreferenceStore preference = PreferenceStore.getInstance();
        preference.setFontScheme(fontValue);
        ThemeHelper.themeReady = false;
        ThemeHelper.themeDirty = true;
    }
}
