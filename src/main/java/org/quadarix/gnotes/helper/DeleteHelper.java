/*
 * Deletes notes by sid, asking first when the delete-warning preference is on. confirmDelete wraps
 * one sid and either shows DeleteConfirmDialog or deletes at once through DeleteTask.
 * confirmDeleteAll also shows the dialog when warnings are on. Otherwise it only queues the sids
 * in PendingDeletes and reports onDeleteSucceeded, without starting a task.
 */
package org.quadarix.gnotes.helper;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collection;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.DeleteConfirmDialog;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.undo.PendingDeletes;
import org.quadarix.gnotes.prefs.AppPreferences;

public final class DeleteHelper {
    /**
     * May be null after clearCallback; each use checks for null, including DeleteTask when it
     * finishes later.
     */
    DeleteCallback callback;
    NoteManager dataManager = new NoteManager();

    public DeleteHelper(DeleteCallback callback) {
        this.callback = callback;
    }

    public final void clearCallback() {
        this.callback = null;
    }

    public final void confirmDelete(AppCompatActivity activity, String sid) {
        Collection<String> collection = new ArrayList<>();
        collection.add(sid);
        if (AppPreferences.getInstance().isDeleteWarning()) {
            DeleteConfirmDialog.show(activity, activity.getString(R.string.warning),
                    new DeleteConfirmListener(this, collection));
        } else {
            deleteNotes(collection);
        }
    }

    public final void confirmDeleteAll(AppCompatActivity activity, Collection<String> sids) {
        // A null collection does nothing: no dialog, no queueing, no callback.
        if (sids != null) {
            if (AppPreferences.getInstance().isDeleteWarning()) {
                DeleteConfirmDialog.show(activity, activity.getString(R.string.warning),
                        new DeleteAllConfirmListener(this, sids));
            } else {
                PendingDeletes.addPending(sids);
                if (this.callback != null) {
                    this.callback.onDeleteSucceeded();
                }
            }
        }
    }

    final void deleteNotes(Collection<String> sids) {
        new DeleteTask(this, sids).execute();
    }
}
