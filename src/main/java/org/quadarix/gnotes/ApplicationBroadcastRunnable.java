package org.quadarix.gnotes;

import org.quadarix.gnotes.analytics.AppLog;

final class ApplicationBroadcastRunnable implements Runnable {
    final GNotesApplication application;

    ApplicationBroadcastRunnable(GNotesApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        AppLog.debug(GNotesApplication.TAG, "tryToSendBroadcast - " + application.retryCount);
        // Sends only when no retry is pending, so a pending retry postpones the broadcast.
        if(application.retryCount == 0) {
            application.sendNotesUpdatedBroadcast();
        }
    }
}
