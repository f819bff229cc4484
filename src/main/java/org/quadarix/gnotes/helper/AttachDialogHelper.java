/*
 * Shows a dialog of three attachment kinds and routes picker results back to the host's
 * AttachCallback. Rows are drawn by AttachTypeViewBinder, and taps are handled by
 * AttachItemClickListener, which starts pickers with request codes 1009, 1010 and 1011. The host
 * must forward its activity results to handleActivityResult. That method resolves a picked audio
 * or video Uri to a File through AppFileUtils and AttachResultCallback, or passes the file
 * browser's path list straight to onFilesSelected.
 */
package org.quadarix.gnotes.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;

import org.quadarix.common.adapter.BaseListAdapter;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.actionbar.AttachType;
import org.quadarix.gnotes.util.AppFileUtils;
import org.quadarix.widget.GNotesDialog;

public final class AttachDialogHelper {
    /**
     * Read directly by the listener, binder and result classes through their owner reference.
     */
    Activity activity;
    AttachCallback callback;

    public AttachDialogHelper(Activity activity, AttachCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public final void showAttachDialog() {
        GNotesDialog dialog = new GNotesDialog(activity);
        dialog.setView(R.layout.detail_dialog_list);
        dialog.setTitle(R.string.attach);

        ListView listView = (ListView) dialog.findViewById(android.R.id.list);
        // Order matters: AttachItemClickListener maps row positions 0, 1 and 2 to sound, video and
        // file.
        ArrayList<AttachType> dataList = new ArrayList<>();
        dataList.add(AttachType.SOUND);
        dataList.add(AttachType.VIDEO);
        dataList.add(AttachType.FILE);
        BaseListAdapter adapter = new BaseListAdapter(activity, dataList,
                R.layout.add_attach_select_item_with_arrow,
                new AttachTypeViewBinder(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AttachItemClickListener(this, dialog));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Returns false for request codes other than these three, so the caller can handle them. Null
     * data or an empty path list is swallowed and still returns true.
     */
    public final boolean handleActivityResult(int requestCode, Intent data) {
        boolean handled = true;
        switch (requestCode) {
            case 1009:
            case 1010:
                if (data != null && data.getData() != null) {
                    AppFileUtils.resolveFileFromUri(activity, data.getData(), new AttachResultCallback(this, requestCode));
                }
                break;
            case 1011:
                if (data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("file_browser_return");
                    if (paths != null && !paths.isEmpty()) {
                        callback.onFilesSelected(paths);
                    }
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
