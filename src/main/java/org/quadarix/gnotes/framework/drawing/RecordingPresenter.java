/*
 * Drives voice recording for a detail field. startRecording registers a media-state receiver,
 * shows a wait dialog and posts StartRecordingTask after 50 ms. onRecordingStateChanged registers
 * or drops the stop receiver and switches editing to match the recorder. While the recorder is
 * bound, updateTimerDisplay re-posts TimerTask every 500 ms. Each stop path ends in saveRecording,
 * which imports the output file in the background.
 */
package org.quadarix.gnotes.framework.drawing;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.framework.model.detail.VoiceFileImporter;
import org.quadarix.gnotes.framework.model.detail.VoiceFileTarget;
import org.quadarix.gnotes.framework.view.detail.DetailFieldView;
import org.quadarix.gnotes.media.RecorderController;
import org.quadarix.gnotes.media.RecorderStateListener;
import org.quadarix.gnotes.media.StorageSpaceMonitor;
import org.quadarix.widget.GNotesDialog;

public final class RecordingPresenter implements RecorderStateListener {
  /**
   * Set by resumeRecording and cleared by pauseRecording; it gates TimerTask's refresh and whether
   * SaveRecordingTask shows the wait dialog.
   */
  boolean recording;
  RecorderController recorder;
  VoiceFileTarget model;
  StorageSpaceMonitor limits;
  DetailFieldView view;
  private Handler handler = new Handler();
  private GNotesDialog progressDialog;
  /**
   * Non-null only while the media receiver is registered, so startRecording registers it once and
   * releaseRecording unregisters it once.
   */
  private BroadcastReceiver mediaReceiver = null;
  private StopRecordingReceiver stopReceiver;
  private Runnable startTask = new StartRecordingTask(this);
  private Runnable timerTask = new TimerTask(this);

  public RecordingPresenter(DetailFieldView view) {
    this.view = view;
    model = new VoiceFileImporter();
    limits = new StorageSpaceMonitor();
    recorder = new RecorderController(view.getActivity());
    recorder.setListener(this);
  }

  public final boolean isRecordingActive() {
    return recorder.isBound();
  }

  public final void startRecording(long noteId) {
    model.setNoteId(noteId);
    if (mediaReceiver == null) {
      mediaReceiver = new MediaStateReceiver(this);
      IntentFilter f = new IntentFilter();
      f.addAction(Intent.ACTION_MEDIA_EJECT);
      f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      f.addAction(Intent.ACTION_MEDIA_MOUNTED);
      f.addDataScheme("file");
      view.getActivity().registerReceiver(mediaReceiver, f);
    }
    showWaitDialog();
    handler.postDelayed(startTask, 50);
  }

  /**
   * Returns false when the recorder is not bound; otherwise returns true at once, and
   * DelayedStopTask stops and saves after 50 ms.
   */
  public final boolean stopIfRunning() {
    if (!recorder.isBound()) return false;

    Runnable stopTask = new DelayedStopTask(this);
    handler.postDelayed(stopTask, 50);
    return true;
  }

  /**
   * The flag is set before updateTimerDisplay, so the TimerTask it posts keeps refreshing; editing
   * follows whether the recorder is bound.
   */
  public final void resumeRecording() {
    recording = true;
    recorder.stopTimeCheck();

    hideWaitDialog();
    view.setEditable(recorder.isBound());
    updateTimerDisplay();
  }

  public final void pauseRecording() {
    recording = false;
    recorder.startTimeCheck();
  }

  /**
   * Stops and saves only when the recorder is bound, then unregisters the media receiver if one is
   * registered.
   */
  public final void releaseRecording() {
    if (recorder.isBound()) {
      recorder.stopRecording();
      saveRecording();
    }

    if (mediaReceiver != null) {
      view.getActivity().unregisterReceiver(mediaReceiver);
      mediaReceiver = null;
    }
  }

  /**
   * Saves the recorded file as an attachment in the background.
   */
  final void saveRecording() {
    SaveRecordingTask saveTask = new SaveRecordingTask(RecordingPresenter.this);
    saveTask.execute();
  }

  final void updateTimerDisplay() {
    long mElapsedSeconds = recorder.getElapsedSeconds();
    // Example: 125 elapsed seconds give 2 minutes and 5 seconds, shown as 02:05.
    long minutes = mElapsedSeconds / 60;
    long seconds = mElapsedSeconds % 60;
    view.setRecordTime(String.format("%02d:%02d", minutes, seconds));

    if (recorder.isBound()) {
      long remainingTimeInSeconds = limits.estimateRemainingSeconds();
      // Zero or negative remaining time stops the recorder. Status 1 shows the max-length toast,
      // status 2 the storage-full toast, and any other status stops without a toast.
      if (remainingTimeInSeconds <= 0) {
        switch (limits.getStatus()) {
          case 1:
            showToast(R.string.max_length_reached);
            break;
          case 2:
            showToast(R.string.storage_is_full);
            break;
        }
        recorder.stopRecording();
      }
      handler.postDelayed(timerTask, 500);
    }
  }

  final void showToast(int reason) {
    Toast.makeText(view.getActivity(), reason, Toast.LENGTH_SHORT).show();
  }

  final void showWaitDialog() {
    if (progressDialog == null) {
      progressDialog = new ProgressDialogBuilder(view.getActivity())
          .setMessage(view.getActivity().getString(R.string.please_wait)).getDialog();
      progressDialog.setCancelable(false);
    }
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  final void hideWaitDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public final void onRecordingStateChanged(boolean isRecording) {
    // The stop receiver is registered on the first true state and unregistered on the first false
    // one, so repeated reports of the same state change nothing.
    if (isRecording && stopReceiver == null) {
      if (stopReceiver == null) {
        stopReceiver = new StopRecordingReceiver(this);
        IntentFilter f = new IntentFilter();
        f.addAction("stop_recording_action");
        view.getActivity().registerReceiver(stopReceiver, f);
      }
    }
    else if (!isRecording && stopReceiver != null) {
      view.getActivity().unregisterReceiver(stopReceiver);
      stopReceiver = null;
    }

    hideWaitDialog();
    if (recorder.isBound()) {
      updateTimerDisplay();
      view.setEditable(true);
    }
    else {
      view.setEditable(false);
    }
  }
}
