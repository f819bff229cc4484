/*
 * Stops the recording when a call rings or is answered. RecorderService registers it for
 * call-state events in onCreate and unregisters it in onDestroy.
 */
package org.quadarix.gnotes.media;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class RecorderPhoneListener extends PhoneStateListener {

        final RecorderService service;

        RecorderPhoneListener(RecorderService service) {
            super();
            this.service = service;
        }

        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                service.stopRecording();
            }
        }
    }
