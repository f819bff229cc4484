/*
 * Forwards a tap on the move-to button to the manager's listener through the owning list callback.
 */
package org.quadarix.gnotes.actionmode;

import android.view.View;

final class MoveToClickListener implements View.OnClickListener {

    final ListActionModeCallback owner;

    MoveToClickListener(ListActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.manager.listener.onMoveTo();
    }
}
