/*
 * Shows a reminder popup over the lock screen, listing the notes whose reminders are due and
 * playing the chosen reminder sound. onCreate turns the screen on, holds a wake lock and posts
 * dismissRunnable to run after one minute; it then hands the launch intent to handleIntent.
 * handleIntent builds the dialog, looks up the notes, marks reminders as reminded and starts the
 * sound, or finishes the activity if no note matched. onNewIntent runs handleIntent again, so
 * pendingReminderIds collects ids across intents. onDestroy releases the wake lock, cancels the
 * pending runnable and stops the sound.
 */
package org.quadarix.gnotes;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.quadarix.activities.BaseAcitivity;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Reminder;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.noteList.NoteListCollectionView;

public class GNotesReminderActivity extends BaseAcitivity implements
    OnCompletionListener {
  final String tag = GNotesReminderActivity.class.getSimpleName();
  /**
   * Grows by one entry for each intent that carries a valid reminder id. The non-100001 branch of
   * handleIntent walks the whole list, so ids from earlier intents are looked up again on later
   * ones.
   */
  ArrayList<Long> pendingReminderIds = new ArrayList<Long>();
  private int reminderType;
  GNotesDialog reminderDialog;
  private NoteListCollectionView collectionView;

  private GNotesApplication app2;
  private Handler handler = new Handler();
  private Runnable dismissRunnable = new ReminderReleaseRunnable(this);
  PowerManager.WakeLock wakeLock;
  private MediaPlayer player;

  /**
   * The notification id is the reminder id narrowed to int, so only the low 32 bits count; for
   * example 4294967297L becomes 1.
   */
  static void cancelNotification(GNotesReminderActivity activity, long reminderId) {
    ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
        .cancel((int) reminderId);
  }

  static void cancelAllNotifications(GNotesReminderActivity activity) {
    NotificationManager notificationManager = (NotificationManager) activity
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancels one notification per collected id, using the same int narrowing as
    // cancelNotification.
    for (Long id : activity.pendingReminderIds) {
      notificationManager.cancel((int) id.longValue());
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned first because handleIntent reads the database and account id through it.
    app2 = (GNotesApplication) getApplication();
    // The popup theme is applied before super.onCreate so it takes effect for this window.
    ThemeHelper.applyPopupTheme(this);
    super.onCreate(savedInstanceState);
    ThemeHelper.initActivity(this);

    Window window = getWindow();
    SystemUtils.setStatusBarColor(window, Color.TRANSPARENT);
    // These flags let the reminder appear on top of the lock screen and dismiss the keyguard, so
    // the user does not have to unlock first.
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); // 0x00480000
    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. The lock is taken with no
    // timeout and released only in onDestroy.
    wakeLock = pm
        .newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
            tag);
    wakeLock.acquire();

    handleIntent(getIntent());

    // Runs dismissRunnable 60000 ms, or one minute, after creation. onDestroy removes it so it
    // cannot run after the activity is gone.
    handler.postDelayed(dismissRunnable, 60000);
  }

  private void handleIntent(Intent intent) {
    if (intent.hasExtra("reminder_id")) {
      long reminderId = intent.getLongExtra("reminder_id", -1);
      // -1 is the fallback for a missing or unreadable id, so only real ids are collected.
      if (reminderId != -1) {
        pendingReminderIds.add(reminderId);
      }
    }
    // When the intent has no reminder_type, 100002 is used, which both shows the reminders and
    // marks them reminded below.
    reminderType = intent.getIntExtra("reminder_type", 100002);

    // Each call builds a fresh dialog and list and replaces the earlier reference.
    reminderDialog = new GNotesDialog(GNotesReminderActivity.this);
    View reminderDialogView = View.inflate(GNotesReminderActivity.this,
        R.layout.reminder_missed_dialog, null);
    collectionView = (NoteListCollectionView) reminderDialogView
        .findViewById(R.id.collectionView);
    collectionView.setHasFixedSize(true);
    collectionView.setItemClickListener(new ReminderItemClickListener(this));
    collectionView.changeLayerStyle(NoteListCollectionView.LayerStyle.LIST);
    reminderDialog.setView(reminderDialogView);
    reminderDialog.setPositiveButton(R.string.reminder_dialog_dismiss,
        new ReminderDismissClickListener(this));
    reminderDialog.setOnDismissListener(new ReminderDismissListener(this));
    reminderDialog.setOnCancelListener(new ReminderCancelListener(this));

    reminderDialog
        .setReminderCancelListener(new ReminderDialogCancelListener(this));

    List<NoteItem> noteItems = new ArrayList<NoteItem>();
    // 100001: show all missed reminders
    if (reminderType == 100001) {
      // All due reminders are read together, and each of them is marked reminded below, even one
      // whose note was not found.
      ArrayList<Reminder> reminders = Reminder.findDue(app2.getDatabase());
      noteItems = NoteItem.findByReminders(reminders, app2.getDatabase());
      if (noteItems != null) {
        // With exactly one note the singular title is used; otherwise the count is formatted into
        // the plural title, for example 3 notes gives the "some" title with 3.
        reminderDialog.setTitle(noteItems.size() == 1 ? getString(R.string.reminder_missed_single_title)
            : String.format(getString(R.string.reminder_missed_some_title),
                noteItems.size()));
      }
      for (Reminder r : reminders) {
        Reminder.markReminded(r.reminderId, app2.getDatabase());
      }
    } else {
      // The other types show only the collected ids that resolve to a note of the current account.
      // Only type 100002 also marks those reminders reminded.
      reminderDialog.setTitle(R.string.gnotes_reminder);
      for (long id : pendingReminderIds) {
        NoteItem noteItem = NoteItem
            .findByReminderAndUser(id, app2.getAccountId(), app2.getDatabase());
        if (noteItem != null) {
          noteItems.add(noteItem);
          if (reminderType == 100002) {
            Reminder.markReminded(id, app2.getDatabase());
          }
        }
      }
    }
    // When no note is found, nothing is shown and the activity finishes at once.
    if (noteItems != null && noteItems.size() > 0) {
      collectionView.notifyDataChanged(noteItems);
      reminderDialog.show();
      final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

      // Sound plays only in normal ringer mode. Silent and vibrate modes get the dialog alone.
      if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT
          && audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
        // If a sound is still playing from an earlier intent, it is left running instead of being
        // started again.
        if (player == null || !player.isPlaying()) {
          // The default is the system notification sound. An empty stored value means silence and
          // skips playback.
          String soundUriStr = PreferenceManager.getDefaultSharedPreferences(
              GNotesReminderActivity.this).getString(
              "prefkey_remind_sound",
              Settings.System.DEFAULT_NOTIFICATION_URI.toString());
          if (!TextUtils.isEmpty(soundUriStr)) {
            Uri soundUri = Uri.parse(soundUriStr);
            player = new MediaPlayer();

            try {
              player.setDataSource(GNotesReminderActivity.this, soundUri);
              player.setOnCompletionListener(GNotesReminderActivity.this);
              player.prepare();
              player.start();
            }
            catch (IllegalArgumentException e) {
              player = null;
            }
            catch (IOException e) {
              player = null;
            }
          }
        }
      }
    }
    else {
      finish();
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    stopSound();
  }

  /**
   * Stops and releases the player and clears the reference, so later calls from onCompletion or
   * onDestroy do nothing.
   */
  void stopSound() {
    if (player != null) {
      player.stop();
      player.release();
      player = null;
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    AppLog.debug(tag, "onNewIntent : intent = " + intent.toString());
    // setIntent makes getIntent return the newest intent. handleIntent then adds its id and
    // rebuilds the dialog.
    setIntent(intent);
    handleIntent(intent);
  }

  @Override
  protected void onDestroy() {
    if (wakeLock != null) {
      wakeLock.release();
      wakeLock = null;
    }
    // The delayed runnable is removed before teardown so it does not fire on a destroyed activity.
    handler.removeCallbacks(dismissRunnable);
    stopSound();
    super.onDestroy();
  }
}
