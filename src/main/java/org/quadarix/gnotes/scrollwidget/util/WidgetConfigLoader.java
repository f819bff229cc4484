/*
 * Builds a WidgetStyle for one widget from a private SharedPreferences file, reading each setting
 * under a key suffixed with the widget id.
 */
package org.quadarix.gnotes.scrollwidget.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.scrollwidget.style.WidgetStyle;

public final class WidgetConfigLoader {

	public static WidgetStyle loadConfig(int widgetId) {
		String name = "GNotesScrollWidgetConfiguration"; //$NON-NLS-1$
		Context context = GNotesApplication.getInstance();
		SharedPreferences preferences = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);

		WidgetStyle style = new WidgetStyle();
		style.setThemeId(widgetId);
		// Each key is a prefix plus the id, so widget 7 reads "userId_7"; a missing key yields the
		// default given in the call, here 0 or 4.
		style.setUserId(preferences.getLong("userId_" + widgetId, 0));
		style.setFolderId(preferences.getLong("folderId_" + widgetId, 0));
		style.setSortOrder(preferences.getInt("theme_" + widgetId, 0));
		style.setViewMode(preferences.getInt("sort_by_" + widgetId, 4));
		style.setFontSize(preferences.getInt("style_" + widgetId, 0));

		return style;
	}

}
