/*
 * Posted to the UI thread once an attachment download finishes, it asks the note list fragment to
 * reload if that fragment is still waiting on the response's attachment id.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.sync.attachment.model.UpDownResponse;

final class AttachmentDownloadedRunnable
        implements Runnable {

    final AttachmentLoadedListener listener;
    final UpDownResponse response;

    AttachmentDownloadedRunnable(AttachmentLoadedListener listener, UpDownResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        listener.activity.noteListFragment.reloadIfDownloadingAttachment(
                response.getAttachId());
    }
}
