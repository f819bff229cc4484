/*
 * Click listener that asks the folder list fragment's listener to start creating a new folder,
 * whichever view was clicked.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class FolderActionListener implements View.OnClickListener {

  final FolderListFragment fragment;

  FolderActionListener(FolderListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public
  final void onClick(View view) {
    fragment.listener.onFolderCreate();
  }
}
