/*
 * Attaches the files from an incoming intent to a note in the background behind a progress dialog.
 * It opens that note if the activity's attachFiles reported success, and finishes the widget
 * activity in either case.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.content.Intent;

import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.widget.GNotesDialog;

final class WidgetSaveTask extends SimpleAsyncTask {
    final GNotesAppWidgetActivity activity;
    /**
     * The dialog is built from this context rather than from the activity field.
     */
    private Activity activityContext;
    private GNotesDialog dialog;
    private Intent intent;
    private Note2 info;
    private Attachment2 attachment;

    public WidgetSaveTask(GNotesAppWidgetActivity activity, Activity context, Intent intent, Note2 info,
            Attachment2 attachment) {
        this.activity = activity;
        this.activityContext = context;
        this.intent = intent;
        this.info = info;
        this.attachment = attachment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialogBuilder(activityContext).setMessage(activityContext.getString(R.string.please_wait))
                .getDialog();
        dialog.show();
    }

    @Override
    protected Object doInBackground() {
        // onPostExecute unboxes this value, so attachFiles is expected to return a Boolean.
        return activity.attachFiles(intent, info, attachment);
    }

    @Override
    protected void onPostExecute(Object o) {
        Boolean value = (Boolean) o;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A false result skips opening the note, but the finish below still runs.
        if (value) {
            activity.openNote(info.noteId);
        }
        activity.finish();
    }
}
