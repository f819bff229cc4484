/*
 * Measures one backup directory's total size in the background and shows it in a list row's size
 * text.
 */
package org.quadarix.gnotes;

import android.widget.TextView;

import java.io.File;

import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.files.FileUtils;

final class BackupSizeLoadTask extends SimpleAsyncTask {
    final BackupItemAdapter adapter;
    private TextView sizeView;
    private BackupRecord item;

    BackupSizeLoadTask(BackupItemAdapter adapter, TextView sizeView, BackupRecord item) {
        this.adapter = adapter;
        this.sizeView = sizeView;
        this.item = item;
    }

    @Override
    protected Object doInBackground() {
        // Writes into the shared record so the adapter reuses the value instead of starting
        // another task.
        item.size = org.apache.commons.io.FileUtils.sizeOfDirectory(new File(item.path));
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute((Integer) o);
        // Runs on the UI thread, where the view may be touched.
        sizeView.setText(FileUtils.formatSize(item.size));
        sizeView.invalidate();
    }
}
