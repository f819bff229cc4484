/*
 * Answers colour and drawable questions for the current theme. It reads the theme index from
 * PreferenceStore on every call, so a changed preference takes effect without a new instance. The
 * colour getters resolve values through the held Context, while the methods documented as
 * returning ids leave resolving to the caller. applyTheme only passes the activity on to
 * ThemeHelper.
 */
package org.quadarix.gnotes.theme;

import android.app.Activity;
import android.content.Context;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.ThemeHelper;

/**
 * Colours and backgrounds of the current theme for views that set them in code. The theme type is
 * the theme preference index (see ThemeHelper); 1 is the dark theme, every other is light.
 */
public final class ThemeManager {

    private static ThemeManager instance;

    private final Context context;

    public ThemeManager(Context context) {
        this.context = context;
    }

    /**
     * The shared instance is built on the application object, so its Context can outlive any
     * single screen.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager(GNotesApplication.getInstance());
        }
        return instance;
    }

    public int getThemeType() {
        return PreferenceStore.getInstance().getTheme();
    }

    /**
     * Only index 1 counts as dark, e.g. index 0 and index 2 both get the light resources.
     */
    private boolean isDark() {
        return getThemeType() == 1;
    }

    public void applyTheme(Activity activity) {
        ThemeHelper.applyTheme(activity);
    }

    public int getTextColor() {
        return context.getResources().getColor(
                isDark() ? R.color.textColorPrimary_dark : R.color.textColorPrimary_light);
    }

    /** Colour of a checked (done) checklist item. */
    public int getCheckedTextColor() {
        return context.getResources().getColor(
                isDark() ? R.color.textColorTertiary_dark : R.color.textColorTertiary_light);
    }

    public int getLinkColor() {
        return context.getResources().getColor(
                isDark() ? R.color.colorAccent_dark : R.color.colorAccent_light);
    }

    /** A colour resource id: the Sunday column's name in the calendar. */
    public int getSelectedDayColor() {
        // Returns the same accent as getLinkColor, but as an unresolved id.
        return isDark() ? R.color.colorAccent_dark : R.color.colorAccent_light;
    }

    /** A colour resource id: the Saturday column's name in the calendar. */
    public int getHolidayColor() {
        // The same red id is returned for every theme.
        return R.color.primary_red;
    }

    /** A colour resource id. */
    public int getDividerColor() {
        return isDark() ? R.color.divider_color_dark : R.color.divider_color_light;
    }

    /** A drawable resource id: the background behind a folder icon. */
    public int getIconBackground() {
        return isDark() ? R.drawable.folder_icon_background_dark
                : R.drawable.folder_icon_background_light;
    }
}
