package org.quadarix.gnotes;

import org.quadarix.gnotes.analytics.AppLog;

final class ApplicationBroadcastRunnable implements Runnable {
    final GNotesApplication application;

    ApplicationBroadcastRunnable(GNotesApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        AppLog.debug(GNotesApplication.TAG, "tryToSendBroadcast - " + application.activeCount);
        // Sends only once no screen of the app is resumed, i.e. when the app went to the background.
        if(application.activeCount == 0) {
            application.sendNotesUpdatedBroadcast();
        }
    }
}
