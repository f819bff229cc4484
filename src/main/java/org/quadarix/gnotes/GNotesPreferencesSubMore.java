/*
 * Screen for display and notification options: theme, delete warning, font scheme, ongoing
 * notification and status bar font colour. The colour row is kept only while the ongoing
 * notification is on. updateStatusBarColorPref either links that row up or removes it from the
 * screen. showStatusBarColorPref lets a listener class run the enabled branch for a given row.
 */
package org.quadarix.gnotes;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import org.quadarix.activities.CommonPreferenceActivity;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.prefs.AppPreferences;

public class GNotesPreferencesSubMore extends CommonPreferenceActivity {

    /**
     * Runs the enabled branch of updateStatusBarColorPref for the given row: click listener and
     * summary only.
     */
    static void showStatusBarColorPref(GNotesPreferencesSubMore more, PreferenceScreen screen) {
        more.updateStatusBarColorPref(true, screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.gnotes_preferences_more);
        preferenceBar.setTitleText(getString(R.string.preferences_more));

        PreferenceScreen theme = (PreferenceScreen) findPreference("prefkey_theme");
        theme.setOnPreferenceClickListener(new ThemePreferenceClickListener(this));

        CheckBoxPreference delete = (CheckBoxPreference) findPreference("delete_warning");
        delete.setChecked(AppPreferences.getInstance().isDeleteWarning());
        delete.setOnPreferenceChangeListener(new DeleteConfirmChangeListener(this));

        PreferenceScreen fontSchemePref = (PreferenceScreen) findPreference("prefkey_font_scheme");
        fontSchemePref.setOnPreferenceClickListener(new FontSizePreferenceClickListener(this));

        CheckBoxPreference notificationOngoing = (CheckBoxPreference) findPreference("prefkey_notification_ongoing");
        PreferenceScreen statusBarColor = (PreferenceScreen) findPreference("prefkey_status_bar_font_color");
        // The stored ongoing flag drives the checkbox state, whether the colour row stays, and the
        // checkbox layout below.
        boolean ongoing = PreferenceStore.getInstance().isNotificationOngoing();
        notificationOngoing.setChecked(ongoing);
        notificationOngoing.setOnPreferenceChangeListener(new ScreenToggleListener(this,
                statusBarColor, notificationOngoing));
        updateStatusBarColorPref(ongoing, statusBarColor);

        notificationOngoing.setLayoutResource(ongoing ? R.layout.preference_screen
                : R.layout.preference_screen_divider);
    }

    /**
     * When on, the row gets a listener holding the name and value arrays, and its summary becomes
     * the name for the stored colour. When off, the row is removed from the screen.
     */
    final void updateStatusBarColorPref(boolean ongoing, PreferenceScreen pref) {
        if (ongoing) {
            String[] colors = getResources().getStringArray(R.array.status_bar_font_color_name);
            String[] colorsValue = getResources().getStringArray(
                    R.array.preference_font_color_values);
            pref.setOnPreferenceClickListener(new CalendarPreferenceClickListener(this, colors,
                    colorsValue, pref));
            // The value array is passed as the searched array and the name array as the returned
            // one, so the stored value is turned into its display name.
            pref.setSummary(findColorValue(AppPreferences.getInstance().getStatusBarFontColor(),
                    colorsValue, colors));
        } else {
            getPreferenceScreen().removePreference(pref);
        }
    }

    /**
     * Linear search with null-safe TextUtils.equals; the first match wins. A match at index 1
     * returns the second entry of the returned array, while no match or a null name returns index
     * 2. So both arrays need at least three entries, and the returned array must be at least as
     * long as the searched one.
     */
    static String findColorValue(String colorName, String[] colors, String[] colorsValue) {
        int index = 2; // used when no entry matches
        for (int i = 0; i < colors.length; i++) {
            if (TextUtils.equals(colors[i], colorName)) {
                index = i;
                break;
            }
        }
        return colorsValue[index];
    }

}
