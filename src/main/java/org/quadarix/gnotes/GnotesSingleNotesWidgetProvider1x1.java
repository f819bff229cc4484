/*
 * Renders 1x1 home-screen widgets that each show the first line of one configured note and open
 * the note detail screen when tapped. onUpdate does nothing while the default preference
 * "need_db_update" is true; otherwise updateWidget runs once per widget id. updateWidget reads
 * per-widget keys ("note_id_<id>", "color_<id>") from the "GNotesSingleNotesWidgetConfiguration"
 * preferences, looks the note up through the application's database helper and pushes a freshly
 * built RemoteViews. A "NOTES_UPDATED" broadcast re-runs onUpdate for every instance of this
 * provider, and onDeleted hands each removed widget id to
 * GNotesSingleNotesWidgetConfiguration.removeNoteId.
 */
package org.quadarix.gnotes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.scrollwidget.util.RemoteViewUtils;

public class GnotesSingleNotesWidgetProvider1x1 extends AppWidgetProvider {

	@SuppressWarnings("unused")
	private static final String TAG = GnotesSingleNotesWidgetProvider1x1.class
			.getSimpleName();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The flag defaults to false; while it is true no widget is redrawn and existing widgets
		// keep their last views.
		boolean need_db_update = prefs.getBoolean("need_db_update", false);
		if (need_db_update)
			return;
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			updateWidget(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		SharedPreferences settings = context.getSharedPreferences(
				"GNotesSingleNotesWidgetConfiguration", 0);
		GNotesApplication app = (GNotesApplication) context
				.getApplicationContext();
		// A widget with no stored note id gets "" here, and that empty id is passed to the lookup
		// below.
		String noteId = settings.getString("note_id_" + appWidgetId, "");
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.gnotes_single_note_widget_1x1);
		GNotesDatabaseHelper dbHelper = app.getDatabase();
		Note2 n = Note2.findById(app.getAccountId(), noteId, dbHelper);
		Intent intent = new Intent(context, GNotesDetailActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The placeholder text is shown both when no note is found and when the found note has
		// empty content.
		if (n != null && !TextUtils.isEmpty(n.content)) {
			String title = Note2.firstLine(n.content);
			// If the first line of non-empty content is itself empty, the untitled string is shown
			// instead.
			views.setTextViewText(R.id.widget_text, TextUtils.isEmpty(title) ? context
					.getString(R.string.untitled_note) : title);
		} else {
			views.setTextViewText(R.id.widget_text,
					context.getText(R.string.widget_single_note_1x1));
		}
		// The reminder id, or -1 without a note, is appended as a path segment so that intents
		// differ by data; Intent matching ignores extras, so with request code 0 and
		// FLAG_UPDATE_CURRENT, widgets that produce the same data share one PendingIntent whose
		// widget-id extra is replaced by the latest update.
		intent.setData(ContentUris.withAppendedId(Uri.EMPTY, n == null ? -1
				: n.reminderId));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_text, pendingIntent);

		// A missing color defaults to 1 (green); a stored value outside 0 to 4 matches no case and
		// leaves the layout's own background.
		int color = settings.getInt("color_" + appWidgetId, 1);
		switch (color) {
		case 0:
			RemoteViewUtils.setBackgroundResource(views,
					R.id.single_widget_body, R.drawable.widget_single_yellow_bg);
			break;
		case 1:
			RemoteViewUtils.setBackgroundResource(views,
					R.id.single_widget_body, R.drawable.widget_single_green_bg);
			break;
		case 4:
			RemoteViewUtils
					.setBackgroundResource(views, R.id.single_widget_body,
							R.drawable.widget_single_blue_bg);
			break;
		case 2:
			RemoteViewUtils
					.setBackgroundResource(views, R.id.single_widget_body,
							R.drawable.widget_single_gray_bg);
			break;
		case 3:
			RemoteViewUtils
					.setBackgroundResource(views, R.id.single_widget_body,
							R.drawable.widget_single_pink_bg);
			break;
		}
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			GNotesSingleNotesWidgetConfiguration
					.removeNoteId(context, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Handles the app's custom notes-updated broadcast itself; every other action goes to the
		// base class, which dispatches to onUpdate and onDeleted.
		if ("org.quadarix.gnotes.action.NOTES_UPDATED".equals(intent
				.getAction())) {
			AppWidgetManager am = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context,
					GnotesSingleNotesWidgetProvider1x1.class);
			// getAppWidgetIds lists every placed instance of this provider, so one broadcast
			// refreshes them all.
			onUpdate(context, am, am.getAppWidgetIds(cn));
		} else
			super.onReceive(context, intent);
	}

}
