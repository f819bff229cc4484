/*
 * Client side of recording. It creates an output file in a tmp folder under the app's external
 * music directory, then binds RecorderService with the recording settings as intent extras.
 * Recording starts in RecorderServiceConnection once the bind completes, and stopRecording ends it
 * by unbinding, because the service stops recording in onUnbind. A RecorderStateListener hears
 * true after connection and false after unbinding, and the timing helpers act only while bound.
 */
package org.quadarix.gnotes.media;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;

public class RecorderController {

    private static final String TAG = RecorderController.class.getSimpleName();

    private RecorderStateListener listener = null;

    private File outputFile = null;

    private File outputDirectory = null;

    /**
     * Set by RecorderServiceConnection; guards every use of service in this class.
     */
    boolean bound = false;


    public RecorderController(Context context) {
        this.context = context;
    }

    public final void setListener(RecorderStateListener stateListener) {
        listener = stateListener;
    }

    public final File getOutputFile() {
        return outputFile;
    }

    public final boolean isBound() {
        return bound;
    }

    RecorderService service;

    private ServiceConnection connection = new RecorderServiceConnection(this);

    private Context context;


    public final void startTimeCheck() {
        if (bound) {
            service.startRemainingTimeCheck();
        }
    }

    public final void stopTimeCheck() {
        if (bound) {
            service.stopRemainingTimeCheck();
        }
    }

    /**
     * Whole seconds since the service's startTime, e.g. 90500 ms elapsed gives 90.
     */
    public final int getElapsedSeconds() {

        if (bound) {
            return (int) ((System.currentTimeMillis() - service
                    .getStartTime()) / 1000);
        } else {
            return 0;
        }
    }

    public final void startRecording(long taskId, String suffix, boolean highQuality ) {

        // Any running session is unbound before the new bind.
        stopRecording();

        // After the first success the same file is reused by later calls on this controller.
        if (outputFile == null) {
            try {

                if (outputDirectory == null) {

                    outputDirectory = new File(context.getExternalFilesDir(
                                    Environment.DIRECTORY_MUSIC), "tmp");

                    if (!outputDirectory.exists()) {
                        outputDirectory.mkdirs();
                    }

                }

                // The name starts with recording, gets a generated middle part and ends with
                // suffix; a null suffix gives .tmp.
                outputFile = File.createTempFile("recording", suffix,
                        outputDirectory);

            } catch (IOException e) {
                if (outputFile != null && outputFile.exists()) {
                    outputFile.delete();
                }

                // Code 1 shows the storage-access message, and no bind happens.
                showError(context, 1);
                return;
            }
        }

        Intent intent = new Intent(context, RecorderService.class);

        intent.putExtra("task_id", taskId);
        // Always 3GP, which makes the service use AAC and a 160 * 1024 bit-per-second rate in its
        // storage estimate.
        intent.putExtra("format",
                MediaRecorder.OutputFormat.THREE_GPP);
        intent.putExtra("path",
                outputFile.getAbsolutePath());
        intent.putExtra("high_quality", highQuality);
        // 5242880 bytes is 5 * 1024 * 1024, the size limit the service's StorageSpaceMonitor uses
        // when estimating remaining time.
        intent.putExtra("max_file_size",
                5242880L);

        // Creates the service if needed; recording begins in the connection's onServiceConnected,
        // not here, so isBound is still false when this returns.
        context.bindService(intent, connection,  Context.BIND_AUTO_CREATE);

    }

    public final void stopRecording() {

        if (bound) {

            try {
                // Unbinding makes the service stop recording in onUnbind; if an exception is
                // thrown it is logged and bound stays true.
                context.unbindService(connection);
                bound = false;
                notifyListener(false);
            } catch (Exception e) {
                AppLog.error(TAG, e.toString(), e);
            }
        }

    }

    /**
     * Package-private so RecorderServiceConnection can report true after connecting.
     */
    void notifyListener(boolean recording) {

        if (listener != null) {
            listener.onRecordingStateChanged(recording);
        }
    }

    /**
     * Shows an error message to the user.
     *
     * @param errorCode the error to be displayed: 1 for storage access,
     *                  2 and 3 for internal errors
     */
    public static void showError(Context context, int errorCode) {
        // Any code other than 1, 2 or 3 leaves message null.
        Resources res = context.getResources();
        String message = null;
        switch (errorCode) {
            case 1:
                message = res.getString(R.string.error_sdcard_access);
                break;
            case 2:
            case 3:
                message = res.getString(R.string.error_app_internal);
                break;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


}
