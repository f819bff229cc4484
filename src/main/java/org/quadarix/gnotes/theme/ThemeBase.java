/*
 * Abstract set of style resource ids for one theme, one getter per kind of screen, plus a hook
 * that applies a theme to an activity directly.
 */
package org.quadarix.gnotes.theme;

import android.app.Activity;

/**
 * One app theme: the styles it uses for each kind of screen. ThemeHelper keeps one per theme
 * index.
 */
public abstract class ThemeBase {

    public abstract int getDialogStyle();

    public abstract int getThemeStyle();

    public abstract int getInverseThemeStyle();

    /** Sets the theme of a screen shown over others (transparent, tablet variants). */
    public abstract void applyTheme(Activity activity);

    public abstract int getTransparentStyle();

    public abstract int getReminderStyle();
}
