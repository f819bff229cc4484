package org.quadarix.gnotes.undo;

import java.util.HashSet;
import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.async.SimpleAsyncTask;

/**
 * Deletes each pending note for the current account, then removes those keys from the set and notifies the
 * listener.
 */
final class ClearUndoTask extends SimpleAsyncTask {
    final UndoBarController owner;
    final Set pending;
    final Set<String> snapshot;

    ClearUndoTask(UndoBarController owner, Set pending) {
        this.owner = owner;
        this.pending = pending;
        this.snapshot = new HashSet<String>(pending);
    }

    @Override
    protected final Object doInBackground() {
        long accountId = GNotesApplication.getInstance().getAccountId();
        // A copy taken at construction is iterated, so the shared set may change during this loop.
        for (String key : snapshot) {
            owner.undoStore.deleteNoteBySid(key, accountId);
        }
        return true;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Only the keys deleted here are removed, after all deletes finish.
        pending.removeAll(snapshot);
        if (owner.listener != null) {
            owner.listener.onDismiss();
        }
    }
}
