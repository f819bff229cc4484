/*
 * Runnable posted 50 ms after the wait dialog appears, to begin a recording. It resets the storage
 * monitor, then refuses to start when external storage is missing or has 32 or fewer free blocks.
 * A refusal shows a toast, hides the dialog and turns editing off. Otherwise it stops music
 * playback, starts the recorder for the note id and configures the monitor on the output file.
 */
package org.quadarix.gnotes.framework.drawing;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.SystemUtils;

final class StartRecordingTask implements Runnable {
  final RecordingPresenter presenter;

  StartRecordingTask(RecordingPresenter recordingPresenter) {
    presenter = recordingPresenter;
  }

  @Override
  public final void run() {
    presenter.limits.reset();

    if (!SystemUtils.isExternalStorageAvailable()) {
      presenter.showToast(R.string.insert_sd_card);
      presenter.hideWaitDialog();
      presenter.view.setEditable(false);
    }
    else {
      String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
      StatFs stat = new StatFs(sdcard);
      if (stat.getAvailableBlocks() > 32) {
        SystemUtils.stopMusicPlayback(presenter.view.getActivity());
        String extension = ".3gpp";
        String model = Build.MODEL;
        boolean useAmr = true;
        // One device model string turns AMR off; every other model records with AMR.
        if (model.equals("HTC HD2")) {
          useAmr = false;
        }
        presenter.limits.setBitRate(160 * 1024);
        presenter.recorder.startRecording(presenter.model.getNoteId(), extension, useAmr);
        presenter.limits.configure(presenter.recorder.getOutputFile(), 5242880L);
      }
      else {
        presenter.showToast(R.string.storage_is_full);
        presenter.hideWaitDialog();
        presenter.view.setEditable(false);
      }
    }
  }
}
