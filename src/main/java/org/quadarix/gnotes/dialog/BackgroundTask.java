/*
 * One unit of work, run by WaitDialogTask in doInBackground.
 */
package org.quadarix.gnotes.dialog;

public interface BackgroundTask {
    void execute();
}
