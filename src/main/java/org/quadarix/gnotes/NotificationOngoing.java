package org.quadarix.gnotes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.prefs.AppPreferences;

/**
 * The ongoing notification of the "notification ongoing" setting: while it is on, a notification
 * that cannot be swiped away opens the app; its title takes the chosen status bar font colour
 * ("0" white, "1" black). While it is off, the notification is removed.
 */
public final class NotificationOngoing {

    static final int NOTIFICATION_ID = 0x6e6f;
    private static final String CHANNEL_ID = "ongoing";

    private NotificationOngoing() {
    }

    public static void requestUpdate(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!PreferenceStore.getInstance().isNotificationOngoing()) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        String appName = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent content = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SpannableString title = new SpannableString(appName);
        int color = "1".equals(AppPreferences.getInstance().getStatusBarFontColor())
                ? Color.BLACK : Color.WHITE;
        title.setSpan(new ForegroundColorSpan(color), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentIntent(content)
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
