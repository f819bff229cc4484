/*
 * Copies one file into a directory on a background thread and shows a success toast when the copy
 * worked. The result is true only if the source exists, the destination is a directory, free space
 * is larger than the file, and the copy throws no IOException. Nothing is shown on failure.
 */
package org.quadarix.gnotes.fileops;

import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.util.AppFileUtils;

final class CopyAttachmentTask extends SimpleAsyncTask {

    private String sourcePath;

    private String destDir;

    public CopyAttachmentTask(final String sourcePath, final String destDir) {
        super();
        this.sourcePath = sourcePath;
        this.destDir = destDir;
    }

    @Override
    protected Object doInBackground() {
        return copyFile();
    }

    private Boolean copyFile() {
        File desDir = new File(destDir);
        File source = new File(sourcePath);
        if (!source.exists() || !desDir.isDirectory()) {
            return false;
        }
        File target = new File(desDir, source.getName());
        // A name clash is avoided by appending an underscore and the current time in milliseconds,
        // e.g. note.pdf becomes note.pdf_<millis>.
        if (target.exists()) {
            target = new File(desDir, source.getName() + "_"
                    + System.currentTimeMillis());
        }

        long availableSize = AppFileUtils.getAvailableStorageBytes();
        // The test is strictly greater, so a file exactly as large as the free space is not
        // copied.
        if (availableSize > source.length()) {
            try {
                org.apache.commons.io.FileUtils.copyFile(source, target);
                return true;
            } catch (IOException e) {
                AppLog.debug("GNotes InsertAtt copy file", e.toString(), e);
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Object result) {
        super.onPostExecute(result);
        Boolean output = (Boolean) result;
        // The unboxing cannot throw, because copyFile always returns a non-null Boolean.
        if (output) {
            Toast.makeText(GNotesApplication.getInstance(),
                    R.string.file_save_as_success, Toast.LENGTH_SHORT).show();
        }
    }
}
