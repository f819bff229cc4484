/*
 * Background task that hands the recorder's output file to the voice-file model. The wait dialog
 * is shown before the work and hidden after it only while the presenter's recording flag is set.
 */
package org.quadarix.gnotes.framework.drawing;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.task.BackgroundTask;

final class SaveRecordingTask extends BackgroundTask {
  final RecordingPresenter recording;

  SaveRecordingTask(RecordingPresenter presenter) {
    recording = presenter;
  }

  @Override
  protected final void onResult(Object result) {
    Boolean booleanResult = (Boolean) result;
    if (recording.recording) {
      recording.hideWaitDialog();
    }
    // A true result shows the saved toast and refreshes the field layout.
    if (booleanResult) {
      recording.showToast(R.string.toast_save_recording);
      recording.view.refreshLayout();
    }
  }

  @Override
  protected final Object doInBackground() {
    return recording.model.acceptVoiceFile(recording.recorder.getOutputFile());
  }

  @Override
  protected final void onPreExecute() {
    if (recording.recording) {
      recording.showWaitDialog();
    }
  }
}
