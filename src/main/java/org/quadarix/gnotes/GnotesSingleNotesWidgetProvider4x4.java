/*
 * Renders single-note widgets that show a note's title, date and either a text summary or a
 * bulleted checklist, with a tap on the body opening the note and a tap on the settings icon
 * reopening the widget configuration screen. It shares the per-widget preference file, the
 * "need_db_update" gate and the custom notes-updated broadcast with the 1x1 provider. Control runs
 * from onReceive or the framework into onUpdate, then into updateWidget for each id. updateWidget
 * builds a new RemoteViews every time, and setChecklistVisible switches between the dynamic list
 * container and the content text view so that only one of the two is shown.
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
import android.view.View;
import android.widget.RemoteViews;

import java.util.Collections;
import java.util.List;

import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.scrollwidget.util.RemoteViewUtils;
import org.quadarix.gnotes.summary.NoteSummary;

public class GnotesSingleNotesWidgetProvider4x4 extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The custom broadcast refreshes every instance of this provider; other actions fall
		// through to the base class dispatch.
		if ("org.quadarix.gnotes.action.NOTES_UPDATED".equals(intent
				.getAction())) {
			AppWidgetManager am = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context,
					GnotesSingleNotesWidgetProvider4x4.class);
			onUpdate(context, am, am.getAppWidgetIds(cn));
		} else
			super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean need_db_update = prefs.getBoolean("need_db_update", false);
		// While the database still needs updating, no widget is touched.
		if (need_db_update) {
			return;
		}
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			updateWidget(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			GNotesSingleNotesWidgetConfiguration
					.removeNoteId(context, appWidgetId);
		}
	}

	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		SharedPreferences settings = context.getSharedPreferences(
				"GNotesSingleNotesWidgetConfiguration", 0);
		GNotesApplication app = (GNotesApplication) context
				.getApplicationContext();
		String noteId = settings.getString("note_id_" + appWidgetId, "");
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.gnotes_single_note_widget_dynamic);
		GNotesDatabaseHelper dbHelper = app.getDatabase();
		Note2 n = Note2.findById(app.getAccountId(), noteId, dbHelper);
		Intent intent = new Intent(context, GNotesDetailActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Without a note the title is blanked and time_text is not set, so it keeps whatever the
		// layout defines.
		if (n == null) {
			setChecklistVisible(views, false);
			views.setTextViewText(R.id.content,
					context.getText(R.string.widget_single_note));
			views.setTextViewText(R.id.title, "");
		} else {
			NoteSummary summary = new NoteSummary(n);
			// An empty title from NoteSummary is replaced by the untitled string.
			if (TextUtils.isEmpty(summary.getTitle())) {
				views.setTextViewText(R.id.title,
						context.getText(R.string.untitled_note));
			} else {
				views.setTextViewText(R.id.title, summary.getTitle());
			}
			// Empty content falls back to the summary text for every note kind, including
			// checklists.
			if (TextUtils.isEmpty(n.content)) {
				setChecklistVisible(views, false);
				views.setTextViewText(R.id.content, summary.getSummary());
			} else {
				switch (n.kind) {
				case CHECKLIST: {
					// Clears any children the layout places in the container before checklist rows
					// are added.
					views.removeAllViews(R.id.widget_layout_dynamic);
					List<ChecklistItem> cl = n.checklist;
					// An empty checklist falls back to the summary text, like a non-checklist
					// note.
					if (!cl.isEmpty()) {
						setChecklistVisible(views, true);
						// This sorts the note's own checklist list in place, using the
						// unchecked-first order.
						Collections.sort(cl,
								ChecklistItem.uncheckedFirstComparator);
						RemoteViews listItem;
						// The loop starts at index 1, so the first item of the sorted list gets no
						// row; for example three items produce two rows, and a one-item list shows
						// the visible but empty container.
						for (int i = 1, size = cl.size(); i < size; i++) {
							ChecklistItem item = cl.get(i);
							listItem = new RemoteViews(context
									.getPackageName(),
									R.layout.gnotes_single_note_widget_list_item);
							listItem.setTextViewText(R.id.widget_text_item,
									"\u2022 " + item.title);
							// Checked items use the primary tint color and unchecked items the
							// secondary color, so the two groups look different after sorting.
							if (item.checked) {
								listItem.setTextColor(
										R.id.widget_text_item,
										context.getResources()
												.getColor(
														R.color.textColorPrimaryTint_light));
							} else {
								listItem.setTextColor(
										R.id.widget_text_item,
										context.getResources()
												.getColor(
														R.color.textColorSecondary_light));
							}
							views.addView(R.id.widget_layout_dynamic, listItem);
						}
					} else {
						setChecklistVisible(views, false);
						views.setTextViewText(R.id.content, summary.getSummary());
					}
				}
					break;
				default:
					setChecklistVisible(views, false);
					views.setTextViewText(R.id.content, summary.getSummary());
					break;
				}
			}
			// The date is written only when a note exists, in both the checklist and the summary
			// paths.
			views.setTextViewText(R.id.time_text, summary.getDate());
		}
		// The reminder id, or -1, goes into the data because Intent matching ignores extras; with
		// request code 0 and FLAG_UPDATE_CURRENT, widgets with equal data share one PendingIntent
		// carrying the latest widget id.
		intent.setData(ContentUris.withAppendedId(Uri.EMPTY, n == null ? -1
				: n.reminderId));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.single_widget_body, pendingIntent);

		Intent settingIntent = new Intent(context,
				GNotesSingleNotesWidgetConfiguration.class);
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		settingIntent.putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the widget id as the request code gives each widget its own PendingIntent, because
		// these settings intents differ only in their extras.
		PendingIntent settingPendingIntent = PendingIntent.getActivity(context,
				appWidgetId, settingIntent, 0);
		views.setOnClickPendingIntent(R.id.setting_icon, settingPendingIntent);

		// A missing color defaults to 1 (green); values outside 0 to 4 leave the layout's own
		// background.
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

	/**
	 * Visible shows the list container and hides the content text; not visible does the opposite,
	 * so exactly one of the two views is shown.
	 */
	private static void setChecklistVisible(RemoteViews views, boolean visible) {
		if (visible) {
			views.setViewVisibility(R.id.widget_layout_dynamic,
					View.VISIBLE);
			views.setViewVisibility(R.id.content, View.GONE);
		} else {
			views.setViewVisibility(R.id.widget_layout_dynamic, View.GONE);
			views.setViewVisibility(R.id.content, View.VISIBLE);
		}
	}
}
