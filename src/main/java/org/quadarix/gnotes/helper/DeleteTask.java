/*
 * Deletes each sid's note for the current account off the main thread. It then tells the owner's
 * callback, if still set, that deletion finished.
 */
package org.quadarix.gnotes.helper;

import java.util.Collection;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.async.SimpleAsyncTask;

final class DeleteTask extends SimpleAsyncTask {
    final DeleteHelper owner;
    final Collection collection;

    DeleteTask(DeleteHelper owner, Collection collection) {
        super();
        this.owner = owner;
        this.collection = collection;
    }

    @Override
    protected final Object doInBackground() {
        // The account id is read once, so every note in the batch is deleted under the same
        // account.
        long accountId = GNotesApplication.getInstance().getAccountId();

        for (String sid : (Collection<String>) this.collection) {
            this.owner.dataManager.deleteNoteBySid(sid, accountId);
        }
        return true;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (this.owner.callback != null) {
            this.owner.callback.onDeleteFinished();
        }
    }
}
