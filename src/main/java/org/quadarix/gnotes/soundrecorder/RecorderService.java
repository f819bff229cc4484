/*
 * Runs as an Android service that records microphone audio to a file and plays an audio file back,
 * driven by intents that carry an integer "action_type" extra. It keeps one static MediaRecorder
 * and one static MediaPlayer. Starting either one stops the other. Progress and state changes go
 * out as broadcasts on one fixed action. Helper runnables and a stop task are built with this
 * service, and the static recorder, file path and start time are shared with them. A phone-state
 * listener and a partial wake lock are set up in onCreate and given back in onDestroy.
 */
package org.quadarix.gnotes.soundrecorder;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.GNotesDetailActivity;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.model.NotebookIds;

public class RecorderService extends Service implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaRecorder.OnErrorListener {

	/**
	 * A non-null recorder is exactly what isRecording tests, so it must be nulled after every
	 * release; onCreate also clears it because static fields outlive a destroyed service instance.
	 */
	static MediaRecorder recorder = null;
	private static MediaPlayer player = null;
	/**
	 * Holds -1 whenever no playback is active; it is set in action 5 and reset to -1 on every stop
	 * or playback failure.
	 */
	private long playbackAttachmentId = -1;

	/**
	 * Both values are written only after recorder.start succeeds; recordStartTime is the base for
	 * the elapsed time shown in the recording notification.
	 */
	static String currentFilePath = null;
	static long recordStartTime = 0;

	private final PhoneStateListener phoneListener = new PhoneCallListener(
			RecorderService.this);

	static final String TAG = RecorderService.class.getSimpleName();

	GNotesApplication app;
	private PowerManager.WakeLock wakeLock;
	KeyguardManager keyguardManager;
	Notification notification;
	NotificationManager notificationManager;
	private TelephonyManager telephonyManager;

	/**
	 * Reset and configured for each new recording with a bit rate and an optional file size cap;
	 * checkRecordingLimit reads the remaining time from it.
	 */
	RecordSizeLimit sizeLimit;
	/**
	 * Set by action 3, cleared by action 4, by a new recording and by stopRecording;
	 * checkRecordingLimit only reschedules the progress updater while it is true.
	 */
	boolean paused;

	long notebookId;
	int format;

	final Handler handler = new Handler();
	Runnable progressUpdater = new ProgressUpdater(RecorderService.this);

	/**
	 * Passed in broadcasts and in the notification intent, and replaced by actions 1, 3 and 8.
	 */
	String noteId = "";

	// Warns in a notification when little recording time is left and stops once none remains.
	static void checkRecordingLimit(RecorderService service) {
		// At zero or below, recording stops and the service shuts down, and no warning is shown.
		long remaining = service.sizeLimit.timeRemaining();
		if (remaining <= 0) {
			service.stopAndShutdown();
		} else {
			if (remaining <= 1800 && service.sizeLimit.currentLimitType() != 1) {
				// Rounds up so a partial minute still counts, for example 1799 left gives
				// ceil(29.98) = 30 minutes.
				int minutes = (int) Math.ceil(remaining / 60.0);
				if (!service.keyguardManager.inKeyguardRestrictedInputMode()) {
					// The warning is built once and cached, so later calls re-post the same text;
					// onCreate clears the cache.
					if (service.notification == null) {
						NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
						builder.setWhen(System.currentTimeMillis());
						builder.setSmallIcon(R.drawable.stat_sys_warning);
						builder.setTicker(service.getString(R.string.recording));
						builder.setOngoing(true);
						builder.setContentTitle(service.getString(R.string.app_name));
						builder.setContentText(service.getString(R.string.notification_warning, minutes));
						builder.setContentIntent(PendingIntent.getActivity(service, 0,
								new Intent(service, GNotesDetailActivity.class), 0));
						service.notification = builder.build();
					}
					// Uses the same id as the recording notification, so the warning replaces it
					// and the cancel in stopRecording removes either one.
					service.notificationManager.notify(53242867, service.notification);
				}
			}
			if (recorder != null && service.paused) {
				service.handler.postDelayed(service.progressUpdater, 500);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AppLog.debug(TAG,
				"********** RecorderService onCreate ************* ");

		app = (GNotesApplication) getApplication();

		// Static state from an earlier instance is cleared here so a new service never sees a
		// stale recorder.
		recorder = null;
		notification = null;
		sizeLimit = new RecordSizeLimit();
		paused = false;

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Listens for call state changes until onDestroy switches the listener to LISTEN_NONE.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SoundRecorder");
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	}

	Runnable timerTask = new RecordingTimerTask(RecorderService.this);

	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.debug(TAG,
				"********** RecorderService onStartCommand ************* ");

		// START_STICKY restarts can deliver a null intent, and intents without "action_type" are
		// also passed on to the default handling.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		Bundle extra = intent.getExtras();
		if (extra == null || !extra.containsKey("action_type")) {
			return super.onStartCommand(intent, flags, startId);
		}

		int actionType = extra.getInt("action_type", 0);
		switch (actionType) {
		case 1: // start recording
			// Any running playback is stopped first and reported as state 0 without a note id.
			if (player != null) {
				player.stop();
				player.release();
				player = null;
				playbackAttachmentId = -1;
				broadcastState(0, "no_need_noteid");
			}
			// If a recording is already running it is stopped, and the new one below keeps the
			// previous note and notebook; otherwise the note and notebook come from the intent.
			if (isRecording()) {
				stopRecording(false);
			} else {
				noteId = extra.getString("note_id");
				// Falls back to the default notebook of the current account.
				notebookId = extra.getLong("notebook_id",
						NotebookIds.getDefaultNotebookId(app.getAccountId(),
								app.getAccountType()));
			}

			int outputfileformat = extra.getInt("format");
			String path = extra.getString("path");
			boolean highQuality = extra
					.getBoolean("high_quality");
			long maxFileSize = extra.getLong("max_file_size");
			app.setRecording(true);
			format = outputfileformat;

			if (recorder == null) {
				sizeLimit.reset();
				// A size of -1 leaves no file size cap in sizeLimit.
				if (maxFileSize != -1) {
					sizeLimit.setFileSizeLimit(new File(path), maxFileSize);
				}

				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// THREE_GPP records AAC at 44.1 or 22.05 kHz, and any other format records AMR
				// wide or narrow band at 16 or 8 kHz; the bit rate given to sizeLimit is ten times
				// higher for the AAC branch.
				if (outputfileformat == MediaRecorder.OutputFormat.THREE_GPP) {
					sizeLimit.setBitRate(163840);
					recorder.setAudioSamplingRate(highQuality ? 44100 : 22050);
					recorder.setOutputFormat(outputfileformat);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				} else {
					sizeLimit.setBitRate(16384);
					recorder.setAudioSamplingRate(highQuality ? 16000 : 8000);
					recorder.setOutputFormat(outputfileformat);
					recorder.setAudioEncoder(highQuality ? MediaRecorder.AudioEncoder.AMR_WB
									: MediaRecorder.AudioEncoder.AMR_NB);
				}

				recorder.setOutputFile(path);
				recorder.setOnErrorListener(this);

				// On a prepare failure the recorder is released and nulled, the app flag is
				// cleared and state 0 is broadcast; break still returns START_STICKY.
				try {
					recorder.prepare();
				} catch (IOException exception) {
					AppLog.debug(TAG, exception.toString(), exception);
					showErrorToast(2);
					recorder.reset();
					recorder.release();
					recorder = null;
					// Both the prepare failure and the start failure below clear the recording
					// flag and broadcast state 0.
					app.setRecording(false);
					broadcastState(0, noteId);
					break;
				}
				try {
					// Start Recording
					recorder.start();
				} catch (RuntimeException exception) {
					// The audio mode picks a different error code during a call, though
					// showErrorToast maps codes 2 and 3 to the same message.
					AudioManager audioMngr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					boolean isInCall = (audioMngr.getMode() == AudioManager.MODE_IN_CALL);
					if (isInCall) {
						showErrorToast(3);
					} else {
						showErrorToast(2);
					}
					recorder.reset();
					recorder.release();
					recorder = null;
					app.setRecording(false);
					broadcastState(0, noteId);
					break;
				}
				currentFilePath = path;
				recordStartTime = System.currentTimeMillis();

				// --- We didn't hear any error, so we are now recording. Do the other stuff.
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
				paused = false;

				// State 1 means recording started; the timer task stays scheduled until
				// stopRecording or onDestroy removes it.
				broadcastState(1, noteId);
				handler.post(timerTask);
			}
			break;
		case 2: // stop recording
			stopAndShutdown();
			break;
		case 3:
			// Only acts while recording: it stores the note id, marks paused and starts the
			// progress updater, which checkRecordingLimit keeps reposting every 500 ms.
			if (recorder != null) {
				noteId = extra.getString("note_id");
				paused = true;
				handler.post(progressUpdater);
			}
			break;
		case 4:
			paused = false;
			// Refreshes the notification with the current elapsed time.
			if (recorder != null) {
				updateRecordingNotification();
			}
			break;
		case 5: // start playback
			playbackAttachmentId = extra.getLong("attachment_id");
			boolean needRestart = isRecording();
			// A running recording is stopped with updateRecordedInfo set to true; in that case the
			// playback-started broadcast is skipped.
			if (needRestart) {
				stopRecording(true);
			}

			path = extra.getString("path");
			float percentage = extra.getFloat("percentage");

			if (player != null) {
				player.stop();
				player.release();
			}
			player = new MediaPlayer();
			try {
				player.setDataSource(path);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				player.prepare();
				// The fraction is of the track length in milliseconds, for example 0.25 of 200000
				// ms seeks to 50000.
				player.seekTo((int) (percentage * player.getDuration()));
				player.start();
				if (!needRestart) {
					broadcastState(2,
							"no_need_noteid");
				}
			} catch (IllegalArgumentException e) {
				// Either failure drops the player reference and resets the attachment id, so
				// isRecording and stopPlayback see no playback.
				showErrorToast(2);
				player = null;
				playbackAttachmentId = -1;
			} catch (IOException exception) {
				showErrorToast(1);
				player = null;
				playbackAttachmentId = -1;
			}
			break;
		case 7: // stop playback
			stopPlayback();
			break;
		case 8: // update note id
			noteId = extra.getString("note_id");
			break;
		default:
			break;
		}

		return START_STICKY;
	}

	public void onDestroy() {
		AppLog.debug(TAG,
				"********** RecorderService onDestroy ************* ");

		// Both runnables must be removed, or they would keep running against a destroyed service.
		handler.removeCallbacks(progressUpdater);
		handler.removeCallbacks(timerTask);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	public void onLowMemory() {
		stopAndShutdown();
		stopPlayback();
		super.onLowMemory();
	}

	/**
	 * Removes the timer and any recording or warning notification before releasing the recorder.
	 */
	private void stopRecording(boolean updateRecordedInfo) {
		handler.removeCallbacks(timerTask);
		notificationManager.cancel(53242867);

		if (recorder != null) {
			paused = false;
			try {
				// MediaRecorder.stop can throw RuntimeException; it is logged so that release and
				// nulling still happen.
				recorder.stop();
			} catch (RuntimeException e) {
                AppLog.error(TAG, e.toString(), e);
			}
			recorder.release();
			recorder = null;
			// When a recording existed, the follow-up work goes to StopRecordingTask; otherwise
			// state 0 is broadcast directly.
			new StopRecordingTask(RecorderService.this,
					updateRecordedInfo).execute();
		} else {
			broadcastState(0, noteId);
		}
	}

	final void stopAndShutdown() {
		// Order matters: the recorder is released and the app flag cleared before the service asks
		// to stop itself.
		stopRecording(false);
		app.setRecording(false);
		this.stopSelf();
	}

	final void updateRecordingNotification() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setWhen(System.currentTimeMillis());
		builder.setTicker(getString(R.string.recording));
		builder.setOngoing(true);
		builder.setSmallIcon(R.drawable.ic_notification);

		String timerFormat = getResources().getString(R.string.timer_format);
		// Elapsed whole seconds split for timer_format, for example 125 s gives 2 and 5.
		long time = (System.currentTimeMillis() - recordStartTime) / 1000;
		long min = time / 60;
		long sec = time % 60;
		String timeString = String.format(timerFormat, min, sec);
		builder.setContentTitle(getString(R.string.recording) + "("
				+ timeString + ")");
		builder.setContentText(getString(R.string.notification_recording_summary));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(this, GNotesDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("note_id", noteId);
		builder.setContentIntent(PendingIntent.getActivity(
				RecorderService.this, 0, intent, 0));

		notificationManager.notify(53242867, builder.build());
	}

	final void broadcastState(int state, String noteId) {
		Intent intent = new Intent("org.quadarix.gnotes.recorder.broadcast");
		intent.putExtra("is_recording", state);
		// The "no_need_noteid" marker leaves out the note_id extra; states used are 0 stopped, 1
		// recording, 2 playing and 3 playback paused.
		if (!"no_need_noteid".equals(noteId)) {
			intent.putExtra("note_id", noteId);
		}
		this.sendBroadcast(intent);
	}

	@Override
	public void onError(MediaRecorder recorder, int what, int extra) {
		// Any recorder error ends the recording and shuts the service down.
		showErrorToast(2);
		stopAndShutdown();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		showErrorToast(1);
		broadcastState(0, "no_need_noteid");
		stopSelf();
		// Returning false makes MediaPlayer also call onCompletion, which releases the player
		// through stopPlayback.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		stopPlayback();
		stopSelf();
	}

	private void showErrorToast(int errorCode) {
		Resources resources = RecorderService.this.getResources();
		String errorMsg = null;
		// Codes 2 and 3 share one message; any other code leaves errorMsg null.
		switch (errorCode) {
		// No SD card
		case 1:
			errorMsg = resources.getString(R.string.error_sdcard_access);
			break;
		// Encoder etc. errors
		case 2:
		case 3:
			errorMsg = resources.getString(R.string.error_app_internal);
			break;
		default:
			break;
		}
		Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
	}

	private final IBinder binder = new LocalBinder(RecorderService.this);

	private static boolean isRecording() {
		return recorder != null;
	}

	public final void pausePlayback() {
		if (player != null) {
			// Keeps the player so playback can be resumed, and broadcasts state 3.
			player.pause();
			broadcastState(3,
					"no_need_noteid");
		}
	}

	private void stopPlayback() {
		// Does nothing when no player exists; otherwise it releases the player, broadcasts state 0
		// and stops the service.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			playbackAttachmentId = -1;
			broadcastState(0, "no_need_noteid");
			this.stopSelf();
		}
	}

}
