/*
 * Purple widget theme, stored in ThemeRegistry under id 3. Each getter maps to a _purple resource.
 * The two background getters and the divider getter hand back resource ids, and the other six
 * colour getters resolve theirs to colour ints through the application's Resources.
 */
package org.quadarix.gnotes.scrollwidget.theme;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;

/**
 * Purple theme.
 */
public final class PurpleTheme extends WidgetTheme {
    @Override
    public final int getHeadBackgroundRes() {
        // Returned directly, since these are drawable ids, not colours.
        return R.drawable.widget_head_bg_purple;
    }

    @Override
    public final int getBodyBackgroundRes() {
        return R.drawable.widget_body_bg_purple;
    }

    @Override
    public final int getTextColorPrimaryInverse() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorPrimaryInverse_purple);
    }

    @Override
    public final int getIconColorPrimaryInverse() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.iconColorPrimaryInverse_purple);
    }

    @Override
    public final int getTextColorSecondary() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorSecondary_purple);
    }

    @Override
    public final int getTextColorTertiary() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorTertiary_purple);
    }

    @Override
    public final int getTextColorPrimary() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorPrimary_purple);
    }

    @Override
    public final int getAccentColor() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.colorAccent_purple);
    }

    @Override
    public final int getDividerColor() {
        // Left unresolved, so a caller needs a Resources lookup to turn it into a colour.
        return R.color.divider_color_purple;
    }
}
