package org.quadarix.gnotes.media;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

import org.quadarix.gnotes.R;

/**
 * Bound service that records microphone audio to the path given at bind time. Recording ends when
 * the last client unbinds.
 */
public class RecorderService extends Service implements
        MediaRecorder.OnErrorListener {

    private TelephonyManager telephonyManager;

    private int outputFormat;

    private boolean highQuality = true;

    /**
     * 5M is the default largest file size.
     */
    private long maxFileSize = 5 * 1024 * 1024;

    /**
     * Non-null only while a recording is active. The timer tasks check it before rescheduling
     * themselves.
     */
    MediaRecorder recorder = null;

    private String outputPath = null;

    private PowerManager.WakeLock wakeLock;

    StorageSpaceMonitor storageMonitor;

    private final PhoneStateListener phoneListener = new RecorderPhoneListener(
            this);

    final Handler handler = new Handler();

    Runnable remainingTimeCheckTask = new RemainingTimeCheckTask(this);


    KeyguardManager keyguardManager;

    Notification notification;

    private final IBinder binder = new RecorderBinder(this);

    /**
     * Wall-clock start of the current recording, read for the elapsed-time display.
     */
    long startTime = 0;

    Runnable elapsedTimeNotificationTask = new ElapsedTimeNotificationTask(
            this);

    /**
     * Called by the system when the service is first created. Do not call this
     * method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        recorder = null;
        notification = null;
        storageMonitor = new StorageSpaceMonitor();

        telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);

        telephonyManager.listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        // recorder service should continue running when screen is off
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU running with the screen off. It is acquired only after start succeeds and
        // released when the recording stops or in onDestroy.
        wakeLock = pm
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SoundRecorder");

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

    }

    /**
     * Called by the system when a client binds to the service. Do not call this
     * method directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // These extras apply to the next startRecording. The defaults are 3GPP, normal quality and
        // a 5 MB limit (5242880 = 5 * 1024 * 1024).
        outputFormat = intent.getIntExtra("format",
                MediaRecorder.OutputFormat.THREE_GPP);
        outputPath = intent.getStringExtra("path");
        highQuality = intent.getBooleanExtra("high_quality", false);
        maxFileSize = intent.getLongExtra("max_file_size",
                5242880L);

        return binder;
    }

    /**
     * Called when all clients have unbound from the service.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding the last client ends the recording.
        stopRecording();
        return super.onUnbind(intent);
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is
     * being removed. Do not call this method directly.
     */
    @Override
    public void onDestroy() {
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        // Release only if held, since a failed start never acquires the lock.
        if(wakeLock.isHeld()){
            wakeLock.release();
        }

        super.onDestroy();
    }

    /**
     * Called by the system when the device runs low on memory.
     */
    @Override
    public void onLowMemory() {
        stopRecording();
        super.onLowMemory();
    }

    /**
     * Starts recording to the output path unless a recording is already running.
     */
    public final void startRecording() {

        // A second call while recording does nothing.
        if (recorder == null) {

            storageMonitor.reset();
            // -1 means no file size limit, so free storage is then the only limit.
            if (maxFileSize != -1) {
                storageMonitor.configure(new File(outputPath), maxFileSize);
            }

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            if (outputFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                // Feeds the remaining-time estimate: 160 * 1024 bits/s is 20480 bytes per second.
                storageMonitor.setBitRate(160 * 1024);
                recorder.setAudioSamplingRate(highQuality ? 44100 : 22050);
                recorder.setOutputFormat(outputFormat);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                // 16 * 1024 bits/s is 2048 bytes per second.
                storageMonitor.setBitRate(16 * 1024);
                recorder.setAudioSamplingRate(highQuality ? 16000 : 8000);
                recorder.setOutputFormat(outputFormat);
                // Uses AMR wideband with 16 kHz and narrowband with 8 kHz.
                recorder.setAudioEncoder(highQuality ? MediaRecorder.AudioEncoder.AMR_WB
                        : MediaRecorder.AudioEncoder.AMR_NB);
            }

            recorder.setOutputFile(outputPath);
            recorder.setOnErrorListener(this);

            try {
                recorder.prepare();
            } catch (IOException e) {
                // The recorder is reset and released before the reference is dropped. Leaving the
                // field null lets a later call try again.
                RecorderController.showError(this, 2);
                recorder.reset();
                recorder.release();
                recorder = null;
                return;
            }

            try {
                recorder.start();
            } catch (RuntimeException exception) {
                AudioManager audioMngr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Code 3 marks a start failure during a call, but it shows the same message as
                // code 2.
                boolean isInCall = (audioMngr.getMode() == AudioManager.MODE_IN_CALL);
                if (isInCall) {
                    RecorderController.showError(this, 3);
                } else {
                    RecorderController.showError(this, 2);
                }
                recorder.reset();
                recorder.release();
                recorder = null;
                return;
            }

            // Must be set before the notification task is posted, because that task reads it.
            startTime = System.currentTimeMillis();

            wakeLock.acquire();

            // Starts the foreground notification loop, which repeats every 500 ms.
            handler.post(elapsedTimeNotificationTask);
        }
    }

    public final void startRemainingTimeCheck() {
        handler.post(remainingTimeCheckTask);
    }

    public final void stopRemainingTimeCheck() {
        handler.removeCallbacks(remainingTimeCheckTask);
    }

    final void stopRecording() {

        if (recorder != null) {

            try {
                recorder.stop();
                handler.removeCallbacks(remainingTimeCheckTask);
            } catch (RuntimeException e) {
                // ignored, the recorder is released below
            }

            // Runs even when stop throws, so the native recorder is always freed.
            recorder.release();
            recorder = null;

            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public final long getStartTime() {
        return this.startTime;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Any recorder error ends the recording and shows the internal-error message.
        RecorderController.showError(this, 2);
        stopRecording();
    }

}
