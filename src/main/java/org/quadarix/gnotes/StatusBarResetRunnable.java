/*
 * Posted 400 ms after an action mode ends, it sets the activity's status bar color to 0x00000000,
 * which is fully transparent in ARGB.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.util.SystemUtils;

final class StatusBarResetRunnable implements Runnable  {

    final NotesListBatchListener listener;

    StatusBarResetRunnable(NotesListBatchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SystemUtils.setStatusBarColor(listener.activity.getWindow(), 0x00000000);
    }
}
