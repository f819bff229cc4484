/*
 * Holds what a theme row shows and what choosing it saves: an icon drawable, a display name and
 * the package the theme comes from.
 */
package org.quadarix.gnotes;

import android.graphics.drawable.Drawable;

/**
 * One row of the theme list: the built-in theme or an installed theme plugin.
 */
final class ThemeItem {

    final GNotesThemeSelectActivity activity;

    Drawable iconId;
    String text;
    /**
     * Saved under CurrentContext when the row is chosen.
     */
    String packageName;

    ThemeItem(GNotesThemeSelectActivity activity) {
        this.activity = activity;
    }
}
