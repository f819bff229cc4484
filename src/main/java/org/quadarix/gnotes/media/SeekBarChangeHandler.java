/*
 * Drives seeking from a SeekBar whose progress is read on a scale of 10,000,000. Touching it
 * pauses playback, dragging updates the time label, and releasing seeks and resumes.
 */
package org.quadarix.gnotes.media;

import android.widget.SeekBar;

import org.quadarix.gnotes.util.DateTimeUtils;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

        final VoicePlayer controller;

        SeekBarChangeHandler(VoicePlayer controller){
            this.controller = controller;
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            if(controller.bound) {
                // Maps progress to milliseconds, e.g. 2,500,000 on a 60000 ms track gives 15000;
                // seekTo also restarts playback.
                controller.service.seekTo((int)(MediaPlayerService.getDuration() * (seekBar.getProgress() / 10000000.0f)));
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            if(controller.bound) {
                controller.service.pause();
            }
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(controller.bound) {
                // Rounds the same mapping in double precision, so the label shows the position the
                // thumb points to while dragging.
                long duration = Math.round(MediaPlayerService.getDuration() * (progress / 10000000.0));
                controller.timeView.setText(DateTimeUtils.formatDuration(duration));
            }
        }

    }
