/*
 * Handles a reminder bar tap by notifying the owning ReminderView's listener first, then sending a
 * tap_bar analytics event.
 */
package org.quadarix.gnotes.helper;

import android.view.View;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;

final class ReminderBarClickListener implements View.OnClickListener {
    final ReminderView owner;

    ReminderBarClickListener(ReminderView reminderView) {
        this.owner = reminderView;
    }

    @Override
    public final void onClick(View view) {
        this.owner.listener.notifyDone();
        GoogleAnalyticsHelper.sendEvent("note", "reminder", "tap_bar");
    }
}
