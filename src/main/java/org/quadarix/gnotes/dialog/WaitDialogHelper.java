/*
 * Lazily created singleton that runs a BackgroundTask through a new WaitDialogTask, which shows a
 * wait dialog while the work runs.
 */
package org.quadarix.gnotes.dialog;

import android.app.Activity;


public final class WaitDialogHelper {

    private static WaitDialogHelper instance;

    public static WaitDialogHelper getInstance() {
        if (instance == null) {
            instance = new WaitDialogHelper();
        }
        return instance;
    }

    public void runWithWaitDialog(Activity activity, BackgroundTask task) {
        WaitDialogTask waitDialogTask = new WaitDialogTask(this, activity, task);
        // Each call starts a separate task with its own dialog.
        waitDialogTask.execute();
    }
}
