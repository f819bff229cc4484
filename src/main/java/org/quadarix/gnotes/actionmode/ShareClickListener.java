/*
 * Forwards a tap on the share button to the manager's listener through the owning list callback.
 */
package org.quadarix.gnotes.actionmode;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {

    final ListActionModeCallback owner;

    ShareClickListener(ListActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.manager.listener.onShare();
    }
}
