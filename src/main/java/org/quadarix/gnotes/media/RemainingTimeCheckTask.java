/*
 * Polls storage while a recording runs. Every 500 ms it asks the StorageSpaceMonitor how many
 * seconds of recording are left, stops the recording at zero, and below 30 minutes shows a warning
 * as the foreground notification. RecorderController.startTimeCheck posts the first run, and
 * stopTimeCheck or RecorderService.stopRecording removes it. Each run re-posts itself only while
 * the recorder exists.
 */
package org.quadarix.gnotes.media;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.quadarix.gnotes.R;

final class RemainingTimeCheckTask implements Runnable {

        final RecorderService service;

        RemainingTimeCheckTask(RecorderService service) {
            this.service = service;
        }

        @Override
        public final void run() {

            if (service.recorder != null) {
                // If the available space is small, we should alert the user. If
                // the available space is critically low, we should stop the
                // recording.
                long t = service.storageMonitor.estimateRemainingSeconds();

                // Zero or less means free space or the file allowance is used up; recording stops
                // and the loop ends, since this branch re-posts nothing.
                if (t <= 0) {
                    service.stopRecording();
                } else {

                    // show warning information
                    if (t <= 30 * 60  && service.storageMonitor.getStatus() != 1) {
                        // Rounds up to whole minutes, e.g. 61 seconds shows 2 and 60 shows 1.
                        int min = (int) Math.ceil(t / 60.0);
                        // Skipped while the lock screen blocks input, though the polling itself
                        // continues.
                        if (!service.keyguardManager.inKeyguardRestrictedInputMode()) {
                            // Built once and cached on the service, so the minute count in its
                            // text keeps the value from the first build.
                            if (null == service.notification) {
                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                                        service);

                                notificationBuilder.setWhen(System
                                        .currentTimeMillis());
                                notificationBuilder
                                        .setSmallIcon(R.drawable.stat_sys_warning);
                                notificationBuilder.setTicker(service
                                        .getString(R.string.recording));
                                notificationBuilder.setOngoing(true);
                                notificationBuilder
                                        .setContentTitle(service
                                                .getString(R.string.app_name));
                                notificationBuilder
                                        .setContentText(service
                                                .getString(
                                                        R.string.notification_warning,
                                                        min));

                                Intent intent = new Intent("stop_recording_action");
                                notificationBuilder.setContentIntent(PendingIntent
                                        .getBroadcast(service, 0, intent,
                                                PendingIntent.FLAG_UPDATE_CURRENT));

                                service.notification = notificationBuilder.build();
                            }

                            // Same ID as the elapsed-time notification, so the two replace each
                            // other as the foreground notification.
                            service.startForeground(62343234,
                                    service.notification);
                        }
                    }
                    // Re-posts only while a recorder exists, half a second later.
                    if(service.recorder != null) {
                        service.handler.postDelayed(
                                service.remainingTimeCheckTask, 500);
                    }
                }
            }
        }
    }
