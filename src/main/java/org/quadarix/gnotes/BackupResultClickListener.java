/*
 * Handles the view button of the backup result dialog. It closes that dialog and opens
 * WebViewActivity with the backup's label as "record_index", the same key that
 * BackupItemClickListener fills with an index.html path.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.view.View;

import org.quadarix.gnotes.backup.BackupConfig;

final class BackupResultClickListener implements View.OnClickListener {
    final BackupTask task;
    final BackupConfig result;

    BackupResultClickListener(BackupTask task, BackupConfig result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        task.resultDialog.dismiss();
        Intent intent = new Intent(task.activity, WebViewActivity.class);
        intent.putExtra("record_index", result.getLabel());
        task.activity.startActivity(intent);
    }
}
