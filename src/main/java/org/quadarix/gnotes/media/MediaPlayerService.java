/*
 * Plays one audio file for clients that bind with a path extra, and reports state changes (0 idle,
 * 1 playing, 2 paused) to a single PlayerStateListener. The path is read in onBind, and playback
 * begins only when the bound client calls startPlayback. The MediaPlayer sits in a static field so
 * the static getProgress and getDuration can be polled without a service reference. A phone
 * listener registered in onCreate pauses playback on calls, while completion, low memory and
 * destruction release the player and report state 0.
 */
package org.quadarix.gnotes.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.IOException;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;

public class MediaPlayerService extends Service implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    static final String TAG = MediaPlayerService.class.getSimpleName();

    /**
     * Static, so every instance shares it; null means no prepared player, and the static getters
     * then report 0.
     */
    private static MediaPlayer mediaPlayer = null;

    // 0 = idle, 1 = playing, 2 = paused
    private int state = 0;

    private String path;

    private PlayerStateListener stateListener;

    private TelephonyManager telephonyManager;

    public final void setStateListener(PlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    private final PhoneStateListener phoneListener = new MediaPlayerPhoneListener(
            this);

    private final IBinder binder = new MediaPlayerBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        // startPlayback reads this path, so it must be set here first; a bind without the extra
        // fails with the exception below.
        path = intent.getStringExtra("path");

        if (path == null) {
            throw new IllegalArgumentException(
                    "onBind intent is invalid, "
                            + "it must have ACTION_PARAM_PATH Extra");
        }

        return binder;
    }

    /**
     * Called when all clients have unbound from the service.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLog.debug(TAG, "********** MediaPlayerService onCreate ************* ");

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {

        AppLog.debug(TAG, "********** MediaPlayerService onDestroy ************* ");

        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        stopPlayback();

        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        stopPlayback();
        super.onLowMemory();
    }

    public final void startPlayback() {

        // A fresh player for each call; on failure the field is set back to null so the getters
        // report 0.
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // prepare() blocks until the file is ready, so seeking and starting below act on a
            // loaded track.
            mediaPlayer.prepare();
            mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * 0));
            mediaPlayer.start();
            setState(1);
        } catch (IllegalArgumentException e) {
            showError(2);
            mediaPlayer = null;
        } catch (IOException e) {
            showError(1);
            mediaPlayer = null;
        }

    }

    /**
     * Fraction of the track played, from 0 to 1; e.g. 15000 ms into a 60000 ms track gives 0.25.
     */
    public static float getProgress() {

        if (mediaPlayer != null) {
            return ((float) mediaPlayer.getCurrentPosition())
                    / mediaPlayer.getDuration();
        } else {
            return 0;
        }

    }

    public static int getDuration() {

        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }

    }

    /**
     * Precondition: a player exists, because mediaPlayer is used directly here.
     */
    public final void seekToCurrentPosition() {
        seekTo(mediaPlayer.getCurrentPosition());
    }

    /**
     * The position is in milliseconds, and playback always resumes afterwards, so seeking from the
     * paused state also reports state 1.
     */
    public final void seekTo(int duration) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(duration);
            mediaPlayer.start();
            this.setState(1);
        }
    }

    /**
     * Every state change passes through here so the listener, if set, hears it synchronously on
     * the calling thread.
     */
    private void setState(int state) {
        this.state = state;

        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public final int getState() {
        return state;
    }

    // 1 = storage access error, 2 and 3 = internal error
    private void showError(int error) {
        // Any code other than 1, 2 or 3 leaves message null.
        Resources res = getResources();
        String message = null;
        switch (error) {
        case 1:
            message = res.getString(R.string.error_sdcard_access);
            break;
        case 2:
        case 3:
            message = res.getString(R.string.error_app_internal);
            break;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing without a player, so a call event before playback starts leaves the state
     * untouched.
     */
    public final void pause() {

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            this.setState(2);
        }

    }

    /**
     * Reporting state 0 here makes VoicePlayer unbind.
     */
    private void stopPlayback() {

        // Reports state 0 only when a player existed, so repeated calls report nothing further.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            this.setState(0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Shows the storage-access message and reports state 0 but keeps the player; returning
        // false makes the player also call onCompletion, which then releases it.
        showError(1);
        this.setState(0);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of the track releases the player through the same path as onDestroy.
        stopPlayback();
    }

}
