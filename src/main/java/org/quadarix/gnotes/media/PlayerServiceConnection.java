/*
 * Links a VoicePlayer to MediaPlayerService once binding completes. It pulls the service out of
 * the binder, registers the player as the state listener, marks it bound and starts playback.
 */
package org.quadarix.gnotes.media;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    final VoicePlayer controller;


    PlayerServiceConnection(VoicePlayer controller) {
        this.controller = controller;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
                                   IBinder service) {

        // called when the connection with the service is established
        MediaPlayerBinder binder = (MediaPlayerBinder) service;
        controller.service = binder.service;
        // The listener is set before startPlayback so that the state 1 report from a successful
        // start reaches the player.
        controller.service.setStateListener(controller);
        controller.bound = true;

        controller.service.startPlayback();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // received when the service unexpectedly disconnects.
        controller.service = null;
        controller.bound = false;
    }

}
