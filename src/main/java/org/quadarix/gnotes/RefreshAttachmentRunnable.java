/*
 * Main-thread task posted by AttachmentJobListener that reloads the note through the editor after
 * an attachment job has finished.
 */
package org.quadarix.gnotes;

final class RefreshAttachmentRunnable implements Runnable {
    final AttachmentJobListener listener;

    RefreshAttachmentRunnable(AttachmentJobListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.noteEditor.refreshNote();
    }
}
