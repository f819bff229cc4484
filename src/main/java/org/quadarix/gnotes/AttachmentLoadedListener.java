/*
 * Receives attachment transfer callbacks from the sync manager and forwards only finished
 * downloads to the UI thread, so the note list can refresh attachments it was waiting for.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.sync.attachment.model.DownloadResponse;
import org.quadarix.gnotes.sync.attachment.model.UpDownResponse;
import org.quadarix.gnotes.sync.manager.SyncManager;

final class AttachmentLoadedListener
        implements SyncManager.AttachmentLoadListener {

    final NotesListActivity activity;

    AttachmentLoadedListener(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachmentDownloaded(UpDownResponse response) {
        // Other UpDownResponse kinds are ignored, and so are downloads that arrive while no note
        // list fragment is attached.
        if (response instanceof DownloadResponse) {
            if (activity.noteListFragment != null) {
                // The reload is posted through runOnUiThread because the fragment's views may only
                // be touched from the main thread.
                activity.runOnUiThread(
                        new AttachmentDownloadedRunnable(this, response));
            }
        }
    }
}
