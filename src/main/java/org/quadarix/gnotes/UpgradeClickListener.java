/*
 * Handles the update button in the check-update result dialog. It starts UpgradeActivity with the
 * file URL found by the task, then closes the dialog.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class UpgradeClickListener implements View.OnClickListener {
    final CheckUpdateTask task;
    final GNotesDialog dialog;

    UpgradeClickListener(CheckUpdateTask task, GNotesDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.task.about, UpgradeActivity.class);
        // fileUrl is read when the button is clicked. The task filled it in the background and it
        // is non-empty whenever this button is shown.
        intent.putExtra("download_file_url", this.task.fileUrl);
        this.task.about.startActivity(intent);
        this.dialog.dismiss();
    }
}
