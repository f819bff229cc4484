/*
 * Undo button handler. Pending keys are cleared before the dismiss, so UndoCallback then finds
 * nothing to delete, and the listener, if set, gets onUndo.
 */
package org.quadarix.gnotes.undo;

import android.support.design.widget.Snackbar;
import android.view.View;

final class UndoClickListener implements View.OnClickListener {
    final UndoBarController owner;
    final Snackbar snackbar;

    UndoClickListener(UndoBarController owner, Snackbar snackbar) {
        this.owner = owner;
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View v) {
        PendingDeletes.clearPending();
        snackbar.dismiss();
        if (owner.listener != null) {
            owner.listener.onUndo();
        }
    }
}
