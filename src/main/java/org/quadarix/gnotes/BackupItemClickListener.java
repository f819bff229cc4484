/*
 * Opens a backup in WebViewActivity when its row is tapped, passing the path of the record's
 * index.html under "record_index".
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class BackupItemClickListener implements AdapterView.OnItemClickListener {
    final BackupActivity activity;

    BackupItemClickListener(BackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        BackupRecord record = ((BackupRecord) activity.backupListView.getAdapter().getItem(position));
        // If the adapter yields no record, the viewer still starts, just without the extra.
        if (record != null) {
            intent.putExtra("record_index", record.path + "/index.html");
        }
        activity.startActivity(intent);
    }
}
