/*
 * Select-all and select-none toggle for the picker. When fewer paths are selected than the
 * adapter's stored count, it selects every non-directory item and relabels the button. Otherwise
 * it clears the selection and restores the select-all label. In both cases the list is then
 * redrawn so its rows pick up the new selectedPaths.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.files.FileStats;

final class FilePickSelectAllListener implements View.OnClickListener {
    final FilePickFragment fragment;

    FilePickSelectAllListener(FilePickFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.selectedPaths.size() < fragment.adapter
                .getCheckedCount()) {
            // Clearing first drops any paths that are not in the current item list.
            fragment.selectedPaths.clear();
            for (FileStats stats : fragment.adapter.getItems()) {
                if (!stats.isDirectory) {
                    fragment.selectedPaths.add(stats.path);
                }
            }
            fragment.selectButton
                    .setText(R.string.backup_btn_select_none);
        } else {
            fragment.selectedPaths.clear();
            fragment.selectButton
                    .setText(R.string.backup_btn_select_all);
            fragment.updateSelectButton(fragment.adapter.getCheckedCount());
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
