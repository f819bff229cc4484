/*
 * Connects the note detail screen to the attachment helper. Saving on pause is switched off before
 * an attach flow starts. Each file or list of paths that comes back is added to the note editor,
 * and then the layout is refreshed.
 */
package org.quadarix.gnotes;

import java.io.File;
import java.util.ArrayList;

import org.quadarix.gnotes.helper.AttachCallback;

final class DetailFileCallback implements AttachCallback {
    final GNotesDetailActivity activity;

    DetailFileCallback(GNotesDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBeforeAttach() {
        // This runs before any file arrives, so the activity's pause-time save is already off when
        // the attach flow starts.
        GNotesDetailActivity.disableSaveOnPause(this.activity);
    }

    @Override
    public boolean onFileAttached(File file) {
        this.activity.noteEditor.attachFile(file);
        this.activity.refreshLayout();
        // The attach is reported as accepted every time, with no check on the file.
        return true;
    }

    @Override
    public void onFilesSelected(ArrayList<String> files) {
        this.activity.noteEditor.attachFiles(files);
        this.activity.refreshLayout();
    }
}
