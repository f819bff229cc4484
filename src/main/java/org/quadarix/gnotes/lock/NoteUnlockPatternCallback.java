/*
 * Handles the pattern dialog for unlocking one note: acceptance marks the note unlocked in
 * LockStateCache and tells the listener, a reset reports cancellation, and dismissal does nothing.
 */
package org.quadarix.gnotes.lock;

import org.quadarix.gnotes.dialog.lock.PatternCallback;

final class NoteUnlockPatternCallback implements PatternCallback {
    final AppLock owner;
    final long noteId;
    final UnlockListener listener;

    NoteUnlockPatternCallback(AppLock owner, long noteId, UnlockListener listener) {
        this.owner = owner;
        this.noteId = noteId;
        this.listener = listener;
    }

    @Override
    public final void onAccepted() {
        LockStateCache.loadCache().put(noteId, false);
        listener.onUnlocked();
    }

    @Override
    public final void onReset() {
        listener.onCancelled();
    }

    @Override
    public final void onDismissed() {
    }
}
