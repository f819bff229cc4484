/*
 * Drives the playback controls of one voice recording through a bound MediaPlayerService. play
 * wires the seek bar and play button to this player and then binds with connection. onStateChanged
 * feeds every later service state into updateControls, which shows the playing or idle views.
 * While the service plays, updateControls starts updateProgress, a loop that reposts
 * progressUpdater on handler. suspend and resume change only what the views show, not playback;
 * stop unbinds and returns the views to idle.
 */
package org.quadarix.gnotes.media;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.widget.IconTextView;

/**
 * Binds to MediaPlayerService for one file and keeps the seek bar, play button and time label in
 * step with its state.
 */
public class VoicePlayer implements PlayerStateListener {

    private static final String TAG = VoicePlayer.class
            .getSimpleName();

    /**
     * True only between a successful binding and stop. Every call on service is guarded by it:
     * pause, play, updateControls and updateProgress all check it first.
     */
    boolean bound = false;

    MediaPlayerService service;

    private Context context;

    private String path;

    /**
     * While true, updateControls shows the idle views and an unclickable button, even if the
     * service is still playing; playback itself goes on.
     */
    boolean suspended = false;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the player; progress ticks run there.
     */
    private Handler handler = new Handler();

    private Runnable progressUpdater = new ProgressUpdateTask(this);

    private SeekBar seekBar;

    private IconTextView playButton;

    TextView timeView;

    /**
     * One listener object for this player, attached by play to whichever seek bar it receives.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarChangeHandler(
            this);
    private View controlsView;
    private View progressView;

    private View playingView;

    private View idleView;

    public VoicePlayer(Context context) {
        this.context = context;
    }

    /**
     * Must run before the view-touching methods. updateControls does nothing while playButton is
     * null, and once playButton is set it also uses playingView and idleView.
     */
    public final void play(SeekBar seekBar, IconTextView playButton,
            View controlsView, View progressView, TextView timeView,
            View playingView, View idleView, String path) {

        this.seekBar = seekBar;
        // The seek bar counts in 1/10000000 of the track, so a fraction of 0.25 maps to 2500000.
        this.seekBar.setMax(10000000);
        this.seekBar.setOnSeekBarChangeListener(seekListener);

        this.playButton = playButton;
        this.playButton.setOnClickListener(new PlayButtonClickListener(this));

        this.controlsView = controlsView;
        this.progressView = progressView;
        this.timeView = timeView;
        this.path = path;
        this.playingView = playingView;
        this.idleView = idleView;
        Intent intent = new Intent(this.context, MediaPlayerService.class);
        // Playback starts as soon as the binding is established in PlayerServiceConnection.
        intent.putExtra("action_type", 1);
        intent.putExtra("path", this.path);
        // BIND_AUTO_CREATE creates the service if it is not running. bound is not set here; it
        // stays false until the binding completes.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public final void resume() {
        suspended = false;
        // If the service is playing, this redraw also restarts the progress loop through
        // updateProgress.
        updateControls();
    }

    public final void suspend() {
        // Only sets the flag; the views change at the next updateControls call.
        suspended = true;
    }

    public final void pause() {

        // Does nothing while unbound.
        if (bound) {
            service.pause();
        }

    }

    /**
     * bound stays true if unbinding throws.
     */
    public final void stop() {

        if (bound) {
            try {
                context.unbindService(connection);
                bound = false;
                // With bound now false, this shows the idle views and makes the button
                // unclickable.
                updateControls();
            } catch (Exception e) {
                AppLog.error(TAG, e.toString(), e);
            }
        }
    }

    private void updateControls() {
        if (this.playButton != null) {
            // While suspended or unbound, the controls are shown as idle.
            if (bound && !suspended) {
                switch (service.getState()) {
                case 1: // playing
                    this.playButton.setText(R.string.ic_svg_play_pause);
                    updateProgress();
                    this.playButton.setClickable(true);
                    this.playingView.setVisibility(View.VISIBLE);
                    this.idleView.setVisibility(View.GONE);
                    break;
                case 2: // paused
                    this.playButton.setText(R.string.ic_svg_play);
                    this.playButton.setClickable(true);
                    break;
                // State 0 leaves the controls alone, because onStateChanged unbinds instead.
                default:
                    break;
                }
            } else {
                this.playingView.setVisibility(View.GONE);
                this.idleView.setVisibility(View.VISIBLE);
                this.playButton.setClickable(false);
            }
        }
    }

    final void updateProgress() {

        // Reads MediaPlayerService.getProgress, a static fraction, and scales it to the bar's
        // 0..10000000 range; the int cast truncates, so 0.123456789 gives 1234567.
        if (bound && service.getState() == 1) {
            int progress = (int) (10000000 * MediaPlayerService.getProgress());
            seekBar.setProgress(progress);
            // Repeats every 10 ms while playing. The loop ends when the state leaves 1, the
            // binding is lost, or the controller is suspended.
            handler.postDelayed(progressUpdater, 10);
        }

    }

    /**
     * As a field initializer it exists before the constructor body runs, so play can hand it to
     * bindService. stop passes the same object to unbindService.
     */
    private ServiceConnection connection = new PlayerServiceConnection(this);

    /**
     * Resumes from the paused position.
     */
    public final void play() {

        if (bound) {
            // Asks the service to seek to its current position; nothing happens while unbound.
            service.seekToCurrentPosition();
        }
    }

    @Override
    public final void onStateChanged(int state) {

        AppLog.debug(TAG, "onStateChanged:" + state);

        if (state == 0) {
            // Idle means playback finished or failed, so the binding is dropped.
            stop();
        } else {
            updateControls();
        }
    }

}
