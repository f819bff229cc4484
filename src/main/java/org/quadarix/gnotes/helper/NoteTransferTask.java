/*
 * Background task for NoteTransferManager.startTransfer. It applies the transfer, then deletes the
 * source user row, and brackets the work with TransferListener onStarted and onFinished.
 */
package org.quadarix.gnotes.helper;

import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.task.BackgroundTask;

final class NoteTransferTask extends BackgroundTask {
    final NoteTransferManager owner;
    final long sourceId;
    final long targetId;
    final TransferListener listener;

    NoteTransferTask(NoteTransferManager owner, long sourceId, long targetId, TransferListener listener) {
        super();
        this.owner = owner;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.listener = listener;
    }

    @Override
    protected final void onResult(Object result) {
        // Listener calls are skipped whenever isDone() returns true.
        if (this.listener != null && !this.isDone()) {
            this.listener.onFinished();
        }
    }

    @Override
    protected final Object doInBackground() {
        this.owner.applyTransfer(this.sourceId, this.targetId);
        // Deletion follows applyTransfer, so the user row is removed only after its notes were
        // moved.
        User.deleteById(this.sourceId, this.owner.application.getDatabase());
        return true;
    }

    @Override
    protected final void onPreExecute() {
        if (this.listener != null && !this.isDone()) {
            this.listener.onStarted();
        }
    }
}
