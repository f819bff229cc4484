/*
 * Runs insertAttachmentBatch as a background task while a wait dialog is shown, then reports the
 * missing-file count with the same toast as the direct route. onPreExecute creates and shows the
 * dialog, and doInBackground returns the count. onPostExecute dismisses the dialog before showing
 * the toast.
 */
package org.quadarix.gnotes.util;

import android.app.Activity;

import java.util.ArrayList;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.widget.GNotesDialog;

@SuppressWarnings("rawtypes")
final class BatchInsertTask extends SimpleAsyncTask {
    final Activity activity;
    final Note2 note;
    /**
     * Raw list of path strings passed straight to insertAttachmentBatch.
     */
    final ArrayList attachments;
    private GNotesDialog progressDialog;

    BatchInsertTask(Activity activity, Note2 note, ArrayList attachments) {
        this.activity = activity;
        this.note = note;
        this.attachments = attachments;
    }

    @Override
    protected final Object doInBackground() {
        return AttachmentUtils.insertAttachmentBatch(note, attachments);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The background result is the Integer count from insertAttachmentBatch.
        Integer missingCount = (Integer) result;
        super.onPostExecute(missingCount);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AttachmentUtils.showInsertResult(activity, missingCount);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialogBuilder(activity).setMessage(
                activity.getString(R.string.please_wait)).getDialog();
        progressDialog.show();
    }
}
