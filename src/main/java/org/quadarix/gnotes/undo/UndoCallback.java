package org.quadarix.gnotes.undo;

import android.support.design.widget.bp;

import java.util.Set;

/**
 * On dismissal, any deletions still pending are carried out in the background.
 */
final class UndoCallback extends bp {
    final UndoBarController owner;

    UndoCallback(UndoBarController owner) {
        this.owner = owner;
    }

    @Override
    public final void a() {
        final UndoBarController controller = owner;

        // After an undo the set is empty, so no task is started.
        if (!PendingDeletes.isNoPending()) {
            Set<String> pendingKeys = PendingDeletes.getPending();
            new ClearUndoTask(controller, pendingKeys).execute();
        }
    }
}
