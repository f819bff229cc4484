/*
 * Receiver that RecordingPresenter registers for media eject, unmount and mount broadcasts. Any of
 * them stops the recorder, hides the wait dialog and turns editing off, without saving the file.
 */
package org.quadarix.gnotes.framework.drawing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaStateReceiver extends BroadcastReceiver {
  final RecordingPresenter presenter;

  MediaStateReceiver(RecordingPresenter recordingPresenter) {
    presenter = recordingPresenter;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    presenter.recorder.stopRecording();
    presenter.hideWaitDialog();
    presenter.view.setEditable(false);
  }
}
