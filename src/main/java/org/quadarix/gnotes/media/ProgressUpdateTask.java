/*
 * Asks its VoicePlayer to refresh playback progress, and does nothing while the player's suspended
 * flag is set.
 */
package org.quadarix.gnotes.media;

final class ProgressUpdateTask implements Runnable {

        final VoicePlayer controller;

        ProgressUpdateTask(VoicePlayer controller){
            this.controller = controller;
        }

        @Override
        public final void run() {
            if (!controller.suspended) {
                controller.updateProgress();
            }
        }

    }
