/*
 * Dark widget theme, registered in ThemeRegistry under id 1. Backgrounds come back as drawable
 * ids, and colours are looked up in the application's resources each time they are requested.
 */
package org.quadarix.gnotes.scrollwidget.theme;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;

/**
 * Dark theme.
 */
public final class DarkTheme extends WidgetTheme {
    @Override
    public final int getHeadBackgroundRes() {
        // Drawable ids are returned as they are, for the caller to set as a background.
        return R.drawable.widget_head_bg_dark;
    }

    @Override
    public final int getBodyBackgroundRes() {
        return R.drawable.widget_body_bg_dark;
    }

    @Override
    public final int getTextColorPrimaryInverse() {
        // Resources.getColor yields a packed ARGB int here, not a resource id.
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorPrimaryInverse_dark);
    }

    @Override
    public final int getIconColorPrimaryInverse() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.iconColorPrimaryInverse_dark);
    }

    @Override
    public final int getTextColorSecondary() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorSecondary_dark);
    }

    @Override
    public final int getTextColorTertiary() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorTertiary_dark);
    }

    @Override
    public final int getTextColorPrimary() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorPrimary_dark);
    }

    @Override
    public final int getAccentColor() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.colorAccent_dark);
    }

    @Override
    public final int getDividerColor() {
        // Returns the colour resource id unresolved; callers must pass it through a Resources
        // lookup before using it as a colour.
        return R.color.divider_color_dark;
    }
}
