package org.quadarix.gnotes.dialog;

import android.app.Activity;

import org.quadarix.widget.GNotesDialog;

/**
 * Lazily created process-wide singleton. Creation is not synchronized, so getInstance should be
 * called from one thread.
 */
public final class WaitDialogHelper {

    private static WaitDialogHelper instance;
    /**
     * Holds one dialog at a time, so each new task replaces the reference to the previous dialog.
     */
    GNotesDialog progressDialog;

    public static WaitDialogHelper getInstance() {
        if (instance == null) {
            instance = new WaitDialogHelper();
        }
        return instance;
    }

    /**
     * The task body runs off the UI thread while the "please wait" dialog is shown.
     */
    public void runWithWaitDialog(Activity activity, BackgroundTask task) {
        WaitDialogTask waitDialogTask = new WaitDialogTask(this, activity, task);
        waitDialogTask.execute();
    }
}
