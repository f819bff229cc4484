/*
 * Pauses playback whenever the phone leaves the idle call state. MediaPlayerService registers it
 * in onCreate and unregisters it in onDestroy.
 */
package org.quadarix.gnotes.media;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.quadarix.gnotes.analytics.AppLog;

final class MediaPlayerPhoneListener extends PhoneStateListener {

    final MediaPlayerService service;

    MediaPlayerPhoneListener(MediaPlayerService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        // Both ringing and off-hook pass this test; returning to idle does not resume playback.
        if (state != TelephonyManager.CALL_STATE_IDLE) {

            AppLog.debug(MediaPlayerService.TAG,
                    "******** state != TelephonyManager.CALL_STATE_IDLE *******");

            service.pause();
        }
    }
}
