/*
 * Toggles playback from a button: while bound, a playing service is paused through VoicePlayer and
 * a paused one resumed, and clicks while idle or unbound do nothing.
 */
package org.quadarix.gnotes.media;

import android.view.View;

final class PlayButtonClickListener implements View.OnClickListener {

    final VoicePlayer controller;

    PlayButtonClickListener(VoicePlayer controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {

        if (controller.bound) {
            if (controller.service.getState() == 1) {
                controller.pause();
            } else if (controller.service.getState() == 2) {
                controller.play();
            }
        }

    }
}
