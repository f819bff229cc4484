/*
 * When run, broadcasts the note-reminder-time-changed action through the application.
 */
package org.quadarix.gnotes;

import android.content.Intent;

final class ReminderTimeChangedRunnable implements Runnable {
    final GNotesApplication application;

    ReminderTimeChangedRunnable(GNotesApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        application.sendBroadcast(new Intent("org.quadarix.gnotes.action.NOTE_REMINDER_TIME_CHANGED"));
    }
}
