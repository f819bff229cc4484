/*
 * Snackbar callback that starts ClearUndoTask on any dismissal while keys are pending. After an
 * undo click the set has already been cleared, so nothing is deleted.
 */
package org.quadarix.gnotes.undo;

import android.support.design.widget.Snackbar;

import java.util.Set;

final class UndoCallback extends Snackbar.Callback {
    final UndoBarController owner;

    UndoCallback(UndoBarController owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismissed(Snackbar snackbar, int event) {
        final UndoBarController controller = owner;

        if (!PendingDeletes.isNoPending()) {
            Set<String> pendingKeys = PendingDeletes.getPending();
            new ClearUndoTask(controller, pendingKeys).execute();
        }
    }
}
