/*
 * Click handler for the migration prompt's cancel button. It skips copying the previous account's
 * data and goes straight to the main screen of the stored activity.
 */
package org.quadarix.gnotes.account;

import android.app.Activity;
import android.view.View;

import org.quadarix.gnotes.util.ActivityUtils;

final class CancelMigrationClickListener implements View.OnClickListener {
    final MigrationDialogHelper helper;
    final Activity activity;

    CancelMigrationClickListener(MigrationDialogHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ActivityUtils.openMainActivity(this.activity);
    }
}
