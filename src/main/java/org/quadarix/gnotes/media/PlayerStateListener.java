/*
 * Receives MediaPlayerService states: 0 idle, 1 playing, 2 paused.
 */
package org.quadarix.gnotes.media;

public interface PlayerStateListener {

    void onStateChanged(int state);

}
