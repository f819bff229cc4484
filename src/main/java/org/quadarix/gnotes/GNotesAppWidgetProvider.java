/*
 * Builds the home-screen widget's RemoteViews. These hold a home button that opens the notes list,
 * action buttons read from a per-widget preference, and a settings button that opens the widget
 * configuration. The preference widget_config_list_<id> holds a comma-separated list of
 * BtnActionType ordinals. Each entry picks an icon and an intent aimed at the detail, paint or
 * widget-helper activity, tagged with a custom:<number> URI. onUpdate rebuilds each listed widget
 * through updateWidget, and onDeleted removes the preference of each deleted widget.
 */
package org.quadarix.gnotes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import org.quadarix.gnotes.constants.Constants.BtnActionType;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.util.DisplayUtils;

public class GNotesAppWidgetProvider extends AppWidgetProvider {

    /**
     * Button slots in layout order: entry i of the stored list fills widgetIds[i].
     */
    private static final int[] widgetIds = { R.id.widget_one, R.id.widget_second,
            R.id.widget_third, R.id.widget_fourth,
            };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int id : appWidgetIds) {
            // Each removal is its own edit, applied asynchronously through apply().
            prefs.edit().remove("widget_config_list_" + id)
                    .apply();
        }
    }

    /**
     * Public and static, so it can be called without a provider instance, given a context, the
     * manager and the widget id.
     */
    public static void updateWidget(Context ctx, AppWidgetManager awm, int widgetId) {
        RemoteViews remote_view = new RemoteViews(ctx.getPackageName(), R.layout.gnotes_appwidget);

        Intent intent = new Intent(ctx, NotesListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget id is used as the request code, which gives each widget its own PendingIntent
        // for the home button.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, widgetId, intent, 0);
        remote_view.setOnClickPendingIntent(R.id.widget_btn_home, pendingIntent);

        String[] stored_action_buttons = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // When no list is stored for this widget, stored_action_buttons stays null. The whole
        // block below, including updateAppWidget, is then skipped.
        if (prefs.contains("widget_config_list_" + widgetId)) {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(BtnActionType.ADD_NEW).append(",")
                    .append(BtnActionType.RECORDER).append(",")
                    .append(BtnActionType.HANDWRITE).append(",")
                    .append(BtnActionType.CAMERA);
            String value = prefs.getString("widget_config_list_"
                    + widgetId,
                    sBuffer.toString());
            // For a stored value "1,4" the split gives two entries, which fill widget_one and
            // widget_second. Slots without an entry get no icon or click handler set here.
            stored_action_buttons = value.split(",");
        }

        if (stored_action_buttons != null) {
            for (int i = 0, len = stored_action_buttons.length; i < len; i++) {
                int ordinal = DisplayUtils.parseIntSafely(stored_action_buttons[i]);
                // An entry that parses to 0 gets no button, and a toast asks the user to re-add
                // the widget.
                if (ordinal == 0) {
                    Toast.makeText(ctx, R.string.readd_widget, Toast.LENGTH_SHORT).show();
                } else {
                    Intent button_intent = new Intent(ctx, GNotesDetailActivity.class);
                    button_intent.setAction(Intent.ACTION_INSERT);
                    button_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Past the fourth entry, widgetIds[i] throws ArrayIndexOutOfBoundsException.
                    // The catch leaves btn_id on the home button, so that entry's icon and click
                    // are set on the home button.
                    int btn_id = R.id.widget_btn_home;
                    try {
                        btn_id = widgetIds[i];
                    } catch (Exception e) {
                    }
                    BtnActionType action_type = BtnActionType.valueOfOrdinal(ordinal);
                    switch (action_type) {
                    case ADD_NEW:
                        remote_view.setImageViewResource(btn_id, R.drawable.ic_widget_note_add);
                        button_intent.setData(Uri.parse("custom:"
                                + BtnActionType.ADD_NEW.ordinal()));
                        break;
                    case RECORDER:
                        remote_view.setImageViewResource(btn_id, R.drawable.ic_widget_recorder);
                        button_intent.setData(Uri.parse("custom:"
                                + BtnActionType.RECORDER.ordinal()));
                        break;
                    case PAINT:
                        remote_view.setImageViewResource(btn_id, R.drawable.ic_widget_graffiti);
                        // Paint and handwrite use a new intent to GNotesPaintActivity. It carries
                        // the FileType value instead of an action ordinal and drops the
                        // ACTION_INSERT action and CLEAR_TOP flag set above.
                        button_intent = new Intent(ctx, GNotesPaintActivity.class);
                        button_intent.setData(Uri.parse("custom:"
                                + FileType.PAINT.value()));
                        break;
                    case HANDWRITE:
                        remote_view.setImageViewResource(btn_id, R.drawable.ic_widget_handwrite);
                        button_intent = new Intent(ctx, GNotesPaintActivity.class);
                        button_intent.setData(Uri.parse("custom:"
                                + FileType.HAND_WRITE.value()));
                        break;
                    case CAMERA:
                        remote_view.setImageViewResource(btn_id, R.drawable.ic_widget_camera);
                        // Camera and photo go to GNotesAppWidgetActivity, whose onCreate parses
                        // the ordinal back out of this URI.
                        button_intent = new Intent(ctx, GNotesAppWidgetActivity.class);
                        button_intent.setData(Uri.parse("custom:"
                                + BtnActionType.CAMERA.ordinal()));
                        break;
                    case PHOTO:
                        remote_view.setImageViewResource(btn_id, R.drawable.ic_widget_photo);
                        button_intent = new Intent(ctx, GNotesAppWidgetActivity.class);
                        button_intent.setData(Uri.parse("custom:"
                                + BtnActionType.PHOTO.ordinal()));
                        break;
                    case ATTACH:
                        remote_view.setImageViewResource(btn_id, R.drawable.ic_widget_file);
                        button_intent.setData(Uri.parse("custom:"
                                + BtnActionType.ATTACH.ordinal()));
                        break;
                    default:
                        // Any other button type opens the notes list.
                        button_intent = new Intent(ctx, NotesListActivity.class);
                        break;
                    }
                    // All action buttons share request code 0 with FLAG_UPDATE_CURRENT, so their
                    // PendingIntents are told apart by target class and data URI.
                    PendingIntent card_pending_intent = PendingIntent.getActivity(ctx, 0,
                            button_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remote_view.setOnClickPendingIntent(btn_id, card_pending_intent);
                }
            }

            //Setting Button
            Intent settings_intent = new Intent(ctx, GNotesWidgetConfiguration.class);
            settings_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The widget id travels as EXTRA_APPWIDGET_ID and is also the request code, so each
            // widget's settings button opens the configuration for that widget.
            settings_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            PendingIntent config_pendingintent = PendingIntent.getActivity(ctx, widgetId,
                    settings_intent, 0);
            remote_view.setOnClickPendingIntent(R.id.widget_setting, config_pendingintent);

            // Replaces the widget's views with this RemoteViews.
            awm.updateAppWidget(widgetId, remote_view);
        }
    }

}
