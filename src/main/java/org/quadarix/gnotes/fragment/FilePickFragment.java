/*
 * Browser variant that picks one file and returns its path to the calling activity. Tapping a
 * directory descends into it. Tapping a file replaces the selection with that path and finishes
 * the activity with RESULT_OK, and a long press shows file details. The bottom bar's select and
 * confirm buttons go to listeners that work with selectedPaths and updateSelectButton.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.files.FileInfoDialog;
import org.quadarix.gnotes.files.FileStats;

public class FilePickFragment extends FileBrowserFragmentBase {
    TextView selectButton;

    /**
     * Paths returned to the caller; returnResult sends this list as it stands.
     */
    ArrayList<String> selectedPaths = new ArrayList<String>();
    FilePickAdapter adapter;

    public static FilePickFragment newInstance() {
        FilePickFragment fragment = new FilePickFragment();
        return fragment;
    }

    // Shows the bottom bar while something is selected and toggles the select-all label
    void updateSelectButton(int fileCount) {
        int size = selectedPaths.size();
        if (size <= 0) {
            hideBottomBar();
        } else {
            showBottomBar();
            // For example, with 2 of 5 files selected the button reads select all, and with all 5
            // it reads select none.
            if (size < fileCount) {
                selectButton.setText(R.string.backup_btn_select_all);
            } else {
                selectButton.setText(R.string.backup_btn_select_none);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_file_pick;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        selectButton = (TextView) rootView.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(new FilePickSelectAllListener(this));

        final View okButton = rootView.findViewById(R.id.btn_confirm);
        okButton.setOnClickListener(new FilePickConfirmListener(this));
    }

    /**
     * The result carries both the count under "file_browser_return_size" and the list under
     * "file_browser_return".
     */
    final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("file_browser_return_size", selectedPaths.size());
        intent.putStringArrayListExtra("file_browser_return", selectedPaths);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    protected void initList() {
        super.initList();
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new FilePickAdapter(this, activity);
        return adapter;
    }

    @Override
    protected void onItemClick(int position) {
        FileStats fileStats = adapter.getFileItem(position);
        if (fileStats != null) {
            if (fileStats.isDirectory) {
                navigateTo(fileStats.path);
            } else {
                // A single tap replaces any earlier selection, so the result holds exactly this
                // one path.
                selectedPaths.clear();
                selectedPaths.add(fileStats.path);
                returnResult();
            }
        }
    }

    @Override
    protected void onItemLongClick(int position) {
        FileStats fileStats = adapter.getFileItem(position);
        File file = new File(fileStats.path);
        FileInfoDialog.showFileInfo(activity, file, null);
    }

    @Override
    protected void updateItems(ArrayList<FileStats> returnFiles, int folderCount) {
        // The non-directory count goes to the adapter together with the entries.
        adapter.setItems(returnFiles, folderCount);
    }
}
