/*
 * Configuration screen for the 4x4 single-note widget. Only saving differs from the base screen:
 * it stores color and note under this widget's keys, redraws through the 4x4 provider and sends
 * the note_4x4 analytics label.
 */
package org.quadarix.gnotes;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;

public class GNotesSingleNotesWidgetConfiguration4x4 extends
		GNotesSingleNotesWidgetConfiguration {
	@Override
	protected final void saveConfig() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);

		// This is the same file the base class uses, so reopening the configuration loads back
		// what is saved here.
		SharedPreferences prefs = getSharedPreferences(
				GNotesSingleNotesWidgetConfiguration.class.getSimpleName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("color_" + appWidgetId, color);
		editor.apply();
		GNotesSingleNotesWidgetConfiguration.saveNoteId(app,
				"note_id_" + appWidgetId, noteId);
		GnotesSingleNotesWidgetProvider4x4.updateWidget(this, appWidgetManager,
				this.appWidgetId);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				this.appWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
		GoogleAnalyticsHelper.sendEvent("widget", "add", "note_4x4");
	}
}
