/*
 * Completes RecorderController.startRecording: once the bind succeeds it hands the service to the
 * controller, starts recording and reports true to the controller's listener.
 */
package org.quadarix.gnotes.media;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RecorderServiceConnection implements ServiceConnection {

        final RecorderController controller;

        RecorderServiceConnection(RecorderController controller) {
            this.controller = controller;
        }

        @Override
        public final void onServiceConnected(ComponentName className,
                                       IBinder service) {

            // called when the connection with the service is established
            RecorderBinder binder = (RecorderBinder) service;
            controller.service = binder.service;
            // startRecording returns nothing, so the listener is told true whether or not the
            // recorder actually started.
            controller.service.startRecording();
            controller.bound = true;
            controller.notifyListener(true);
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // received when the service unexpectedly disconnects.
            controller.bound = false;
        }

    }
