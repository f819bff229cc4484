/*
 * Shows or hides a preference screen as its checkbox changes. Checking it adds the screen to the
 * fragment's root, uses the full preference layout and shows the status bar color preference.
 * Unchecking it removes the screen and uses the divider layout.
 */
package org.quadarix.gnotes;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

final class ScreenToggleListener implements Preference.OnPreferenceChangeListener {
    final GNotesPreferencesSubMore fragment;
    final PreferenceScreen screen;
    final CheckBoxPreference toggle;

    ScreenToggleListener(GNotesPreferencesSubMore fragment, PreferenceScreen screen, CheckBoxPreference toggle) {
        this.fragment = fragment;
        this.screen = screen;
        this.toggle = toggle;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value arrives boxed, and casting it to boolean unboxes it.
        boolean checked = (boolean) newValue;
        if (checked) {
            this.fragment.getPreferenceScreen().addPreference(this.screen);
            this.toggle.setLayoutResource(R.layout.preference_screen);
            // This runs only after the screen has been added, so the color preference is shown
            // inside a screen that is attached.
            GNotesPreferencesSubMore.showStatusBarColorPref(this.fragment, this.screen);
        } else {
            this.fragment.getPreferenceScreen().removePreference(this.screen);
            this.toggle.setLayoutResource(R.layout.preference_screen_divider);
        }

        // Returning true lets the checkbox store its new value.
        return true;
    }
}
