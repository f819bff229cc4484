/*
 * Receives a photo file and tries to attach it to the note being edited.
 */
package org.quadarix.gnotes;

import android.widget.Toast;

import java.io.File;

import org.quadarix.gnotes.util.FileCallback2;

final class PhotoAddedCallback implements FileCallback2 {
    final GNotesDetailActivity activity;

    PhotoAddedCallback(GNotesDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(File file) {
        // The toast and the layout refresh run only when attachFile reports success, so a failed
        // attach gives no feedback.
        if (activity.noteEditor.attachFile(file)) {
            Toast.makeText(activity, R.string.add_attach_photo_success, Toast.LENGTH_SHORT).show();
            activity.refreshLayout();
        }
    }
}
