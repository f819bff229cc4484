/*
 * Browser variant for choosing a target folder. Only directories respond to taps, a long press
 * shows file details, and the confirm button is handled by FileSaveAsConfirmListener. The list
 * shows the filtered entries without the count that the base class also provides.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.files.FileInfoDialog;
import org.quadarix.gnotes.files.FileStats;

public class FileSaveAsFragment extends FileBrowserFragmentBase {

    private FileSaveAsAdapter adapter;

    public static FileSaveAsFragment newInstance() {
        FileSaveAsFragment fragment = new FileSaveAsFragment();
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_file_save_to;
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new FileSaveAsAdapter(this, activity);
        return adapter;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        rootView.findViewById(R.id.btn_confirm).setOnClickListener(
                new FileSaveAsConfirmListener(this));
    }

    @Override
    protected void onItemClick(int position) {
        FileStats fileStats = adapter.getFileItem(position);
        // Taps on files are ignored; only directories navigate.
        if (fileStats.isDirectory) {
            navigateTo(fileStats.path);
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
        // This adapter does not use the non-directory count.
        adapter.setItems(returnFiles);
    }

}
