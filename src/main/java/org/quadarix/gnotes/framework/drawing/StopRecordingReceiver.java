/*
 * Receiver that RecordingPresenter registers while recording runs. On "stop_recording_action" it
 * stops the recorder and saves the file; any other action is ignored.
 */
package org.quadarix.gnotes.framework.drawing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StopRecordingReceiver extends BroadcastReceiver {
  final RecordingPresenter presenter;

  StopRecordingReceiver(RecordingPresenter recordingPresenter) {
    presenter = recordingPresenter;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if ("stop_recording_action".equals(intent.getAction())) {
      presenter.recorder.stopRecording();
      presenter.saveRecording();
    }
  }
}
