/*
 * Click listener that passes any click to the back handling of the activity held by the folder
 * list fragment.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class FolderBackListener implements View.OnClickListener {

  final FolderListFragment fragment;

  FolderBackListener(FolderListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public
  final void onClick(View view) {
    fragment.activity.onBackPressed();
  }
}
