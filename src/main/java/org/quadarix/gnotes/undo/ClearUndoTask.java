package org.quadarix.gnotes.undo;

import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.async.SimpleAsyncTask;

/**
 * Deletes each pending note for the current account, then clears the set and notifies the
 * listener.
 */
final class ClearUndoTask extends SimpleAsyncTask {
    final UndoBarController owner;
    final Set pending;

    ClearUndoTask(UndoBarController owner, Set pending) {
        this.owner = owner;
        this.pending = pending;
    }

    @Override
    protected final Object doInBackground() {
        long accountId = GNotesApplication.getInstance().getAccountId();
        // The live shared set is iterated, so adding keys during this loop could throw.
        for (String key : (Set<String>) pending) {
            owner.undoStore.deleteNoteBySid(key, accountId);
        }
        return true;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Clearing happens only after all deletes finish.
        PendingDeletes.clearPending();
        if (owner.listener != null) {
            owner.listener.onDismiss();
        }
    }
}
