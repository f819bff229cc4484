/*
 * Brown widget theme. The background getters return drawable resource ids, and each colour getter
 * resolves its brown colour resource through the application's Resources on every call, with
 * nothing cached.
 */
package org.quadarix.gnotes.scrollwidget.theme;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;

/**
 * Brown theme.
 */
public final class BrownTheme extends WidgetTheme {

    @Override
    public final int getHeadBackgroundRes() {
        return R.drawable.widget_head_bg_brown;

    }

    @Override
    public final int getBodyBackgroundRes() {
        return R.drawable.widget_body_bg_brown;
    }

    @Override
    public final int getTextColorPrimaryInverse() {
        // Uses the application singleton rather than a passed Context, so the GNotesApplication
        // instance must be available when this is called.
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorPrimaryInverse_brown);
    }

    @Override
    public final int getIconColorPrimaryInverse() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.iconColorPrimaryInverse_brown);
    }

    @Override
    public final int getTextColorSecondary() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorSecondary_brown);
    }

    @Override
    public final int getTextColorTertiary() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorTertiary_brown);
    }

    @Override
    public final int getTextColorPrimary() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.textColorPrimary_brown);
    }

    @Override
    public final int getAccentColor() {
        return GNotesApplication.getInstance().getResources()
                .getColor(R.color.colorAccent_brown);
    }

    @Override
    public final int getDividerColor() {
        // Unlike the other colour getters, this returns the R.color id itself rather than a
        // resolved colour value, so the caller has to resolve it.
        return R.color.divider_color_brown;
    }
}
