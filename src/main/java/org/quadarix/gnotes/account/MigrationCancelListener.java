/*
 * Cancel handler for the migration prompt. Cancelling the dialog, unlike pressing its cancel
 * button, still starts copying the previous account's data.
 */
package org.quadarix.gnotes.account;

import android.app.Activity;
import android.content.DialogInterface;

final class MigrationCancelListener implements DialogInterface.OnCancelListener {
    final MigrationDialogHelper helper;
    final Activity activity;

    MigrationCancelListener(MigrationDialogHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        helper.startMigration(this.activity);
    }
}
