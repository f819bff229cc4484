/*
 * Draws the single-note home screen widget from the note id and color code that the configuration
 * screen stores per widget id. updateWidget looks the note up and shows its title with either
 * checklist rows or a text summary. It tints the background by the color code and wires two taps:
 * the body opens the note in the detail screen, and the settings icon reopens the configuration.
 * onUpdate and a custom notes-updated broadcast both redraw every instance unless the default
 * preferences flag a pending database update, and onDeleted clears the stored note ids.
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

public class GnotesSingleNotesWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A NOTES_UPDATED broadcast redraws all widgets of this provider class. Every other action
        // goes to AppWidgetProvider, which dispatches the standard widget broadcasts to onUpdate,
        // onDeleted and the rest.
        if ("org.quadarix.gnotes.action.NOTES_UPDATED".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context,
                    GnotesSingleNotesWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // While need_db_update is true nothing is redrawn, and widgets keep their last views.
        boolean needsUpgrade = prefs.getBoolean("need_db_update", false);

        if (!needsUpgrade) {
            int countOfAppWidgets = appWidgetIds.length;
            for (int i = 0; i < countOfAppWidgets; i++) {
                updateWidget(context, appWidgetManager, appWidgetIds[i]);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // For each deleted widget, its note id entry is removed from the configuration's
        // preferences file.
        for (int appWidgetId : appWidgetIds) {
            GNotesSingleNotesWidgetConfiguration.removeNoteId(context, appWidgetId);
        }
    }

    /**
     * Also called directly by the configuration screen after saving. It reads this widget's
     * entries from the configuration's preferences file, so a widget that was never saved gets an
     * empty note id and the default color code.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        SharedPreferences prefs =
                context.getSharedPreferences(GNotesSingleNotesWidgetConfiguration.class
                        .getSimpleName(), Context.MODE_PRIVATE);
        GNotesApplication app = (GNotesApplication) context.getApplicationContext();

        String noteId = prefs.getString("note_id_" + appWidgetId, "");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.gnotes_single_note_widget_dynamic);

        GNotesDatabaseHelper databaseHelper = app.getDatabase();
        Note2 note = Note2.findById(app.getAccountId(), noteId, databaseHelper);
        Intent intent = new Intent(context, GNotesDetailActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // CLEAR_TOP closes any activities above an existing detail screen in its task, and
        // NEW_TASK is needed to start an activity from outside one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        if (null != note) {
            NoteSummary summary = new NoteSummary(note);
            // The title falls back to the untitled string when the summary has none.
            if (TextUtils.isEmpty(summary.getTitle())) {
                views.setTextViewText(R.id.title, context.getText(R.string.untitled_note));
            } else {
                views.setTextViewText(R.id.title, summary.getTitle());
            }
            // With empty content the summary text is shown and no date is set; otherwise the note
            // kind decides between rows and summary.
            if (TextUtils.isEmpty(note.content)) {
                setDynamicVisibility(views, false);
                views.setTextViewText(R.id.content, summary.getSummary());
            } else {
                switch (note.kind) {
                    case CHECKLIST:
                        // Rows from an earlier draw are cleared first, since addView appends to
                        // the container.
                        views.removeAllViews(R.id.widget_layout_dynamic);
                        List<ChecklistItem> list = note.checklist;
                        int count = list.size();
                        // An empty checklist skips the break and falls through to default, which
                        // shows the summary text instead of rows.
                        if (!list.isEmpty()) {
                            setDynamicVisibility(views, true);
                            // Sorting works on the note's own list. Index 0 is the header item
                            // that Note2 adds (the note's first line, shown as the title); the
                            // stable sort keeps it first, so the rows start at index 1.
                            Collections.sort(list, ChecklistItem.uncheckedFirstComparator);
                            for (int index = 1; index < count; index++) {
                                ChecklistItem item = list.get(index);
                                RemoteViews itemView = new RemoteViews(context.getPackageName(), R.layout.gnotes_single_note_widget_list_item);
                                itemView.setTextViewText(R.id.widget_text_item, "\u2022 " + item.title);
                                // Checked items use the tint color and unchecked ones the
                                // secondary text color; the sort has already put unchecked rows
                                // first.
                                if (item.checked) {
                                    itemView.setTextColor(R.id.widget_text_item, context.getResources().getColor(R.color.textColorPrimaryTint_light));
                                } else {
                                    itemView.setTextColor(R.id.widget_text_item, context.getResources().getColor(R.color.textColorSecondary_light));
                                }
                                views.addView(R.id.widget_layout_dynamic, itemView);
                            }
                            break;
                        }
                    default:
                        setDynamicVisibility(views, false);
                        views.setTextViewText(R.id.content, summary.getSummary());
                        break;
                }
                // The date is set for every note with content, checklist or not.
                views.setTextViewText(R.id.time_text, summary.getDate());
            }
        } else {
            // No note was found: the title stays blank and a prompt fills the content area.
            setDynamicVisibility(views, false);
            views.setTextViewText(R.id.title, "");
            views.setTextViewText(R.id.content,
                    context.getText(R.string.widget_single_note));
        }

        // PendingIntent matching ignores extras but compares the data URI, so reminderId, or -1
        // without a note, decides whether two widgets share one PendingIntent. With request code 0
        // and FLAG_UPDATE_CURRENT, a shared one carries the widget id of the latest draw.
        intent.setData(ContentUris.withAppendedId(Uri.EMPTY,
                null == note ? -1 : note.reminderId));

        PendingIntent pending = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.single_widget_body, pending);

        Intent configIntent = new Intent(context, GNotesSingleNotesWidgetConfiguration.class);

        configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Using the widget id as request code gives each widget its own configuration
        // PendingIntent, since these intents differ only in extras.
        PendingIntent configPending = PendingIntent.getActivity(context, appWidgetId, configIntent, 0);
        views.setOnClickPendingIntent(R.id.setting_icon, configPending);

        // The codes match the configuration's colorIndexes: 0 yellow, 1 green, 2 gray, 3 pink, 4
        // blue. A missing entry reads as 1 (green), and any other value leaves the layout's own
        // background.
        switch (prefs.getInt("color_" + appWidgetId, 1)) {
            case 0:
                RemoteViewUtils.setBackgroundResource(views, R.id.single_widget_body, R.drawable.widget_single_yellow_bg);
                break;
            case 1:
                RemoteViewUtils.setBackgroundResource(views, R.id.single_widget_body, R.drawable.widget_single_green_bg);
                break;
            case 2:
                RemoteViewUtils.setBackgroundResource(views, R.id.single_widget_body, R.drawable.widget_single_gray_bg);
                break;
            case 3:
                RemoteViewUtils.setBackgroundResource(views, R.id.single_widget_body, R.drawable.widget_single_pink_bg);
                break;
            case 4:
                RemoteViewUtils.setBackgroundResource(views, R.id.single_widget_body, R.drawable.widget_single_blue_bg);
                break;
        }
        // Replaces the widget's whole view with this RemoteViews, so each part not set above shows
        // the layout defaults.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Exactly one of the checklist container and the plain content text is visible at a time.
     */
    private static void setDynamicVisibility(RemoteViews views, boolean isDynamic) {
        if (!isDynamic) {
            views.setViewVisibility(R.id.widget_layout_dynamic, View.GONE);
            views.setViewVisibility(R.id.content, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widget_layout_dynamic, View.VISIBLE);
            views.setViewVisibility(R.id.content, View.GONE);
        }
    }
}
