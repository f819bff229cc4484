/*
 * Rebuilds the recording service's foreground notification every half second, showing elapsed time
 * as minutes and seconds and switching between two icons each second. RecorderService posts it
 * once after recording starts, and each run re-posts the service's own task through the service's
 * handler, using the service's startTime as the zero point.
 */
package org.quadarix.gnotes.media;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.quadarix.gnotes.R;

final class ElapsedTimeNotificationTask implements Runnable {

        final RecorderService service;

        ElapsedTimeNotificationTask(RecorderService service) {
            this.service = service;
        }

        @Override
        public final void run() {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    service);

            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setTicker(service.getString(R.string.recording));
            notificationBuilder.setOngoing(true);
            // Whole seconds since startTime; integer division truncates, so 1999 ms gives 1.
            long elapsedSeconds = (System.currentTimeMillis() - service.startTime) / 1000;

            // Even seconds use the second icon and odd seconds the first, so the icon alternates
            // once per second while the task runs twice a second.
            notificationBuilder
                    .setSmallIcon((elapsedSeconds % 2 == 0) ? R.drawable.ic_recording_notification2 : R.drawable.ic_recording_notification);

            // Two digits each for minutes and seconds, e.g. 125 seconds gives (02:05); minutes are
            // not capped, so 3600 seconds gives (60:00).
            notificationBuilder.setContentTitle(
                    service.getString(R.string.recording) +
                            "(" + String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60) + ")");

            notificationBuilder
                    .setContentText(service
                            .getString(R.string.notification_recording_summary));

            Intent intent = new Intent("stop_recording_action");
            notificationBuilder.setContentIntent(PendingIntent.getBroadcast(
                    service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Same notification ID as RemainingTimeCheckTask, so both replace one foreground
            // notification instead of adding a second.
            service.startForeground(62343234,
                    notificationBuilder.build());
            // Reschedules through the service field every 500 ms, so the loop lasts until that
            // runnable is removed from the handler.
            service.handler.postDelayed(service.elapsedTimeNotificationTask, 500);
        }
    }
