/*
 * Migrates the notes database from the old version in the background behind a non-cancelable
 * dialog, then restarts the app. After the migration it uses AlarmManager to schedule a
 * notes-updated broadcast and any saved pending activity or last intent. It then ends the process,
 * so those deliveries reach a fresh process.
 */
package org.quadarix.gnotes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.widget.GNotesDialog;

final class DatabaseUpgradeTask extends SimpleAsyncTask {
    final DatabaseUpdateActivity activity;
    private Context context;
    private int version;
    private GNotesDialog dialog;

    public DatabaseUpgradeTask(DatabaseUpdateActivity activity, Context context, int oldVersion) {
        this.activity = activity;
        this.context = context;
        this.version = oldVersion;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialogBuilder(activity).setTitle(context.getString(R.string.db_update_title))
                .setMessage(context.getString(R.string.db_update_summary)).getDialog();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Object doInBackground() {
        // migrate receives the old version that was passed to the constructor.
        SQLiteDatabase db = activity.application.getDatabase().getWritableDatabase();
        if (db != null) {
            activity.application.getDatabase().migrate(db, version);
            // The flags are written only when the database ends at version 31; otherwise
            // need_db_update keeps its value.
            if (db.getVersion() == 31) {
                activity.preferences.edit().putBoolean("need_db_update", false).commit();
                activity.preferences.edit().putInt("db_oldversion", 31).commit();
            }
        }
        // Always reports true; a null database skips the migration without failing.
        return true;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute((Boolean) o);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Schedule the broadcasts and activity to fire after the process exits
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent("org.quadarix.gnotes.action.NOTES_UPDATED");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An RTC alarm fires half a second later without waking the device, and it outlives the
        // process that ends below.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);

        intent = activity.application.getPendingIntent();
        if (intent != null) {
            // Request code 1 here and below do not clash, because one is an activity PendingIntent
            // and the other a broadcast; FLAG_CANCEL_CURRENT replaces any earlier one with the
            // same identity.
            pendingIntent = PendingIntent.getActivity(context, 1, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
        }

        intent = activity.application.getLastIntent();
        if (intent != null) {
            pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
        }

        // Ends the process at once, so every alarm must be set before this line.
        System.exit(2);
    }
}
