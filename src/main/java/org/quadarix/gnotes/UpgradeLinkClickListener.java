/*
 * When the upgrade link is tapped, parses the upgrade_url string resource and starts whatever
 * activity handles a VIEW intent for that URI.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class UpgradeLinkClickListener implements View.OnClickListener {

    final UpgradeNeedDialogActivity activity;

    UpgradeLinkClickListener(UpgradeNeedDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse(activity.getResources().getString(R.string.upgrade_url));
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
    }
}
