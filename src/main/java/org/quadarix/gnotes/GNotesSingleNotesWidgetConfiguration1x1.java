/*
 * Configuration screen for the 1x1 single-note widget. It keeps the base screen and changes only
 * the save step, which writes the same color and note keys, redraws through the 1x1 provider and
 * reports the note_1x1 analytics label.
 */
package org.quadarix.gnotes;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;

public class GNotesSingleNotesWidgetConfiguration1x1 extends
        GNotesSingleNotesWidgetConfiguration {
    @Override
    protected final void saveConfig() {
        AppWidgetManager appWidgetManager =
                AppWidgetManager.getInstance(app);

        // The file is named after the base class, not this one, so these values land where the
        // base screen reads them back on reconfiguration.
        SharedPreferences prefs = getSharedPreferences(GNotesSingleNotesWidgetConfiguration.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("color_" + appWidgetId, color);
        editor.apply();
        GNotesSingleNotesWidgetConfiguration.saveNoteId(app, "note_id_" + appWidgetId, noteId);
        // Redrawing before setting the result lets the widget show the new choice as soon as the
        // dialog closes.
        GnotesSingleNotesWidgetProvider1x1.updateWidget(this,
                appWidgetManager, this.appWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                this.appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
        GoogleAnalyticsHelper.sendEvent("widget", "add", "note_1x1");
    }
}
