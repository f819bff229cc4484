/*
 * Told true when the recording service connects and false after RecorderController unbinds.
 */
package org.quadarix.gnotes.media;

public interface RecorderStateListener {

    void onRecordingStateChanged(boolean bound);

}
