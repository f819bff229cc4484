/*
 * Applies a theme chosen in the dialog. It acts only when the choice differs from the stored theme
 * and the Pro check allows it. It then saves the choice, restarts the activity, marks ThemeHelper
 * state for rebuilding and releases every ad.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.ads.AdsManager;
import org.quadarix.gnotes.dialog.SingleChoiceListener;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.gnotes.util.ThemeHelper;

final class ThemeChoiceCallback implements SingleChoiceListener {
    final ThemePreferenceClickListener parent;

    ThemeChoiceCallback(ThemePreferenceClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSelected(Object value, String label) {
        String themeValue = (String) value;
        PreferenceStore preference = PreferenceStore.getInstance();
        int currentTheme = preference.getTheme();
        // A value that does not parse becomes 0. For example, with current theme 2, choosing "2"
        // does nothing, while "5" goes on to the Pro check.
        int newTheme = TextHelper.parseIntOrZero(themeValue);
        if (newTheme != currentTheme) {
            if (ProDialogManager.getInstance().checkTheme(newTheme, this.parent.fragment)) {
                // The original string is saved, not the parsed integer.
                preference.setTheme(themeValue);
                ActivityUtils.restartActivity(this.parent.fragment);
                ThemeHelper.themeReady = false;
                ThemeHelper.themeDirty = true;
                // The singleton is fetched before the static release call.
                AdsManager.getInstance();
                AdsManager.releaseAll();
            }
        }
    }
}
