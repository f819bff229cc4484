/*
 * requestUpdate is the only entry point: each call stores the application context, registers the
 * static preference listener, then either cancels the notification or rebuilds and posts it under
 * one fixed id. The listener calls requestUpdate again with the stored context whenever the
 * ongoing setting's key changes.
 */
package org.quadarix.gnotes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.prefs.AppPreferences;

/**
 * The ongoing notification of the "notification ongoing" setting (Settings → More): while it is on,
 * a notification that cannot be swiped away opens a new note; its title takes the chosen status bar
 * font colour ("white", "black", or the system's for "default"). While it is off, the notification
 * is removed. It follows the setting as it changes.
 */
public final class NotificationOngoing {

    /**
     * Serves both as the notification id and as the PendingIntent request code.
     */
    static final int NOTIFICATION_ID = 0x6e6f;
    private static final String CHANNEL_ID = "ongoing";
    private static final String PREF_KEY = "prefkey_notification_ongoing";

    /**
     * Set by each requestUpdate before the listener is registered, so it is never null when the
     * listener runs.
     */
    private static Context appContext;

    /**
     * Kept in a static field because SharedPreferences holds its listeners weakly; registering the
     * same instance again on each call adds no second copy.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener SETTING_LISTENER =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if (PREF_KEY.equals(key)) {
                        requestUpdate(appContext);
                    }
                }
            };

    private NotificationOngoing() {
    }

    public static void requestUpdate(Context context) {
        // The application context is kept, not the caller's, so the static field holds no
        // activity.
        appContext = context.getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(appContext)
                .registerOnSharedPreferenceChangeListener(SETTING_LISTENER);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!PreferenceStore.getInstance().isNotificationOngoing()) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        String appName = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26; creating it again on later calls keeps the existing
            // channel's importance.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_LOW));
        }
        Intent newNote = new Intent(context, GNotesDetailActivity.class);
        newNote.setAction(Intent.ACTION_INSERT);
        // The data Uri is "custom:" followed by the ordinal of ADD_NEW.
        newNote.setData(Uri.parse("custom:" + Constants.BtnActionType.ADD_NEW.ordinal()));
        // NEW_TASK is needed because the intent is started from outside an activity.
        newNote.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent content = PendingIntent.getActivity(context, NOTIFICATION_ID, newNote,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SpannableString title = new SpannableString(appName);
        String fontColor = AppPreferences.getInstance().getStatusBarFontColor();
        // Any value but "default" gets a span: "black" gives black, and anything else, including
        // "white", an unknown string or null, gives white.
        if (!"default".equals(fontColor)) {
            int color = "black".equals(fontColor) ? Color.BLACK : Color.WHITE;
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.add_note))
                .setContentIntent(content)
                .setOngoing(true);
        // Posting under the same id replaces the earlier notification, so repeated calls update
        // one notification rather than adding more.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
