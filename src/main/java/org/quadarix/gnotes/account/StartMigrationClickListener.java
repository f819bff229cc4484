/*
 * Click handler for the migration prompt's OK button. It starts copying the previous account's
 * data through the helper.
 */
package org.quadarix.gnotes.account;

import android.app.Activity;
import android.view.View;

final class StartMigrationClickListener implements View.OnClickListener {
    final MigrationDialogHelper helper;
    final Activity activity;

    StartMigrationClickListener(MigrationDialogHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        helper.startMigration(this.activity);
    }
}
