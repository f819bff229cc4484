/*
 * Runnable that updateTimerDisplay re-posts every 500 ms; it refreshes only while the presenter's
 * recording flag is set.
 */
package org.quadarix.gnotes.framework.drawing;

final class TimerTask implements Runnable {
  final RecordingPresenter presenter;

  TimerTask(RecordingPresenter recordingPresenter) {
    presenter = recordingPresenter;
  }

  @Override
  public final void run() {
    if (presenter.recording) {
      presenter.updateTimerDisplay();
    }
  }
}
