/*
 * Runnable posted by RecordingPresenter that stops the recorder and then saves the recorded file
 * as an attachment.
 */
package org.quadarix.gnotes.framework.drawing;

final class DelayedStopTask implements Runnable {
  final RecordingPresenter recording;

  DelayedStopTask(RecordingPresenter presenter) {
    recording = presenter;
  }

  @Override
  public final void run() {
    recording.recorder.stopRecording();
    recording.saveRecording();
  }
}
