/*
 * Click handler that asks the folder edit fragment's presenter to delete the folder, with no
 * checks of its own.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class FolderEditFolderListener implements View.OnClickListener {
    final FolderEditFragment fragment;

    FolderEditFolderListener(FolderEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.presenter.deleteFolder();
    }
}
