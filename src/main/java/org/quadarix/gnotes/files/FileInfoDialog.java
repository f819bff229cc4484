/*
 * Builds a three-line message from a File (absolute path, size formatted by FileUtils.formatSize,
 * last-modified time) and shows it in a GNotesDialog titled with the file name.
 */
package org.quadarix.gnotes.files;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.widget.GNotesDialog;

/**
 * Shows a file's path, size and modification time.
 */
public final class FileInfoDialog {

    private FileInfoDialog() {
    }

    /** A null okListener just closes the dialog. */
    public static void showFileInfo(Activity activity, File file, View.OnClickListener okListener) {
        // For a file that does not exist, File.length() and lastModified() both return 0, so the
        // dialog shows a zero size and the time for 0 millis instead of failing.
        String info = file.getAbsolutePath() + "\n"
                + activity.getString(R.string.file_size, FileUtils.formatSize(file.length())) + "\n"
                + DateTimeUtils.formatDateTimeMillis(file.lastModified());
        GNotesDialog dialog = new GNotesDialog(activity);
        dialog.setTitle(file.getName());
        dialog.setMessage(info);
        dialog.setPositiveButton(android.R.string.ok, okListener);
        dialog.show();
    }
}
