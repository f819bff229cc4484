/*
 * Closes UserUpgradeActivity when its close control is tapped, with no other cleanup.
 */
package org.quadarix.gnotes;

import android.view.View;

class UserUpgradeCloseClickListener implements View.OnClickListener {

    final UserUpgradeActivity activity;

    UserUpgradeCloseClickListener(UserUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
