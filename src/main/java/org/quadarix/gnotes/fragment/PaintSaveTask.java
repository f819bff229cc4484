/*
 * Checks for changes before a drawing is saved. It shows a progress dialog and reads hasChanges in
 * doInBackground. It then either saves the content or shows a failure toast and finishes the
 * activity as cancelled.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.async.SimpleAsyncTask;

public final class PaintSaveTask extends SimpleAsyncTask {
    final PaintFragmentBase activity;

    public PaintSaveTask(PaintFragmentBase activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        PaintFragmentBase.showProgressDialog(this.activity);
    }

    @Override
    protected final Object doInBackground() {
        // A cancelled task reports false, although onPostExecute ignores the result once the task
        // is cancelled.
        return isCancelled() ? Boolean.valueOf(false) : Boolean.valueOf(activity.hasChanges());
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean contentChanged = (Boolean) result;
        // When the task was cancelled, the progress dialog is not dismissed here.
        if (!isCancelled()) {
            PaintFragmentBase.dismissProgressDialog(this.activity);
            if (contentChanged) {
                activity.saveContent();
            } else {
                Toast.makeText(activity.activity, R.string.paint_saving_fail_msg,
                        Toast.LENGTH_LONG).show();
                activity.activity.setResult(Activity.RESULT_CANCELED);
                activity.activity.finish();
            }
        }
    }
}
