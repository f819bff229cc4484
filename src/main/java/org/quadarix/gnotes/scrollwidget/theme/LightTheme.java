/*
 * Light widget theme, which ThemeRegistry registers under id 0 and falls back to for any unknown
 * theme id; a default WidgetStyle also selects it. Its drawables are the unsuffixed widget_head_bg
 * and widget_body_bg, while its colours use the _light resources.
 */
package org.quadarix.gnotes.scrollwidget.theme;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;

public final class LightTheme extends WidgetTheme {

	@Override
	public final int getHeadBackgroundRes() {
		return R.drawable.widget_head_bg;

	}

	@Override
	public final int getBodyBackgroundRes() {
		return R.drawable.widget_body_bg;
	}

	@Override
	public final int getTextColorPrimaryInverse() {
		// Every call fetches the application's Resources afresh; nothing is cached.
		return GNotesApplication.getInstance().getResources()
				.getColor(R.color.textColorPrimaryInverse_light);
	}

	@Override
	public final int getIconColorPrimaryInverse() {
		return GNotesApplication.getInstance().getResources()
				.getColor(R.color.iconColorPrimaryInverse_light);
	}

	@Override
	public final int getTextColorSecondary() {
		return GNotesApplication.getInstance().getResources()
				.getColor(R.color.textColorSecondary_light);
	}

	@Override
	public final int getTextColorTertiary() {
		return GNotesApplication.getInstance().getResources()
				.getColor(R.color.textColorTertiary_light);
	}

	@Override
	public final int getTextColorPrimary() {
		return GNotesApplication.getInstance().getResources()
				.getColor(R.color.textColorPrimary_light);
	}

	@Override
	public final int getAccentColor() {
		return GNotesApplication.getInstance().getResources()
				.getColor(R.color.colorAccent_light);
	}

	@Override
	public final int getDividerColor() {
		// Returns a raw R.color id, whereas the getters above return resolved colour ints.
		return R.color.divider_color_light;
	}
}
