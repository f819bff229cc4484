/*
 * Helpers for widget RemoteViews: setting a background or color filter on a view by id, and
 * choosing a list item layout.
 */
package org.quadarix.gnotes.scrollwidget.util;

import android.widget.RemoteViews;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;

public final class RemoteViewUtils {

	public static void setBackgroundResource(RemoteViews views, int id, int resid) {
		// Any exception here is logged and swallowed, while setColorFilter lets exceptions
		// propagate.
		try {
			views.setInt(id, "setBackgroundResource", resid); //$NON-NLS-1$
		} catch (Exception e) {
			AppLog.error("ViewUtils", e.getMessage(), e); //$NON-NLS-1$
		}
	}

	public static void setColorFilter(RemoteViews views, int id, int color) {
		views.setInt(id, "setColorFilter", color); //$NON-NLS-1$
	}

	/**
	 * viewMode 1 selects the brief layout and any other value the full one; theme 1 selects dark,
	 * so (1, 0) gives the brief light layout.
	 */
	public static int getItemLayout(int viewMode, int theme) {
		int resource;
		if (viewMode == 1) {
			if (theme == 1) {
				resource = R.layout.gnotes_scroll_widget_list_item_brief_dark;
			} else {
				resource = R.layout.gnotes_scroll_widget_list_item_brief;
			}
		} else {
			if (theme == 1) {
				resource = R.layout.gnotes_scroll_widget_list_item_dark;
			} else {
				resource = R.layout.gnotes_scroll_widget_list_item;
			}
		}
		return resource;
	}

}
