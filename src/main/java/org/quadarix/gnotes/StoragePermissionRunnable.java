/*
 * Asks for external storage read permission only when the account is not in local mode, or when
 * the local account already has at least one attachment in the database. In local mode with no
 * attachments, the permission request is skipped.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;

final class StoragePermissionRunnable implements Runnable {
    final NotesListActivity activity;

    StoragePermissionRunnable(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.app.getAccount().isLocalMode()
                || (Attachment2.countByUser(activity.app.getAccountId(),
                activity.app.getDatabase()) > 0)) {
            PermissionHelper.checkPermissions(activity, Permission.READ_EXTERNAL_STORAGE);
        }
    }
}
